/*
 * Replacement for com.github.airk.trigger's Job, which no registry here serves: an action with the
 * conditions under which the Trigger runs it. Its network type is one of JobInfo's: NONE needs no
 * network, ANY any connected network, UNMETERED an unmetered one. Past its deadline a job runs
 * whatever the network.
 */
package com.github.airk.trigger;

import android.app.job.JobInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Job
{
	final String tag;
	final ContextAction action;
	private int networkType;
	private long deadline = Long.MAX_VALUE;
	ThreadSpace threadSpace = ThreadSpace.MAIN;

	public Job(boolean persistAfterReboot, String tag, ContextAction action)
	{
		this.tag = tag;
		this.action = action;
	}

	public Job networkType(int networkType)
	{
		this.networkType = networkType;
		return this;
	}

	public Job deadline(long deadline)
	{
		this.deadline = deadline;
		return this;
	}

	public Job attachOn(ThreadSpace threadSpace)
	{
		this.threadSpace = threadSpace;
		return this;
	}

	boolean isReady(Context context)
	{
		if(networkType == JobInfo.NETWORK_TYPE_NONE || System.currentTimeMillis() >= deadline)
			return true;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		return network != null && network.isConnected() && (networkType == JobInfo.NETWORK_TYPE_ANY || !cm.isActiveNetworkMetered());
	}
}
