/*
 * Activity that lists movies from several feeds in a cover flow and shows the selected movie's
 * title, synopsis and linked page, optionally sending it to a connected device. onCreate sizes
 * covers for the screen density, builds one FeedEntry per feed type, wires the buttons and starts
 * loading the first feed. loadFeed shows a progress dialog and runs FeedSelectRunnable on a worker
 * thread. loadFeedData parses a feed, loads covers and posts a TheatreInfoUpdater back to the UI
 * thread. The static instance field is set in onCreate and read by code without a direct
 * reference, including loadFeed itself. Volume keys step through movies with wraparound, the menu
 * key cycles feeds, and dualPlay decides whether showMovie also sends the movie to a device.
 */
package com.velsatra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtanor.bluetooth.CommWrapper;
import com.valtanor.ext.coverflow.CoverFlow;
import com.valtanor.ext.feed.FeedItem;
import com.valtanor.ext.feed.FeedParser;
import com.valtanor.ext.feed.FeedParserFactory;
import com.valtanor.ext.feed.ParserType;
import com.valtanor.protocol.FandangoMessage;
import com.valtanor.protocol.FieldInfo;
import com.valtanor.protocol.FlipType;
import com.valtanor.protocol.ProtocolMessage;
import com.valtanor.protocol.RemoteButton;
import com.valtanor.protocol.Request;
import com.valtanor.protocol.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows currently playing movies with cover flow UI
 *
 */
public class theatres extends Activity {
	
	/**
	 * Cover size in pixels for the current screen density
	 */
	static int coverWidth = 120;
	/**
	 * These are defaults only: onCreate overwrites both values from the density-indexed resource
	 * arrays. Because the fields are static, every instance shares the last values set.
	 */
	static int coverHeight = 180;
	
	
	
	/**
	 * Copied into the matching FeedEntry slots in onCreate; loadFeedData later passes entry.url to
	 * the parser factory.
	 */
	private static String top10Url = "http://www.fandango.com/rss/top10boxofficemobile.rss?pid=PARTNER_ID&a=12168?pid=";
	private static String comingWeekUrl = "http://www.fandango.com/rss/openingthisweekmobile.rss?pid=PARTNER_ID&a=12169?pid=";
	private static String comingSoonUrl = "http://www.fandango.com/rss/comingsoonmoviesmobile.rss?pid=PARTNER_ID&a=12170?pid=";

	/**
	 * Allows easier referencing of this activity from code that can't access it
	 * easily
	 */
	static theatres instance;
	

	private WebView bannerView;
	
	ConcurrentHashMap pendingCallbacks = new ConcurrentHashMap();
	

	
	WebView trailerView;
	
	

	TextView titleView;

	TextView synopsisView;
	/**
	 * Convenience references to the UI elements created in onCreate of
	 * activity
	 */
	CoverFlow coverFlow;
	CoverFlowAdapter coverAdapter;

	/**
	 * Created by loadFeed; loadFeedData dismisses it when parsing fails.
	 */
	ProgressDialog progressDialog;

	Animation clickAnimation;

	/**
	 * Refreshed from CommWrapper.instance in onResume and again in showMovie before each send.
	 */
	CommWrapper commWrapper;

	/**
	 * Shows user messages and is also handed to commWrapper.attach in onResume.
	 */
	DeviceConnectionListener toaster;



	/**
	 * Starts at the FeedType_Total sentinel, whose ordinal equals the number of feed slots, so it
	 * is a valid index into feedEntries only after a real feed has been chosen.
	 */
	FeedType feedType = FeedType.FeedType_Total;

	private Session session;

	/**
	 * Indexed by FeedType ordinal, one slot per real feed; allocated and filled in onCreate.
	 */
	FeedEntry[] feedEntries = null;

	/**
	 * Cleared after every context-menu choice. showMovie sends "0" in its place when it is null.
	 */
	String trailerUrl = null;
	/**
	 * Selection of destination
	 */
	private boolean dualPlay = false;
	

