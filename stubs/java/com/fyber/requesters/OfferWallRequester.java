// Stand-in for the Fyber SDK's offer wall requester (see com.fyber.Fyber): the wall is an intent for
// OfferWallActivity, which the app starts; what the user earns there is added to VirtualCurrencyRequester.earnedCoins.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.Fyber;
import com.fyber.ads.ofw.OfferWallActivity;

public class OfferWallRequester {
	private final RequestCallback callback;

	private OfferWallRequester(RequestCallback callback) {
		this.callback = callback;
	}

	public static OfferWallRequester create(RequestCallback callback) {
		return new OfferWallRequester(callback);
	}

	public void request(final Context context) {
		Fyber.post(new Runnable() {
			public void run() {
				RequestError error = RequestError.check();
				if (error != null) {
					callback.onRequestError(error);
				} else {
					callback.onAdAvailable(new Intent(context, OfferWallActivity.class));
				}
			}
		});
	}
}
