// Stand-in for the AdColony 2.x SDK's zone availability listener (see AdColony).
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
	void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
