package com.ixdanix.spilsdk.playerdata;

import com.ixdanix.spilsdk.utils.error.ErrorCodes;

/**
 * Listener for the player data (wallet and inventory) events of the SDK
 */
public interface OnPlayerDataListener
{
	void PlayerDataAvailable();

	void PlayerDataError(ErrorCodes errorCode);

	void PlayerDataUpdated(String reason, String updatedData);
}
