/*
 * Checks BillingManager's Google Play backend against BillingStandIn, which holds the items on
 * sale, the owned items and whether the next purchase is approved. Before each test, module store
 * is configured with one permanent item, unlock, and one consumable, coins. Afterwards the store
 * is disposed and BillingStandIn reset. assertCalls drains the main looper, compares the whole
 * native call list and then clears it.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingStandIn;
import com.hg.android.cocos2dx.GameTestCase;
import com.hg.nativegame.NativeGame;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BillingManagerTest extends GameTestCase {

	@Before
	public void initBilling() {
		HashMap<String, String> keys = new HashMap<String, String>();
		keys.put("store.googleplay.items", "unlock");
		keys.put("store.googleplay.consumables", "coins");
		// init runs before the items are added to BillingStandIn, so the backend must find them
		// when a request is made, not at init.
		BillingManager.init("com.hg.android.cocos2dx.hgutil.BillingBackendGooglePlay", "store", keys);
		BillingStandIn.addItem("unlock", "Unlock all", "0.99");
		BillingStandIn.addItem("coins", "100 coins", "1.99");
	}

	@After
	public void disposeBilling() {
		BillingManager.dispose("store");
		idle();
		BillingStandIn.reset();
	}

	private static void assertCalls(String... calls) {
		idle();
		assertEquals(Arrays.asList(calls), NativeGame.calls());
		NativeGame.clear();
	}

	@Test
	public void billingIsSupported() {
		BillingManager.requestInAppPurchaseSupported("store");
		assertCalls("BillingManager.jniFireOnInAppPurchaseSupported(store, true)");
	}

	@Test
	public void anUnknownModuleIsNotSupported() {
		BillingManager.requestInAppPurchaseSupported("nobody");
		// The unsupported answer is recorded before any idle(), so an unknown module is answered
		// synchronously.
		assertEquals(Arrays.asList("BillingManager.jniFireOnInAppPurchaseSupported(nobody, false)"), NativeGame.calls());
	}

	@Test
	public void itemInformationListsTheItemsOnSale() {
		BillingManager.requestItemInformation("store");
		// Items are reported in the order they were added, followed by a single finished call.
		assertCalls("BillingManager.jniFireOnReceivedItemInformation(store, unlock, Unlock all, 0.99)",
				"BillingManager.jniFireOnReceivedItemInformation(store, coins, 100 coins, 1.99)",
				"BillingManager.jniFireOnReceivedItemInformationFinished(store)");
	}

	@Test
	public void anUnpaidPurchaseFails() {
		BillingManager.requestPurchase("store", "unlock");
		// Without approveNextPurchase the purchase fails, and the failure is reported with code 1.
		assertCalls("BillingManager.jniFireOnFailedTransaction(store, unlock, 1)");
	}

	@Test
	public void restoreFindsOnlyOwnedItems() {
		BillingManager.requestRestorePurchases("store");
		// Nothing is owned yet, so a restore reports nothing at all, not even a finished call.
		assertCalls();
		BillingStandIn.addOwnedItem("unlock");
		BillingManager.requestRestorePurchases("store");
		assertCalls("BillingManager.jniFireOnRestoreTransaction(store, unlock)");
	}

	@Test
	public void aPaidItemIsPurchased() {
		BillingStandIn.approveNextPurchase();
		BillingManager.requestPurchase("store", "unlock");
		assertCalls("BillingManager.jniFireOnCompleteTransaction(store, unlock)");
	}

	@Test
	public void aPaidConsumableIsConsumedAndCanBeBoughtAgain() {
		BillingStandIn.approveNextPurchase();
		BillingManager.requestPurchase("store", "coins");
		assertCalls("BillingManager.jniFireOnCompleteTransaction(store, coins)");

		// After a completed purchase the consumable has been consumed: this restore reports
		// nothing for coins, and buying it again completes.
		BillingManager.requestRestorePurchases("store");
		BillingStandIn.approveNextPurchase();
		BillingManager.requestPurchase("store", "coins");
		assertCalls("BillingManager.jniFireOnCompleteTransaction(store, coins)");
	}
}
