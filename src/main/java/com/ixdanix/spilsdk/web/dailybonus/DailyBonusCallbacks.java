package com.ixdanix.spilsdk.web.dailybonus;

import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * Daily bonus screen callbacks: the SDK calls these, and each forwards to the registered listener
 */
public class DailyBonusCallbacks
{
	private final OnDailyBonusListener listener;

	public DailyBonusCallbacks(OnDailyBonusListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Forwards DailyBonusOpen to the listener
	 */
	public void DailyBonusOpen()
	{
		LoggingUtil.v("Called DailyBonusCallbacks.DailyBonusOpen()");

		listener.DailyBonusOpen();
	}

	/**
	 * Forwards DailyBonusNotAvailable to the listener
	 */
	public void DailyBonusNotAvailable()
	{
		LoggingUtil.v("Called DailyBonusCallbacks.DailyBonusNotAvailable()");

		listener.DailyBonusNotAvailable();
	}

	/**
	 * Forwards DailyBonusError to the listener
	 */
	public void DailyBonusError(ErrorCodes errorCode)
	{
		LoggingUtil.v("Called DailyBonusCallbacks.DailyBonusError(ErrorCodes errorCode)");

		listener.DailyBonusError(errorCode);
	}

	/**
	 * Forwards DailyBonusClosed to the listener
	 */
	public void DailyBonusClosed()
	{
		LoggingUtil.v("Called DailyBonusCallbacks.DailyBonusClosed()");

		listener.DailyBonusClosed();
	}

	/**
	 * Forwards DailyBonusReward to the listener
	 */
	public void DailyBonusReward(String rewardData)
	{
		LoggingUtil.v("Called DailyBonusCallbacks.DailyBonusReward(String rewardData)");

		listener.DailyBonusReward(rewardData);
	}
}
