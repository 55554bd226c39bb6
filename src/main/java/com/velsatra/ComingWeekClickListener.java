/*
 * Click handler that asks its theatres owner to load the coming-week feed, ignoring the clicked
 * view.
 */
package com.velsatra;

import android.view.View;

final class ComingWeekClickListener implements View.OnClickListener
{
	private theatres owner;
	ComingWeekClickListener(theatres owner)
	{
		this.owner = owner;
	}

	public final void onClick(View v)
	{
		owner.loadFeed(FeedType.FeedType_COMINGWEEK);
	}
}
