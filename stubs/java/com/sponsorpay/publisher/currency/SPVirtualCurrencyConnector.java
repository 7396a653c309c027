// Stand-in for the SponsorPay SDK's virtual currency server connection (see com.sponsorpay.SponsorPay): it keeps
// each user's coins not yet fetched; a request answers with them as the delta (an invalid app fails), and a
// positive delta shows a toast unless turned off.
package com.sponsorpay.publisher.currency;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sponsorpay.SponsorPay;

import java.util.HashMap;

public class SPVirtualCurrencyConnector {
	private static final HashMap<String, Double> unfetchedCoins = new HashMap<String, Double>();
	private static boolean showToast = true;

	public static void shouldShowToastNotification(boolean show) {
		showToast = show;
	}

	/** Credits coins the user earned (a video watched, an offer done) to the server. */
	public static void credit(String credentials, double coins) {
		Double coinsBefore = unfetchedCoins.get(credentials);
		unfetchedCoins.put(credentials, (coinsBefore != null ? coinsBefore : 0) + coins);
	}

	public static void fetchDelta(final String credentials, final Context context, final SPCurrencyServerListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!SponsorPay.isValid(credentials)) {
					listener.onSPCurrencyServerError(new SPCurrencyServerErrorResponse("Invalid application id or security token"));
					return;
				}
				Double delta = unfetchedCoins.remove(credentials);
				double coins = delta != null ? delta : 0;
				if (showToast && coins > 0 && context != null) {
					Toast.makeText(context, "You earned " + coins + " coins", Toast.LENGTH_SHORT).show();
				}
				listener.onSPCurrencyDeltaReceived(new SPCurrencyServerSuccessfulResponse(coins));
			}
		});
	}
}
