/*
 * Click handler that hands one fixed feed type to theatres.loadFeed, whatever view was clicked.
 */
package com.velsatra;

import android.view.View;

final class ComingSoonClickListener implements View.OnClickListener
{
	private theatres owner;
	ComingSoonClickListener(theatres owner)
	{
		this.owner = owner;
	}

	public final void onClick(View v)
	{
		// Selects the coming-soon feed.
		owner.loadFeed(FeedType.FedType_COMINGSOON);
	}
}
