/*
 * Pauses playback on the remote device whenever the phone's call state changes. It does so only
 * while a device is connected, the trial has not expired, and the shared connection's
 * featureEnabled flag is set.
 */
package com.velsatra;

import android.telephony.PhoneStateListener;

final class CallStateListener extends PhoneStateListener {
    private main activity;

    CallStateListener(main activity) {
        this.activity = activity;
    }

    public final void onCallStateChanged(int state, String incomingNumber) {
        // A connected id of 0 or more means a live link. The null test comes first so
        // getConnectedId is never called on a missing controller.
        if(this.activity.flipController != null && this.activity.flipController.getConnectedId() >= 0L && !this.activity.isTrialExpired() && com.valtanor.bluetooth.CommWrapper.instance.featureEnabled) {
            this.activity.sendRemoteKey(true, com.valtanor.protocol.RemoteButton.RemCtrl_Btn_Pause_e, null, null);
        }

    }
}
