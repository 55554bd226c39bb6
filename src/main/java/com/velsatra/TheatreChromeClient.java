/*
 * Web chrome client whose onCreateWindow returns false, so no new window is created, and whose
 * progress callback does nothing.
 */
package com.velsatra;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class TheatreChromeClient extends WebChromeClient
{
	private theatres owner;
	TheatreChromeClient(theatres owner)
	{
		this.owner = owner;
	}

	public final boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg){ return false; }

	public final void onProgressChanged(WebView view, int newProgress){ }
}
