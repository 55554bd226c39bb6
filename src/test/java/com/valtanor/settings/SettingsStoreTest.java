/*
 * Tests the two settings stores obtained after SettingsStore.init on the Robolectric application:
 * a temporary one that holds what a search found and a persistent one that holds favourites. Each
 * test saves a fully filled ConnectInfo, then reads it back by id through a helper that turns a
 * negative load result into null. It also lists ids, deletes, and clears. Between them the tests
 * check that an entry saved in one store never shows up in the other, and that clearing empties
 * only the temporary store.
 */
package com.valtanor.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valtanor.bluetooth.ConnectInfo;
import com.valtanor.bluetooth.DeployMode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest
{
	private static final DataStoreType ALL = DataStoreType.DataStoreType_All_e;
	private SettingsStore found;
	private SettingsStore favourites;

	@Before
	public void stores()
	{
		// init has to run before either getInstance call, and it runs again before every test, so
		// each test fetches both stores afresh.
		SettingsStore.init(RuntimeEnvironment.getApplication());
		found = SettingsStore.getInstance(SettingsType.SettingsType_Temp_e);
		favourites = SettingsStore.getInstance(SettingsType.SettingsType_Persistent_e);
	}

	/** A computer of that id, as its Find reply and picture leave it. */
	private static ConnectInfo pc(long id)
	{
		// Each field gets a value that the favourite test reads back one by one, so a field the
		// store drops or mixes up fails its own assertion.
		ConnectInfo info = new ConnectInfo(null);
		ConnectInfo.Config config = info.device.config;
		config.id = id;
		info.address = "00:11:22:33:44:55";
		config.deployMode = DeployMode.DeployMode_AtDevice_e;
		config.proxThreshold = -55;
		config.vendor = "Agent";
		config.name = "htpc";
		config.model = "Model";
		config.address = "localhost";
		config.zip = "12345";
		config.autoPair = true;
		info.appImage = new byte[] {1, 2, 3};
		return info;
	}

	/** What the store holds under id: null when it holds no such entry. */
	private static ConnectInfo load(SettingsStore store, long id)
	{
		// Only the id is set here; store.load fills in the rest in place, and a negative return
		// means the store has no entry under that id.
		ConnectInfo info = new ConnectInfo(null);
		info.device.config.id = id;
		return store.load(ALL, info) < 0 ? null : info;
	}

	@Test
	public void aFavouriteKeepsItsRecordAndPictureUntilDeleted()
	{
		ConnectInfo pc = pc(77);
		// The test expects save to report 1 for the single record it writes, and expects the id to
		// appear in the normal listing straight after.
		assertEquals(1, favourites.save(ALL, pc));
		assertTrue(favourites.listIds(ListingType.ListingType_Normal_e).contains(77L));

		ConnectInfo loaded = load(favourites, 77);
		ConnectInfo.Config config = loaded.device.config;
		assertEquals(pc.address, loaded.address);
		assertEquals(DeployMode.DeployMode_AtDevice_e, config.deployMode);
		assertEquals(-55, config.proxThreshold);
		assertEquals("Agent", config.vendor);
		assertEquals("htpc", config.name);
		assertEquals("Model", config.model);
		assertEquals("localhost", config.address);
		assertEquals("12345", config.zip);
		assertTrue(config.autoPair);
		assertArrayEquals(pc.appImage, loaded.appImage);

		// delete is also expected to report 1, and the entry must then be gone both from the
		// listing and from load.
		assertEquals(1, favourites.delete(ALL, pc));
		assertFalse(favourites.listIds(ListingType.ListingType_Normal_e).contains(77L));
		assertNull(load(favourites, 77));
	}

	@Test
	public void aSearchKeepsItsFindsApartFromTheFavourites()
	{
		assertEquals(1, found.save(ALL, pc(78)));
		assertFalse(favourites.listIds(ListingType.ListingType_Normal_e).contains(78L));
		assertNull(load(favourites, 78));

		// a new search clears what the last one found, and never the favourites
		assertEquals(1, favourites.save(ALL, pc(78)));
		// The same id, 78, is now in both stores. Clearing the temporary store reports 1 and drops
		// it there, while clearing the persistent store reports -1 and the favourite still loads.
		assertEquals(1, found.clear());
		assertNull(load(found, 78));
		assertEquals(-1, favourites.clear());
		assertNotNull(load(favourites, 78));
	}
}
