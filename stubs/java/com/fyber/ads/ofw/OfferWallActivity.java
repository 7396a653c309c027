// Stand-in for the Fyber SDK's offer wall (see com.fyber.Fyber): the user leaves the wall at once (RESULT_OK).
// What the user earned there is added to com.fyber.requesters.VirtualCurrencyRequester.earnedCoins.
package com.fyber.ads.ofw;

import android.app.Activity;
import android.os.Bundle;

public class OfferWallActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);
		finish();
	}
}
