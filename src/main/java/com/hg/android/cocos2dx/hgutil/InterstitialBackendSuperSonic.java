/*
 * Wraps the SuperSonic rewarded-video publisher as an interstitial backend, reporting outcomes
 * through InterstitialManager's static fire methods. init reads module-prefixed settings and, when
 * the identifiers are present, starts the publisher. Requests, shows and disposal are posted to
 * the UI thread. mInitState, mHasPendingRequest, mHasOffersReady and mFirstAdCredits are shared
 * with the SDK callbacks. A request made while init is still running is parked and answered from
 * onRVInitSuccess or onRVInitFail. Rewards come through a currency update asked for after
 * crediting or closing, which arrives in onReceivedCurrency.
 */
package com.hg.android.cocos2dx.hgutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.hg.android.cocos2dx.Application;
import com.supersonicads.sdk.SSAPublisher;
import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

import java.util.HashMap;

public class InterstitialBackendSuperSonic implements InterstitialBackend, OnRewardedVideoListener, SuperSonicCurrencyUpdateListener {

    /*
     * Configuration data keys
     */
    public static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "supersonic.debug.logs";
    /**
     * Each key is looked up with the module identifier and a dot in front, so module "ads" reads
     * "ads.supersonic.application.identifier".
     */
    private static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "supersonic.application.identifier";
    public static final String BACKEND_KEY_ENABLE_TESTMODE = "supersonic.debug.testmode";
    private static final String BACKEND_KEY_APPLICATION_NAME = "supersonic.application.name";

    private static final String LOG_TAG = "InterstitialBackend-Supersonic";

    /**
     * Identifies this backend in every fire call and log line.
     */
    private String mModuleIdentifier;
    private boolean mEnableDebugLogs;

    /**
     * Becomes true only when initAdAgent gets through publisher creation and SDK init without an
     * exception. requestInterstitial and showInterstitial both gate on it.
     */
    private boolean mHasValidData;
    private InitState mInitState;
    /**
     * Set when a request arrives before init has finished or while init is being retried.
     * Whichever init outcome comes next clears it and answers the request.
     */
    private boolean mHasPendingRequest;

    /**
     * Volatile because isInterstitialReady reads these two flags on the caller's thread, while the
     * UI thread and SDK callbacks write them.
     */
    private volatile boolean mHasInterstitalRequested;
    private volatile boolean mHasOffersReady;
    /**
     * Credits offered by the first campaign, as reported at init. It is 0 whenever no offer is
     * ready.
     */
    private int mFirstAdCredits;

    private String mApplicationIdentifier;
    private boolean mEnableTestMode;
    private String mApplicationName;
    private SSAPublisher mAdsAgent;

    private enum InitState {
        INIT_NOT_STARTED,
        INIT_IN_PROGRESS,
        INIT_INVALID_DATA,
        INIT_FAILED,
        INIT_SUCCESS,
    }

