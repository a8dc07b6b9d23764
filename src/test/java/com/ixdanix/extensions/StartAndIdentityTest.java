/*
 * Checks, on a runtime that this test starts itself, that a second ffiInitSpil keeps the uid from
 * the first and that the user id and provider set through the extension read back unchanged.
 */
package com.ixdanix.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import air.AirRuntime;

@RunWith(RobolectricTestRunner.class)
public class StartAndIdentityTest
{
	private AirRuntime runtime;

	@After
	public void stop()
	{
		// Shuts the backend down after each test; runtime is created inside the test, not in a
		// @Before.
		runtime.backend.stop();
	}

	@Test
	public void startKeepsOneUidAndStoresTheUser() throws Exception
	{
		runtime = new AirRuntime();
		runtime.call("ffiInitSpil");
		String uid = runtime.call("ffiGetSpilUID");
		assertNotNull(uid);

		runtime.call("ffiInitSpil");
		assertEquals(uid, runtime.call("ffiGetSpilUID"));

		runtime.call("ffiSetUserId", "u1", "facebook");
		assertEquals("u1", runtime.call("ffiGetUserId"));
		assertEquals("facebook", runtime.call("ffiGetUserProvider"));
	}
}
