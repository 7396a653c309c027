/*
 * Builds analytics backends by reflection from a class name and keeps them in a static map by
 * identifier. create must succeed before init, and each later call finds the backend on the
 * caller's thread and forwards its arguments unchanged through Activity.runOnUiThread. dispose
 * takes the entry out of the map at once, so calls made after it find nothing. Nothing here calls
 * back to native code.
 */
package com.hg.framework;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Analytics manager for supported analytics backends. Every call is routed by identifier to its
 * backend and posted to the UI thread; calls for an unknown identifier are dropped.
 */
public class AnalyticsManager {

    /*
     * Attributes
     */
    private static HashMap<String, AnalyticsBackend> sBackends = new HashMap<String, AnalyticsBackend>();
    /**
     * The ID of the native side object. Analytics backends send no callbacks.
     */
    private static int sCallbackObject = 0;

    /**
     * Configure Analytics
     * 
     * @param callbackObject
     *            The ID of the native side object that will receive the callbacks
     */
    public static void configure(int callbackObject) {
        sCallbackObject = callbackObject;
    }

    /**
     * Try to create an analytics backend and add it to the internal storage
     * 
     * @param identifier
     *            The identifier of the analytics backend
     * @param className
     *            The classname of the analytics backend implementation
     * @param params
     *            Parameters for the backend
     * @return boolean Status of the creation
     */
    public static boolean create(String identifier, String className, HashMap<String, String> params) {
        // Returns false, storing nothing, after any caught reflection failure; a class that is not
        // an AnalyticsBackend throws ClassCastException from the cast instead.
        AnalyticsBackend backend = createBackend(identifier, className, params);
        if (backend != null) {
            // Replaces any backend already stored under this identifier.
            sBackends.put(identifier, backend);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates an implementation of the analytics backend through its (String, HashMap) constructor
     */
    private static AnalyticsBackend createBackend(String identifier, String className,
            HashMap<String, String> params) {
        AnalyticsBackend backend = null;

        try {
            Class<?> c = Class.forName(className);
            // getConstructor finds only a public constructor with exactly (String, HashMap); a
            // backend that declares only a no-argument constructor or one taking (String, Map) is
            // not found.
            Constructor<?> cstr = c.getConstructor(String.class, HashMap.class);
            // The identifier and the caller's params map object are handed straight to the backend
            // constructor.
            backend = (AnalyticsBackend) cstr.newInstance(identifier, params);
        } catch (InstantiationException e) {
            // Cannot instantiate objects from this class
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            // No access to the class
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // Requested constructor have wrong amount of params
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // Exception in the constructor
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            // This constructor does not exist
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            // Backend class was not found, or is not in class path
            e.printStackTrace();
        }

        return backend;
    }

    /**
     * Initializes the analytics backend
     * 
     * @param identifier
     *            The identifier of the analytics backend
     */
    public static void init(String identifier) {
        // Precondition: the identifier must have been created successfully.
        final AnalyticsBackend backend = sBackends.get(identifier);
        // The lookup happens now, on the caller's thread; the Runnable captures what was found and
        // calls init on the UI thread, at once if the caller is already on it.
        FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                backend.init();
            }
        });
    }

    /**
     * Disposes and deletes an analytics backend
     * 
     * @param identifier
     *            The identifier of the analytics backend
     */
    public static void dispose(String identifier) {
        // The entry is removed before dispose is posted, so calls after this one find nothing even
        // if backend.dispose has not run yet.
        final AnalyticsBackend backend = sBackends.remove(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.dispose();
                }
            });
        }
    }

    public static void logEvent(String identifier, final String event) {
        // A task already queued for this backend still reaches it, after dispose when dispose is
        // called on the UI thread, because the Runnable holds its own reference.
        final AnalyticsBackend backend = sBackends.get(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.logEvent(event);
                }
            });
        }
    }

    public static void logEventWithValue(String identifier, final String event, final int value) {
        final AnalyticsBackend backend = sBackends.get(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // The int is passed unchanged as the backend's extra argument.
                    backend.logEventWithValue(event, value);
                }
            });
        }
    }

    public static void logEventWithParameters(String identifier, final String action, final String label, final String value) {
        final AnalyticsBackend backend = sBackends.get(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.logEventWithParameters(action, label, value);
                }
            });
        }
    }

    public static void logEventWithParametersAndValue(String identifier, final String action, final String label, final String value, final int extra) {
        final AnalyticsBackend backend = sBackends.get(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.logEventWithParametersAndValue(action, label, value, extra);
                }
            });
        }
    }

    public static void logTimedEvent(String identifier, final String event) {
        final AnalyticsBackend backend = sBackends.get(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // The manager keeps no timed-event state and forwards only the name, so
                    // pairing with endTimedEvent is up to the backend, which receives both on the
                    // UI thread.
                    backend.logTimedEvent(event);
                }
            });
        }
    }

    public static void logTimedEventWithParameters(String identifier, final String action, final String label, final String value) {
        final AnalyticsBackend backend = sBackends.get(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.logTimedEventWithParameters(action, label, value);
                }
            });
        }
    }

    public static void endTimedEvent(String identifier, final String event) {
        final AnalyticsBackend backend = sBackends.get(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.endTimedEvent(event);
                }
            });
        }
    }

    public static void enterView(String identifier, final String view) {
        final AnalyticsBackend backend = sBackends.get(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.enterView(view);
                }
            });
        }
    }

    public static void trackEcommerceEvent(String identifier, final String orderID, final String store, final double price,
            final String sku, final String name, final String currencyCode, final int quantity) {
        // All seven purchase fields are captured as finals and forwarded in the same order, with
        // price kept as a double and quantity as an int and no conversion here.
        final AnalyticsBackend backend = sBackends.get(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.trackEcommerceEvent(orderID, store, price, sku, name, currencyCode, quantity);
                }
            });
        }
    }
}
