/*
 * Adapts the AdColony video SDK to the InterstitialBackend contract, serving plain video ads or
 * rewarded (V4VC) ads depending on configuration. init reads the settings on the UI thread and
 * configures the SDK only when both an app id and a zone id are present. It then registers this
 * object for availability, reward and activity lifecycle callbacks, and dispose removes those
 * registrations again. requestInterstitial depends on mAdsAvailable, which only the availability
 * callback sets, so requests made before the SDK reports an available ad fail at once. A request
 * builds an ad object, showInterstitial plays it, and every outcome is reported through
 * InterstitialManager's fire methods.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.hg.android.cocos2dx.Application;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;

import java.util.HashMap;

public class InterstitialBackendAdColony implements InterstitialBackend, IActivityLifecycleListener, AdColonyAdListener, AdColonyAdAvailabilityListener, AdColonyV4VCListener {

    /**
     * Each key is looked up with the module identifier and a dot in front of it, so module "ac1"
     * reads its zone from "ac1.adcolony.zone.identifier".
     */
    public static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "adcolony.application.identifier";
    public static final String BACKEND_KEY_CLIENT_OPTIONS = "adcolony.client.options";
    public static final String BACKEND_KEY_ZONE_IDENTIFIER = "adcolony.zone.identifier";
    public static final String BACKEND_KEY_STORE_NAME = "adcolony.store";
    public static final String BACKEND_KEY_USE_REWARDED_INTERSTITIAL = "adcolony.use.rewarded.interstitial";
    public static final String BACKEND_KEY_REWARD_SHOW_CONFIRM_DIALOG = "adcolony.reward.show.confirm.dialog";
    public static final String BACKEND_KEY_REWARD_SHOW_RESULTS_DIALOG = "adcolony.reward.show.results.dialog";
    public static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "adcolony.debug.logs";

    private static final String LOG_TAG = "InterstitialBackend-AdColony";
    /**
     * Written into the generated client options when no store name is configured.
     */
    private static final String DEFAULT_STORENAME = "google";

    private String mAppId;
    private String mClientOptions;
    private String mZoneId;
    /**
     * Holds an AdColonyV4VCAd when mUseRewarded is true and an AdColonyVideoAd otherwise;
     * isAdReady and showInterstitial cast on that basis, and mUseRewarded is only set in init.
     */
    private AdColonyAd mInterstitialAd;
    /**
     * Written only by onAdColonyAdAvailabilityChange, so it stays false until the SDK's first
     * availability callback.
     */
    private boolean mAdsAvailable;
    private boolean mUseRewarded;
    private boolean mShowConfirmDialog;
    private boolean mShowResultsDialog;
    private String mStoreName;
    
    /**
     * True only when both the app id and the zone id were found; it gates the request, the ready
     * check and the show.
     */
    private boolean mHasValidData;
    private boolean mEnableDebugLogs;
    private String mModuleIdentifier;
    
    @Override
    public void init(final String moduleIdentifier, final HashMap<String, String> backendData) {
        // All settings are applied inside a posted Runnable, so a caller on another thread may
        // still see the old field values right after init returns.
        final Activity activity = Application.getInstance();
        activity.runOnUiThread(new Runnable() {
			public void run() {
				
				mModuleIdentifier = moduleIdentifier;
				
	    		// The debug flag is read first so that the logging later in this Runnable already
	    		// honours it.
	    		mEnableDebugLogs = Utility.getBooleanProperty(moduleIdentifier + "." + BACKEND_KEY_ENABLE_DEBUG_LOGS, backendData, true, false);
	    		// Reset here so that a repeated init with missing ids leaves the backend invalid.
	    		mHasValidData = false;
	    		
	    		mAppId = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_APPLICATION_IDENTIFIER, backendData, true, null);
	    		mZoneId = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_ZONE_IDENTIFIER, backendData, true, null);
	    		mClientOptions = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_CLIENT_OPTIONS, backendData, true, null);
	    		mStoreName = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_STORE_NAME, backendData, true, null);
	    		mUseRewarded = Utility.getBooleanProperty(moduleIdentifier + "." + BACKEND_KEY_USE_REWARDED_INTERSTITIAL, backendData, true, false);
	    		mShowConfirmDialog = Utility.getBooleanProperty(moduleIdentifier + "." + BACKEND_KEY_REWARD_SHOW_CONFIRM_DIALOG, backendData, true, false);
	    		mShowResultsDialog = Utility.getBooleanProperty(moduleIdentifier + "." + BACKEND_KEY_REWARD_SHOW_RESULTS_DIALOG, backendData, true, false);
	            
	    		// A missing or empty option string is replaced by a generated one of the form
	    		// "version:<versionName>,store:<store>".
	    		if (TextUtils.isEmpty(mClientOptions)) {
	    			mClientOptions = createClientOptions();
	    			if (mEnableDebugLogs) {
		        	    Log.i(LOG_TAG, "created Client Options: " + mClientOptions);
		        	}
	            }
	    		
	    		// Without both ids the SDK is not configured and no listener is registered, so
	    		// requestInterstitial can never see ads as available.
	    		if(mAppId != null && mZoneId != null) {
	    			mHasValidData = true;
	                // Pause and resume are forwarded to the SDK through the activity lifecycle listener
	                AdColony.configure(activity, mClientOptions, mAppId, mZoneId);
		            // Track ad availability for the zone and receive rewards
		            AdColony.addAdAvailabilityListener(InterstitialBackendAdColony.this);
		            AdColony.addV4VCListener(InterstitialBackendAdColony.this);
		            
		            PluginRegistry.registerActivityLifecycleListener(InterstitialBackendAdColony.this);
	    		}
	    		
	        	if (mEnableDebugLogs) {
	        	    Log.i(LOG_TAG, "InterstitialBackendAdColony(" + mModuleIdentifier + "): init()");
	        	    printAppInfo();
	        	}
	        	
	        	// Configuration errors are logged even when debug logging is off.
	        	if (!mHasValidData) {
	        	    Log.e(LOG_TAG, "InterstitialBackendAdColony(" + mModuleIdentifier + "): init()");
	        	    Log.e(LOG_TAG, "    ERROR initializing the plugin");
	        	    if (mAppId == null) {
	        	        Log.e(LOG_TAG, "    Missing app id, use " + BACKEND_KEY_APPLICATION_IDENTIFIER + " to specifiy a correct identifier");
	        	    }
	        	    if (mZoneId == null) {
	        	        Log.e(LOG_TAG, "    Missing zone id, use " + BACKEND_KEY_ZONE_IDENTIFIER + " to specifiy a correct identifier");
	        	    }
	        	}
			}
        });
    }

    @Override
    public void dispose() {
        // Dropping the ad makes isAdReady return false, and the three registrations made in init
        // are removed on the UI thread.
        Activity activity = Application.getInstance();
        activity.runOnUiThread(new Runnable() {
			public void run() {
				if (mEnableDebugLogs) {
	        	    Log.i(LOG_TAG, " ");
	        	    Log.i(LOG_TAG, "InterstitialBackendAdColony: dispose()");
	        	    printAppInfo();
	        	}
				
				mInterstitialAd = null;
				
		        AdColony.removeAdAvailabilityListener(InterstitialBackendAdColony.this);
		        AdColony.removeV4VCListener(InterstitialBackendAdColony.this);
		        PluginRegistry.unregisterActivityLifecycleListener(InterstitialBackendAdColony.this);
			}
        });
    }

    @Override
    public void requestInterstitial() {
    	// Checked on the calling thread before anything is posted, so the failure is fired
    	// synchronously with the generic unknown error.
    	if (! mAdsAvailable) {
    		if (mEnableDebugLogs) {
    	        Log.i(LOG_TAG, " ");
    	        Log.i(LOG_TAG, "InterstitialBackendAdColony: requestInterstitial(" + mModuleIdentifier + ")");
    	        Log.i(LOG_TAG, "No Ads for zone_id (" + mZoneId + ") available");
    	        printAppInfo();
    	    }
    		InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialTypes.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
    		return;
    	}
        
        Activity activity = Application.getInstance();
        activity.runOnUiThread(new Runnable() {
			public void run() {
				if (mEnableDebugLogs) {
		            Log.i(LOG_TAG, " ");
		            Log.i(LOG_TAG, "InterstitialBackendAdColony: requestInterstitial(" + mModuleIdentifier + ")");
		            printAppInfo();
		        }
				// make sure we have vaild data
				if (!mHasValidData) {
					InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialTypes.InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
					return;
				}
	    		// Create the interstitial
				if(mUseRewarded) {
					// The ad object is only built here, not loaded, and the dialogs are optional
					// extras on the rewarded ad; whether it can actually play is checked later by
					// isAdReady.
					mInterstitialAd = new AdColonyV4VCAd(mZoneId).withListener(InterstitialBackendAdColony.this);
					if (mShowConfirmDialog) ((AdColonyV4VCAd)mInterstitialAd).withConfirmationDialog();
					if (mShowResultsDialog) ((AdColonyV4VCAd)mInterstitialAd).withResultsDialog();
			        
				} else {
					mInterstitialAd = new AdColonyVideoAd(mZoneId).withListener(InterstitialBackendAdColony.this);
				}
				// Reported as received right after construction, independently of the SDK's own
				// readiness.
				InterstitialManager.fireOnInterstitialReceived(mModuleIdentifier);
			}
		});
    }

    @Override
    public boolean isInterstitialReady() {
        boolean result = isAdReady();
    	if (mEnableDebugLogs) {
        	Log.i(LOG_TAG, " ");
        	Log.i(LOG_TAG, "InterstitialBackendAdColony: isInterstitialReady(" + mModuleIdentifier + ")" + result);
    	    printAppInfo();
    	}
        return result;
    }
    
    /**
     * Returns false before the first request, after dispose, or without valid data; otherwise it
     * defers to the SDK ad's isReady, using the type chosen by mUseRewarded.
     */
    private boolean isAdReady() {
	    if (mUseRewarded) {
			return mHasValidData && (mInterstitialAd != null && ((AdColonyV4VCAd)mInterstitialAd).isReady());
		} else {
			return mHasValidData && (mInterstitialAd != null && ((AdColonyVideoAd)mInterstitialAd).isReady());
		}
	}
    
    @Override
    public void showInterstitial() {
        Activity activity = Application.getInstance();
        activity.runOnUiThread(new Runnable() {
			public void run() {
				if (mEnableDebugLogs) {
		            Log.i(LOG_TAG, " ");
		            Log.i(LOG_TAG, "InterstitialBackendAdColony: showInterstitial(" + mModuleIdentifier + ")");
		            printAppInfo();
		        }
				// If there is nothing playable, a dismissal is fired instead of a presentation, so
				// the manager still sees the attempt end.
				if(mHasValidData && mInterstitialAd != null && isAdReady()) {
					if (mUseRewarded) {
						((AdColonyV4VCAd) mInterstitialAd).show();
					} else {
						((AdColonyVideoAd) mInterstitialAd).show();
					}
					// Presentation is fired right after show() returns; the matching dismissal
					// arrives later through onAdColonyAdAttemptFinished.
					InterstitialManager.fireOnPresentInterstitial(mModuleIdentifier);
				} else {
					InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
				}
				
			}
	    });
    }
    
    /**
     * Dumps the configuration, the flags and the current thread's name and id; it is only called
     * when debug logs are enabled.
     */
    private void printAppInfo() {
        Log.i(LOG_TAG, "App Info");
        Log.i(LOG_TAG, "	App Id:              " + mAppId);
        Log.i(LOG_TAG, "	Zone Id:             " + mZoneId);
        Log.i(LOG_TAG, "	Client Options:      " + mClientOptions);
        Log.i(LOG_TAG, "	Thread:              " + Thread.currentThread().getName() + "/" + Thread.currentThread() .getId());
        Log.i(LOG_TAG, "	mAdsAvailable:       " + mAdsAvailable);
        Log.i(LOG_TAG, "	mHasValidData:       " + mHasValidData);
        Log.i(LOG_TAG, "	mUseRewarded:        " + mUseRewarded);
        Log.i(LOG_TAG, "	mShowConfirmDialog:  " + mShowConfirmDialog);
        Log.i(LOG_TAG, "	mShowResultsDialog:  " + mShowResultsDialog);
    }
    
    /**
     * Reads the ad field once into a local and logs its shown, skipped and canceled state and its
     * available views, or that no ad exists.
     */
    private void printAdInfo() {
    	AdColonyAd ad = mInterstitialAd;
        Log.i(LOG_TAG, "Ad Info");
        if(ad == null ) {
        	 Log.i(LOG_TAG, "	Ad is null");
        } else {
        	Log.i(LOG_TAG, "	Ad Shown:       " + ad.shown());
            Log.i(LOG_TAG, "	Ad Skipped:     " + ad.skipped());
            Log.i(LOG_TAG, "	Ad Canceled:    " + ad.canceled());
            Log.i(LOG_TAG, "	Available Views:" + ad.getAvailableViews());
        }
    }
    
    /**
     * zoneId is not compared with mZoneId, so the flag follows the latest callback for any zone.
     */
    @Override
    public void onAdColonyAdAvailabilityChange( boolean available, String zoneId ) {
    	mAdsAvailable = available;
        if (mEnableDebugLogs) {
            Log.i(LOG_TAG, " ");
            Log.i(LOG_TAG, "InterstitialBackendAdColony: onAdColonyAdAvailabilityChange(" + mModuleIdentifier + ") -> " + available);
            if (!available) {
		        Log.i(LOG_TAG, "No Ads for Zone_Id ("+zoneId+") available");
            }
	        printAppInfo();
        }
    }
    
    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ignored) {
    	if (mEnableDebugLogs) {
			Log.i(LOG_TAG, " ");
			Log.i(LOG_TAG, "InterstitialBackendAdColony: onAdColonyAdAttemptFinished(" + mModuleIdentifier + ")");
    	    printAppInfo();
    	    printAdInfo();
		}
    	// Fires a dismissal for every finished attempt, whatever the ad's shown, skipped or
    	// canceled state.
    	InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ignored) {
    	if (mEnableDebugLogs) {
    		Log.i(LOG_TAG, " ");
    		Log.i(LOG_TAG, "InterstitialBackendAdColony: onAdColonyAdStarted(" + mModuleIdentifier + ")");
    	    printAppInfo();
    	    printAdInfo();
    	}
    }
    
    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
    	if(mEnableDebugLogs) {
            Log.i(LOG_TAG, "InterstitialBackendAdColonyRewarded: onAdColonyV4VCReward(" + mModuleIdentifier + ")");
            Log.i(LOG_TAG, "Success:  "+reward.success());
            Log.i(LOG_TAG, "Reward:   " + reward.amount() + " " + reward.name());
            printAppInfo();
        }
    	// inform the Manager of a successful reward
    	if (reward.success())
			InterstitialManager.fireOnRewardedInterstitialFinished(mModuleIdentifier, reward.amount());
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
		// Resume AdColony on activty resume
		AdColony.resume(Application.getInstance());
	}

	@Override
	public void onPause() {
		// Pause AdColony on activity pause
		AdColony.pause();
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	/**
	 * Also stores the default store name back into mStoreName. Example: versionName "2.3" with no
	 * store configured gives "version:2.3,store:google".
	 */
	private String createClientOptions() {
        Context ctx = Application.getContext();
        
        if (TextUtils.isEmpty(mStoreName)) {
			mStoreName = DEFAULT_STORENAME;
		}
		
        String versionName;
        PackageInfo packageInfo;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to "1.0" when the package lookup fails, so an option string is still
            // produced.
            versionName = "1.0";
            Log.e(LOG_TAG, "Error retrieving the versionName", e);
        }

        return String.format("version:%s,store:%s", versionName, mStoreName);
	}

}
