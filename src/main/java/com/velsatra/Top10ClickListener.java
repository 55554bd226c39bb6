/*
 * Click handler that asks its theatres owner to load the top-10 feed, ignoring the clicked view.
 */
package com.velsatra;

import android.view.View;

final class Top10ClickListener implements View.OnClickListener
{
	private theatres owner;
	Top10ClickListener(theatres owner)
	{
		this.owner = owner;
	}

	public final void onClick(View v)
	{
		owner.loadFeed(FeedType.FeedType_Top10);
	}
}
