package com.ixdanix.spilsdk.pushnotifications;

/**
 * Listener for the push notification data events of the SDK
 */
public interface OnNotificationListener
{
	void onNotificationReceived(String notificationData);
}
