// Stand-in for the Google Mobile Ads SDK's publisher (DFP) ad request (see ads.AdStandIn).
package com.google.android.gms.ads.doubleclick;

import java.util.HashSet;
import java.util.Set;

public final class PublisherAdRequest {
	private final Set<String> testDevices;

	private PublisherAdRequest(Set<String> testDevices) {
		this.testDevices = testDevices;
	}

	public boolean isTestDevice(String deviceId) {
		return testDevices.contains(deviceId);
	}

	public static final class Builder {
		private final Set<String> testDevices = new HashSet<String>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest(testDevices);
		}
	}
}
