/*
 * Mirrors edits of a text field to the remote device one keystroke at a time. beforeTextChanged
 * notes when an edit is a deletion, and afterTextChanged then sends a backspace for it, or else
 * the field's last character.
 */
package com.velsatra;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    private main activity;
    private boolean deleting;

    SearchTextWatcher(main activity) {
        this.activity = activity;
        this.deleting = false;
    }

    public final void afterTextChanged(Editable s) {
        if (this.activity.isTrialExpired()) {
            this.activity.toaster.showToast("Not supported in trial state");
            return;
        }

        int lastIndex = s.length() - 1;
        String tmpStr = null;
        if (this.deleting) {
            tmpStr = "\b";
            this.deleting = false;
        } else {
            // Only the final character is sent; for example, typing b into "a" sends "b".
            tmpStr = Character.toString(s.charAt(lastIndex));
        }

        main.sendText(this.activity, this.activity.isTrialExpired(), tmpStr);
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // An after of 0 means the changed range gets no new characters, which is a pure deletion.
        if (after == 0) {
            this.deleting = true;
        }

    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
