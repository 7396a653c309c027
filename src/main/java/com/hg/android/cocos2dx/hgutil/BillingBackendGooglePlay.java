/*
 * Bridges BillingManager to the Play billing library. init fills the item map from the backend
 * data and starts the connection. Each later request is wrapped by runWhenSetUp and held in
 * mPendingRequests until onBillingSetupFinished runs the queue. Outcomes go back to
 * BillingManager's fireOn... methods with the module identifier. A purchase is finished in
 * onPurchasesUpdated, using the module and item that requestPurchase stored.
 */
package com.hg.android.cocos2dx.hgutil;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.hg.android.cocos2dx.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Google Play billing. The items are read from the module's keys, each a ";" separated list of item
 * identifiers: for module "m", "m.googleplay.items" (bought once, then owned) and
 * "m.googleplay.consumables" (consumed after each purchase, so they can be bought again).
 * All requests run on the UI thread, in order, once the connection to the billing service is set up.
 */
public class BillingBackendGooglePlay implements BillingBackend, PurchasesUpdatedListener, BillingClientStateListener {

	private static final String BACKEND_KEY_ITEMS = "googleplay.items";
	private static final String BACKEND_KEY_CONSUMABLES = "googleplay.consumables";

	private HashMap<String, BillingManager.PurchaseableItem> mItems = new HashMap<String, BillingManager.PurchaseableItem>();
	private BillingClient mBillingClient;
	/**
	 * Set once by onBillingSetupFinished and never reset, so every later request runs straight
	 * away even when setup failed; mSetupResponse then only decides isBillingSupported.
	 */
	private boolean mSetupFinished;
	private int mSetupResponse;
	private ArrayList<Runnable> mPendingRequests = new ArrayList<Runnable>();

	/**
	 * The purchase in progress, answered by onPurchasesUpdated.
	 */
	private String mPurchaseModuleIdentifier;
	private String mPurchaseItem;

