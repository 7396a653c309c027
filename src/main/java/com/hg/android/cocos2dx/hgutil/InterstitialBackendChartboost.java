/*
 * Adapts the Chartboost SDK to the InterstitialBackend contract that InterstitialManager drives,
 * and every load, check and show uses the single location "Game Screen". init, dispose,
 * requestInterstitial and showInterstitial post their work to the UI thread via runOnUiThread,
 * while isInterstitialReady asks the SDK directly on the caller's thread. A request either reports
 * an already cached ad at once or starts caching and sets hasPendingCacheRequest. The next
 * cache-success or load-failure delegate callback clears that flag and turns into one received or
 * failed event. init must come first: it stores the module identifier, starts the SDK and
 * registers this object for the lifecycle and back-key forwarding below.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.hg.android.cocos2dx.Application;

import java.util.HashMap;

/**
 * One instance is both the backend and the Chartboost delegate, so SDK callbacks land on the
 * object that holds moduleIdentifier and the pending flag.
 */
public class InterstitialBackendChartboost extends ChartboostDelegate implements InterstitialBackend, IActivityLifecycleListener, IBackkeyListener
{
    /**
     * Both keys are looked up with the module id and a dot in front, e.g. module "cb" reads
     * "cb.chartboost.application.identifier".
     */
    public static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "chartboost.application.identifier";
    public static final String BACKEND_KEY_APPLICATION_SIGNATURE = "chartboost.application.signature";
    
    private String moduleIdentifier;
    /**
     * True only from a cacheInterstitial issued by requestInterstitial until the next
     * didCacheInterstitial or didFailToLoadInterstitial; while false those callbacks fire no
     * manager event.
     */
    private boolean hasPendingCacheRequest;

