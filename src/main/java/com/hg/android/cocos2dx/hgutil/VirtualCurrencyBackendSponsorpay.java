/*
 * Connects one virtual-currency module to the SponsorPay SDK. init reads the application id and
 * security token from the module's property map, starts the SDK, registers for activity results
 * and currency updates, and asks for a first balance update. requestOffers opens the offer wall
 * under this module's request code; when it returns, onActivityResult triggers another currency
 * update and reports the closed wall to VirtualCurrencyManager. Positive coin deltas from the
 * update listener are rounded and forwarded as earned coins. Most public calls post their work to
 * the UI thread, and localizationIdentifier and defaultMessages are static, so they are shared by
 * every instance.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.hg.android.cocos2dx.Application;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.SponsorPayPublisher.UIStringIdentifier;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;
import com.sponsorpay.publisher.currency.SPVirtualCurrencyConnector;
import com.sponsorpay.utils.SponsorPayLogger;

import java.util.HashMap;

public class VirtualCurrencyBackendSponsorpay implements VirtualCurrencyBackend, IActivityResultListener, SponsorpayCurrencyUpdateListener {

    /**
     * Key suffixes appended to "<moduleIdentifier>." when reading the backend map; each may also
     * be given with the "android." prefix.
     */
    public static final String BACKEND_KEY_APPLICATION_IDENTIFIER = "sponsorpay.application.identifier";
    public static final String BACKEND_KEY_SECURITY_TOKEN = "sponsorpay.security.token";

    /**
     * Prefix for per-module UI string overrides. The full key is
     * "<module>.sponsorpay.translation.<item>", for example
     * "<module>.sponsorpay.translation.sponsorpay.currency.name".
     */
    private static final String LOCALIZED_ITEM_NAME = "sponsorpay.translation.";

    private static final String LOCALIZED_CURRENCY                  = "sponsorpay.currency.name";
    private static final String LOCALIZED_ERROR_DIALOG_TITLE        = "sponsorpay.error.dialog.title";
    private static final String LOCALIZED_DISMISS_ERROR_DIALOG      = "sponsorpay.error.dialog.dismiss";
    private static final String LOCALIZED_GENERIC_ERROR             = "sponsorpay.generic.error";
    private static final String LOCALIZED_LOADING_INTERSTITIAL      = "sponsorpay.loading.interstitial";
    private static final String LOCALIZED_LOADING_OFFERWALL         = "sponsorpay.loading.offerwall";

    /**
     * Module whose strings were last pushed into the SDK. updateLocalizedText compares against it
     * to skip redundant work, and dispose clears it when the owning module goes away.
     */
    private static String localizationIdentifier = null;
    /**
     * The SDK's built-in UI strings, captured on the first init before any override is set, so a
     * module without its own translation can restore them.
     */
    private static HashMap<String, String> defaultMessages = new HashMap<String, String>();

    private String mModuleIdentifier;
    private HashMap<String, String> mBackendData;
    /**
     * Request code from PluginRegistry, used both to start the offer wall and to recognise its
     * result.
     */
    private int mCurrencyRequestCode;
    /**
     * Token returned by SponsorPay.start. It is null until init's runnable has run, which
     * requestOffers checks before opening the wall.
     */
    private String mCredentials;

    @Override
    public void init(final String moduleIdentifier, final HashMap<String, String>backendData){
        final Activity activity = Application.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Keys are scoped by module, so module "vc1" reads
                // "android.vc1.sponsorpay.application.identifier" and then
                // "vc1.sponsorpay.application.identifier".
                final String applicationId = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_APPLICATION_IDENTIFIER, backendData, true, null);
                final String applicationSecret = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_SECURITY_TOKEN, backendData, true, null);

                // These exceptions are thrown inside the posted runnable on the UI thread, not
                // back to the caller of init.
                if (applicationId == null) {
                    throw new IllegalArgumentException("VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): Invalid application identifier. Use " + BACKEND_KEY_APPLICATION_IDENTIFIER + " to set a valid identifier");
                }
                if (applicationSecret == null) {
                    throw new IllegalArgumentException("VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): Invalid security token. Use " + BACKEND_KEY_SECURITY_TOKEN + " to set a valid token");
                }

                if (VirtualCurrencyManager.enableLogs) {
                    Log.i("VirtualCurrencyManager", "VirtualCurrencyBackendSponsorpay(" + moduleIdentifier + "): init()");
                    Log.i("VirtualCurrencyManager", "    ApplicationID: " + applicationId);
                    Log.i("VirtualCurrencyManager", "    ApplicationSecret: <hidden>");
                    Log.i("VirtualCurrencyManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());

                    SponsorPayLogger.enableLogging(true);
                }

                mModuleIdentifier = moduleIdentifier;
                mBackendData = backendData;

                // Both listeners are registered before the requestCurrencyUpdate at the end of
                // this runnable, so the delta it produces can reach this instance.
                mCurrencyRequestCode = PluginRegistry.registerActivityResultListener(VirtualCurrencyBackendSponsorpay.this);

                SponsorpayCurrencyUpdate.sharedInstance().registerCurrencyUpdateListener(VirtualCurrencyBackendSponsorpay.this);

                mCredentials = SponsorPay.start(applicationId, Utility.getUuid(), applicationSecret, activity);
                // Turns off the SDK's own toast for currency deltas; earned coins are reported
                // through VirtualCurrencyManager instead.
                SPVirtualCurrencyConnector.shouldShowToastNotification(false);

                // Filled only while empty, so the captured defaults are the SDK strings as they
                // stood at the first init, before updateLocalizedText replaced any of them.
                if (defaultMessages.size() == 0) {
                    defaultMessages.put(LOCALIZED_ERROR_DIALOG_TITLE, SponsorPayPublisher
                            .getUIString(UIStringIdentifier.ERROR_DIALOG_TITLE));
                    defaultMessages.put(LOCALIZED_DISMISS_ERROR_DIALOG, SponsorPayPublisher
                            .getUIString(UIStringIdentifier.DISMISS_ERROR_DIALOG));
                    defaultMessages.put(LOCALIZED_GENERIC_ERROR, SponsorPayPublisher
                            .getUIString(UIStringIdentifier.GENERIC_ERROR));
                    defaultMessages.put(LOCALIZED_LOADING_INTERSTITIAL, SponsorPayPublisher
                            .getUIString(UIStringIdentifier.LOADING_INTERSTITIAL));
                    defaultMessages.put(LOCALIZED_LOADING_OFFERWALL, SponsorPayPublisher
                            .getUIString(UIStringIdentifier.LOADING_OFFERWALL));
                }

                // This posts a further runnable, so the first update runs after this one has
                // finished setting the fields.
                requestCurrencyUpdate();
            }
        });
    }

    @Override
    public void dispose(){
        Activity activity = Application.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (VirtualCurrencyManager.enableLogs) {
                    Log.i("VirtualCurrencyManager", "VirtualCurrencyBackendSponsorpay(" + mModuleIdentifier + "): dispose()");
                    Log.i("VirtualCurrencyManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                // Clears the shared marker only if this module owns it, so the next module to open
                // the wall reapplies its strings; another module's marker is left alone.
                if (mModuleIdentifier.equals(localizationIdentifier)) {
                    localizationIdentifier = null;
                }
                SponsorpayCurrencyUpdate.sharedInstance().unregisterCurrencyUpdateListener(VirtualCurrencyBackendSponsorpay.this);
                // Releases the request code so later activity results are no longer routed to this
                // instance.
                PluginRegistry.unregisterActivityResultListener(mCurrencyRequestCode);
            }
        });
    }

    @Override
    public void requestOffers(){
        final Activity activity = Application.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (VirtualCurrencyManager.enableLogs) {
                    Log.i("VirtualCurrencyManager", "VirtualCurrencyBackendSponsorpay(" + mModuleIdentifier + "): requestOffers()");
                    Log.i("VirtualCurrencyManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                // Null when init has not yet run or SponsorPay.start returned null; in that case
                // only an error is logged and no wall opens.
                if (mCredentials == null) {
                    Log.e("VirtualCurrencyManager", "VirtualCurrencyBackendSponsorpay(" + mModuleIdentifier + "): Credentials unknown");
                } else {
                    // The currency name is null when the module configures no translation for it.
                    String currency = getTranslatedItemName(mModuleIdentifier, LOCALIZED_CURRENCY);
                    // Applied just before building the intent, so the wall shows this module's
                    // strings even when another module set the SDK strings last.
                    updateLocalizedText();
                    Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(mCredentials, activity.getApplicationContext(), false, currency, null);
                    activity.startActivityForResult(offerWallIntent, mCurrencyRequestCode);
                }
            }
        });
    }

    @Override
    public void requestCurrencyUpdate(){
        Activity activity = Application.getInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (VirtualCurrencyManager.enableLogs) {
                    Log.i("VirtualCurrencyManager", "VirtualCurrencyBackendSponsorpay(" + mModuleIdentifier + "): requestCurrencyUpdate()");
                    Log.i("VirtualCurrencyManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
                }
                SponsorpayCurrencyUpdate.sharedInstance().requestCurrencyUpdate();
            }
        });
    }

    /**
     * Builds "<backendName>.sponsorpay.translation.<itemName>". The item constants already begin
     * with "sponsorpay.", so the key contains that segment twice.
     */
    private String getTranslatedItemName(String backendName, String itemName) {
        return Utility.getStringProperty(backendName + "." + LOCALIZED_ITEM_NAME + itemName, mBackendData, true, null);
    }

    /**
     * Sets all five SDK UI strings from the module's translation, or else from the captured
     * default. It then records the module, so repeat calls are skipped until another module
     * applies its strings or dispose clears the marker.
     */
    private void updateLocalizedText() {
        if (mModuleIdentifier.equals(localizationIdentifier)) {
            return;
        }
        String uiString = getTranslatedItemName(mModuleIdentifier, LOCALIZED_ERROR_DIALOG_TITLE);
        if (uiString == null) uiString = defaultMessages.get(LOCALIZED_ERROR_DIALOG_TITLE);
        SponsorPayPublisher.setCustomUIString(UIStringIdentifier.ERROR_DIALOG_TITLE, uiString);

        uiString = getTranslatedItemName(mModuleIdentifier, LOCALIZED_DISMISS_ERROR_DIALOG);
        if (uiString == null) uiString = defaultMessages.get(LOCALIZED_DISMISS_ERROR_DIALOG);
        SponsorPayPublisher.setCustomUIString(UIStringIdentifier.DISMISS_ERROR_DIALOG, uiString);

        uiString = getTranslatedItemName(mModuleIdentifier, LOCALIZED_GENERIC_ERROR);
        if (uiString == null) uiString = defaultMessages.get(LOCALIZED_GENERIC_ERROR);
        SponsorPayPublisher.setCustomUIString(UIStringIdentifier.GENERIC_ERROR, uiString);

        uiString = getTranslatedItemName(mModuleIdentifier, LOCALIZED_LOADING_INTERSTITIAL);
        if (uiString == null) uiString = defaultMessages.get(LOCALIZED_LOADING_INTERSTITIAL);
        SponsorPayPublisher.setCustomUIString(UIStringIdentifier.LOADING_INTERSTITIAL, uiString);

        uiString = getTranslatedItemName(mModuleIdentifier, LOCALIZED_LOADING_OFFERWALL);
        if (uiString == null) uiString = defaultMessages.get(LOCALIZED_LOADING_OFFERWALL);
        SponsorPayPublisher.setCustomUIString(UIStringIdentifier.LOADING_OFFERWALL, uiString);

        localizationIdentifier = mModuleIdentifier;
    }

    @Override
    public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response) {
        if (VirtualCurrencyManager.enableLogs) {
            Log.i("VirtualCurrencyManager", "VirtualCurrencyBackendSponsorpay(" + mModuleIdentifier + "): onSPCurrencyDeltaReceived(" + response.getDeltaOfCoins() + ")");
            Log.i("VirtualCurrencyManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        // Rounds the fractional delta, so 2.5 becomes 3 and 0.4 becomes 0. Zero and negative
        // results are not reported.
        int newCoins = (int) Math.round(response.getDeltaOfCoins());
        if (newCoins > 0) {
            VirtualCurrencyManager.fireOnCoinsEarned(mModuleIdentifier, newCoins);
        }
    }

    @Override
    public void onSPCurrencyServerError(SPCurrencyServerErrorResponse response) {
        // Server errors are only logged; nothing is reported to VirtualCurrencyManager.
        if (VirtualCurrencyManager.enableLogs) {
            Log.i("VirtualCurrencyManager", "VirtualCurrencyBackendSponsorpay(" + mModuleIdentifier + "): onSPCurrencyDeltaReceived(" + response.getErrorMessage() + ")");
            Log.i("VirtualCurrencyManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
    }

    @Override
    public String getCredentials() {
        if (VirtualCurrencyManager.enableLogs) {
            Log.i("VirtualCurrencyManager", "VirtualCurrencyBackendSponsorpay(" + mModuleIdentifier + "): getCredentials()");
            Log.i("VirtualCurrencyManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        // Returns null if init's runnable has not yet set the token.
        return mCredentials;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (VirtualCurrencyManager.enableLogs) {
            Log.i("VirtualCurrencyManager", "VirtualCurrencyBackendSponsorpay(" + mModuleIdentifier + ") : onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
            Log.i("VirtualCurrencyManager", "    Thread: " + Thread.currentThread().getName() + "/" + Thread.currentThread().getId());
        }
        // Results for other request codes belong to other listeners and are ignored. For the offer
        // wall, the balance is refreshed before the close event is fired.
        if (requestCode == mCurrencyRequestCode) {
            requestCurrencyUpdate();
            VirtualCurrencyManager.fireOnOfferwallClosed(mModuleIdentifier);
        }
    }
}
