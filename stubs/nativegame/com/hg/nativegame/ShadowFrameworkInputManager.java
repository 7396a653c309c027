// Stand-in for the native game's side of com.hg.framework.InputManager's native methods (see NativeGame): each call is recorded.
package com.hg.nativegame;

import com.hg.framework.InputManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(InputManager.class)
public class ShadowFrameworkInputManager {
	/** Answered as the hgutil stand-in answers: from the device name's hash. */
	@Implementation
	protected static String getNativeVendorId(String identifier, String deviceName, int index) {
		NativeGame.record("InputManager", "getNativeVendorId", identifier, deviceName, index);
		return ShadowInputManager.deviceId(deviceName, 0);
	}

	@Implementation
	protected static String getNativeProductId(String identifier, String deviceName, int index) {
		NativeGame.record("InputManager", "getNativeProductId", identifier, deviceName, index);
		return ShadowInputManager.deviceId(deviceName, 1 + index);
	}
}
