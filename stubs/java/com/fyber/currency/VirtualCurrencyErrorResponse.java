// Stand-in for the Fyber SDK's virtual currency error answer (see com.fyber.requesters.VirtualCurrencyRequester).
package com.fyber.currency;

public class VirtualCurrencyErrorResponse {
	private final String errorMessage;

	public VirtualCurrencyErrorResponse(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
