/*
 * Holds the debug-log flag shared by every dialog backend and leaves dispose and requestDialog to
 * subclasses.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * Base of the hgutil dialog backends. DialogManager builds a subclass by class name with the
 * no-argument constructor and calls init once; the logs flag is read in the manager key style.
 */
public abstract class DialogBackend {

	private static final String BACKEND_KEY_DEBUG_LOGS = "dialogmanager.debug.logs";

	private boolean enableLogs = false;

	public void init(String moduleIdentifier, HashMap<String, String> backendData) {
		// A subclass that overrides init without calling super.init keeps the flag at its false
		// default.
		this.enableLogs = Utility.getBooleanProperty(BACKEND_KEY_DEBUG_LOGS, backendData, true, false);
	}

	public boolean getLogsEnabled() {
		return this.enableLogs;
	}

	public abstract void dispose(String moduleIdentifier);

	public abstract void requestDialog(int requestType, String moduleIdentifier);
}
