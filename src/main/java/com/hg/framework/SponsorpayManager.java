/*
 * Reference count around a single SDK start, shared by all callers through static state.
 */
package com.hg.framework;

import com.fyber.Fyber;

/**
 * Starts the Fyber SDK once for every backend that uses it. Each create must be matched by one
 * dispose; the SDK is started again by the first create after the last dispose.
 */
public class SponsorpayManager {

	private static int sRetainCount = 0;

	public static void create(String appId, String securityToken, String userId) {
		// Only the first create starts the SDK, so the appId, securityToken and userId of later
		// callers are ignored. For example, create, create, dispose leaves the count at 1.
		if (sRetainCount == 0) {
			Fyber.with(appId, FrameworkWrapper.getActivity())
			.withUserId(userId)
			.withSecurityToken(securityToken)
			.start();
		}
		sRetainCount++;
	}

	public static void dispose() {
		if (sRetainCount > 0) {
			// Extra dispose calls stop at zero instead of going negative.
			sRetainCount--;
		}
	}
}
