package com.ixdanix.spilsdk.web;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The SDK's web overlay for the daily bonus and the splash screen: a dialog over the activity with
 * a web view showing the backend's page. The page calls the SDK through its JavaScript object
 * "SpilSdk" (close, collectReward, openShop); the listener hears these calls and the closing.
 */
public class WebOverlay extends Dialog
{
	/**
	 * Hears the page's calls and the overlay's closing
	 */
	public interface Listener
	{
		void onClosed();

		default void onReward(String rewardData)
		{
		}

		default void onOpenShop()
		{
		}
	}

	/**
	 * The JavaScript interface that the page calls as "SpilSdk"
	 */
	public class PageInterface
	{
		/**
		 * Closes the overlay
		 */
		@JavascriptInterface
		public void close()
		{
			dismiss();
		}

		/**
		 * Hands the daily bonus reward, as JSON, to the game
		 */
		@JavascriptInterface
		public void collectReward(String rewardData)
		{
			listener.onReward(rewardData);
		}

		/**
		 * Asks the game to open its shop
		 */
		@JavascriptInterface
		public void openShop()
		{
			listener.onOpenShop();
		}
	}

	private final Listener listener;

	/**
	 * Builds the overlay on the page's address; show() opens it
	 *
	 * @param context the activity
	 * @param url the page's address
	 * @param listener hears the page's calls and the closing
	 */
	public WebOverlay(Context context, String url, final Listener listener)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.listener = listener;

		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new PageInterface(), "SpilSdk");
		webView.loadUrl(url);
		setContentView(webView);
		setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				listener.onClosed();
			}
		});
	}
}