    @Override
    public void init(final String moduleId, final HashMap<String, String> backendData)
    {
        Activity context = Application.getInstance();
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                moduleIdentifier = moduleId;
                // Identifier and signature go to startWithAppId as returned here, with no null
                // check in this backend.
                String identifier = Utility.getStringProperty(moduleId + "." + BACKEND_KEY_APPLICATION_IDENTIFIER, backendData, true, null);
                String signature = Utility.getStringProperty(moduleId + "." + BACKEND_KEY_APPLICATION_SIGNATURE, backendData, true, null);

                if(InterstitialManager.enableLogs)
                {
                    Log.i("InterstitialManager", "InterstitialBackendChartboost: init(" + moduleId + ")");
                    Log.i("InterstitialManager", "    Identifier: " + identifier);
                    // Only whether a signature exists is logged, never its value.
                    Log.i("InterstitialManager", "    Signature: " + (signature != null ? "***" : "null"));
                    Log.i("InterstitialManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                
                // The delegate is set right after start, so load and display callbacks reach this
                // object from then on.
                Chartboost.startWithAppId(Application.getInstance(), identifier, signature);
                Chartboost.setImpressionsUseActivities(true);
                Chartboost.setDelegate(InterstitialBackendChartboost.this);
                // onCreate and onStart are sent here by hand because this object joins lifecycle
                // forwarding only below, so those two stages are not otherwise delivered for the
                // current activity.
                Chartboost.onCreate(Application.getInstance());
                Chartboost.onStart(Application.getInstance());
                
                // Registering only after the SDK has started means no forwarded lifecycle or
                // back-key call reaches Chartboost before startWithAppId.
                PluginRegistry.registerActivityLifecycleListener(InterstitialBackendChartboost.this);
                PluginRegistry.registerBackkeyListener(InterstitialBackendChartboost.this);
            }
        });
    }

    @Override
    public void dispose()
    {
        Activity context = Application.getInstance();
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(InterstitialManager.enableLogs)
                {
                    Log.i("InterstitialManager", "InterstitialBackendChartboost: dispose()");
                    Log.i("InterstitialManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                
                // Listeners are removed before onDestroy so no further lifecycle or back-key
                // events are forwarded to the SDK once it has been torn down.
                PluginRegistry.unregisterActivityLifecycleListener(InterstitialBackendChartboost.this);
                PluginRegistry.unregisterBackkeyListener(InterstitialBackendChartboost.this);
                Chartboost.onDestroy(Application.getInstance());

            }
        });
    }

    @Override
    public void requestInterstitial()
    {
        Activity context = Application.getInstance();
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() 
            {            
                if(InterstitialManager.enableLogs)
                {
                    Log.i("InterstitialManager", "InterstitialBackendChartboost: requestInterstitial(" + moduleIdentifier + ")");
                    Log.i("InterstitialManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                
                // With an ad already cached, received fires immediately and no pending flag is
                // set; otherwise the outcome arrives later through didCacheInterstitial or
                // didFailToLoadInterstitial.
                if(Chartboost.hasInterstitial("Game Screen"))
                {
                    InterstitialManager.fireOnInterstitialReceived(moduleIdentifier);
                }
                else
                {
                    Chartboost.cacheInterstitial("Game Screen");
                    hasPendingCacheRequest = true;
                }
            }
        });
    }

    @Override
    public boolean isInterstitialReady()
    {
        // Runs on the calling thread, unlike the other entry points, so it reflects the SDK cache
        // at the moment of the call.
        boolean isReady = Chartboost.hasInterstitial("Game Screen");
        
        if(InterstitialManager.enableLogs)
        {
            Log.i("InterstitialManager", "InterstitialBackendChartboost: isInterstitialReady(" + moduleIdentifier + ")" + isReady);
            Log.i("InterstitialManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        
        return isReady;
    }

    @Override
    public void showInterstitial()
    {
        Activity context = Application.getInstance();
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() 
            {
                if(InterstitialManager.enableLogs)
                {
                    Log.i("InterstitialManager", "InterstitialBackendChartboost: showInterstitial(" + moduleIdentifier + ")");
                    Log.i("InterstitialManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                
                // With nothing cached, dismissal is reported at once so the manager's show flow
                // still reaches an end.
                if(Chartboost.hasInterstitial("Game Screen"))
                {
                    Chartboost.showInterstitial("Game Screen");
                }
                else
                {
                    InterstitialManager.fireOnInterstitialDismissed(moduleIdentifier);
                }
            }
        });
    }

    // interface IActivityLifecycleListener
    @Override
    public void onCreate()
    {}

    /**
     * Each non-empty lifecycle method passes the matching activity stage straight to Chartboost;
     * onCreate and onRestart stay empty, the create stage having been sent in init.
     */
    @Override
    public void onStart()
    {
        Chartboost.onStart(Application.getInstance());
    }

    @Override
    public void onRestart()
    {}

    @Override
    public void onResume()
    {
        Chartboost.onResume(Application.getInstance());
    }

    @Override
    public void onPause()
    {
        Chartboost.onPause(Application.getInstance());
    }

    @Override
    public void onStop()
    {
        Chartboost.onStop(Application.getInstance());
    }

    @Override
    public void onDestroy()
    {
        Chartboost.onDestroy(Application.getInstance());
    }

    // end interface IActivityLifecycleListener

    // interface IBackkeyListener
    @Override
    public boolean onBackPressed()
    {
        // The SDK's answer on whether it consumed the back press is handed back to PluginRegistry
        // unchanged.
        return Chartboost.onBackPressed();
    }

    // end interface IBackkeyListener
    
    // Callbacks
    @Override
    public void didCacheInterstitial(String location)
    {
        if(InterstitialManager.enableLogs)
        {
            Log.i("InterstitialManager", "InterstitialBackendChartboost: didCacheInterstitial(" + moduleIdentifier + ")");
        }
        
        // Only the first callback after a request becomes an event: request with no cached ad sets
        // the flag, didCacheInterstitial clears it and fires received once, and later cache
        // callbacks fire nothing.
        if(hasPendingCacheRequest)
        {
            hasPendingCacheRequest = false;
            InterstitialManager.fireOnInterstitialReceived(moduleIdentifier);
        }
    }
    
    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
    {
        if(InterstitialManager.enableLogs)
        {
            Log.i("InterstitialManager", "InterstitialBackendChartboost: didFailToLoadInterstitial(" + moduleIdentifier + ", " + error.name() + ")");
        }

        if(hasPendingCacheRequest)
        {
            hasPendingCacheRequest = false;
            // Every load failure is reported as NO_FILL, whatever CBImpressionError the SDK gave.
            InterstitialManager.fireOnFailedToReceiveInterstitial(moduleIdentifier, InterstitialTypes.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
        }
        
    }
    
    @Override
    public void didClickInterstitial(String location)
    {
        if(InterstitialManager.enableLogs)
        {
            Log.i("InterstitialManager", "InterstitialBackendChartboost: didClickInterstitial(" + moduleIdentifier + ")");
        }
        
        // A click on the ad is reported to the manager as leaving the application.
        InterstitialManager.fireOnLeaveApplication(moduleIdentifier);
    }
    
    @Override
    public void didDismissInterstitial(String location)
    {
        if(InterstitialManager.enableLogs)
        {
            Log.i("InterstitialManager", "InterstitialBackendChartboost: didDismissInterstitial(" + moduleIdentifier + ")");
        }
        // Unlike the cache callbacks, dismissal is reported unconditionally, with no check of the
        // location or any flag.
        InterstitialManager.fireOnInterstitialDismissed(moduleIdentifier);
    }
    
    @Override
    public void didDisplayInterstitial(String location)
    {
        if(InterstitialManager.enableLogs)
        {
            Log.i("InterstitialManager", "InterstitialBackendChartboost: didDisplayInterstitial(" + moduleIdentifier + ")");
        }
        
        // The SDK's display callback is what marks the interstitial as presented to the manager.
        InterstitialManager.fireOnPresentInterstitial(moduleIdentifier);
    }
}
