package com.ixdanix.spilsdk.config;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * Config data callbacks: the SDK calls these, and each forwards to the registered listener
 */
public class ConfigDataCallbacks
{
	private final OnConfigDataListener listener;

	public ConfigDataCallbacks(OnConfigDataListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Forwards ConfigDataUpdated to the listener
	 */
	public void ConfigDataUpdated()
	{
		LoggingUtil.v("Called ConfigDataCallbacks.ConfigDataUpdated()");

		listener.ConfigDataUpdated();
	}
}
