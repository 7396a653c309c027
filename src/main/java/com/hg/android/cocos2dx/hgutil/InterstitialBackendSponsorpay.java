/*
 * Adapts SponsorPay brand engagement offers to the InterstitialBackend contract that
 * InterstitialManager drives. init rejects missing config, starts the SDK and registers for
 * activity results, keeping the credentials and request code that every later call relies on.
 * requestInterstitial asks the SDK for an offer, and the offer callbacks store the returned intent
 * in mInterstitialIntent and report received or failed. showInterstitial launches that intent for
 * a result and clears it, and onActivityResult with the matching request code reports dismissal.
 * Earned coins arrive separately through the currency callback, which reports a rewarded finish
 * only for a positive amount.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.hg.android.cocos2dx.Application;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;
import com.sponsorpay.utils.SponsorPayLogger;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Implements both SDK listener interfaces so the same instance can be handed to
 * getIntentForMBEActivity for offer results and for currency results.
 */
public class InterstitialBackendSponsorpay implements InterstitialBackend, IActivityResultListener, SPBrandEngageRequestListener,
                                               SPCurrencyServerListener
{
    /**
     * Both keys are looked up with the module id and a dot in front, e.g. module "sp" reads
     * "sp.sponsorpay.security.token".
     */
    public static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "sponsorpay.application.identifier";
    public static final String BACKEND_KEY_SECURITY_TOKEN = "sponsorpay.security.token";
    
    private String mModuleIdentifier;
    /**
     * Request code handed out by PluginRegistry; it tags the offer activity started in
     * showInterstitial and is matched in onActivityResult and released in dispose.
     */
    private int mInterstitialRequestCode;
    /**
     * Value returned by SponsorPay.start, required by every offer request in requestInterstitial.
     */
    private String mCredentials;
    /**
     * Non-null means an offer is ready to show; volatile because the UI thread and SDK callbacks
     * write it while isInterstitialReady reads it on whatever thread calls it.
     */
    private volatile Intent mInterstitialIntent;
    
    @Override
    public void init(final String moduleId, final HashMap<String, String> backendData)
    {
        final Activity context = Application.getInstance();
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                
                String applicationId = Utility.getStringProperty(moduleId + "." + BACKEND_KEY_APPLICATION_IDENTIFIER, backendData, true, null);
                String securityToken = Utility.getStringProperty(moduleId + "." + BACKEND_KEY_SECURITY_TOKEN, backendData, true, null);

                // These exceptions are thrown inside the UI-thread Runnable, so a caller of init
                // on another thread does not receive them.
                if (applicationId == null)
                {
                    throw new IllegalArgumentException("InterstitialBackendSponsorpay: Invalid application identifier. Use sponsorpay.application.identifier to set a valid identifier");
                }
                if (securityToken == null)
                {
                    throw new IllegalArgumentException("InterstitialBackendSponsorpay: Invalid security token. Use sponsorpay.security.token to set a valid token");
                }
                
                if(InterstitialManager.enableLogs)
                {
                    Log.i("InterstitialManager", "InterstitialBackendSponsorpay: init(" + moduleId + ")");
                    Log.i("InterstitialManager", "    ApplicationID: " + applicationId);
                    Log.i("InterstitialManager", "    Security Token: ***");
                    Log.i("InterstitialManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());

                    
                    // SDK logging is switched on only together with the manager's own logs.
                    SponsorPayLogger.enableLogging(true);
                }
                
                mModuleIdentifier = moduleId;
                // The listener is registered before the SDK starts, and the returned code is kept
                // for showInterstitial, onActivityResult and dispose.
                mInterstitialRequestCode = PluginRegistry.registerActivityResultListener(InterstitialBackendSponsorpay.this);
                mCredentials = SponsorPay.start(applicationId, Utility.getUuid(), securityToken, context);
                // Turns off the SDK's own rewards notification; earned coins reach the game only
                // through onSPCurrencyDeltaReceived.
                SPBrandEngageClient.INSTANCE.setShowRewardsNotification(false);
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
                    Log.i("InterstitialManager", "InterstitialBackendSponsorpay: dispose(" + mModuleIdentifier + ")");
                    Log.i("InterstitialManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                
                // Only the activity-result registration is released here; nothing in this method
                // stops the SponsorPay SDK.
                PluginRegistry.unregisterActivityResultListener(mInterstitialRequestCode);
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
                    Log.i("InterstitialManager", "InterstitialBackendSponsorpay: requestInterstitial(" + mModuleIdentifier + ")");
                    Log.i("InterstitialManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                
                // Clearing first makes isInterstitialReady report false until a new offer callback
                // arrives, so a stale offer is never shown for a new request.
                mInterstitialIntent = null;
                
                String currencyName = null;
                // This instance is passed in both listener positions, so offer and currency
                // callbacks both come back here.
                boolean didRequestInterstitial = SponsorPayPublisher.getIntentForMBEActivity(mCredentials, Cocos2dxActivity.getInstance() /* context */,
                                                                                             InterstitialBackendSponsorpay.this, currencyName,
                                                                                             null, InterstitialBackendSponsorpay.this);
                
                // A false return means no request was started, so failure is reported immediately
                // as NO_FILL; otherwise the result comes through the offer callbacks.
                if(!didRequestInterstitial)
                {
                    InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialTypes.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
                }
            }
        });
    }

    @Override
    public boolean isInterstitialReady()
    {
        // Reads the volatile field directly, with no UI-thread hop, so it can be polled from any
        // thread.
        boolean isReady = mInterstitialIntent != null;
        if(InterstitialManager.enableLogs)
        {
            Log.i("InterstitialManager", "InterstitialBackendSponsorpay: isInterstitialReady(" + mModuleIdentifier + "): " + isReady);
            Log.i("InterstitialManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }

        return isReady;
    }

    @Override
    public void showInterstitial()
    {
        final Activity context = Application.getInstance();
        context.runOnUiThread(new Runnable() {            

            @Override
            public void run() {
                if(InterstitialManager.enableLogs)
                {
                    Log.i("InterstitialManager", "InterstitialBackendSponsorpay: showInterstitial(" + mModuleIdentifier + ")");
                    Log.i("InterstitialManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                
                if(mInterstitialIntent != null)
                {
                    // The end of this activity is reported through onActivityResult with
                    // mInterstitialRequestCode. The shown offer is used up.
                    context.startActivityForResult(mInterstitialIntent, mInterstitialRequestCode);
                    mInterstitialIntent = null;
                }
                else
                {
                    // With no stored offer, dismissal is reported at once so the manager's show
                    // flow still ends.
                    InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
                }
            }
        });
    }

    // interface SPBrandEngageRequestListener
    @Override
    public void onSPBrandEngageError(String errorMessage)
    {
        if(InterstitialManager.enableLogs)
        {
            Log.i("InterstitialManager", "InterstitialBackendSponsorpay: onSPBrandEngageError(" + mModuleIdentifier + "): " + errorMessage);
            Log.i("InterstitialManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        // Clearing on error keeps an older offer from being shown after a failed request; the
        // error text is only logged and is reported as NO_FILL.
        mInterstitialIntent = null;
        InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialTypes.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
    }

    @Override
    public void onSPBrandEngageOffersAvailable(Intent spBrandEngageActivity)
    {
        if(InterstitialManager.enableLogs)
        {
            Log.i("InterstitialManager", "InterstitialBackendSponsorpay: onSPBrandEngageOffersAvailable(" + mModuleIdentifier + ")");
            Log.i("InterstitialManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        
        // The intent is stored before received fires, so a listener that checks
        // isInterstitialReady or calls showInterstitial in response already sees the offer.
        mInterstitialIntent = spBrandEngageActivity;
        InterstitialManager.fireOnInterstitialReceived(mModuleIdentifier);
    }

    @Override
    public void onSPBrandEngageOffersNotAvailable()
    {
        if(InterstitialManager.enableLogs)
        {
            Log.i("InterstitialManager", "InterstitialBackendSponsorpay: onSPBrandEngageOffersNotAvailable(" + mModuleIdentifier + ")");
            Log.i("InterstitialManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        
        // No offers is treated like an error: any older intent is dropped and NO_FILL is reported.
        mInterstitialIntent = null;
        InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialTypes.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
    }

    // interface SPCurrencyServerListener
    @Override
    public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response)
    {
        if(InterstitialManager.enableLogs)
        {
            Log.i("InterstitialManager", "InterstitialBackendSponsorpay: onSPCurrencyDeltaReceived(" + mModuleIdentifier + "): " + response.getDeltaOfCoins());
            Log.i("InterstitialManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        
        // Fractional coins round up and only positive amounts are reported, e.g. 2.3 gives 3, 0.4
        // gives 1, and 0 or -0.5 (ceil gives 0) fire nothing.
        int deltaCoins = (int)Math.ceil(response.getDeltaOfCoins());
        if (deltaCoins > 0)
        {
            InterstitialManager.fireOnRewardedInterstitialFinished(mModuleIdentifier, deltaCoins);
        }
    }

    @Override
    public void onSPCurrencyServerError(SPCurrencyServerErrorResponse response)
    {
        // Currency server errors are only logged and send no event to the manager.
        if(InterstitialManager.enableLogs)
        {
            Log.i("InterstitialManager", "InterstitialBackendSponsorpay: onSPCurrencyServerError(" + mModuleIdentifier + "): " + response.getErrorMessage());
            Log.i("InterstitialManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(InterstitialManager.enableLogs)
        {
            Log.i("InterstitialManager", "InterstitialBackendSponsorpay(" + mModuleIdentifier + ") : onActivityResult(" + requestCode + ", " + resultCode + ", "
                    + data + ")");
            Log.i("InterstitialManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        
        // Results for other request codes are ignored; for this code dismissal fires whatever
        // resultCode or data the activity returned.
        if(requestCode == mInterstitialRequestCode)
        {
            // Notify, that the activity is gone
            InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
        }
    }
}
