package com.ixdanix.spilsdk.gamedata;

import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * Game data callbacks: the SDK calls these, and each forwards to the registered listener
 */
public class SpilGameDataCallbacks
{
	private final OnGameDataListener listener;

	public SpilGameDataCallbacks(OnGameDataListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Forwards GameDataAvailable to the listener
	 */
	public void GameDataAvailable()
	{
		LoggingUtil.v("Called SpilGameDataCallbacks.GameDataAvailable()");

		listener.GameDataAvailable();
	}

	/**
	 * Forwards GameDataError to the listener
	 */
	public void GameDataError(ErrorCodes errorCode)
	{
		LoggingUtil.v("Called SpilGameDataCallbacks.GameDataError(ErrorCodes errorCode)");

		listener.GameDataError(errorCode);
	}
}
