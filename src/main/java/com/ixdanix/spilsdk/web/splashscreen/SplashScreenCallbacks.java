package com.ixdanix.spilsdk.web.splashscreen;

import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * Splash screen callbacks: the SDK calls these, and each forwards to the registered listener
 */
public class SplashScreenCallbacks
{
	private final OnSplashScreenListener listener;

	public SplashScreenCallbacks(OnSplashScreenListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Forwards SplashScreenOpen to the listener
	 */
	public void SplashScreenOpen()
	{
		LoggingUtil.v("Called SplashScreenCallbacks.SplashScreenOpen()");

		listener.SplashScreenOpen();
	}

	/**
	 * Forwards SplashScreenNotAvailable to the listener
	 */
	public void SplashScreenNotAvailable()
	{
		LoggingUtil.v("Called SplashScreenCallbacks.SplashScreenNotAvailable()");

		listener.SplashScreenNotAvailable();
	}

	/**
	 * Forwards SplashScreenError to the listener
	 */
	public void SplashScreenError(ErrorCodes errorCode)
	{
		LoggingUtil.v("Called SplashScreenCallbacks.SplashScreenError(ErrorCodes errorCode)");

		listener.SplashScreenError(errorCode);
	}

	/**
	 * Forwards SplashScreenClosed to the listener
	 */
	public void SplashScreenClosed()
	{
		LoggingUtil.v("Called SplashScreenCallbacks.SplashScreenClosed()");

		listener.SplashScreenClosed();
	}

	/**
	 * Forwards SplashScreenOpenShop to the listener
	 */
	public void SplashScreenOpenShop()
	{
		LoggingUtil.v("Called SplashScreenCallbacks.SplashScreenOpenShop()");

		listener.SplashScreenOpenShop();
	}
}
