/*
 * Turns a tap in the player control list into a remote key and sends it, choosing the key by list
 * position. Positions 0 to 4 send play, pause, stop, rewind and fast forward with the flag true.
 * Positions 5 to 8 send the skip and chapter keys and pass isTrialExpired() as the flag instead.
 */
package com.velsatra;

import android.view.View;
import android.widget.AdapterView;

import com.valtanor.protocol.RemoteButton;

final class RemoteButtonItemClickListener implements AdapterView.OnItemClickListener {
    private main activity;

    RemoteButtonItemClickListener(main activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // RemCtrl_None_e means no key. Any position outside 0 to 8 leaves it set, so nothing is
        // sent.
        RemoteButton remoteCtrlKey = RemoteButton.RemCtrl_None_e;
        // Passed as sendRemoteKey's first argument. For example, position 7 sends NextChap with
        // true when the trial is expired and false otherwise.
        boolean playerControllerVisible = true;

        switch (position) {
            case 0:
                remoteCtrlKey = RemoteButton.RemCtrl_Btn_Play_e;
                break;
            case 1:
                remoteCtrlKey = RemoteButton.RemCtrl_Btn_Pause_e;
                break;
            case 2:
                remoteCtrlKey = RemoteButton.RemCtrl_Btn_Stop_e;
                break;
            case 3:
                remoteCtrlKey = RemoteButton.RemCtrl_Btn_REW_e;
                break;
            case 4:
                remoteCtrlKey = RemoteButton.RemCtrl_Btn_FF_e;
                break;
            case 5:
                remoteCtrlKey = RemoteButton.RemCtrl_Btn_SkipBack_e;
                playerControllerVisible = this.activity.isTrialExpired();
                break;
            case 6:
                remoteCtrlKey = RemoteButton.RemCtrl_Btn_SkipFwd_e;
                playerControllerVisible = this.activity.isTrialExpired();
                break;
            case 7:
                remoteCtrlKey = RemoteButton.RemCtrl_Btn_NextChap_e;
                playerControllerVisible = this.activity.isTrialExpired();
                break;
            case 8:
                remoteCtrlKey = RemoteButton.RemCtrl_Btn_PrevChap_e;
                playerControllerVisible = this.activity.isTrialExpired();
                break;
            default:
                break;
        }

        // Unmapped positions, such as 9, stop here without sending anything.
        if (remoteCtrlKey != RemoteButton.RemCtrl_None_e) {
            this.activity.sendRemoteKey(playerControllerVisible, remoteCtrlKey, this.activity.clickAnimation, view);
        }

    }
}
