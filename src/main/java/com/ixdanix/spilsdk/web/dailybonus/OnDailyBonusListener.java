package com.ixdanix.spilsdk.web.dailybonus;

import com.ixdanix.spilsdk.utils.error.ErrorCodes;

/**
 * Listener for the daily bonus screen events of the SDK
 */
public interface OnDailyBonusListener
{
	void DailyBonusOpen();

	void DailyBonusNotAvailable();

	void DailyBonusError(ErrorCodes errorCode);

	void DailyBonusClosed();

	void DailyBonusReward(String rewardData);
}
