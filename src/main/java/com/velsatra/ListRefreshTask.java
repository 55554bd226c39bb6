/*
 * UI-thread task that asks the callback's owner to refresh its flip icon.
 */
package com.velsatra;

final class ListRefreshTask implements Runnable {
	private MainNavigateCallback source;

	ListRefreshTask(MainNavigateCallback source) {
		this.source = source;
	}

	public void run() {
		source.owner.updateFlipIcon();
	}
}
