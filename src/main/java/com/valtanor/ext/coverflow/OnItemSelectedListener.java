/*
 * Callback interface whose single method receives an item position.
 */
package com.valtanor.ext.coverflow;

public abstract interface OnItemSelectedListener
{
	public abstract void onItemSelected(int position);
}
