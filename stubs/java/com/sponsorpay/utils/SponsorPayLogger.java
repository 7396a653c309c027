// Stand-in for the SponsorPay SDK's logger (see com.sponsorpay.SponsorPay).
package com.sponsorpay.utils;

public class SponsorPayLogger {
	private static boolean enabled;

	/** The stand-in writes no logs of its own, so the switch is only kept. */
	public static boolean enableLogging(boolean enable) {
		enabled = enable;
		return enabled;
	}
}
