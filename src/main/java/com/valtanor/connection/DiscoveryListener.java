/*
 * Told when discovery ends; CommWrapper clears its searching flag there.
 */
package com.valtanor.connection;

public interface DiscoveryListener {
	public void onDiscoveryFinished();
}
