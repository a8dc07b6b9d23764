package com.ixdanix.spilsdk.pushnotifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 * NotificationUtil.java
 * Utility functions for incoming and local notifications
 */
public class NotificationUtil
{
    
    public static String TAG = "notificationManager";
    
    /**
     * Cancels a locally scheduled notification
     *
     * @param context                   The Context in which the receiver is running
     * @param notificationRequestCode   The notification request code of the notification of which you want to cancel
     *
     */
    public static void cancelLocalNotification(Context context, int notificationRequestCode)
    {
        // Request code 0 is turned into 1 here exactly as scheduleLocalNotification does, so the
        // rebuilt PendingIntent carries the same code as the scheduled one. As a result, codes 0
        // and 1 refer to the same notification.
        if(notificationRequestCode == 0)
        {
            notificationRequestCode++;
        }
        
        try
        {
            // rebuild the pending intent that was used when scheduling the notification
            Intent receiverIntent = new Intent(context, NotificationScheduleReceiver.class);
            // PendingIntent matching ignores extras, so a bare intent to the same receiver with
            // the same request code finds the one created when scheduling. The title, message and
            // id extras do not need to be repeated.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationRequestCode, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            
            // cancel the scheduled alarm
            if(pendingIntent != null)
            {
                manager.cancel(pendingIntent);
            }
            
            // this is used to cancel the notification if needed
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The request code is also the id that showLocalNotification posts under, so this
            // removes the notification if the alarm has already fired and it is on screen.
            notificationManager.cancel(notificationRequestCode);
        }
        catch (Exception e)
        {
            // Failures are only printed. The caller gets no signal whether the alarm or
            // notification was cancelled.
            e.printStackTrace();
        }
    }
    
    /**
     * Check if notifications for this game is allowed
     *
     * @param context   The Context in which the receiver is running
     *
     * @return boolean  True if notifications are allowed, false otherwise
     *
     */
    public static boolean checkNotificationStatus(Context context)
    {
        LoggingUtil.v("Called NotificationUtil.checkNotificationStatus(Context context)");
        
        // The flag defaults to false, so every notification is suppressed until
        // enableNotifications has been called.
        SharedPreferences sharedPrefs = SpilSdk.getInstance(context).getSharedPreferences();
        
        // Return true if the notification status is enabled, false otherwise
        return sharedPrefs.getBoolean("notificationStatus", false);
    }
    
