package com.velsatra;

import android.content.DialogInterface;

final class ForceExitClickListener implements DialogInterface.OnClickListener
{
	private NetworkLostDialogRunnable owner;

	ForceExitClickListener(NetworkLostDialogRunnable parent)
    {
		owner = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog,int which)
    {
    	dialog.cancel();
		VelsaTra.connection.shutdown(); 
		owner.task.receiver.owner.finish();
		System.exit(-1);
    }
}
