// Stand-in for the SponsorPay SDK's video offer (Brand Engage) client (see com.sponsorpay.SponsorPay). A request
// with valid credentials finds a video, unless a test or the example sets noFill; the video's activity credits
// videoReward coins, and the client then asks the currency server for the request's currency listener.
package com.sponsorpay.publisher.mbe;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPVirtualCurrencyConnector;

public class SPBrandEngageClient {
	public static final SPBrandEngageClient INSTANCE = new SPBrandEngageClient();
	/** When set, no video offers are available. */
	public static boolean noFill = false;
	/** The coins a watched video earns. */
	public static double videoReward = 10;

	private boolean showRewardsNotification = true;
	private SPCurrencyServerListener currencyListener;

	public void setShowRewardsNotification(boolean show) {
		showRewardsNotification = show;
	}

	public void requestOffers(final String credentials, final Context context, final SPBrandEngageRequestListener listener,
			SPCurrencyServerListener currencyListener) {
		this.currencyListener = currencyListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!SponsorPay.isValid(credentials)) {
					listener.onSPBrandEngageError("Invalid application id or security token");
				} else if (noFill) {
					listener.onSPBrandEngageOffersNotAvailable();
				} else {
					listener.onSPBrandEngageOffersAvailable(new Intent(context, SPBrandEngageActivity.class)
							.putExtra(SPBrandEngageActivity.EXTRA_CREDENTIALS, credentials));
				}
			}
		});
	}

	/** Called by the video's activity when the video has played to its end. */
	void onVideoFinished(Context context, String credentials) {
		SPVirtualCurrencyConnector.credit(credentials, videoReward);
		if (showRewardsNotification) {
			Toast.makeText(context, "Thanks! Your reward will be paid out shortly", Toast.LENGTH_SHORT).show();
		}
		if (currencyListener != null) {
			SPVirtualCurrencyConnector.fetchDelta(credentials, context, currencyListener);
		}
	}
}
