package com.smaato.SOMA;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the ad service's ad-preferences dialog: a plain dialog whose button closes it.
 */
public class ag extends AlertDialog.Builder {
	public ag(Context context) {
		super(context);
		setTitle("Ad preferences");
		setPositiveButton(android.R.string.ok, null);
	}
}
