/*
 * Stand-in for the AIR runtime's FREContext (com.adobe.fre). The AIR runtime is a host program
 * that no registry serves; this plain stand-in carries only the members that the extension calls,
 * plus bind(), with which the program playing the runtime (the example and the tests) hands the
 * context its activity and receives its status events.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext
{
	/** Receives what the context dispatches, as the runtime would hand it to ActionScript. */
	public interface StatusEventListener
	{
		void onStatusEvent(String code, String level);
	}

	private Activity activity;
	private StatusEventListener statusEventListener;

	/**
	 * Called by the runtime when it creates the context.
	 */
	public void bind(Activity activity, StatusEventListener statusEventListener)
	{
		this.activity = activity;
		this.statusEventListener = statusEventListener;
	}

	public Activity getActivity()
	{
		return activity;
	}

	public void dispatchStatusEventAsync(String code, String level)
	{
		if(statusEventListener != null)
			statusEventListener.onStatusEvent(code, level);
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();
}
