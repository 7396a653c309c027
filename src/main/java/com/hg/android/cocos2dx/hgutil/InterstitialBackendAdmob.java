/*
 * Runs interstitials through an InterstitialView wrapper and receives its load and display events
 * by extending the Google AdListener. init only stores settings and builds the test-device set.
 * Each requestInterstitial creates a fresh view on the UI thread, and onAdLoaded and onAdOpened
 * switch the adIsLoaded flag that isInterstitialReady reports. Each listener callback is forwarded
 * to InterstitialManager under this module's identifier.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.util.Log;

import com.google.ads.AdRequest;
import com.google.android.gms.ads.AdListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;

public class InterstitialBackendAdmob extends AdListener implements InterstitialBackend {

    public static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "admob.application.identifier";
    public static final String BACKEND_KEY_USE_DFP = "admob.use.dfp";
    public static final String BACKEND_KEY_TEST_DEVICES = "admob.test.devices";

    private String moduleIdentifier;
    private String applicationIdentifier;
    private InterstitialView interstitial;
    /**
     * Set by onAdLoaded, and cleared on every request and when the ad opens.
     */
    private boolean adIsLoaded;
    private boolean useDfp;
    private Set<String> testDevices;
    
    
    @Override
    public void init(String moduleIdentifier, HashMap<String, String> backendData) {
        if (InterstitialManager.enableLogs) {
            Log.i("InterstitialManager", "InterstitialBackendAdmob: init(" + moduleIdentifier + ")");
        }
        this.adIsLoaded = false;
        this.interstitial = null;

        this.moduleIdentifier = moduleIdentifier;
        this.applicationIdentifier = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_APPLICATION_IDENTIFIER, backendData, true, null);
        this.useDfp = Utility.getBooleanProperty(this.moduleIdentifier + "." + BACKEND_KEY_USE_DFP, backendData, true, false);
        
        // The emulator is always a test device; configured ids are split on ";", so "abc;def" adds
        // "abc" and "def".
        this.testDevices = new HashSet<String>();
        this.testDevices.add(AdRequest.TEST_EMULATOR);
        String devices = Utility.getStringProperty(this.moduleIdentifier + "." + BACKEND_KEY_TEST_DEVICES, backendData, true, null);
        if (devices != null) {
            String[] list = devices.split(";");
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    testDevices.add(list[i]);
                }
            }
        }

        if (InterstitialManager.enableLogs) {
            Log.i("InterstitialManager", "InterstitialBackendAdmob: ApplicationID       : " + this.applicationIdentifier);
        }
    }

    @Override
    public void dispose() {
        if (InterstitialManager.enableLogs) {
            Log.i("InterstitialManager", "InterstitialBackendAdmob: dispose()");
        }
    }

    @Override
    public void requestInterstitial() {
        if (InterstitialManager.enableLogs) {
            Log.i("InterstitialManager", "InterstitialBackendAdmob: requestInterstitial()");
        }
        
        // Cleared before the view is rebuilt, so a ready check made while the new ad is loading
        // returns false.
        this.adIsLoaded = false;
        Activity activity = Cocos2dxActivity.getInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Each request replaces any earlier view, whose late callbacks no longer reach
                // this listener.
                if (interstitial != null) interstitial.setAdListener(new AdListener() {});
                interstitial = new InterstitialView(useDfp, applicationIdentifier, testDevices);
                interstitial.setAdListener(InterstitialBackendAdmob.this);
                interstitial.loadRequest();
            }
        });
    }

    @Override
    public boolean isInterstitialReady() {
        if (InterstitialManager.enableLogs) {
            Log.i("InterstitialManager", "InterstitialBackendAdmob: isInterstitialReady()");
        }

        // Needs both a live view and a completed load; after showInterstitial releases the view
        // this returns false until a new request.
        return (this.interstitial != null) ? this.adIsLoaded : false;
    }

    @Override
    public void showInterstitial() {
        if (InterstitialManager.enableLogs) {
            Log.i("InterstitialManager", "InterstitialBackendAdmob: showInterstitial()");
        }
        Activity activity = Cocos2dxActivity.getInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Readiness is taken from the view itself here, not from adIsLoaded.
                if ((interstitial != null) && interstitial.isReady()) {
                    interstitial.show();
                    // The view is released after showing, so a second show without a new request
                    // reports a dismissal instead.
                    interstitial = null;
                } else {
                    InterstitialManager.fireOnInterstitialDismissed(moduleIdentifier);
                }
            }
        });
    }

    @Override
    public void onAdClosed() {
        if (InterstitialManager.enableLogs) {
            Log.i("InterstitialManager", "InterstitialBackendAdmob: onAdClosed()");
        }

        InterstitialManager.fireOnInterstitialDismissed(moduleIdentifier);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (InterstitialManager.enableLogs) {
            Log.i("InterstitialManager", "InterstitialBackendAdmob: onAdFailedToLoad()");
        }

        // The SDK error code is not passed on; every load failure is reported as the unknown
        // error.
        InterstitialManager.fireOnFailedToReceiveInterstitial(moduleIdentifier, InterstitialTypes.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
    }

    @Override
    public void onAdLeftApplication() {
        if (InterstitialManager.enableLogs) {
            Log.i("InterstitialManager", "InterstitialBackendAdmob: onAdLeftApplication()");
        }

        InterstitialManager.fireOnLeaveApplication(moduleIdentifier);
    }

    @Override
    public void onAdOpened() {
        if (InterstitialManager.enableLogs) {
            Log.i("InterstitialManager", "InterstitialBackendAdmob: onAdOpened()");
        }

        // Cleared on open, so the same ad is not reported ready again while or after it is
        // displayed.
        this.adIsLoaded = false;
        InterstitialManager.fireOnPresentInterstitial(moduleIdentifier);
    }

    @Override
    public void onAdLoaded() {
        if (InterstitialManager.enableLogs) {
            Log.i("InterstitialManager", "InterstitialBackendAdmob: onAdLoaded()");
        }

        this.adIsLoaded = true;
        InterstitialManager.fireOnInterstitialReceived(moduleIdentifier);
    }

}
