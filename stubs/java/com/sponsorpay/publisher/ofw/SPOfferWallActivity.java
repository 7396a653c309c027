// Stand-in for the SponsorPay SDK's offer wall activity (see com.sponsorpay.SponsorPay): with valid credentials
// the user completes offers worth SponsorPayPublisher.offerWallReward coins, credited to the currency server;
// then the wall closes with RESULT_OK.
package com.sponsorpay.publisher.ofw;

import android.app.Activity;
import android.os.Bundle;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPVirtualCurrencyConnector;

public class SPOfferWallActivity extends Activity {
	public static final String EXTRA_CREDENTIALS = "credentials";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(SponsorPayPublisher.getUIString(SponsorPayPublisher.UIStringIdentifier.LOADING_OFFERWALL));
		String credentials = getIntent().getStringExtra(EXTRA_CREDENTIALS);
		if (SponsorPay.isValid(credentials)) {
			SPVirtualCurrencyConnector.credit(credentials, SponsorPayPublisher.offerWallReward);
		}
		setResult(RESULT_OK);
		finish();
	}
}
