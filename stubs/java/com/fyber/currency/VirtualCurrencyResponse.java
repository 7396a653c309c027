// Stand-in for the Fyber SDK's virtual currency answer (see com.fyber.requesters.VirtualCurrencyRequester).
package com.fyber.currency;

/**
 * Lacks the SDK's currency id, name and transaction id.
 */
public class VirtualCurrencyResponse {
	private final double deltaOfCoins;

	public VirtualCurrencyResponse(double deltaOfCoins) {
		this.deltaOfCoins = deltaOfCoins;
	}

	/** The coins earned since the last answer to this user. */
	public double getDeltaOfCoins() {
		return deltaOfCoins;
	}
}
