/*
 * Checks how custom events travel to the backend. The event data keeps its JSON types, drops
 * members whose value is null, and the event carries the player's uid. An event with no name is
 * never sent. Plugin information and a custom bundle id go with the next event, and registerDevice
 * sends the push token. An event raised while offline is stored once and sent, marked queued, when
 * the network comes back. An event that gets a 503 answer is sent again, marked queued and
 * carrying a retry reason.
 */
package com.ixdanix.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.github.airk.trigger.Trigger;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.sender.DataSenderJob;

import org.json.JSONObject;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.util.List;

import backend.BackendStandIn;

public class CustomEventsTest extends StartedRuntime
{
	@Test
	public void customEventReachesTheBackendWithItsDataTypesAndComesBack() throws Exception
	{
		// The data covers each JSON type; the check below shows that only the null-valued "none"
		// member is dropped.
		runtime.call("ffiSendCustomEvent", "levelComplete",
				"{\"level\":3,\"ratio\":2.7,\"perfect\":true,\"name\":\"x\",\"tags\":[1],\"extra\":{\"k\":1},\"none\":null}");

		JSONObject response = new JSONObject(runtime.await("RESPONSE_RECEIVED"));
		assertEquals("levelComplete", response.getString("name"));
		assertEquals("{}", runtime.await("APP_EVENT_RESPONSE"));

		BackendStandIn.Received event = runtime.backend.received("levelComplete").get(0);
		assertEquals("{\"level\":3,\"ratio\":2.7,\"perfect\":true,\"name\":\"x\",\"tags\":[1],\"extra\":{\"k\":1}}", event.customData.toString());
		// The backend gets the same uid that ffiGetSpilUID returns.
		assertEquals(runtime.call("ffiGetSpilUID"), event.data.getString("uid"));
		// A first, direct send is not marked queued.
		assertFalse(event.queued);
	}

	@Test
	public void eventWithoutANameIsNotSent() throws Exception
	{
		// Comparing the count of every received request, not just levelComplete ones, shows that a
		// null name sends nothing at all.
		int before = runtime.backend.received.size();
		runtime.call("ffiSendCustomEvent", null, "{}");
		runtime.settle();
		assertEquals(before, runtime.backend.received.size());
		assertFalse(runtime.eventCodes().contains("APP_EVENT_RESPONSE"));
	}

	@Test
	public void pluginInformationAndBundleIdGoWithTheNextEvent() throws Exception
	{
		runtime.call("ffiSetPluginInformation", "AnePlugin", "1.2");
		runtime.call("ffiSetCustomBundleId", "com.example.other");
		// A null data string still sends the event, carrying the plugin name, plugin version and
		// bundle id set above.
		runtime.call("ffiSendCustomEvent", "shopOpened", null);
		runtime.await("APP_EVENT_RESPONSE");

		BackendStandIn.Received event = runtime.backend.received("shopOpened").get(0);
		assertEquals("com.example.other", event.packageName);
		assertEquals("AnePlugin", event.data.getString("pluginName"));
		assertEquals("1.2", event.data.getString("pluginVersion"));
	}

	@Test
	public void registerDeviceSendsTheToken() throws Exception
	{
		runtime.call("ffiRegisterDevice", "token-1");
		runtime.settle();
		assertEquals("token-1", runtime.backend.received("registerDevice").get(0).customData.getString("pushKey"));
	}

	@Test
	public void offlineEventsAreKeptOnceAndSentWhenTheNetworkIsBack() throws Exception
	{
		// Clearing the active network makes the device look offline; the saved network info is put
		// back later.
		ConnectivityManager connectivityManager = (ConnectivityManager) runtime.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivityManager.getActiveNetworkInfo();
		shadowOf(connectivityManager).setActiveNetworkInfo(null);

		Event event = new Event();
		event.setName("offlineEvent");
		// The same event is added twice while offline, yet the persisted list holds one entry and
		// the backend gets nothing.
		new DataSenderJob().addJob(runtime.activity, event, Trigger.getInstance(runtime.activity), null);
		new DataSenderJob().addJob(runtime.activity, event, Trigger.getInstance(runtime.activity), null);
		runtime.settle();
		assertEquals(1, SpilSdk.getInstance(runtime.activity).getPersistenceEventDataList().size());
		assertTrue(runtime.backend.received("offlineEvent").isEmpty());

		shadowOf(connectivityManager).setActiveNetworkInfo(online);
		// After the network returns, the connectivity broadcast leads to exactly one send, marked
		// queued, and the persisted list is emptied.
		runtime.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		runtime.settle();
		List<BackendStandIn.Received> sent = runtime.backend.received("offlineEvent");
		assertEquals(1, sent.size());
		assertTrue(sent.get(0).queued);
		assertTrue(SpilSdk.getInstance(runtime.activity).getPersistenceEventDataList().isEmpty());
	}

	@Test
	public void unavailableBackendGetsTheEventAgainMarkedQueued() throws Exception
	{
		// Only the next answer is a 503, so the resend succeeds: two copies arrive, the first not
		// queued and the second queued with retryReason http_503.
		runtime.backend.answerNextWith(HttpURLConnection.HTTP_UNAVAILABLE);
		runtime.call("ffiSendCustomEvent", "levelFailed", "{}");
		runtime.settle();

		List<BackendStandIn.Received> sent = runtime.backend.received("levelFailed");
		assertEquals(2, sent.size());
		assertFalse(sent.get(0).queued);
		assertTrue(sent.get(1).queued);
		assertEquals("http_503", sent.get(1).retryReason);
		// The game is told through RESPONSE_RECEIVED that the event was queued.
		assertEquals("queued", new JSONObject(runtime.await("RESPONSE_RECEIVED")).getString("type"));

		// An answer with no body is queued the same way
		runtime.backend.answerNextWith(HttpURLConnection.HTTP_UNAVAILABLE, "");
		runtime.call("ffiSendCustomEvent", "levelLost", "{}");
		runtime.settle();
		sent = runtime.backend.received("levelLost");
		assertEquals(2, sent.size());
		assertTrue(sent.get(1).queued);
	}
}
