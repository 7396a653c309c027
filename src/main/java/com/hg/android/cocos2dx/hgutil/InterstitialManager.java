package com.hg.android.cocos2dx.hgutil;

import android.view.View;

import com.hg.android.cocos2dx.Application;

import java.util.HashMap;

/**
 * Static registry mapping module identifiers to backends. Each call is routed to that module's
 * backend and does nothing, or returns false, for an unknown module. Backend events are passed on
 * to native code.
 */
public class InterstitialManager {
    /*
     * The TAG for the log
     */
    public static final String TAG = "InterstitialManager";

    /*
     * Specifies whether logs should be enabled.
     */
    public static boolean enableLogs = false;

    /*
     * All backends used by the InterstitialManager
     */
    private static HashMap<String, InterstitialBackend> backends = new HashMap<String, InterstitialBackend>();

    /*
     * Initialization method which needs to be called before the InterstitialManager can be used.
     */
    public static void init(String backendType, String moduleIdentifier, HashMap<String, String> backendData) {
        // We need to retrieve the enableLogs configuration once in the beginning for everything which needs logging.
        enableLogs = Utility.getBooleanProperty("interstitialmanager.debug.logs", backendData, true, false);

        // Ok, now create the actual backend.
        InterstitialBackend backend = createBackend(backendType);
        // If the class cannot be created, the module is not registered and later calls for it do
        // nothing.
        if (backend != null) {
            // We got a backend so let's store it and call init.
            backends.put(moduleIdentifier, backend);
            backend.init(moduleIdentifier, backendData);
        }
    }

    /**
     * Dispose the backend of the given module which will cleanup any in use resources.
     */
    public static void dispose(String moduleIdentifier) {
        // Removed before dispose so further calls for this module are ignored.
        InterstitialBackend backend = backends.remove(moduleIdentifier);
        if (backend != null) {
            backend.dispose();
        }
    }

    /*
     * Request the interstitial.
     */
    public static void requestInterstitial(String moduleIdentifier) {
        InterstitialBackend backend = backends.get(moduleIdentifier);
        if (backend != null) {
            backend.requestInterstitial();
        }
    }

    /*
     * Returns whether the interstitial has finished loading and is ready to be
     * presented.
     */
    public static boolean isInterstitialReady(String moduleIdentifier) {
        InterstitialBackend backend = backends.get(moduleIdentifier);
        // An unknown module reports not ready.
        return backend != null ? backend.isInterstitialReady() : false;
    }

    /*
     * Presents the interstitial. This method should be called when the
     * interstitial has finished loading and a suitable time has come to show
     * it.
     */
    public static void showInterstitial(String moduleIdentifier) {
        InterstitialBackend backend = backends.get(moduleIdentifier);
        if (backend != null) {
            backend.showInterstitial();
        }
    }

    // Helper for creating the backend.
    private static InterstitialBackend createBackend(String backendType) {
        // backendType must be a fully qualified class name that implements InterstitialBackend and
        // has an accessible no-argument constructor. Any of these failures is logged and yields
        // null.
        InterstitialBackend backend = null;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends InterstitialBackend> clazzBackend = (Class<? extends InterstitialBackend>) Class.forName(backendType);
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
        return backend;
    }

    /*
     * Callback that indicates the interstitial was received.
     */
    public static void fireOnInterstitialReceived(String moduleIdentifier) {
        jniFireOnInterstitialReceived(moduleIdentifier);
    }

    /*
     * Callback that indicates a rewarded interstitial was received.
     */
    public static void fireOnRewardedInterstitialReceived(String moduleIdentifier, int rewardAmount) {
        jniFireOnRewardedInterstitialReceived(moduleIdentifier, rewardAmount);
    }

    /*
     * Callback that indicates a rewarded interstitial has finished and the reward was received.
     */
    public static void fireOnRewardedInterstitialFinished(String moduleIdentifier, int rewardAmount) {
        jniFireOnRewardedInterstitialFinished(moduleIdentifier, rewardAmount);
    }

    /*
     * Callback that indicates an interstitial could not be delivered.
     */
    public static void fireOnFailedToReceiveInterstitial(String moduleIdentifier, InterstitialTypes.InterstitialErrors errorType) {
        // Native code receives the enum ordinal, so reordering InterstitialErrors changes the
        // codes it sees.
        jniFireOnFailedToReceiveInterstitial(moduleIdentifier, errorType.ordinal());
    }

    /*
     * Callback that indicates the ad should be displayed.
     */
    public static void fireOnPresentInterstitial(String moduleIdentifier) {
        jniFireOnPresentInterstitial(moduleIdentifier);
    }

    // Callback that indicates the ad is closing.
    public static void fireOnInterstitialDismissed(String moduleIdentifier) {
        // Give focus back to the GLSurfaceView.
        View focusView = Application.getInstance().findViewById(R.id.gl_surfaceview);
        // Focus goes back to the game's GL view before native code is notified. The view may be
        // absent.
        if (focusView != null) {
            focusView.requestFocus();
        }

        jniFireOnInterstitialDismissed(moduleIdentifier);
    }

    // Notifies the receiver that the user is leaving the calling application.
    public static void fireOnLeaveApplication(String moduleIdentifier) {
        jniFireOnLeaveApplication(moduleIdentifier);
    }

    /*
     * Native methods needed to notify the gameengine
     */
    private static native void jniFireOnInterstitialReceived(String moduleIdentifier);

    private static native void jniFireOnRewardedInterstitialReceived(String moduleIdentifier, int rewardAmount);
    private static native void jniFireOnRewardedInterstitialFinished(String moduleIdentifier, int rewardAmount);

    private static native void jniFireOnFailedToReceiveInterstitial(String moduleIdentifier, int errorType);

    private static native void jniFireOnPresentInterstitial(String moduleIdentifier);

    private static native void jniFireOnInterstitialDismissed(String moduleIdentifier);

    private static native void jniFireOnLeaveApplication(String moduleIdentifier);

}
