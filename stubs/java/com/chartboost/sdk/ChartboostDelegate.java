// Stand-in for the Chartboost 5.x SDK's delegate (see Chartboost): every callback does nothing unless overridden.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate {
	public void didCacheInterstitial(String location) {}
	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {}
	public void didDisplayInterstitial(String location) {}
	public void didDismissInterstitial(String location) {}
	/**
	 * Never called here; the SDK calls it on a click.
	 */
	public void didClickInterstitial(String location) {}
}
