/*
 * Checks the daily bonus and splash screen overlays, each a WebView in a dialog. The page helper
 * finds that WebView, checks that it loaded the expected file from the backend's /files/ and
 * returns the object registered as the page's SpilSdk JavaScript interface, whose methods the
 * tests call as the page would. The backend answers from its data files unless answer() or
 * answerNextWith() replaces the answer.
 */
package com.ixdanix.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixdanix.spilsdk.web.WebOverlay;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;

public class WebOverlayTest extends StartedRuntime
{
	/** The open overlay's page interface, after checking the page it shows */
	private WebOverlay.PageInterface page(String file)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The WebView is the first child of the dialog's content view.
		WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(runtime.backend.baseUrl() + "/files/" + file, shadowOf(webView).getLastLoadedUrl());
		return (WebOverlay.PageInterface) shadowOf(webView).getJavascriptInterface("SpilSdk");
	}

	@Test
	public void dailyBonusOpensGivesTheRewardAndClosesOnBack() throws Exception
	{
		runtime.call("ffiRequestDailyBonus");
		runtime.await("DAILY_BONUS_OPEN");
		page("dailybonus.html").collectReward("{\"amount\":100}");
		assertEquals("{\"amount\":100}", runtime.await("DAILY_BONUS_REWARD"));

		runtime.call("ffiOnBack");
		runtime.await("DAILY_BONUS_CLOSED");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void splashScreenOpensTheShopAndCloses() throws Exception
	{
		// The URL is built from baseUrl because the backend picks its port when it starts.
		runtime.backend.answer("requestSplashScreen", "{\"name\":\"splashscreen\",\"data\":{\"url\":\"" + runtime.backend.baseUrl() + "/files/splashscreen.html\"}}");
		runtime.call("ffiRequestSplashScreen");
		runtime.await("SPLASH_SCREEN_OPEN");
		WebOverlay.PageInterface page = page("splashscreen.html");
		page.openShop();
		runtime.await("SPLASH_SCREEN_OPEN_SHOP");
		page.close();
		runtime.await("SPLASH_SCREEN_CLOSED");
	}

	@Test
	public void noPageIsNotAvailableAndAFailedRequestAnError() throws Exception
	{
		// With no answer set, the splash request must report not available; a daily bonus answer
		// whose data holds no url must likewise report not available.
		runtime.call("ffiRequestSplashScreen");
		runtime.await("SPLASH_SCREEN_NOT_AVAILABLE");
		runtime.backend.answer("requestDailyBonus", "{\"name\":\"dailyBonus\",\"data\":{}}");
		runtime.call("ffiRequestDailyBonus");
		runtime.await("DAILY_BONUS_NOT_AVAILABLE");

		// answerNextWith queues a status for the next request only, so it is queued again before
		// the second call; each 500 must come back as its overlay's server error.
		runtime.backend.answerNextWith(HttpURLConnection.HTTP_INTERNAL_ERROR);
		runtime.call("ffiRequestDailyBonus");
		assertEquals("DailyBonusServerError", new JSONObject(runtime.await("DAILY_BONUS_ERROR")).getString("name"));
		runtime.backend.answerNextWith(HttpURLConnection.HTTP_INTERNAL_ERROR);
		runtime.call("ffiRequestSplashScreen");
		assertEquals("SplashScreenServerError", new JSONObject(runtime.await("SPLASH_SCREEN_ERROR")).getString("name"));
	}
}
