package com.hg.framework;

import android.app.Activity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Interstitial manager for supported interstitial backends.
 * 
 */
public class InterstitialManager {

    /**
     * Status enum representing the result after requesting an interstitial
     */
    public static enum InterstitialRequestStatus {
        INTERSTITIAL_REQUESTED,
        INTERSTITIAL_AVAILABLE,
        INTERSTITIAL_FAILED,
    }

    /**
     * Error codes for native-side error handling
     */
    public static enum InterstitialErrors {
        /**
         * The ordinal is sent to the native side as the error code, so reordering changes the
         * codes: NETWORK 0, NO_FILL 1, INVALID_REQUEST 2, UNKNOWN 3.
         */
        INTERSTITIAL_ERROR_NETWORK,         // Failed because of network error
        INTERSTITIAL_ERROR_NO_FILL,         // Failed because there where no ads to fill
        INTERSTITIAL_ERROR_INVALID_REQUEST, // Failed because invalid parameters 
        INTERSTITIAL_ERROR_UNKNOWN,         // Failed because of unknown errors
    }

    // Methods that will be fired to native side callback
    public static enum CallbackMethods {
        /**
         * The ordinal is the method id passed to fireNativeCallback. For example,
         * CALLBACK_DISMISS_INTERSTITIAL is 5. Reordering these changes what the native side
         * receives.
         */
        CALLBACK_DEFAULT_INTERSTITIAL_RECEIVED,
        CALLBACK_REWARDED_INTERSTITIAL_RECEIVED,
        CALLBACK_REWARDED_INTERSTITIAL_FINISHED,
        CALLBACK_FAILED_INTERSTITIAL,
        CALLBACK_PRESENT_INTERSTITIAL,
        CALLBACK_DISMISS_INTERSTITIAL,
        CALLBACK_LEAVE_APPLICATION,
    }
    
    /*
     * Attributes
     */
    private static HashMap<String, InterstitialBackend> sBackends = new HashMap<String, InterstitialBackend>();
    /**
     * This stays 0 until configure is called. Every callback is addressed to this value.
     */
    private static int sCallbackObject = 0;

    /**
     * Configure Interstitials
     * 
     * @param callbackObject
     *            The ID of the native side object that will receive the callbacks
     * 
     */
    public static void configure(int callbackObject) {
        sCallbackObject = callbackObject;
    }

    /**
     * Try to create an interstitial backend and add it to the internal storage
     * 
     * @param identifier
     *            The identifier of the interstitial backend
     * @param className
     *            The classname of the interstitial backend implementation
     * @param params
     *            Parameters for the backend
     * @return boolean Status of the creation
     */
    public static boolean create(String identifier, String className, HashMap<String, String> params) {
        // A backend already stored under the same identifier is replaced without being disposed.
        InterstitialBackend backend = createBackend(identifier, className, params);
        if (backend != null) {
            sBackends.put(identifier, backend);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates an implementation of the interstitial backend
     * @param identifier
     *            The identifier of the interstitial backend
     * @param className
     *            The classname of the interstitial backend implementation
     * @param params
     *            Parameters for the backend
     * @return The InterstitialBackendInstance
     */
    private static InterstitialBackend createBackend(String identifier, String className,
            HashMap<String, String> params) {
        InterstitialBackend backend = null;

        // The class needs a public constructor taking (String, HashMap). Any of the caught
        // reflection failures, including an exception thrown inside that constructor, yields null.
        try {
            Class<?> c = Class.forName(className);
            Constructor<?> cstr = c.getConstructor(String.class, HashMap.class);
            backend = (InterstitialBackend) cstr.newInstance(identifier, params);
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
     * Disposes and deletes an interstitial backend
     * @param identifier
     *           The identifier of the interstitial backend
     */
    public static void dispose(String identifier) {
        // The backend is removed before dispose is posted, so later lookups miss it even before
        // dispose runs on the UI thread.
        final InterstitialBackend backend = sBackends.remove(identifier);
        if (backend != null) {
            Activity activity = FrameworkWrapper.getActivity();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    backend.dispose();
                }
            });
        }
    }

    /**
     * Fires a callback to the native side indicating that loading a new interstitial has finally
     * failed.
     * @param identifier
     *            The identifier of the interstitial backend
     * @param error
     *            The error code
     */
    public static void fireOnFailedToReceiveInterstitial(String identifier, InterstitialErrors error) {
        // The error is sent as its enum ordinal, converted to a string.
        int errorCode = error.ordinal();
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_FAILED_INTERSTITIAL.ordinal(),
                identifier,
                new String[] {String.valueOf(errorCode)});
    }
    
