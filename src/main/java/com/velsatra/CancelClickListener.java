/*
 * Dialog button listener that cancels whichever dialog was clicked, whatever button was pressed.
 */
package com.velsatra;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	private SmsConfirmRunnable owner;

	CancelClickListener(SmsConfirmRunnable owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