	/**
	 * Shows the selected movie and, under DualPlay, sends it to the connected device
	 * @param force when set, asks the user to connect the agent if no device is connected
	 */
	final void showMovie(int itemNumber, boolean force) 
	{
		// Recorded on every call, including calls from the volume keys and the context menu.
		VelsaTra.trackEvent("Interaction", "Click", "MoviePage", 77);

		// itemNumber indexes the item list of the current feed slot, so it must be below that
		// list's size or get() throws.
		titleView.setText(((FeedItem)(feedEntries[feedType.ordinal()].items.get(itemNumber))).getTitle());
		synopsisView.setText(((FeedItem)(feedEntries[feedType.ordinal()].items.get(itemNumber))).getDescription());
		trailerView.loadUrl(((FeedItem)(feedEntries[feedType.ordinal()].items.get(itemNumber))).getLink().toString());

		// The views above are updated even when the device send below is refused.
		if (dualPlay)
		{
			// In the trial state, dualPlay is switched off, so later calls only update the local
			// views until onResume or the context menu turns it back on.
			if (main.instance.isTrialExpired())
			{
				toaster.showToast("Not supported in trial state");
				dualPlay = false;
			}
			else
			{
				commWrapper = CommWrapper.instance;
				// The connection prompt appears only with force set, which comes from the TV menu
				// entry; non-forced calls fall through to the connection check further down.
				if (force && commWrapper.getConnectedId() < 0)
				{
					toaster.showToast("Please connect your HTPC DesktopAgent to the app and then retry");
					VelsaTra.currentTabHost().setCurrentTab(1);
				}
				else
				{
					dualPlay = true;

					FandangoMessage fandangoMessage = new FandangoMessage(Objects.requireNonNull(session));
					FieldInfo fieldInfo = new FieldInfo(Objects.requireNonNull(fandangoMessage));

					// The message describes the cover flow's current position, not itemNumber. The
					// two match when onKeyDown calls moveTo before this method.
					int position = coverFlow.getCurrentPosition();

					fieldInfo.name = ((FeedItem) feedEntries[feedType.ordinal()].items.get(position)).getDescription();
					fieldInfo.type = ((FeedItem) feedEntries[feedType.ordinal()].items.get(position)).getTitle();
					fieldInfo.value = (((FeedItem) feedEntries[feedType.ordinal()].items.get(position)).getDate()).toString();
					// Stores "0" back into trailerUrl when no trailer address exists yet, so the
					// unit field is never null.
					if (trailerUrl == null)
						trailerUrl = "0";
					fieldInfo.unit = trailerUrl;

					FlipType flipType = commWrapper.getFlipType();

					if (commWrapper == null || commWrapper.getConnectedId() < 0)
						toaster.showToast("Not connected to any device!");
					else
					{
						// Sends two messages on the same session: the first carries the movie
						// fields, the second has none.
						ProtocolMessage[] messages = {new FandangoMessage(Objects.requireNonNull(session), fieldInfo), new FandangoMessage(Objects.requireNonNull(session))};

						Request request = commWrapper.newRequest();
						// A random type tags the request, and the same value is given to the
						// callback along with this activity.
						request.type = new Random().nextInt();
						request.handler = new TheatresNavigateCallback(this, request.type, this);
						// The callback can read the flip type and the exact messages sent from
						// request.args.
						request.args = new Object[]{flipType, messages};

						commWrapper.send(messages, request);
					}
				}
			}
		}
	}

	/**
	 * Redownloads data for the main UI and enables user interaction once again
	 */
	final void loadFeed(FeedType whichFeed) {
		// Uses the static instance as the dialog's context, so onCreate must set instance before
		// the first call. The indeterminate dialog blocks interaction while the feed loads.
		progressDialog = ProgressDialog.show(theatres.instance, "", "Loading content. Please wait...", true);
		
		// Downloading runs on a new thread so the UI thread stays responsive; one thread is
		// started per call.
		new Thread(new FeedSelectRunnable(this, whichFeed)).start();
	}

	/**
	 * Shows the given movie without forcing a device connection
	 */
	static void selectMovie(theatres activity, int itemNumber)
	{
		// force is false, so a missing device connection never triggers the connect prompt from
		// here.
		activity.showMovie(itemNumber, false);
	}

