/*
 * Bridges an Adobe AIR ActionScript extension to the Spil Android SDK. getFunctions builds a table
 * from ffi names to FREFunction objects; most are SPFREFunction subclasses that unpack FREObject
 * arguments, call a package-private method of this context, and wrap any String result back into
 * an FREObject. Those methods forward to the one SpilSdk held in spilSdk, which SpilInit creates,
 * so calls that reach spilSdk depend on ffiInitSpil having run first. Notifications flow the other
 * way: the listeners registered in SpilInit turn each SDK callback into an asynchronous status
 * event whose code names the event and whose level carries a JSON or raw string.
 */
package com.ixdanix.extensions;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.ads.AdCallbacks;
import com.ixdanix.spilsdk.ads.OnAdsListener;
import com.ixdanix.spilsdk.config.ConfigDataCallbacks;
import com.ixdanix.spilsdk.config.OnConfigDataListener;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.gamedata.OnGameDataListener;
import com.ixdanix.spilsdk.gamedata.SpilGameDataCallbacks;
import com.ixdanix.spilsdk.gamestate.GameStateCallbacks;
import com.ixdanix.spilsdk.gamestate.OnGameStateListener;
import com.ixdanix.spilsdk.models.image.ImageContext;
import com.ixdanix.spilsdk.playerdata.OnPlayerDataListener;
import com.ixdanix.spilsdk.playerdata.PlayerDataCallbacks;
import com.ixdanix.spilsdk.pushnotifications.NotificationDataCallbacks;
import com.ixdanix.spilsdk.pushnotifications.OnNotificationListener;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.images.ImageLoadCallbacks;
import com.ixdanix.spilsdk.utils.images.OnImageLoadListener;
import com.ixdanix.spilsdk.web.dailybonus.DailyBonusCallbacks;
import com.ixdanix.spilsdk.web.dailybonus.OnDailyBonusListener;
import com.ixdanix.spilsdk.web.splashscreen.OnSplashScreenListener;
import com.ixdanix.spilsdk.web.splashscreen.SplashScreenCallbacks;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The FRE runtime obtains the function table from getFunctions and invokes those functions on this
 * same instance, so spilSdk set by one call is seen by every later call.
 */
public class SpilExtensionContext extends FREContext {

	/**
	 * Log tag for every message written here, including those from the anonymous listeners and
	 * from SPFREFunction.call.
	 */
	public static String TAG = "[SpilEx]";

	/**
	 * Null until SpilInit assigns SpilSdk.getInstance(activity); each forwarding method
	 * dereferences it. A second SpilInit replaces it after resetting the SDK context.
	 */
	SpilSdk spilSdk;


	/**
	 * Empty: neither spilSdk nor the listeners registered in SpilInit are released when the
	 * runtime disposes this context.
	 */
	@Override
	public void dispose() {

	}

