package com.ixdanix.extensions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The extension's initializer, which the AIR runtime loads: it creates the SpilExtensionContext
 * through which ActionScript calls the SDK.
 */
public class SpilExtension implements FREExtension {

	@Override
	public void initialize() {
		Log.d(SpilExtensionContext.TAG, "initialize");
	}

	@Override
	public FREContext createContext(String contextType) {
		Log.d(SpilExtensionContext.TAG, "createContext " + contextType);
		return new SpilExtensionContext();
	}

	@Override
	public void dispose() {
		Log.d(SpilExtensionContext.TAG, "dispose");
	}
}