	/**
	 * Downloads and parses the feed, then hands the result to the UI thread
	 */
	static void loadFeedData(theatres activity, FeedEntry entry)
	{
		ParserType parserType = ParserType.XML_PULL;
		try {
			// The XML pull parser is created for entry.url before anything is downloaded.
			FeedParser parser = FeedParserFactory.getParser(parserType, entry.url);
			// Parsing happens only when the entry has no item list yet, so a feed that was loaded
			// once is reused without downloading it again.
			if (entry == null || entry.items == null)
			{
				try {
					List list = parser.parse();
					// The write locks on coverAdapter, which other code can use to guard the same
					// list.
					synchronized (activity.coverAdapter) {
						// The list goes into the slot of activity.feedType rather than
						// entry.feedType, so the caller must set feedType to this entry's feed
						// beforehand.
						activity.feedEntries[activity.feedType.ordinal()].items = list;
					}
				} catch (Exception e) {
					// On a parse failure, the progress dialog is closed and the method returns
					// before covers or views are touched.
					Log.e("VelsaTra.theatres", "Exception in loading Movie data");
					if (activity.progressDialog != null)
						activity.progressDialog.dismiss();
					return;
				}
			}
			// Covers load on this worker thread, while the view update is posted to the UI thread
			// because Android views may only be changed there.
			activity.coverAdapter.loadCovers(entry.feedType);
			activity.runOnUiThread(new TheatreInfoUpdater(activity, entry));
		} catch (Throwable e) {
			Log.e("VelsaTra.theatres", "Exception in retrieving Movie data:" + e.getLocalizedMessage());
		}
	}

