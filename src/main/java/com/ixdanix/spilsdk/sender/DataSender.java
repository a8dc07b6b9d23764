package com.ixdanix.spilsdk.sender;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdanix.spilsdk.SpilEnvironment;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.config.SpilConfig;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

/**
 * DataSender Class used to send event data to Spil Games.
 * This Class also creates an event received from Spil Games
 * 
 */
public class DataSender extends AsyncTask<String, Void, String> 
{
	/**
	 * Runs one POST per instance. setEvent must be called before execute, because POST reads the
	 * event without a null check.
	 */
	private EventActionListener actionListener;
	private Context context;
	private Event event;
	private int responseCode;
	
	
	public DataSender(Context context)
	{
		this.context = context;
	}
	
	/**
	 *  POST data to an Event Source
	 * 
	 * @return A server response if applicable
	 */
	private String POST() 
	{
		LoggingUtil.v("Called DataSender.POST(String param)");
		
		String response = "";
		String responseErrorString = null;
		
		HttpsURLConnection conn = null;
		try 
		{
			//Setting connection parameters
			String retryReason = "";
			if(event.hasRetryReason())
				retryReason = "&retryreason=" + event.getRetryReason();
			
			// Unencoded copy kept only for the log. The request body below is the URL-encoded form
			// of the same fields.
			String eventLogString = "SpilSDKEvent: " +
									"name=" + event.getName() +
									"&data=" + event.data.toString() +
									"&customData=" + event.customData.toString() +
									"&ts=" + event.getTimestamp() +
									"&queued=" + (event.isQueued() ? 1 : 0) +
									retryReason;
			
			// Only name, data and customData are encoded. Each value goes through URLEncoder, so a
			// space arrives as "+".
			String eventDataParams = "name=" + URLEncode(event.getName()) + 
									 "&data=" + URLEncode(event.data.toString()) +
									 "&customData=" + URLEncode(event.customData.toString()) +
									 "&ts=" + event.getTimestamp() +
									 "&queued=" + (event.isQueued() ? 1 : 0) +
									 retryReason;
					
			
			// Appended to both strings so the log matches what was sent.
			if(SpilConfig.getInstance(context).isDebugModeEnabled())
			{
				eventDataParams += "&debugMode=true";
				eventLogString += "&debugMode=true";
			}

			LoggingUtil.d(eventLogString);
			LoggingUtil.d("Environment set to: "+ SpilSdk.getInstance(context).getEnvironment().getName());

			String eventSourceURL = SpilSdk.getInstance(context).getEnvironment().getURL();
			
			String endpoint;
			// Only production puts the configured subdomain in front of the environment URL. Both
			// forms end in package name + "/" + event name.
			if(SpilSdk.getInstance(context).getEnvironment() == SpilEnvironment.PRODUCTION)
				endpoint = "https://"
						+ SpilConfig.getInstance(context).getSpilSubdomain()
						+ eventSourceURL
						+ SpilSdk.getInstance(context).getApplicationPackageName()
						+ "/"
						+ event.getName();
			else
				endpoint =	"https://"
						  + eventSourceURL
						  + SpilSdk.getInstance(context).getApplicationPackageName()
						  + "/"
						  + event.getName();
			URL url = new URL(endpoint);
			
			conn = (HttpsURLConnection)url.openConnection();
			conn.setRequestMethod("POST");
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(4000);
			conn.setDoInput(true); //For getting response from the server
			conn.setDoOutput(true); //For posting additional data to the server	
		
			//Set data to POST to Spil
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(eventDataParams);
			writer.flush();
			writer.close();
			os.close();

			//Get Response Code from Spil
			responseCode = conn.getResponseCode();
			if(responseCode == HttpsURLConnection.HTTP_OK) //200 Response - success
			{
				response = readInputStreamToString(conn);
			}
			else
			{
				// The "\\Z" delimiter makes next() return the whole error body as one token. An
				// answer with no body leaves the string empty.
				InputStream errorStream  = conn.getErrorStream();
				responseErrorString = "";
				if(errorStream != null)
				{
					Scanner scanner = new Scanner(errorStream);
					scanner =  scanner.useDelimiter("\\Z");
					if(scanner.hasNext())
						responseErrorString = scanner.next();
				}
				
				switch(responseCode)
				{
					// ConnectException is a SocketException, so 502/503/504 land in the first
					// catch below. There the event gets retry reason "http_<code>", e.g.
					// "http_503", and is queued.
					case HttpsURLConnection.HTTP_BAD_GATEWAY: //502 Response
					case HttpsURLConnection.HTTP_UNAVAILABLE: //503 Response	
					case HttpsURLConnection.HTTP_GATEWAY_TIMEOUT: //504 Response
					   throw new ConnectException("\n" + responseErrorString);
					   
					// Any other status goes to the second catch. It is only logged, and the event
					// is not queued.
					default: //Everything that is not a 200 HTTP response or the above error cases is a rejected request
						throw new SpilHttpException("\n" + responseErrorString);
				}
			}
		} 
		catch (SocketTimeoutException | SocketException e) //Slow network connection (e.g. Edge) or server responds slowly
		{
			// A plain SocketException, or a ConnectException from a connection that got no
			// answer, gets the generic reason.
			if(e instanceof SocketTimeoutException)
				event.setRetryReason("sockettimeout");
			else if(e instanceof ConnectException && responseCode != 0)
				event.setRetryReason(String.format(Locale.ENGLISH, "http_%d", responseCode));
			else
				event.setRetryReason("socketexception");
            
			// Recording the event lets DataSenderJob skip an offline duplicate of it.
			addToRecentEvents();	
			
			//As the event just failed to send we must queue it for a later retry
			if(!event.isQueued())
			{
				LoggingUtil.d("Event will be queued due to slow connection: " + event.toString());
				SpilSdk.getInstance(context).trackEventQueued(event, actionListener);
			}
            
			// Returns "", which onPostExecute still hands to its response handling.
			return response;
		}
		catch (SecurityException | IOException | SpilHttpException e) 
		{
			LoggingUtil.w("Response Code: " + responseErrorString + "\n" +
			              "Stacktrace: "); 
			e.printStackTrace();
		} 
		finally
		{
	        try {
	        	// The disconnect runs on every path. If the connection was never opened, the
	        	// failure from the null conn is caught here.
	        	assert conn != null;
	        	conn.disconnect();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
		
		return response;
	}
	
	/**
	 * Encode a given String using UTF-8
	 * @param stringToEncode the String to encode
	 * @return the encoded String
	 * @throws UnsupportedEncodingException
	 */
	private static String URLEncode(String stringToEncode) throws UnsupportedEncodingException
	{
		// A UTF-8 charset is always available, so the declared exception is not expected here.
		return URLEncoder.encode(stringToEncode, "UTF-8");
	}
	
	/**
	 * Add the event to the recent sent events list
	 */
	private void addToRecentEvents()
	{
		SpilSdk.getInstance(context).addToRecentSentEvents(event);
	}
	
	/**
	 * Read in a InputStream String
	 * 
	 * @param connection The HTTPURLConnection controlling the request
	 * @return the read in InputStream String
	 */
	private String readInputStreamToString(HttpURLConnection connection)
	{
		LoggingUtil.v("Called DataSender.readInputStreamToString(HttpURLConnection connection)");
		String responseString = null;
		StringBuilder response  = new StringBuilder();
		
		
		//Read in response from Spil
		InputStream in = null;
		try
		{
			in = new BufferedInputStream(connection.getInputStream());
			
			BufferedReader input = new BufferedReader(new InputStreamReader(in));
			String strLine = null;

			// readLine drops line breaks, so a multi-line body comes back as one joined line.
			while (( strLine = input.readLine()) != null)
			{
			    response.append(strLine);
			}

			//Get the response from Spil
			responseString = response.toString();
		}
		catch(Exception e)
		{
			// On a read failure the method returns null, not "".
			LoggingUtil.i("Error reading InputStream");	
		}
		finally
		{
			if(in != null)
			{
				try {
					in.close();
				} catch (IOException e) {
					LoggingUtil.i("Error closing InputStream");
				}
			}
		}
		
		
		return responseString;
	}
	
	@Override
	protected String doInBackground(String... params) 
	{
		LoggingUtil.v("Called DataSender.doInBackground(String... params)");
		// The execute arguments are ignored. All input comes from setEvent.
		return POST();
	}

	public EventActionListener getActionListener() {
		return actionListener;
	}
	
	public Event getEvent()
	{
		return event;
	}

	/**
	 * Runs on the UI thread after POST, including when sending failed.
	 */
	@Override
	protected void onPostExecute(String response) 
	{
		LoggingUtil.v("Called DataSender.onPostExecute(String response)");
		
		
		//Add event as most recent event sent out and save it
		addToRecentEvents();
        
		ResponseEvent responseEvent;
		
		// Queued events report type "queued" instead of parsing the server response. The global
		// listener hears about these too.
		if(event.isQueued())
        {
        	responseEvent = new ResponseEvent();
        	responseEvent.setName(event.getName());
        	responseEvent.setType("queued");
        	
        	if(SpilSdk.getInstance(context).globalEventActionListener != null)
				SpilSdk.getInstance(context).globalEventActionListener.onResponse(responseEvent);
        }
        else
        	responseEvent = ResponseEvent.Build(response); // Create ResponseEvent object
                  
        if(actionListener != null)
        	actionListener.onResponse(responseEvent);
	}

	public void setActionListener(EventActionListener actionListener) {
		LoggingUtil.v("Called DataSender.setActionListener(EventActionListener actionListener)");
		this.actionListener = actionListener;
	}

	public void setEvent(Event event) {
		this.event = event;
	}
	
	private class SpilHttpException extends Exception
	{
		public SpilHttpException(String msg)
		{
			super(msg);
		}
	}

}
