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
		// feedType is set before display so that later reads use this feed.
		owner.feedType = feedType;
		theatres.loadFeedData(owner, owner.feedEntries[feedType.ordinal()]);
	}
}
