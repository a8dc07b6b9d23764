/*
 * Replacement for com.github.airk.trigger's Trigger, which no registry here serves. It keeps the
 * scheduled jobs (one per tag) and runs each once its conditions hold: when it is scheduled, and
 * again whenever Android reports a change of connectivity.
 */
package com.github.airk.trigger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Trigger
{
	private static Trigger instance;

	private final Context context;
	private final List<Job> jobs = new ArrayList<>();

	private Trigger(Context context)
	{
		this.context = context.getApplicationContext();
		this.context.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				runReadyJobs();
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * The Trigger of the app that the context belongs to
	 */
	public static synchronized Trigger getInstance(Context context)
	{
		if(instance == null || instance.context != context.getApplicationContext())
			instance = new Trigger(context);
		return instance;
	}

	/**
	 * Schedules a job, replacing a pending one with the same tag, and runs it at once if its
	 * conditions already hold.
	 */
	public void schedule(Job job)
	{
		synchronized(jobs)
		{
			for(Iterator<Job> it = jobs.iterator(); it.hasNext();)
			{
				if(it.next().tag.equals(job.tag))
					it.remove();
			}
			jobs.add(job);
		}
		runReadyJobs();
	}

	private void runReadyJobs()
	{
		List<Job> ready = new ArrayList<>();
		synchronized(jobs)
		{
			for(Iterator<Job> it = jobs.iterator(); it.hasNext();)
			{
				Job job = it.next();
				if(job.isReady(context))
				{
					it.remove();
					ready.add(job);
				}
			}
		}

		for(final Job job : ready)
		{
			Runnable runnable = new Runnable()
			{
				@Override
				public void run()
				{
					job.action.run(context);
				}
			};

			if(job.threadSpace == ThreadSpace.BACKGROUND)
				new Thread(runnable).start();
			else
				new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
