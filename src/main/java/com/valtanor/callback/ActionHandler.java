/*
 * Callback that is handed a response by handle, with its arguments.
 */
package com.valtanor.callback;

public interface ActionHandler {
	public boolean onResponse(int handle, Object[] args);
}
