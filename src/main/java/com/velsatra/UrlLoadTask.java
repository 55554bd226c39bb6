package com.velsatra;

final class UrlLoadTask implements Runnable {
	private FeedCallback owner;
	private final String url;
	private final FeedEntry feed;

	UrlLoadTask(FeedCallback owner, String url, FeedEntry feed) {
		this.owner = owner;
		this.url = url;
		this.feed = feed;
	}

	/**
	 * Loads the page and then records this feed's type; it must run on the UI thread because it
	 * touches the WebView.
	 */
	public void run() {
		owner.owner.webView.loadUrl(url);
		owner.owner.feedTracker.setFeedType(feed.feedType);
	}
}
