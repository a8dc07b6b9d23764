/*
 * Checks game states. A saved state is kept on the device, sent to the backend, and fetched again
 * by a later ffiInitSpil. Another user's public state is loaded from what that user saved. A
 * failed request reports a GAME_STATE_ERROR named after the kind of request that failed.
 */
package com.ixdanix.extensions;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import java.net.HttpURLConnection;

import backend.BackendStandIn;

public class GameStateTest extends StartedRuntime
{
	@Test
	public void statesAreKeptSentAndFetchedAgainAtStart() throws Exception
	{
		runtime.call("ffiSetPrivateGameState", "{\"level\":4}");
		runtime.call("ffiSetPublicGameState", "{\"rank\":2}");
		assertEquals("{\"level\":4}", runtime.call("ffiGetPrivateGameState"));
		assertEquals("{\"rank\":2}", runtime.call("ffiGetPublicGameState"));
		runtime.settle();
		// The private save is the first updateGameState; it sends the access level and the state
		// as a JSON string.
		BackendStandIn.Received sent = runtime.backend.received("updateGameState").get(0);
		assertEquals("private", sent.customData.getString("access"));
		assertEquals("{\"level\":4}", sent.customData.getString("data"));

		// Starting again fetches both states back, and they are reported private first, then
		// public.
		runtime.call("ffiInitSpil");
		assertEquals("private", runtime.await("GAME_STATE_UPDATED"));
		assertEquals("public", runtime.await("GAME_STATE_UPDATED"));
	}

	@Test
	public void otherUsersPublicStateComesFromWhatTheySaved() throws Exception
	{
		// User u2 saves a public state, and the settle lets that save finish before the switch to
		// u1.
		runtime.call("ffiSetUserId", "u2", "facebook");
		runtime.call("ffiSetPublicGameState", "{\"level\":9}");
		runtime.settle();
		runtime.call("ffiSetUserId", "u1", "facebook");

		runtime.call("ffiGetOtherUsersGameState", "u2", "facebook");
		JSONObject loaded = new JSONObject(runtime.await("OTHER_USERS_GAME_STATE_DATA_LOADED"));
		assertEquals("facebook", loaded.getString("provider"));
		// The data maps each requested user id to that user's public state.
		assertEquals("{\"u2\":{\"level\":9}}", loaded.getJSONObject("data").toString());
	}

	@Test
	public void failedRequestsGiveGameStateErrors() throws Exception
	{
		// A 500 answer to the save gives GameStateLoadFailed, while the same answer to the
		// other-users request gives OtherUsersGameStateLoadFailed.
		runtime.backend.answerNextWith(HttpURLConnection.HTTP_INTERNAL_ERROR);
		runtime.call("ffiSetPrivateGameState", "{\"level\":4}");
		assertEquals("GameStateLoadFailed", new JSONObject(runtime.await("GAME_STATE_ERROR")).getString("name"));

		runtime.backend.answerNextWith(HttpURLConnection.HTTP_INTERNAL_ERROR);
		runtime.call("ffiGetOtherUsersGameState", "u2", "facebook");
		assertEquals("OtherUsersGameStateLoadFailed", new JSONObject(runtime.await("GAME_STATE_ERROR")).getString("name"));
	}
}
