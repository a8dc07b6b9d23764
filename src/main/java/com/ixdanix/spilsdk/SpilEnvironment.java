package com.ixdanix.spilsdk;

/**
 * Where the SDK sends its events. In production the configured subdomain stands in front of the
 * URL; any other environment is a host (and port) of its own.
 */
public class SpilEnvironment
{
	public static final SpilEnvironment PRODUCTION = new SpilEnvironment("production", ".ixdanix.com/v1/native-events/event/android/");

	private final String name;
	private final String url;

	public SpilEnvironment(String name, String url)
	{
		this.name = name;
		this.url = url;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * The URL without scheme, ending in "/", to which the package name and event name are added
	 */
	public String getURL()
	{
		return url;
	}
}
