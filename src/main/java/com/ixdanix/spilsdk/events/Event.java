package com.ixdanix.spilsdk.events;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event sent to the backend: its name, the data the SDK fills in, the game's custom data, the
 * time it was made, whether it was queued and why it had to be sent again
 */
public class Event
{
	public JSONObject data = new JSONObject();
	public JSONObject customData = new JSONObject();

	private String name;
	private long timestamp = System.currentTimeMillis();
	private boolean queued;
	private String retryReason;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public boolean isQueued()
	{
		return queued;
	}

	public void setQueued(boolean queued)
	{
		this.queued = queued;
	}

	public boolean hasRetryReason()
	{
		return retryReason != null;
	}

	public String getRetryReason()
	{
		return retryReason;
	}

	public void setRetryReason(String retryReason)
	{
		this.retryReason = retryReason;
	}

	/**
	 * Adds a String value to the custom data
	 */
	public void addCustomData(String key, String value)
	{
		putCustomData(key, value);
	}

	/**
	 * Adds a boolean value to the custom data
	 */
	public void addCustomData(String key, boolean value)
	{
		putCustomData(key, value);
	}

	/**
	 * Adds an int value to the custom data
	 */
	public void addCustomData(String key, int value)
	{
		putCustomData(key, value);
	}

	/**
	 * Adds a JSON object to the custom data
	 */
	public void addCustomData(String key, JSONObject value)
	{
		putCustomData(key, value);
	}

	/**
	 * Adds a JSON array to the custom data
	 */
	public void addCustomData(String key, JSONArray value)
	{
		putCustomData(key, value);
	}

	private void putCustomData(String key, Object value)
	{
		try
		{
			customData.put(key, value);
		}
		catch (JSONException e)
		{
			LoggingUtil.w("Could not add custom data " + key + ": " + e.getMessage());
		}
	}

	@Override
	public String toString()
	{
		return "Event{name=" + name + ", data=" + data + ", customData=" + customData + ", ts=" + timestamp + ", queued=" + queued + ", retryReason=" + retryReason + "}";
	}
}
