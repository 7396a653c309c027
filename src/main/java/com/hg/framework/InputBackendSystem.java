/*
 * Turns Android input events into InputManager calls. It keeps track of joystick-class devices and
 * reports when they connect or disconnect, along with key presses and releases, axis changes and a
 * key reset on pause. On API 16 and above, a device listener registered on the UI thread drives
 * detection. On older API levels from 9 up, update() polls the device ids on each call. New and
 * removed devices go first into mDevicesToAdd and mDevicesToRemove, and syncDevices later merges
 * them into mKnownDevices. The constructor registers for input and lifecycle callbacks with
 * PluginRegistry, and dispose unregisters them along with the device listener.
 */
package com.hg.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.hgutil.IActivityLifecycleListener;
import com.hg.android.cocos2dx.hgutil.IInputListener;
import com.hg.android.cocos2dx.hgutil.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;

public class InputBackendSystem implements InputBackend, IInputListener, IActivityLifecycleListener {

	private final static String BACKEND_KEY_ENABLE_DEBUG_LOGS = "system.debug.logs";

	private final String mModuleIdentifier;

	/**
	 * Per device id, indexed by axis id 0 to 24. An axis is reported only when it differs from the
	 * last value stored for that axis of that device.
	 */
	private HashMap<Integer, float[]> mAxisCache;
	/**
	 * Ids already reported as connected; it only ever holds joystick-source devices, because
	 * onDeviceDetected stages only those.
	 */
	private ArrayList<Integer> mKnownDevices;
	/**
	 * Staging lists filled during detection and emptied by syncDevices, so the known list changes
	 * only in one place.
	 */
	private ArrayList<Integer> mDevicesToAdd;
	private ArrayList<Integer> mDevicesToRemove;
	private final boolean mEnableDebugLogs;

	/**
	 * True means update() must poll for devices; it is cleared on API 16 and above, where the
	 * listener reports changes.
	 */
	private boolean updateRequired = true;
	/** The system listener registered on API 16+, unregistered again by dispose. */
	private android.hardware.input.InputManager.InputDeviceListener mDeviceListener;

	
	@SuppressLint("NewApi")
	public InputBackendSystem(String moduleIdentifier, HashMap<String, String> properties) {
		mModuleIdentifier = moduleIdentifier;
		mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, properties, false);
		
