/*
 * Adapts the Supersonic rewarded-video SDK to the framework's interstitial backend contract. The
 * constructor reads settings from the params map and rejects an incomplete setup. init resets
 * state, optionally subscribes to currency updates through SupersonicManager, and starts the SDK
 * through initAdAgent. SDK callbacks then set three flags (init complete, init success, offers
 * ready), which doRequestInterstitial and doShowInterstitial read, and they forward present,
 * dismiss and reward events to InterstitialManager. Rewards come either straight from the
 * placement (local callbacks) or from a currency update requested from SupersonicManager and
 * delivered to onReceivedCurrency.
 */
package com.hg.framework;

import com.hg.framework.InterstitialManager.InterstitialErrors;
import com.hg.framework.InterstitialManager.InterstitialRequestStatus;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;

import java.util.HashMap;

/**
 * InterstitalBackend implementation for supersonic ads.
 * 
 */
public class InterstitialBackendSupersonic extends AbstractInterstitialBackend implements
        SupersonicCurrencyUpdateListener, RewardedVideoListener {

    /** Constants */
    private static final String LOG_TAG = "InterstitialBackendSupersonic";
    /**
     * Keys looked up in the params map given to the constructor; every one is optional in the map,
     * but construction fails without the identifier, or without the name when local callbacks are
     * off.
     */
    private static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "supersonic.application.identifier";
    private static final String BACKEND_KEY_APPLICATION_NAME = "supersonic.application.name";
    private static final String BACKEND_KEY_USE_LOCAL_CALLBACKS = "supersonic.use.local.callbacks";
    private static final String BACKEND_KEY_REQUEST_TIMEOUT = "supersonic.request.timeout";
    private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "supersonic.debug.logs";
    private static final String BACKEND_KEY_ENABLE_TESTMODE = "supersonic.debug.testmode";

    /*
     * Attributes
     */
    private final String mApplicationIdentifier;
    private final String mApplicationName;
    private final boolean mUseLocalCallbacks;
    private final boolean mEnableTestMode;

    /**
     * Latest availability reported by onVideoAvailabilityChanged; volatile so that a value written
     * in an SDK callback is seen by readers on other threads.
     */
    private volatile boolean mHasOffersReady;
    /**
     * The two init flags form three states: complete false means init is pending; complete true
     * with success false means init failed and the next request retries; both true means init
     * succeeded.
     */
    private boolean mInterstitialInitComplete;
    private boolean mInterstitialInitSuccess;

    /**
     * Publisher handed out by the SupersonicManager shared instance; stays null until initAdAgent
     * obtains one, and is set back to null when initAdAgent throws.
     */
    private Supersonic mAdsAgent;

    /**
     * Constructor
     * 
     * @param id
     *            The identifier for this interstitial backend
     * @param params
     *            The parameters for this interstitial backend
     */
    public InterstitialBackendSupersonic(String id, HashMap<String, String> params) {
        super(id, params);
        mLogTag = LOG_TAG;
        // Debug logging and test mode must be assigned before the validity check below, because
        // getUserIdentifier reads both of them.
        mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(
                BACKEND_KEY_ENABLE_DEBUG_LOGS, params, false);
        mApplicationIdentifier = FrameworkWrapper.getStringProperty(
                BACKEND_KEY_APPLICATION_IDENTIFIER, params, null);
        mApplicationName = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_NAME,
                params, null);
        mUseLocalCallbacks = FrameworkWrapper.getBooleanProperty(
                BACKEND_KEY_USE_LOCAL_CALLBACKS, params, false);
        mEnableTestMode = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_TESTMODE, params,
                false);
        // The inherited mRequestTimeout is passed as the fallback, so the base class default stays
        // when the key is absent.
        mRequestTimeout = FrameworkWrapper.getFloatProperty(BACKEND_KEY_REQUEST_TIMEOUT, params,
                mRequestTimeout);

        // Creation is rejected when any value is missing; the name is needed only without local
        // callbacks. getUserIdentifier must not return null, since length() is called on it.
        if (mApplicationIdentifier == null || (!mUseLocalCallbacks && mApplicationName == null)
                || getUserIdentifier().length() == 0) {
            // Collects every missing setting into one message before throwing, so a single failed
            // creation reports all problems at once.
            StringBuffer log = new StringBuffer();
            log.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): ctor()\n");
            log.append("    ERROR creating the plugin");

            if (mApplicationIdentifier == null || mApplicationIdentifier.length() == 0) {
                log.append("\n    Missing application identifier")
                        .append(", use ").append(BACKEND_KEY_APPLICATION_IDENTIFIER)
                        .append(" to specifiy a correct identifier");
            }

            if (!mUseLocalCallbacks && (mApplicationName == null || mApplicationName.length() == 0)) {
                log.append("\n    Missing application name")
                        .append(", use ").append(BACKEND_KEY_APPLICATION_NAME)
                        .append(" to specifiy a correct identifier");
            }

            if (getUserIdentifier().length() == 0) {
                log.append("\n    Missing user identifier")
                        .append(", there was an error creating or retrieving the user identifier");
            }

            FrameworkWrapper.logError(log.toString());
            // When the backend is built by reflection in InterstitialManager.createBackend, this
            // exception arrives wrapped in InvocationTargetException, which is caught there, so
            // create returns false and nothing is stored.
            throw new IllegalArgumentException("Failed to create InterstitialBackend-Supersonic module: "
                    + mModuleIdentifier);
        }
    }

    /**
     * Starts rewarded-video setup on a publisher, reusing one kept from an earlier attempt, and
     * attaches this object as listener before init so no callback is missed; the outcome comes
     * back through onRewardedVideoInitSuccess or onRewardedVideoInitFail.
     */
    private void initAdAgent() {
        try {
            if (mAdsAgent == null) {
                mAdsAgent = SupersonicManager.sharedInstance().createPublisher();
            }
            mAdsAgent.setRewardedVideoListener(this);
            mAdsAgent.initRewardedVideo(FrameworkWrapper.getActivity(), mApplicationIdentifier,
                    getUserIdentifier());
        } catch (Exception e) {
            // Any exception releases and drops the publisher and runs the same failure path as an
            // SDK-reported failure, so the flags become failed and the manager is told; with
            // mAdsAgent now null, later requests answer FAILED instead of retrying.
            SupersonicManager.sharedInstance().releasePublisher();
            mAdsAgent = null;
            onRewardedVideoInitFail(new SupersonicError(510, "Failed to initialize"));
        }
    }

    @Override
    public void dispose() {
        if (mEnableDebugLogs) {
            StringBuffer log = new StringBuffer();
            log.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): dispose()\n");
            log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(log.toString());
        }
        // The publisher is released only when one was obtained, while the currency listener is
        // unregistered either way.
        if (mAdsAgent != null) {
            SupersonicManager.sharedInstance().releasePublisher();
        }
        SupersonicManager.sharedInstance().unregisterCurrencyUpdateListener(this);
    }

    /**
     * Maps the flags to a request status: no publisher gives FAILED; init pending gives REQUESTED;
     * failed init triggers a retry and gives REQUESTED; successful init gives AVAILABLE or FAILED
     * depending on the last availability callback.
     */
    @Override
    public InterstitialRequestStatus doRequestInterstitial() {
        InterstitialRequestStatus status;

        if (mAdsAgent == null) {
            status = InterstitialRequestStatus.INTERSTITIAL_FAILED;
        } else {
            if (mInterstitialInitComplete) {
                if (mInterstitialInitSuccess) {
                    // Interstitial is ready and we already notified the game server
                    // Directly return the current interstitial availability
                    status = mHasOffersReady ? InterstitialRequestStatus.INTERSTITIAL_AVAILABLE
                            : InterstitialRequestStatus.INTERSTITIAL_FAILED;
                } else {
                    // Interstitial failed previously, try again
                    mInterstitialInitComplete = false;
                    // The complete flag was cleared first so further requests answer REQUESTED
                    // while this retry runs; if initAdAgent throws, its failure path sets the flag
                    // straight back to failed.
                    initAdAgent();
                    status = InterstitialRequestStatus.INTERSTITIAL_REQUESTED;
                }
            } else {
                // Interstitial is not ready yet, return request state
                status = InterstitialRequestStatus.INTERSTITIAL_REQUESTED;
            }
        }

        return status;
    }

    /**
     * Requires a successful init but not current availability; true means only that the show call
     * was issued, and the result is reported through onRewardedVideoAdOpened or
     * onRewardedVideoShowFail.
     */
    @Override
    public boolean doShowInterstitial() {
        boolean status = false;
        if (mAdsAgent != null && mInterstitialInitComplete && mInterstitialInitSuccess) {
            mAdsAgent.showRewardedVideo();
            status = true;
        }
        return status;
    }

    /**
     * Returns -1 instead of a fixed amount; the amount actually credited is reported later through
     * fireOnRewardedInterstitialFinished.
     */
    @Override
    protected int getInterstitialReward() {
        return -1;
    }

    @Override
    public String getApplicationName() {
        // Method should be accessed on the main thread
        if (mEnableDebugLogs && !FrameworkWrapper.isRunningOnMainThread()) {
            StringBuffer log = new StringBuffer();
            log.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): getApplicationName()\n");
            log.append("    WARNING: Method should be called on the main UI thread");
            FrameworkWrapper.logWarning(log.toString());
        }

        return mApplicationName;
    }

    /**
     * Also called from the constructor, off any posted UI runnable, so with debug logs on, a
     * construction off the main thread logs the warning below.
     */
    @Override
    public String getUserIdentifier() {
        // Method should be accessed on the main thread
        if (mEnableDebugLogs && !FrameworkWrapper.isRunningOnMainThread()) {
            StringBuffer log = new StringBuffer();
            log.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): getUserIdentifier()\n");
            log.append("    WARNING: Method should be called on the main UI thread");
            FrameworkWrapper.logWarning(log.toString());
        }

        // Test mode uses a fixed user identifier
        return mEnableTestMode ? "TestPublisher" : FrameworkWrapper.getUniqueInstallationID();
    }

    @Override
    public boolean hasInterstitialReady() {
        return mHasOffersReady;
    }

    /**
     * Resetting all three flags here makes a repeated init start from the pending state, so a
     * request made meanwhile answers REQUESTED.
     */
    @Override
    public void init() {
        super.init();
        mHasOffersReady = false;
        mInterstitialInitComplete = false;
        mInterstitialInitSuccess = false;

        // Only receive currency updates when using server-side callbacks
        if (!mUseLocalCallbacks) {
            // Registration happens only in server-callback mode, which is the only mode that
            // requests currency updates.
            SupersonicManager.sharedInstance().registerCurrencyUpdateListener(this);
        }

        if (mEnableDebugLogs) {
            // SDK debug logging is switched on before initAdAgent so output from the SDK's own
            // init is included.
            SupersonicManager.sharedInstance().enableDebugLogs();
        }

        // Must follow the flag reset, because a failure inside initAdAgent writes the failed state
        // and a reset afterwards would erase it.
        initAdAgent();

        if (mEnableDebugLogs) {
            StringBuffer log = new StringBuffer();
            log.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): init()\n");
            log.append("    Application ID: ").append(mApplicationIdentifier).append("\n");
            log.append("    Application Name: ").append(mApplicationName).append("\n");
            log.append("    Use local callbacks: ").append(mUseLocalCallbacks ? "Yes" : "No")
                    .append("\n");
            log.append("    User ID: ").append(getUserIdentifier()).append("\n");
            log.append("    TestMode: ").append(mEnableTestMode).append("\n");
            log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(log.toString());
        }
    }

    /* (non-Javadoc)
     * Will be called by when the rewarding callbacks where fired by the backend
     * Will be forwarded to the IntestitialManager only if we were using remote callbacks
     */
    @Override
    public void onReceivedCurrency(int currency) {
        if (mEnableDebugLogs) {
            StringBuffer log = new StringBuffer();
            log.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onReceivedCurrency()\n");
            log.append("    Reward Amount: ").append(currency).append("\n");
            log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(log.toString());
        }
        
        // A zero or negative update is dropped here; for example an update of 0 after a closed
        // video fires nothing, while 50 fires a finished callback with 50.
        if (currency > 0) {
            InterstitialManager.fireOnRewardedInterstitialFinished(mModuleIdentifier, currency);
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (mEnableDebugLogs) {
            StringBuffer log = new StringBuffer();
            log.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onRewardedVideoAdClosed()\n");
            log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(log.toString());
        }
        
        // Interstitial will be dismissed
        InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);

        // When using the server callbacks, request new currency values
        if (!mUseLocalCallbacks) {
            // Requesting an update after every close lets a reward credited server-side reach
            // onReceivedCurrency even when no rewarded callback preceded the close.
            SupersonicManager.sharedInstance().requestCurrencyUpdate();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        if (mEnableDebugLogs) {
            StringBuffer log = new StringBuffer();
            log.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onRewardedVideoAdOpened()\n");
            log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(log.toString());
        }
        
        // Fire callback interstitial will be shown
        InterstitialManager.fireOnPresentInterstitial(mModuleIdentifier);
    }

    /* (non-Javadoc)
     * Will be called by the backend if new coins were credited
     * Will be forwarded to the InterstitialManager only if we were using local callbacks
     */
    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        // The placement's amount and name are read for logging in both modes, but the amount is
        // forwarded only in local-callback mode.
        int reward = placement.getRewardAmount();
        String rewardName = placement.getRewardName();
        if (mEnableDebugLogs) {
            StringBuffer log = new StringBuffer();
            log.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onRVAdCredited()\n");
            log.append("    Reward Name: ").append(rewardName).append("\n");
            log.append("    Reward Amount: ").append(reward).append("\n");
            log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(log.toString());
        }
        if (mUseLocalCallbacks) {
            // We use callback data, directly forward data to callback
            if (reward > 0) {
                InterstitialManager.fireOnRewardedInterstitialFinished(mModuleIdentifier, reward);
            }
        } else {
            // We use server-side reward data, updated currency is forwarded by callback
            SupersonicManager.sharedInstance().requestCurrencyUpdate();
        }

    }

    @Override
    public void onRewardedVideoInitFail(SupersonicError error) {
        if (mEnableDebugLogs) {
            StringBuffer log = new StringBuffer();
            log.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onRewardedVideoInitFail()");
            if (error != null) {
                log.append("\n    Error Code: ").append(error.getErrorCode());
                log.append("\n    Error Message: ").append(error.getErrorMessage());
            }
            log.append("\n    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(log.toString());
        }
        
        // Leaves the failed state that doRequestInterstitial reads to retry, and reports NO_FILL
        // whatever the SDK error code was.
        mHasOffersReady = false;
        mInterstitialInitComplete = true;
        mInterstitialInitSuccess = false;

        // Store fail so that next request knows this
        // Return error immediately
        onInterstitialFailed(InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
    }

    @Override
    public void onRewardedVideoInitSuccess() {
        if (mEnableDebugLogs) {
            StringBuffer log = new StringBuffer();
            log.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onRewardedVideoInitSuccess()\n");
            log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(log.toString());
        }
        
        // Report interstitial is ready to be shown
        mInterstitialInitComplete = true;
        // Success alone does not make an ad available: mHasOffersReady stays false until
        // onVideoAvailabilityChanged reports true, so a request in between answers FAILED.
        mInterstitialInitSuccess = true;
    }

    @Override
    public void onRewardedVideoShowFail(SupersonicError error) {
        if (mEnableDebugLogs) {
            StringBuffer log = new StringBuffer();
            log.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onRewardedVideoShowFail()\n");
            log.append("    Error Code: ").append(error.getErrorCode()).append("\n");
            log.append("    Error Message: ").append(error.getErrorMessage()).append("\n");
            log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(log.toString());
        }
        
        // Dismiss the interstitial, we won't be able to show anything
        InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
    }

    @Override
    public void onVideoAvailabilityChanged(boolean available) {
        if (mEnableDebugLogs) {
            StringBuffer log = new StringBuffer();
            log.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onVideoAvailabilityChanged()\n");
            log.append("    Has Ads available: ").append(available ? "Yes" : "No")
                    .append("\n");
            log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(log.toString());
        }
        
        // Notify the interstitial has changed its state
        mHasOffersReady = available;
        if (mHasOffersReady) {
            onInterstitialReceived();
        } else {
            onInterstitialFailed(InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
        }
    }

    /**
     * Only logged; presentation and dismissal are reported from onRewardedVideoAdOpened and
     * onRewardedVideoAdClosed instead.
     */
    @Override
    public void onVideoEnd() {
        if (mEnableDebugLogs) {
            StringBuffer log = new StringBuffer();
            log.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onVideoEnd()\n");
            log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(log.toString());
        }
    }

    @Override
    public void onVideoStart() {
        if (mEnableDebugLogs) {
            StringBuffer log = new StringBuffer();
            log.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): onVideoStart()\n");
            log.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(log.toString());
        }
    }
}
