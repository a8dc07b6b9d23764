package com.ixdanix.spilsdk.gamedata;

import com.ixdanix.spilsdk.utils.error.ErrorCodes;

/**
 * Listener for the game data events of the SDK
 */
public interface OnGameDataListener
{
	void GameDataAvailable();

	void GameDataError(ErrorCodes errorCode);
}