    @Override
    public void init(final String moduleIdentifier, final HashMap<String, String> backendData) {
        Activity activity = Application.getInstance();

        // All setup runs on the UI thread, so the fields are first written there.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mModuleIdentifier = moduleIdentifier;
                mEnableDebugLogs = Utility.getBooleanProperty(moduleIdentifier + "." + BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, true, false);

                // Every piece of state is reset before the publisher is started, so initAdAgent
                // and its callbacks begin from INIT_NOT_STARTED with no offers.
                mHasValidData = false;
                mInitState = InitState.INIT_NOT_STARTED;
                mHasPendingRequest = false;
                mHasOffersReady = false;
                mHasInterstitalRequested = false;
                mFirstAdCredits = 0;

                mApplicationIdentifier = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_APPLICATION_IDENTIFIER, backendData, true, null);
                mEnableTestMode = Utility.getBooleanProperty(moduleIdentifier + "." + BACKEND_KEY_ENABLE_TESTMODE, backendData, true, false);
                mApplicationName = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_APPLICATION_NAME, backendData, true, null);

                // Only null is rejected here for the two strings. If this check fails,
                // mHasValidData stays false and every later request fails at once.
                if (mApplicationIdentifier != null && mApplicationName != null && getUserIdentifier().length() > 0) {
                    initAdAgent();
                }

                if (mEnableDebugLogs) {
                    Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): init()");
                    Log.i(LOG_TAG, "    Application ID: " + mApplicationIdentifier);
                    Log.i(LOG_TAG, "    Application Name: " + mApplicationName);
                    Log.i(LOG_TAG, "    User ID: " + getUserIdentifier());
                    Log.i(LOG_TAG, "    TestMode: " + mEnableTestMode);
                    Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
                }

                // The checks below log each reason that applies, so several lines can appear for
                // one failed init.
                if (!mHasValidData) {
                    Log.e(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): init()");
                    Log.e(LOG_TAG, "    ERROR initializing the plugin");

                    if (mApplicationIdentifier == null || mApplicationIdentifier.length() == 0) {
                        Log.e(LOG_TAG, "    Missing application identifier, use " + BACKEND_KEY_APPLICATION_IDENTIFIER + " to specifiy a correct identifier");
                    }
                    if (mApplicationName == null || mApplicationName.length() == 0) {
                        Log.e(LOG_TAG, "    Missing application name, use " + BACKEND_KEY_APPLICATION_NAME + " to specifiy a correct identifier");
                    }
                    if (getUserIdentifier().length() == 0) {
                        Log.e(LOG_TAG, "    Missing user identifier, there was an error creating or retrieving the user identifier");
                    }
                    if (mAdsAgent == null) {
                        Log.e(LOG_TAG, "    There was an error initializing the SuperSonic ad publisher");
                    }
                }
            }
        });
    }

    @Override
    public void dispose() {
        Activity activity = Application.getInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (mEnableDebugLogs) {
                    Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): dispose()");
                    Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
                }

                // A publisher and listener exist only after a successful initAdAgent, so nothing
                // is released otherwise.
                if (mHasValidData) {
                    SuperSonicManager.sharedInstance().releasePublisher();
                    SuperSonicManager.sharedInstance().unregisterCurrencyUpdateListener(InterstitialBackendSuperSonic.this);
                }
            }
        });
    }

    @Override
    public void requestInterstitial() {
        Activity activity = Application.getInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (mEnableDebugLogs) {
                    Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): requestInterstitial()");
                    Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
                }

                // Fails immediately when initAdAgent never succeeded, instead of waiting for a
                // callback that will not come.
                if (!mHasValidData) {
                    InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialTypes.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
                    return;
                }

                // The flag is what allows a later showInterstitial to play the video and
                // isInterstitialReady to return true.
                mHasInterstitalRequested = true;
                requestInterstitialAd();
            }
        });
    }

    /**
     * Answers a request according to the init state, either at once or by deferring it. For
     * example, with INIT_SUCCESS, offers ready and 10 first-ad credits, it fires a
     * rewarded-received event with 10.
     */
    private void requestInterstitialAd() {
        switch (mInitState) {
        case INIT_SUCCESS:
            if (mHasValidData && mHasOffersReady && mFirstAdCredits > 0) {
                InterstitialManager.fireOnRewardedInterstitialReceived(mModuleIdentifier, mFirstAdCredits);
            } else {
                InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialTypes.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
            }
            break;
        // Deferred: onRVInitSuccess or onRVInitFail replays or fails it.
        case INIT_IN_PROGRESS:
            mHasPendingRequest = true;
            break;
        // Retries init with the request parked. If the retry throws, the catch in initAdAgent
        // answers it.
        case INIT_FAILED:
            mHasPendingRequest = true;
            if (mAdsAgent != null) {
                initAdAgent();
            } else {
                InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialTypes.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
            }
            break;
        case INIT_NOT_STARTED:
        case INIT_INVALID_DATA:
        default:
            InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialTypes.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
            break;
        }
    }

    @SuppressLint("NewApi")
    private void initAdAgent() {
        // Below API 11 the publisher is never created, mHasValidData stays false and mInitState is
        // left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            Log.w(LOG_TAG, "Current Device has API Level " + Build.VERSION.SDK_INT + ". Min for SuperSonic 5.9 is Level 11 (HONEYCOMB)!");
            mHasValidData = false;

        } else {
            try {
                // A retry first releases the previous publisher so the manager never holds two.
                if (mAdsAgent != null) {
                    SuperSonicManager.sharedInstance().releasePublisher();
                    mAdsAgent = null;
                }

                mAdsAgent = SuperSonicManager.sharedInstance().createPublisher();

                HashMap<String, String> params = null;
                // In test mode the only extra init parameter is the demo campaign flag; otherwise
                // null is passed.
                if (mEnableTestMode) {
                    params = new HashMap<String, String>();
                    params.put("demoCampaigns", "1");
                }

                // The state is set before initRewardedVideo so an outcome callback that sets
                // INIT_SUCCESS or INIT_FAILED during the call is not overwritten afterwards.
                mInitState = InitState.INIT_IN_PROGRESS;
                mAdsAgent.initRewardedVideo(mApplicationIdentifier, getUserIdentifier(), params, this);

                // Registration is what routes currency results to onReceivedCurrency.
                SuperSonicManager.sharedInstance().registerCurrencyUpdateListener(this);

                if (mEnableDebugLogs) {
                    SuperSonicManager.sharedInstance().enableDebugLogs();
                }

                mHasValidData = true;
            } catch (Exception e) {
                mAdsAgent = null;
                mInitState = InitState.INIT_INVALID_DATA;
                mHasValidData = false;
                // A request retrying this init gets its answer now.
                if (mHasPendingRequest) {
                    mHasPendingRequest = false;
                    InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialTypes.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
                }
            }
        }
    }

    @Override
    public boolean isInterstitialReady() {
        if (mEnableDebugLogs) {
            Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): isInterstitialReady()");
            Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
        }

        // Both are needed: offers must be available and a request must have been made since the
        // last show. Unlike the other entry points, this runs on the caller's thread rather than
        // the UI thread.
        return mHasOffersReady && mHasInterstitalRequested;
    }

    @Override
    public void showInterstitial() {
        Activity activity = Application.getInstance();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (mEnableDebugLogs) {
                    Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): showInterstitial()");
                    Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
                }

                // The request flag is cleared in both branches, so each show needs a fresh
                // requestInterstitial.
                if (mHasValidData && mHasInterstitalRequested) {
                    mHasInterstitalRequested = false;
                    mAdsAgent.showRewardedVideo();
                } else {
                    // Without a prior request, it reports a dismissal at once so the caller is not
                    // left waiting for a close event.
                    mHasInterstitalRequested = false;
                    InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
                }
            }
        });
    }

    @Override
    public void onRVInitSuccess(AdUnitsReady adUnitsReadyState) {
        if (mEnableDebugLogs) {
            Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): onRVInitSuccess()");
            Log.i(LOG_TAG, "    Available Ads: " + adUnitsReadyState.getNumOfAdUnits());
            Log.i(LOG_TAG, "    Total Credits: " + adUnitsReadyState.getTotalNumberCredits());
            Log.i(LOG_TAG, "    TFirst Ad Credits: " + adUnitsReadyState.getFirstCampaignCredits());
            Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
        }

        // The state is set before any pending request is replayed so that replay takes the
        // INIT_SUCCESS branch.
        mInitState = InitState.INIT_SUCCESS;

        int numOfAdUnits = 0;
        int firstCampaignCredits = 0;
        // If the first parse fails, credits stay 0. If the second fails, the unit count is forced
        // to 0. For example, "3" and "x" gives no offer, while "3" and "10" gives an offer worth
        // 10.
        try {
            numOfAdUnits = Integer.parseInt(adUnitsReadyState.getNumOfAdUnits());
            firstCampaignCredits = Integer.parseInt(adUnitsReadyState.getFirstCampaignCredits());
        } catch (NumberFormatException e) {
            numOfAdUnits = 0;
        }

        // An offer counts only when there is at least one ad unit and it pays a positive amount.
        if (numOfAdUnits > 0 && firstCampaignCredits > 0) {
            mHasOffersReady = true;
            mFirstAdCredits = firstCampaignCredits;
        } else {
            mHasOffersReady = false;
            mFirstAdCredits = 0;
        }

        if (mHasPendingRequest) {
            mHasPendingRequest = false;
            requestInterstitialAd();
        }
    }

    @Override
    public void onRVInitFail(String description) {
        if (mEnableDebugLogs) {
            Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): onRVInitFail()");
            Log.i(LOG_TAG, "    Description: " + description);
            Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
        }

        mInitState = InitState.INIT_FAILED;
        mHasOffersReady = false;
        mFirstAdCredits = 0;

        // A request parked during init is failed here rather than retried. Only a new request in
        // INIT_FAILED triggers a re-init.
        if (mHasPendingRequest) {
            mHasPendingRequest = false;
            InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialTypes.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
        }
    }

    @Override
    public void onRVAdCredited(int credits) {
        if (mEnableDebugLogs) {
            Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): onRVAdCredited()");
            Log.i(LOG_TAG, "    Credits: " + credits);
            Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
        }

        // The credited amount is not forwarded directly; the reward reaches the engine through
        // onReceivedCurrency after this update.
        SuperSonicManager.sharedInstance().requestCurrencyUpdate();
    }

    @Override
    public void onRVNoMoreOffers() {
        if (mEnableDebugLogs) {
            Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): onRVNoMoreOffers()");
            Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
        }

        // A later request in INIT_SUCCESS then fails until offers are reported again.
        mHasOffersReady = false;
        mFirstAdCredits = 0;
    }

    @Override
    public void onRVAdClosed() {
        if (mEnableDebugLogs) {
            Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): onRVAdClosed()");
            Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
        }

        // The dismissal is sent first, and the reward follows from the currency update asked for
        // next.
        InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);

        SuperSonicManager.sharedInstance().requestCurrencyUpdate();
    }

    @Override
    public void onRVGeneric(String eventType, String eventData) {
        if (mEnableDebugLogs) {
            Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): onRVGeneric()");
            Log.i(LOG_TAG, "    Arg0: " + eventType);
            Log.i(LOG_TAG, "    Arg1: " + eventData);
            Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
        }
    }

    @Override
    public String getUserIdentifier() {
        if (mEnableDebugLogs && !Utility.isRunningOnMainThread()) {
            Log.w(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): getUserIdentifier()");
            Log.w(LOG_TAG, "    WARNING: Method should be called on the main UI thread");
        }

        // In test mode a fixed identifier is used; otherwise it is the device UUID from Utility.
        // init treats an empty result as missing data.
        return mEnableTestMode ? "ExampleStudio" : Utility.getUuid();
    }

    @Override
    public String getApplicationName() {
        if (mEnableDebugLogs && !Utility.isRunningOnMainThread()) {
            Log.w(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): getApplicationName()");
            Log.w(LOG_TAG, "    WARNING: Method should be called on the main UI thread");
        }

        return mApplicationName;
    }

    @Override
    public void onReceivedCurrency(int amount) {
        if (mEnableDebugLogs) {
            Log.i(LOG_TAG, "InterstitialBackendSuperSonic(" + mModuleIdentifier + "): onReceivedCurrency()");
            Log.i(LOG_TAG, "    Amount: " + amount);
            Log.i(LOG_TAG, "    Thread: " + Utility.getThreadInfo());
        }

        // Zero or negative amounts are dropped, so the engine hears only of actual rewards.
        if (amount > 0) {
            InterstitialManager.fireOnRewardedInterstitialFinished(mModuleIdentifier, amount);
        }
    }

}
