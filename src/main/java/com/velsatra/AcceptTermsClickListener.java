/*
 * Button handler for the terms dialog that saves the "accepted" flag through the supplied editor
 * and then loads the app's default preference values.
 */
package com.velsatra;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Records that the terms were accepted and applies the default preferences
 *
 */
final class AcceptTermsClickListener implements DialogInterface.OnClickListener
{
	private VelsaTra owner;
    private final SharedPreferences.Editor editor;
    
    
	AcceptTermsClickListener(VelsaTra parent, SharedPreferences.Editor newEditor)
    {
		owner = parent;
		editor = newEditor;
    }

    @Override
    public final void onClick(DialogInterface dialog,int which)
    {
    	dialog.cancel();
    	editor.putBoolean("accepted", true);
    	editor.commit();
    	
    	// Passing false means the defaults from R.xml.preferences are written only if they were
    	// never applied before, so values the user already chose stay as they are.
    	PreferenceManager.setDefaultValues(owner, R.xml.preferences, false);
    }
}
