// Stand-in for the Fyber SDK's rewarded video player (see com.fyber.Fyber): the video plays through at
// once, credits its reward to the user, finishes with RESULT_OK and has the attached currency requester
// ask for the user's coins. A test or the example sets rewardAmount.
package com.fyber.ads.videos;

import android.app.Activity;
import android.os.Bundle;

import com.fyber.requesters.VirtualCurrencyRequester;

public class RewardedVideoActivity extends Activity {
	/** The coins one watched video earns. */
	public static int rewardAmount = 10;

	/** Not part of the SDK's API: the currency requester of the last available video. */
	public static VirtualCurrencyRequester currencyRequester;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VirtualCurrencyRequester.earnedCoins += rewardAmount;
		setResult(RESULT_OK);
		finish();
		if (currencyRequester != null) currencyRequester.request(this);
	}
}
