/*
 * Checks that the analytics manager forwards events, timed events, views and purchases to the
 * Google Analytics tracker, and reports activity start and stop only while a backend exists. Each
 * test builds the backend under identifier "ga" through init(), and the @After method disposes it,
 * so the next test starts without it. idle() runs the queued work before any assertion, so hits
 * and activity reports are already recorded when they are read.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.hg.android.cocos2dx.GameTestCase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;

public class AnalyticsManagerTest extends GameTestCase {
	/**
	 * Screen name of the screenview sent at start-up, and the activity name in the start and stop
	 * reports.
	 */
	private static final String APP = "com.hg.android.cocos2dx.Application";

	@After
	public void dispose() {
		// Disposing here also stops the activity reports, as the second test shows.
		AnalyticsManager.dispose("ga");
		idle();
	}

	private void init() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("google.application.identifier", "UA-2-2");
		AnalyticsManager.configure(7);
		assertTrue(AnalyticsManager.create("ga", "com.hg.framework.AnalyticsBackendGoogle", params));
		AnalyticsManager.init("ga");
		idle();
	}

	/**
	 * Copies the hit into a TreeMap so that toString lists keys in sorted order, which makes the
	 * string comparison independent of the hit map's own ordering.
	 */
	private static String hit(List<Map<String, String>> hits, int index) {
		return new TreeMap<String, String>(hits.get(index)).toString();
	}

	@Test
	public void eventsTimingsViewsAndPurchasesReachTheTracker() throws InterruptedException {
		init();
		AnalyticsManager.logEventWithParametersAndValue("ga", "shop", "buy", "coins", 5);
		AnalyticsManager.logTimedEventWithParameters("ga", "round", "level", "3");
		// The timed event lasts at least 100 ms, so its timing hit is checked with >= 100 rather
		// than an exact value.
		Thread.sleep(100);
		AnalyticsManager.endTimedEvent("ga", "round");
		AnalyticsManager.enterView("ga", "menu");
		// "other" was never created, so this call adds no hit; that is why six hits are expected
		// and not seven.
		AnalyticsManager.logEvent("other", "quit");
		AnalyticsManager.trackEcommerceEvent("ga", "order1", "store", 0.5, "sku1", "Coins", "EUR", 3);
		idle();

		Tracker tracker = GoogleAnalytics.getInstance(app).trackers().get(0);
		List<Map<String, String>> hits = tracker.hits();
		assertEquals(6, hits.size());
		assertEquals("{screenName=" + APP + ", trackingId=UA-2-2, type=screenview}", hit(hits, 0));
		assertEquals("{action=buy, category=shop, label=coins, trackingId=UA-2-2, type=event, value=5}", hit(hits, 1));
		// Removes the measured duration before the rest of the hit is compared, because it changes
		// from run to run.
		assertTrue(Long.parseLong(hits.get(2).remove("value")) >= 100);
		assertEquals("{category=round, label=3, trackingId=UA-2-2, type=timing, variable=level}", hit(hits, 2));
		assertEquals("{screenName=menu, trackingId=UA-2-2, type=screenview}", hit(hits, 3));
		// revenue 1.5 is the item price 0.5 times quantity 3.
		assertEquals("{affiliation=store, currencyCode=EUR, revenue=1.5, shipping=0.0, tax=0.0, trackingId=UA-2-2, transactionId=order1, type=transaction}", hit(hits, 4));
		assertEquals("{currencyCode=EUR, name=Coins, price=0.5, quantity=3, sku=sku1, trackingId=UA-2-2, transactionId=order1, type=item}", hit(hits, 5));
	}

	@Test
	public void activityStartAndStopReachGoogleAnalyticsWhileInitialised() {
		// This lifecycle round comes before init, so nothing is reported; init then reports
		// "start", the next round adds "stop" and "start", and the final stop after dispose is not
		// reported.
		controller.pause().stop().restart().resume();
		init();
		controller.pause().stop().restart().resume();
		AnalyticsManager.dispose("ga");
		idle();
		controller.pause().stop();

		assertEquals(Arrays.asList("start " + APP, "stop " + APP, "start " + APP),
				GoogleAnalytics.getInstance(app).activityReports());
	}
}
