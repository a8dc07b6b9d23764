/*
 * Sends an event when the device reports an active network, and otherwise stores it for a
 * scheduled background retry. When online, addJob starts a DataSender for the event. If the SDK's
 * persistence list is not empty, it also copies that list out under a lock on the list, clears it
 * and starts one sender for each stored event. When offline, events that are not heartbeats are
 * marked queued. Each one is checked against the persistence list and the recent sent events and
 * added only if no match is found. PersistJob later drains the list the same way.
 */
package com.ixdanix.spilsdk.sender;

import android.app.job.JobInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.github.airk.trigger.ContextAction;
import com.github.airk.trigger.Job;
import com.github.airk.trigger.ThreadSpace;
import com.github.airk.trigger.Trigger;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.HeartbeatEvent;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

/**
 * DataSenderJob class used to start up different or new DataSender threads
 * and assign events to them for sending to Spil Games
 * 
 *
 */
public class DataSenderJob
{
	
	/**
	 * Returns false when there is no active network info, so a device with no network at all
	 * counts as offline.
	 */
	private boolean isNetworkConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}
	
	/**
	 * Add a DataSender job that runs in a thread
	 * 
	 * @param context - the Context used to access the SDK
	 * @param event - The Event data needed
	 * @param trigger - the Trigger used to schedule persisted events
	 * @param actionListener - an event listener or null
	 */
	public void addJob(final Context context, final Event event, final Trigger trigger, final EventActionListener actionListener)
	{
		LoggingUtil.v("Called DataSenderJob.addJob(Trigger trigger, Event event, final EventActionListener actionListener)");
		
		if(isNetworkConnected(context))
		{
			DataSender messenger = new DataSender(context);

			messenger.setEvent(event);
		
			messenger.setActionListener(actionListener);
		
	        try {
	        	// The sender runs POST on a background thread and reports to actionListener in
	        	// onPostExecute.
	        	messenger.execute();
	        } catch (InternalError e) {
	            e.printStackTrace();
	        }

	        // Stored events are sent without a listener, since only the new event's sender gets
	        // one.
	        if(!SpilSdk.getInstance(context).getPersistenceEventDataList().isEmpty())
	        {
		        synchronized (SpilSdk.getInstance(context).getPersistenceEventDataList()) //Thread safe
		        {
		        	LoggingUtil.d("Flushing persistence event list!");
		        	
		        	// Copying before clearing lets the senders keep their events after the shared
		        	// list is emptied; every sender is started while the lock is held.
		        	ArrayList<Event> tempEventList = new ArrayList<>();
		        	
		        	for(int x=0; x < SpilSdk.getInstance(context).getPersistenceEventDataList().size(); x++)
		        		tempEventList.add(SpilSdk.getInstance(context).getPersistenceEventDataList().get(x));
		        	
		        	SpilSdk.getInstance(context).clearPersistenceEventDataList();
		        	
		        	for(int x=0; x < tempEventList.size(); x++)
		        	{
		        		DataSender secondMessenger = new DataSender(context);
		        		
		        		secondMessenger.setEvent(tempEventList.get(x));
		        		
		        		secondMessenger.execute();
		        	}
		        }
	        }
		}
		else
		{
			// Heartbeat events are dropped when offline rather than stored.
			if(!(isNetworkConnected(context)) && !(event instanceof HeartbeatEvent))
			{
				boolean duplicateFound = false;
				
				// Queued is set before the duplicate checks, so the event compares equal to stored
				// copies that were also marked queued. For example, an event named X with
				// timestamp 1000 that is already in the list is not added again.
				event.setQueued(true);
				
				for(int x=0; x < SpilSdk.getInstance(context).getPersistenceEventDataList().size(); x++)
				{
					if(event.getTimestamp() == SpilSdk.getInstance(context).getPersistenceEventDataList().get(x).getTimestamp() &&
					   event.isQueued() == SpilSdk.getInstance(context).getPersistenceEventDataList().get(x).isQueued() &&
					   event.getName().equals(SpilSdk.getInstance(context).getPersistenceEventDataList().get(x).getName()))
					{
						duplicateFound = true;
						LoggingUtil.d("Duplicate Event detected before scheduling: " + event.toString());
					}
				}
				
				// The same match on timestamp, queued flag and name is also run against events
				// already sent.
				for(int x=0; x < SpilSdk.getInstance(context).getRecentSentEvents().list.size(); x++)
				{
					if(event.getTimestamp() == SpilSdk.getInstance(context).getRecentSentEvents().list.get(x).getTimestamp() &&
					   event.isQueued() == SpilSdk.getInstance(context).getRecentSentEvents().list.get(x).isQueued() &&
					   event.getName().equals(SpilSdk.getInstance(context).getRecentSentEvents().list.get(x).getName()))
					{
						duplicateFound = true;
						LoggingUtil.d("Duplicate Event detected in recent events: " + event.toString());
					}
				}
				
				if(!duplicateFound)
				{
					SpilSdk.getInstance(context).addToPersistenceEventDataList(event);
					
		   		 	// A size below 2 after adding means the list was empty before. The first
		   		 	// offline event gives size 1 and schedules a job; a second gives size 2 and
		   		 	// waits for that job, which sends the whole list.
		   		 	if(SpilSdk.getInstance(context).getPersistenceEventDataList().size() < 2)
		   		 	{
		   		 		// The job waits for any network type and has a deadline of 604800000 ms,
		   		 		// which is seven days.
		   		 		trigger.schedule(new Job(true, "spilEvents", new PersistJob())
					   	 .networkType(JobInfo.NETWORK_TYPE_ANY)
					   	 .deadline(System.currentTimeMillis() + 604800000L) //7 days from now
					   	 .attachOn(ThreadSpace.BACKGROUND));
		   		 	}
				}
			}
		}
	}
	
	/**
	 * Job that sends events stored in persistence and removes them from the list
	 * 
	 */
	public static class PersistJob extends ContextAction 
	{
		@Override
		protected void act(Context context)
		{
			   // Works like addJob's flush but clears the list directly instead of through
			   // clearPersistenceEventDataList.
			   synchronized (SpilSdk.getInstance(context).getPersistenceEventDataList()) //Thread safe
			   {
				   ArrayList<Event> tempEventList = new ArrayList<>();
		        	
		        	for(int x=0; x < SpilSdk.getInstance(context).getPersistenceEventDataList().size(); x++)
		        		tempEventList.add(SpilSdk.getInstance(context).getPersistenceEventDataList().get(x));
		        	
		        	SpilSdk.getInstance(context).getPersistenceEventDataList().clear();
		        	
		        	for(int x=0; x < tempEventList.size(); x++)
		        	{
		        		DataSender secondMessenger = new DataSender(context);
		        		
		        		secondMessenger.setEvent(tempEventList.get(x));
		        		
		        		secondMessenger.execute();
		        	}
			   }
		}
	}
}
