/*
 * Passes a plain click on to the same view as a long click.
 */
package com.velsatra;

import android.view.View;

final class LongClickRelay implements View.OnClickListener
{
	private theatres owner;
	LongClickRelay(theatres owner)
	{
		this.owner = owner;
	}

	public final void onClick(View v)
	{
		v.performLongClick();
	}
}
