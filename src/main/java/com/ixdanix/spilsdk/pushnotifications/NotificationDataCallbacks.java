package com.ixdanix.spilsdk.pushnotifications;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * Push notification data callbacks: the SDK calls these, and each forwards to the registered listener
 */
public class NotificationDataCallbacks
{
	private final OnNotificationListener listener;

	public NotificationDataCallbacks(OnNotificationListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Forwards onNotificationReceived to the listener
	 */
	public void sendNotificationRewards(String notificationData)
	{
		LoggingUtil.v("Called NotificationDataCallbacks.sendNotificationRewards(String notificationData)");

		listener.onNotificationReceived(notificationData);
	}
}
