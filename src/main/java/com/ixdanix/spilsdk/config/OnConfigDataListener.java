package com.ixdanix.spilsdk.config;

/**
 * Listener for the config data events of the SDK
 */
public interface OnConfigDataListener
{
	void ConfigDataUpdated();
}
