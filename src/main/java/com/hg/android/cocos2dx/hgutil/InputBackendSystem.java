/*
 * Reports joystick-class input devices, their button presses and their changed axis values to
 * InputManager under one module identifier. init sets up the tracking lists. On Jelly Bean and
 * newer it registers a system device listener on the UI thread and scans devices already
 * connected; on Gingerbread to Ice Cream Sandwich, update() polls the device IDs instead. Detected
 * or vanished devices fire connect or disconnect events and are first queued in mDevicesToAdd or
 * mDevicesToRemove, then syncDevices folds both queues into mKnownDevices. Key and generic motion
 * events arrive through the registered input listener, and onPause resets key state for the
 * module.
 */
package com.hg.android.cocos2dx.hgutil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.android.cocos2dx.Application;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * init registers the instance with PluginRegistry as both input and lifecycle listener, and
 * dispose unregisters both.
 */
public class InputBackendSystem implements InputBackend, IInputListener, IActivityLifecycleListener {

	/**
	 * Set by init and passed as the first argument to every InputManager call here.
	 */
	private String mModuleIdentifier = null;

	/**
	 * IDs of devices already reported as connected; only syncDevices changes this list.
	 */
	private ArrayList<Integer> mKnownDevices;
	/**
	 * Stays true below Jelly Bean, where update must poll because no device listener is
	 * registered.
	 */
	private boolean updateRequired = true;

	private HashMap<Integer, float[]> mAxisCache;
	/**
	 * Kept so dispose can unregister it; null until init's UI-thread runnable has run, and again
	 * after dispose.
	 */
	private android.hardware.input.InputManager.InputDeviceListener mInputDeviceListener;
	/**
	 * Pending changes, filled by the removal checks and by onDeviceDetected, and emptied by
	 * syncDevices.
	 */
	private ArrayList<Integer> mDevicesToRemove;
	private ArrayList<Integer> mDevicesToAdd;

