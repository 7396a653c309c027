/*
 * Declares an input backend's init, dispose and update calls.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

public interface InputBackend {
	void init(String moduleIdentifier, HashMap<String, String> backendData);
	void dispose();
	void update();
}
