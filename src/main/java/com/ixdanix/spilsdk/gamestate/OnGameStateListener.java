package com.ixdanix.spilsdk.gamestate;

import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import org.json.JSONObject;

/**
 * Listener for the game state events of the SDK
 */
public interface OnGameStateListener
{
	void GameStateUpdated(String access);

	void GameStateError(ErrorCodes errorCode);

	void OtherUsersGameStateLoaded(String provider, JSONObject data);
}
