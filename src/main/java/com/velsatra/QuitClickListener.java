/*
 * On confirmation, shuts down the shared communication wrapper and then finishes the owning
 * activity, leaving the process itself running.
 */
package com.velsatra;

import android.content.DialogInterface;

/**
 * Handle confirmation for closing the activity
 *
 */
final class QuitClickListener implements DialogInterface.OnClickListener {
    private VelsaTra owner;

	QuitClickListener(VelsaTra parent)
    {
		owner = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog,int which)
    {
		com.valtanor.bluetooth.CommWrapper.instance.shutdown(Boolean.TRUE); 
		owner.finish();
    }
}
