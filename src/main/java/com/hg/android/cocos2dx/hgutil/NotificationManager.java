/*
 * Builds each notification backend by reflection from a class name, keeps it under its module
 * identifier in a static map, and forwards queue and remove calls to it.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * Static registry of local notification backends keyed by module identifier. Calls for an
 * identifier that was never initialised, or was disposed, are dropped.
 */
public class NotificationManager {

	/**
	 * Static and rewritten by every init from the unprefixed key, so the last module's data
	 * decides logging for all.
	 */
	public static boolean enableLogs = false;

	private static HashMap<String, NotificationBackend> backends = new HashMap<String, NotificationBackend>();

	public static void init(String moduleType, String moduleIdentifier, HashMap<String, String> args){
		enableLogs = Utility.getBooleanProperty("notificationmanager.debug.logs", args, true, false);

		NotificationBackend backend = NotificationManager.createBackend(moduleType);
		if (backend != null){
			// Stored before backend.init; a repeated identifier replaces the old backend without
			// disposing it.
			backends.put(moduleIdentifier, backend);
			backend.init(moduleIdentifier, args);
		}
	}

	public static void dispose(String moduleIdentifier){
		// Removed first, so a repeated dispose does nothing.
		NotificationBackend backend = backends.remove(moduleIdentifier);
		if (backend != null){
			backend.dispose();
		}
	}

	public static void queueNotification(String moduleIdentifier, int delayInSeconds, String title, String text, String soundname, boolean displayBadge){
		NotificationBackend backend = backends.get(moduleIdentifier);
		if (backend != null){
			backend.queueNotification(delayInSeconds, title, text, soundname, displayBadge);
		}
	}

	public static void removeAllNotifications(String moduleIdentifier){
		NotificationBackend backend = backends.get(moduleIdentifier);
		if (backend != null){
			backend.removeAllNotifications();
		}
	}

	/*
	 * Private Methods
	 */

	private static NotificationBackend createBackend(String moduleType){
		NotificationBackend backend = null;
		try {
			Class<? extends NotificationBackend> clazz = (Class<? extends NotificationBackend>)Class.forName(moduleType);
			// A class that is not a NotificationBackend fails at this assignment; any caught
			// failure is printed and gives null, so nothing is stored.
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
