package com.velsatra;

import com.valtanor.ext.coverflow.OnItemSelectedListener;

final class CoverflowListener implements OnItemSelectedListener
{
	private theatres owner;
	CoverflowListener(theatres owner) {
		this.owner = owner;
	}

	/**
	 * Passes the selected cover index unchanged to theatres.selectMovie.
	 */
	@Override
	public final void onItemSelected(int index)
	{
		theatres.selectMovie(owner, index);
	}
}