    /**
     * Fires a callback to the native side indicating that an interstitial has been dismissed
     * @param identifier
     *           The identifier of the interstitial backend
     */
    public static void fireOnInterstitialDismissed(String identifier) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_DISMISS_INTERSTITIAL.ordinal(), identifier);
    }

    /**
     * Fires a callback to the native side indicating that a non-rewarded interstitial is ready to
     * be displayed.
     * @param identifier
     *           The identifier of the interstitial backend
     */
    public static void fireOnInterstitialReceived(String identifier) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_DEFAULT_INTERSTITIAL_RECEIVED.ordinal(), identifier);
    }
    
    /**
     * Fires a callback to the native side indicating that the user leaves the application.
     * @param identifier
     *           The identifier of the interstitial backend
     */
    public static void fireOnLeaveApplication(String identifier) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_LEAVE_APPLICATION.ordinal(), identifier);
    }

    /**
     * Fires a callback to the native side indicating that the interstitial is about to be
     * displayed.
     * @param identifier
     *           The identifier of the interstitial backend
     */
    public static void fireOnPresentInterstitial(String identifier) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_PRESENT_INTERSTITIAL.ordinal(), identifier);
    }
    
    /**
     * Fires a callback to the native side indicating that a rewarded interstitial has been closed.
     * @param identifier
     *           The identifier of the interstitial backend
     * @param rewardAmount
     *           The amount of rewarded currency
     */
    public static void fireOnRewardedInterstitialFinished(String identifier, int rewardAmount) {
        // Non-positive amounts are never forwarded to the native side.
        if (rewardAmount > 0) {
            NativeMessageHandler.fireNativeCallback(sCallbackObject,
                    CallbackMethods.CALLBACK_REWARDED_INTERSTITIAL_FINISHED.ordinal(), identifier,
                    new String[] {String.valueOf(rewardAmount)});
        }
    }

    /**
     * Fires a callback to the native side indicating that a rewarded interstitial is ready to be
     * displayed.
     * @param identifier
     *           The identifier of the interstitial backend
     * @param rewardAmount
     *           The amount of rewarded currency
     */
    public static void fireOnRewardedInterstitialReceived(String identifier, int rewardAmount) {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_REWARDED_INTERSTITIAL_RECEIVED.ordinal(), identifier,
                new String[] {String.valueOf(rewardAmount)});
    }

    /**
     * Initializes the interstitial backend
     * 
     * @param identifier
     *            The identifier of the interstitial backend
     */
    public static void init(String identifier) {
        // Precondition: the identifier must have been created successfully. The backend is not
        // null-checked before being posted.
        final InterstitialBackend backend = sBackends.get(identifier);
        FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                backend.init();
            }
        });
    }

    /**
     * Checks whether an interstitial is ready
     * 
     * @param identifier
     *            The identifier of the interstitial backend
     * @return true, if an interstitial is available. Otherwise false;
     */
    public static boolean isInterstitialReady(String identifier) {
        // This runs on the caller's thread rather than the UI thread. Unknown identifiers report
        // false.
        InterstitialBackend backend = sBackends.get(identifier);
        return (backend != null) ? backend.isInterstitialReady() : false;
    }

    /**
     * Requests an interstitial. The request might load a new interstitial
     * 
     * @param identifier
     *            The identifier of the interstitial backend
     */
    public static void requestInterstitial(String identifier) {
        final InterstitialBackend backend = sBackends.get(identifier);
        if (backend != null) {
            // The request is posted to the UI thread and this returns at once. The outcome arrives
            // through the native callbacks.
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.requestInterstitial();
                }
            });
        }
    }

    /**
     * Shows the interstitial
     * 
     * @param identifier
     *            The identifier of the interstitial backend
     */
    public static void showInterstitial(String identifier) {
        final InterstitialBackend backend = sBackends.get(identifier);
        if (backend != null) {
            FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    backend.showInterstitial();
                }
            });
        }
    }
}
