package com.ixdanix.spilsdk.playerdata;

import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * Player data (wallet and inventory) callbacks: the SDK calls these, and each forwards to the registered listener
 */
public class PlayerDataCallbacks
{
	private final OnPlayerDataListener listener;

	public PlayerDataCallbacks(OnPlayerDataListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Forwards PlayerDataAvailable to the listener
	 */
	public void PlayerDataAvailable()
	{
		LoggingUtil.v("Called PlayerDataCallbacks.PlayerDataAvailable()");

		listener.PlayerDataAvailable();
	}

	/**
	 * Forwards PlayerDataError to the listener
	 */
	public void PlayerDataError(ErrorCodes errorCode)
	{
		LoggingUtil.v("Called PlayerDataCallbacks.PlayerDataError(ErrorCodes errorCode)");

		listener.PlayerDataError(errorCode);
	}

	/**
	 * Forwards PlayerDataUpdated to the listener
	 */
	public void PlayerDataUpdated(String reason, String updatedData)
	{
		LoggingUtil.v("Called PlayerDataCallbacks.PlayerDataUpdated(String reason, String updatedData)");

		listener.PlayerDataUpdated(reason, updatedData);
	}
}
