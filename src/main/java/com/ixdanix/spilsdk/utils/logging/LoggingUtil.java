package com.ixdanix.spilsdk.utils.logging;

import android.util.Log;

/**
 * Logging of the SDK, under one tag
 */
public class LoggingUtil
{
	public static final String TAG = "SpilSDK";

	/**
	 * Logs a verbose message, such as a method being called
	 */
	public static void v(String message)
	{
		Log.v(TAG, message);
	}

	/**
	 * Logs a debug message
	 */
	public static void d(String message)
	{
		Log.d(TAG, message);
	}

	/**
	 * Logs an informational message
	 */
	public static void i(String message)
	{
		Log.i(TAG, message);
	}

	/**
	 * Logs a warning
	 */
	public static void w(String message)
	{
		Log.w(TAG, message);
	}
}
