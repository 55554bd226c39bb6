/*
 * Root tab activity. onCreate starts analytics, shows the terms dialog until it has been accepted,
 * publishes itself in the static instance and adds three tabs. It then either shows the no-network
 * dialog or registers a connectivity receiver, which onDestroy unregisters. The analytics helpers
 * share one tracker and the analyticsStarted flag, so tracking calls do nothing outside a started
 * session.
 */
package com.velsatra;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

public class VelsaTra extends TabActivity
{
	/**
	 * This is null until onCreate assigns it, and currentTabHost and the other classes that read
	 * it depend on it being set.
	 */
	public static VelsaTra instance;
	private BroadcastReceiver networkReceiver;
	/**
	 * NetworkWaiter also uses this as the monitor it waits on; it is null until onCreate sets it.
	 */
	ConnectivityManager connectivityManager;

	static com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;
	private static boolean analyticsStarted = false;
	public static TabHost currentTabHost() {
		    return instance.getTabHost();
		  }
	
	public static void exitApp(int exitCode) {
		stopAnalytics();
		System.exit(exitCode);
	}

	public static synchronized void startAnalytics(Context context)
	{
		// Stopping first means a repeated start dispatches and ends the running session rather
		// than starting over it. tracker must already be assigned.
		stopAnalytics();
		tracker.start("UA-XXXXXXXX-X", context);
		analyticsStarted = true;
	}

	public static synchronized void trackPage(String pageName) {
		if (analyticsStarted) tracker.trackPageView(pageName);
	}

	public static synchronized void trackEvent(String category, String action, String label,
			int value)
	{
		if (analyticsStarted) tracker.trackEvent(category, action, label, value);
	}

	public static synchronized void stopAnalytics()
	{
		if (analyticsStarted)
		{
			tracker.dispatch();
			tracker.stop();
			analyticsStarted = false;
		}
	}
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
		startAnalytics(this);

    	//Code for Disclaimer
    	SharedPreferences preferences = getSharedPreferences("EULA", MODE_PRIVATE);
    	
        // The flag lives in the private EULA preferences and defaults to false, so the terms
        // dialog appears until something stores true. onCreate carries on while the dialog is
        // shown.
        if( ! preferences.getBoolean("accepted", false) )
        {
        	String eulaText = getResources().getString(R.string.eula);

        	final Editor prefEditor = preferences.edit();
        	
        	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        	alertBuilder.setMessage(eulaText)
    	       .setCancelable(false)
    	       .setPositiveButton("I accept",new AcceptTermsClickListener(this,prefEditor))
    	       .setNegativeButton("I do not accept", new QuitClickListener(this));
        	
        	AlertDialog alert = alertBuilder.create();
        	alert.show();
        }
        //End Disclaimer
        
		instance = this;
		setContentView(R.layout.main);
		trackPage("/rootScreen");
		TabHost tabHost = getTabHost();
      
		// Tab for Home
		TabSpec homespec = tabHost.newTabSpec("Home");
		homespec.setIndicator("Home");
		Intent homeIntent = new Intent().setClass(this, main.class);
		homespec.setContent(homeIntent);
    
		// Tab for Devices
		TabSpec favsspec = tabHost.newTabSpec("Devices");

		favsspec.setIndicator("Devices");
		Intent devicesIntent = new Intent().setClass(this, favourites.class);
		favsspec.setContent(devicesIntent);

		TabSpec movspec = tabHost.newTabSpec("Theatre");
		movspec.setIndicator("Theatres");
		Intent movieIntent = new Intent().setClass(this, theatres.class);
		movspec.setContent(movieIntent);

		// Adding all TabSpec to TabHost
		tabHost.addTab(homespec);
		tabHost.addTab(favsspec);
		tabHost.addTab(movspec);
		// Tab indices follow the order of the addTab calls: 0 is Home, 1 is Devices and 2 is
		// Theatres.
		tabHost.setCurrentTab(0);     
		
		//connectivity manager
		connectivityManager = (ConnectivityManager)getApplicationContext().getSystemService( Context.CONNECTIVITY_SERVICE );	
		NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network; a connection that is still being
		// set up counts as available.
		if((ni == null) || (!(ni.isConnectedOrConnecting()))){
		    //Code we want to run on the UI thread
			instance.runOnUiThread(new NoNetworkDialogRunnable(this));
		}else{
		        networkReceiver = new NetworkChangeReceiver(this);
			    IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			    //registering our receiver
			    this.getApplicationContext().registerReceiver(networkReceiver, intentFilter);	
		}	
	}

    @Override
	protected void onDestroy()
	{
		super.onDestroy();
		// This is null when onCreate found no network, since no receiver was registered in that
		// case.
		if(networkReceiver != null)
			getApplicationContext().unregisterReceiver(networkReceiver);
		stopAnalytics();
	}
}
