/*
 * Serves interstitials through the Google mobile ads SDK, configured from the module's properties.
 * Each doRequestInterstitial() builds a new InterstitialView from the application identifier, the
 * DFP flag and the test-device set, attaches the listener created in init(), and starts loading.
 * The outcome arrives asynchronously through AdListenerImpl, which reports load success or no fill
 * to the base class and forwards open, close and leave-application events to InterstitialManager.
 * doShowInterstitial() shows the pending view once and then drops it, so each show needs a fresh
 * request.
 */
package com.hg.framework;

import com.google.ads.AdRequest;
import com.google.android.gms.ads.AdListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class InterstitialBackendAdmob extends AbstractInterstitialBackend
{
    private static String LOG_TAG = "InterstitialBackendAdmob";

    /**
     * Property keys looked up in the module's properties map by the constructor.
     */
    private static final String BACKEND_KEY_DEBUG_LOGS = "admob.debug.logs";
    private static final String BACKEND_KEY_USE_DFP = "admob.use.dfp";
    private static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "admob.application.identifier";
    private static final String BACKEND_KEY_REQUEST_TIMEOUT = "admob.request.timeout";
    private static final String BACKEND_KEY_TEST_DEVICES = "admob.test.devices";
    
    private final boolean mUseDfp;
    private final String mApplicationIdentifier;
    private final Set<String> mTestDevices;
    
    /** Listener for the Google Ad interstitial */
    private AdListenerImpl mDelegate;
    
    /** Ad interstitial */
    private volatile InterstitialView mInterstitialView;

    public InterstitialBackendAdmob(String identifier, HashMap<String, String> properties)
    {
        super(identifier, properties);
        mLogTag = LOG_TAG;
        mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_DEBUG_LOGS, properties, false);
        mUseDfp = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_USE_DFP, properties, false);
        mApplicationIdentifier = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_IDENTIFIER, properties, null);
        // Parsed as a float; if it is absent, the timeout inherited from the base class is kept.
        mRequestTimeout = FrameworkWrapper.getFloatProperty(BACKEND_KEY_REQUEST_TIMEOUT, properties, mRequestTimeout);
        
        // The set always holds the SDK's emulator test constant, plus any device ids given in the
        // property.
        mTestDevices = new HashSet<String>();
        mTestDevices.add(AdRequest.TEST_EMULATOR);
        
        String propertyValue = FrameworkWrapper.getStringProperty(BACKEND_KEY_TEST_DEVICES, properties, null);
        if (propertyValue != null)
        {
            // Entries are separated by semicolons; for example, "abc;def" adds two ids. Because
            // the set is a HashSet, repeated ids are stored only once.
            String[] devices = propertyValue.split(";");
            if (devices != null)
            {
                for (int i=0; i<devices.length; i++)
                {
                    mTestDevices.add(devices[i]);
                }
            }
        }
        
        mInterstitialView = null;

        // Without an application identifier, the module is not created: the error is logged and
        // the constructor throws.
        if (mApplicationIdentifier == null)
        {
            StringBuffer error = new StringBuffer();
            error.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): ctor()").append("\n");
            error.append("    ERROR creating the plugin");
            if (mApplicationIdentifier == null)
            {
                error.append("\n    Missing application identifier, use ").append(BACKEND_KEY_APPLICATION_IDENTIFIER).append(" to set a valid identifier");
            }
            FrameworkWrapper.logError(error.toString());
            throw new IllegalArgumentException("Failed to create InterstitialBackend-Admob module: " + mModuleIdentifier);
        }
    }

    @Override
    public void init()
    {
        super.init();
        
        // The listener is created here, not in the constructor. Each new view is given this
        // listener in doRequestInterstitial, so init() has to run before the first request.
        mDelegate = new AdListenerImpl();

        if (mEnableDebugLogs)
        {
           StringBuffer buffer = new StringBuffer();
           buffer.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): init()").append("\n");
           buffer.append("    Application Identifier: ").append(mApplicationIdentifier).append("\n");
           buffer.append("    DFP enabled: ").append(mUseDfp ? "true" : "false").append("\n");
           buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
           FrameworkWrapper.logDebug(buffer.toString());
        }
    }
    
    @Override
    public void dispose()
    {
        // Only logging happens here; the current view and the listener are left as they are.
        if (mEnableDebugLogs)
        {
           StringBuffer buffer = new StringBuffer();
           buffer.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): dispose()").append("\n");
           buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
           FrameworkWrapper.logDebug(buffer.toString());
        }
    }

    @Override
    public InterstitialManager.InterstitialRequestStatus doRequestInterstitial()
    {
        // Each request replaces the previous view, so only the newest view is checked by
        // hasInterstitialReady and shown by doShowInterstitial.
        mInterstitialView = new InterstitialView(mUseDfp, mApplicationIdentifier, mTestDevices);
        mInterstitialView.setAdListener(mDelegate);
        mInterstitialView.loadRequest();
        // Loading is asynchronous, so the request is always reported as pending; onAdLoaded or
        // onAdFailedToLoad delivers the outcome.
        return InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_REQUESTED;
    }

    @Override
    public boolean doShowInterstitial()
    {
        // Returns true whenever a view exists, without checking isReady. Because the view is
        // dropped after showing, a second call returns false until the next request.
        boolean result = false;
        if (mInterstitialView != null)
        {
            result = true;
            mInterstitialView.show();
            mInterstitialView = null;
        }
        return result;
    }

    /**
     * True once the view of the last doRequestInterstitial() has loaded its ad, until
     * doShowInterstitial() clears the view.
     */
    @Override
    public boolean hasInterstitialReady()
    {
        return mInterstitialView != null && mInterstitialView.isReady();
    }
    
    /**
     * Inner class that reads the outer module's debug flag and identifier and calls the base-class
     * callbacks, so every event is attributed to this module.
     */
    private class AdListenerImpl extends AdListener
    {
        @Override
        public void onAdClosed()
        {
            if (mEnableDebugLogs)
            {
                StringBuffer buffer = new StringBuffer();
                buffer.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onAdClosed()").append("\n");
                buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                FrameworkWrapper.logDebug(buffer.toString());
            }
            // Closing the ad is reported as the interstitial being dismissed.
            InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
        }

        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            if (mEnableDebugLogs)
            {
                StringBuffer buffer = new StringBuffer();
                buffer.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onAdFailedToLoad()").append("\n");
                buffer.append("    Error Code: ").append(errorCode).append("\n");
                buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                FrameworkWrapper.logDebug(buffer.toString());
            }
            // Every error code is reported as the same no-fill error; the code itself appears only
            // in the debug log.
            onInterstitialFailed(InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
        }

        @Override
        public void onAdLeftApplication()
        {
            if (mEnableDebugLogs)
            {
                StringBuffer buffer = new StringBuffer();
                buffer.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onAdLeftApplication()").append("\n");
                buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                FrameworkWrapper.logDebug(buffer.toString());
            }
            // The framework is told that the user left the app through the ad.
            InterstitialManager.fireOnLeaveApplication(mModuleIdentifier);
        }

        @Override
        public void onAdLoaded()
        {
            if (mEnableDebugLogs)
            {
                StringBuffer buffer = new StringBuffer();
                buffer.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onAdLoaded()").append("\n");
                buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                FrameworkWrapper.logDebug(buffer.toString());
            }
            // A completed load marks the interstitial as received in the base class.
            onInterstitialReceived();
        }

        @Override
        public void onAdOpened()
        {
            if (mEnableDebugLogs)
            {
                StringBuffer buffer = new StringBuffer();
                buffer.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onAdOpened()").append("\n");
                buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                FrameworkWrapper.logDebug(buffer.toString());
            }
            // Opening the ad is reported as the interstitial being presented.
            InterstitialManager.fireOnPresentInterstitial(mModuleIdentifier);
        }
    }
}
