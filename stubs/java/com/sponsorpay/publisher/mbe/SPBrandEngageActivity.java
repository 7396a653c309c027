// Stand-in for the SponsorPay SDK's video offer activity (see com.sponsorpay.SponsorPay): it plays the video to
// its end at once, tells the client, and finishes with RESULT_OK.
package com.sponsorpay.publisher.mbe;

import android.app.Activity;
import android.os.Bundle;

public class SPBrandEngageActivity extends Activity {
	static final String EXTRA_CREDENTIALS = "credentials";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SPBrandEngageClient.INSTANCE.onVideoFinished(getApplicationContext(), getIntent().getStringExtra(EXTRA_CREDENTIALS));
		setResult(RESULT_OK);
		finish();
	}
}