	@Override
	public void init(String moduleIdentifier, HashMap<String, String> backendData) {
		// Consumables are added second, so an id listed under both keys ends up consumable, its
		// put replacing the plain entry.
		addItems(Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_ITEMS, backendData, true, ""), false);
		addItems(Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_CONSUMABLES, backendData, true, ""), true);

		if (BillingManager.enableLogs) {
			Log.i(BillingManager.TAG, "BillingBackendGooglePlay(" + moduleIdentifier + "): init()");
			Log.i(BillingManager.TAG, "    Items: " + mItems.keySet());
		}

		mBillingClient = BillingClient.newBuilder(Application.getInstance()).setListener(this).build();
		mBillingClient.startConnection(this);
	}

	private void addItems(String items, boolean isConsumable) {
		// Example: "a;;b" splits into "a", "" and "b"; the empty entry is skipped, leaving items a
		// and b.
		for (String item : items.split(";")) {
			if (item.length() > 0) {
				mItems.put(item, new BillingManager.PurchaseableItem(item, isConsumable));
			}
		}
	}

	@Override
	public void dispose(String moduleIdentifier) {
		// Ending the connection also waits for setup, so a dispose issued before setup finishes
		// runs only once setup reports.
		runWhenSetUp(new Runnable() {
			public void run() {
				mBillingClient.endConnection();
			}
		});
	}

	@Override
	public void isBillingSupported(final String moduleIdentifier) {
		runWhenSetUp(new Runnable() {
			public void run() {
				BillingManager.fireOnInAppPurchaseSupported(moduleIdentifier, mSetupResponse == BillingResponse.OK);
			}
		});
	}

	@Override
	public void requestItemInformation(final String moduleIdentifier) {
		runWhenSetUp(new Runnable() {
			public void run() {
				// Every configured id, plain or consumable, goes into one in-app query.
				SkuDetailsParams params = SkuDetailsParams.newBuilder()
						.setSkusList(new ArrayList<String>(mItems.keySet()))
						.setType(BillingClient.SkuType.INAPP)
						.build();
				mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
					public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
						if (responseCode == BillingResponse.OK) {
							for (SkuDetails details : skuDetailsList) {
								BillingManager.fireOnReceivedItemInformation(moduleIdentifier, details.getSku(), details.getTitle(), details.getPrice());
							}
						} else if (BillingManager.enableLogs) {
							Log.e(BillingManager.TAG, "BillingBackendGooglePlay(" + moduleIdentifier + "): item information failed: " + responseCode);
						}
						// Sent after success and failure alike, so the caller always learns the
						// query ended; on failure no item information precedes it.
						BillingManager.fireOnReceivedItemInformationFinished(moduleIdentifier);
					}
				});
			}
		});
	}

	@Override
	public void requestPurchase(final String moduleIdentifier, final String item) {
		runWhenSetUp(new Runnable() {
			public void run() {
				// Stored because onPurchasesUpdated is not given the module or item; a second
				// purchase started before the first is answered overwrites them.
				mPurchaseModuleIdentifier = moduleIdentifier;
				mPurchaseItem = item;
				BillingFlowParams params = BillingFlowParams.newBuilder()
						.setSku(item)
						.setType(BillingClient.SkuType.INAPP)
						.build();
				int responseCode = mBillingClient.launchBillingFlow(Application.getInstance(), params);
				// Only an immediate launch failure is reported here; a launched flow is answered
				// through onPurchasesUpdated.
				if (responseCode != BillingResponse.OK) {
					BillingManager.fireOnFailedTransaction(moduleIdentifier, item, getErrorCode(responseCode));
				}
			}
		});
	}

	@Override
	public void requestRestoreTransactions(final String moduleIdentifier) {
		runWhenSetUp(new Runnable() {
			public void run() {
				Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
				// Each owned in-app purchase is reported as one restore; on failure nothing
				// reaches BillingManager, only the log.
				if (result.getResponseCode() == BillingResponse.OK) {
					for (Purchase purchase : result.getPurchasesList()) {
						BillingManager.fireOnRestoreTransaction(moduleIdentifier, purchase.getSku());
					}
				} else if (BillingManager.enableLogs) {
					Log.e(BillingManager.TAG, "BillingBackendGooglePlay(" + moduleIdentifier + "): restore failed: " + result.getResponseCode());
				}
			}
		});
	}

	@Override
	public void onBillingSetupFinished(int responseCode) {
		if (BillingManager.enableLogs) {
			Log.i(BillingManager.TAG, "BillingBackendGooglePlay: billing setup finished: " + responseCode);
		}
		// The flag is set before the queue is drained, so a request queued from within a drained
		// request is not added to the list under iteration.
		mSetupFinished = true;
		mSetupResponse = responseCode;
		for (Runnable request : mPendingRequests) {
			request.run();
		}
		mPendingRequests.clear();
	}

	@Override
	public void onBillingServiceDisconnected() {
		if (BillingManager.enableLogs) {
			Log.w(BillingManager.TAG, "BillingBackendGooglePlay: billing service disconnected");
		}
	}

	/**
	 * A paid consumable is consumed before the purchase is reported complete; any other paid item
	 * is complete at once.
	 */
	@Override
	public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
		// Copied to a final local for the consume callbacks, which run later, possibly after
		// another requestPurchase has replaced the field.
		final String moduleIdentifier = mPurchaseModuleIdentifier;
		// Example: USER_CANCELED reaches BillingManager as ERROR_USER_CANCELED; an OK response
		// with a null list is reported as failed with ERROR_NO_ERROR.
		if (responseCode != BillingResponse.OK || purchases == null) {
			BillingManager.fireOnFailedTransaction(moduleIdentifier, mPurchaseItem, getErrorCode(responseCode));
			return;
		}
		for (final Purchase purchase : purchases) {
			// An SKU missing from mItems is treated like a plain item and completed at once.
			BillingManager.PurchaseableItem item = mItems.get(purchase.getSku());
			if (item != null && item.getIsConsumable()) {
				// Completion waits for a successful consume; a failed consume is reported as a
				// failed transaction for that SKU.
				mBillingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
					public void onConsumeResponse(int responseCode, String purchaseToken) {
						if (responseCode == BillingResponse.OK) {
							BillingManager.fireOnCompleteTransaction(moduleIdentifier, purchase.getSku());
						} else {
							BillingManager.fireOnFailedTransaction(moduleIdentifier, purchase.getSku(), getErrorCode(responseCode));
						}
					}
				});
			} else {
				BillingManager.fireOnCompleteTransaction(moduleIdentifier, purchase.getSku());
			}
		}
	}

	/**
	 * Runs the request on the UI thread, after the billing setup has finished.
	 */
	private void runWhenSetUp(final Runnable request) {
		// runOnUiThread runs the wrapper at once on the UI thread and posts it otherwise, so
		// requests from one thread keep their call order.
		Application.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				if (mSetupFinished) {
					request.run();
				} else {
					mPendingRequests.add(request);
				}
			}
		});
	}

	/**
	 * Any response code not listed becomes ERROR_UNKNOWN.
	 */
	private static int getErrorCode(int responseCode) {
		switch (responseCode) {
		case BillingResponse.OK:
			return BillingManager.ERROR_NO_ERROR;
		case BillingResponse.USER_CANCELED:
			return BillingManager.ERROR_USER_CANCELED;
		case BillingResponse.SERVICE_UNAVAILABLE:
			return BillingManager.ERROR_NETWORK_ERROR;
		case BillingResponse.BILLING_UNAVAILABLE:
			return BillingManager.ERROR_BILLING_NOT_SUPPORTED;
		case BillingResponse.ITEM_UNAVAILABLE:
			return BillingManager.ERROR_ITEM_UNAVAILABLE;
		case BillingResponse.DEVELOPER_ERROR:
			return BillingManager.ERROR_DEVELOPER_ERROR;
		case BillingResponse.ITEM_ALREADY_OWNED:
			return BillingManager.ERROR_ITEM_ALREADY_OWNED;
		case BillingResponse.ITEM_NOT_OWNED:
			return BillingManager.ERROR_ITEM_NOT_OWNED;
		default:
			return BillingManager.ERROR_UNKNOWN;
		}
	}
}