	/**
	 * Creates the needed instances and registers at central manager
	 */
	@SuppressLint("NewApi")
	@Override
	public void init(String moduleIdentifier, HashMap<String, String> backendData) {
		if (InputManager.enableLogs) Log.i("InputManager", "InputBackendSystem(" + moduleIdentifier + "): init()");

		mModuleIdentifier = moduleIdentifier;
		// One axis cache per device, made by onGenerericMotionEvent.
		mAxisCache = new HashMap<Integer, float[]>();
		mKnownDevices = new ArrayList<Integer>();
		mDevicesToAdd = new ArrayList<Integer>();
		mDevicesToRemove = new ArrayList<Integer>();

		// From API 16 the listener callbacks replace polling, so update() does nothing.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			updateRequired = false;
			Application.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final android.hardware.input.InputManager inputManager = (android.hardware.input.InputManager) Application.getInstance().getSystemService(Context.INPUT_SERVICE);
					// With a null handler the callbacks arrive on the looper of the registering
					// thread, here the UI thread.
					inputManager.registerInputDeviceListener(mInputDeviceListener = new android.hardware.input.InputManager.InputDeviceListener() {

						@Override
						public void onInputDeviceRemoved(int deviceId) {
							// Removal is only queued here. syncDevices applies it to
							// mKnownDevices. Devices never reported as connected are ignored.
							if (mKnownDevices.contains(deviceId)) {
								mDevicesToRemove.add(deviceId);
								InputManager.fireOnDeviceDisconnected(mModuleIdentifier, String.valueOf(deviceId));
							}
							syncDevices();
						}

						@Override
						public void onInputDeviceChanged(int deviceId) {
						}

						@Override
						public void onInputDeviceAdded(int deviceId) {
							// getDevice can return null for an ID that is already gone, and
							// onDeviceDetected then reports nothing.
							onDeviceDetected(InputDevice.getDevice(deviceId));
							syncDevices();
						}
					}, null);

					// Devices connected before registration raise no onInputDeviceAdded, so they
					// are scanned once here.
					int[] connectedDevices = InputDevice.getDeviceIds();
					for (int i = 0; i < connectedDevices.length; i++) {
						onDeviceDetected(InputDevice.getDevice(connectedDevices[i]));
					}
					syncDevices();
				}
			});
		}

		// These registrations take effect at once on the calling thread, while device listener
		// setup waits for the UI thread.
		PluginRegistry.registerInputListener(this);
		PluginRegistry.registerActivityLifecycleListener(this);
	}

	/**
	 * Cleans up any initiated instance and unregisters listeners from manager
	 */
	@Override
	public void dispose() {
		if (InputManager.enableLogs) Log.i("InputManager", "InputBackendSystem(" + mModuleIdentifier + "): dispose()");

		PluginRegistry.unregisterInputListener(this);
		PluginRegistry.unregisterActivityLifecycleListener(this);

		// Queued after init's runnable, which registered the system listener.
		Application.getInstance().runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				// Below Jelly Bean init never registers a listener, so there is nothing to remove.
				if (mInputDeviceListener != null) {
					((android.hardware.input.InputManager) Application.getInstance().getSystemService(Context.INPUT_SERVICE)).unregisterInputDeviceListener(mInputDeviceListener);
					mInputDeviceListener = null;
				}
			}
		});
	}

	/**
	 * Polls for device changes; only needed where no input device listener is registered
	 */
	@SuppressLint("NewApi")
	@Override
	public void update() {
		if (updateRequired && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			int[] connectedDevices = InputDevice.getDeviceIds();

			// check for new devices
			for (int i = 0, count = connectedDevices.length; i < count; i++) {
				InputDevice device = InputDevice.getDevice(connectedDevices[i]);
				if (device != null) onDeviceDetected(device);
			}

			// check for removed devices
			boolean found;
			// The count is fixed before the loop, which is sound because mKnownDevices does not
			// change until syncDevices runs.
			for (int i = 0, count = mKnownDevices.size(), max = connectedDevices.length; i < count; i++) {
				int deviceId = mKnownDevices.get(i);
				found = false;

				for (int j = 0; j < max; j++) {
					if (connectedDevices[j] == deviceId) {
						found = true;
						break;
					}
				}

				if (!found) {
					mDevicesToRemove.add(deviceId);
					InputManager.fireOnDeviceDisconnected(mModuleIdentifier, String.valueOf(deviceId));
				}
			}

			// Without this sync, a removed device would be reported as disconnected again on every
			// poll.
			syncDevices();
		}
	}

	@SuppressLint("NewApi")
	private boolean onDeviceDetected(InputDevice device) {
		// Returns true only when a new joystick-class device was queued and reported.
		boolean deviceDetected = false;
		if (device == null) {
			return deviceDetected;
		}
		int deviceIdentifier = device.getId();
		// Devices without the joystick source class bit, such as keyboards or touchscreens, are
		// never tracked.
		if (mKnownDevices.contains(deviceIdentifier) || (device.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0) {
			return deviceDetected;
		}

		String deviceIdentifierString = String.valueOf(deviceIdentifier);

		String vendorId = "";
		String productId = "";
		// IDs become lowercase hex padded to four digits, e.g. vendor 0x45e gives "45e" and then
		// "045e".
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			vendorId = Integer.toHexString(device.getVendorId());
			while (vendorId.length() < 4) {
				vendorId = 0 + vendorId;
			}

			productId = Integer.toHexString(device.getProductId());
			while (productId.length() < 4) {
				productId = 0 + productId;
			}
		}

		// Below KitKat both strings are still empty, so InputManager supplies the IDs from the
		// device name and an index among devices with the same name.
		if (vendorId.length() == 0 || productId.length() == 0) {
			vendorId = getVendorId(device);
			productId = getProductId(device);
		}

		mDevicesToAdd.add(deviceIdentifier);
		InputManager.fireOnDeviceConnected(mModuleIdentifier, deviceIdentifierString, device.getName(), vendorId, productId);
		deviceDetected = true;

		return deviceDetected;
	}

	@Override
	public void onKeyDown(int keyCode, KeyEvent nativeEvent) {
		if (InputManager.enableLogs) Log.i("InputManager", "InputBackendSystem(" + mModuleIdentifier + "): onKeyDown(" + keyCode + ", " + nativeEvent + ")");

		InputDevice device = nativeEvent.getDevice();
		// A known non-joystick device reports as "<internal>" with the key code in both code
		// slots; joystick devices, and events with no device, report the numeric device ID with
		// the scan code and key code.
		if (device != null && (device.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0) {
			InputManager.fireOnButtonPressed(mModuleIdentifier, "<internal>", nativeEvent.getKeyCode(), nativeEvent.getKeyCode());
		} else {
			InputManager.fireOnButtonPressed(mModuleIdentifier, String.valueOf(nativeEvent.getDeviceId()), nativeEvent.getScanCode(), nativeEvent.getKeyCode());
		}
	}

	@Override
	public void onKeyUp(int keyCode, KeyEvent nativeEvent) {
		if (InputManager.enableLogs) Log.i("InputManager", "InputBackendSystem(" + mModuleIdentifier + "): onKeyUp(" + keyCode + ", " + nativeEvent + ")");

		InputDevice device = nativeEvent.getDevice();
		// Same routing rule as onKeyDown.
		if (device != null && (device.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0) {
			InputManager.fireOnButtonReleased(mModuleIdentifier, "<internal>", nativeEvent.getKeyCode(), nativeEvent.getKeyCode());
		} else {
			InputManager.fireOnButtonReleased(mModuleIdentifier, String.valueOf(nativeEvent.getDeviceId()), nativeEvent.getScanCode(), nativeEvent.getKeyCode());
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onGenerericMotionEvent(MotionEvent nativeEvent) {
		if (InputManager.enableLogs) Log.i("InputManager", "InputBackendSystem(" + mModuleIdentifier + "): onGenerericMotionEvent(" + nativeEvent + ")");

		// getAxisValue(int) needs API 12.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			// Only joystick-class ACTION_MOVE events are handled; all other actions are dropped.
			if ((nativeEvent.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0 && nativeEvent.getActionMasked() == MotionEvent.ACTION_MOVE) {
				int deviceId = nativeEvent.getDeviceId();
				// The size 25 must match the axis loop bound below, which reads axes 0 to 24.
				float[] axisCache = mAxisCache.get(deviceId);
				if (axisCache == null) {
					axisCache = new float[25];
					mAxisCache.put(deviceId, axisCache);
				}

				float currentValue;
				for (int i = 0; i < 25; i++) {
					currentValue = nativeEvent.getAxisValue(i);
					// Only changed axes fire, and a new cache starts at zero. A device's first
					// event with axis 0 at 0.5 and every other axis at 0 therefore fires axis 0
					// only.
					if (currentValue != axisCache[i]) {
						axisCache[i] = currentValue;

						if (InputManager.enableLogs) Log.i("InputManager", "fireOnAxisChanged: (" + i + ")" + currentValue);
						InputManager.fireOnAxisChanged(mModuleIdentifier, String.valueOf(deviceId), i, currentValue);
					}
				}
			}
		}
	}

	/**
	 * Get identifier used to distinguish connected devices
	 *
	 * IMPORTANT: Needs to return the same identifier all the time for the same devices!
	 */
	@SuppressLint("NewApi")
	private String getVendorId(InputDevice device) {
		// deviceIndex counts connected devices with the same name and a lower ID. For two
		// same-named pads with IDs 5 and 7, ID 5 gets index 0 and ID 7 gets index 1.
		int[] connectedDevices = InputDevice.getDeviceIds();
		String deviceName = device.getName();
		int deviceIndex = 0;
		InputDevice otherDevice;
		for (int i = 0; i < connectedDevices.length; i++) {
			otherDevice = InputDevice.getDevice(connectedDevices[i]);
			if (device.getId() > otherDevice.getId() && deviceName.equals(otherDevice.getName())) {
				deviceIndex++;
			}
		}

		return InputManager.getNativeVendorId(mModuleIdentifier, deviceName, deviceIndex);
	}

	@SuppressLint("NewApi")
	private String getProductId(InputDevice device) {
		// Uses the same index rule as getVendorId, so both lookups see the same name and index for
		// a device.
		int[] connectedDevices = InputDevice.getDeviceIds();
		String deviceName = device.getName();
		int deviceIndex = 0;
		InputDevice otherDevice;
		for (int i = 0; i < connectedDevices.length; i++) {
			otherDevice = InputDevice.getDevice(connectedDevices[i]);
			if (device.getId() > otherDevice.getId() && deviceName.equals(otherDevice.getName())) {
				deviceIndex++;
			}
		}

		return InputManager.getNativeProductId(mModuleIdentifier, deviceName, deviceIndex);
	}

	private void syncDevices() {
		// get returns an Integer, so this calls remove(Object) and removes by value, not by list
		// position.
		for (int i = 0, count = mDevicesToRemove.size(); i < count; i++) {
			mKnownDevices.remove(mDevicesToRemove.get(i));
		}
		mDevicesToRemove.clear();

		// Removals are applied before additions, so an ID that is removed and re-added in one
		// cycle ends up known.
		mKnownDevices.addAll(mDevicesToAdd);
		mDevicesToAdd.clear();
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
		// Key state for this module is reset whenever the activity pauses; the other lifecycle
		// callbacks do nothing.
		InputManager.resetKeys(mModuleIdentifier);
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

}
