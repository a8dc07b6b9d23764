package com.ixdanix.spilsdk.events;

/**
 * The heartbeat event, which is dropped rather than kept while the device is offline
 */
public class HeartbeatEvent extends Event
{
	public HeartbeatEvent()
	{
		setName("heartBeat");
	}
}
