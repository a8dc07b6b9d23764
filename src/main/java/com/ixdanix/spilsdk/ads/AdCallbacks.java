package com.ixdanix.spilsdk.ads;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * Rewarded video and more-apps ads callbacks: the SDK calls these, and each forwards to the registered listener
 */
public class AdCallbacks
{
	private final OnAdsListener listener;

	public AdCallbacks(OnAdsListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Forwards AdAvailable to the listener
	 */
	public void AdAvailable(String type)
	{
		LoggingUtil.v("Called AdCallbacks.AdAvailable(String type)");

		listener.AdAvailable(type);
	}

	/**
	 * Forwards AdNotAvailable to the listener
	 */
	public void AdNotAvailable(String type)
	{
		LoggingUtil.v("Called AdCallbacks.AdNotAvailable(String type)");

		listener.AdNotAvailable(type);
	}

	/**
	 * Forwards AdStart to the listener
	 */
	public void AdStart()
	{
		LoggingUtil.v("Called AdCallbacks.AdStart()");

		listener.AdStart();
	}

	/**
	 * Forwards AdFinished to the listener
	 */
	public void AdFinished(String response)
	{
		LoggingUtil.v("Called AdCallbacks.AdFinished(String response)");

		listener.AdFinished(response);
	}
}
