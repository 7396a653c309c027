/*
 * Checks that AnalyticsManager with the Google backend turns game calls into tracker hits, and
 * that it sends nothing for unknown or disposed modules. init configures module main with a
 * tracking id and returns the tracker the backend created, read back from the GoogleAnalytics
 * instance. The calls post work to the main looper, so idle() runs before the hits are read. hit()
 * sorts a hit's fields so that it can be compared as one string.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.hg.android.cocos2dx.GameTestCase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;

public class AnalyticsManagerTest extends GameTestCase {

	@After
	public void dispose() {
		AnalyticsManager.dispose("main");
		idle();
	}

	private Tracker init() {
		HashMap<String, String> keys = new HashMap<String, String>();
		keys.put("main.google.application.identifier", "UA-1-1");
		AnalyticsManager.init("com.hg.android.cocos2dx.hgutil.AnalyticsBackendGoogle", "main", keys);
		idle();
		return GoogleAnalytics.getInstance(app).trackers().get(0);
	}

	private static String hit(List<Map<String, String>> hits, int index) {
		// A TreeMap orders the keys alphabetically, so the string form does not depend on the hit
		// map's own iteration order.
		return new TreeMap<String, String>(hits.get(index)).toString();
	}

	@Test
	public void eventsTimingsViewsAndPurchasesReachTheTracker() throws InterruptedException {
		Tracker tracker = init();
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("level", "3");
		AnalyticsManager.logEventWithParametersAndValue("main", "won", parameters, 5);
		AnalyticsManager.logTimedEvent("main", "round");
		// The 100 ms sleep makes the timing value at least 100. The second endTimedEvent for the
		// same name adds no hit, since only six hits are expected.
		Thread.sleep(100);
		AnalyticsManager.endTimedEvent("main", "round");
		AnalyticsManager.endTimedEvent("main", "round");
		AnalyticsManager.enterView("main", "menu");
		AnalyticsManager.logEvent("main", "quit");
		AnalyticsManager.trackEcommercEvent("main", "order1", "store", 0.5, "sku1", "Coins", "EUR", 3);
		idle();

		List<Map<String, String>> hits = tracker.hits();
		assertEquals(6, hits.size());
		// The event name becomes the category, and the single parameter becomes action (its key)
		// and label (its value), with 5 as the value.
		assertEquals("{action=level, category=won, label=3, trackingId=UA-1-1, type=event, value=5}", hit(hits, 0));
		// The timing value depends on the run, so it is checked and removed before the rest of the
		// hit is compared.
		assertTrue(Long.parseLong(hits.get(1).remove("value")) >= 100);
		assertEquals("{category=round, trackingId=UA-1-1, type=timing, variable=round}", hit(hits, 1));
		assertEquals("{screenName=menu, trackingId=UA-1-1, type=screenview}", hit(hits, 2));
		assertEquals("{action=quit, category=quit, trackingId=UA-1-1, type=event}", hit(hits, 3));
		// The transaction's revenue is price times quantity, 0.5 * 3 = 1.5, and an item hit with
		// the unit price follows it.
		assertEquals("{affiliation=store, currencyCode=EUR, revenue=1.5, shipping=0.0, tax=0.0, trackingId=UA-1-1, transactionId=order1, type=transaction}", hit(hits, 4));
		assertEquals("{currencyCode=EUR, name=Coins, price=0.5, quantity=3, sku=sku1, trackingId=UA-1-1, transactionId=order1, type=item}", hit(hits, 5));
	}

	@Test
	public void callsForAnUnknownOrDisposedModuleSendNothing() {
		Tracker tracker = init();
		// Module other was never initialised, so its calls are dropped without reaching the
		// tracker.
		AnalyticsManager.logEvent("other", "won");
		AnalyticsManager.enterView("other", "menu");
		AnalyticsManager.dispose("main");
		AnalyticsManager.logEvent("main", "won");
		idle();
		assertEquals(0, tracker.hits().size());
	}
}
