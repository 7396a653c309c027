/*
 * Keeps banner ad backends in a static map by identifier, each built by reflection from a class
 * name. Calls that change a backend look it up on the caller's thread and then run on the
 * activity's UI thread, while the size getters run directly. Backend events return through the
 * fireOn methods, which send native code the callback object set by configure, a method number and
 * the identifier. Unknown identifiers are ignored throughout.
 */
package com.hg.framework;

import com.hg.android.cocos2dx.hgutil.AdManager.AdError;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Banner ad manager for supported ad backends.
 */
public class AdManager {

    // Methods that will be fired to native side callback
    public static enum CallbackMethods {
        /**
         * Native code receives the ordinal, so this order is part of the protocol: success is 0,
         * failure 1, present 2, dismiss 3 and leave 4; reordering or inserting entries changes the
         * numbers native code sees.
         */
        CALLBACK_REQUEST_AD_SUCCESS,
        CALLBACK_REQUEST_AD_FAILURE,
        CALLBACK_PRESENT_AD,
        CALLBACK_DISMISS_AD,
        CALLBACK_LEAVE_APPLICATION,
    }

    private static HashMap<String, AdBackend> sBackends = new HashMap<String, AdBackend>();
    /**
     * The native object ID used for every callback; it stays 0 until configure is called.
     */
    private static int sCallbackObject = 0;

    /**
     * @param callbackObject
     *            The ID of the native side object that will receive the callbacks
     */
    public static void configure(int callbackObject) {
        sCallbackObject = callbackObject;
    }

    /**
     * Try to create an ad backend and add it to the internal storage
     * @return boolean Status of the creation
     */
    public static boolean create(String identifier, String className, HashMap<String, String> params) {
        AdBackend backend = createBackend(identifier, className, params);
        if (backend != null) {
            // A second create with the same identifier replaces the stored backend.
            sBackends.put(identifier, backend);
            return true;
        } else {
            return false;
        }
    }

    private static AdBackend createBackend(String identifier, String className, HashMap<String, String> params) {
        AdBackend backend = null;
        try {
            Class<?> c = Class.forName(className);
            // Only a public constructor with exactly this signature qualifies; any other signature
            // raises NoSuchMethodException.
            Constructor<?> cstr = c.getConstructor(String.class, HashMap.class);
            // The cast is not among the caught exceptions, so a class that does not implement
            // AdBackend makes create throw ClassCastException instead of returning false.
            backend = (AdBackend) cstr.newInstance(identifier, params);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // Exception in the constructor, e.g. no ad identifier
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Null after any caught failure, which create turns into false without storing anything.
        return backend;
    }

    public static void init(String identifier) {
        final AdBackend backend = sBackends.get(identifier);
        if (backend != null) {
            // Activity.runOnUiThread runs the task at once when already on the UI thread and
            // otherwise posts it, so calls from other threads run later, in the order they were
            // posted.
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.init();
                }
            });
        }
    }

    public static void dispose(String identifier) {
        // The entry leaves the map immediately, so later calls with this identifier are dropped
        // even before dispose has run on the UI thread.
        final AdBackend backend = sBackends.remove(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.dispose();
                }
            });
        }
    }

    public static void requestAd(String identifier) {
        final AdBackend backend = sBackends.get(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.requestAd();
                }
            });
        }
    }

    public static void setAdVisibility(String identifier, final boolean visible) {
        final AdBackend backend = sBackends.get(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.setAdVisibility(visible);
                }
            });
        }
    }

    /**
     * Runs on the caller's thread. Unknown identifiers report 0.
     */
    public static int getAdWidth(String identifier) {
        AdBackend backend = sBackends.get(identifier);
        return (backend != null) ? backend.getAdWidth() : 0;
    }

    public static int getAdHeight(String identifier) {
        AdBackend backend = sBackends.get(identifier);
        return (backend != null) ? backend.getAdHeight() : 0;
    }

    public static void startRemoveAdButtonAnimation(String identifier) {
        final AdBackend backend = sBackends.get(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.startRemoveAdButtonAnimation();
                }
            });
        }
    }

    public static void stopRemoveAdButtonAnimation(String identifier, final boolean enableButton) {
        final AdBackend backend = sBackends.get(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.stopRemoveAdButtonAnimation(enableButton);
                }
            });
        }
    }

    public static void fireOnRequestAdSuccess(String identifier) {
        // The method number is this enum's ordinal, 0, and no extra arguments are sent.
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_REQUEST_AD_SUCCESS.ordinal(), identifier);
    }

    /**
     * The error is sent as its enum ordinal, converted to a string.
     */
    public static void fireOnRequestAdFailure(String identifier, AdError error) {
        // For example, an error whose ordinal is 3 reaches native code as the single string "3",
        // after method number 1.
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_REQUEST_AD_FAILURE.ordinal(), identifier,
                new String[] {String.valueOf(error.ordinal())});
    }

    public static void fireOnPresentAd(String identifier) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_PRESENT_AD.ordinal(), identifier);
    }

    public static void fireOnDismissAd(String identifier) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_DISMISS_AD.ordinal(), identifier);
    }

    public static void fireOnLeaveApplication(String identifier) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_LEAVE_APPLICATION.ordinal(), identifier);
    }
}