		if (mEnableDebugLogs) {
			StringBuffer logEntry = new StringBuffer();
			logEntry.append("InputBackendSystem(").append(mModuleIdentifier).append("): init()\n");
			logEntry.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logEntry.toString());
		}

		//Initialization
		mAxisCache = new HashMap<Integer, float[]>();
		mKnownDevices = new ArrayList<Integer>();
		mDevicesToAdd = new ArrayList<Integer>();
		mDevicesToRemove = new ArrayList<Integer>();
		
		//Check if device is capable of detecting input devices
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			//Device above api 16 will tell us if we add/remove a device. No need to keep on updating.
			updateRequired = false;
			Application.getInstance().runOnUiThread(new Runnable() {
	
					@Override
					public void run() {
					android.hardware.input.InputManager im = (android.hardware.input.InputManager) Application.getInstance().getSystemService(Context.INPUT_SERVICE);
							
					// A null handler delivers the callbacks on the looper of the registering
					// thread, here the UI thread, which is also where the registration happens.
					im.registerInputDeviceListener(mDeviceListener = new android.hardware.input.InputManager.InputDeviceListener() {
						
	
							@Override
							public void onInputDeviceAdded(int deviceId) {
								// getDevice can return null if the device is already gone;
								// onDeviceDetected then returns false and stages nothing.
								InputDevice device = InputDevice.getDevice(deviceId);
								onDeviceDetected(device);
								syncDevices();
							}
	
							@Override
							public void onInputDeviceChanged(int deviceId) {
	
							}
	
							@Override
							public void onInputDeviceRemoved(int deviceId) {
								// Only devices reported as connected are reported as gone.
								if (mKnownDevices.contains(deviceId)) {
									mDevicesToRemove.add(Integer.valueOf(deviceId));
									InputManager.fireOnDeviceDisconnected(
											mModuleIdentifier,
											String.valueOf(deviceId));
								}
								syncDevices();
							}
						}, null);
					
						//Check all already connected devices
						int[] deviceIds = InputDevice.getDeviceIds();
	                	// The listener only reports changes made after it is registered, so
	                	// devices that are already connected are scanned once here.
	                	for (int i = 0; i < deviceIds.length; i++) {
	                		InputDevice device = InputDevice.getDevice(deviceIds[i]);
	                		onDeviceDetected(device);
	                	}
	                	syncDevices();
					}
				});				
		}

		PluginRegistry.registerInputListener(this);
		PluginRegistry.registerActivityLifecycleListener(this);
	}

	/**
	 * Counts the connected devices that have the same name and a smaller id to tell them apart.
	 * For two pads with the same name and ids 5 and 8, id 5 gets 0 and id 8 gets 1.
	 */
	@SuppressLint("NewApi")
	private String getProductId(InputDevice device) {
		//Check number of devices with same name connected, in order to enumerate them
        int[] deviceIds = InputDevice.getDeviceIds();
        int counter = 0;
        String deviceName = device.getName();
        for (int i = 0; i < deviceIds.length; i++) {
			InputDevice dev = InputDevice.getDevice(deviceIds[i]);
			if (dev != null && device.getId() > dev.getId() && deviceName.equals(dev.getName())) {
				counter++;
			}
        }

		return InputManager.getNativeProductId(mModuleIdentifier, deviceName, counter);
	}

	/**
	 * Uses the same same-name counter as getProductId, so both ids are derived from the same
	 * position.
	 */
	@SuppressLint("NewApi")
	private String getVendorId(InputDevice device) {
		//Check number of devices with same name connected, in order to enumerate them
        int[] deviceIds = InputDevice.getDeviceIds();
        int counter = 0;
        String deviceName = device.getName();
        for (int i = 0; i < deviceIds.length; i++) {
			InputDevice dev = InputDevice.getDevice(deviceIds[i]);
			if (dev != null && device.getId() > dev.getId() && deviceName.equals(dev.getName())) {
				counter++;
			}
        }

		return InputManager.getNativeVendorId(mModuleIdentifier, deviceName, counter);
	}
	
	@SuppressLint("NewApi")
	private boolean onDeviceDetected(InputDevice device) {
		boolean result = false;
		
		if (device == null) {
			return result;
		}
		
		int id = device.getId();
		
		//If this device is already known, skip the connected callback
		if(!mKnownDevices.contains(id)) {
			if (device != null) {
				// Only joystick sources are reported; keyboards and touch devices are ignored
				// here.
				if ((device.getSources() & InputDevice.SOURCE_JOYSTICK) != 0) {
					//Try to get the device vendor and product ids.
					String deviceId = String.valueOf(id);
					String vendorId = "";
					String productId = "";
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
						// Hex is padded with leading zeros to four digits, e.g. vendor 0x45e
						// becomes "045e"; the int 0 concatenated with a String yields a String.
						vendorId = Integer.toHexString(device.getVendorId());
						while (vendorId.length() < 4) {
							vendorId = 0 + vendorId;
						}
						productId = Integer.toHexString(device.getProductId());
						while (productId.length() < 4) {
							productId = 0 + productId;
						}
					} 
					// After padding, both strings have at least four characters, so this fallback
					// runs only below KitKat, where they stay empty.
					if (vendorId.length() == 0 || productId.length() == 0) {
						vendorId = getVendorId(device);
						productId = getProductId(device);
					}
					
					// Only staged here; the device counts as known after the caller runs
					// syncDevices.
					mDevicesToAdd.add(Integer.valueOf(id));
					InputManager.fireOnDeviceConnected(
							mModuleIdentifier, 
							deviceId, 
							device.getName(), 
							vendorId, 
							productId);
					result = true;
				}
			}
		}    
		return result;
	}
	
	private void syncDevices() {
		// The element is an Integer, so remove(Object) is called and removes by value, not by
		// position.
		for(int i = 0, length = mDevicesToRemove.size(); i < length; i++) {
			mKnownDevices.remove(mDevicesToRemove.get(i));
		}
		mDevicesToRemove.clear();
		mKnownDevices.addAll(mDevicesToAdd);
		mDevicesToAdd.clear();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void dispose() {
		if (mEnableDebugLogs) {
			StringBuffer logEntry = new StringBuffer();
			logEntry.append("InputBackendSystem(").append(mModuleIdentifier).append("): dispose()\n");
			logEntry.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logEntry.toString());
		}

		PluginRegistry.unregisterInputListener(this);
		PluginRegistry.unregisterActivityLifecycleListener(this);
		if (mDeviceListener != null) {
			((android.hardware.input.InputManager) Application.getInstance().getSystemService(Context.INPUT_SERVICE)).unregisterInputDeviceListener(mDeviceListener);
		}
	}

	@Override
	public void init() {
		//Not used
	}

	@Override
	public void onCreate() {
		//Not used
	}

	@Override
	public void onDestroy() {
		//Not used
	}

	@SuppressLint("NewApi")
	@Override
	public void onGenerericMotionEvent(MotionEvent e) {
		if (mEnableDebugLogs) {
			StringBuffer logEntry = new StringBuffer();
			logEntry.append("InputBackendSystem(").append(mModuleIdentifier).append("): onGenerericMotionEvent()\n");
			logEntry.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logVerbose(logEntry.toString());
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) { 
			if ((e.getSource() & InputDevice.SOURCE_JOYSTICK) != 0) {
				switch (e.getActionMasked()) {
				case MotionEvent.ACTION_MOVE:
					int deviceId = e.getDeviceId();
					// The cache is created lazily with 25 zeros, so the first move event fires for
					// every axis whose value is not zero.
					float axisCache[] = mAxisCache.get(deviceId);
					if (axisCache == null) {
						axisCache = new float[25];
						mAxisCache.put(deviceId, axisCache);
					}
					for(int i = 0; i < axisCache.length; i++) {
						float value = e.getAxisValue(i);
						// An exact float comparison: an axis fires only when its value changed
						// since the last event from the same device.
						if (value != axisCache[i]) {				
							axisCache[i] = value;
							if (mEnableDebugLogs) {
								FrameworkWrapper.logVerbose("fireOnAxisChanged: (" + i + ")" + value);
							}
							InputManager.fireOnAxisChanged(mModuleIdentifier, String.valueOf(deviceId), i, value);
						} 
					}
				}
			}
		}
	}

	@Override
	public void onKeyDown(int keyCode, KeyEvent event) {
		if (mEnableDebugLogs) {
			StringBuffer logEntry = new StringBuffer();
			logEntry.append("InputBackendSystem(").append(mModuleIdentifier).append("): onKeyDown()\n");
			logEntry.append("    KeyCode: ").append(keyCode).append("\n");
			logEntry.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logVerbose(logEntry.toString());
		}

		InputDevice device = event.getDevice();
		// Keys from non-joystick devices share the id "<internal>" and pass the key code twice.
		// Joystick keys, and keys with no device, use the device id and the scan code.
		if (device != null && (device.getSources() & InputDevice.SOURCE_JOYSTICK) == 0) {
			//Use one InternalInputDevice for all keys which do not belong to a specialized device
			InputManager.fireOnButtonPressed(
					mModuleIdentifier, 
					"<internal>", 
					event.getKeyCode(), 
					event.getKeyCode());
		} else {
			//All well behaved devices
			InputManager.fireOnButtonPressed(
					mModuleIdentifier, 
					String.valueOf(event.getDeviceId()), 
					event.getScanCode(), 
					event.getKeyCode());
		}
	}

	@Override
	public void onKeyUp(int keyCode, KeyEvent event) {
		if (mEnableDebugLogs) {
			StringBuffer logEntry = new StringBuffer();
			logEntry.append("InputBackendSystem(").append(mModuleIdentifier).append("): onKeyUp()\n");
			logEntry.append("    KeyCode: ").append(keyCode).append("\n");
			logEntry.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logVerbose(logEntry.toString());
		}

		InputDevice device = event.getDevice();
		if (device != null && (device.getSources() & InputDevice.SOURCE_JOYSTICK) == 0) {
			//Use one InternalInputDevice for all keys which do not belong to a specialized device
			InputManager.fireOnButtonReleased(
					mModuleIdentifier, 
					"<internal>",  
					event.getKeyCode(), 
					event.getKeyCode());
		} else {
			//All well behaved devices
			InputManager.fireOnButtonReleased(
					mModuleIdentifier, 
					String.valueOf(event.getDeviceId()), 
					event.getScanCode(), 
					event.getKeyCode());
		}
	}

	@Override
	public void onPause() {
		// Fires a reset for each known device id; devices that are staged but not yet synced are
		// not included.
		for(Integer deviceId: mKnownDevices) {
			InputManager.fireOnResetKeys(
				mModuleIdentifier,
				String.valueOf(deviceId));
		}
	}

	@Override
	public void onRestart() {
		//Not used		
	}

	@Override
	public void onResume() {
		//Not used
	}

	@Override
	public void onStart() {
		//Not used
	}

	@Override
	public void onStop() {
		//Not used
	}

	@SuppressLint("NewApi")
	@Override
	public void update() {
		//Since api level 16 we can do callbacks if devices got connected, this case circumvents weak detection capabilities of older devices.
		if ( updateRequired && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			//Get the device id of all connected devices.
            int[] deviceIds = InputDevice.getDeviceIds();
            
            //Search for newly connected devices
            for (int i = 0; i < deviceIds.length; i++) {
            	InputDevice device = InputDevice.getDevice(deviceIds[i]);
            	if (device != null) {
            		onDeviceDetected(device);
				}   
            }
            
            //Search for disconnected devices
			int size = mKnownDevices.size();
			// Removals are staged instead of applied, so mKnownDevices is not changed while this
			// loop walks it by index.
			for(int i = 0, length = deviceIds.length; i < size; i++) {
				int deviceId = mKnownDevices.get(i);
				
				boolean found = false;
				for(int j = 0; j < length; j++) {
					if(deviceIds[j] == deviceId) {
						found = true;
						break;
					}
				}
				
				if(!found) {
					mDevicesToRemove.add(deviceId);
					InputManager.fireOnDeviceDisconnected(
							mModuleIdentifier, 
							String.valueOf(deviceId));
				}
			}
			// Devices found earlier in this pass are only staged, so they are not checked for
			// removal until the next update.
			syncDevices();
		}
	}
}
