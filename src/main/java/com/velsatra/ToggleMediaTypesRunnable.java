/*
 * Shows or hides the media type gallery, switching it on each run. It does nothing while the
 * controller's flip type is FlipTypes_Boxee_e. Each time the gallery is shown, the select-screen
 * page view is tracked too.
 */
package com.velsatra;

import android.view.View;

import com.valtanor.protocol.FlipType;

final class ToggleMediaTypesRunnable implements Runnable {
   private main activity;

   ToggleMediaTypesRunnable(main activity) {
      this.activity = activity;
   }

   public final void run() {
      if(this.activity.flipController.getFlipType() != FlipType.FlipTypes_Boxee_e) {
         int newVisibility = View.GONE;
         // Any hidden state, GONE or INVISIBLE, makes the gallery visible.
         if(this.activity.mediaTypeGallery.getVisibility() != View.VISIBLE) {
            newVisibility = View.VISIBLE;
            VelsaTra.trackPage("/mediaTypesSelectScreen");
         }

         this.activity.mediaTypeGallery.setVisibility(newVisibility);
      }
   }
}
