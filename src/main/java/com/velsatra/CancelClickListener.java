package com.velsatra;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	private DialogOwner owner;

	CancelClickListener(DialogOwner owner) {
		this.owner = owner;
	}

	/**
	 * The owner is unused; cancelling only closes the dialog.
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
