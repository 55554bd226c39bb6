/*
 * Connects to the device in info, given a callback for the connection.
 */
package com.valtanor.connection;

import com.valtanor.bluetooth.ConnectInfo;

public interface Connector {
	public int connect(ConnectInfo info, ConnectCallback callback);
}
