package com.valtanor.ads;

import android.content.Context;

/**
 * Listener the screens hand to their ad banner.
 */
public class BannerAdListener {
	/**
	 * Takes the context and keeps nothing; the class holds no state.
	 */
	public BannerAdListener(Context context) {
	}
}
