/*
 * Single-method interface whose boolean answer gates whether scrolling proceeds.
 */
package com.valtanor.ext.coverflow;

public abstract interface ScrollGate {
    
	public abstract boolean canScroll();
}
