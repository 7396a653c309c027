// Stand-in for the Fyber SDK's rewarded video requester (see com.fyber.Fyber): an available video is an
// intent for RewardedVideoActivity; a test or the example sets noFill to have no video.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.ads.videos.RewardedVideoActivity;

public class RewardedVideoRequester {
	/** When true, no video is available. */
	public static boolean noFill = false;

	private final RequestCallback callback;
	private VirtualCurrencyRequester currencyRequester;

	private RewardedVideoRequester(RequestCallback callback) {
		this.callback = callback;
	}

	public static RewardedVideoRequester create(RequestCallback callback) {
		return new RewardedVideoRequester(callback);
	}

	/** The requester asked for the user's coins once a video of this request has been watched. */
	public RewardedVideoRequester withVirtualCurrencyRequester(VirtualCurrencyRequester currencyRequester) {
		this.currencyRequester = currencyRequester;
		return this;
	}

	public void request(final Context context) {
		Fyber.post(new Runnable() {
			public void run() {
				RequestError error = RequestError.check();
				if (error != null) {
					callback.onRequestError(error);
				} else if (noFill) {
					callback.onAdNotAvailable(AdFormat.REWARDED_VIDEO);
				} else {
					RewardedVideoActivity.currencyRequester = currencyRequester;
					callback.onAdAvailable(new Intent(context, RewardedVideoActivity.class));
				}
			}
		});
	}
}
