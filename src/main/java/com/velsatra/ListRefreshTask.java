package com.velsatra;

final class ListRefreshTask implements Runnable {
	private ListReplyCallback source;

	ListRefreshTask(ListReplyCallback source) {
		this.source = source;
	}

	/**
	 * Calls into the owner, so it must be posted to the UI thread.
	 */
	public void run() {
		source.owner.refresh();
	}
}
