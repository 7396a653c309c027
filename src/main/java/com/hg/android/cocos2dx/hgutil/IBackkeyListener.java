/*
 * Declares a back-press callback with a boolean result.
 */
package com.hg.android.cocos2dx.hgutil;

public interface IBackkeyListener {
	boolean onBackPressed();
}
