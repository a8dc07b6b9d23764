package com.ixdanix.spilsdk.events;

import com.ixdanix.spilsdk.events.response.ResponseEvent;

/**
 * Listener for the response to an event sent to the backend
 */
public interface EventActionListener
{
	void onResponse(ResponseEvent responseEvent);
}
