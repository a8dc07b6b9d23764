package com.ixdanix.spilsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.github.airk.trigger.Trigger;
import com.ixdanix.spilsdk.ads.AdCallbacks;
import com.ixdanix.spilsdk.config.ConfigDataCallbacks;
import com.ixdanix.spilsdk.config.SpilConfig;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.gamedata.SpilGameDataCallbacks;
import com.ixdanix.spilsdk.gamestate.GameStateCallbacks;
import com.ixdanix.spilsdk.gamestate.OnGameStateListener;
import com.ixdanix.spilsdk.playerdata.PlayerDataCallbacks;
import com.ixdanix.spilsdk.pushnotifications.NotificationDataCallbacks;
import com.ixdanix.spilsdk.sender.DataSenderJob;
import com.ixdanix.spilsdk.utils.images.ImageLoadCallbacks;
import com.ixdanix.spilsdk.utils.images.OnImageLoadListener;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.web.dailybonus.DailyBonusCallbacks;
import com.ixdanix.spilsdk.web.splashscreen.SplashScreenCallbacks;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * SpilSdk: the SDK's entry point. One instance serves the app, bound to a Context; it sends events
 * to the backend, handles the backend's responses and calls the callbacks that the game registered.
 */
public class SpilSdk
{
	private static final int RECENT_SENT_EVENTS_SIZE = 50;

	private static SpilSdk instance;
	private static boolean contextReset;

	private Context context;

	/**
	 * Hears every response of the backend, after the SDK's own handling and before the listener of
	 * the event's sender.
	 */
	public EventActionListener globalEventActionListener;

	private AdCallbacks adCallbacks;
	private ConfigDataCallbacks configDataCallbacks;
	private SpilGameDataCallbacks gameDataCallbacks;
	private GameStateCallbacks gameStateCallbacks;
	private PlayerDataCallbacks playerDataCallbacks;
	private NotificationDataCallbacks notificationDataCallbacks;
	private ImageLoadCallbacks imageLoadCallbacks;
	private DailyBonusCallbacks dailyBonusCallbacks;
	private SplashScreenCallbacks splashScreenCallbacks;

	private final RecentSentEvents recentSentEvents = new RecentSentEvents();
	private final List<Event> persistenceEventDataList = new ArrayList<>();

	private SpilEnvironment environment;
	private String applicationPackageName;
	private String pluginName;
	private String pluginVersion;
	private boolean appRunning;

	/**
	 * The events most recently sent (or tried), newest last, used to skip duplicates
	 */
	public static class RecentSentEvents
	{
		public final List<Event> list = new ArrayList<>();
	}

	private SpilSdk(Context context)
	{
		this.context = context;
	}

