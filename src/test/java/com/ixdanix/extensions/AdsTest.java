/*
 * Checks the ad flow through the runtime's extension calls. A reward video plays only after it has
 * been offered, pays its reward with a toast, and cannot be played a second time. More apps plays
 * when it is offered. Once the backend answers requestAd with empty data, each request and each
 * play reports only AD_NOT_AVAILABLE, and no ad starts.
 */
package com.ixdanix.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdsTest extends StartedRuntime
{
	@Test
	public void offeredVideoPlaysOnceWithItsReward() throws Exception
	{
		// Before any request there is no video, so playing reports AD_NOT_AVAILABLE with the type
		// rewardVideo.
		runtime.call("ffiPlayVideo");
		assertEquals("{\"type\":\"rewardVideo\"}", runtime.await("AD_NOT_AVAILABLE"));

		runtime.call("ffiRequestAd", "rewardVideo", "ormma", true);
		assertEquals("{\"type\":\"rewardVideo\"}", runtime.await("AD_AVAILABLE"));
		// The second argument reaches the backend as ormmaOverride in the request's custom data.
		assertEquals("ormma", runtime.backend.received("requestAd").get(0).customData.getString("ormmaOverride"));

		runtime.call("ffiPlayVideo");
		runtime.await("AD_STARTED");
		JSONObject finished = new JSONObject(runtime.await("AD_FINISHED"));
		assertEquals("close", finished.getString("reason"));
		assertEquals(50, finished.getJSONObject("reward").getInt("amount"));
		assertEquals("Reward: 50 coins", ShadowToast.getTextOfLatestToast());

		// Playing again after the finish finds nothing, so one offer gives one play.
		runtime.call("ffiPlayVideo");
		runtime.await("AD_NOT_AVAILABLE");
	}

	@Test
	public void moreAppsPlaysWhereOfferedAndNothingPlaysWhereNot() throws Exception
	{
		runtime.call("ffiRequestMoreApps");
		assertEquals("{\"type\":\"moreApps\"}", runtime.await("AD_AVAILABLE"));
		runtime.call("ffiPlayMoreApps");
		runtime.await("AD_STARTED");
		assertEquals("moreApps", new JSONObject(runtime.await("AD_FINISHED")).getString("type"));

		// From here on, requestAd gets an answer with empty data, which the SDK treats as no ad.
		runtime.backend.answer("requestAd", "{\"name\":\"advertisement\",\"data\":{}}");
		runtime.call("ffiRequestMoreApps");
		assertEquals("{\"type\":\"moreApps\"}", runtime.await("AD_NOT_AVAILABLE"));
		runtime.call("ffiPlayMoreApps");
		runtime.await("AD_NOT_AVAILABLE");
		runtime.call("ffiRequestAd", "rewardVideo", "", false);
		runtime.await("AD_NOT_AVAILABLE");
		runtime.call("ffiPlayVideo");
		runtime.await("AD_NOT_AVAILABLE");
		assertFalse(runtime.eventCodes().contains("AD_STARTED"));
	}
}
