package com.ixdanix.spilsdk.web.splashscreen;

import com.ixdanix.spilsdk.utils.error.ErrorCodes;

/**
 * Listener for the splash screen events of the SDK
 */
public interface OnSplashScreenListener
{
	void SplashScreenOpen();

	void SplashScreenNotAvailable();

	void SplashScreenError(ErrorCodes errorCode);

	void SplashScreenClosed();

	void SplashScreenOpenShop();
}
