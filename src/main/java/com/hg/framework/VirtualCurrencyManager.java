/*
 * Keeps offer wall backends in a static map keyed by identifier and forwards the native game's
 * calls to them on the activity's UI thread. create builds a backend by reflection from its class
 * name, init, requestOffers and requestCurrencyUpdate reach the stored backend, and dispose
 * removes it. Backends answer through fireOnCurrencyUpdate and fireOnOfferwallClosed, which send
 * native callbacks to the object set by configure.
 */
package com.hg.framework;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Virtual currency manager for supported offer wall backends.
 * 
 */
public class VirtualCurrencyManager {

    // Methods that will be fired to native side callback
    public static enum CallbackMethods {
        /**
         * The ordinal is the method id passed to fireNativeCallback.
         */
        CALLBACK_CURRENCY_UPDATE,
        /**
         * Ordinal 1; the currency update is ordinal 0.
         */
        CALLBACK_OFFERWALL_CLOSED,
    }

    /*
     * Attributes
     */
    private static HashMap<String, VirtualCurrencyBackend> sBackends = new HashMap<String, VirtualCurrencyBackend>();
    /**
     * 0 until configure runs, and both fireOn methods read it at the moment they fire.
     */
    private static int sCallbackObject = 0;

    /**
     * Configure virtual currency
     * 
     * @param callbackObject
     *            The ID of the native side object that will receive the callbacks
     */
    public static void configure(int callbackObject) {
        sCallbackObject = callbackObject;
    }

    /**
     * Try to create a virtual currency backend and add it to the internal storage
     * 
     * @param identifier
     *            The identifier of the virtual currency backend
     * @param className
     *            The classname of the virtual currency backend implementation
     * @param params
     *            Parameters for the backend
     * @return boolean Status of the creation
     */
    public static boolean create(String identifier, String className, HashMap<String, String> params) {
        VirtualCurrencyBackend backend = null;
        try {
            // The reflection is done inline here, but with the same contract as DialogManager and
            // InputManager: a public (String, HashMap) constructor on a class that implements
            // VirtualCurrencyBackend.
            Class<?> c = Class.forName(className);
            Constructor<?> cstr = c.getConstructor(String.class, HashMap.class);
            backend = (VirtualCurrencyBackend) cstr.newInstance(identifier, params);
        } catch (InstantiationException e) {
            // All failures are only printed, so backend stays null and create returns false.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // Exception in the constructor, e.g. missing settings
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (backend != null) {
            // Replaces any backend already stored under this identifier without disposing it.
            sBackends.put(identifier, backend);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Initializes the virtual currency backend
     * 
     * @param identifier
     *            The identifier of the virtual currency backend
     */
    public static void init(String identifier) {
        final VirtualCurrencyBackend backend = sBackends.get(identifier);
        // Unknown identifiers are ignored, here and in the other forwarding methods.
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.init();
                }
            });
        }
    }

    /**
     * Disposes and deletes a virtual currency backend
     * 
     * @param identifier
     *            The identifier of the virtual currency backend
     */
    public static void dispose(String identifier) {
        // Removed synchronously, so the identifier is free for a new create even before the old
        // backend's dispose has run on the UI thread.
        final VirtualCurrencyBackend backend = sBackends.remove(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.dispose();
                }
            });
        }
    }

    /**
     * Opens the offer wall
     * 
     * @param identifier
     *            The identifier of the virtual currency backend
     */
    public static void requestOffers(String identifier) {
        final VirtualCurrencyBackend backend = sBackends.get(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // The caller returns at once, and the offer wall is opened only when the UI
                    // thread runs this.
                    backend.requestOffers();
                }
            });
        }
    }

    /**
     * Asks the backend for coins earned meanwhile
     * 
     * @param identifier
     *            The identifier of the virtual currency backend
     */
    public static void requestCurrencyUpdate(String identifier) {
        final VirtualCurrencyBackend backend = sBackends.get(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // This runs after requestCurrencyUpdate has returned, so a result can only
                    // come back through a fireOnCurrencyUpdate callback.
                    backend.requestCurrencyUpdate();
                }
            });
        }
    }

    /**
     * Fires a callback to the native side with the coins the user earned.
     * @param identifier
     *           The identifier of the virtual currency backend
     * @param amount
     *           The amount of earned coins
     */
    public static void fireOnCurrencyUpdate(String identifier, int amount) {
        // The amount travels as decimal text under method id 0, so 150 coins become the single
        // argument "150".
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_CURRENCY_UPDATE.ordinal(), identifier,
                new String[] {String.valueOf(amount)});
    }

    /**
     * Fires a callback to the native side indicating that the offer wall has been closed.
     * @param identifier
     *           The identifier of the virtual currency backend
     */
    public static void fireOnOfferwallClosed(String identifier) {
        // Uses the overload without arguments, so the native side gets only method id 1 and the
        // identifier.
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_OFFERWALL_CLOSED.ordinal(), identifier);
    }
}