	private String readBanner()
	{
		BufferedReader reader = null;
		try {
			// Reads the raw banner resource as UTF-8 text.
			reader = new BufferedReader( new InputStreamReader(getResources().openRawResource(R.raw.banner), "utf-8"));

			String line;
			StringBuilder text = new StringBuilder();

			// readLine drops line terminators, so a newline is appended after each line; lines "a"
			// and "b" produce "a\nb\n".
			while ((line = reader.readLine()) != null) 
				text.append(line).append('\n');

			return text.toString();
		} catch (IOException e) {
			// An unreadable banner yields an empty string, which loads as an empty page.
			return "";
		} finally {
			try { reader.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}
	
	

    /**
     * When a long click event is triggered we check which context menu it was
     * connected to and launch the movie trailer with the appropriate video player
     */
    public boolean onContextItemSelected(MenuItem item) 
    {
		switch (item.getItemId()) 
		{
		// Local playback always turns dualPlay off first, even when no trailer address is
		// available.
		case R.id.videodest_local_menu:
			
			dualPlay = false;

			// trailerUrl is null unless something set it since the last menu choice, because it is
			// cleared at the end of this method.
			if (this.trailerUrl == null)
			{
				toaster.showToast("Play trailer ONLY from the movie details button below");
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(trailerUrl), "video/*");
                startActivity(intent);

				VelsaTra.trackEvent("DualPlay", "Click", "Local", 77);
			}
			break;

		// The TV entry reuses showMovie with force set, so an unconnected user is told to connect
		// and is moved to tab 1.
		case R.id.videodest_tv_menu:
			
			int position = coverFlow.getCurrentPosition();
			
			dualPlay = true;
			
			showMovie(position, true);
			
			VelsaTra.trackEvent("DualPlay", "Click", "TV", 77);
			break;
		}
		
		// Clearing after either choice means each trailer address is used for only one menu
		// selection.
		trailerUrl = null;

		// Returning false reports the item as not consumed, so normal menu processing continues.
		return false;
    }

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 *      Initializes user interface elements, sets listeners & downloads
	 *      movie data
	 *
	 *      @param savedInstanceState Standard instance state from Activity
	 */
        @Override
        public void onCreate(Bundle savedInstanceState) 
        {
            super.onCreate(savedInstanceState);
    		
    		setContentView(R.layout.theatres);

    		Resources resources = getResources();		
    		// Both arrays are indexed by density bucket and must have at least four entries,
    		// because index 3 is read.
    		int[] coverWidths = resources.getIntArray(R.array.picture_dims_t_w);
    		int []coverHeights =  resources.getIntArray(R.array.picture_dims_t_h);

    		DisplayMetrics metrics = new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(metrics);
    		
            // Low density uses index 0, medium uses 1, high uses 3, and any other density falls
            // back to 1; this switch never reads index 2.
            switch(metrics.densityDpi) {
           
            case (DisplayMetrics.DENSITY_LOW) :
            	coverWidth = coverWidths[0];
        		coverHeight = coverHeights[0];
        		break;
            
            case (DisplayMetrics.DENSITY_MEDIUM) : 
            	coverWidth = coverWidths[1];
        		coverHeight = coverHeights[1];
        		break;
            case  (DisplayMetrics.DENSITY_HIGH):
            	coverWidth = coverWidths[3];
        		coverHeight = coverHeights[3];
        		break;
            	
            default:
            	coverWidth = coverWidths[1];
        		coverHeight = coverHeights[1];
        		break;
            }
            
    		
            // Must be set before loadFeed and the CoverFlow constructor, which both read the
            // static instance.
            instance = this;

    		toaster = new DeviceConnectionListener(this);
    		session = new Session();
    		
    		if (feedEntries == null)
    		{
    			// The loop creates every slot before the three assignments below, so none of them
    			// writes through null.
    			feedEntries = new FeedEntry[FeedType.FeedType_Total.ordinal()];
    			
    			for (int index = 0;index < FeedType.FeedType_Total.ordinal(); index++ )
    				feedEntries[index] = new FeedEntry(this);
    			
    			feedEntries[FeedType.FeedType_Top10.ordinal()].feedType = FeedType.FeedType_Top10;
    			feedEntries[FeedType.FeedType_Top10.ordinal()].url = top10Url;
    			
    			feedEntries[FeedType.FeedType_COMINGWEEK.ordinal()].feedType = FeedType.FeedType_COMINGWEEK;
    			feedEntries[FeedType.FeedType_COMINGWEEK.ordinal()].url = comingWeekUrl;
    			
    			feedEntries[FeedType.FedType_COMINGSOON.ordinal()].feedType = FeedType.FedType_COMINGSOON;
    			feedEntries[FeedType.FedType_COMINGSOON.ordinal()].url = comingSoonUrl;
    	    			
    		}
    		
    		// Both views must exist before loadFeed's result is shown. That is guaranteed because
    		// the worker posts its update to the UI thread, which runs only after onCreate
    		// returns.
    		titleView = (TextView)findViewById(R.id.widget3111);
    		synopsisView = (TextView)findViewById(R.id.widget3110);

    		clickAnimation = AnimationUtils.loadAnimation(this, R.anim.anim);
    		
    		// The same local variable is reused for all three feed buttons, each of which gets its
    		// own feed listener.
    		Button button = ((Button)findViewById(R.id.widget21));
    		button.setOnClickListener(new Top10ClickListener(this));
    		button = ((Button)findViewById(R.id.widget22));    	        
    		button.setOnClickListener(new ComingWeekClickListener(this));
    		button = ((Button)findViewById(R.id.widget23));
    		button.setOnClickListener(new ComingSoonClickListener(this));
   		
    		((ImageButton)findViewById(R.id.widget31100)).setOnClickListener(new SmsButtonClickListener(this));
    		
    		ImageButton videoDestButton = ((ImageButton)findViewById(R.id.widget31101));
    		// A plain click on this button is relayed; the context menu attached at the end of
    		// onCreate supplies the video destination choice.
    		videoDestButton.setOnClickListener(new LongClickRelay(this));
    		     			              

    		// Initialize banner
    		String banner = readBanner();
    		
    		bannerView = (WebView)findViewById(R.id.widget11);
    		
    		WebSettings webSettings = bannerView.getSettings();
    	    // The banner HTML is allowed to run scripts.
    	    webSettings.setJavaScriptEnabled(true); // enable javascript
    	    
    	    // A null base URL loads the banner text with no origin.
    	    bannerView.loadDataWithBaseURL(null, banner, "text/html", "utf-8", null);
            
    	    // Setup cover flow
            coverFlow = new CoverFlow(instance);

            // Bind listeners & images for flow            
            coverFlow.setCoverAdapter(new CoverFlowAdapter(this, instance));
            coverAdapter = new CoverFlowAdapter(this, instance);
            coverFlow.setCoverAdapter(coverAdapter);

            // Layout is initialised only after the adapter has been set.
            coverFlow.initLayout();

            coverFlow.setCoverListener(new CoverflowListener(this));

    		((LinearLayout)findViewById(R.id.widget2)).addView(coverFlow);

    		// Initialize movies list
    		loadFeed(FeedType.FeedType_Top10);
    		
    		// Setup trailer view
            trailerView = (WebView)findViewById(R.id.widget3131);
    		
    	    // The settings variable is reused here for the trailer view, which gets its own
    	    // settings object.
    	    webSettings = trailerView.getSettings();
    	    webSettings.setJavaScriptEnabled(true); // enable javascript
    	    // Pages in the trailer view may request location and open windows from script without
    	    // a user gesture.
    	    webSettings.setGeolocationEnabled(true);
    	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);


    	    // Custom clients handle page navigation and browser-chrome events for the trailer
    	    // view.
    	    trailerView.setWebViewClient(new TheatreWebViewClient(this));
    	    trailerView.setWebChromeClient(new TheatreChromeClient(this));

        	// Create context menu
            this.registerForContextMenu(videoDestButton);                					    
        }

