package com.ixdanix.extensions;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import air.AirRuntime;

/**
 * Base of the tests that begin with the SDK started: plays the AIR runtime, calls ffiInitSpil,
 * waits for the start's answers and takes its events
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedRuntime
{
	protected AirRuntime runtime;

	@Before
	public void startRuntime() throws Exception
	{
		runtime = new AirRuntime();
		runtime.call("ffiInitSpil");
		runtime.await("PLAYER_DATA_AVAILABLE");
		runtime.settle();
		runtime.events.clear();
	}

	@After
	public void stopRuntime()
	{
		runtime.backend.stop();
	}
}
