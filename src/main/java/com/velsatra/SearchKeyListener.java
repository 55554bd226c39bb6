/*
 * Key listener for the channel field. When isTrialExpired() is true, an Enter release only shows a
 * "not supported" toast; otherwise the text goes through main.sendText.
 */
package com.velsatra;

import android.view.KeyEvent;
import android.view.View;

/**
 * On an Enter key release, sends the channel field's whole text to the
 * remote device.
 */
final class SearchKeyListener implements View.OnKeyListener {
    private main activity;

    SearchKeyListener(main activity) {
        this.activity = activity;
    }

    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        String str = null;

        // Only ACTION_UP counts, so one press of Enter sends once rather than on both down and up.
        if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
            if(this.activity.isTrialExpired()) {
                this.activity.toaster.showToast("Not supported in trial state");
            } else {
                str = this.activity.channelEdit.getText().toString();
                main.sendText(this.activity, this.activity.isTrialExpired(), str);
            }
        }

        // Returns false every time, so the key still reaches the field's own handling.
        return false;
    }
}
