/*
 * Checks the extension's image cache through its FFI calls, against the local backend that serves
 * the files under the backend.data directory at /files/. Requests answer through status events
 * that runtime.await collects, while ffiGetImagePath reads the cache at once, so each path check
 * follows the await of its event.
 */
package com.ixdanix.extensions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class ImagesTest extends StartedRuntime
{
	@Test
	public void imageIsCachedUntilTheCacheIsClearedAndA404Fails() throws Exception
	{
		runtime.call("ffiRequestImage", "item1", 0, runtime.backend.baseUrl() + "/files/item1.png");
		// The path in the success event must hold exactly the served file's bytes, and
		// ffiGetImagePath must return that same path.
		String path = new JSONObject(runtime.await("IMAGE_REQUEST_SUCCESS")).getString("localPath");
		File served = new File(System.getProperty("backend.data"), "files/item1.png");
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(new File(path).toPath()));
		assertEquals(path, runtime.call("ffiGetImagePath", "item1"));

		// The backend answers 404 for a /files/ path with no file behind it, and the failed image
		// leaves no cached path.
		runtime.call("ffiRequestImage", "gone", 0, runtime.backend.baseUrl() + "/files/gone.png");
		JSONObject failed = new JSONObject(runtime.await("IMAGE_REQUEST_FAILED"));
		assertEquals("gone", failed.getString("contextId"));
		assertEquals("ImageLoadFailed", failed.getString("name"));
		assertNull(runtime.call("ffiGetImagePath", "gone"));

		runtime.call("ffiClearDiskCache");
		assertNull(runtime.call("ffiGetImagePath", "item1"));
	}

	@Test
	public void preloadCachesEveryItemAndBundleImage() throws Exception
	{
		runtime.call("ffiPreloadItemAndBundleImages");
		runtime.await("IMAGE_PRELOADING_COMPLETED");
		for(String id : new String[] {"item1", "item2", "item3", "bundle1", "bundle2"})
			assertNotNull(runtime.call("ffiGetImagePath", id));
	}
}
