/*
 * Each backend is made from a class name, stored under its module identifier and then initialised;
 * update and dispose reach it through the same key and do nothing for an unknown identifier. The
 * fireOn... and resetKeys methods pass their arguments unchanged to native code without checking
 * that the identifier is registered. The two getNative... methods return native code's answer as
 * is.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * Static registry that routes every call by module identifier to an input backend built by
 * reflection, and passes the backend's device, button and axis events on to native code.
 */
public class InputManager {

	/**
	 * Static and rewritten by every init, so the most recent module's data decides logging for all
	 * modules.
	 */
	public static boolean enableLogs = false;

	private static HashMap<String, InputBackend> backends = new HashMap<String, InputBackend>();

	public static void init(String backendClassname, String moduleIdentifier, HashMap<String, String> backendData) {
		// The logs key has no module prefix, so every module reads the same entry.
		enableLogs = Utility.getBooleanProperty("inputmanager.debug.logs", backendData, true, false);

		InputBackend backend = createBackend(backendClassname);
		if (backend != null) {
			// Stored before backend.init runs; init for an identifier already present replaces the
			// old backend without disposing it.
			backends.put(moduleIdentifier, backend);
			backend.init(moduleIdentifier, backendData);
		}
	}

	public static void dispose(String moduleIdentifier) {
		// Removed first, so a repeated dispose does nothing.
		InputBackend backend = backends.remove(moduleIdentifier);
		if (backend != null) {
			backend.dispose();
		}
	}

	/**
	 * Does nothing unless init succeeded for this identifier and dispose has not run since.
	 */
	public static void update(String moduleIdentifier) {
		InputBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.update();
		}
	}

	public static void fireOnDeviceConnected(String moduleIdentifier, String deviceIdentifier, String name, String vendorId, String productId) {
		jniFireOnDeviceConnected(moduleIdentifier, deviceIdentifier, name, vendorId, productId);
	}

	public static void fireOnDeviceDisconnected(String moduleIdentifier, String deviceIdentifier) {
		jniFireOnDeviceDisconnected(moduleIdentifier, deviceIdentifier);
	}

	/**
	 * Scan code and key code go through untouched.
	 */
	public static void fireOnButtonPressed(String moduleIdentifier, String deviceIdentifier, int scanCode, int keyCode) {
		jniFireOnButtonPressed(moduleIdentifier, deviceIdentifier, scanCode, keyCode);
	}

	public static void fireOnButtonReleased(String moduleIdentifier, String deviceIdentifier, int scanCode, int keyCode) {
		jniFireOnButtonReleased(moduleIdentifier, deviceIdentifier, scanCode, keyCode);
	}

	public static void fireOnAxisChanged(String moduleIdentifier, String deviceIdentifier, int axis, float value) {
		jniFireOnAxisChanged(moduleIdentifier, deviceIdentifier, axis, value);
	}

	public static void resetKeys(String moduleIdentifier) {
		jniResetKeys(moduleIdentifier);
	}

	/**
	 * Asks native code for the vendor id of a device known only by its name and its index among
	 * connected devices of that name.
	 */
	public static String getNativeVendorId(String moduleIdentifier, String deviceName, int index) {
		return jniGetNativeVendorId(moduleIdentifier, deviceName, index);
	}

	public static String getNativeProductId(String moduleIdentifier, String deviceName, int index) {
		return jniGetNativeProductId(moduleIdentifier, deviceName, index);
	}

	/**
	 * These natives must be bound by the loaded native library before the first call, or Java
	 * throws UnsatisfiedLinkError.
	 */
	private static native void jniFireOnDeviceConnected(String moduleIdentifier, String deviceIdentifier, String name, String vendorId, String productId);
	private static native void jniFireOnDeviceDisconnected(String moduleIdentifier, String deviceIdentifier);
	private static native void jniFireOnButtonPressed(String moduleIdentifier, String deviceIdentifier, int scanCode, int keyCode);
	private static native void jniFireOnButtonReleased(String moduleIdentifier, String deviceIdentifier, int scanCode, int keyCode);
	private static native void jniFireOnAxisChanged(String moduleIdentifier, String deviceIdentifier, int axis, float value);
	private static native void jniResetKeys(String moduleIdentifier);
	private static native String jniGetNativeVendorId(String moduleIdentifier, String deviceName, int index);
	private static native String jniGetNativeProductId(String moduleIdentifier, String deviceName, int index);

	private static InputBackend createBackend(String backendClassname) {
		InputBackend backend = null;
		try {
			Class<? extends InputBackend> clazz = (Class<? extends InputBackend>) Class.forName(backendClassname);
			// A class that is not an InputBackend fails at this assignment; any caught failure is
			// printed and returns null, so init stores nothing.
			backend = clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return backend;
	}
}
