/*
 * Tests the Home tab (main) against a DesktopAgent that Host.connect has found and activated. sent
 * runs a user action, waits until the agent holds a new request and Home's three pending queues
 * are empty, and returns that request's fields joined by spaces. This lets assertions see both
 * what reached the PC and the UI state the reply left behind. The tests cover remote buttons and
 * the two panels toggled by tog1 and tog2, and swipe gestures built from synthetic MotionEvents.
 * They also cover the platform flip menu, the media type gallery, channel and search text, pausing
 * on an incoming call, a destroyed Home, menu entries, and trial expiry.
 */
package com.velsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.TextView;
import com.valtanor.agent.DesktopAgent;
import com.valtanor.protocol.FlipType;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
	private static final String PC = "00:11:22:33:44:55";
	private DesktopAgent agent;
	private main home;

	/** Starts the app on Home and, from Devices, finds the PC and activates it. */
	private void connect()
	{
		Host.launch();
		home = Host.tab(main.class);
		agent = Host.connect(PC);
	}

	/** The request the agent gets for the user's action ("button field..."), once its reply is handled. */
	private String sent(Runnable action)
	{
		// The count is taken before the action, so index n is the first request the action caused.
		// Waiting for the queues to drain ensures the reply's effects, such as the flip icon, are
		// applied before the caller asserts.
		int n = agent.requests.size();
		action.run();
		assertTrue(Host.await(() -> agent.requests.size() > n && home.pendingCallbacks.isEmpty()
				&& home.pendingReplies.isEmpty() && home.pendingResponses.isEmpty()));
		return String.join(" ", agent.requests.get(n));
	}

	private String click(int id)
	{
		return sent(() -> home.findViewById(id).performClick());
	}

	private static String toast()
	{
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	private int flipIcon()
	{
		// Returns the resource id the flip button's drawable was created from, to compare with
		// R.drawable ids.
		return shadowOf(((ImageButton) home.findViewById(R.id.widget392)).getDrawable()).getCreatedFromResId();
	}

	/** A finger down at fromX, held for the given time while it moves, lifted at toX. */
	private void swipe(float fromX, float toX, long hold)
	{
		// All three events share one down time, and the middle event sits halfway along. For
		// swipe(300, 100, 40), events go to x = 300, 200 and 100, with the looper advanced 20 ms
		// before the move and 20 ms before the lift.
		long down = SystemClock.uptimeMillis();
		float[] xs = {fromX, (fromX + toX) / 2, toX};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++)
		{
			// No idle before the down event, so the whole hold falls between down and up.
			if (i > 0)
				ShadowLooper.idleMainLooper(hold / 2, TimeUnit.MILLISECONDS);
			home.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), actions[i], xs[i], 300, 0));
		}
	}

	@Test
	public void remoteKeysGesturesAndPanels()
	{
		connect();
		// The reply to this first key sets the flip type to MCE, which shows holder22 and the MCE
		// logo.
		assertEquals("RemCtrl_Btn_Up_e", click(R.id.widget32));
		// the agent's reply sets the media center it is in, and the flip icon shows it
		assertEquals(FlipType.FlipTypes_MCE_e, home.flipController.getFlipType());
		assertEquals(View.VISIBLE, home.findViewById(R.id.holder22).getVisibility());
		assertEquals(R.drawable.mce_logo, flipIcon());

		// The ids and key names pair up by index, and each click must send RemCtrl_Btn_<name>_e.
		int[] navigate = {R.id.widget94, R.id.widget31, R.id.widget35, R.id.widget34, R.id.widget33, R.id.widget95,
				R.id.widget392, R.id.widget452};
		String[] navigateKeys = {"Back", "Left", "Ok", "Right", "Down", "Forward", "Flip", "Context"};
		for (int i = 0; i < navigate.length; i++)
			assertEquals("RemCtrl_Btn_" + navigateKeys[i] + "_e", click(navigate[i]));
		assertEquals("RemCtrl_Btn_VolUp_e", sent(() -> home.dispatchKeyEvent(
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))));

		// tog2 swaps LinearLayout41 for LinearLayout42, where the player buttons live; tog1 swaps
		// them back.
		home.findViewById(R.id.tog2).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.LinearLayout41).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.LinearLayout42).getVisibility());
		int[] player = {R.id.widget110, R.id.widget112, R.id.widget181, R.id.widget182, R.id.widget140, R.id.widget76};
		String[] playerKeys = {"Mute", "VolMax", "ChanDown", "ChanUp", "Guide", "Record"};
		for (int i = 0; i < player.length; i++)
			assertEquals("RemCtrl_Btn_" + playerKeys[i] + "_e", click(player[i]));
		home.findViewById(R.id.tog1).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.LinearLayout41).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.LinearLayout42).getVisibility());

		// A 200-pixel leftward move in 40 ms sends Left, and no move in 40 ms sends Ok. A still
		// press held 2000 ms hides the media type gallery, and a second one shows it again.
		assertEquals("RemCtrl_Btn_Left_e", sent(() -> swipe(300, 100, 40)));
		assertEquals("RemCtrl_Btn_Ok_e", sent(() -> swipe(100, 100, 40)));
		swipe(100, 100, 2000);
		assertEquals(View.GONE, home.mediaTypeGallery.getVisibility());
		swipe(100, 100, 2000);
		assertEquals(View.VISIBLE, home.mediaTypeGallery.getVisibility());
	}

	@Test
	public void platformMenuFlipsAndTheIconFollows()
	{
		connect();
		// A long press on the flip button lists platforms. Choosing Boxee sends the flip key
		// followed by Boxee's ordinal.
		home.findViewById(R.id.widget392).performLongClick();
		ShadowAlertDialog platforms = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Boxee", platforms.getAdapter().getItem(1).toString());
		assertEquals("RemCtrl_Btn_Flip_e " + FlipType.FlipTypes_Boxee_e.ordinal(), sent(() -> platforms.clickOnItem(1)));
		assertEquals(FlipType.FlipTypes_Boxee_e, home.flipController.getFlipType());
		assertEquals(R.drawable.boxee_logo, flipIcon());
		// Boxee hides the media types, and a long press does not bring them back
		assertEquals(View.GONE, home.mediaTypeGallery.getVisibility());
		swipe(100, 100, 2000);
		assertEquals(View.GONE, home.mediaTypeGallery.getVisibility());

		home.findViewById(R.id.widget392).performLongClick();
		// Item 2 shows the hulu icon. Item 0 goes back to MCE, which the agent's own flipType
		// confirms.
		sent(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2));
		assertEquals(R.drawable.hulu, flipIcon());
		home.findViewById(R.id.widget392).performLongClick();
		sent(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0));
		assertEquals(FlipType.FlipTypes_MCE_e, agent.flipType);
		assertEquals(R.drawable.mce_logo, flipIcon());
	}

	@Test
	public void mediaTypesTheirMenusAndPlayerControls()
	{
		connect();
		Gallery types = home.mediaTypeGallery;
		// Child indexes count from the first visible position, so this picks the view at adapter
		// position 1.
		View dvd = types.getChildAt(1 - types.getFirstVisiblePosition());
		assertEquals("RemCtrl_Btn_DVD_e", sent(() -> types.performItemClick(dvd, 1, 1)));
		types.showContextMenuForChild(dvd);
		ShadowAlertDialog commands = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The DVD type's context menu has four commands, and item 1 sends MovieDetails.
		assertEquals(4, commands.getAdapter().getCount());
		assertEquals("RemCtrl_Btn_MovieDetails_e", sent(() -> commands.clickOnItem(1)));

		home.findViewById(R.id.tog2).performClick();
		Gallery controls = (Gallery) home.findViewById(R.id.gallery09);
		// Idling lets gallery09 lay out its children before getChildAt(1) is used.
		ShadowLooper.idleMainLooper();
		assertEquals("RemCtrl_Btn_Pause_e", sent(() -> controls.performItemClick(controls.getChildAt(1), 1, 1)));
	}

	@Test
	public void channelAndSearchTextReachTheAgent()
	{
		connect();
		home.channelEdit.setText("42");
		// Enter released in the channel field sends its whole text, 42. The search field sends
		// each appended character on its own, and deleting one sends a backspace.
		assertEquals("RemCtrl_Btn_Characters_e 42", sent(() -> home.channelEdit.dispatchKeyEvent(
				new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))));
		EditText search = (EditText) home.findViewById(R.id.srch_edit);
		assertEquals("RemCtrl_Btn_Characters_e h", sent(() -> search.append("h")));
		assertEquals("RemCtrl_Btn_Characters_e i", sent(() -> search.append("i")));
		assertEquals("RemCtrl_Btn_Characters_e \b", sent(() -> search.getText().delete(1, 2)));
	}

	@Test
	public void incomingCallPausesUntilTurnedOffInPreferences()
	{
		connect();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE));
		// A ringing call sends Pause while auto-pause is on.
		assertEquals("RemCtrl_Btn_Pause_e", sent(() -> phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100")));

		assertTrue(shadowOf(home).clickMenuItem(R.id.preferences_menu));
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		// The preferences screen is built from the intent Home started. Unchecking auto-pause
		// there and returning RESULT_OK hands the change back to Home.
		PreferencesFromXml screen = Robolectric.buildActivity(PreferencesFromXml.class, started.intent).setup().get();
		((CheckBoxPreference) screen.findPreference(PreferencesFromXml.autoPauseOnCallKey)).setChecked(false);
		shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
		// the call ends and the user goes on: the next key is the first thing sent
		assertEquals("RemCtrl_Btn_Up_e", sent(() -> {
			phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
			home.findViewById(R.id.widget32).performClick();
		}));
	}

	@Test
	public void aClosedHomeNoLongerPausesOnCalls()
	{
		connect();
		// After Home is destroyed, the ringing call must not send Pause, so the first new request
		// is the VolUp dispatched on the Devices tab.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(home);
		// a call comes in; the next thing the PC gets is the user's key, not a pause
		int n = agent.requests.size();
		shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		favourites.getInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals("RemCtrl_Btn_VolUp_e", agent.requests.get(n)[0]);
	}

	@Test
	public void adPreferencesAndAbout()
	{
		Host.launch();
		home = Host.tab(main.class);
		// The ad preferences entry shows a dialog with that title, and About's close button
		// finishes its activity.
		assertTrue(shadowOf(home).clickMenuItem(R.id.adprefs_menu));
		AlertDialog ads = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ads.isShowing());
		assertEquals("Ad preferences", shadowOf(ads).getTitle());
		assertTrue(shadowOf(home).clickMenuItem(R.id.about_menu));
		About about = Robolectric.buildActivity(About.class, shadowOf(home).getNextStartedActivity()).setup().get();
		about.findViewById(R.id.about_close).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void trialStartsOnFirstRunAndLocksFeaturesAfterADay()
	{
		Host.launch();
		main first = Host.tab(main.class);
		// By how they are used here, entry 0 of trial_cfg names the preferences file and entry 1
		// the key of the trial start time.
		String[] cfg = first.getResources().getStringArray(R.array.trial_cfg);
		SharedPreferences trial = first.getSharedPreferences(cfg[0], Context.MODE_PRIVATE);
		long start = trial.getLong(cfg[1], -1);
		// The first launch stores a positive start time, and the trial has not expired yet.
		assertTrue(start > 0 && !first.isTrialExpired());
		// widget110, the Mute key, with nothing connected only toasts.
		first.findViewById(R.id.widget110).performClick();
		assertEquals("Not connected to any device!", toast());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(first);
		// Both preferences are turned off and the start is moved back one day, 86400000 ms. The
		// Home built afterwards reports expiry, and both preferences read true again.
		prefs.edit().putBoolean(PreferencesFromXml.helpPromptsKey, false)
				.putBoolean(PreferencesFromXml.autoPauseOnCallKey, false).commit();
		trial.edit().putLong(cfg[1], start - 86400000L).commit();
		home = Host.tab(main.class);
		assertTrue(home.isTrialExpired());
		assertTrue(prefs.getBoolean(PreferencesFromXml.helpPromptsKey, false));
		assertTrue(prefs.getBoolean(PreferencesFromXml.autoPauseOnCallKey, false));
		home.findViewById(R.id.widget110).performClick();
		// Once expired, Mute and typing in search are refused as trial features, while Up still
		// just reports that nothing is connected.
		assertEquals("Not supported in trial state", toast());
		home.findViewById(R.id.widget32).performClick();
		assertEquals("Not connected to any device!", toast());
		((EditText) home.findViewById(R.id.srch_edit)).append("x");
		assertEquals("Not supported in trial state", toast());
	}
}
