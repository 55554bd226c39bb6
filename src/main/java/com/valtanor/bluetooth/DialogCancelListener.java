/*
 * Dialog button handler that, whatever button index it gets, cancels the dialog that raised the
 * click.
 */
package com.valtanor.bluetooth;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener
{
    private ErrorDialog parent;

    DialogCancelListener(ErrorDialog parent) 
    {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.cancel();
        return;
    }
}
