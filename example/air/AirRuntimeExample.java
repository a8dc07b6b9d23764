package air;

import static org.robolectric.Shadows.shadowOf;

import android.util.Log;

import com.ixdanix.spilsdk.SpilSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import backend.BackendStandIn;

/**
 * The example: plays the AIR runtime on the calls in the file named by -Dcalls, one a line: a
 * function name, then its arguments as ActionScript passes them ("strings", ints, true/false,
 * null); "${base}" stands for the backend stand-in's address. It prints each call's return
 * value, the extension's log lines, what the backend stand-in received, each status event, what
 * Android asked the player (who allows it) and whether the game is running.
 */
@RunWith(RobolectricTestRunner.class)
public class AirRuntimeExample
{
	@Test
	public void run() throws Exception
	{
		AirRuntime runtime = new AirRuntime();
		File calls = new File(System.getProperty("calls"));
		if(!calls.isAbsolute())
			calls = new File(System.getProperty("basedir", "."), calls.getPath());

		int logsShown = 0;
		int receivedShown = 0;
		ShadowActivity.PermissionsRequest permissionsShown = null;
		boolean runningShown = false;
		for(String line : Files.readAllLines(calls.toPath()))
		{
			List<Object> words = parse(line.trim().replace("${base}", runtime.backend.baseUrl()));
			if(words.isEmpty())
				continue;

			System.out.println("> " + line.trim());
			String result = runtime.call((String) words.get(0), words.subList(1, words.size()).toArray());
			runtime.settle();

			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("[SpilEx]");
			for(; logsShown < logs.size(); logsShown++)
			{
				if(logs.get(logsShown).type >= Log.DEBUG)
					System.out.println("  log: " + logs.get(logsShown).msg);
			}
			ShadowActivity.PermissionsRequest permissions = shadowOf(runtime.activity).getLastRequestedPermission();
			if(permissions != null && permissions != permissionsShown)
			{
				permissionsShown = permissions;
				System.out.println("  Android asked for " + Arrays.toString(permissions.requestedPermissions) + "; the player allows");
				shadowOf(runtime.activity.getApplication()).grantPermissions(permissions.requestedPermissions);
			}
			if(SpilSdk.getInstance(runtime.activity).isAppRunning() != runningShown)
			{
				runningShown = !runningShown;
				System.out.println("  game running: " + runningShown);
			}
			System.out.println("  returned: " + (result == null ? "null" : "\"" + result + "\""));
			for(; receivedShown < runtime.backend.received.size(); receivedShown++)
			{
				BackendStandIn.Received event = runtime.backend.received.get(receivedShown);
				System.out.println("  backend received " + event.packageName + "/" + event.name + " customData " + event.customData
						+ (event.queued ? " queued " + event.retryReason : ""));
			}
			synchronized(runtime.events)
			{
				for(String[] event : runtime.events)
					System.out.println("  event " + event[0] + " " + event[1]);
				runtime.events.clear();
			}
		}
		runtime.backend.stop();
	}

	/** The words of a line: quoted strings with backslash escapes, ints, true, false and null */
	private static List<Object> parse(String line)
	{
		List<Object> words = new ArrayList<>();
		int i = 0;
		while(i < line.length() && line.charAt(0) != '#')
		{
			char c = line.charAt(i);
			if(Character.isWhitespace(c))
			{
				i++;
			}
			else if(c == '"')
			{
				StringBuilder word = new StringBuilder();
				for(i++; line.charAt(i) != '"'; i++)
					word.append(line.charAt(i) == '\\' ? line.charAt(++i) : line.charAt(i));
				words.add(word.toString());
				i++;
			}
			else
			{
				int end = i;
				while(end < line.length() && !Character.isWhitespace(line.charAt(end)))
					end++;
				String word = line.substring(i, end);
				i = end;
				if(word.equals("null"))
					words.add(null);
				else if(word.equals("true") || word.equals("false"))
					words.add(Boolean.parseBoolean(word));
				else if(word.matches("-?\\d+"))
					words.add(Integer.parseInt(word));
				else
					words.add(word);
			}
		}
		return words;
	}
}