	/**
	 * Maps the function names called from ActionScript to their native implementations.
	 * @return The mapping of "ffi" function names to FREFunction instances.
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map is built on each call; each key is the function name the ActionScript side
		// passes when it calls into the extension.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		// Lifecycle entries ignore args and return null to ActionScript; ffiOnActivate reaches
		// spilSdk.onResume, ffiOnDeactivate reaches onPause and ffiOnBack reaches onBackPressed.
		functionMap.put("ffiOnActivate", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				// this.context is the outer SpilExtensionContext held by SPFREFunction, not the
				// FREContext parameter of the same name, which is why the package-private methods
				// are reachable from here.
				this.context.OnActivate();
				return null;
			}
		});

		functionMap.put("ffiOnDeactivate", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				this.context.OnDeactivate();
				return null;
			}
		});

		functionMap.put("ffiOnBack", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				this.context.OnBack();
				return null;
			}
		});

		// Needs two string arguments, permission then description; with fewer, args[1] throws
		// ArrayIndexOutOfBoundsException, which SPFREFunction.call catches and logs, so no
		// permission is requested and ActionScript receives null.
		functionMap.put("ffiRequestPermission", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				this.context.RequestPermission(args[0].getAsString(), args[1].getAsString());
				return null;
			}
		});
		// A plain FREFunction rather than an SPFREFunction, so an exception thrown inside SpilInit
		// is not caught and logged here but leaves call to the runtime.
		functionMap.put("ffiInitSpil", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				SpilInit();
				return null;
			}
		});
		// Unlike the other wrappers it tolerates an empty argument array or a null first argument,
		// returning null without registering anything.
		functionMap.put("ffiRegisterDevice", new SPFREFunction() {
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				if(args.length > 0){
					if (args[0] != null) {
						// getAsString can still throw for a non-string value; SPFREFunction.call
						// catches that and the device is not registered.
						this.context.RegisterDevice(args[0].getAsString());
					}
				}
				return null;
			}
		});

		/**
		 * Calling function for sending custom events. 
		 */
		functionMap.put("ffiSendCustomEvent", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				Log.d(TAG, "internal trackspilevent.");
				// Only the four exception types below are caught, whereas SPFREFunction.call
				// catches every Exception; each is printed and the function still returns null.
				try {
					// Null ActionScript arguments become null Java strings before the call: a null
					// name makes SendCustomEvent log and send nothing, while a null parameter
					// string sends the event with no custom data.
					SendCustomEvent(
							args[0] == null ? null : args[0].getAsString(),
							args[1] == null ? null : args[1].getAsString()
					);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (FRETypeMismatchException e) {
					e.printStackTrace();
				} catch (FREInvalidObjectException e) {
					e.printStackTrace();
				} catch (FREWrongThreadException e) {
					e.printStackTrace();
				}
				return null;
			}
		});

		functionMap.put("ffiRequestAd", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {

				// Arguments by position: ad type string, the second string passed as
				// ormmaOverride, and a boolean for showToast read with getAsBool; a non-boolean
				// third argument throws FRETypeMismatchException, caught by SPFREFunction.call.
				this.context.RequestAd(args[0].getAsString(), args[1].getAsString(),
						args[2].getAsBool());
				return null;
			}
		});

		functionMap.put("ffiRequestMoreApps", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {

				this.context.RequestMoreApps();
				return null;
			}
		});

		functionMap.put("ffiPlayMoreApps", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {

				this.context.PlayMoreApps();
				return null;
			}
		});

		functionMap.put("ffiPlayVideo", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {

				this.context.PlayVideo();
				return null;
			}
		});

		functionMap.put("ffiLogNative", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {

				// Only writes to the Android log and never touches spilSdk, so it works before
				// SpilInit; a missing or null argument throws and is logged by SPFREFunction.call
				// instead.
				Log.d(TAG, "LogNative: " + args[0].getAsString());
				return null;
			}
		});

		functionMap.put("ffiSetPluginInformation", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {

				// Name first, version second, both forwarded unchanged to SetPluginInformation.
				this.context.SetPluginInformation(args[0].getAsString(), args[1].getAsString());
				return null;
			}
		});


		functionMap.put("ffiSetCustomBundleId", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {

				this.context.SetCustomBundleId(args[0].getAsString());
				return null;
			}
		});

		functionMap.put("ffiGetConfigAll", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context,
											 FREObject[] args)
					throws FREWrongThreadException,
					IllegalStateException,
					FRETypeMismatchException,
					FREInvalidObjectException {
				// A null from the SDK is returned as null rather than wrapped, so ActionScript
				// receives null instead of a string; a non-null result such as the config JSON
				// text becomes an ActionScript String through FREObject.newObject. Every getter
				// entry below applies the same null-to-null rule.
				String configAll = this.context.GetConfigAll();
				if (configAll != null) {
					return FREObject.newObject(configAll);
				}
				return null;
			}
		});

		functionMap.put("ffiGetConfigValue", new SPFREFunction() {
			/**
			 * ConfigData content shoud be queried via this function.
			 * @param args args[0] is the key, who's value we want to query
			 */
			@Override
			protected FREObject callInternal(FREContext context,
											 FREObject[] args)
					throws FREWrongThreadException,
					IllegalStateException,
					FRETypeMismatchException,
					FREInvalidObjectException {
				// A missing argument throws ArrayIndexOutOfBoundsException before the SDK is
				// asked; SPFREFunction.call logs it and ActionScript gets null, indistinguishable
				// on that side from a null value returned by the SDK.
				String value = this.context.GetConfigValue(args[0].getAsString());

				if(value != null) {
					return FREObject.newObject(value);
				}
				return null;
			}
		});

		functionMap.put("ffiRequestPackages", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context,
											 FREObject[] args)
					throws FREWrongThreadException,
					IllegalStateException,
					FRETypeMismatchException,
					FREInvalidObjectException {

				// Returns nothing to ActionScript; package data is read separately through
				// ffiGetAllPackages and ffiGetPackage.
				this.context.RequestPackages();
				return null;
			}
		});

		functionMap.put("ffiGetAllPackages", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context,
											 FREObject[] args)
					throws FREWrongThreadException,
					IllegalStateException,
					FRETypeMismatchException,
					FREInvalidObjectException {

				String packages = this.context.GetAllPackages();

				if(packages != null) {
					return FREObject.newObject(packages);
				}
				return null;
			}
		});

		functionMap.put("ffiGetPackage", new SPFREFunction() {
			/**
			 * @param args args[0] is the id of the package we want to query
			 */
			@Override
			protected FREObject callInternal(FREContext context,
											 FREObject[] args)
					throws FREWrongThreadException,
					IllegalStateException,
					FRETypeMismatchException,
					FREInvalidObjectException {
				// args[0] is read as a string id and passed through unchanged.
				String pack = this.context.GetPackage(args[0].getAsString());

				if(pack != null) {
					return FREObject.newObject(pack);
				}
				return null;
			}
		});

		functionMap.put("ffiGetPromotion", new SPFREFunction() {
			/**
			 * @param args args[0] is the id of the promotion we want to query
			 */
			@Override
			protected FREObject callInternal(FREContext context,
											 FREObject[] args)
					throws FREWrongThreadException,
					IllegalStateException,
					FRETypeMismatchException,
					FREInvalidObjectException {
				String promo = this.context.GetPromotion(args[0].getAsString());

				if(promo != null) {
					return FREObject.newObject(promo);
				}
				return null;
			}
		});

		functionMap.put("ffiGetSpilUID", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				String spilUid = this.context.GetSpilUID();
				return (spilUid != null) ? FREObject.newObject(spilUid) : null;
			}
		});

		functionMap.put("ffiSetUserId", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				// userId first, provider second; ffiGetUserId and ffiGetUserProvider read the two
				// values through separate SDK getters.
				this.context.SetUserId(args[0].getAsString(), args[1].getAsString());
				return null;
			}
		});

		functionMap.put("ffiGetUserId", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				String userId = this.context.GetUserId();
				return (userId != null) ? FREObject.newObject(userId) : null;
			}
		});

		functionMap.put("ffiGetUserProvider", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				String provider = this.context.GetUserProvider();
				return (provider != null) ? FREObject.newObject(provider) : null;
			}
		});

		functionMap.put("ffiSetPrivateGameState", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				// The game state travels as one JSON string; no parsing or validation happens on
				// the Java side.
				this.context.SetPrivateGameState(args[0].getAsString());
				return null;
			}
		});

		functionMap.put("ffiGetPrivateGameState", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				String privateGameState = this.context.GetPrivateGameState();
				return (privateGameState != null) ? FREObject.newObject(privateGameState) : null;
			}
		});

		functionMap.put("ffiSetPublicGameState", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				this.context.SetPublicGameState(args[0].getAsString());
				return null;
			}
		});

		functionMap.put("ffiGetPublicGameState", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				String publicGameState = this.context.GetPublicGameState();
				return (publicGameState != null) ? FREObject.newObject(publicGameState) : null;
			}
		});

		functionMap.put("ffiGetOtherUsersGameState", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				// Returns null at once; any data the SDK later reports through
				// OtherUsersGameStateLoaded reaches ActionScript asynchronously as
				// OTHER_USERS_GAME_STATE_DATA_LOADED.
				this.context.GetOtherUsersGameState(args[0].getAsString(), args[1].getAsString());
				return null;
			}
		});

		functionMap.put("ffiGetSpilGameData", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				String gameData = this.context.GetSpilGameData();
				return (gameData != null) ? FREObject.newObject(gameData) : null;
			}
		});

		functionMap.put("ffiGetWallet", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				String wallet = this.context.GetWallet();
				return (wallet != null) ? FREObject.newObject(wallet) : null;
			}
		});

		functionMap.put("ffiGetInventory", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				String inventory = this.context.GetInventory();
				return (inventory != null) ? FREObject.newObject(inventory) : null;
			}
		});

		/**
		 * AddCurrencyToWallet(int currencyId, int quantity, String details, String category,
		 *                     String subCategory, String metaData)
		 */
		functionMap.put("ffiAddCurrencyToWallet", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				// Positions follow the signature in the comment above: two ints then four strings.
				// All six are converted before AddCurrencyToWallet runs, so a type mismatch in any
				// of them aborts the call with no SDK change made here.
				this.context.AddCurrencyToWallet(
						args[0].getAsInt(),
						args[1].getAsInt(),
						args[2].getAsString(),
						args[3].getAsString(),
						args[4].getAsString(),
						args[5].getAsString()
				);
				return null;
			}
		});

		/**
		 * SubtractCurrencyFromWallet(int currencyId, int quantity, String details, String category,
		 *                            String subCategory, String metaData)
		 */
		functionMap.put("ffiSubtractCurrencyFromWallet", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				// Same argument layout and conversion order as ffiAddCurrencyToWallet; only the
				// target method differs.
				this.context.SubtractCurrencyFromWallet(
						args[0].getAsInt(),
						args[1].getAsInt(),
						args[2].getAsString(),
						args[3].getAsString(),
						args[4].getAsString(),
						args[5].getAsString()
				);
				return null;
			}
		});

		/**
		 * AddItemToInventory(int itemId, int quantity, String details, String category,
		 *                    String subCategory, String metaData)
		 */
		functionMap.put("ffiAddItemToInventory", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				// Same six-argument layout as the wallet entries, with an item id in place of a
				// currency id.
				this.context.AddItemToInventory(
						args[0].getAsInt(),
						args[1].getAsInt(),
						args[2].getAsString(),
						args[3].getAsString(),
						args[4].getAsString(),
						args[5].getAsString()
				);
				return null;
			}
		});

		/**
		 * SubtractItemFromInventory(int itemId, int quantity, String details, String category,
		 *                           String subCategory, String metaData)
		 */
		functionMap.put("ffiSubtractItemFromInventory", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				this.context.SubtractItemFromInventory(
						args[0].getAsInt(),
						args[1].getAsInt(),
						args[2].getAsString(),
						args[3].getAsString(),
						args[4].getAsString(),
						args[5].getAsString()
				);
				return null;
			}
		});

		/**
		 * BuyBundle(int bundleId, String details, String category, String subCategory, String metaData)
		 */
		functionMap.put("ffiBuyBundle", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				// Five arguments: one int id then four strings, one fewer than the wallet and
				// inventory entries because there is no quantity.
				this.context.BuyBundle(
						args[0].getAsInt(),
						args[1].getAsString(),
						args[2].getAsString(),
						args[3].getAsString(),
						args[4].getAsString()
				);
				return null;
			}
		});

		/**
		 * UpdatePlayerData()
		 */
		functionMap.put("ffiUpdatePlayerData", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				this.context.UpdatePlayerData();
				return null;
			}
		});

		/**
		 * RequestDailyBonus()
		 */
		functionMap.put("ffiRequestDailyBonus", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				this.context.RequestDailyBonus();
				return null;
			}
		});

		/**
		 * RequestSplashScreen()
		 */
		functionMap.put("ffiRequestSplashScreen", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				this.context.RequestSplashScreen();
				return null;
			}
		});

		/**
		 * ResetPlayerData()
		 */
		functionMap.put("ffiResetPlayerData", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				this.context.ResetPlayerData();
				return null;
			}
		});

		/**
		 * ResetInventory()
		 */
		functionMap.put("ffiResetInventory", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				this.context.ResetInventory();
				return null;
			}
		});

		/**
		 * ResetWallet()
		 */
		functionMap.put("ffiResetWallet", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				this.context.ResetWallet();
				return null;
			}
		});

		/**
		 * GetImagePath({"imageId"})
		 */
		functionMap.put("ffiGetImagePath", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				String path = this.context.GetImagePath(args[0].getAsString());
				return (path != null) ? FREObject.newObject(path) : null;
			}
		});

		/**
		 * RequestImage({"imageId", "imageType", "imageUrl"})
		 */
		functionMap.put("ffiRequestImage", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				// Argument order differs from the other entries: string id, int image type, string
				// URL.
				this.context.RequestImage(args[0].getAsString(), args[1].getAsInt(),
						args[2].getAsString()
				);
				return null;
			}
		});

		/**
		 * ClearDiskCache()
		 */
		functionMap.put("ffiClearDiskCache", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				this.context.ClearDiskCache();
				return null;
			}
		});

		/**
		 * PreloadItemAndBundleImages()
		 */
		functionMap.put("ffiPreloadItemAndBundleImages", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				this.context.PreloadItemAndBundleImages();
				return null;
			}
		});

		functionMap.put("ffiRequestPermission", new SPFREFunction() {
			@Override
			protected FREObject callInternal(FREContext context, FREObject[] args) throws
					FREWrongThreadException, IllegalStateException, FRETypeMismatchException,
					FREInvalidObjectException {
				this.context.RequestPermission(args[0].getAsString(), args[1].getAsString());
				return null;
			}
		});

		return functionMap;
	}




	/**
	 * Resumes the SDK when the application becomes active again.
	 */
	void OnActivate(){
		Log.d(TAG, "OnActivate");

		// Before SpilInit spilSdk is null, so this throws NullPointerException; reached through
		// ffiOnActivate, SPFREFunction.call catches and logs it and nothing else happens.
		spilSdk.onResume();
	}

	/*
	 * Forwards a back button press to the SDK.
	 */
	void OnBack(){
		Log.d(TAG, "OnBack");
		spilSdk.onBackPressed();
	}

	/**
	 * Pauses the SDK when the application is deactivated.
	 */
	void OnDeactivate(){
		Log.d(TAG, "OnDeactivate");
		spilSdk.onPause();
	}

	void RequestPermission(String permission, String description){
		Log.d(TAG, "RequestPermission");

		spilSdk.requestPermission(permission, description ,true);
	}

	/**
	 * Initialize Spil and activate the SDK.
	 *
	 * Resets the SDK context, registers all callbacks and runs the SDK lifecycle calls.
	 */
	void SpilInit() {
		Log.d(TAG, "SpilInit");

		// getActivity comes from FREContext and returns the Android activity hosting the AIR app;
		// it is passed to getInstance below.
		Activity activity = this.getActivity();
		Log.d(TAG, "Activity reference: " + activity);

		// The SDK's shared context is reset before getInstance, so the instance fetched next is
		// obtained after the reset for the activity read above; repeated SpilInit calls go through
		// the same reset.
		SpilSdk.resetContext();


		spilSdk = SpilSdk.getInstance(activity);

		/**
		 * Callback object for Rewarded Video Ads
		 */
		AdCallbacks myAdCallbacks = new AdCallbacks(
				new OnAdsListener() {
					// Each listener method turns an SDK notification into
					// dispatchStatusEventAsync(code, level): the code names the event for
					// ActionScript and the level slot carries the data. The three ad events
					// forward the SDK's JSON unchanged; AdStart has no payload and sends "{}" so
					// the level is still JSON text.
					@Override
					public void AdAvailable(String json) {
						dispatchStatusEventAsync("AD_AVAILABLE", json);
					}
					@Override
					public void AdNotAvailable(String json) {
						dispatchStatusEventAsync("AD_NOT_AVAILABLE", json);
					}
					@Override
					public void AdFinished(String json) {
						dispatchStatusEventAsync("AD_FINISHED", json);
					}
					@Override
					public void AdStart() {
						dispatchStatusEventAsync("AD_STARTED", "{}");
					}
				}
		);
		// Each set...Callbacks call hands one wrapper to the SDK; all of them are installed before
		// the lifecycle calls at the end of SpilInit.
		spilSdk.setNativeAdCallbacks(myAdCallbacks);


		/**
		 * Callback object for Game Data.
		 */
		SpilGameDataCallbacks myGameDataCallbacks = new SpilGameDataCallbacks(
				new OnGameDataListener(){
					@Override
					public void GameDataAvailable() {
						dispatchStatusEventAsync("SPIL_GAME_DATA_AVAILABLE", "{}");
					}

					@Override
					public void GameDataError(ErrorCodes error) {
						// Builds the error payload: with an error, {"id":…,"name":…,"message":…}
						// from ErrorCodes; with a null error the object stays empty and "{}" is
						// sent. Every *_ERROR event in SpilInit uses this shape.
						JSONObject arguments = new JSONObject();
						try {
							if(error != null) {
								arguments.put("id", error.getId());
								arguments.put("name", error.getName());
								arguments.put("message", error.getMessage());
							}
							dispatchStatusEventAsync("SPIL_GAME_DATA_ERROR", arguments.toString());
						} catch (JSONException e) {
							Log.d(TAG,
									"ERROR. Could not fire event GameDataError. Arguments could not be parsed as JSON"
							);
						}
					}
				}
		);
		spilSdk.setGameDataCallbacks(myGameDataCallbacks);

		/**
		 * Callback object for Player Data
		 */
		PlayerDataCallbacks myPlayerDataCallbacks = new PlayerDataCallbacks(
				new OnPlayerDataListener(){
					@Override
					public void PlayerDataAvailable() {
						dispatchStatusEventAsync("PLAYER_DATA_AVAILABLE", "{}");
					}

					@Override
					public void PlayerDataError(ErrorCodes error) {
						JSONObject arguments = new JSONObject();
						try {
							if(error != null) {
								arguments.put("id", error.getId());
								arguments.put("name", error.getName());
								arguments.put("message", error.getMessage());
							}
							dispatchStatusEventAsync("PLAYER_DATA_ERROR", arguments.toString());
						} catch (JSONException e) {
							Log.d(TAG,
									"ERROR. Could not fire event PlayerDataError. Arguments could not be parsed as JSON"
							);
						}
					}

					@Override
					public void PlayerDataUpdated(String type, String updatedData) {
						// type is stored under the key reason, not type. org.json drops a key
						// whose value is null, so a null type or updatedData yields an object
						// without that key, for example only {"reason":…}.
						JSONObject arguments = new JSONObject();
						try {
							arguments.put("reason", type);
							arguments.put("updatedData", updatedData);
							dispatchStatusEventAsync("PLAYER_DATA_UPDATED", arguments.toString());
						} catch (JSONException e) {
							Log.d(TAG,
									"ERROR. Could not fire event PlayerDataUpdated. Arguments could not be parsed as JSON"
							);
						}
					}
				});
		spilSdk.setPlayerDataCallbacks(myPlayerDataCallbacks);


		// The notification payload string is forwarded untouched, without wrapping it in JSON
		// here.
		NotificationDataCallbacks myNotificationDataCallbacks = new NotificationDataCallbacks(
				new OnNotificationListener(){

					/**
					 * Notify AS that a push notification has been received from Spil.
					 */
					@Override
					public void onNotificationReceived(String notificationData) {
						dispatchStatusEventAsync("NOTIFICATION_RECEIVED", notificationData);
					}
				}
		);
		spilSdk.setNotificationDataCallbacks(myNotificationDataCallbacks);

		ConfigDataCallbacks myConfigDataCallbacks = new ConfigDataCallbacks(
				new OnConfigDataListener(){

					@Override
					public void ConfigDataUpdated() {
						// Carries no payload; ActionScript can read the values through
						// ffiGetConfigAll or ffiGetConfigValue.
						dispatchStatusEventAsync("CONFIG_UPDATED", "{}");
					}
				}
		);
		spilSdk.setConfigDataCallbacks(myConfigDataCallbacks);

		/**
		 * Callback object for Game State events.
		 */
		GameStateCallbacks myGameStateCallbacks = new GameStateCallbacks(
				new OnGameStateListener(){

					@Override
					public void GameStateUpdated(String gameState) {
						// The game state string from the SDK goes out as the level unchanged.
						dispatchStatusEventAsync("GAME_STATE_UPDATED", gameState);
					}

					@Override
					public void GameStateError(ErrorCodes error) {
						JSONObject arguments = new JSONObject();
						try {
							if(error != null) {
								arguments.put("id", error.getId());
								arguments.put("name", error.getName());
								arguments.put("message", error.getMessage());
							}
						} catch (JSONException e) {
							Log.d(TAG,
									"ERROR. Could not fire event GameStateError. Arguments could not be parsed as JSON"
							);
						}
						// Unlike the other error handlers, the dispatch sits after the try block,
						// so GAME_STATE_ERROR is sent even when a put fails, carrying whatever
						// fields were added before the failure.
						dispatchStatusEventAsync("GAME_STATE_ERROR", arguments.toString());
					}

					@Override
					public void OtherUsersGameStateLoaded(String requestId, JSONObject jsonArray) {

						JSONObject arguments = new JSONObject();
						try {
							// The request id is stored under provider, and the JSONObject
							// parameter named jsonArray is nested as an object under data, so the
							// level reads {"provider":…,"data":{…}}.
							arguments.put("provider", requestId);
							arguments.put("data", jsonArray);
							dispatchStatusEventAsync("OTHER_USERS_GAME_STATE_DATA_LOADED", arguments.toString());
						} catch (JSONException e) {
							Log.d(TAG,
									"ERROR. Could not fire event OtherUsersGameStateLoaded. Arguments could not be parsed as JSON"
							);
						}
					}
				}
		);
		spilSdk.setGameStateCallbacks(myGameStateCallbacks);


		// Installed globally through setOnEventReceived and dispatching RESPONSE_RECEIVED; the
		// listener SendCustomEvent passes to trackEvent is a separate one that dispatches
		// APP_EVENT_RESPONSE.
		EventActionListener myEventActionListener = new EventActionListener() {

			@Override
			public void onResponse(ResponseEvent responseEvent) {
				Log.d(TAG, "ONRESPONSE: " + responseEvent.toJSONString(false));
				
				dispatchStatusEventAsync(
						"RESPONSE_RECEIVED",
						responseEvent.toJSONString(false)
				);
			}
		};

		spilSdk.setOnEventReceived(myEventActionListener);

		SplashScreenCallbacks mySplashScreenCallbacks = new SplashScreenCallbacks(
				new OnSplashScreenListener() {
					@Override
					public void SplashScreenClosed() {
						// Events without data send "{}" so every splash-screen event carries
						// parseable JSON in its level.
						dispatchStatusEventAsync(
								"SPLASH_SCREEN_CLOSED",
								"{}"
						);
					}

					@Override
					public void SplashScreenError(ErrorCodes error) {
						JSONObject arguments = new JSONObject();
						try {
							if(error != null) {
								arguments.put("id", error.getId());
								arguments.put("name", error.getName());
								arguments.put("message", error.getMessage());
							}
							dispatchStatusEventAsync(
									"SPLASH_SCREEN_ERROR",
									arguments.toString()
							);
						} catch (JSONException e) {
							Log.d(TAG,
									"ERROR. Could not fire event SplashScreenError. Arguments could not be parsed as JSON"
							);
						}
					}

					@Override
					public void SplashScreenNotAvailable() {
						dispatchStatusEventAsync(
								"SPLASH_SCREEN_NOT_AVAILABLE",
								"{}"
						);
					}

					@Override
					public void SplashScreenOpen() {
						dispatchStatusEventAsync(
								"SPLASH_SCREEN_OPEN",
								"{}"
						);
					}

					@Override
					public void SplashScreenOpenShop() {
						dispatchStatusEventAsync(
								"SPLASH_SCREEN_OPEN_SHOP",
								"{}"
						);
					}
				}
		);
		spilSdk.setSplashScreenCallbacks(mySplashScreenCallbacks);


		DailyBonusCallbacks myDailyBonusCallbacks = new DailyBonusCallbacks(
				new OnDailyBonusListener() {
					@Override
					public void DailyBonusClosed() {
						dispatchStatusEventAsync(
								"DAILY_BONUS_CLOSED",
								"{}"
						);
					}

					@Override
					public void DailyBonusError(ErrorCodes error) {
						JSONObject arguments = new JSONObject();
						try {
							if(error != null) {
								arguments.put("id", error.getId());
								arguments.put("name", error.getName());
								arguments.put("message", error.getMessage());
							}
							dispatchStatusEventAsync(
									"DAILY_BONUS_ERROR",
									arguments.toString()
							);
						} catch (JSONException e) {
							Log.d(TAG,
									"ERROR. Could not fire event DailyBonusError. Arguments could not be parsed as JSON"
							);
						}
					}

					@Override
					public void DailyBonusNotAvailable() {
						dispatchStatusEventAsync(
								"DAILY_BONUS_NOT_AVAILABLE",
								"{}"
						);
					}

					@Override
					public void DailyBonusOpen() {
						dispatchStatusEventAsync(
								"DAILY_BONUS_OPEN",
								"{}"
						);
					}

					@Override
					public void DailyBonusReward(String reward) {
						// The reward string is forwarded as the SDK gives it, not wrapped in a
						// JSON object like the error events.
						dispatchStatusEventAsync(
								"DAILY_BONUS_REWARD",
								reward
						);
					}
				}
		);
		spilSdk.setDailyBonusCallbacks(myDailyBonusCallbacks);


		ImageLoadCallbacks myImageLoadCallbacks = new ImageLoadCallbacks(
				new OnImageLoadListener() {
					@Override
					public void ImageLoadFailed(ImageContext context, ErrorCodes error) {
						Log.d(TAG, "Image request failed");

						// Merges the image request context and the error into one flat object,
						// e.g.
						// {"contextId":…,"contextImageType":…,"contextImageUrl":…,"id":…,"name":…,"message":…};
						// either part is left out when its source is null, so two nulls give "{}".
						JSONObject arguments = new JSONObject();
						try {
							if(context != null) {
								arguments.put("contextId", context.getId());
								arguments.put("contextImageType", context.getImageType());
								arguments.put("contextImageUrl", context.getImageUrl());
							}
							if(error != null) {
								arguments.put("id", error.getId());
								arguments.put("name", error.getName());
								arguments.put("message", error.getMessage());
							}
							dispatchStatusEventAsync(
									"IMAGE_REQUEST_FAILED",
									arguments.toString()
							);
						} catch (JSONException e) {
							Log.d(TAG,
									"ERROR. Could not fire event ImageLoadFailed. Arguments could not be parsed as JSON"
							);
						}
					}

					@Override
					public void ImageLoadSuccess(String localPath, ImageContext context) {
						Log.d(TAG, "Downloaded Image with localPath: " + localPath);

						JSONObject arguments = new JSONObject();
						try {
							// localPath is put first and dropped by org.json if null; the context
							// fields follow the same layout as in ImageLoadFailed.
							arguments.put("localPath", localPath);
							if(context != null) {
								arguments.put("contextId", context.getId());
								arguments.put("contextImageType", context.getImageType());
								arguments.put("contextImageUrl", context.getImageUrl());
							}
							dispatchStatusEventAsync("IMAGE_REQUEST_SUCCESS", arguments.toString());
						} catch (JSONException e) {
							Log.d(TAG,
									"ERROR. Could not fire event ImageLoadSuccess. Arguments could not be parsed as JSON"
							);
						}
					}

					@Override
					public void ImagePreLoadingCompleted() {
						Log.d(TAG, "All images have been downloaded");
						dispatchStatusEventAsync("IMAGE_PRELOADING_COMPLETED", "{}");
					}
				}
		);
		spilSdk.setImageLoadCallbacks(myImageLoadCallbacks);


		// Lifecycle calls that a hosting activity would normally make
		Log.d(TAG, "Calling onCreate");
		// The SDK's lifecycle hooks run in activity order, create, start, resume, after all
		// callbacks are registered, so events raised during these calls find their listeners in
		// place.
		spilSdk.onCreate();

		Log.d(TAG, "Calling onStart");
		spilSdk.onStart();

		Log.d(TAG, "Calling onResume");
		spilSdk.onResume();


		Log.d(TAG, "Spil initialised.");

		// Runs last, once the SDK has gone through onResume.
		RequestAllDangerousPermissions();
	}


	/**
	 * Builds an Event named eventType from a flat JSON object string and sends it with trackEvent.
	 * For '{"level":3,"mode":"hard","vip":true}' the event gets level as a number, mode as a
	 * string and vip as a boolean. A null eventType sends nothing; a null or unparsable parameter
	 * string still sends the event, without custom data or with the keys read before the failure.
	 */
	void SendCustomEvent(String eventType, String jsonStringParamObject){

		Log.d(TAG, "SendCustomEvent");
		if(eventType == null) {
			Log.d(TAG, "Error: Tried to send event but event name was null. Aborting event sending.");
		} else {

			Event eventObject = new Event();
			eventObject.setName(eventType);

			if(jsonStringParamObject != null) {
				try {
					// Throws JSONException for text that is not a JSON object; the catch sits
					// inside the else branch before trackEvent, so the event is still sent.
					JSONObject jsonObjectParamListener = new JSONObject(jsonStringParamObject);

					Iterator<String> keys = jsonObjectParamListener.keys();

					while(keys.hasNext()) {
						String currentKey = keys.next();
						// get never returns Java null here: a JSON null comes back as
						// JSONObject.NULL, which matches none of the branches below and is
						// skipped, as is any other unlisted type.
						Object currentValue = jsonObjectParamListener.get(currentKey);

						if(currentValue instanceof String) {
							eventObject.addCustomData(currentKey, (String) currentValue);
						} else if(currentValue instanceof Boolean) {
							// The boxed Boolean is unwrapped to select the boolean overload of
							// addCustomData.
							eventObject.addCustomData(currentKey, ((Boolean) currentValue).booleanValue());
						} else if(	currentValue instanceof Integer ||
								currentValue instanceof Long ||
								currentValue instanceof Double ||
								currentValue instanceof Float) {
							// Numeric JSON values keep their type, so 3.7 stays 3.7 and a Long
							// keeps all its bits.
							eventObject.customData.put(currentKey, currentValue);
						} else if(currentValue instanceof JSONObject) {
							// Nested objects and arrays are passed as parsed JSON values, not as
							// re-serialised strings.
							eventObject.addCustomData(currentKey, (JSONObject) currentValue);
						} else if(currentValue instanceof JSONArray) {
							eventObject.addCustomData(currentKey, (JSONArray) currentValue);
						}
					}
				} catch (Exception e) {
					Log.d(TAG, "Event Parsing Failed");
					e.printStackTrace();
				}

			}

			// Each send gets its own listener that forwards the response's customData text as
			// APP_EVENT_RESPONSE; the event reaches trackEvent whether or not parsing succeeded.
			spilSdk.trackEvent(
					eventObject,
					new EventActionListener() {
						public void onResponse(ResponseEvent responseEvent) {
						dispatchStatusEventAsync("APP_EVENT_RESPONSE", responseEvent.customData.toString());
						}
					}
			);
		}

	}

	/**
	 * Requests an ad of the given type from the SDK.
	 */
	void RequestAd(String adType, String ormmaOverride, boolean showToast){
        Log.d(TAG, "RequestAd " + adType + " + " + ormmaOverride + ", " + showToast);

        spilSdk.requestAd(adType, ormmaOverride, showToast);
	}

    /**
     * Requests all dangerous permissions from the user.
     */
    void RequestAllDangerousPermissions() {
        Log.d(TAG, "requestAllDangerousPermissions");

        // Invoked only from SpilInit, after the SDK has been resumed.
        spilSdk.requestAllDangerousPermissions(true);
    }

	/**
	 * Requests the daily bonus from the SDK.
	 */
	void RequestDailyBonus() {
		Log.d(TAG, "RequestDailyBonus");

		spilSdk.requestDailyBonus();
	}

	void RequestImage(String id, int imageType, String imageUrl) {
		Log.d(TAG, "RequestImage");

		// Returns at once; any outcome the SDK reports through the image listener registered in
		// SpilInit reaches ActionScript as IMAGE_REQUEST_SUCCESS or IMAGE_REQUEST_FAILED.
		spilSdk.requestImage(id, imageType, imageUrl, null);
	}
	
	/**
	 * Method for manually triggering the Splash Screen.
	 */
	void RequestSplashScreen() {
		Log.d(TAG, "RequestSplashScreen");

		spilSdk.requestSplashScreen();
	}

	void RequestMoreApps() {
		Log.d(TAG, "RequestMoreApps");

		spilSdk.requestMoreApps();
	}

	/**
	 * Plays a video ad.
	 */
	void PlayVideo() {
		Log.d(TAG, "PlayVideo");

		spilSdk.playVideo();
	}

	void PlayMoreApps() {
		Log.d(TAG, "PlayMoreApps");

		spilSdk.playMoreApps();
	}

	/**
	 * Upload custom plugin information so the platform know what the game is using.
	 * @param pluginName String containing plugin name
	 * @param pluginVersion String containing plugin version
	 */
	void SetPluginInformation(String pluginName, String pluginVersion) {
		Log.d(TAG, "SetPluginInformation");

		spilSdk.setPluginInformation(pluginName, pluginVersion);
	}

	/**
	 * Allows adding the option to change the App Package Name used by the SDK.
	 *
	 * @param bundleName String containing the custom PackageName the SDK should use.
	 */
	void SetCustomBundleId(String bundleName) {
		Log.d(TAG, "SetCustomBundleId");

		// The bridge exposes this under the bundle id name used by ffiSetCustomBundleId while the
		// SDK setter takes it as the application package name.
		spilSdk.setApplicationPackageName(bundleName);
	}

	/**
	 * Returns a Json Object String containing the "ConfigData" of the game.
	 */
	String GetConfigAll() {
		Log.d(TAG, "GetConfigAll");
		// Returns the SDK string unchanged, null included; the ffi wrapper decides how null
		// reaches ActionScript, and the other getters below behave the same way.
		return spilSdk.getConfigAll();
	}

	/**
	 * Returns the value of a specific key from the "ConfigData" of the game.
	 */
	String GetConfigValue(String key) {
		Log.d(TAG, "GetConfigValue");
		return spilSdk.getConfigValue(key);
	}

	/**
	 * Returns a String with all packages.
	 */
	String GetAllPackages() {
		Log.d(TAG, "GetAllPackages");
		return spilSdk.getAllPackages();
	}

	/**
	 * Returns a String with a single package.
	 */
	String GetPackage(String packageId) {
		Log.d(TAG, "GetPackage");
		return spilSdk.getPackage(packageId);
	}

	/**
	 * Returns a String with a single promotion.
	 */
	String GetPromotion(String promotionId) {
		Log.d(TAG, "GetPromotion");
		return spilSdk.getPromotion(promotionId);
	}

	/**
	 * Requests the packages from the SDK.
	 */
	void RequestPackages() {
		Log.d(TAG, "RequestPackages");

		spilSdk.requestPackages();
	}

	/**
	 * Gets the Spil user id of this app.
	 */
	String GetSpilUID() {
		Log.d(TAG, "GetSpilUID");

		return spilSdk.getSpilUID();
	}

	/**
	 * Sets a custom user ID and user provider.
	 * 
	 * @param userId
	 *            that the developer has provided for its user
	 * @param userProvider
	 *            that developers has provided for its user
	 */
	void SetUserId(String userId, String userProvider) {
		Log.d(TAG, "SetUserId");

		spilSdk.setUserId(userId, userProvider);
	}

	/**
	 * Gets the ID that the developer has given to this user.
	 */
	String GetUserId() {
		Log.d(TAG, "GetUserId");

		return spilSdk.getUserId();
	}

	/**
	 * Gets the PROVIDER that the developer has given to this user.
	 */
	String GetUserProvider() {
		Log.d(TAG, "GetUserProvider");

		return spilSdk.getUserProvider();
	}

	/**
	 * Sets the private game state
	 * 
	 * @param json The new PrivateGameState
	 */
	void SetPrivateGameState(String json) {
		Log.d(TAG, "SetPrivateGameState");

		// Only the JSON string is supplied; the SDK's second parameter receives null.
		spilSdk.setPrivateGameState(json, null);
	}

	/**
	 * Gets the private game state
	 * 
	 * @return privateGameState
	 */
	String GetPrivateGameState() {
		Log.d(TAG, "GetPrivateGameState");

		return spilSdk.getPrivateGameState();
	}

	/**
	 * Sets the public game state
	 * 
	 * @param json public GameState
	 */
	void SetPublicGameState(String json) {
		Log.d(TAG, "SetPublicGameState");

		spilSdk.setPublicGameState(json, null);
	}

	/**
	 * Gets the public game state
	 * 
	 * @return publicGameState
	 */
	String GetPublicGameState() {
		Log.d(TAG, "GetPublicGameState");

		return spilSdk.getPublicGameState();
	}

	/**
	 * Requests the game state of another user.
	 */
	void GetOtherUsersGameState(String userId, String userProvider) {
		Log.d(TAG, "GetOtherUsersGameState");

		// The two parameters keep the order used by ffiGetOtherUsersGameState: user id, then
		// provider.
		spilSdk.requestOtherUsersGameState(userId, userProvider);
	}

	/**
	 * Returns the Spil game data.
	 */
	String GetSpilGameData() {
		Log.d(TAG, "GetSpilGameData");

		return spilSdk.getSpilGameData();
	}

	/**
	 * Retrieve a wallet from Spil
	 */
	String GetWallet() {
		Log.d(TAG, "GetWallet");

		return spilSdk.getWallet();
	}

	/**
	 * Retrieve an inventory from Spil
	 */
	String GetInventory() {
		Log.d(TAG, "GetInventory");

		return spilSdk.getInventory();
	}

	/**
	 * Adds amount of a specific currency with specified currencyId.
	 */
	void AddCurrencyToWallet(int currencyId, int quantity, String details, String category,
							 String subCategory, String metaData) {
		Log.d(TAG, "AddCurrencyToWallet");

		// Arguments pass through unchanged; no range check is made here, so a zero or negative
		// quantity reaches the SDK as given.
		spilSdk.addCurrencyToWallet(currencyId, quantity, details, category, subCategory, metaData);
	}

	/**
	 * Subtracts amount of a specific currency with specified currencyId.
	 */
	void SubtractCurrencyFromWallet(int currencyId, int quantity, String details, String category,
									String subCategory, String metaData) {
		Log.d(TAG, "SubtractCurrencyFromWallet");

		// Same pass-through as AddCurrencyToWallet; the subtraction is chosen by the SDK method,
		// not by negating quantity here.
		spilSdk.subtractCurrencyFromWallet(currencyId, quantity, details, category, subCategory,
				metaData
		);
	}

	/**
	 * Adds amount of a specific item
	 */
	void AddItemToInventory(int itemId, int quantity, String details, String category,
							String subCategory, String metaData) {
		Log.d(TAG, "AddItemToInventory");

		spilSdk.addItemToInventory(itemId, quantity, details, category, subCategory, metaData);
	}

	/**
	 * Subtracts amount of a specific item
	 */
	void SubtractItemFromInventory(int itemId, int quantity, String details, String category,
								   String subCategory, String metaData) {
		Log.d(TAG, "SubtractItemFromInventory");

		spilSdk.subtractItemFromInventory(itemId, quantity, details, category, subCategory,
				metaData
		);
	}

	/**
	 * Buys a bundle of currencies or items at once
	 */
	void BuyBundle(int bundleId, String details, String category, String subCategory, String metaData) {
		Log.d(TAG, "BuyBundle");

		spilSdk.buyBundle(bundleId, details, category, subCategory, metaData);
	}

	/**
	 * Triggers an update of the player data.
	 */
	void UpdatePlayerData(){
		Log.d(TAG, "UpdatePlayerData");

		spilSdk.updatePlayerData();
	}

	/**
	 * Clears the SDK disk cache.
	 */
	void ClearDiskCache() {
		Log.d(TAG, "ClearDiskCache");

		spilSdk.clearDiskCache();
	}

	/**
	 * Resets the player data
	 */
	void ResetPlayerData() {
		Log.d(TAG, "ResetPlayerData");

		spilSdk.resetPlayerData();
	}

	/**
	 * Resets the inventory
	 */
	void ResetInventory() {
		Log.d(TAG, "ResetInventory");

		spilSdk.resetInventory();
	}

	/**
	 * Resets the wallet
	 */
	void ResetWallet() {
		Log.d(TAG, "ResetWallet");

		spilSdk.resetWallet();
	}

	/**
	 * Get the image path of the image for the requested image id.
	 */
	String GetImagePath(String id){
		Log.d(TAG, "GetImagePath");

		return spilSdk.getImagePath(id);
	}

	/**
	 * Preloads the images of all items and bundles.
	 */
	void PreloadItemAndBundleImages(){
		Log.d(TAG, "PreloadItemAndBundleImages");

		spilSdk.preloadItemAndBundleImages();
	}

	/**
	 * Makes a register request to the Spil API of the device for push notifications.
	 * @param regToken A registration token for push notifications.
	 */
	void RegisterDevice(String regToken){
		Log.d(TAG, "RegisterDevice");

		// Called only from ffiRegisterDevice after its length and null checks, so regToken is
		// never null when reached from ActionScript.
		spilSdk.registerDevice(regToken);
	}

	/**
	 * Only logs the call.
	 */
	void ClosedParentalGate(boolean adShow) {
		Log.d(TAG, "ClosedParentalGate");
	}

	/**
	 * Only logs the call.
	 */
	void SetShowToastOnVideoReward(boolean showToast) {
		Log.d(TAG, "SetShowToastOnVideoReward");
	}


	/**
	 * Base for most bridge entries: subclasses implement callInternal, and call wraps it so that
	 * any Exception, checked FRE errors, index errors and NullPointerException alike, is logged
	 * and turned into a null result instead of escaping to the runtime. Being an inner class, each
	 * instance is tied to the SpilExtensionContext that created it.
	 */
	abstract class SPFREFunction implements FREFunction{
		/**
		 * Typed reference to the enclosing context; callInternal uses it as this.context because
		 * its own context parameter is only an FREContext.
		 */
		protected SpilExtensionContext context = null;

		public SPFREFunction() {
			this.context = SpilExtensionContext.this;
		}

		public FREObject call(FREContext context, FREObject[] args) {
			FREObject result = null;
			try {
				result = callInternal(context, args);
			} catch (Exception e) {
				Log.d(TAG, "FFI Call failed-:" + e.getMessage());
				// getMessage may be null; String.valueOf turns it into the text "null" for the
				// error-level line, while the debug line above concatenates it directly.
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			// result stays null on failure, which reaches ActionScript as null, so callers cannot
			// tell a failed call from a getter that returned nothing.
			return result;
		}

		/**
		 * Declares the FRE exceptions that argument conversions such as getAsString, getAsInt and
		 * getAsBool can throw.
		 */
		protected abstract FREObject callInternal(FREContext context, FREObject[] args) throws
				FREWrongThreadException,
				IllegalStateException, FRETypeMismatchException, FREInvalidObjectException;
	}
}
