// Stand-in for the Play billing client library (com.android.billingclient.api), which no registry here serves in
// a form that runs without the Play Store. Not part of the library's API: the store the stand-in's clients buy
// from. It answers unpaid: it knows no item, owns none and completes no purchase until a test's own call adds an
// item (addItem), an owned item (addOwnedItem) or pays for the next purchase (approveNextPurchase).
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class BillingStandIn {
	private static final LinkedHashMap<String, SkuDetails> items = new LinkedHashMap<String, SkuDetails>();
	private static final LinkedHashMap<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
	private static int approvedPurchases;
	private static int purchaseCount;

	private BillingStandIn() {}

	/** Puts an item on sale. */
	public static synchronized void addItem(String sku, String title, String price) {
		items.put(sku, new SkuDetails(sku, title, price));
	}

	/** Makes an item owned, as if bought earlier. */
	public static synchronized void addOwnedItem(String sku) {
		owned.put(sku, new Purchase(sku, newToken(sku)));
	}

	/** Pays for the next purchase of an item on sale that is not owned. */
	public static synchronized void approveNextPurchase() {
		approvedPurchases++;
	}

	/** Empties the store. */
	public static synchronized void reset() {
		items.clear();
		owned.clear();
		approvedPurchases = 0;
	}

	static synchronized List<SkuDetails> details(List<String> skus) {
		List<SkuDetails> result = new ArrayList<SkuDetails>();
		for (String sku : skus) {
			if (items.containsKey(sku)) result.add(items.get(sku));
		}
		return result;
	}

	/** Buys the item, adding the purchase to bought; answers a BillingClient.BillingResponse code. */
	static synchronized int purchase(String sku, List<Purchase> bought) {
		if (!items.containsKey(sku)) return BillingClient.BillingResponse.ITEM_UNAVAILABLE;
		if (owned.containsKey(sku)) return BillingClient.BillingResponse.ITEM_ALREADY_OWNED;
		if (approvedPurchases == 0) return BillingClient.BillingResponse.USER_CANCELED;
		approvedPurchases--;
		Purchase purchase = new Purchase(sku, newToken(sku));
		owned.put(sku, purchase);
		bought.add(purchase);
		return BillingClient.BillingResponse.OK;
	}

	static synchronized List<Purchase> owned() {
		return new ArrayList<Purchase>(owned.values());
	}

	static synchronized int consume(String purchaseToken) {
		for (Purchase purchase : owned.values()) {
			if (purchase.getPurchaseToken().equals(purchaseToken)) {
				owned.remove(purchase.getSku());
				return BillingClient.BillingResponse.OK;
			}
		}
		return BillingClient.BillingResponse.ITEM_NOT_OWNED;
	}

	private static String newToken(String sku) {
		return sku + "." + (++purchaseCount);
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
