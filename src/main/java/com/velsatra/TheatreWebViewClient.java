/*
 * Web view client for a theatres owner: it watches loaded resources for an mp4 video, reports load
 * errors as toasts and decides where links open.
 */
package com.velsatra;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

final class TheatreWebViewClient extends WebViewClient
{
	private theatres owner;
	TheatreWebViewClient(theatres owner)
	{
		this.owner = owner;
	}
	
	public final void onLoadResource(WebView webView, String url)
	{
		// Matches URLs that contain "video" and end in ".mp4". The long click on the button picks
		// up trailerUrl.
		if(url.contains("video") && url.substring(url.length() - 4).equals(".mp4"))
		{
			// For example, a resource URL ending in /video/clip.mp4 is stored here before the
			// button is long-clicked.
			owner.trailerUrl = url;
			((ImageButton)owner.findViewById(R.id.widget31101)).performLongClick();
		}
	}
	
	public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
	{
		owner.toaster.showToast("Network error!Select movie again please "+description);
	}
	
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Links that contain "theater" open through an ACTION_VIEW intent outside this WebView.
		// All other links are loaded into this same view. Both paths return true, so the WebView
		// does not also load the URL on its own.
		if(url.contains("theater"))
		{
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			owner.startActivity(intent);
			return true;
		}
	    view.loadUrl(url);
	    return true;
	}
}
