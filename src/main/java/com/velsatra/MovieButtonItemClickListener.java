/*
 * Turns a tap in the movie button list into a remote key and sends it, running the click animation
 * on the tapped view.
 */
package com.velsatra;

import android.view.View;
import android.widget.AdapterView;

import com.valtanor.protocol.FindRequest;
import com.valtanor.protocol.RemoteButton;

final class MovieButtonItemClickListener implements AdapterView.OnItemClickListener {
    private main activity;

    MovieButtonItemClickListener(main activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The key is found by offset from RemCtrl_Btn_Movies_e, so the list order must follow the
        // enum order. For example, position 0 gives RemCtrl_Btn_Movies_e itself and position 2
        // gives the key two ordinals after it.
        RemoteButton remoteCtrlKey = (RemoteButton) FindRequest.fromOrdinal(RemoteButton.RemCtrl_Btn_Movies_e.ordinal() + position,
                RemoteButton.class);
        this.activity.sendRemoteKey(true, remoteCtrlKey, this.activity.clickAnimation, view);
    }
}
