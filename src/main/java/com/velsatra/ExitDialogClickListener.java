package com.velsatra;

import android.content.DialogInterface;

/**
 * Handles the exit dialog's confirm button by stopping tracking, finishing the activity and ending
 * the whole process.
 */
final class ExitDialogClickListener implements DialogInterface.OnClickListener {
   private ExitPrompt owner;

   ExitDialogClickListener(ExitPrompt owner) {
      this.owner = owner;
   }

   public final void onClick(DialogInterface dialog, int id) {
      dialog.cancel();
      VelsaTra.tracker.shutdown();
      this.owner.activity.finish();
      // System.exit also kills any other activities and threads of this process.
      System.exit(-1);
   }
}
