// Stand-in for the Google Mobile Ads SDK's publisher (DFP) ad request (see ads.AdStandIn).
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {
	private PublisherAdRequest() {}

	/** Test devices change nothing in the stand-in's answer. */
	public static final class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
