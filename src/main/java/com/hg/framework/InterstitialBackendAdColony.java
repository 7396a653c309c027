/*
 * Adapts the AdColony SDK to the framework's interstitial backend, with each instance serving one
 * zone of one application id read from its properties. Constructors collect zone ids into a static
 * list, and the first init() of any instance configures the SDK once with every zone collected so
 * far, so zones from modules constructed after that call are not passed to configure. Availability
 * callbacks set mAdsAvailable and report received or no-fill to the base class.
 * doRequestInterstitial checks the zone status and builds an InterstitialAd, doShowInterstitial
 * shows it, and the start, finish and reward callbacks forward present, dismiss and reward events
 * to InterstitialManager.
 */
package com.hg.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.hg.android.cocos2dx.hgutil.IActivityLifecycleListener;
import com.hg.android.cocos2dx.hgutil.PluginRegistry;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InterstitialBackendAdColony extends AbstractInterstitialBackend implements IActivityLifecycleListener, AdColonyAdListener, AdColonyAdAvailabilityListener, AdColonyV4VCListener
{
    /**
     * Store name written into the client options when adcolony.store is not set.
     */
    private static final String DEFAULT_STORENAME = "google";

    /**
     * Compared case-insensitively against the zone status in doRequestInterstitial; "invalid" is
     * also what getAdColonyStatus returns when the status query throws.
     */
    private static final String ADCOLONY_STATUS_OFF = "off";
    private static final String ADCOLONY_STATUS_INVALID = "invalid";
    private static final String ADCOLONY_STATUS_UNKNOWN = "unknown";
    private static final String ADCOLONY_STATUS_LOADING = "loading";
    
    /**
     * Property keys looked up in the module's properties map by the constructor.
     */
    private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "adcolony.debug.logs";

    private static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "adcolony.application.identifier";
    private static final String BACKEND_KEY_ZONE_IDENTIFIER = "adcolony.zone.identifier";
    private static final String BACKEND_KEY_STORE_NAME = "adcolony.store";
    
    /**
     * When true, this instance registers as a V4VC listener and forwards rewards to
     * InterstitialManager.
     */
    private static final String BACKEND_KEY_USE_REWARDED_INTERSTITIAL = "adcolony.use.rewarded.interstitial";
    
    /**
     * Parsed as a float; if it is absent, the timeout inherited from the base class is kept.
     */
    private static final String BACKEND_KEY_REQUEST_TIMEOUT = "adcolony.request.timeout";
    
    /**
     * Shared by all instances; set by the first init() so AdColony.configure runs only once while
     * the class is loaded, even if that module is later disposed.
     */
    private static boolean isAdColonyConfigured = false;

    // Zone ids of all modules, passed together to AdColony.configure() on the first init()
    private static List<String> zoneIdsToConfigure = new ArrayList<String>();
    
    private static final String LOG_TAG = "InterstitialBackendAdColony";
    
    private final String mApplicationId;
    private final String mZoneId;
    
    private final String mStoreName;
    private final boolean mUseRewarded;
    
    /**
     * Ad built by the last successful request; cleared by a new request, by
     * onAdColonyAdAttemptFinished and by dispose().
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Last availability the SDK reported for mZoneId. It is volatile so a write from the callback
     * thread is visible to doRequestInterstitial and hasInterstitialReady on other threads.
     */
    private volatile boolean mAdsAvailable;
    
    /**
     * Built once per instance, but only the options of the instance that performs the first init()
     * reach AdColony.configure.
     */
    private final String mClientOptions;
    
    /**
     * Static and shared by all instances: a rewarded module stores its identifier here when it
     * shows or starts an ad, and onAdColonyV4VCReward compares against it.
     */
    private static String sCurrentModuleIdentifier;
    
    public InterstitialBackendAdColony(String identifier, HashMap<String, String> properties)
    {
        super(identifier, properties);
        mLogTag = LOG_TAG;
        mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, properties, false);

        mApplicationId = FrameworkWrapper.getStringProperty(BACKEND_KEY_APPLICATION_IDENTIFIER, properties, null);
        mZoneId = FrameworkWrapper.getStringProperty(BACKEND_KEY_ZONE_IDENTIFIER, properties, null);
        mStoreName = FrameworkWrapper.getStringProperty(BACKEND_KEY_STORE_NAME, properties, DEFAULT_STORENAME);
        mUseRewarded = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_USE_REWARDED_INTERSTITIAL, properties, false);
        mRequestTimeout = FrameworkWrapper.getFloatProperty(BACKEND_KEY_REQUEST_TIMEOUT, properties, mRequestTimeout);
        
        // Must come after mStoreName is assigned, because the options string embeds the store
        // name; it also needs FrameworkWrapper's activity to exist already at construction time.
        mClientOptions = createClientOptions();
        
        // Both ids are required. A zone shared by several modules is added only once, so configure
        // never receives duplicates.
        if (mApplicationId != null && mZoneId != null)
        {
            if (!zoneIdsToConfigure.contains(mZoneId))
            {
                zoneIdsToConfigure.add(mZoneId);
            }
        }
        else
        {
            // The message names each missing key. Throwing afterwards prevents a half-configured
            // module from being created, and nothing is added to the zone list.
            StringBuffer message = new StringBuffer();
            message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): ctor()\n");
            message.append("    ERROR creating the plugin");
            if (mApplicationId == null)
            {
                message.append("\n    Missing app id, use ").append(BACKEND_KEY_APPLICATION_IDENTIFIER).append(" to specifiy a correct identifier");
            }
            if (mZoneId == null)
            {
                message.append("\n    Missing zone id, use ").append(BACKEND_KEY_ZONE_IDENTIFIER).append(" to specifiy a correct identifier");
            }
            FrameworkWrapper.logError(message.toString());
            throw new IllegalArgumentException("Failed to create InterstitialBackend-AdColony module: " + mModuleIdentifier);
        }
    }

    private String createClientOptions()
    {
        // Fallback version, used when the package lookup throws NameNotFoundException.
        String version = "1.0.0";
        try
        {
            Context context = FrameworkWrapper.getActivity();
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            FrameworkWrapper.logError(LOG_TAG + ": Error retrieving the versionName: " + e.getMessage());
        }
        // For example, versionName "2.3" with the default store yields "version:2.3,store:google".
        return String.format("version:%s,store:%s", version, mStoreName);
    }

    /**
     * Any exception from the SDK query is mapped to "invalid", so doRequestInterstitial reports
     * INTERSTITIAL_FAILED instead of propagating the error.
     */
    private String getAdColonyStatus()
    {
        String adcolonyStatus;
        try
        {
            adcolonyStatus = AdColony.statusForZone(mZoneId);
        }
        catch (Exception e)
        {
            FrameworkWrapper.logError(LOG_TAG + ": Exception getting statusForZone: " + mZoneId);
            adcolonyStatus = ADCOLONY_STATUS_INVALID;
        }
        return adcolonyStatus;
    }

    /********************** IActivityLifecycleListener interface ************************/

    @Override
    public void onCreate()
    {
        // nothing
    }
    
    @Override
    public void onDestroy()
    {
        // nothing
    }
    
    @Override
    public void onPause()
    {
        // Forwarded only while registered, which is from init() until dispose().
        AdColony.pause();
    }
    
    @Override
    public void onRestart()
    {
        // nothing
    }
    
    @Override
    public void onResume()
    {
        // The SDK is resumed with the current activity taken from FrameworkWrapper.
        AdColony.resume(FrameworkWrapper.getActivity());
    }
    
    @Override
    public void onStart()
    {
        // nothing
    }
    
    @Override
    public void onStop()
    {
        // nothing
    }
    
    /************************** AdColony interfaces *************************************/

    /** Called when the availability of ads for a zone changes. */
    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zoneId)
    {
        // Every initialized instance is a registered availability listener, so each receives
        // changes for all zones and ignores those not matching its own.
        if (mZoneId.equals(zoneId))
        {
            if (mEnableDebugLogs)
            {
                StringBuffer message = new StringBuffer();
                message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): ").append("onAdColonyAdAvailabilityChange()").append("\n");
                message.append("    Ads Available: ").append(available ? "true" : "false").append("\n");
                message.append("    Zone: ").append(zoneId).append("\n");
                message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
                FrameworkWrapper.logDebug(message.toString());
            }

            // The flag is stored before reporting, so hasInterstitialReady and later requests
            // already see the new value. An availability of false is reported as no fill.
            mAdsAvailable = available;
            if (mAdsAvailable)
            {
                onInterstitialReceived();
            }
            else
            {
                onInterstitialFailed(InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
            }
        }
    }

    /** Called after an ad has either been successfully shown, or has failed to show. */
    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad)
    {
        if (mEnableDebugLogs)
        {
            StringBuffer message = new StringBuffer();
            message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): ").append("onAdColonyAdAttemptFinished()").append("\n");
            message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(message.toString());
        }

        // Clearing the ad makes hasInterstitialReady false and doShowInterstitial return false
        // until the next request builds a new ad.
        mInterstitialAd = null;
        InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
    }

    /** Called when an ad has started. */
    @Override
    public void onAdColonyAdStarted(AdColonyAd ad)
    {
        if (mEnableDebugLogs)
        {
            StringBuffer message = new StringBuffer();
            message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): ").append("onAdColonyAdStarted()").append("\n");
            message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(message.toString());
        }

        // This is set here as well as in doShowInterstitial, so the module whose ad actually
        // started owns any reward that follows.
        if (mUseRewarded)
        {
            sCurrentModuleIdentifier = mModuleIdentifier;
        }
        InterstitialManager.fireOnPresentInterstitial(mModuleIdentifier);
    }

    /** Called with the success (or failure) of a Virtual Currency reward */
    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward reward)
    {
        if (mEnableDebugLogs)
        {
            StringBuffer message = new StringBuffer();
            message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): ").append("onAdColonyV4VCReward()").append("\n");
            message.append("    Success: ").append(reward.success()).append("\n");
            message.append("    Amount: ").append(reward.amount()).append("\n");
            message.append("    Reward: ").append(reward.name()).append("\n");
            message.append("    Expected Module: ").append(sCurrentModuleIdentifier).append("\n");
            message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(message.toString());
        }

        // Failed rewards and rewards with zero or negative amounts are ignored.
        if (reward.success() && reward.amount() > 0)
        {
            // Only the module that started the current ad gets the reward
            if (mModuleIdentifier.equals(sCurrentModuleIdentifier))
            {
                InterstitialManager.fireOnRewardedInterstitialFinished(mModuleIdentifier, reward.amount());
            }
        }
    }

    /************************** AbstractInterstitialBackend implementation *************************************/

    @Override
    public void init()
    {
        super.init();
        
        // Only the first init() across all instances configures the SDK, and it passes every zone
        // id collected by constructors up to this point.
        if (!isAdColonyConfigured)
        {
            AdColony.configure(FrameworkWrapper.getActivity(), mClientOptions, mApplicationId, zoneIdsToConfigure.toArray(new String[zoneIdsToConfigure.size()]));
            isAdColonyConfigured = true;
            if (mEnableDebugLogs)
            {
                FrameworkWrapper.logDebug("AdColony configured with " + zoneIdsToConfigure.size() + " Zone Ids."); 
            }
        }
        // Listeners are added on every init(), even when this call did not configure the SDK.
        // dispose() removes them in the same grouping.
        AdColony.addAdAvailabilityListener(this);
        PluginRegistry.registerActivityLifecycleListener(this);
        
        // The reward listener is added only for rewarded modules, matching the conditional removal
        // in dispose().
        if (mUseRewarded)
        {
            AdColony.addV4VCListener(this);
        }
              
        if (mEnableDebugLogs)
        {
            StringBuffer message = new StringBuffer();
            message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): ").append("init()").append("\n");
            message.append("    App Id: ").append(mApplicationId).append("\n");
            message.append("    Zone Id: ").append(mZoneId).append("\n");
            message.append("    Use Rewarded: ").append(mUseRewarded ? "true" : "false").append("\n");
            message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(message.toString());
        }
    }
    
    @Override
    public void dispose()
    {
        if (mEnableDebugLogs)
        {
            StringBuffer message = new StringBuffer();
            message.append(LOG_TAG).append("(").append(mModuleIdentifier).append("): ").append("dispose()").append("\n");
            message.append("    App Id: ").append(mApplicationId).append("\n");
            message.append("    Zone Id: ").append(mZoneId).append("\n");
            message.append("    Use Rewarded: ").append(mUseRewarded ? "true" : "false").append("\n");
            message.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(message.toString());
        }

        // isAdColonyConfigured is not reset here, so a later init() registers the listeners again
        // without reconfiguring the SDK.
        mInterstitialAd = null;
        AdColony.removeAdAvailabilityListener(this);
        if (mUseRewarded)
        {
            AdColony.removeV4VCListener(this);
        }
        PluginRegistry.unregisterActivityLifecycleListener(this);
    }

    @Override
    public InterstitialManager.InterstitialRequestStatus doRequestInterstitial()
    {
        InterstitialManager.InterstitialRequestStatus requestStatus = InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_FAILED;
        
        // The previous ad is dropped first, so a failing request leaves nothing for
        // doShowInterstitial to show.
        mInterstitialAd = null;
        
        String adColonyStatus = getAdColonyStatus();

        // When the zone is off or invalid, the request fails at once and no ad object is created.
        if (ADCOLONY_STATUS_OFF.equalsIgnoreCase(adColonyStatus) || ADCOLONY_STATUS_INVALID.equalsIgnoreCase(adColonyStatus))
        {
            // NO FILL - invalid zone or AdColony is turned off
            requestStatus = InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_FAILED;
        }
        else if (ADCOLONY_STATUS_UNKNOWN.equalsIgnoreCase(adColonyStatus) || ADCOLONY_STATUS_LOADING.equalsIgnoreCase(adColonyStatus))
        {
            if (mEnableDebugLogs)
            {
                FrameworkWrapper.logDebug("AdColony has not finished Initializing. Current AdColony Status: " + adColonyStatus);
            }
            // While the SDK is still starting up, the request is reported as pending. The outcome
            // arrives later, when onAdColonyAdAvailabilityChange calls onInterstitialReceived or
            // onInterstitialFailed.
            requestStatus = InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_REQUESTED;
        }
        else 
        {
            // NO FILL - zone is ready but no ads are available
            if (!mAdsAvailable)
            {
                // For any other status, a false availability flag from the last callback means no
                // fill.
                requestStatus = InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_FAILED;
            }
            else
            {
                // create and load an interstitial
                mInterstitialAd = new InterstitialAd(mUseRewarded, mZoneId, this);
                // The ad is kept even when it is not ready; hasInterstitialReady and
                // doShowInterstitial check isReady again before using it.
                if (mInterstitialAd.isReady())
                {
                    requestStatus = InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_AVAILABLE;
                }
                else
                {
                    requestStatus = InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_FAILED;
                }
            }
        }
        return requestStatus;
    }

    @Override
    public boolean doShowInterstitial()
    {
        // A rewarded module records itself as the owner before showing, so reward callbacks raised
        // during the ad match this module.
        if (mInterstitialAd != null && mInterstitialAd.isReady())
        {
            if (mUseRewarded)
            {
                sCurrentModuleIdentifier = mModuleIdentifier;
            }
            mInterstitialAd.show();
            return true;
        }
        return false;
    }

    @Override
    protected int getInterstitialReward()
    {
        int reward = 0;
        if (mUseRewarded)
        {
            // Returns 0 for non-rewarded modules, -1 when a rewarded module has no ad, and
            // otherwise the ad's own reward amount.
            reward = mInterstitialAd != null ? mInterstitialAd.getRewardAmount() : -1;
        }
        return reward;
    }

    @Override
    public boolean hasInterstitialReady()
    {
        // All three must hold: the zone has ads, a request built an ad, and that ad reports ready.
        return mAdsAvailable && mInterstitialAd != null && mInterstitialAd.isReady();
    }
}
