// Stand-in for the Play billing client library's client (see BillingStandIn): it connects at once, and
// answers from BillingStandIn's store through the library's own listeners, posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

	public static final class BillingResponse {
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int SERVICE_UNAVAILABLE = 2;
		public static final int BILLING_UNAVAILABLE = 3;
		public static final int ITEM_UNAVAILABLE = 4;
		public static final int DEVELOPER_ERROR = 5;
		public static final int ITEM_ALREADY_OWNED = 7;
		public static final int ITEM_NOT_OWNED = 8;

		private BillingResponse() {}
	}

	public static final class SkuType {
		/**
		 * The library's subscription type is not defined here, so any other type gets an empty
		 * answer.
		 */
		public static final String INAPP = "inapp";

		private SkuType() {}
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		private Builder() {}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * A missing listener still builds a client here, while the library's build throws when no
		 * purchases listener was set.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	private final PurchasesUpdatedListener purchasesUpdatedListener;
	private volatile boolean ready;

	private BillingClient(PurchasesUpdatedListener listener) {
		purchasesUpdatedListener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(final BillingClientStateListener listener) {
		BillingStandIn.post(new Runnable() {
			public void run() {
				ready = true;
				listener.onBillingSetupFinished(BillingResponse.OK);
			}
		});
	}

	public void endConnection() {
		ready = false;
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
		final int responseCode = ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED;
		// Only in-app items are on sale.
		final List<SkuDetails> details = !ready ? null
				: SkuType.INAPP.equals(params.getSkuType()) ? BillingStandIn.details(params.getSkusList()) : new ArrayList<SkuDetails>();
		BillingStandIn.post(new Runnable() {
			public void run() {
				listener.onSkuDetailsResponse(responseCode, details);
			}
		});
	}

	/**
	 * The activity is unused and no purchase screen opens, unlike the library. BillingStandIn
	 * decides the purchase at once.
	 */
	public int launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!ready) return BillingResponse.SERVICE_DISCONNECTED;
		final List<Purchase> purchases = new ArrayList<Purchase>();
		final int responseCode = SkuType.INAPP.equals(params.getSkuType())
				? BillingStandIn.purchase(params.getSku(), purchases) : BillingResponse.ITEM_UNAVAILABLE;
		BillingStandIn.post(new Runnable() {
			public void run() {
				purchasesUpdatedListener.onPurchasesUpdated(responseCode, responseCode == BillingResponse.OK ? purchases : null);
			}
		});
		return BillingResponse.OK;
	}

	public Purchase.PurchasesResult queryPurchases(String skuType) {
		if (!ready) return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
		return new Purchase.PurchasesResult(BillingResponse.OK,
				SkuType.INAPP.equals(skuType) ? BillingStandIn.owned() : new ArrayList<Purchase>());
	}

	public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
		final int responseCode = ready ? BillingStandIn.consume(purchaseToken) : BillingResponse.SERVICE_DISCONNECTED;
		BillingStandIn.post(new Runnable() {
			public void run() {
				listener.onConsumeResponse(responseCode, purchaseToken);
			}
		});
	}
}
