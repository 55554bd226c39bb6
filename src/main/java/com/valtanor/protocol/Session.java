/*
 * Empty marker type; messages store a reference but read nothing from it.
 */
package com.valtanor.protocol;

public final class Session {
}
