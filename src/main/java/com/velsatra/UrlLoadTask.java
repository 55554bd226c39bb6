/*
 * Runnable that loads a URL into the trailer view of the updater's owner, then records the given
 * feed's type as that owner's current feed type.
 */
package com.velsatra;

final class UrlLoadTask implements Runnable {
	private TheatreInfoUpdater owner;
	private final String url;
	private final FeedEntry feed;

	UrlLoadTask(TheatreInfoUpdater owner, String url, FeedEntry feed) {
		this.owner = owner;
		this.url = url;
		this.feed = feed;
	}

	public void run() {
		owner.owner.trailerView.loadUrl(url);
		owner.owner.feedType = feed.feedType;
	}
}
