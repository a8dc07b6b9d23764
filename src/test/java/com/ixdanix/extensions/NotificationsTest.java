/*
 * Checks local and pushed notifications through NotificationUtil, using Robolectric's shadows of
 * NotificationManager and AlarmManager. A scheduled alarm is fired by sending its PendingIntent,
 * and shown notifications are read from the shadow. The events the SDK reports are read from the
 * backend's received list. Notifications are enabled before each test, and some tests first call
 * ffiOnDeactivate because the expected outcome of a pushed payload differs by whether the game
 * runs: shown as a notification, or handed to the game as a status event.
 */
package com.ixdanix.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.ixdanix.spilsdk.pushnotifications.NotificationUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class NotificationsTest extends StartedRuntime
{
	private Context activity;
	private NotificationManager manager;
	private ShadowNotificationManager shown;
	private ShadowAlarmManager alarms;
	/**
	 * One minute ahead, so the alarm lies in the future and fires only when a test sends its
	 * operation.
	 */
	private final Date later = new Date(System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS);

	@Before
	public void setUp() throws Exception
	{
		activity = runtime.activity;
		manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		shown = shadowOf(manager);
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		NotificationUtil.enableNotifications(activity);
	}

	/**
	 * Reads the uniqueNotificationID from the customData of the index-th backend event of that
	 * name, in the order received; it ties the created, dismissed and opened events to one
	 * notification.
	 */
	private String idOf(String eventName, int index) throws Exception
	{
		return runtime.backend.received(eventName).get(index).customData.getString("uniqueNotificationID");
	}

	@Test
	public void scheduledNotificationShowsWhenItsAlarmFiresAndReportsItsDismissal() throws Exception
	{
		// 7 is the id that the shown notification is looked up by below.
		NotificationUtil.scheduleLocalNotification(later, activity, "Come back", "Your bonus waits", 7);
		runtime.settle();
		String id = idOf("notificationCreated", 0);

		alarms.getNextScheduledAlarm().operation.send();
		runtime.settle();
		Notification notification = shown.getNotification(7);
		assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your bonus waits", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Sending the delete intent plays the user swiping the notification away; the dismissed
		// event must carry the id that the created event reported.
		notification.deleteIntent.send();
		runtime.settle();
		assertEquals(id, idOf("notificationDismissed", 0));
	}

	@Test
	public void cancelledOrDisabledNotificationDoesNotShow() throws Exception
	{
		NotificationUtil.scheduleLocalNotification(later, activity, "A", "a", 2);
		NotificationUtil.cancelLocalNotification(activity, 2);
		// Cancelling with the same id 2 must leave no alarm; the next case shows that disabling
		// does not need the alarm removed, since its firing must still show nothing.
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		NotificationUtil.scheduleLocalNotification(later, activity, "B", "b", 3);
		NotificationUtil.disableNotifications(activity);
		alarms.getNextScheduledAlarm().operation.send();
		runtime.settle();
		assertEquals(0, shown.size());
	}

	@Test
	public void payloadShowsByItsActionWhileTheGameIsNotRunning() throws Exception
	{
		runtime.call("ffiOnDeactivate");
		// Each case holds the payload, the extra of the launch intent to check and its expected
		// value; a null extra means the action shows nothing. For reward, the notificationData
		// object arrives as the string {"coins":5}.
		String[][] cases = {
				{"{\"action\":\"basic\"}", "uniqueNotificationID", "n1"},
				{"{\"action\":\"reward\",\"notificationData\":{\"coins\":5}}", "notificationData", "{\"coins\":5}"},
				{"{\"action\":\"crosspromotion\",\"destination\":\"market://game\"}", "destination", "market://game"},
				{"{\"action\":\"unknown\"}", null, null}};
		for(String[] testCase : cases)
		{
			// Cleared first so that size() counts only the current case's notification.
			manager.cancelAll();
			JSONObject payload = new JSONObject(testCase[0]).put("title", "T").put("message", "M").put("uniqueNotificationID", "n1");
			NotificationUtil.processNotificationForShowing(activity, payload);
			runtime.settle();
			assertEquals(testCase[0], testCase[1] == null ? 0 : 1, shown.size());
			if(testCase[1] != null)
			{
				Intent launch = shadowOf(shown.getAllNotifications().get(0).contentIntent).getSavedIntents()[0];
				assertEquals(testCase[0], testCase[2], launch.getStringExtra(testCase[1]));
			}
		}
		// All four payloads, the unknown action included, are reported as received.
		assertEquals(4, runtime.backend.received("notificationReceived").size());
	}

	@Test
	public void eachRewardNotificationOpensWithItsOwnData() throws Exception
	{
		runtime.call("ffiOnDeactivate");
		// Two rewards with their own ids and data; the set comparison checks that each content
		// intent carries its own pair, so the two intents must not end up sharing extras.
		for(int coins = 1; coins <= 2; coins++)
			NotificationUtil.processNotificationForShowing(activity, new JSONObject("{\"action\":\"reward\",\"title\":\"T\",\"message\":\"M\"}")
					.put("uniqueNotificationID", "n" + coins).put("notificationData", new JSONObject().put("coins", coins)));
		runtime.settle();

		Set<String> opened = new HashSet<>();
		for(Notification notification : shown.getAllNotifications())
		{
			Intent launch = shadowOf(notification.contentIntent).getSavedIntents()[0];
			opened.add(launch.getStringExtra("uniqueNotificationID") + " " + launch.getStringExtra("notificationData"));
		}
		assertEquals(new HashSet<>(Arrays.asList("n1 {\"coins\":1}", "n2 {\"coins\":2}")), opened);
	}

	@Test
	public void payloadWhileTheGameRunsGivesItsDataAndEvents() throws Exception
	{
		// While the game runs, await returns the payload's notificationData and nothing is shown;
		// the hidden payload shows nothing either, yet both are reported received and only n1 as
		// opened.
		NotificationUtil.processNotificationForShowing(activity, new JSONObject("{\"uniqueNotificationID\":\"n1\",\"notificationData\":{\"coins\":5}}"));
		assertEquals("{\"coins\":5}", runtime.await("NOTIFICATION_RECEIVED"));
		NotificationUtil.processNotificationForHidden(activity, new JSONObject("{\"uniqueNotificationID\":\"n2\"}"));
		runtime.settle();

		assertEquals(0, shown.size());
		assertEquals("n1", idOf("notificationOpened", 0));
		assertEquals(2, runtime.backend.received("notificationReceived").size());
	}
}
