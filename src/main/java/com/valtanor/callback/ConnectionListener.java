/*
 * CommWrapper calls this after a connect attempt ends and after a notifying cancel.
 */
package com.valtanor.callback;

public interface ConnectionListener {
	public void onConnectionChanged();
}
