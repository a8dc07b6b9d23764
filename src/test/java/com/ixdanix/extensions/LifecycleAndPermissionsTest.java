/*
 * Checks how the extension's lifecycle calls set SpilSdk's running flag and how its permission
 * requests reach Android, reading the requests and the rationale dialog through Robolectric's
 * shadows. Each test begins where StartedRuntime leaves it: SDK initialised, player data received,
 * recorded events cleared.
 */
package com.ixdanix.extensions;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixdanix.spilsdk.SpilSdk;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class LifecycleAndPermissionsTest extends StartedRuntime
{
	private ShadowActivity shadowActivity;

	@Before
	public void setUp() throws Exception
	{
		// JUnit runs the base class's @Before first, so runtime already holds the started activity
		// here.
		shadowActivity = shadowOf(runtime.activity);
	}

	@Test
	public void initRunsTheSdkAndAsksForTheDangerousPermissions()
	{
		assertTrue(SpilSdk.getInstance(runtime.activity).isAppRunning());
		// The last request after startup asked for exactly these two permissions in this order.
		assertArrayEquals(new String[] {ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE}, shadowActivity.getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void deactivateActivateAndBackSetWhetherTheGameRuns() throws Exception
	{
		SpilSdk sdk = SpilSdk.getInstance(runtime.activity);
		runtime.call("ffiOnDeactivate");
		assertFalse(sdk.isAppRunning());
		runtime.call("ffiOnActivate");
		assertTrue(sdk.isAppRunning());

		// A back press with no overlay open must not stop the game, finish the activity or raise
		// any status event; the checks follow runtime.settle(), the same call the base class makes
		// before clearing its events.
		runtime.call("ffiOnBack");
		runtime.settle();
		assertTrue(sdk.isAppRunning());
		assertFalse(runtime.activity.isFinishing());
		assertTrue(runtime.events.isEmpty());
	}

	@Test
	public void permissionIsAskedUntilGrantedWithItsRationaleWhereDue() throws Exception
	{
		runtime.call("ffiRequestPermission", ACCESS_FINE_LOCATION, "to find players near you");
		ShadowActivity.PermissionsRequest request = shadowActivity.getLastRequestedPermission();
		assertArrayEquals(new String[] {ACCESS_FINE_LOCATION}, request.requestedPermissions);

		// Once the permission is granted, a repeat request must not ask again, and neither may the
		// CAMERA request; assertSame shows the last request is still the first one.
		shadowOf(runtime.activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
		runtime.call("ffiRequestPermission", ACCESS_FINE_LOCATION, "to find players near you");
		runtime.call("ffiRequestPermission", CAMERA, "not in the manifest");
		assertSame(request, shadowActivity.getLastRequestedPermission());

		// When Android says a rationale is due, the rationale text is shown first in a dialog, and
		// the request is made only after its positive button is pressed.
		shadowOf(runtime.activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
		runtime.call("ffiRequestPermission", WRITE_EXTERNAL_STORAGE, "to save your replays");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("to save your replays", shadowOf(dialog).getMessage().toString());
		assertSame(request, shadowActivity.getLastRequestedPermission());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runtime.settle();
		assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, shadowActivity.getLastRequestedPermission().requestedPermissions);
	}
}
