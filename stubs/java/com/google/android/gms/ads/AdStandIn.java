// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves.
// Not part of the SDK's API: the shared answer of the stand-in's ads, posted to the main looper through
// the SDK's own AdListener. An empty ad unit id fails as an invalid request; otherwise the ad loads,
// unless a test sets failWith to one of AdRequest's ERROR_CODE_* values.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdStandIn {
	/** The error every load answers with, or -1 for a loaded ad. */
	public static int failWith = -1;

	private AdStandIn() {}

	/** Answers a load of the ad unit. */
	static void load(String adUnitId, final AdListener listener) {
		final int error = adUnitId == null || adUnitId.length() == 0 ? AdRequest.ERROR_CODE_INVALID_REQUEST : failWith;
		post(new Runnable() {
			public void run() {
				if (listener == null) return;
				if (error < 0) listener.onAdLoaded();
				else listener.onAdFailedToLoad(error);
			}
		});
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
