/*
 * Keeps one currency backend per module identifier in a static map and forwards calls to it on the
 * caller's thread. init sets the log flag, builds the backend by reflection from its class name
 * and registers it, and dispose removes it. Backends report earned coins and a closed offer wall
 * through the fireOn methods, which go straight to native code.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * Static registry mapping module identifiers to offer-wall backends. Each call is routed to that
 * module's backend and does nothing for an unknown module. Backend events are passed on to native
 * code.
 */
public class VirtualCurrencyManager {
    /*
     * Specifies whether logs should be enabled.
     */
    public static boolean enableLogs = false;

    /**
     * Maps a module identifier to its live backend; a later init with the same identifier replaces
     * the stored entry.
     */
    private static HashMap<String, VirtualCurrencyBackend> backends = new HashMap<String, VirtualCurrencyBackend>();

    public static void init(String backendType, String moduleIdentifier, HashMap<String, String> backendData) {
        // The flag is static and is set on every init before the backend is built, so the last
        // init decides it for all modules, even when its own backend fails to load.
        enableLogs = Utility.getBooleanProperty("virtualcurrencymanager.debug.logs", backendData, true, false);

        VirtualCurrencyBackend backend = createBackend(backendType);
        if (backend != null) {
            // The backend is stored before its init runs, so the entry remains if init throws; a
            // null from a failed load is never stored.
            backends.put(moduleIdentifier, backend);
            backend.init(moduleIdentifier, backendData);
        }
    }

    public static void dispose(String moduleIdentifier) {
        VirtualCurrencyBackend backend = backends.remove(moduleIdentifier);
        if (backend != null) {
            backend.dispose();
        }
    }

    /*
     * Opens the offer wall.
     */
    public static void requestOffers(String moduleIdentifier) {
        VirtualCurrencyBackend backend = backends.get(moduleIdentifier);
        if (backend != null) {
            backend.requestOffers();
        }
    }

    /*
     * Asks for coins earned since the last update.
     */
    public static void requestCurrencyUpdate(String moduleIdentifier) {
        VirtualCurrencyBackend backend = backends.get(moduleIdentifier);
        if (backend != null) {
            backend.requestCurrencyUpdate();
        }
    }

    private static VirtualCurrencyBackend createBackend(String backendType) {
        VirtualCurrencyBackend backend = null;
        try {
            // The cast to Class is unchecked, so a class that does not implement the interface
            // fails only when the new instance is assigned, which raises the ClassCastException
            // caught below.
            @SuppressWarnings("unchecked")
            Class<? extends VirtualCurrencyBackend> clazzBackend = (Class<? extends VirtualCurrencyBackend>) Class.forName(backendType);
            backend = clazzBackend.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // Null when the class is missing, cannot be instantiated, is not accessible or has the
        // wrong type; each case prints a stack trace first.
        return backend;
    }

    /*
     * Callback that indicates the user earned coins.
     */
    public static void fireOnCoinsEarned(String moduleIdentifier, int amount) {
        jniFireOnCoinsEarned(moduleIdentifier, amount);
    }

    /*
     * Callback that indicates the offer wall was closed.
     */
    public static void fireOnOfferwallClosed(String moduleIdentifier) {
        jniFireOnOfferwallClosed(moduleIdentifier);
    }

    /*
     * Native methods needed to notify the gameengine
     */
    private static native void jniFireOnCoinsEarned(String moduleIdentifier, int amount);

    private static native void jniFireOnOfferwallClosed(String moduleIdentifier);
}
