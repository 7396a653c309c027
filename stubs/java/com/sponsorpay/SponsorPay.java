// Stand-in for the SponsorPay SDK (com.sponsorpay), which no registry here serves: only the members the project
// calls. start() hands out a credentials token for an app and user; requests made with a token whose app id or
// security token is empty fail as invalid. Video offers (publisher.mbe), the offer wall (publisher.ofw) and the
// virtual currency server (publisher.currency.SPVirtualCurrencyConnector) answer through the SDK's own listeners,
// posted to the main looper; the SDK's activities finish at once with RESULT_OK, after crediting their coins.
package com.sponsorpay;

import android.content.Context;

import java.util.HashMap;

public class SponsorPay {
	private static final HashMap<String, String[]> credentials = new HashMap<String, String[]>();

	public static String start(String appId, String userId, String securityToken, Context context) {
		String token = appId + "/" + userId;
		credentials.put(token, new String[] { appId, userId, securityToken });
		return token;
	}

	/** Whether the token was handed out for a non-empty app id and security token. */
	public static boolean isValid(String token) {
		String[] app = token != null ? credentials.get(token) : null;
		return app != null && app[0] != null && app[0].length() > 0 && app[2] != null && app[2].length() > 0;
	}
}
