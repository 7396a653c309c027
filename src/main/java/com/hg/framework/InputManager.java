/*
 * Keeps input backends in a static map keyed by identifier, each created from its class name
 * through reflection. init, dispose and update are posted to the activity's UI thread and do
 * nothing for unknown identifiers. Backends report device and input events through the fireOn
 * methods, which turn each event into a native callback: the method id is the CallbackMethods
 * ordinal and the arguments are strings. The two native methods let a backend ask the native side
 * for a device's vendor and product ids.
 */
package com.hg.framework;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Input manager for supported input backends: game controllers connecting and disconnecting,
 * their buttons and axes.
 */
public class InputManager {

    // Methods that will be fired to native side callback
    public static enum CallbackMethods {
        /**
         * The ordinal is the method id passed to fireNativeCallback. Reordering these changes
         * what the native side receives.
         */
        CALLBACK_DEVICE_CONNECTED,
        CALLBACK_DEVICE_DISCONNECTED,
        CALLBACK_BUTTON_PRESSED,
        CALLBACK_BUTTON_RELEASED,
        CALLBACK_AXIS_CHANGED,
        /**
         * Ordinals run from CALLBACK_DEVICE_CONNECTED at 0 up to this entry at 5.
         */
        CALLBACK_RESET_KEYS,
    }

    /*
     * Attributes
     */
    private static HashMap<String, InputBackend> sBackends = new HashMap<String, InputBackend>();
    /**
     * Read on every fireOn call, and 0 until configure sets the native target.
     */
    private static int sCallbackObject = 0;

    /**
     * Configure Input
     * 
     * @param callbackObject
     *            The ID of the native side object that will receive the callbacks
     */
    public static void configure(int callbackObject) {
        sCallbackObject = callbackObject;
    }

    /**
     * Try to create an input backend and add it to the internal storage
     * 
     * @param identifier
     *            The identifier of the input backend
     * @param className
     *            The classname of the input backend implementation
     * @param params
     *            Parameters for the backend
     * @return boolean Status of the creation
     */
    public static boolean create(String identifier, String className, HashMap<String, String> params) {
        // Reflection failures come back as null and leave the map unchanged.
        InputBackend backend = createBackend(identifier, className, params);
        if (backend != null) {
            // A second create with the same identifier replaces the stored backend without
            // disposing it.
            sBackends.put(identifier, backend);
            return true;
        } else {
            return false;
        }
    }

    private static InputBackend createBackend(String identifier, String className, HashMap<String, String> params) {
        InputBackend backend = null;

        try {
            Class<?> c = Class.forName(className);
            // Only a public constructor taking (String, HashMap) is found, and the identifier and
            // params are passed to it as they are.
            Constructor<?> cstr = c.getConstructor(String.class, HashMap.class);
            backend = (InputBackend) cstr.newInstance(identifier, params);
        } catch (InstantiationException e) {
            // Each failure is printed and swallowed, so the caller only sees false from create.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // Wraps any exception thrown by the backend's own constructor, and getCause() holds
            // the real error.
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return backend;
    }

    /**
     * Initializes the input backend
     * 
     * @param identifier
     *            The identifier of the input backend
     */
    public static void init(String identifier) {
        final InputBackend backend = sBackends.get(identifier);
        // The null check makes init on an unknown or already disposed identifier a no-op.
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.init();
                }
            });
        }
    }

    /**
     * Disposes and deletes an input backend
     * 
     * @param identifier
     *            The identifier of the input backend
     */
    public static void dispose(String identifier) {
        // The backend is removed before the posted dispose runs, so later update calls already
        // find nothing.
        final InputBackend backend = sBackends.remove(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.dispose();
                }
            });
        }
    }

    /**
     * Lets the input backend look for connected and disconnected devices
     * 
     * @param identifier
     *            The identifier of the input backend
     */
    public static void update(String identifier) {
        final InputBackend backend = sBackends.get(identifier);
        if (backend != null) {
            // update only posts the work, and this method returns before the backend's scan runs
            // on the UI thread.
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.update();
                }
            });
        }
    }

    /**
     * The native side receives the arguments in this fixed order: deviceId, name, vendorId,
     * productId.
     */
    public static void fireOnDeviceConnected(String identifier, String deviceId, String name, String vendorId, String productId) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_DEVICE_CONNECTED.ordinal(), identifier,
                new String[] {deviceId, name, vendorId, productId});
    }

    public static void fireOnDeviceDisconnected(String identifier, String deviceId) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_DEVICE_DISCONNECTED.ordinal(), identifier,
                new String[] {deviceId});
    }

    /**
     * Both codes are sent as decimal text after the device id, so scanCode 5 and keyCode 7 give
     * {deviceId, "5", "7"}.
     */
    public static void fireOnButtonPressed(String identifier, String deviceId, int scanCode, int keyCode) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_BUTTON_PRESSED.ordinal(), identifier,
                new String[] {deviceId, String.valueOf(scanCode), String.valueOf(keyCode)});
    }

    /**
     * Uses the same argument layout as fireOnButtonPressed; only the method id differs, 3 instead
     * of 2.
     */
    public static void fireOnButtonReleased(String identifier, String deviceId, int scanCode, int keyCode) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_BUTTON_RELEASED.ordinal(), identifier,
                new String[] {deviceId, String.valueOf(scanCode), String.valueOf(keyCode)});
    }

    /**
     * The axis value is formatted with String.valueOf(float), so axis 1 at -0.5f gives {deviceId,
     * "1", "-0.5"}.
     */
    public static void fireOnAxisChanged(String identifier, String deviceId, int axis, float value) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_AXIS_CHANGED.ordinal(), identifier,
                new String[] {deviceId, String.valueOf(axis), String.valueOf(value)});
    }

    /**
     * Sends only the device id, under method id 5.
     */
    public static void fireOnResetKeys(String identifier, String deviceId) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_RESET_KEYS.ordinal(), identifier,
                new String[] {deviceId});
    }

    /**
     * Ask the native side for the ids of a device known only by its name and its index among
     * the connected devices of that name.
     */
    public static native String getNativeVendorId(String identifier, String deviceName, int index);

    /**
     * Uses the same lookup as getNativeVendorId, by device name and index among devices of that
     * name, but yields the product id.
     */
    public static native String getNativeProductId(String identifier, String deviceName, int index);
}