        /**
         * Attaches video destination context menu just for trailer play
         */
    	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    	{
            super.onCreateContextMenu(menu, v, menuInfo);
            
            MenuInflater inflater = getMenuInflater();
            // Called each time the menu opens, so the local and TV destination items are rebuilt
            // every time.
            inflater.inflate(R.menu.videodestmenu, menu);
    	}
    	
        /**
         * Process hardware buttons and provide intuitive scrolling of movies
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) 
        {
    		// identify volume up & down
    		int position = 0;
    		// Stays RemCtrl_None_e for the menu key, which returns before the movement block.
    		RemoteButton button = RemoteButton.RemCtrl_None_e;

    		VelsaTra.trackEvent("Interaction", "Input", "Theatres", 77);

    		// In the trial state every key, including ones that would reach super, is reported as
    		// not handled.
    		if (main.instance.isTrialExpired())
    		{
				toaster.showToast("Not supported in trial state");
    			return false;
    		}
    		
    		switch(keyCode)
    		{

    		case KeyEvent.KEYCODE_MENU:
    			
    			// Cycles to the next feed ordinal and wraps at the sentinel; if FeedType_Total has
    			// ordinal 3, ordinal 2 becomes 3 and wraps to 0.
    			int id = feedType.ordinal() + 1;

    			if (id >= FeedType.FeedType_Total.ordinal())
    				id = 0;

    			FeedType nextFeed = FeedType.FeedType_Total;
    			// getEnumConstants returns the constants in declaration order; the loop below
    			// picks the one whose ordinal equals id.
    			FeedType[] feedTypes = FeedType.class.getEnumConstants();
    			
    			if (feedTypes == null)
    				return false;
    			
    			for (int index = 0; index < feedTypes.length; index++)
    				if (feedTypes[index].ordinal() == id)    					    				
    					nextFeed = feedTypes[index];
    			
    			// Each press reloads the chosen feed and shows the blocking progress dialog again.
    			loadFeed(nextFeed);
                return true;
    			
    		// Only volume keys fall through to the movement block; every other key goes to the
    		// default handling.
    		case KeyEvent.KEYCODE_VOLUME_UP:

    			button = RemoteButton.RemCtrl_Btn_VolUp_e;

    			break;

    		case KeyEvent.KEYCODE_VOLUME_DOWN:

    			button = RemoteButton.RemCtrl_Btn_VolDown_e;
    			break;

    		default:
    		    return super.onKeyDown(keyCode, event);
    		}
    		
    		if (RemoteButton.RemCtrl_None_e != button)
    		{
    			// Automatic rollover
    			position = coverFlow.getCurrentPosition();

    			// Volume up moves to the next movie and volume down to the previous one.
    			if (button == RemoteButton.RemCtrl_Btn_VolUp_e)
        			position++;
        		else
        			position--;
    			
    			// Wraps at both ends: with 10 items, going down from 0 gives -1, which becomes 9,
    			// and going up from 9 gives 10, which becomes 0.
    			if (position < 0)
        			position = feedEntries[feedType.ordinal()].items.size() - 1;
        		else if (position > feedEntries[feedType.ordinal()].items.size() - 1)
        			position = 0;
    		            
    			// The cover flow is moved first, so the position that showMovie reads from it
    			// matches the item being shown.
    			coverFlow.moveTo(position);
    			showMovie(position, false);
    			
    		}

    		// Consuming the volume keys stops the system from changing the volume while movies are
    		// browsed.
    		return true;
        }

        @Override
        public void onPause()
        {
        	super.onPause();
        	
    		// Analytics are stopped here and started again in onStart.
    		VelsaTra.stopAnalytics();
        }

        @Override
    	public void onResume()
    	{
    		super.onResume();
    		VelsaTra.trackPage("/theatresScreen");

    		// Sync global communication wrapper
        	commWrapper = CommWrapper.instance;
        	// Rebinds the shared wrapper to this activity on every resume, so that device events
        	// are reported through this activity's toaster.
        	if (commWrapper != null)
        	{
        		commWrapper.attach(this, toaster);
        		// dualPlay follows the wrapper's current flip type: it is on only for
        		// FlipTypes_Fandango_e.
        		if (commWrapper.getFlipType() != FlipType.FlipTypes_Fandango_e)
        			dualPlay = false;
        		else
        			dualPlay = true;
        	}
    		
    	}
        
        @Override
        protected void onStart() 
        {
        	super.onStart();
        	// The page is tracked here and again in onResume, which follows onStart.
        	VelsaTra.startAnalytics(this);
    		VelsaTra.trackPage("/theatresScreen");
        }


}
