// Stand-in for the Play billing client library's item details (see BillingStandIn).
package com.android.billingclient.api;

/**
 * Lacks the library's type, description and micros price.
 */
public class SkuDetails {
	private final String sku;
	private final String title;
	private final String price;

	SkuDetails(String sku, String title, String price) {
		this.sku = sku;
		this.title = title;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}
}
