/*
 * Dialog button handler that cancels the dialog and then finishes the main activity it was built
 * with.
 */
package com.velsatra;

import android.content.DialogInterface;

final class FinishMainClickListener implements DialogInterface.OnClickListener {
   private main activity;

   FinishMainClickListener(main activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int id) {
      dialog.cancel();
      this.activity.finish();
   }
}
