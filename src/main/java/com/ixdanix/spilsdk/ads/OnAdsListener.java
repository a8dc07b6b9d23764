package com.ixdanix.spilsdk.ads;

/**
 * Listener for the ad events of the SDK
 */
public interface OnAdsListener
{
	void AdAvailable(String type);

	void AdNotAvailable(String type);

	void AdStart();

	void AdFinished(String response);
}
