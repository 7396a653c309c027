/*
 * Routes analytics calls to backend objects that are created by reflection from a class name and
 * looked up by a module identifier. init builds the backend from moduleType, stores it under
 * moduleIdentifier and then initialises it with args. Each logging, session and ecommerce method
 * looks up the identifier and forwards to that backend, and does nothing when no backend is
 * registered. dispose removes the entry before disposing the backend, so later calls for that
 * identifier become no-ops. The registry is a static HashMap shared by all callers.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

public class AnalyticsManager {
	
	public static final String TAG = "Analytics";
	public static boolean enableLogs = false;
	
	/**
	 * Keyed by module identifier, so two identifiers of the same type get separate backend
	 * instances; calling init again with an identifier already present overwrites the stored
	 * backend.
	 */
	private static HashMap<String, AnalyticsBackend> backends = new HashMap<String, AnalyticsBackend>();
	
	public static void init(String moduleType, String moduleIdentifier, HashMap<String, String> args){
		// Overwritten on every init, so the most recently initialised module decides whether
		// logging is on.
		enableLogs = Utility.getBooleanProperty("analyticsmanager.debug.logs", args, true, false);

		// createBackend returns null on any reflection failure; then nothing is stored and later
		// calls for this identifier silently do nothing.
		AnalyticsBackend backend = AnalyticsManager.createBackend(moduleType);
		if (backend != null){

			// Stored before backend.init runs, so the backend is already reachable through the
			// registry while its own init executes.
			backends.put(moduleIdentifier, backend);
			
			backend.init(moduleIdentifier, args);
		}
	}
	
	public static void dispose(String moduleIdentifier){
		// Removing first means a failing dispose still leaves the identifier unregistered.
		AnalyticsBackend backend = backends.remove(moduleIdentifier);
		if (backend != null){
			backend.dispose();
		}
	}
	
	public static void logEvent(String moduleIdentifier, String eventID) {
		// Every forwarding method below follows this pattern: look up by identifier, skip silently
		// when absent.
		AnalyticsBackend backend = backends.get(moduleIdentifier);
		if (backend != null){
			backend.logEvent(eventID);
		}
	}
	public static void logEventWithValue(String moduleIdentifier, String eventID, int value) {
		AnalyticsBackend backend = backends.get(moduleIdentifier);
		if (backend != null){
			backend.logEventWithValue(eventID, value);
		}
	}
	public static void logEventWithParameters(String moduleIdentifier, String eventID, HashMap<String, String> parameters) {
		AnalyticsBackend backend = backends.get(moduleIdentifier);
		if (backend != null){
			backend.logEventWithParameters(eventID, parameters);
		}
	}
	public static void logEventWithParametersAndValue(String moduleIdentifier, String eventID, HashMap<String, String> parameters, int value) {
		AnalyticsBackend backend = backends.get(moduleIdentifier);
		if (backend != null){
			backend.logEventWithParametersAndValue(eventID, parameters, value);
		}
	}
	public static void logTimedEvent(String moduleIdentifier, String eventID){
		AnalyticsBackend backend = backends.get(moduleIdentifier);
		if (backend != null){
			backend.logTimedEvent(eventID);
		}
	}
	public static void logTimedEventWithParameters(String moduleIdentifier, String eventID, HashMap<String, String> parameters) {
		AnalyticsBackend backend = backends.get(moduleIdentifier);
		if (backend != null){
			backend.logTimedEventWithParameters(eventID, parameters);
		}
	}
	public static void endTimedEvent(String moduleIdentifier, String eventID) {
		AnalyticsBackend backend = backends.get(moduleIdentifier);
		if (backend != null){
			backend.endTimedEvent(eventID);
		}
	}
	public static void enterView(String moduleIdentifier, String eventID) {
		AnalyticsBackend backend = backends.get(moduleIdentifier);
		if (backend != null){
			backend.enterView(eventID);
		}
	}
	public static void resumeSession(String moduleIdentifier){
		AnalyticsBackend backend = backends.get(moduleIdentifier);
		if (backend != null){
			backend.resumeSession();
		}
	}
	public static void pauseSession(String moduleIdentifier){
		AnalyticsBackend backend = backends.get(moduleIdentifier);
		if (backend != null){
			backend.pauseSession();
		}
	}
	public static void trackEcommercEvent(String moduleIdentifier,
			String orderID, String storeName, double unitPrice,
			String sku, String name,
			String currencyCode, int quantity){
		AnalyticsBackend backend = backends.get(moduleIdentifier);
		if (backend != null){
			backend.trackEcommerceEvent(orderID, storeName, unitPrice, sku, name, currencyCode, quantity);
		}
	}
	
	/**
	 * backendClass must be a fully qualified name of a class with an accessible no-argument
	 * constructor. The Class cast is unchecked, so a class that does not implement
	 * AnalyticsBackend only fails with ClassCastException when the new instance is assigned, and
	 * that failure is caught. Each caught failure is printed and null is returned.
	 */
	private static AnalyticsBackend createBackend(String backendClass) {
		AnalyticsBackend backend = null;
		try {
			Class<? extends AnalyticsBackend> clazz = (Class<? extends AnalyticsBackend>) Class.forName(backendClass);
			backend = clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (ClassCastException e){
			e.printStackTrace();
		}
		return backend;
	}
	
}
