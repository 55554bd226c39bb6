/*
 * Runs on a new connection; CommWrapper's version returns a negative number on failure.
 */
package com.valtanor.connection;

import com.valtanor.bluetooth.ConnectInfo;

public interface ConnectCallback {
	public int onConnected(ConnectInfo info);
}
