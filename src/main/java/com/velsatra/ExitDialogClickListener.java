/*
 * Handles the exit choice of the no-network dialog. It cancels the dialog, stops analytics,
 * finishes the owner's activity and then ends the whole process.
 */
package com.velsatra;

import android.content.DialogInterface;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {
   private NoNetworkDialogRunnable owner;

   ExitDialogClickListener(NoNetworkDialogRunnable owner) {
      this.owner = owner;
   }

   public final void onClick(DialogInterface dialog, int id) {
      dialog.cancel();
      VelsaTra.stopAnalytics();
      this.owner.owner.finish();
      System.exit(-1);
   }
}
