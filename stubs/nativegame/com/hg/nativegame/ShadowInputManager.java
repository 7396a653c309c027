// Stand-in for the native game's side of com.hg.android.cocos2dx.hgutil.InputManager's native methods (see NativeGame): each call is recorded.
package com.hg.nativegame;

import com.hg.android.cocos2dx.hgutil.InputManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(InputManager.class)
public class ShadowInputManager {
	@Implementation
	protected static void jniFireOnDeviceConnected(String moduleIdentifier, String deviceIdentifier, String name, String vendorId, String productId) {
		NativeGame.record("InputManager", "jniFireOnDeviceConnected", moduleIdentifier, deviceIdentifier, name, vendorId, productId);
	}

	@Implementation
	protected static void jniFireOnDeviceDisconnected(String moduleIdentifier, String deviceIdentifier) {
		NativeGame.record("InputManager", "jniFireOnDeviceDisconnected", moduleIdentifier, deviceIdentifier);
	}

	@Implementation
	protected static void jniFireOnButtonPressed(String moduleIdentifier, String deviceIdentifier, int scanCode, int keyCode) {
		NativeGame.record("InputManager", "jniFireOnButtonPressed", moduleIdentifier, deviceIdentifier, scanCode, keyCode);
	}

	@Implementation
	protected static void jniFireOnButtonReleased(String moduleIdentifier, String deviceIdentifier, int scanCode, int keyCode) {
		NativeGame.record("InputManager", "jniFireOnButtonReleased", moduleIdentifier, deviceIdentifier, scanCode, keyCode);
	}

	@Implementation
	protected static void jniFireOnAxisChanged(String moduleIdentifier, String deviceIdentifier, int axis, float value) {
		NativeGame.record("InputManager", "jniFireOnAxisChanged", moduleIdentifier, deviceIdentifier, axis, value);
	}

	@Implementation
	protected static void jniResetKeys(String moduleIdentifier) {
		NativeGame.record("InputManager", "jniResetKeys", moduleIdentifier);
	}

	/** The game's id for a device known by name only: four hex digits of the name's hash. */
	@Implementation
	protected static String jniGetNativeVendorId(String moduleIdentifier, String deviceName, int index) {
		NativeGame.record("InputManager", "jniGetNativeVendorId", moduleIdentifier, deviceName, index);
		return deviceId(deviceName, 0);
	}

	/** As the vendor id, from the name's hash shifted by the device's index among same-named ones. */
	@Implementation
	protected static String jniGetNativeProductId(String moduleIdentifier, String deviceName, int index) {
		NativeGame.record("InputManager", "jniGetNativeProductId", moduleIdentifier, deviceName, index);
		return deviceId(deviceName, 1 + index);
	}

	static String deviceId(String deviceName, int shift) {
		return String.format("%04x", (deviceName.hashCode() >>> (4 * shift)) & 0xffff);
	}
}
