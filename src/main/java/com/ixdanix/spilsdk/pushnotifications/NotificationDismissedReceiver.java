package com.ixdanix.spilsdk.pushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * Receives the dismissal of a shown notification
 */
public class NotificationDismissedReceiver extends BroadcastReceiver
{
	/**
	 * Sends the dismissal as a 'notificationDismissed' event with the notification's id
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		LoggingUtil.v("Called NotificationDismissedReceiver.onReceive(Context context, Intent intent)");

		SpilSdk.getInstance(context).sendNotificationEvent(intent.getStringExtra("uniqueNotificationID"), "notificationDismissed", false);
	}
}