    /**
     * Action when dismissing a Notification
     *
     * @param context                   The Context in which the receiver is running
     * @param notificationRequestCode   The notification request code
     * @param uniqueNotificationID      The notification id
     *
     */
    private static PendingIntent createOnDismissedIntent(Context context, int notificationRequestCode, String uniqueNotificationID)
    {
        // This is used to catch the notification dismissed event
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        // The dismissed receiver gets both the numeric code and the string id, because the
        // random-id notifications have no other way to report which one was dismissed.
        intent.putExtra("creationId", notificationRequestCode);
        intent.putExtra("uniqueNotificationID", uniqueNotificationID);
        
        // The request code keeps dismiss intents of different notifications apart. An existing
        // matching PendingIntent gets the extras of the newest notification under that code.
        return PendingIntent.getBroadcast(context.getApplicationContext(), notificationRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * Disable the notifications for this game
     *
     * @param context   The Context in which the receiver is running
     *
     */
    public static void disableNotifications(Context context)
    {
        LoggingUtil.v("Called NotificationUtil.disableNotifications(Context context)");
        
        SharedPreferences sharedPrefs = SpilSdk.getInstance(context).getSharedPreferences();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("notificationStatus", false);
        // apply() writes to disk in the background but updates the in-memory value at once, so
        // checkNotificationStatus sees the change immediately.
        editor.apply();
    }
    
    /**
     * Enable the notifications for this game
     *
     * @param context   The Context in which the receiver is running
     *
     */
    public static void enableNotifications(Context context)
    {
        LoggingUtil.v("Called NotificationUtil.enableNotifications(Context context)");
        
        SharedPreferences sharedPrefs = SpilSdk.getInstance(context).getSharedPreferences();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("notificationStatus", true);
        // The flag is stored in the SDK's shared preferences, so it persists across restarts until
        // disableNotifications is called.
        editor.apply();
    }
    
    /**
     * This records a 'received' event without displaying anything. It is independent of the
     * enabled flag and of whether the game is running.
     */
    public static void processNotificationForHidden(Context context, JSONObject jsonObject)
    {
        try
        {
            String uniqueNotificationID;
            
            // Send an analytic 'received' event, with the unique ID if the notification has one
            if (jsonObject.has("uniqueNotificationID"))
            {
                uniqueNotificationID = jsonObject.getString("uniqueNotificationID");
                
                SpilSdk.getInstance(context).sendNotificationEvent(uniqueNotificationID, "notificationReceived", false);
            }
            else
            {
                // Without an id in the payload, the event is sent with an empty id instead of
                // being skipped.
                SpilSdk.getInstance(context).sendNotificationEvent("", "notificationReceived", false);
            }
        } catch (Exception e)
        {
            // A malformed id field ends up here, and no event is sent.
            e.printStackTrace();
        }
    }
    
    /**
     * Checks if the game is running and process the notification
     *
     * @param context       The Context in which the receiver is running
     * @param jsonObject    JSONObject containing the information to process the notification
     *
     */
    public static void processNotificationForShowing(Context context, JSONObject jsonObject)
    {
        LoggingUtil.v("Called NotificationUtil.processNotificationForShowing(Context context, JSONObject jsonObject)");
        
        try
        {
            // This method shows a notification only when the game is not running. When it is
            // running, nothing is displayed: reward data goes straight to the callbacks and the
            // notification is counted as both received and opened.
            if (!SpilSdk.getInstance(context).isAppRunning())
            {
                String title = null;
                String message = null;
                String uniqueNotificationID = null;
                
                if (jsonObject.has("title"))
                {
                    title = jsonObject.getString("title");
                }
                
                if (jsonObject.has("message"))
                {
                    message = jsonObject.getString("message");
                }
                
                if (jsonObject.has("uniqueNotificationID"))
                {
                    uniqueNotificationID = jsonObject.getString("uniqueNotificationID");
                }
    
                // Determine what to do with the notification
                if (jsonObject.has("action"))
                {
                    // The action is matched case-insensitively and ignoring surrounding
                    // whitespace. An unknown action shows nothing, but the 'received' event below
                    // is still sent.
                    switch (jsonObject.getString("action").toLowerCase().trim())
                    {
                        case "crosspromotion":
                            String destination = null;
                            
                            if (jsonObject.has("destination"))
                            {
                                // A missing destination stays null, and the launch intent then
                                // carries no destination extra.
                                destination = jsonObject.getString("destination");
                            }
                            
                            // Show the notification with a crosspromotion action
                            showNotificationWithDestination(context, title, message, uniqueNotificationID, destination);
                            break;
                        case "reward":
                            JSONObject notificationData = null;
                            
                            if (jsonObject.has("notificationData"))
                            {
                                // If notificationData is present but not a JSON object, this
                                // throws. The outer catch then skips showing, the analytics event
                                // and resetContext.
                                notificationData = jsonObject.getJSONObject("notificationData");
                            }
                            
                            // Direct notification (with data object)
                            showNotificationWithReward(context, title, message, uniqueNotificationID, notificationData);
                            break;
                        // "basic" and a payload with no action at all are shown the same way.
                        case "basic":
                            // Normal notification
                            showNotificationSimple(context, title, message, uniqueNotificationID);
                            break;
                        default:
                            // Do nothing when the action is not defined
                            break;
                    }
                }
                else
                {
                    // If no action is defined, show the notification without an action
                    showNotificationSimple(context, title, message, uniqueNotificationID);
                }
                
                // Send an analytic event, a notification has been received
                SpilSdk.getInstance(context).sendNotificationEvent(uniqueNotificationID, "notificationReceived", false);
            }
            else
            {
                // The payload is not displayed in this branch.
                LoggingUtil.d("ignored showing notification as the game is already running");
                
                // In this branch 'received' is only sent when an id exists, while 'opened' below
                // is sent even with a null id.
                String uniqueNotificationID = null;
                if (jsonObject.has("uniqueNotificationID"))
                {
                    uniqueNotificationID = jsonObject.getString("uniqueNotificationID");
                    
                    // Creates a analytic event that the notification is received
                    SpilSdk.getInstance(context).sendNotificationEvent(uniqueNotificationID, "notificationReceived", false);
                }
                
                if (jsonObject.has("notificationData"))
                {
                    // Rewards are handed to the callbacks as a JSON string, the same form the
                    // reward notification puts into its launch intent.
                    JSONObject notificationData = jsonObject.getJSONObject("notificationData");
                    
                    // Send the data through to the notifications.
                    SpilSdk.getInstance(context).getNotificationDataCallbacks().sendNotificationRewards(notificationData.toString());
                }
                
                // Creates a analytic event that the notification is opened
                SpilSdk.getInstance(context).sendNotificationEvent(uniqueNotificationID, "notificationOpened", false);
            }
            
            // After processing the notification, reset context
            SpilSdk.resetContext();
        } catch (Exception e)
        {
            // Any parsing or SDK failure is only printed, and resetContext is skipped in that
            // case.
            e.printStackTrace();
        }
    }
    
    /**
     * Sets a local notification
     *
     * @param date                      Date when to show the notification
     * @param context                   Context to use
     * @param title                     Title text
     * @param message                   Message text
     * @param notificationRequestCode   The unique request code, for cancelling it
     *
     */
    public static void scheduleLocalNotification(Date date, Context context, String title, String message, int notificationRequestCode)
    {
        // Create a unique id, so the notifications can be tracked, even if the name,description and icon are all the same
        String uniqueNotificationID = UUID.randomUUID().toString();
        
        // Request code 0 is not used
        if(notificationRequestCode == 0)
        {
            // Request code 0 is mapped to 1, so cancelLocalNotification applies the same mapping
            // to find this alarm.
            notificationRequestCode++;
        }
        
        // Add the extra bundle into the intent
        Intent receiverIntent = new Intent(context, NotificationScheduleReceiver.class);
        receiverIntent.putExtra("notificationTitle", title);
        receiverIntent.putExtra("notificationMessage", message);
        // The same UUID is passed here and in the 'notificationCreated' event below, so later
        // events for this notification can be linked to it.
        receiverIntent.putExtra("notificationId", uniqueNotificationID);
        // The request code travels with the intent so the notification can later be shown under
        // this id and cancelled by cancelLocalNotification with the same number.
        receiverIntent.putExtra("notificationRequestCode", notificationRequestCode);
        
        // Create the pending intent and add it to the alarm manager
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationRequestCode, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC is wall-clock time and does not wake the device, so the alarm fires once the device
        // is next awake. Scheduling again with the same request code replaces the earlier alarm,
        // because the PendingIntent matches.
        alarmManager.set(AlarmManager.RTC, date.getTime(), pendingIntent);
        
        // Sent an analytic event that a notification has been created, we need to keep track of the unique id
        SpilSdk.getInstance(context).sendNotificationEvent(uniqueNotificationID, "notificationCreated", false);
    }
    
    /**
     * Show a local notification
     *
     * @param context                   Context to use
     * @param title                     Title text
     * @param message                   Message text
     * @param uniqueNotificationID      The unique notification id
     * @param notificationRequestCode   The unique request code
     *
     */
    public static void showLocalNotification(final Context context, final String title, final String message, final String uniqueNotificationID, final int notificationRequestCode)
    {
        // The enabled flag is read when this is called. Disabling notifications afterwards does
        // not stop a runnable that is already posted.
        if (NotificationUtil.checkNotificationStatus(context))
        {
            // Building and posting happen on the main thread. Any failure inside is only printed
            // and never reaches the caller.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        String packageName = context.getPackageName();
                        PackageManager packageManager = context.getPackageManager();
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        Resources resources = packageManager.getResourcesForApplication(applicationInfo);
                        int applicationIcon = applicationInfo.icon;
                        
                        // Get a custom icon from res/drawable
                        int smallIcon = context.getResources().getIdentifier("notify_icon_small", "drawable", context.getPackageName());
                        
                        // If smallIcon is 0 it wasn't found, so we will revert back to the applicationIcon
                        if (smallIcon == 0)
                        {
                            // The application icon stands in for the small icon when the app ships
                            // no notify_icon_small drawable.
                            smallIcon = applicationIcon;
                        }
                        
                        // Creating the bitmap for the largeIcon
                        Bitmap largeIcon = BitmapFactory.decodeResource(resources, applicationIcon);
                        
                        // Create the notification
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(smallIcon)
                            .setLargeIcon(largeIcon)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                            .setAutoCancel(true)
                            .setLights(Color.GREEN, 300, 100)
                            .setDeleteIntent(NotificationUtil.createOnDismissedIntent(context, notificationRequestCode, uniqueNotificationID));
                        
                        // This check runs when the runnable executes, not when it was posted.
                        // Without a content intent, tapping only dismisses the notification
                        // because of auto-cancel.
                        if (!SpilSdk.getInstance(context).isAppRunning())
                        {
                            // If the package has no launch activity this is null, and the
                            // resulting exception is caught below, so no notification is shown.
                            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                            launchIntent.putExtra("uniqueNotificationID", uniqueNotificationID);
                            
                            // Create a pending intent
                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                            stackBuilder.addNextIntent(launchIntent);
                            // The back stack holds only the launch intent, so tapping opens the
                            // game's launch activity.
                            PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationRequestCode, PendingIntent.FLAG_UPDATE_CURRENT);
                            notificationBuilder.setContentIntent(pendingIntent);
                        }
                        
                        // Display the notification
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // The request code is the notification id, so a later notification with
                        // the same code replaces this one, and cancelLocalNotification can remove
                        // it.
                        manager.notify(notificationRequestCode, notificationBuilder.build());
                        LoggingUtil.d("Show local notification done!");
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            // Posting returns at once. The notification appears once the main thread runs the
            // runnable.
            mainHandler.post(runnable);
        }
    }
    
    /**
     * Show a simple notification
     *
     * @param context   Context to use
     * @param title     Title text
     * @param message   Message text
     *
     */
    private static void showNotificationSimple(final Context context, final String title, final String message, final String uniqueNotificationID)
    {
        LoggingUtil.v("Called NotificationUtil.showNotificationSimple(final Context context, final String title, final String message, final String uniqueNotificationID)");
        
        if (checkNotificationStatus(context))
        {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            
            Runnable runnable = new Runnable() {
                @Override
                public void run()
                {
                    // The random id lies in 1000..9998. It is only used for this notification and
                    // its dismiss and content intents, so it cannot be cancelled by request code,
                    // and a repeat of the same id replaces the visible notification.
                    try
                    {
                        // Generating a notification id
                        int notificationId = new Random().nextInt(8999) + 1000;
                        
                        String packageName = context.getPackageName();
                        PackageManager packageManager = context.getPackageManager();
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        Resources resources = packageManager.getResourcesForApplication(applicationInfo);
                        int applicationIcon = applicationInfo.icon;
                        
                        // Get a custom icon from res/drawable
                        int smallIcon = context.getResources().getIdentifier("notify_icon_small", "drawable", context.getPackageName());
                        
                        // If smallIcon is 0 it wasn't found, so we will revert back to the applicationIcon
                        if (smallIcon == 0)
                        {
                            smallIcon = applicationIcon;
                        }
                        
                        // Creating the bitmap for the largeIcon
                        Bitmap largeIcon = BitmapFactory.decodeResource(resources, applicationIcon);
                        
                        // Create the notification
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(smallIcon)
                            .setLargeIcon(largeIcon)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                            .setAutoCancel(true)
                            .setLights(Color.GREEN, 300, 100)
                            .setDeleteIntent(NotificationUtil.createOnDismissedIntent(context, notificationId, uniqueNotificationID));
                        
                        // A missing launch activity makes this null, and the exception is caught
                        // below, so nothing is shown.
                        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                        launchIntent.putExtra("uniqueNotificationID", uniqueNotificationID);
                        
                        // Create a pending intent
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                        stackBuilder.addNextIntent(launchIntent);
                        // The back stack holds only the launch intent, so tapping opens the game's
                        // launch activity with the id attached.
                        PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
                        notificationBuilder.setContentIntent(pendingIntent);
                        
                        // Display the notification
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.notify(notificationId, notificationBuilder.build());
                        LoggingUtil.d("Show notification done!");
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            // Posting returns at once. The notification appears once the main thread runs the
            // runnable.
            mainHandler.post(runnable);
        }
    }
    
    /**
     * Show a notification with redirection to a crosspromo link
     *
     * @param context   Context to use
     * @param title     Title text
     * @param message   Message text
     *
     */
    private static void showNotificationWithDestination(final Context context, final String title, final String message, final String uniqueNotificationID, final String destination)
    {
        LoggingUtil.v("Called NotificationUtil.showNotificationWithDestination(final Context context, final String title, final String message, final String uniqueNotificationID, final String destination)");
        
        if (checkNotificationStatus(context))
        {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            
            Runnable runnable = new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        // Generating a notification id
                        int notificationId = new Random().nextInt(8999) + 1000;
                        
                        String packageName = context.getPackageName();
                        PackageManager packageManager = context.getPackageManager();
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        Resources resources = packageManager.getResourcesForApplication(applicationInfo);
                        int applicationIcon = applicationInfo.icon;
            
                        // Get a custom icon from res/drawable
                        int smallIcon = context.getResources().getIdentifier("notify_icon_small", "drawable", context.getPackageName());
                        
                        // If smallIcon is 0 it wasn't found, so we will revert back to the applicationIcon
                        if (smallIcon == 0)
                        {
                            smallIcon = applicationIcon;
                        }
    
                        // Creating the bitmap for the largeIcon
                        Bitmap largeIcon = BitmapFactory.decodeResource(resources, applicationIcon);
        
                        // Create the notification
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(smallIcon)
                            .setLargeIcon(largeIcon)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                            .setAutoCancel(true)
                            .setLights(Color.GREEN, 300, 100)
                            .setDeleteIntent(NotificationUtil.createOnDismissedIntent(context, notificationId, uniqueNotificationID));
                        
                        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                        launchIntent.putExtra("uniqueNotificationID", uniqueNotificationID);
                        
                        // The destination extra is only added when the payload had one, so the
                        // launched activity must treat it as optional.
                        if (destination != null)
                        {
                            launchIntent.putExtra("destination", destination);
                        }
                        
                        // Create a pending intent
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                        stackBuilder.addNextIntent(launchIntent);
                        // Tapping opens the launch activity, which receives the id and, if
                        // present, the destination.
                        PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
                        notificationBuilder.setContentIntent(pendingIntent);
                        
                        // Display the notification
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.notify(notificationId, notificationBuilder.build());
                        LoggingUtil.d("Show notification with destination done!");
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            // Posting returns at once. The notification appears once the main thread runs the
            // runnable.
            mainHandler.post(runnable);
        }
    }
    
    /**
     * Show a notification that passes the reward data to the launched app
     *
     * @param context   Context to use
     * @param title     Title text
     * @param message   Message text
     *
     */
    private static void showNotificationWithReward(final Context context, final String title, final String message, final String uniqueNotificationID, final JSONObject notificationData)
    {
        LoggingUtil.v("Called NotificationUtil.showNotificationWithReward(final Context context, final String title, final String message, final String uniqueNotificationID, final JSONObject notificationData)");
        
        if (checkNotificationStatus(context))
        {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            
            Runnable runnable = new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        // Generating a notification id
                        int notificationId = new Random().nextInt(8999) + 1000;
                        
                        String packageName = context.getPackageName();
                        PackageManager packageManager = context.getPackageManager();
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        Resources resources = packageManager.getResourcesForApplication(applicationInfo);
                        int applicationIcon = applicationInfo.icon;
                        
                        // Get a custom icon from res/drawable
                        int smallIcon = context.getResources().getIdentifier("notify_icon_small", "drawable", context.getPackageName());
                        
                        // If smallIcon is 0 it wasn't found, so we will revert back to the applicationIcon
                        if (smallIcon == 0)
                        {
                            smallIcon = applicationIcon;
                        }
                        
                        // Creating the bitmap for the largeIcon
                        Bitmap largeIcon = BitmapFactory.decodeResource(resources, applicationIcon);
                        
                        // Create the notification
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(smallIcon)
                            .setLargeIcon(largeIcon)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                            .setAutoCancel(true)
                            .setLights(Color.GREEN, 300, 100)
                            .setDeleteIntent(NotificationUtil.createOnDismissedIntent(context, notificationId, uniqueNotificationID));
                        
                        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                        launchIntent.putExtra("uniqueNotificationID", uniqueNotificationID);
                        
                        if (notificationData != null)
                        {
                            Log.d("Test", notificationData.toString());
                            // The data is passed as a JSON string, and the receiving activity has
                            // to parse it back. It is absent when the payload had no
                            // notificationData.
                            launchIntent.putExtra("notificationData", notificationData.toString());
                        }
                        
                        // Create a pending intent
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                        stackBuilder.addNextIntent(launchIntent);
                        // Tapping opens the launch activity, which receives the id and, if
                        // present, the reward data string.
                        PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
                        notificationBuilder.setContentIntent(pendingIntent);
                        
                        // Display the notification
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.notify(notificationId, notificationBuilder.build());
                        LoggingUtil.d("Show notification with reward done!");
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            // Posting returns at once. The notification appears once the main thread runs the
            // runnable.
            mainHandler.post(runnable);
        }
    }
}
