/*
 * Is handed each device a search finds, and then the end of the search.
 */
package com.valtanor.callbacks;

import com.valtanor.bluetooth.ConnectInfo;

public interface SearchCallback {
	public int onDeviceFound(ConnectInfo info);

	public int onSearchDone();
}
