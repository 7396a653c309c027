// Stand-in for the AdColony 2.x SDK's ad (see AdColony): an ad of one zone, ready while the zone has ads and it
// has not been shown.
package com.jirbo.adcolony;

public abstract class AdColonyAd {
	final String zoneId;
	AdColonyAdListener listener;
	private boolean shown;
	private boolean canceled;

	AdColonyAd(String zoneId) {
		this.zoneId = zoneId;
	}

	public boolean isReady() {
		return !shown && AdColony.hasAds(zoneId);
	}

	public void show() {
		boolean ready = isReady();
		shown |= ready;
		canceled = !ready;
		AdColony.play(this, ready, this instanceof AdColonyV4VCAd);
	}

	public boolean shown() {
		return shown;
	}

	/** The stand-in's videos always play to the end. */
	public boolean skipped() {
		return false;
	}

	public boolean canceled() {
		return canceled;
	}

	public int getAvailableViews() {
		// The real SDK counts the views left under the zone's cap, but this stub only ever gives
		// one or none.
		return isReady() ? 1 : 0;
	}
}
