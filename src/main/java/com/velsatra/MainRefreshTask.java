/*
 * Posted by NavigateCallback when the flip type changes, so that the owner refreshes its flip
 * icon.
 */
package com.velsatra;

final class MainRefreshTask implements Runnable {
	private NavigateCallback source;

	MainRefreshTask(NavigateCallback source) {
		this.source = source;
	}

	public void run() {
		source.owner.updateFlipIcon();
	}
}
