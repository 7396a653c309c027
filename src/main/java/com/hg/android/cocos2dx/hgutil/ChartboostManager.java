/*
 * Shares one Chartboost SDK session among interstitial users as a reference-counted singleton tied
 * to one application identifier and signature. The constructor checks the credentials, posts SDK
 * creation and session start to the UI thread, and registers for activity lifecycle and back-key
 * callbacks, which it forwards to the SDK whenever cb is set. cacheInterstitial and
 * showInterstitial also post their work to the UI thread. As the SDK delegate, it turns
 * interstitial callbacks into InterstitialManager events keyed by location. Dropping the retain
 * count below zero unregisters everything, destroys the SDK on the UI thread and clears the
 * singleton.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ChartboostManager implements IActivityLifecycleListener, IBackkeyListener, ChartboostDelegate{

	private String applicationIdentifier;
	private String applicationSignature;
	/**
	 * Volatile because it is written on the UI thread and read on other threads; null until the
	 * setup runnable runs and again after teardown.
	 */
	private volatile Chartboost cb;

	/**
	 * Set by the first getInstance and cleared when release drops the count below zero.
	 */
	private static ChartboostManager sharedInstance;
	
	/**
	 * Teardown happens only below zero, so n retain calls need n+1 release calls: after one retain
	 * the count is 1, the first release gives 0 and keeps the session, the second gives -1 and
	 * destroys it.
	 */
	private int retainCount = 0;
	

	private ChartboostManager(String applicationIdentifier, String applicationSignature) {
		
		this.applicationIdentifier = applicationIdentifier;
		this.applicationSignature = applicationSignature;
		
		// Checked before any UI work or registration, so a rejected pair leaves nothing
		// registered.
		if (this.applicationIdentifier == null) {
			throw new IllegalArgumentException( "InterstitialBackendChartboost: Invalid application identifier. Use chartboost.application.identifier to set a valid identifier" );
		}
		if (this.applicationSignature == null) {
			throw new IllegalArgumentException( "InterstitialBackendChartboost: Invalid application sognature. Use chartboost.application.signature to set a valid signature" );
		}
		
		final Activity activity = Cocos2dxActivity.getInstance();
		// SDK setup runs on the UI thread; until this runnable executes, cb stays null for any
		// method that reads it.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			
				cb = Chartboost.sharedChartboost();
			
				cb.onCreate(activity, applicationIdentifier, applicationSignature, ChartboostManager.this);
			
				cb.startSession();
				cb.onStart(activity);
			}
		});
		
		// Registration happens at once on the calling thread, so lifecycle callbacks can arrive
		// before cb is set; those handlers check for null.
		PluginRegistry.registerActivityLifecycleListener(this);
		PluginRegistry.registerBackkeyListener(this);
	}

	public static ChartboostManager getInstance(String applicationIdentifier, String applicationSignature){
		
	    // Later calls must pass the same identifier and signature as the first; a mismatch,
	    // including a null argument, throws instead of returning the shared instance.
	    if (sharedInstance != null) {
	        if (! sharedInstance.applicationIdentifier.equals(applicationIdentifier) ||
	        		! sharedInstance.applicationSignature.equals(applicationSignature)) {
	            throw new IllegalArgumentException( "InterstitialBackendChartboost: Only one application identifier is supported." );
	        }
	    }
	    else {
	        sharedInstance = new ChartboostManager(applicationIdentifier, applicationSignature );
	    }
	    return sharedInstance;
	}
	
	public void retain() {
	    ++retainCount;
	}
	
	public void release() {
	    --retainCount;
	    if (retainCount < 0) {
	        // Cleared first, so a later getInstance builds a new manager with its own setup.
	        sharedInstance = null;
	        
	    	PluginRegistry.unregisterActivityLifecycleListener(ChartboostManager.this);
	    	PluginRegistry.unregisterBackkeyListener(ChartboostManager.this);
	    	
	    	final Activity activity = Cocos2dxActivity.getInstance();
	    	
			// Destruction runs on the UI thread like setup; cb is nulled only there, after
			// onDestroy.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
		        	cb.onDestroy(activity);
		    		cb = null;
				}
			});
			
	    }
	}

	public void cacheInterstitial(final String moduleIdentifier) {

		// Run on the UI thread
    	final Activity activity = Cocos2dxActivity.getInstance();
		activity.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread and uses cb as set by the constructor's setup runnable;
				// the location string passed here comes back in the delegate callbacks below.
				cb.cacheInterstitial( moduleIdentifier );
			}
		} );
	}

	public boolean hasCachedInterstitial( String moduleIdentifier ) {
		// Runs on the caller's thread: nothing is cached until the setup runnable has set cb.
		Chartboost cb = this.cb;
		// The field is copied once so the null check and the call use the same reference even if
		// teardown clears cb in between.
		return cb != null && cb.hasCachedInterstitial( moduleIdentifier );
	}

	public void showInterstitial( final String moduleIdentifier ) {
		// Run on the UI thread
    	final Activity activity = Cocos2dxActivity.getInstance();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cb.showInterstitial( moduleIdentifier );
			}
		});
	}

	@Override public void onCreate() {}

	@Override
	public void onStart() {
		// Forwarded only once the SDK exists; calls that arrive before setup or after teardown are
		// ignored.
		if (cb != null) {
			cb.onStart(Cocos2dxActivity.getInstance());
		}
	}

	@Override public void onRestart() {}

	@Override public void onResume() {}

	@Override public void onPause() {}

	@Override
	public void onStop() {
		if (cb != null) {
			cb.onStop(Cocos2dxActivity.getInstance());
		}
	}

	@Override
	public void onDestroy() {
		if (cb != null) {
			cb.onDestroy(Cocos2dxActivity.getInstance());
		}
	}

	@Override
	public boolean onBackPressed() {
		// Reports the key as unhandled when the SDK is not set up; otherwise returns whatever the
		// SDK answers.
		return cb != null && cb.onBackPressed();
	}

	// ChartboostDelegate

	public boolean shouldRequestInterstitialsInFirstSession() {
		if (InterstitialManager.enableLogs){
            Log.i( "InterstitialManager", "InterstitialBackendChartboost: shouldRequestInterstitialsInFirstSession()" );
        }
		
		// Every should-callback in this delegate returns true, so the SDK is never stopped from
		// requesting or displaying.
		return true;
	}
	
	@Override
	public boolean shouldDisplayInterstitial(String location) {
		if (InterstitialManager.enableLogs){
            Log.i( "InterstitialManager", "InterstitialBackendChartboost: shouldDisplayInterstitial("+location+")" );
        }

        return true;
	}

	@Override
	public boolean shouldRequestInterstitial(String location) {
		if (InterstitialManager.enableLogs){
            Log.i( "InterstitialManager", "InterstitialBackendChartboost: shouldRequestInterstitial("+location+")" );
        }

        return true;
	}

	@Override
	public void didCacheInterstitial(String location) {
		if (InterstitialManager.enableLogs){
            Log.i( "InterstitialManager", "InterstitialBackendChartboost: didCacheInterstitial("+location+")" );
        }
        
        // The location is the module identifier given to cacheInterstitial, so InterstitialManager
        // receives its own identifier back.
        InterstitialManager.fireOnInterstitialReceived(location);
	}

	public void didFailToLoadInterstitial(String location) {
		if (InterstitialManager.enableLogs){
            Log.i( "InterstitialManager", "InterstitialBackendChartboost: didFailToLoadInterstitial("+location+")" );
        }
        
        // Every load failure is reported as no fill, since the callback carries no cause.
        InterstitialManager.fireOnFailedToReceiveInterstitial(location, InterstitialTypes.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
	}

	@Override
	public void didDismissInterstitial(String location) {
		if (InterstitialManager.enableLogs){
            Log.i( "InterstitialManager", "InterstitialBackendChartboost: didDismissInterstitial("+location+")" );
        }
        
        InterstitialManager.fireOnInterstitialDismissed(location);
	}

	/**
	 * Only logged; the dismissal event for InterstitialManager comes from didDismissInterstitial.
	 */
	@Override
	public void didCloseInterstitial(String location) {
		if (InterstitialManager.enableLogs){
            Log.i( "InterstitialManager", "InterstitialBackendChartboost: didCloseInterstitial("+location+")" );
        }
	}

	@Override
	public void didClickInterstitial(String location) {
		if (InterstitialManager.enableLogs){
            Log.i( "InterstitialManager", "InterstitialBackendChartboost: didClickInterstitial("+location+")" );
        }

        // A click is reported to InterstitialManager as leaving the application.
        InterstitialManager.fireOnLeaveApplication(location);
	}

	public void didShowInterstitial(String location) {
		if (InterstitialManager.enableLogs){
            Log.i( "InterstitialManager", "InterstitialBackendChartboost: didShowInterstitial("+location+")" );
        }

        // Reported as the interstitial being presented, keyed by the same location.
        InterstitialManager.fireOnPresentInterstitial(location);
	}

	public boolean shouldDisplayLoadingViewForMoreApps() {
		if (InterstitialManager.enableLogs){
            Log.i( "InterstitialManager", "InterstitialBackendChartboost: shouldDisplayLoadingViewForMoreApps()" );
        }

        return true;
	}

	public boolean shouldRequestMoreApps() {
		if (InterstitialManager.enableLogs){
            Log.i( "InterstitialManager", "InterstitialBackendChartboost: shouldRequestMoreApps()" );
        }

        return true;
	}

	public boolean shouldDisplayMoreApps() {
		if (InterstitialManager.enableLogs){
            Log.i( "InterstitialManager", "InterstitialBackendChartboost: shouldDisplayMoreApps()" );
        }

        return true;
	}

	/**
	 * The more-apps and URL callbacks from here on only log and raise no InterstitialManager
	 * events.
	 */
	public void didFailToLoadMoreApps() {
		if (InterstitialManager.enableLogs){
            Log.i( "InterstitialManager", "InterstitialBackendChartboost: didFailToLoadMoreApps()" );
        }

	}

	public void didCacheMoreApps() {
		if (InterstitialManager.enableLogs){
            Log.i( "InterstitialManager", "InterstitialBackendChartboost: didCacheMoreApps()" );
        }

	}

	public void didDismissMoreApps() {
		if (InterstitialManager.enableLogs){
            Log.i( "InterstitialManager", "InterstitialBackendChartboost: didDismissMoreApps()" );
        }

	}

	public void didCloseMoreApps() {
		if (InterstitialManager.enableLogs){
            Log.i( "InterstitialManager", "InterstitialBackendChartboost: didCloseMoreApps()" );
        }

	}

	public void didClickMoreApps() {
		if (InterstitialManager.enableLogs){
            Log.i( "InterstitialManager", "InterstitialBackendChartboost: didClickMoreApps()" );
        }

	}

	public void didShowMoreApps() {
		if (InterstitialManager.enableLogs){
            Log.i( "InterstitialManager", "InterstitialBackendChartboost: didShowMoreApps()" );
        }

	}

	public void didFailToLoadUrl(String url) {
		if (InterstitialManager.enableLogs){
            Log.i( "InterstitialManager", "InterstitialBackendChartboost: didFailToLoadUrl("+url+")" );
        }

	}

}
