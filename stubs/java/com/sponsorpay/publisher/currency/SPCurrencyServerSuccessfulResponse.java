// Stand-in for the SponsorPay SDK's currency server answer (see com.sponsorpay.SponsorPay): the coins earned since
// the last request.
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerSuccessfulResponse {
	private final double deltaOfCoins;

	SPCurrencyServerSuccessfulResponse(double deltaOfCoins) {
		this.deltaOfCoins = deltaOfCoins;
	}

	public double getDeltaOfCoins() {
		return deltaOfCoins;
	}
}
