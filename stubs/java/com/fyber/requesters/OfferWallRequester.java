// Stand-in for the Fyber SDK's offer wall requester (see com.fyber.Fyber): the wall is an intent for an
// activity the app starts; what the user earns there is added to VirtualCurrencyRequester.earnedCoins.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.Fyber;

public class OfferWallRequester {
	/** Not part of the SDK's API: the action of the offer wall's intent. */
	public static final String ACTION_OFFER_WALL = "com.fyber.ads.ofw.OFFER_WALL";

	private final RequestCallback callback;

	private OfferWallRequester(RequestCallback callback) {
		this.callback = callback;
	}

	public static OfferWallRequester create(RequestCallback callback) {
		return new OfferWallRequester(callback);
	}

	public void request(Context context) {
		Fyber.post(new Runnable() {
			public void run() {
				RequestError error = RequestError.check();
				if (error != null) {
					callback.onRequestError(error);
				} else {
					callback.onAdAvailable(new Intent(ACTION_OFFER_WALL));
				}
			}
		});
	}
}
