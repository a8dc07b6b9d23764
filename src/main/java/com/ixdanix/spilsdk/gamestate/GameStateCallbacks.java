package com.ixdanix.spilsdk.gamestate;

import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import org.json.JSONObject;

/**
 * Game state callbacks: the SDK calls these, and each forwards to the registered listener
 */
public class GameStateCallbacks
{
	private final OnGameStateListener listener;

	public GameStateCallbacks(OnGameStateListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Forwards GameStateUpdated to the listener
	 */
	public void GameStateUpdated(String access)
	{
		LoggingUtil.v("Called GameStateCallbacks.GameStateUpdated(String access)");

		listener.GameStateUpdated(access);
	}

	/**
	 * Forwards GameStateError to the listener
	 */
	public void GameStateError(ErrorCodes errorCode)
	{
		LoggingUtil.v("Called GameStateCallbacks.GameStateError(ErrorCodes errorCode)");

		listener.GameStateError(errorCode);
	}

	/**
	 * Forwards OtherUsersGameStateLoaded to the listener
	 */
	public void OtherUsersGameStateLoaded(String provider, JSONObject data)
	{
		LoggingUtil.v("Called GameStateCallbacks.OtherUsersGameStateLoaded(String provider, JSONObject data)");

		listener.OtherUsersGameStateLoaded(provider, data);
	}
}
