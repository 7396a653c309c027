// Stand-in for the SponsorPay SDK's currency server listener (see com.sponsorpay.SponsorPay).
package com.sponsorpay.publisher.currency;

public interface SPCurrencyServerListener {
	void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response);
	void onSPCurrencyServerError(SPCurrencyServerErrorResponse response);
}
