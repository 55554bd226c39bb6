/*
 * Robolectric tests of the app's start-up. Each test launches the VelsaTra activity through Host
 * and then checks one part of the launch: the three tabs, the licence dialog and what accepting or
 * declining it does, the stored preference defaults, the connectivity receiver being released on
 * destroy, and the error dialog shown when there is no network.
 */
package com.velsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void startsWithItsTabsAndTheLicence()
	{
		VelsaTra app = Host.launch();
		ShadowTabHost tabs = shadowOf(VelsaTra.currentTabHost());
		// Tags and labels can differ: the third tab's tag is "Theatre" but its indicator reads
		// "Theatres".
		assertEquals("Home", shadowOf(tabs.getSpecByTag("Home")).getIndicatorLabel());
		assertEquals("Devices", shadowOf(tabs.getSpecByTag("Devices")).getIndicatorLabel());
		assertEquals("Theatres", shadowOf(tabs.getSpecByTag("Theatre")).getIndicatorLabel());
		// On a fresh launch with a network, the latest dialog is taken to be the licence dialog.
		AlertDialog licence = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(licence.isShowing());
		// No assertion follows, so these calls only require that opening each tab's activity does
		// not throw.
		Host.tab(main.class);
		Host.tab(favourites.class);
		Host.tab(theatres.class);
	}

	@Test
	public void acceptingTheLicenceStoresItAndThePreferenceDefaults()
	{
		VelsaTra app = Host.launch();
		AlertDialog licence = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Idling the main looper runs whatever the click posted before the checks below.
		licence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(licence.isShowing());
		// Acceptance is stored apart from the default preferences, in the private "EULA"
		// preferences under "accepted".
		assertTrue(app.getSharedPreferences("EULA", Context.MODE_PRIVATE).getBoolean("accepted", false));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Each lookup uses the opposite of the expected value as its fallback, so a key that was
		// never written fails the assertion.
		assertTrue(prefs.getBoolean(PreferencesFromXml.helpPromptsKey, false));
		assertFalse(prefs.getBoolean(PreferencesFromXml.autoBtOnKey, true));
		assertTrue(prefs.getBoolean(PreferencesFromXml.autoPauseOnCallKey, false));
		// the next launch does not ask again
		Host.launch();
		// assertSame proves that the second launch built no new dialog: the latest is still the
		// one already accepted.
		assertSame(licence, ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void decliningTheLicenceCloses()
	{
		VelsaTra app = Host.launch();
		Host.tab(main.class); // Home is up behind the dialog, as on the device
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Declining must finish the activity once the looper has run the click's work.
		assertTrue(app.isFinishing());
	}

	@Test
	public void closingLetsGoOfTheNetworkWatch()
	{
		VelsaTra app = Host.launch();
		// Drives the real destroy callback, after which no receiver for CONNECTIVITY_ACTION may
		// remain registered on the application.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(app);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
	}

	@Test
	public void noNetworkGivesTheFatalDialog()
	{
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This must happen before the launch, so that the activity starts with no active network.
		shadowOf(network).setActiveNetworkInfo(null);
		Host.launch();
		AlertDialog fatal = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(fatal.isShowing());
		assertEquals("Fatal Error", shadowOf(fatal).getTitle());
		// Only the start of the message is fixed, so any text after it is free.
		assertTrue(shadowOf(fatal).getMessage().toString().startsWith("No network available."));
	}
}
