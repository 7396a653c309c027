/*
 * Declares an analytics backend: init and dispose, session resume and pause, event logging with
 * optional parameters and value, timed events closed by endTimedEvent with the same ID, screen
 * views and ecommerce purchases.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

public interface AnalyticsBackend {
	void init(String moduleIdentifier, HashMap<String, String> backendData);
	void dispose();
	void resumeSession();
	void pauseSession();
	void logEvent(String eventID);
	void logEventWithValue(String eventID, int eventValue);
	void logEventWithParameters(String eventID, HashMap<String, String> parameters);
	void logEventWithParametersAndValue(String eventID, HashMap<String, String> parameters, int eventValue);
	void logTimedEvent(String eventID);
	void logTimedEventWithParameters(String eventID, HashMap<String, String> parameters);
	void endTimedEvent(String eventID);
	void enterView(String viewName);
	void trackEcommerceEvent(String orderId, String store, double price, String itemId, String itemName, String currencyCode, int quantity);
}
