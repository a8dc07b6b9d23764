package com.ixdanix.spilsdk.events.response;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's answer to an event: the name and type of the response, its action and data,
 * and the custom data that the game reads
 */
public class ResponseEvent
{
	public JSONObject customData = new JSONObject();

	private String name;
	private String type;
	private String action;
	private JSONObject data = new JSONObject();

	/**
	 * Builds a ResponseEvent from the backend's JSON answer. An empty or unreadable answer still
	 * gives an event, with empty data and custom data.
	 *
	 * @param response the backend's answer, as sent
	 * @return the ResponseEvent
	 */
	public static ResponseEvent Build(String response)
	{
		LoggingUtil.v("Called ResponseEvent.Build(String response)");

		ResponseEvent responseEvent = new ResponseEvent();
		if(response == null || response.isEmpty())
			return responseEvent;

		try
		{
			JSONObject json = new JSONObject(response);
			responseEvent.name = json.optString("name", null);
			responseEvent.type = json.optString("type", null);
			responseEvent.action = json.optString("action", null);

			JSONObject data = json.optJSONObject("data");
			if(data != null)
				responseEvent.data = data;

			JSONObject customData = json.optJSONObject("customData");
			if(customData != null)
				responseEvent.customData = customData;
		}
		catch (JSONException e)
		{
			LoggingUtil.w("Response could not be read: " + response);
		}
		return responseEvent;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getAction()
	{
		return action;
	}

	public JSONObject getData()
	{
		return data;
	}

	/**
	 * The response as a JSON string
	 *
	 * @param withData whether data is included beside name, type, action and customData
	 * @return the JSON string
	 */
	public String toJSONString(boolean withData)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("name", name);
			json.put("type", type);
			json.put("action", action);
			json.put("customData", customData);
			if(withData)
				json.put("data", data);
		}
		catch (JSONException e)
		{
			LoggingUtil.w("Response could not be written: " + e.getMessage());
		}
		return json.toString();
	}
}
