package air;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendStandIn;

/**
 * Plays the AIR runtime, for the example and the tests: starts the backend stand-in and points
 * the SDK at it, loads the extension through its initializer, creates its context on an activity,
 * calls its functions by name with ActionScript-typed arguments and records its status events.
 */
public class AirRuntime
{
	public final BackendStandIn backend = new BackendStandIn();
	public final Activity activity;
	public final FREContext context;
	/** The status events dispatched so far, each as {code, body} */
	public final List<String[]> events = Collections.synchronizedList(new ArrayList<>());

	public AirRuntime() throws Exception
	{
		backend.start();
		System.setProperty("spil.environmentUrl", backend.environmentUrl());

		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The platform defines these (of the manifest's permissions) as dangerous; Robolectric's
		// package manager does not know them
		for(String permission : new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE})
		{
			PermissionInfo info = new PermissionInfo();
			info.name = permission;
			info.packageName = "android";
			info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
			shadowOf(activity.getPackageManager()).addPermissionInfo(info);
		}
		FREExtension extension = (FREExtension) Class.forName("com.ixdanix.extensions.SpilExtension").getDeclaredConstructor().newInstance();
		extension.initialize();
		context = extension.createContext("");
		context.bind(activity, (code, level) -> events.add(new String[] {code, level}));
	}

	/**
	 * Calls a function as ActionScript does: Strings, Integers, Booleans and nulls as arguments
	 *
	 * @return the function's return value, or null
	 */
	public String call(String function, Object... args) throws Exception
	{
		FREObject[] freArgs = new FREObject[args.length];
		for(int i = 0; i < args.length; i++)
		{
			if(args[i] instanceof String)
				freArgs[i] = FREObject.newObject((String) args[i]);
			else if(args[i] instanceof Integer)
				freArgs[i] = FREObject.newObject((Integer) args[i]);
			else if(args[i] instanceof Boolean)
				freArgs[i] = FREObject.newObject((Boolean) args[i]);
		}
		FREObject result = context.getFunctions().get(function).call(context, freArgs);
		return result == null ? null : result.getAsString();
	}

	/**
	 * Runs the main thread's pending work until nothing new has happened for a while (at most 10 s)
	 */
	public void settle() throws InterruptedException
	{
		int quiet = 0;
		for(int i = 0; i < 100 && quiet < 10; i++)
		{
			int before = events.size() + backend.received.size();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
			quiet = before == events.size() + backend.received.size() ? quiet + 1 : 0;
		}
	}

	/**
	 * Waits (at most 10 s) for a status event with this code, and takes it
	 *
	 * @return its body
	 */
	public String await(String code) throws InterruptedException
	{
		for(int i = 0; i < 100; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			synchronized(events)
			{
				for(String[] event : events)
				{
					if(event[0].equals(code))
					{
						events.remove(event);
						return event[1];
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No " + code + " event; events: " + eventCodes());
	}

	/** The codes of the events not taken yet */
	public List<String> eventCodes()
	{
		List<String> codes = new ArrayList<>();
		synchronized(events)
		{
			for(String[] event : events)
				codes.add(event[0]);
		}
		return codes;
	}
}
