package com.ixdanix.spilsdk.pushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * Receives a scheduled local notification's alarm and shows the notification
 */
public class NotificationScheduleReceiver extends BroadcastReceiver
{
	/**
	 * Shows the notification that the alarm's intent describes (the extras that
	 * NotificationUtil.scheduleLocalNotification puts in)
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		LoggingUtil.v("Called NotificationScheduleReceiver.onReceive(Context context, Intent intent)");

		NotificationUtil.showLocalNotification(context, intent.getStringExtra("notificationTitle"), intent.getStringExtra("notificationMessage"),
				intent.getStringExtra("notificationId"), intent.getIntExtra("notificationRequestCode", 0));
	}
}
