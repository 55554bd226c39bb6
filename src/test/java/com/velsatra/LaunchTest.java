package com.velsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void startsWithItsTabsAndTheLicence()
	{
		VelsaTra app = Host.launch();
		ShadowTabHost tabs = shadowOf(VelsaTra.currentTabHost());
		assertEquals("Home", shadowOf(tabs.getSpecByTag("Home")).getIndicatorLabel());
		assertEquals("Devices", shadowOf(tabs.getSpecByTag("Devices")).getIndicatorLabel());
		assertEquals("Theatres", shadowOf(tabs.getSpecByTag("Theatre")).getIndicatorLabel());
		AlertDialog licence = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(licence.isShowing());
		Host.tab(main.class);
		Host.tab(favourites.class);
	}
}
