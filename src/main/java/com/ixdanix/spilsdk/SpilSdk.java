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
import android.widget.Toast;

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
import com.ixdanix.spilsdk.models.image.ImageContext;
import com.ixdanix.spilsdk.playerdata.PlayerDataCallbacks;
import com.ixdanix.spilsdk.pushnotifications.NotificationDataCallbacks;
import com.ixdanix.spilsdk.sender.DataSenderJob;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.images.ImageLoadCallbacks;
import com.ixdanix.spilsdk.utils.images.OnImageLoadListener;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.web.WebOverlay;
import com.ixdanix.spilsdk.web.dailybonus.DailyBonusCallbacks;
import com.ixdanix.spilsdk.web.splashscreen.SplashScreenCallbacks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import adnetwork.AdNetwork;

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
	 * A response listener that runs onFailure where the request failed: DataSender then hands on
	 * a response without a name
	 */
	private EventActionListener failureListener(final Runnable onFailure)
	{
		return new EventActionListener()
		{
			@Override
			public void onResponse(ResponseEvent responseEvent)
			{
				if(responseEvent.getName() == null)
					onFailure.run();
			}
		};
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

	// ---- User identity ----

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

	// ---- Permissions ----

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

	// ---- Notifications ----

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

	// ---- Config and packages ----

	/**
	 * Asks the backend for the game's config
	 */
	private void requestConfig()
	{
		sendEvent("requestConfig", null);
	}

	/**
	 * Keeps the config that the backend sent and tells the game
	 */
	private void processConfigResponse(ResponseEvent responseEvent)
	{
		getSharedPreferences().edit().putString("config", responseEvent.getData().toString()).apply();

		if(configDataCallbacks != null)
			configDataCallbacks.ConfigDataUpdated();
	}

	/**
	 * @return the whole config as a JSON string, or null while there is none
	 */
	public String getConfigAll()
	{
		LoggingUtil.v("Called SpilSdk.getConfigAll()");

		return getSharedPreferences().getString("config", null);
	}

	/**
	 * @param key the config key
	 * @return the key's value as a string, or null without a config or for a missing key
	 */
	public String getConfigValue(String key)
	{
		LoggingUtil.v("Called SpilSdk.getConfigValue(String key)");

		JSONObject config = readJSON("config");
		return config != null ? config.optString(key, null) : null;
	}

	/**
	 * Asks the backend for the packages and their promotions
	 */
	public void requestPackages()
	{
		LoggingUtil.v("Called SpilSdk.requestPackages()");

		sendEvent("requestPackages", null);
	}

	/**
	 * Keeps the packages and promotions that the backend sent
	 */
	private void processPackagesResponse(ResponseEvent responseEvent)
	{
		getSharedPreferences().edit().putString("packages", responseEvent.getData().toString()).apply();
	}

	/**
	 * @return all packages as a JSON array string, or null before they have come
	 */
	public String getAllPackages()
	{
		LoggingUtil.v("Called SpilSdk.getAllPackages()");

		JSONObject packages = readJSON("packages");
		return packages != null ? packages.optJSONArray("packages").toString() : null;
	}

	/**
	 * @param packageId the package's id
	 * @return the package as a JSON string, or null
	 */
	public String getPackage(String packageId)
	{
		LoggingUtil.v("Called SpilSdk.getPackage(String packageId)");

		return findPackageEntry("packages", packageId);
	}

	/**
	 * @param packageId the id of the package that the promotion is for
	 * @return the promotion as a JSON string, or null
	 */
	public String getPromotion(String packageId)
	{
		LoggingUtil.v("Called SpilSdk.getPromotion(String packageId)");

		return findPackageEntry("promotions", packageId);
	}

	/**
	 * The entry of the kept packages' list (packages or promotions) with this packageId
	 */
	private String findPackageEntry(String list, String packageId)
	{
		JSONObject packages = readJSON("packages");
		JSONArray entries = packages != null ? packages.optJSONArray(list) : null;
		for(int i = 0; entries != null && i < entries.length(); i++)
		{
			JSONObject entry = entries.optJSONObject(i);
			if(entry.optString("packageId").equals(packageId))
				return entry.toString();
		}
		return null;
	}

	/**
	 * A JSON object kept in the shared preferences, or null
	 */
	private JSONObject readJSON(String key)
	{
		String json = getSharedPreferences().getString(key, null);
		try
		{
			return json != null ? new JSONObject(json) : null;
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	// ---- Game state ----

	/**
	 * Asks the backend for this user's game states
	 */
	private void requestMyGameState()
	{
		sendEvent("requestGameState", gameStateFailureListener(null, ErrorCodes.GameStateLoadFailed));
	}

	/**
	 * Keeps the game states that the backend sent and tells the game which access changed
	 */
	private void processGameStateResponse(ResponseEvent responseEvent)
	{
		for(String access : new String[] {"private", "public"})
		{
			String gameState = responseEvent.getData().optString(access, null);
			if(gameState == null)
				continue;

			getSharedPreferences().edit().putString(access + "GameState", gameState).apply();
			if(gameStateCallbacks != null)
				gameStateCallbacks.GameStateUpdated(access);
		}
	}

	/**
	 * Hands the other users' public game states that the backend sent to the game
	 */
	private void processOtherUsersGameStateResponse(ResponseEvent responseEvent)
	{
		if(gameStateCallbacks != null)
			gameStateCallbacks.OtherUsersGameStateLoaded(responseEvent.getData().optString("provider"), responseEvent.getData().optJSONObject("gameStates"));
	}

	/**
	 * Keeps the private game state and sends it to the backend
	 *
	 * @param privateGameState the state as JSON
	 * @param listener hears a failure, or null for the GameStateCallbacks
	 */
	public void setPrivateGameState(String privateGameState, OnGameStateListener listener)
	{
		LoggingUtil.v("Called SpilSdk.setPrivateGameState(String privateGameState, OnGameStateListener listener)");

		setGameState("private", privateGameState, listener);
	}

	/**
	 * @return the private game state, or null
	 */
	public String getPrivateGameState()
	{
		LoggingUtil.v("Called SpilSdk.getPrivateGameState()");

		return getSharedPreferences().getString("privateGameState", null);
	}

	/**
	 * Keeps the public game state and sends it to the backend
	 *
	 * @param publicGameState the state as JSON
	 * @param listener hears a failure, or null for the GameStateCallbacks
	 */
	public void setPublicGameState(String publicGameState, OnGameStateListener listener)
	{
		LoggingUtil.v("Called SpilSdk.setPublicGameState(String publicGameState, OnGameStateListener listener)");

		setGameState("public", publicGameState, listener);
	}

	/**
	 * @return the public game state, or null
	 */
	public String getPublicGameState()
	{
		LoggingUtil.v("Called SpilSdk.getPublicGameState()");

		return getSharedPreferences().getString("publicGameState", null);
	}

	/**
	 * Asks the backend for other users' public game states; OtherUsersGameStateLoaded brings them
	 *
	 * @param userId the other user's id, or a JSON array of ids
	 * @param userProvider the provider of the ids
	 */
	public void requestOtherUsersGameState(String userId, String userProvider)
	{
		LoggingUtil.v("Called SpilSdk.requestOtherUsersGameState(String userId, String userProvider)");

		Event event = new Event();
		event.setName("requestOtherUsersGameState");
		event.addCustomData("userId", userId);
		event.addCustomData("provider", userProvider);
		trackEvent(event, gameStateFailureListener(null, ErrorCodes.OtherUsersGameStateLoadFailed));
	}

	/**
	 * Keeps a game state under its access and sends it to the backend
	 */
	private void setGameState(String access, String gameState, OnGameStateListener listener)
	{
		getSharedPreferences().edit().putString(access + "GameState", gameState).apply();

		Event event = new Event();
		event.setName("updateGameState");
		event.addCustomData("access", access);
		event.addCustomData("data", gameState);
		trackEvent(event, gameStateFailureListener(listener, ErrorCodes.GameStateLoadFailed));
	}

	/**
	 * A response listener that reports a failed request (a response without a name) as a game
	 * state error, to the given listener or else to the GameStateCallbacks
	 */
	private EventActionListener gameStateFailureListener(final OnGameStateListener listener, final ErrorCodes errorCode)
	{
		return failureListener(() ->
		{
			if(listener != null)
				listener.GameStateError(errorCode);
			else if(gameStateCallbacks != null)
				gameStateCallbacks.GameStateError(errorCode);
		});
	}

	// ---- Game data and player data ----

	/**
	 * Asks the backend for the game data; a failed request fires GameDataError
	 */
	private void requestGameData()
	{
		sendEvent("requestGameData", failureListener(() -> gameDataCallbacks.GameDataError(ErrorCodes.GameDataLoadFailed)));
	}

	/**
	 * Keeps the game data (currencies, items and bundles) and fires GameDataAvailable, or
	 * GameDataError if the data cannot be read
	 */
	private void processGameDataResponse(ResponseEvent responseEvent)
	{
		JSONObject data = responseEvent.getData();
		if(data.optJSONArray("currencies") == null || data.optJSONArray("items") == null || data.optJSONArray("bundles") == null)
		{
			gameDataCallbacks.GameDataError(ErrorCodes.GameDataLoadFailed);
			return;
		}
		getSharedPreferences().edit().putString("spilGameData", data.toString()).apply();
		gameDataCallbacks.GameDataAvailable();
	}

	/**
	 * The game data as JSON: its currencies, items and bundles
	 *
	 * @return the game data, or null before it has come
	 */
	public String getSpilGameData()
	{
		LoggingUtil.v("Called SpilSdk.getSpilGameData()");

		return getSharedPreferences().getString("spilGameData", null);
	}

	/**
	 * Asks the backend for the player data; a failed request fires PlayerDataError
	 */
	private void requestPlayerData()
	{
		sendEvent("requestPlayerData", failureListener(() -> playerDataCallbacks.PlayerDataError(ErrorCodes.PlayerDataLoadFailed)));
	}

	/**
	 * Keeps the player data (wallet and inventory) and fires PlayerDataAvailable, or
	 * PlayerDataError if the data cannot be read
	 */
	private void processPlayerDataResponse(ResponseEvent responseEvent)
	{
		JSONObject data = responseEvent.getData();
		if(data.optJSONObject("wallet") == null || data.optJSONObject("inventory") == null)
		{
			playerDataCallbacks.PlayerDataError(ErrorCodes.PlayerDataLoadFailed);
			return;
		}
		getSharedPreferences().edit().putString("spilPlayerData", data.toString()).apply();
		playerDataCallbacks.PlayerDataAvailable();
	}

	/**
	 * Asks the backend for the player data again; PlayerDataAvailable fires when it has come
	 */
	public void updatePlayerData()
	{
		LoggingUtil.v("Called SpilSdk.updatePlayerData()");

		requestPlayerData();
	}

	/**
	 * The wallet as JSON: the balance of each currency, by currency id
	 *
	 * @return the wallet, or null before the player data has come
	 */
	public String getWallet()
	{
		LoggingUtil.v("Called SpilSdk.getWallet()");

		return getPlayerDataPart("wallet");
	}

	/**
	 * The inventory as JSON: the amount of each item held, by item id
	 *
	 * @return the inventory, or null before the player data has come
	 */
	public String getInventory()
	{
		LoggingUtil.v("Called SpilSdk.getInventory()");

		return getPlayerDataPart("inventory");
	}

	/**
	 * Adds currency to the wallet, tells the backend and fires PlayerDataUpdated; an unknown
	 * currency or a quantity below one fires PlayerDataError and changes nothing
	 */
	public void addCurrencyToWallet(int currencyId, int quantity, String details, String category, String subCategory, String metaData)
	{
		LoggingUtil.v("Called SpilSdk.addCurrencyToWallet(int currencyId, int quantity, String details, String category, String subCategory, String metaData)");

		changePlayerData("currencyAdded", true, currencyId, quantity, 1, details, category, subCategory, metaData);
	}

	/**
	 * Subtracts currency from the wallet, as addCurrencyToWallet adds it; more than the balance
	 * fires PlayerDataError and changes nothing
	 */
	public void subtractCurrencyFromWallet(int currencyId, int quantity, String details, String category, String subCategory, String metaData)
	{
		LoggingUtil.v("Called SpilSdk.subtractCurrencyFromWallet(int currencyId, int quantity, String details, String category, String subCategory, String metaData)");

		changePlayerData("currencySubtracted", true, currencyId, quantity, -1, details, category, subCategory, metaData);
	}

	/**
	 * Adds items to the inventory, tells the backend and fires PlayerDataUpdated; an unknown
	 * item or a quantity below one fires PlayerDataError and changes nothing
	 */
	public void addItemToInventory(int itemId, int quantity, String details, String category, String subCategory, String metaData)
	{
		LoggingUtil.v("Called SpilSdk.addItemToInventory(int itemId, int quantity, String details, String category, String subCategory, String metaData)");

		changePlayerData("itemAdded", false, itemId, quantity, 1, details, category, subCategory, metaData);
	}

	/**
	 * Subtracts items from the inventory, as addItemToInventory adds them; more than the amount
	 * held fires PlayerDataError and changes nothing
	 */
	public void subtractItemFromInventory(int itemId, int quantity, String details, String category, String subCategory, String metaData)
	{
		LoggingUtil.v("Called SpilSdk.subtractItemFromInventory(int itemId, int quantity, String details, String category, String subCategory, String metaData)");

		changePlayerData("itemSubtracted", false, itemId, quantity, -1, details, category, subCategory, metaData);
	}

	/**
	 * Buys a bundle: subtracts its prices from the wallet and adds its items to the inventory,
	 * tells the backend and fires PlayerDataUpdated; an unknown bundle or one that the wallet
	 * cannot pay fires PlayerDataError and changes nothing
	 */
	public void buyBundle(int bundleId, String details, String category, String subCategory, String metaData)
	{
		LoggingUtil.v("Called SpilSdk.buyBundle(int bundleId, String details, String category, String subCategory, String metaData)");

		try
		{
			JSONObject bundle = find("bundles", bundleId);
			JSONObject playerData = getPlayerData();
			ErrorCodes error = bundle == null ? ErrorCodes.BundleNotFound : null;
			JSONArray prices = bundle == null ? new JSONArray() : bundle.getJSONArray("prices");
			for(int i = 0; error == null && i < prices.length(); i++)
				error = change(playerData, true, prices.getJSONObject(i).getInt("currencyId"), -prices.getJSONObject(i).getInt("value"));
			JSONArray items = bundle == null ? new JSONArray() : bundle.getJSONArray("items");
			for(int i = 0; error == null && i < items.length(); i++)
				error = change(playerData, false, items.getJSONObject(i).getInt("id"), items.getJSONObject(i).getInt("amount"));
			savePlayerData("bundleBought", error, playerData, details, category, subCategory, metaData);
		}
		catch(JSONException e)
		{
			LoggingUtil.w("Bundle could not be bought: " + e.getMessage());
		}
	}

	/**
	 * Puts the wallet and the inventory back to the game data's initial values and fires
	 * PlayerDataUpdated
	 */
	public void resetPlayerData()
	{
		LoggingUtil.v("Called SpilSdk.resetPlayerData()");

		reset("reset", true, true);
	}

	/**
	 * Puts the inventory back to the game data's initial values and fires PlayerDataUpdated
	 */
	public void resetInventory()
	{
		LoggingUtil.v("Called SpilSdk.resetInventory()");

		reset("inventoryReset", false, true);
	}

	/**
	 * Puts the wallet back to the game data's initial values and fires PlayerDataUpdated
	 */
	public void resetWallet()
	{
		LoggingUtil.v("Called SpilSdk.resetWallet()");

		reset("walletReset", true, false);
	}

	private JSONObject getGameData() throws JSONException
	{
		return new JSONObject(getSharedPreferences().getString("spilGameData", "{}"));
	}

	private JSONObject getPlayerData() throws JSONException
	{
		return new JSONObject(getSharedPreferences().getString("spilPlayerData", "{\"wallet\":{},\"inventory\":{}}"));
	}

	private String getPlayerDataPart(String key)
	{
		try
		{
			return getSharedPreferences().contains("spilPlayerData") ? getPlayerData().getJSONObject(key).toString() : null;
		}
		catch(JSONException e)
		{
			return null;
		}
	}

	/**
	 * The entry of the game data's list ("currencies", "items" or "bundles") with that id, or null
	 */
	private JSONObject find(String list, int id) throws JSONException
	{
		JSONArray array = getGameData().optJSONArray(list);
		for(int i = 0; array != null && i < array.length(); i++)
		{
			if(array.getJSONObject(i).getInt("id") == id)
				return array.getJSONObject(i);
		}
		return null;
	}

	/**
	 * Changes a currency's balance (wallet) or an item's amount (inventory) by delta in the given
	 * player data, or returns the error that forbids it
	 */
	private ErrorCodes change(JSONObject playerData, boolean wallet, int id, int delta) throws JSONException
	{
		if(find(wallet ? "currencies" : "items", id) == null)
			return wallet ? ErrorCodes.CurrencyNotFound : ErrorCodes.ItemNotFound;

		JSONObject values = playerData.getJSONObject(wallet ? "wallet" : "inventory");
		int value = values.optInt(String.valueOf(id)) + delta;
		if(value < 0)
			return wallet ? ErrorCodes.NotEnoughCurrency : ErrorCodes.NotEnoughItems;

		values.put(String.valueOf(id), value);
		if(value == 0 && !wallet)
			values.remove(String.valueOf(id));
		return null;
	}

	private void changePlayerData(String reason, boolean wallet, int id, int quantity, int sign, String details, String category, String subCategory, String metaData)
	{
		try
		{
			JSONObject playerData = getPlayerData();
			ErrorCodes error = quantity < 1 ? ErrorCodes.InvalidQuantity : change(playerData, wallet, id, sign * quantity);
			savePlayerData(reason, error, playerData, details, category, subCategory, metaData);
		}
		catch(JSONException e)
		{
			LoggingUtil.w("Player data could not be changed: " + e.getMessage());
		}
	}

	private void reset(String reason, boolean wallet, boolean inventory)
	{
		try
		{
			JSONObject playerData = getPlayerData();
			if(wallet)
				playerData.put("wallet", getInitialValues("currencies", true));
			if(inventory)
				playerData.put("inventory", getInitialValues("items", false));
			savePlayerData(reason, null, playerData, null, null, null, null);
		}
		catch(JSONException e)
		{
			LoggingUtil.w("Player data could not be reset: " + e.getMessage());
		}
	}

	/**
	 * The initial value of each entry of the game data's list, by id; zeros only if asked for
	 */
	private JSONObject getInitialValues(String list, boolean withZeros) throws JSONException
	{
		JSONObject values = new JSONObject();
		JSONArray array = getGameData().optJSONArray(list);
		for(int i = 0; array != null && i < array.length(); i++)
		{
			JSONObject entry = array.getJSONObject(i);
			if(withZeros || entry.optInt("initialValue") > 0)
				values.put(entry.getString("id"), entry.optInt("initialValue"));
		}
		return values;
	}

	/**
	 * Keeps the changed player data, tells the backend and fires PlayerDataUpdated; with an
	 * error, fires PlayerDataError instead and keeps nothing
	 */
	private void savePlayerData(String reason, ErrorCodes error, JSONObject playerData, String details, String category, String subCategory, String metaData)
	{
		if(error != null)
		{
			playerDataCallbacks.PlayerDataError(error);
			return;
		}
		getSharedPreferences().edit().putString("spilPlayerData", playerData.toString()).apply();

		Event event = new Event();
		event.setName("updatePlayerData");
		event.addCustomData("reason", reason);
		event.addCustomData("wallet", playerData.optJSONObject("wallet"));
		event.addCustomData("inventory", playerData.optJSONObject("inventory"));
		event.addCustomData("details", details);
		event.addCustomData("category", category);
		event.addCustomData("subCategory", subCategory);
		event.addCustomData("metaData", metaData);
		trackEvent(event, null);

		playerDataCallbacks.PlayerDataUpdated(reason, playerData.toString());
	}

	// ---- Images ----

	/**
	 * Downloads an image into the SDK's disk cache, off the main thread, then fires
	 * ImageLoadSuccess with its local path, or ImageLoadFailed, on the main thread
	 *
	 * @param id the image's id, which names it in the cache
	 * @param imageType the image's type
	 * @param imageUrl the URL to download it from
	 * @param listener hears the same as the callbacks, or null
	 */
	public void requestImage(String id, int imageType, String imageUrl, OnImageLoadListener listener)
	{
		LoggingUtil.v("Called SpilSdk.requestImage(String id, int imageType, String imageUrl, OnImageLoadListener listener)");

		downloadImages(Collections.singletonList(new ImageContext(id, imageType, imageUrl)), listener, false);
	}

	/**
	 * @param id the image's id
	 * @return the path of the cached image, or null while it is not cached
	 */
	public String getImagePath(String id)
	{
		LoggingUtil.v("Called SpilSdk.getImagePath(String id)");

		File file = new File(getImageDir(), id);
		return file.exists() ? file.getPath() : null;
	}

	/**
	 * Empties the SDK's image cache
	 */
	public void clearDiskCache()
	{
		LoggingUtil.v("Called SpilSdk.clearDiskCache()");

		for(File file : getImageDir().listFiles())
			file.delete();
	}

	/**
	 * Downloads the images of every item (type 0, id "item" + item id) and bundle (type 1, id
	 * "bundle" + bundle id) of the game data, then fires ImagePreLoadingCompleted
	 */
	public void preloadItemAndBundleImages()
	{
		LoggingUtil.v("Called SpilSdk.preloadItemAndBundleImages()");

		List<ImageContext> images = new ArrayList<>();
		try
		{
			addImages(images, "items", "item", 0);
			addImages(images, "bundles", "bundle", 1);
		}
		catch(JSONException e)
		{
			LoggingUtil.w("Game data could not be read: " + e.getMessage());
		}
		downloadImages(images, null, true);
	}

	private void addImages(List<ImageContext> images, String list, String idPrefix, int imageType) throws JSONException
	{
		JSONArray array = getGameData().optJSONArray(list);
		for(int i = 0; array != null && i < array.length(); i++)
		{
			JSONObject entry = array.getJSONObject(i);
			if(entry.has("imageUrl"))
				images.add(new ImageContext(idPrefix + entry.getInt("id"), imageType, entry.getString("imageUrl")));
		}
	}

	private File getImageDir()
	{
		File dir = new File(context.getCacheDir(), "images");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Downloads the images one after the other on a thread of their own; on the main thread, fires
	 * the outcome of each to the callbacks and the listener, then, for a preload,
	 * ImagePreLoadingCompleted
	 */
	private void downloadImages(final List<ImageContext> images, final OnImageLoadListener listener, final boolean preload)
	{
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				for(final ImageContext image : images)
				{
					final File file = new File(getImageDir(), image.getId());
					final boolean loaded = download(image.getImageUrl(), file);
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if(loaded)
							{
								imageLoadCallbacks.ImageLoadSuccess(file.getPath(), image);
								if(listener != null)
									listener.ImageLoadSuccess(file.getPath(), image);
							}
							else
							{
								imageLoadCallbacks.ImageLoadFailed(image, ErrorCodes.ImageLoadFailed);
								if(listener != null)
									listener.ImageLoadFailed(image, ErrorCodes.ImageLoadFailed);
							}
						}
					});
				}
				if(preload)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							imageLoadCallbacks.ImagePreLoadingCompleted();
						}
					});
				}
			}
		}).start();
	}

	private boolean download(String imageUrl, File file)
	{
		try(InputStream in = new URL(imageUrl).openStream(); OutputStream out = new FileOutputStream(file))
		{
			byte[] buffer = new byte[8192];
			for(int read = in.read(buffer); read > 0; read = in.read(buffer))
				out.write(buffer, 0, read);
			return true;
		}
		catch(IOException e)
		{
			LoggingUtil.w("Image could not be downloaded from " + imageUrl + ": " + e.getMessage());
			file.delete();
			return false;
		}
	}

	// ---- Ads ----

	/** The ads that the backend offered when asked, by type, each with its reward */
	private final Map<String, JSONObject> adOffers = new HashMap<>();
	private boolean adShowToast;

	/**
	 * Asks the backend whether an ad of the given type may be shown: AdAvailable or AdNotAvailable
	 * fires with the type
	 *
	 * @param adType the ad type, such as "rewardVideo"
	 * @param ormmaOverride sent along to the backend
	 * @param showToast whether the reward of a played ad is also shown in a toast
	 */
	public void requestAd(String adType, String ormmaOverride, boolean showToast)
	{
		LoggingUtil.v("Called SpilSdk.requestAd(String adType, String ormmaOverride, boolean showToast)");

		adShowToast = showToast;
		sendAdRequest(adType, ormmaOverride);
	}

	private void sendAdRequest(final String adType, String ormmaOverride)
	{
		Event event = new Event();
		event.setName("requestAd");
		event.addCustomData("type", adType);
		event.addCustomData("ormmaOverride", ormmaOverride);
		trackEvent(event, new EventActionListener()
		{
			@Override
			public void onResponse(ResponseEvent responseEvent)
			{
				JSONObject offer = responseEvent.getData().optJSONObject(adType);
				if(offer != null)
				{
					adOffers.put(adType, offer);
					adCallbacks.AdAvailable(adTypeJson(adType));
				}
				else
				{
					adOffers.remove(adType);
					adCallbacks.AdNotAvailable(adTypeJson(adType));
				}
			}
		});
	}

	private static String adTypeJson(String adType)
	{
		return "{\"type\":" + JSONObject.quote(adType) + "}";
	}

	/**
	 * Plays the rewarded video that the backend offered: AdStart, then AdFinished with the type, the
	 * reason it ended and the reward; without an offer AdNotAvailable fires
	 */
	public void playVideo()
	{
		LoggingUtil.v("Called SpilSdk.playVideo()");

		playAd("rewardVideo");
	}

	/**
	 * Asks the backend whether the more apps ad may be shown, as requestAd does
	 */
	public void requestMoreApps()
	{
		LoggingUtil.v("Called SpilSdk.requestMoreApps()");

		sendAdRequest("moreApps", null);
	}

	/**
	 * Plays the more apps ad that the backend offered, as playVideo does
	 */
	public void playMoreApps()
	{
		LoggingUtil.v("Called SpilSdk.playMoreApps()");

		playAd("moreApps");
	}

	/**
	 * Plays an offered ad once, through the ad network
	 */
	private void playAd(final String adType)
	{
		final JSONObject offer = adOffers.remove(adType);
		if(offer == null)
		{
			adCallbacks.AdNotAvailable(adTypeJson(adType));
			return;
		}

		AdNetwork.play(adType, new AdNetwork.Listener()
		{
			@Override
			public void onStarted()
			{
				adCallbacks.AdStart();
			}

			@Override
			public void onFinished(String reason)
			{
				JSONObject reward = offer.optJSONObject("reward");
				try
				{
					adCallbacks.AdFinished(new JSONObject().put("type", adType).put("reason", reason).put("reward", reward).toString());
				}
				catch (JSONException e)
				{
					LoggingUtil.w("Ad response could not be written: " + e.getMessage());
				}
				if(adShowToast && reward != null)
					Toast.makeText(context, "Reward: " + reward.optInt("amount") + " " + reward.optString("currency"), Toast.LENGTH_LONG).show();
			}
		});
	}

	// ---- Daily bonus and splash screen ----

	/** The web overlay opened last */
	private WebOverlay webOverlay;

	/**
	 * Asks the backend for the daily bonus page and opens it in the SDK's overlay: DailyBonusOpen,
	 * or DailyBonusNotAvailable where there is none, or DailyBonusError where the request fails
	 */
	public void requestDailyBonus()
	{
		LoggingUtil.v("Called SpilSdk.requestDailyBonus()");

		sendEvent("requestDailyBonus", failureListener(() -> dailyBonusCallbacks.DailyBonusError(ErrorCodes.DailyBonusServerError)));
	}

	private void processDailyBonusResponse(ResponseEvent responseEvent)
	{
		boolean opened = openWebOverlay(responseEvent, new WebOverlay.Listener()
		{
			@Override
			public void onClosed()
			{
				dailyBonusCallbacks.DailyBonusClosed();
			}

			@Override
			public void onReward(String rewardData)
			{
				dailyBonusCallbacks.DailyBonusReward(rewardData);
			}
		});
		if(opened)
			dailyBonusCallbacks.DailyBonusOpen();
		else
			dailyBonusCallbacks.DailyBonusNotAvailable();
	}

	/**
	 * Asks the backend for the splash screen page and opens it in the SDK's overlay:
	 * SplashScreenOpen, or SplashScreenNotAvailable where there is none, or SplashScreenError where
	 * the request fails
	 */
	public void requestSplashScreen()
	{
		LoggingUtil.v("Called SpilSdk.requestSplashScreen()");

		sendEvent("requestSplashScreen", failureListener(() -> splashScreenCallbacks.SplashScreenError(ErrorCodes.SplashScreenServerError)));
	}

	private void processSplashScreenResponse(ResponseEvent responseEvent)
	{
		boolean opened = openWebOverlay(responseEvent, new WebOverlay.Listener()
		{
			@Override
			public void onClosed()
			{
				splashScreenCallbacks.SplashScreenClosed();
			}

			@Override
			public void onOpenShop()
			{
				splashScreenCallbacks.SplashScreenOpenShop();
			}
		});
		if(opened)
			splashScreenCallbacks.SplashScreenOpen();
		else
			splashScreenCallbacks.SplashScreenNotAvailable();
	}

	/**
	 * Opens the overlay on the page that the response names
	 *
	 * @return false where the response names no page
	 */
	private boolean openWebOverlay(ResponseEvent responseEvent, WebOverlay.Listener listener)
	{
		String url = responseEvent.getData().optString("url", null);
		if(url == null)
			return false;

		webOverlay = new WebOverlay(context, url, listener);
		webOverlay.show();
		return true;
	}

	private void closeWebOverlay()
	{
		if(webOverlay != null)
			webOverlay.dismiss();
		webOverlay = null;
	}
}
