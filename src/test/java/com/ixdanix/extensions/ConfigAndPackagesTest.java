/*
 * Checks config, packages and promotions after a fresh ffiInitSpil. Once CONFIG_UPDATED arrives,
 * the config can be read whole or by key, and an unknown key gives null. Packages and promotions
 * are null until ffiRequestPackages has been called and has settled; after that they are found by
 * id.
 */
package com.ixdanix.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import air.AirRuntime;

/**
 * Builds its own runtime and calls ffiInitSpil before each test, and stops the backend after each
 * one.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigAndPackagesTest
{
	private AirRuntime runtime;

	@Before
	public void start() throws Exception
	{
		runtime = new AirRuntime();
		runtime.call("ffiInitSpil");
	}

	@After
	public void stop()
	{
		runtime.backend.stop();
	}

	@Test
	public void configArrivesAtStartAndIsReadWholeAndByKey() throws Exception
	{
		runtime.await("CONFIG_UPDATED");
		assertEquals("20", new JSONObject(runtime.call("ffiGetConfigAll")).getString("maxLevel"));
		assertEquals("Welcome back", runtime.call("ffiGetConfigValue", "welcomeText"));
		assertNull(runtime.call("ffiGetConfigValue", "noSuchKey"));
	}

	@Test
	public void packagesAndPromotionsAreFoundByIdOnceRequested() throws Exception
	{
		// Settling first lets the start-up work finish, so the nulls below show that packages were
		// never requested, not that a reply was still on its way.
		runtime.settle();
		assertNull(runtime.call("ffiGetAllPackages"));
		assertNull(runtime.call("ffiGetPackage", "coins_big"));

		runtime.call("ffiRequestPackages");
		runtime.settle();
		// Two packages arrive; the big coin package's first item has the value 1000, and its
		// promotion has the discount 50%.
		assertEquals(2, new JSONArray(runtime.call("ffiGetAllPackages")).length());
		assertEquals("1000", new JSONObject(runtime.call("ffiGetPackage", "coins_big")).getJSONArray("items").getJSONObject(0).getString("value"));
		assertEquals("50%", new JSONObject(runtime.call("ffiGetPromotion", "coins_big")).getString("discount"));
		assertNull(runtime.call("ffiGetPackage", "noSuchPackage"));
		// coins_small has no promotion, so its lookup is null.
		assertNull(runtime.call("ffiGetPromotion", "coins_small"));
	}
}
