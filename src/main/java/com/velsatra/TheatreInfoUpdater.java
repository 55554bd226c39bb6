package com.velsatra;

import android.view.View;
import com.valtanor.ext.feed.FeedItem;

final class TheatreInfoUpdater implements Runnable
{
	final theatres owner;
	private final LoadTarget item;
	TheatreInfoUpdater(theatres owner, LoadTarget item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	public final void run()
	{
		// Always shows item 1 of the current feed. Each read takes feedLock on its own, so the
		// feed can change between reads.
		String tmp;
		synchronized (owner.feedLock){
			tmp = ((FeedItem) owner.feeds[owner.currentFeed.ordinal()].items.get(1)).getTitle();
		}
		owner.titleView.setText(tmp);
		synchronized (owner.feedLock){
			tmp = ((FeedItem) owner.feeds[owner.currentFeed.ordinal()].items.get(1)).getDescription();
		}
		owner.descriptionView.setText(tmp);
		owner.titleView.setVisibility(View.VISIBLE);
		owner.descriptionView.setVisibility(View.VISIBLE);
		String uri;
		synchronized (owner.feedLock){
			uri = ((FeedItem) owner.feeds[owner.currentFeed.ordinal()].items.get(1)).getLink().toString();
		}
		// The page load runs on a new thread, off the UI thread.
		UrlLoadTask ult = new UrlLoadTask(this, uri, item);
		new Thread(ult).start();
	}
}
