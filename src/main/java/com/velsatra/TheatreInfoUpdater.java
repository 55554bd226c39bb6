package com.velsatra;

import android.view.View;
import com.valtanor.ext.feed.FeedItem;

final class TheatreInfoUpdater implements Runnable
{
	final theatres owner;
	private final FeedEntry entry;
	TheatreInfoUpdater(theatres owner, FeedEntry entry)
	{
		this.owner = owner;
		this.entry = entry;
	}
	
	public final void run()
	{
		// Always shows item 1 of the current feed. Each read takes coverAdapter on its own, so the
		// feed can change between reads.
		String text;
		synchronized (owner.coverAdapter){
			text = ((FeedItem) owner.feedEntries[owner.feedType.ordinal()].items.get(1)).getTitle();
		}
		owner.titleView.setText(text);
		synchronized (owner.coverAdapter){
			text = ((FeedItem) owner.feedEntries[owner.feedType.ordinal()].items.get(1)).getDescription();
		}
		owner.synopsisView.setText(text);
		owner.titleView.setVisibility(View.VISIBLE);
		owner.synopsisView.setVisibility(View.VISIBLE);
		String uri;
		synchronized (owner.coverAdapter){
			uri = ((FeedItem) owner.feedEntries[owner.feedType.ordinal()].items.get(1)).getLink().toString();
		}
		// The page load runs on the UI thread, which owns the WebView.
		owner.runOnUiThread(new UrlLoadTask(this, uri, entry));
	}
}
