/*
 * Closes the About screen when its close button is pressed, after recording an analytics event for
 * that click.
 */
package com.velsatra;

import android.view.View;

final class AboutCloseClickListener implements View.OnClickListener {
    private About activity;

    AboutCloseClickListener(About activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        VelsaTra.trackEvent("Views", "Button", "About", 77);
        activity.finish();
    }
}
