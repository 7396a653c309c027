// Stand-in for the SponsorPay SDK's currency server error (see com.sponsorpay.SponsorPay).
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerErrorResponse {
	private final String errorMessage;

	SPCurrencyServerErrorResponse(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
