// Stand-in for the Fyber SDK's virtual currency callback (see VirtualCurrencyRequester).
package com.fyber.requesters;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public interface VirtualCurrencyCallback {
	void onError(VirtualCurrencyErrorResponse virtualCurrencyErrorResponse);

	void onRequestError(RequestError requestError);

	void onSuccess(VirtualCurrencyResponse virtualCurrencyResponse);
}
