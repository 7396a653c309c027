// Stand-in for the SponsorPay SDK's publisher API (see com.sponsorpay.SponsorPay): intents for the offer wall and
// video offers, the currency server request, and the SDK's UI strings.
package com.sponsorpay.publisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPVirtualCurrencyConnector;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;
import com.sponsorpay.publisher.ofw.SPOfferWallActivity;

import java.util.EnumMap;
import java.util.Map;

public class SponsorPayPublisher {
	/** The coins the user earns in one visit of the offer wall. */
	public static double offerWallReward = 25;

	public enum UIStringIdentifier {
		ERROR_DIALOG_TITLE,
		DISMISS_ERROR_DIALOG,
		GENERIC_ERROR,
		LOADING_INTERSTITIAL,
		LOADING_OFFERWALL,
	}

	private static final EnumMap<UIStringIdentifier, String> uiStrings = new EnumMap<UIStringIdentifier, String>(UIStringIdentifier.class);
	static {
		uiStrings.put(UIStringIdentifier.ERROR_DIALOG_TITLE, "Error");
		uiStrings.put(UIStringIdentifier.DISMISS_ERROR_DIALOG, "Dismiss");
		uiStrings.put(UIStringIdentifier.GENERIC_ERROR, "An error happened when performing this operation");
		uiStrings.put(UIStringIdentifier.LOADING_INTERSTITIAL, "Loading...");
		uiStrings.put(UIStringIdentifier.LOADING_OFFERWALL, "Loading...");
	}

	public static String getUIString(UIStringIdentifier identifier) {
		return uiStrings.get(identifier);
	}

	public static void setCustomUIString(UIStringIdentifier identifier, String message) {
		uiStrings.put(identifier, message);
	}

	public static Intent getIntentForOfferWallActivity(String credentials, Context context, Boolean shouldStayOpen,
			String currencyName, Map<String, String> customParams) {
		// Only the credentials reach the intent; this stub ignores shouldStayOpen, currencyName
		// and customParams, which the SDK hands to its offer wall.
		return new Intent(context, SPOfferWallActivity.class).putExtra(SPOfferWallActivity.EXTRA_CREDENTIALS, credentials);
	}

	/** Asks for a video offer; false when the credentials were never handed out, so no request starts. */
	public static boolean getIntentForMBEActivity(String credentials, Activity activity, SPBrandEngageRequestListener listener,
			String currencyName, Map<String, String> customParams, SPCurrencyServerListener currencyListener) {
		if (credentials == null) return false;
		SPBrandEngageClient.INSTANCE.requestOffers(credentials, activity, listener, currencyListener);
		return true;
	}

	public static void requestNewCoins(String credentials, Context context, SPCurrencyServerListener listener,
			String transactionId, Map<String, String> customParams, String currencyId) {
		// transactionId, customParams and currencyId are ignored here, unlike the SDK, which sends
		// them with its currency server request.
		SPVirtualCurrencyConnector.fetchDelta(credentials, context, listener);
	}
}
