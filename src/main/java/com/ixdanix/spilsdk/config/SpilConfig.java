package com.ixdanix.spilsdk.config;

import android.content.Context;

/**
 * The SDK's settings, read from system properties:
 * spil.subdomain (the production subdomain, "apptracking" unless set),
 * spil.debugMode ("true" marks every event as sent in debug mode) and
 * spil.environmentUrl (host, port and path of another backend, such as a local one, to send the
 * events to instead of production).
 */
public class SpilConfig
{
	private static SpilConfig instance;

	public static synchronized SpilConfig getInstance(Context context)
	{
		if(instance == null)
			instance = new SpilConfig();
		return instance;
	}

	public String getSpilSubdomain()
	{
		return System.getProperty("spil.subdomain", "apptracking");
	}

	public boolean isDebugModeEnabled()
	{
		return Boolean.parseBoolean(System.getProperty("spil.debugMode", "false"));
	}

	/**
	 * @return the URL of the backend to use instead of production, or null for production
	 */
	public String getEnvironmentUrl()
	{
		return System.getProperty("spil.environmentUrl");
	}
}
