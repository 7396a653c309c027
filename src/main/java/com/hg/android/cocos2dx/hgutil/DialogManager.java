/*
 * Creates dialog backends by reflection from a class name and keeps each under its module
 * identifier in one static map, so an identifier has at most one backend. Requests go to that
 * backend. Button clicks come back from backends through fireOnDialogButtonClicked to native code.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * Static registry of dialog backends keyed by module identifier. Calls for an identifier that was
 * never initialised, or was disposed, are dropped.
 */
public class DialogManager {

	private static HashMap<String, DialogBackend> backends = new HashMap<String, DialogBackend>();

	public static void init(String moduleType, String moduleIdentifier, HashMap<String, String> args){
		// Init for an identifier already present replaces the stored backend without disposing the
		// old one.
		DialogBackend backend = DialogManager.createBackend(moduleType);
		if (backend != null){
			backends.put(moduleIdentifier, backend);
			backend.init(moduleIdentifier, args);
		}
	}

	public static void dispose(String moduleIdentifier){
		// Removed before dispose runs, so a second dispose for the same identifier does nothing.
		DialogBackend backend = backends.remove(moduleIdentifier);
		if (backend != null){
			backend.dispose(moduleIdentifier);
		}
	}

	public static void requestDialog(String moduleIdentifier, int requestType){
		DialogBackend backend = backends.get(moduleIdentifier);
		if (backend != null){
			backend.requestDialog(requestType, moduleIdentifier);
		}
	}

	/*
	 * Private Methods
	 */

	private static DialogBackend createBackend(String moduleType){
		DialogBackend backend = null;
		try {
			Class<? extends DialogBackend> clazz = (Class<? extends DialogBackend>)Class.forName(moduleType);
			// A class that is not a DialogBackend fails at this assignment, where the cast is
			// really checked; every caught failure is printed and gives null.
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

	/*
	 * Native functions
	 */
	private static native void jniFireOnDialogButtonClicked(String moduleIdentifier, int buttonIndex);

	/*
	 * Wrapper functions
	 */
	public static void fireOnDialogButtonClicked(String moduleIdentifier, int buttonIndex){
		DialogManager.jniFireOnDialogButtonClicked(moduleIdentifier, buttonIndex);
	}
}
