/*
 * Lists what an analytics backend must do: its lifecycle, plain events, events with an int or with
 * action, label and value strings, timed events opened and closed by name, entering a view, and
 * recording an e-commerce purchase.
 */
package com.hg.framework;

public interface AnalyticsBackend {
	void init();
	void dispose();
	void logEvent(String event);
	void logEventWithValue(String event, int extra);
	void logEventWithParameters(String action, String label, String value);
	void logEventWithParametersAndValue(String action, String label, String value, int extra);
	void logTimedEvent(String event);
	void logTimedEventWithParameters(String action, String label, String value);
	void endTimedEvent(String event);
	void enterView(String view);
	void trackEcommerceEvent(String orderID, String store, double price, String sku, String name, String currencyCode, int quantity);
}
