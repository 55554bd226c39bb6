package com.velsatra;

final class FeedSelectRunnable implements Runnable
{
	private theatres owner;
	private final FeedType feedType;
	FeedSelectRunnable(theatres owner, FeedType feedType)
	{
		this.owner = owner;
		this.feedType = feedType;
	}
	
	public final void run()
	{
		// currentFeed is set before display so that later reads use this feed.
		owner.currentFeed = feedType;
		owner.displayFeed(owner.feeds[feedType.ordinal()]);
	}
}
