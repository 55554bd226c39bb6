/*
 * Handles the button of a fatal-error dialog. It closes the dialog, shuts down the shared
 * communication wrapper, finishes the owning activity and ends the process with status -1.
 */
package com.velsatra;

import android.content.DialogInterface;

final class ForceExitClickListener implements DialogInterface.OnClickListener
{
	private FatalErrorDialog owner;

	ForceExitClickListener(FatalErrorDialog parent)
    {
		owner = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog,int which)
    {
    	dialog.cancel();
		com.valtanor.bluetooth.CommWrapper.instance.shutdown(Boolean.TRUE); 
		owner.waiter.receiver.owner.finish();
		System.exit(-1);
    }
}
