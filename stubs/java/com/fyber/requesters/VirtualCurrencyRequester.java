// Stand-in for the Fyber SDK's virtual currency requester (see com.fyber.Fyber): it answers with the coins
// the user earned since the last answer. A watched rewarded video adds its reward; a test or the example
// adds what the user earned on the offer wall to earnedCoins.
package com.fyber.requesters;

import android.content.Context;

import com.fyber.Fyber;
import com.fyber.currency.VirtualCurrencyResponse;

public class VirtualCurrencyRequester {
	/** The coins earned and not yet answered. */
	public static double earnedCoins = 0;

	private final VirtualCurrencyCallback callback;

	private VirtualCurrencyRequester(VirtualCurrencyCallback callback) {
		this.callback = callback;
	}

	public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
		return new VirtualCurrencyRequester(callback);
	}

	/**
	 * The context is ignored and no server is asked, unlike the Fyber SDK, which sends the request
	 * to its servers.
	 */
	public void request(Context context) {
		Fyber.post(new Runnable() {
			public void run() {
				RequestError error = RequestError.check();
				if (error != null) {
					callback.onRequestError(error);
					return;
				}
				double delta = earnedCoins;
				earnedCoins = 0;
				callback.onSuccess(new VirtualCurrencyResponse(delta));
			}
		});
	}
}