	/**
	 * Returns the SDK instance, creating it bound to the given Context. After resetContext the next
	 * call binds the instance to its Context instead; its state and callbacks stay.
	 *
	 * @param context the Context to bind to
	 * @return the SDK instance
	 */
	public static synchronized SpilSdk getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new SpilSdk(context);
		}
		else if(contextReset)
		{
			instance.context = context;
		}
		contextReset = false;
		return instance;
	}

	/**
	 * Makes the next getInstance bind the SDK to the Context it is given
	 */
	public static synchronized void resetContext()
	{
		LoggingUtil.v("Called SpilSdk.resetContext()");

		contextReset = true;
	}

	/**
	 * The SDK's own shared preferences
	 */
	public SharedPreferences getSharedPreferences()
	{
		return context.getSharedPreferences("spilsdk", Context.MODE_PRIVATE);
	}

	// ---- Callbacks ----

	public void setNativeAdCallbacks(AdCallbacks adCallbacks)
	{
		this.adCallbacks = adCallbacks;
	}

	public void setConfigDataCallbacks(ConfigDataCallbacks configDataCallbacks)
	{
		this.configDataCallbacks = configDataCallbacks;
	}

	public void setGameDataCallbacks(SpilGameDataCallbacks gameDataCallbacks)
	{
		this.gameDataCallbacks = gameDataCallbacks;
	}

	public void setGameStateCallbacks(GameStateCallbacks gameStateCallbacks)
	{
		this.gameStateCallbacks = gameStateCallbacks;
	}

	public void setPlayerDataCallbacks(PlayerDataCallbacks playerDataCallbacks)
	{
		this.playerDataCallbacks = playerDataCallbacks;
	}

	public void setNotificationDataCallbacks(NotificationDataCallbacks notificationDataCallbacks)
	{
		this.notificationDataCallbacks = notificationDataCallbacks;
	}

	public NotificationDataCallbacks getNotificationDataCallbacks()
	{
		return notificationDataCallbacks;
	}

	public void setImageLoadCallbacks(ImageLoadCallbacks imageLoadCallbacks)
	{
		this.imageLoadCallbacks = imageLoadCallbacks;
	}

	public void setDailyBonusCallbacks(DailyBonusCallbacks dailyBonusCallbacks)
	{
		this.dailyBonusCallbacks = dailyBonusCallbacks;
	}

	public void setSplashScreenCallbacks(SplashScreenCallbacks splashScreenCallbacks)
	{
		this.splashScreenCallbacks = splashScreenCallbacks;
	}

	/**
	 * Sets the listener that hears every response of the backend
	 */
	public void setOnEventReceived(EventActionListener listener)
	{
		LoggingUtil.v("Called SpilSdk.setOnEventReceived(EventActionListener listener)");

		globalEventActionListener = listener;
	}

	// ---- Lifecycle ----

	/**
	 * To be called from the activity's onCreate
	 */
	public void onCreate()
	{
		LoggingUtil.v("Called SpilSdk.onCreate()");
	}

	/**
	 * To be called from the activity's onStart: starts the session, in which the SDK asks its
	 * backend for the game's data
	 */
	public void onStart()
	{
		LoggingUtil.v("Called SpilSdk.onStart()");

		requestConfig();
		requestGameData();
		requestPlayerData();
		requestMyGameState();
	}

	/**
	 * To be called from the activity's onResume: the game is running
	 */
	public void onResume()
	{
		LoggingUtil.v("Called SpilSdk.onResume()");

		appRunning = true;
	}

	/**
	 * To be called from the activity's onPause: the game is no longer running
	 */
	public void onPause()
	{
		LoggingUtil.v("Called SpilSdk.onPause()");

		appRunning = false;
	}

	/**
	 * To be called on a back press: closes what the SDK has open
	 */
	public void onBackPressed()
	{
		LoggingUtil.v("Called SpilSdk.onBackPressed()");

		closeWebOverlay();
	}

	/**
	 * @return whether the game is running (resumed and not paused)
	 */
	public boolean isAppRunning()
	{
		return appRunning;
	}

	// ---- Events ----

	/**
	 * Sends an event to the backend, with the data that the SDK knows. Its response passes through
	 * the SDK's own handling, then the global listener, then the given listener.
	 *
	 * @param event the event
	 * @param actionListener the listener for the response, or null
	 */
	public void trackEvent(final Event event, final EventActionListener actionListener)
	{
		LoggingUtil.v("Called SpilSdk.trackEvent(Event event, EventActionListener actionListener)");

		try
		{
			event.data.put("uid", getSpilUID());
			event.data.put("userId", getUserId());
			event.data.put("userProvider", getUserProvider());
			event.data.put("pluginName", pluginName);
			event.data.put("pluginVersion", pluginVersion);
		}
		catch (JSONException e)
		{
			LoggingUtil.w("Event data could not be set: " + e.getMessage());
		}

		EventActionListener responseListener = new EventActionListener()
		{
			@Override
			public void onResponse(ResponseEvent responseEvent)
			{
				// A queued event's response was already handed to the global listener by the sender
				if(!event.isQueued())
				{
					processResponseEvent(responseEvent);

					if(globalEventActionListener != null)
						globalEventActionListener.onResponse(responseEvent);
				}

				if(actionListener != null)
					actionListener.onResponse(responseEvent);
			}
		};

		new DataSenderJob().addJob(context, event, Trigger.getInstance(context), responseListener);
	}

	/**
	 * Sends an event again, marked as queued, after it failed to reach the backend
	 *
	 * @param event the event, with its retry reason
	 * @param actionListener the listener for the response, or null
	 */
	public void trackEventQueued(final Event event, final EventActionListener actionListener)
	{
		LoggingUtil.v("Called SpilSdk.trackEventQueued(Event event, EventActionListener actionListener)");

		event.setQueued(true);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				new DataSenderJob().addJob(context, event, Trigger.getInstance(context), actionListener);
			}
		});
	}

	/**
	 * Records an event as sent, keeping the most recent ones
	 */
	public void addToRecentSentEvents(Event event)
	{
		synchronized(recentSentEvents)
		{
			if(!recentSentEvents.list.contains(event))
				recentSentEvents.list.add(event);
			if(recentSentEvents.list.size() > RECENT_SENT_EVENTS_SIZE)
				recentSentEvents.list.remove(0);
		}
	}

	public RecentSentEvents getRecentSentEvents()
	{
		return recentSentEvents;
	}

	/**
	 * The events kept while the device is offline, sent once the network is back
	 */
	public List<Event> getPersistenceEventDataList()
	{
		return persistenceEventDataList;
	}

	public void addToPersistenceEventDataList(Event event)
	{
		synchronized(persistenceEventDataList)
		{
			persistenceEventDataList.add(event);
		}
	}

	public void clearPersistenceEventDataList()
	{
		synchronized(persistenceEventDataList)
		{
			persistenceEventDataList.clear();
		}
	}

	/**
	 * Handles a response of the backend by its name, where the SDK acts on it
	 */
	private void processResponseEvent(ResponseEvent responseEvent)
	{
		LoggingUtil.v("Called SpilSdk.processResponseEvent(ResponseEvent responseEvent)");

		if(responseEvent.getName() == null)
			return;

		switch(responseEvent.getName())
		{
			case "config":
				processConfigResponse(responseEvent);
				break;
			case "packages":
				processPackagesResponse(responseEvent);
				break;
			case "gameData":
				processGameDataResponse(responseEvent);
				break;
			case "playerData":
				processPlayerDataResponse(responseEvent);
				break;
			case "gameState":
				processGameStateResponse(responseEvent);
				break;
			case "otherUsersGameState":
				processOtherUsersGameStateResponse(responseEvent);
				break;
			case "advertisement":
				processAdvertisementResponse(responseEvent);
				break;
			case "dailyBonus":
				processDailyBonusResponse(responseEvent);
				break;
			case "splashscreen":
				processSplashScreenResponse(responseEvent);
				break;
			default:
				break;
		}
	}

	/**
	 * Sends an event with the given name and no custom data
	 */
	private void sendEvent(String name, EventActionListener actionListener)
	{
		Event event = new Event();
		event.setName(name);
		trackEvent(event, actionListener);
	}

	// ---- Environment, package name and plugin ----

	/**
	 * The backend the events go to: production, unless SpilConfig names another
	 */
	public SpilEnvironment getEnvironment()
	{
		String url = SpilConfig.getInstance(context).getEnvironmentUrl();
		if(url == null)
			return SpilEnvironment.PRODUCTION;

		if(environment == null || !url.equals(environment.getURL()))
			environment = new SpilEnvironment("custom", url);
		return environment;
	}

	/**
	 * The package name that the events are sent under: the app's own unless set
	 */
	public String getApplicationPackageName()
	{
		return applicationPackageName != null ? applicationPackageName : context.getPackageName();
	}

	public void setApplicationPackageName(String applicationPackageName)
	{
		LoggingUtil.v("Called SpilSdk.setApplicationPackageName(String applicationPackageName)");

		this.applicationPackageName = applicationPackageName;
	}

	/**
	 * Sets the name and version of the plugin that the game uses, sent with every event
	 */
	public void setPluginInformation(String pluginName, String pluginVersion)
	{
		LoggingUtil.v("Called SpilSdk.setPluginInformation(String pluginName, String pluginVersion)");

		this.pluginName = pluginName;
		this.pluginVersion = pluginVersion;
	}

	/**
	 * Registers the device's push token with the backend
	 */
	public void registerDevice(String token)
	{
		LoggingUtil.v("Called SpilSdk.registerDevice(String token)");

		Event event = new Event();
		event.setName("registerDevice");
		event.addCustomData("pushKey", token);
		trackEvent(event, null);
	}

	// ---- User identity (J11) ----

	/**
	 * The id of this install, made once and kept
	 */
	public String getSpilUID()
	{
		SharedPreferences sharedPreferences = getSharedPreferences();
		String uid = sharedPreferences.getString("spilUID", null);
		if(uid == null)
		{
			uid = UUID.randomUUID().toString();
			sharedPreferences.edit().putString("spilUID", uid).apply();
		}
		return uid;
	}

	/**
	 * Sets the id and provider that the game gives its user
	 */
	public void setUserId(String userId, String userProvider)
	{
		LoggingUtil.v("Called SpilSdk.setUserId(String userId, String userProvider)");

		getSharedPreferences().edit().putString("userId", userId).putString("userProvider", userProvider).apply();
	}

	public String getUserId()
	{
		return getSharedPreferences().getString("userId", null);
	}

	public String getUserProvider()
	{
		return getSharedPreferences().getString("userProvider", null);
	}

	// ---- Permissions (J3) ----

	private static final int PERMISSION_REQUEST_CODE = 1;

	/**
	 * Asks Android, on the bound activity, for a permission that the manifest declares and that is
	 * not granted yet. Where Android says a rationale should be shown, the description is shown
	 * first and the permission is asked once the user confirms it.
	 *
	 * @param permission the permission
	 * @param description the rationale
	 * @param flag passed as true by the extension; not used
	 */
	public void requestPermission(String permission, String description, boolean flag)
	{
		LoggingUtil.v("Called SpilSdk.requestPermission(String permission, String description, boolean flag)");

		if(!getMissingPermissions(false).contains(permission))
			return;

		final Activity activity = (Activity) context;
		final String[] permissions = {permission};
		if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
		{
			new AlertDialog.Builder(activity)
				.setMessage(description)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
					}
				})
				.show();
		}
		else
		{
			ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
		}
	}

	/**
	 * Asks Android, on the bound activity and in one request, for every dangerous permission that
	 * the manifest declares and that is not granted yet
	 *
	 * @param flag passed as true by the extension; not used
	 */
	public void requestAllDangerousPermissions(boolean flag)
	{
		LoggingUtil.v("Called SpilSdk.requestAllDangerousPermissions(boolean flag)");

		List<String> permissions = getMissingPermissions(true);
		if(!permissions.isEmpty())
			ActivityCompat.requestPermissions((Activity) context, permissions.toArray(new String[0]), PERMISSION_REQUEST_CODE);
	}

	/**
	 * The permissions that the manifest declares and that are not granted yet; with dangerousOnly,
	 * only those that the platform defines as dangerous
	 */
	private List<String> getMissingPermissions(boolean dangerousOnly)
	{
		List<String> missing = new ArrayList<>();
		PackageManager packageManager = context.getPackageManager();
		try
		{
			String[] declared = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			if(declared == null)
				return missing;

			for(String permission : declared)
			{
				if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
						&& (!dangerousOnly || isDangerous(packageManager, permission)))
					missing.add(permission);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			LoggingUtil.w("The app's permissions could not be read: " + e.getMessage());
		}
		return missing;
	}

	private boolean isDangerous(PackageManager packageManager, String permission)
	{
		try
		{
			int protection = packageManager.getPermissionInfo(permission, 0).protectionLevel & PermissionInfo.PROTECTION_MASK_BASE;
			return protection == PermissionInfo.PROTECTION_DANGEROUS;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Not defined on this device, so not one to ask for
			return false;
		}
	}

	// ---- Notifications (J18, J19) ----

	/**
	 * Sends a notification event (created, received, opened, dismissed) carrying the
	 * notification's id as custom data "uniqueNotificationID"
	 *
	 * @param uniqueNotificationID the notification's id
	 * @param eventName the event's name
	 * @param flag passed as false by every caller; not used
	 */
	public void sendNotificationEvent(String uniqueNotificationID, String eventName, boolean flag)
	{
		LoggingUtil.v("Called SpilSdk.sendNotificationEvent(String uniqueNotificationID, String eventName, boolean flag)");

		Event event = new Event();
		event.setName(eventName);
		event.addCustomData("uniqueNotificationID", uniqueNotificationID);
		trackEvent(event, null);
	}

	// ---- Config and packages (J9, J10) ----

	private void requestConfig()
	{
	}

	private void processConfigResponse(ResponseEvent responseEvent)
	{
	}

	public String getConfigAll()
	{
		return null;
	}

	public String getConfigValue(String key)
	{
		return null;
	}

	public void requestPackages()
	{
	}

	private void processPackagesResponse(ResponseEvent responseEvent)
	{
	}

	public String getAllPackages()
	{
		return null;
	}

	public String getPackage(String packageId)
	{
		return null;
	}

	public String getPromotion(String packageId)
	{
		return null;
	}

	// ---- Game state (J12) ----

	private void requestMyGameState()
	{
	}

	private void processGameStateResponse(ResponseEvent responseEvent)
	{
	}

	private void processOtherUsersGameStateResponse(ResponseEvent responseEvent)
	{
	}

	public void setPrivateGameState(String privateGameState, OnGameStateListener listener)
	{
	}

	public String getPrivateGameState()
	{
		return null;
	}

	public void setPublicGameState(String publicGameState, OnGameStateListener listener)
	{
	}

	public String getPublicGameState()
	{
		return null;
	}

	public void requestOtherUsersGameState(String userId, String userProvider)
	{
	}

	// ---- Game data and player data (J13, J14) ----

	private void requestGameData()
	{
	}

	private void processGameDataResponse(ResponseEvent responseEvent)
	{
	}

	public String getSpilGameData()
	{
		return null;
	}

	private void requestPlayerData()
	{
	}

	private void processPlayerDataResponse(ResponseEvent responseEvent)
	{
	}

	public void updatePlayerData()
	{
	}

	public String getWallet()
	{
		return null;
	}

	public String getInventory()
	{
		return null;
	}

	public void addCurrencyToWallet(int currencyId, int quantity, String details, String category, String subCategory, String metaData)
	{
	}

	public void subtractCurrencyFromWallet(int currencyId, int quantity, String details, String category, String subCategory, String metaData)
	{
	}

	public void addItemToInventory(int itemId, int quantity, String details, String category, String subCategory, String metaData)
	{
	}

	public void subtractItemFromInventory(int itemId, int quantity, String details, String category, String subCategory, String metaData)
	{
	}

	public void buyBundle(int bundleId, String details, String category, String subCategory, String metaData)
	{
	}

	public void resetPlayerData()
	{
	}

	public void resetInventory()
	{
	}

	public void resetWallet()
	{
	}

	// ---- Images (J17) ----

	public void requestImage(String id, int imageType, String imageUrl, OnImageLoadListener listener)
	{
	}

	public String getImagePath(String id)
	{
		return null;
	}

	public void clearDiskCache()
	{
	}

	public void preloadItemAndBundleImages()
	{
	}

	// ---- Ads (J6) ----

	public void requestAd(String adType, String ormmaOverride, boolean showToast)
	{
	}

	private void processAdvertisementResponse(ResponseEvent responseEvent)
	{
	}

	public void playVideo()
	{
	}

	public void requestMoreApps()
	{
	}

	public void playMoreApps()
	{
	}

	// ---- Daily bonus and splash screen (J15, J16) ----

	public void requestDailyBonus()
	{
	}

	private void processDailyBonusResponse(ResponseEvent responseEvent)
	{
	}

	public void requestSplashScreen()
	{
	}

	private void processSplashScreenResponse(ResponseEvent responseEvent)
	{
	}

	private void closeWebOverlay()
	{
	}
}
