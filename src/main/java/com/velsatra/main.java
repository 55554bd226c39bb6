package com.velsatra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.smaato.SOMA.SOMABanner;
import com.valtanor.ads.BannerAdListener;
import com.valtanor.bluetooth.CommWrapper;
import com.valtanor.protocol.DispatchThread;
import com.valtanor.protocol.FlipType;
import com.valtanor.protocol.FlipTypeMessage;
import com.valtanor.protocol.IoState;
import com.valtanor.protocol.ProtocolMessage;
import com.valtanor.protocol.RemoteButton;
import com.valtanor.protocol.ButtonFlip;
import com.valtanor.protocol.Request;
import com.valtanor.protocol.Session;
import com.valtanor.protocol.TextMessage;
import com.valtanor.settings.SettingsStore;

import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/*
 * The home page and main screen of VelsaTra.
 *
 */

public class main extends Activity implements GestureDetector.OnGestureListener,
                          View.OnClickListener, View.OnLongClickListener
{
	// store a reference to this instance. so that other classes may use it.
	public static main instance;
	
	private SharedPreferences trialPrefs;
	private Menu optionsMenu;
	
	
	//UI
	private ImageButton upButton, downButton, flipButton, okButton, leftButton,
	                    rightButton, devicesButton;
	private ToggleButton playerToggle, mainNavToggle;
	
	private int[] galleryPositions;   // keep track of positions in galleries
	private LinearLayout playerPanel, mainPanel, baseLayout;
	EditText channelEdit;
	private Drawable devicesIcon;

	// Computed at runtime after reading from resources
	// Picture dimension for the media type gallery selection
	static int pictureDim = 100;
	
	// For generating context menu ids
	private int[] menuItemIds;

	private MediaTypeAdapter mediaTypeAdapter; //custom adapter for media types
	private PlayerControlsAdapter playerControlsAdapter;           //custom adapter for more media center menu items
	Gallery mediaTypeGallery;
	private Gallery playerControlsGallery;
	Animation clickAnimation; //animation to apply when a button is clicked

	/**
	 * A wrapper class for the protocol library.
	 */
	CommWrapper flipController;
	DeviceConnectionListener toaster;
	
	Session commandContext;
	
	private GestureDetector gestureDetector;

	//Smaato banner view
	private SOMABanner bannerView;
	
	private TelephonyManager telephonyManager;
	private CallStateListener phoneListener;

	private int lastIndex = -1;
	
	private boolean trialExpired = false;
	
	// thread safe hashmaps with pending operations
	ConcurrentHashMap pendingCallbacks = new ConcurrentHashMap();
	ConcurrentHashMap pendingResponses = new ConcurrentHashMap();
	ConcurrentHashMap pendingReplies = new ConcurrentHashMap();
	
	private boolean started = false;
	
	/*
	 * Helper for sending a text to the connected device
	 */
	static void sendText(main activity, boolean showTrial, String text)
	{
		final FlipType flipType = activity.flipController.getFlipType();
		
		if(showTrial)
			activity.toaster.showToast("Not supported in trial state");
		else if(activity.flipController == null || activity.flipController.getConnectedId() < 0)
			activity.toaster.showToast("Not connected to any device!");
		//Send the text and wait for ack response
		else
		{
			// The command chain pairs the outgoing text with a second message that waits for the
			// device's acknowledgement.
			final ProtocolMessage[] command = {
				new TextMessage(activity.commandContext, text),
				new TextMessage(activity.commandContext)
			};
			
			final Request payload = activity.flipController.newRequest();
			payload.type = (new Random()).nextInt();
			payload.handler = new MainLogNavigateCallback(activity, payload.type,
					activity);
			// args carries the flip type read before sending, together with the command chain, for
			// the callback to use.
			payload.args = new Object[]{flipType, command};
			activity.flipController.send(command, payload);
		}
	}
	
	/*
	 * Helper for sending remote key commands
	 */
	final void sendRemoteKey(boolean showTrial, RemoteButton key,
			Animation anim, View clickedView)
	{
		// log the button press event
		VelsaTra.trackEvent("Interaction", key.toString(), "Command",
				showTrial ? 1 : 0);
		
		final FlipType flipType = flipController.getFlipType();
		if(anim != null)
			clickedView.startAnimation(anim);
		
		if(showTrial && trialExpired)
			toaster.showToast("Not supported in trial state");
		else if(flipController == null || flipController.getConnectedId() < 0)
			toaster.showToast("Not connected to any device!");
		//Send the remote key and wait for ack response
		else
		{
			// the command chain
			final ProtocolMessage[] command = new FlipTypeMessage[2];
			command[0] = new FlipTypeMessage(commandContext, key);
			// The second message is built from the first so that its acknowledgement refers to the
			// same key press.
			command[1] = new FlipTypeMessage(commandContext, (FlipTypeMessage)command[0]);
			
			final Request payload = flipController.newRequest();
			// A random int tags this request, and the callback is created with the same value so
			// the reply can be matched to it.
			payload.type = (new Random()).nextInt();
			payload.handler = new MainNavigateCallback(this, payload.type,
					this);
			payload.args = new Object[]{flipType, command};
			flipController.send(command, payload);
		}
	}
	
	/*
	 * Helper for switching the media center to the given flip type
	 */
	private void flip(FlipType clickedFlipType, Animation anim, View clickedView)
	{
		VelsaTra.trackEvent("Interaction", clickedFlipType.toString(), "Command", 0);
		
		final FlipType flipType = flipController.getFlipType();
		if(anim != null)
			clickedView.startAnimation(anim);
		
		if(flipController == null || flipController.getConnectedId() < 0)
			toaster.showToast("Not connected to any device!");
		else
		{
			final ProtocolMessage[] command = {
				new ButtonFlip(commandContext, clickedFlipType),
				new ButtonFlip(commandContext)
			};
			
			final Request payload = flipController.newRequest();
			payload.type = (new Random()).nextInt();
			payload.handler = new NavigateCallback(this, payload.type, this);
			payload.args = new Object[]{flipType, command};
			flipController.send(command, payload);
		}
	}
	
	/*
	 * Helper for updating the flip icon from the selected logo
	 */
	final void updateFlipIcon()
	{
		int drawResId = -1;
		FlipType flipType = flipController.getFlipType();
		if(flipType == FlipType.FlipTypes_None_e)
		{
			drawResId = R.drawable.flip;
			
			// no flip type found. pop a clue
			if(CommWrapper.instance.notifyEnabled)
				toaster
						.showToast("Select your media center from main icon");
		}
		else
		{
			switch(flipType)
			{
			case FlipTypes_MCE_e:
				drawResId = R.drawable.mce_logo;
				break;
			case FlipTypes_Fandango_e:
				drawResId = R.drawable.movie_tickets;
				break;
			case FlipTypes_Boxee_e:
				drawResId = R.drawable.boxee_logo;
				// Boxee and Hulu hide the media type gallery. onLongClick will not show it again
				// while Boxee is selected.
				mediaTypeGallery.setVisibility(View.GONE);
				break;
			case FlipTypes_Hulu_e:
				drawResId = R.drawable.hulu;
				mediaTypeGallery.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		
		// drawResId stays -1 for types that have no case here, so the flip button keeps its
		// current image.
		if(drawResId > 0)
		{
			this.findViewById(R.id.holder22).setVisibility(View.VISIBLE);
			flipButton.setImageResource(drawResId);
		}
	}
	
	/**
	 * Check if trial expired or not
	 * @return true if the trial period is over
	 */
	public final boolean isTrialExpired()
	{
		return trialExpired;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 is the code used when starting PreferencesFromXml from the options menu.
		// The settings are re-read when that screen returns.
		if(requestCode == 1)
		{
			if(trialExpired)
				toaster.showToast("Not supported in trial state");
			else
			{
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				CommWrapper.instance.notifyEnabled = prefs.getBoolean(PreferencesFromXml.helpPromptsKey, true);
				CommWrapper.instance.autoBluetoothOn = prefs.getBoolean(PreferencesFromXml.autoBtOnKey, false);
				CommWrapper.instance.featureEnabled = prefs.getBoolean(PreferencesFromXml.autoPauseOnCallKey, true);
				if(CommWrapper.instance.notifyEnabled)
					VelsaTra.trackEvent("Notifications", "Shown", "Notify", 100);
				else
					VelsaTra.trackEvent("Notifications", "NotShown", "Notify", 100);
			}			
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		//close the communication
		final Message msg = DispatchThread.handler.obtainMessage();
		// The ordinal of IoState_End tells the dispatch thread to close the connection before the
		// activity goes away.
		msg.what = IoState.IoState_End.ordinal();
		DispatchThread.handler.sendMessage(msg);
		
		//unregister the call listener
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		super.onBackPressed();
	}

	public void onClick(View v)
	{
		final int id = v.getId();
		switch(id)
		{
		case R.id.tog1:
			VelsaTra.trackEvent("Interaction", "Navigate",
					"NavigateMain", 77);
			// just swap the panels
			playerPanel.setVisibility(View.GONE);
			mainPanel.setVisibility(View.VISIBLE);
			
			playerToggle.setChecked(false);
			mainNavToggle.setChecked(true);
			break;
			
		case R.id.tog2:
			VelsaTra.trackEvent("Interaction", "Navigate", "Player",
					77);
			mainPanel.setVisibility(View.GONE);
			playerPanel.setVisibility(View.VISIBLE);
			
			mainNavToggle.setChecked(false);
			playerToggle.setChecked(true);
			break;
			
		case R.id.widget94:
			//back
			sendRemoteKey(false, RemoteButton.RemCtrl_Btn_Back_e, clickAnimation, v);
			break;
			
		case R.id.widget39:
			//devices icon
			VelsaTra.trackEvent("Interaction", "Navigate",
					"DevicesIcon", 77);
			v.startAnimation(clickAnimation);
			VelsaTra.currentTabHost().setCurrentTab(1);
			break;
			
		case R.id.widget392:
			sendRemoteKey(false, RemoteButton.RemCtrl_Btn_Flip_e, clickAnimation, v);
			break;
			
		case R.id.widget95:
			sendRemoteKey(false, RemoteButton.RemCtrl_Btn_Forward_e, clickAnimation, v);
			break;
			
		case R.id.widget32:
			v.playSoundEffect(SoundEffectConstants.NAVIGATION_UP);
			sendRemoteKey(false, RemoteButton.RemCtrl_Btn_Up_e, clickAnimation, v);
			break;
			
		case R.id.widget31:
			v.playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
			sendRemoteKey(true, RemoteButton.RemCtrl_Btn_Left_e, clickAnimation, v);
			break;
			
		case R.id.widget35:
			v.playSoundEffect(SoundEffectConstants.CLICK);
			sendRemoteKey(false, RemoteButton.RemCtrl_Btn_Ok_e, clickAnimation, v);
			break;
			
		case R.id.widget34:
			v.playSoundEffect(SoundEffectConstants.NAVIGATION_RIGHT);
			sendRemoteKey(false, RemoteButton.RemCtrl_Btn_Right_e, clickAnimation, v);
			break;
			
		case R.id.widget33:
			v.playSoundEffect(SoundEffectConstants.NAVIGATION_DOWN);
			sendRemoteKey(false, RemoteButton.RemCtrl_Btn_Down_e, clickAnimation, v);
			break;
			
		case R.id.widget452:
			sendRemoteKey(trialExpired, RemoteButton.RemCtrl_Btn_Context_e,
					clickAnimation, v);
			break;
			
		case R.id.widget110:
			//mute button
			sendRemoteKey(trialExpired, RemoteButton.RemCtrl_Btn_Mute_e,
					clickAnimation, v);
			break;
			
		case R.id.widget112:
			//volume max button
			sendRemoteKey(trialExpired, RemoteButton.RemCtrl_Btn_VolMax_e,
					clickAnimation, v);
			break;
			
		case R.id.widget181:
			//channel down
			sendRemoteKey(trialExpired, RemoteButton.RemCtrl_Btn_ChanDown_e,
					clickAnimation, v);
			break;
			
		case R.id.widget182:
			//channel up
			sendRemoteKey(trialExpired, RemoteButton.RemCtrl_Btn_ChanUp_e,
					clickAnimation, v);
			break;
			
		case R.id.widget140:
			sendRemoteKey(trialExpired, RemoteButton.RemCtrl_Btn_Guide_e, 
					clickAnimation, v);
			break;
			
		case R.id.widget76:
			//record
			sendRemoteKey(trialExpired, RemoteButton.RemCtrl_Btn_Record_e,
					clickAnimation, v);
			break;
			
		default:
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem mitem)
	{
		FlipType clickedFlipType = FlipType.FlipTypes_None_e;
		boolean shouldExecuteButtonFlip = false, shouldExecuteMainMenuButton = false;
		/*
		 * get the information about the menu clicked. The parent of the
		 * target view is the one that had the context menu registered;
		 * without menu info the item id is used
		 */
		final AdapterView.AdapterContextMenuInfo inf = (AdapterView.AdapterContextMenuInfo) mitem
				.getMenuInfo();
		int viewId = 0;
		if(inf != null)
		{
			View v = inf.targetView;
			// The context menu is registered on the gallery, so the clicked item's parent id
			// identifies the source gallery.
			viewId = ((View) v.getParent()).getId();
		}
		else
			viewId = mitem.getItemId();
		
		// the remote may be used purely to flip to a specific type here
		RemoteButton remoteButton = RemoteButton.RemCtrl_None_e;
		switch(viewId)
		{
		case R.id.gallery08:
			int selPos = inf.position;
			int currentMenuId = mitem.getItemId();
			// the position identifies the media type that was clicked
			switch(selPos)
			{
			case 5: //pictures
				currentMenuId = mitem.getItemId();
				if(currentMenuId == menuItemIds[0])
					remoteButton = RemoteButton.RemCtrl_Btn_PicturesSlideShow_e;
				break;
				
			case 4: //radio
				currentMenuId = mitem.getItemId();
				if(currentMenuId == menuItemIds[0])
					remoteButton = RemoteButton.RemCtrl_Btn_InternetRadio_e;
				break;
				
			case 3: //music
				currentMenuId = mitem.getItemId();
				if(currentMenuId == menuItemIds[0])
					remoteButton = RemoteButton.RemCtrl_Btn_MusicAlbums_e;
				else if(currentMenuId == menuItemIds[1])
					remoteButton = RemoteButton.RemCtrl_Btn_MusicArtists_e;
				else if(currentMenuId == menuItemIds[2])
					remoteButton = RemoteButton.RemCtrl_Btn_MusicSongs_e;
				break;
				
			case 2: //tv
				currentMenuId = mitem.getItemId();
				if(currentMenuId == menuItemIds[0])
					remoteButton = RemoteButton.RemCtrl_Btn_Recordings_e;
				else if(currentMenuId == menuItemIds[1])
					remoteButton = RemoteButton.RemCtrl_Btn_RecSettings_e;
				break;
				
			case 1: // MOVIE MENU BUTTON
				currentMenuId = mitem.getItemId();
				if(currentMenuId == menuItemIds[0])
					remoteButton = RemoteButton.RemCtrl_Btn_MovieMenu_e;
				else if(currentMenuId == menuItemIds[1])
					remoteButton = RemoteButton.RemCtrl_Btn_MovieDetails_e;
				else if(currentMenuId == menuItemIds[2])
					remoteButton = RemoteButton.RemCtrl_Btn_MovieAudio_e;
				else if(currentMenuId == menuItemIds[3])
					remoteButton = RemoteButton.RemCtrl_Btn_MovieSubtitles_e;
				break;
			default:
				break;
			}
			break;
			
		case R.id.mediacenter_menu:
			// just set selected flip type
			clickedFlipType = FlipType.FlipTypes_MCE_e;
			shouldExecuteButtonFlip = true;
			break;
			
		case R.id.boxee_menu:
			// just set selected flip type
			clickedFlipType = FlipType.FlipTypes_Boxee_e;
			shouldExecuteButtonFlip = true;
			break;
			
		case R.id.hulu_menu:
			// just set selected flip type
			clickedFlipType = FlipType.FlipTypes_Hulu_e;
			shouldExecuteButtonFlip = true;
			break;
			
		default:
			break;
		}
		
		if(remoteButton != RemoteButton.RemCtrl_None_e)
		{
			shouldExecuteMainMenuButton = true;
		}
		
		//this may push a remote key instead of simply flipping
		if(shouldExecuteMainMenuButton)
		{
			//clear the menu identifiers
			menuItemIds = null;
			
			//the movie menu is not trial locked
			sendRemoteKey(
					remoteButton != RemoteButton.RemCtrl_Btn_MovieMenu_e ? trialExpired : false,
					remoteButton, clickAnimation, inf.targetView);
		}
		else if(shouldExecuteButtonFlip)
			flip(clickedFlipType, clickAnimation, flipButton);
		
		return false;
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//initialize our main entry point
		instance = this;
		
		//gesture handling for this screen
		gestureDetector = new GestureDetector(this);
		
		setContentView(R.layout.mainpage);
		
		//compute the dimension for pictures in the media type gallery
		final int[] pdims = getResources().getIntArray(R.array.picture_dims);
		DisplayMetrics dspMetrics = new DisplayMetrics();
		WindowManager wmngr = getWindowManager();
		final Display disp= wmngr.getDefaultDisplay();
		disp.getMetrics(dspMetrics);
		
		// Maps the screen density to an entry in picture_dims. 120 dpi uses index 0, 160 dpi uses
		// index 1, and 240 dpi uses index 3. Any other density falls back to index 1, so the array
		// needs at least four entries.
		switch(dspMetrics.densityDpi)
		{
		case DisplayMetrics.DENSITY_LOW:
			pictureDim = pdims[0];
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			pictureDim = pdims[1];
			break;
		case DisplayMetrics.DENSITY_HIGH:
			pictureDim = pdims[3];
			break;
		default:
			pictureDim = pdims[1];
			break;
		}

		//grab handles to widgets
		devicesButton = (ImageButton)findViewById(R.id.widget39);
		devicesButton.setOnClickListener(this);
		devicesIcon = devicesButton.getDrawable();
		
		leftButton = (ImageButton)findViewById(R.id.widget31);
		leftButton.setOnClickListener(this);
		
		rightButton = (ImageButton)findViewById(R.id.widget34);
		rightButton.setOnClickListener(this);
		
		upButton = (ImageButton)findViewById(R.id.widget32);
		upButton.setOnClickListener(this);

		downButton = (ImageButton)findViewById(R.id.widget33);
		downButton.setOnClickListener(this);
		
		okButton = (ImageButton)findViewById(R.id.widget35);
		okButton.setOnClickListener(this);
		
		findViewById(R.id.widget94).setOnClickListener(this);
		
		findViewById(R.id.widget95).setOnClickListener(this);
		
		flipButton = (ImageButton)findViewById(R.id.widget392);
		
		//register to have a context menu on this
		registerForContextMenu(flipButton);
		
		//main nav toggle button
		mainNavToggle = (ToggleButton)(findViewById(R.id.tog1));
		mainNavToggle.setOnClickListener(this);
		mainNavToggle.setChecked(true);
		
		//player toggle button
		playerToggle = (ToggleButton)(findViewById(R.id.tog2));
		playerToggle.setOnClickListener(this);
		playerToggle.setChecked(false);
		
		findViewById(R.id.widget451).setOnClickListener(this);
		
		findViewById(R.id.widget452).setOnClickListener(this);
		
		//register for the record and guide buttons
		findViewById(R.id.widget76).setOnClickListener(this);
		
		findViewById(R.id.widget140).setOnClickListener(this);
		
		//the media type gallery
		mediaTypeGallery = (Gallery)(findViewById(R.id.gallery08));
		mediaTypeAdapter = new MediaTypeAdapter(this, this);
		mediaTypeGallery.setAdapter(mediaTypeAdapter);
		
		//the more media center menu items gallery
		playerControlsGallery = (Gallery)findViewById(R.id.gallery09);
		playerControlsAdapter = new PlayerControlsAdapter(this, this);
		playerControlsGallery.setAdapter(playerControlsAdapter);
		
		//mute and volume max buttons
		findViewById(R.id.widget110).setOnClickListener(this);
		findViewById(R.id.widget112).setOnClickListener(this);
		
		playerPanel = (LinearLayout)findViewById(R.id.LinearLayout42);
		mainPanel = (LinearLayout)findViewById(R.id.LinearLayout41);
		baseLayout = (LinearLayout)findViewById(R.id.Base1);
		
		//the channel edit
		channelEdit = (EditText)(findViewById(R.id.chan_edit));
		channelEdit.setOnKeyListener(new SearchKeyListener(this));
		
		//register for the channel up and down handlers
		findViewById(R.id.widget181).setOnClickListener(this);
		findViewById(R.id.widget182).setOnClickListener(this);
		
		//next, load the animation
		clickAnimation = AnimationUtils.loadAnimation(this, R.anim.anim);
		
		// attach gallery listeners
		mediaTypeGallery.setOnItemClickListener(new MovieButtonItemClickListener(this));
		playerControlsGallery.setOnItemClickListener(new RemoteButtonItemClickListener(this));
		
		//prepare the positions maintainer
		galleryPositions = new int[mediaTypeAdapter.icons.length];
		
		// Long press on a media type opens its command menu. The flip button is registered above
		// for the platform menu.
		registerForContextMenu(mediaTypeGallery);
		
		//init the preferences framework
		SettingsStore.init(this);
		(((EditText)(findViewById(R.id.srch_edit)))).addTextChangedListener(new SearchTextWatcher(this));
		
		// A fresh wrapper for this screen. The notify, option and feature flags are kept on the
		// shared instance CommWrapper.instance.
		flipController = new CommWrapper();
		
		//The thing that pops up the messages
		this.toaster = new DeviceConnectionListener(this);
		
		//start with the navigation panel only
		playerPanel.setVisibility(View.GONE);
		
		//create a new command context
		commandContext = new Session();
		
		//listen for call state changes
		phoneListener = new CallStateListener(this);
		telephonyManager = ((TelephonyManager)(getSystemService(TELEPHONY_SERVICE)));
		if(telephonyManager != null)
			telephonyManager.listen(phoneListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		
		bannerView = (SOMABanner)findViewById(R.id.BannerView);
		bannerView.g();
		bannerView.f();
		bannerView.a(-1);
		bannerView.c();
		bannerView.h();
		bannerView.a(new BannerAdListener(this.getApplicationContext()));
	}

	/**
	 * Creates the context menus: the platform menu on the flip button and,
	 * on the media type gallery, a menu of commands for the selected
	 * media type.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo info)
	{
		super.onCreateContextMenu(menu, v, info);
		//the source view that should be processed
		final AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo)info;
		switch(v.getId())
		{
		case R.id.gallery08:
			VelsaTra.trackPage("/mediaTypesSelectScreenMenu");
			// the position in the gallery selects the media type menu
			final int p = itemInfo.position;
			int menuId = -1;
			switch(p)
			{
			case 1: //movies
				menuId = R.array.movies_menu;
				break;

			case 2: //tv
				menuId = R.array.tv_menu;
				break;

			case 3: //music
				menuId = R.array.music_menu;
				break;

			case 4: //radio
				menuId = R.array.radio_menu;
				break;

			case 5: //pictures
				menuId = R.array.pictures_menu;
				break;

			default:
				break;
			}
			
			if(menuId > 0)
			{
				//load the menu and allocate ids to it
				String[] choices = getResources().getStringArray(menuId);
				// These ids are matched again in onContextItemSelected, which compares the clicked
				// item id against menuItemIds[0..3].
				menuItemIds = new int[4];
				for(int i=0;i < choices.length; ++i)
				{
					// Item ids are the gallery item's view id plus the choice index, so a view id
					// of 100 gives 100..103. Each choices array may hold at most four entries to
					// fit menuItemIds.
					menuItemIds[i] = (itemInfo.targetView.getId() + i);
					menu.add(0, menuItemIds[i], 0, choices[i]);
				}
			}
			break;
			
		case R.id.widget392:
			VelsaTra.trackPage("/mediaPlatSelectScreenMenu");
			//the platforms menu is attached to the flip button
			getMenuInflater().inflate(R.menu.platmenu, menu);
			break;
			
		default:
			break;
		}

	}
	
	/**
	 * The main options menu for general settings and about
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		optionsMenu = menu;
		
		//inflate the menu with proper options
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(telephonyManager != null)
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		VelsaTra.stopAnalytics();
	}

	/**
	 * Returning true from onDown is needed for the GestureDetector to keep tracking and report the
	 * later fling, scroll or tap events.
	 */
	public boolean onDown(MotionEvent e)
	{
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		VelsaTra.trackEvent("Interaction", "Fling",
				"Gesture", 77);
		if(trialExpired)
			toaster.showToast("Not supported in trial state");
		else
		{
			try
			{
				// A swipe that drifts more than 250 px vertically is ignored. Otherwise a move of
				// more than 120 px with a speed above 200 px/s along an axis presses the matching
				// arrow button, and horizontal moves are checked first.
				if(Math.abs(e1.getY() - e2.getY()) > 250)
					return false;
	
				// right to left swipe
				if(e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200)
					leftButton.performClick();
				else if(e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200)
					rightButton.performClick();
	
				// bottom to up fling
				else if(e1.getY() - e2.getY() > 120 && Math.abs(velocityY) > 200)
					upButton.performClick();
	
				else if(e2.getY() - e1.getY() > 120 && Math.abs(velocityY) > 200)
					downButton.performClick();
			}
			catch(Exception e)
			{
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		VelsaTra.trackEvent("Interaction", "Input", "Main",
				77);
		RemoteButton key = RemoteButton.RemCtrl_None_e;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_UP:
			key = RemoteButton.RemCtrl_Btn_VolUp_e;
			break;
			
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			key = RemoteButton.RemCtrl_Btn_VolDown_e;
			break;
			
		default:
			// Other keys go to the default handling, so back and menu behave normally.
			return super.onKeyDown(keyCode, event);
		}
		
		//volume keys are treated as trial locked
		sendRemoteKey(true, key, null, null);
		return true;
	}

	public boolean onLongClick(View arg0)
	{
		//toggle media type gallery except on Boxee
		if(flipController.getFlipType() != FlipType.FlipTypes_Boxee_e)
		{
			int vis = mediaTypeGallery.getVisibility();
			// Switches the gallery between visible and gone on each long click.
			vis = (vis == View.VISIBLE)?View.GONE:View.VISIBLE;
			
			mediaTypeGallery.setVisibility(vis);
			VelsaTra.trackPage("/mediaTypesSelectScreen");
		}
		
		return true;
	}

	public void onLongPress(MotionEvent e)
	{
		// The gallery toggle is posted to the UI thread because it changes view visibility.
		this.runOnUiThread(new ToggleMediaTypesRunnable(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		case R.id.preferences_menu:
			// the preferences activity is started from here
			final Intent intent = new Intent().setClass(this,
					PreferencesFromXml.class);
			
			startActivityForResult(intent, 1);
			return true;
			
		case R.id.adprefs_menu:
			VelsaTra.trackEvent("Preferences",
					"Select", "SOMA", 77);
			final com.smaato.SOMA.ag builder = new com.smaato.SOMA.ag(
					this);
			builder.show();
			return true;
			
		case R.id.about_menu:
			final Intent aboutIntent = new Intent().setClass(this, About.class);
			startActivity(aboutIntent);
			return true;
			
		default:
			break;
		}
		
		return false;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		VelsaTra.stopAnalytics();
		bannerView.a(false);
		System.gc();
	}
	
	public void onResume()
	{
		super.onResume();
		
		if(started)
		{
			bannerView.a(true);
			if(playerToggle.isChecked())
				VelsaTra.trackPage("/mainScreenPlayer");
			else
				VelsaTra.trackPage("/mainScreenNavigate");
		}
		
		// The controller is recreated here if it is missing, so initialize always has an instance
		// to work on.
		if(flipController == null)
			flipController = new CommWrapper();

		// A negative status is an error. -1 means no Bluetooth device is available, and any other
		// negative value is reported as a corrupted installation. The dialog's OK button finishes
		// the activity.
		final int status = flipController.initialize(this, toaster);
		if(status < 0)
		{
			VelsaTra.trackEvent("Errors", "Initialize",
					"Main", status);
			final StringBuilder msg = new StringBuilder();
			msg.append((status == -1) ? "No Bluetooth device accessible. Exitting now"
					: "Corrupted installation. Please reinstall. ").append(
			"\n").append("Error code:").append(status);
			final AlertDialog errorDialog = (new AlertDialog.Builder(this))
					.setMessage(msg.toString()).setPositiveButton("OK",
							new FinishMainClickListener(this)).create();
			errorDialog.setTitle("Fatal Error");
			errorDialog.show();
		}
		
		toaster.updateImage(devicesButton, devicesIcon);
		// The icon is refreshed on every resume because the selected flip type may have changed
		// while the activity was paused.
		updateFlipIcon();
	}
	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		return true;
	}

	public void onShowPress(MotionEvent e)
	{
	}

	public boolean onSingleTapUp(MotionEvent e)
	{
		// Once the trial has expired, a tap only shows the message. Otherwise a tap acts as the OK
		// button.
		if(trialExpired)
		{
			toaster.showToast("Not supported in trial state");
			return false;
		}
		
		//mimic a click on the ok button
		okButton.performClick();
		return true;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Set before onResume runs, so the resume code can tell that the activity has been
		// started.
		started = true;
		VelsaTra.startAnalytics(this);
		
		String[] trialDetails = getResources().getStringArray(R.array.trial_cfg);
		trialPrefs = getSharedPreferences(trialDetails[0] /* filename */, Context.MODE_PRIVATE);
		final long currentTime = System.currentTimeMillis();
		long trialStartTime = trialPrefs.getLong(trialDetails[1], -1);
		// A negative value means no start time is stored yet, because the default is -1. This
		// first run records the current time, and trialExpired stays false for it.
		if(trialStartTime < 0)
		{
			//new install
			trialStartTime = currentTime;
			
			//update shared preferences to remember when things started
			SharedPreferences.Editor editor = trialPrefs.edit();
			editor.putLong(trialDetails[1], trialStartTime);
			editor.commit();
		}
		else // how old really? (one day trial)
			trialExpired = ((currentTime - trialStartTime) >= 86400000L);
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// When the trial has expired, the three settings are written back to the same defaults
		// that the reads below use. Any choices made in the preferences screen are lost.
		if(trialExpired)
		{
			//reset the preferences to their defaults
			final SharedPreferences.Editor prefsEdit = prefs.edit();
			prefsEdit.putBoolean(PreferencesFromXml.helpPromptsKey, true);
			prefsEdit.putBoolean(PreferencesFromXml.autoBtOnKey, false);
			prefsEdit.putBoolean(PreferencesFromXml.autoPauseOnCallKey, true);
			prefsEdit.commit();
		}
		
		CommWrapper.instance.notifyEnabled = prefs.getBoolean(PreferencesFromXml.helpPromptsKey, true);
		CommWrapper.instance.autoBluetoothOn = prefs.getBoolean(PreferencesFromXml.autoBtOnKey, false);
		CommWrapper.instance.featureEnabled = prefs.getBoolean(PreferencesFromXml.autoPauseOnCallKey, true);
		if(CommWrapper.instance.notifyEnabled)
			VelsaTra.trackEvent("Notifications", "Shown", "Notify", 100);
		else
			VelsaTra.trackEvent("Notifications", "NotShown", "Notify", 100);
	
		VelsaTra.trackPage("/mainScreenPlayer");
		if(flipController != null)
		{
			FlipType flipType = flipController.getFlipType();
			// With the Fandango flip type, start switches straight to tab 2.
			if(flipType == FlipType.FlipTypes_Fandango_e)
				VelsaTra.currentTabHost().setCurrentTab(2);
		}
		
		bannerView.a(true);
		bannerView.b();
		bannerView.d();
		bannerView.a("video, music, TV, multimedia, movies, entertainment");
	}
	
	@Override
	protected void onStop()
	{
		// The session is stopped before super.onStop.
		VelsaTra.stopAnalytics();
		bannerView.a(false);
		super.onStop();
	}

	public boolean onTouchEvent(MotionEvent ev)
	{
		// All screen touches go through the gesture detector, which calls back the fling, tap and
		// long press handlers.
		return gestureDetector.onTouchEvent(ev);
	}
	
}
