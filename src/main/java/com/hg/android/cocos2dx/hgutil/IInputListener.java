/*
 * Receives key and generic motion events; the void methods cannot consume them.
 */
package com.hg.android.cocos2dx.hgutil;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface IInputListener {
	void onKeyDown(int keyCode, KeyEvent event);
	void onKeyUp(int keyCode, KeyEvent event);
	void onGenerericMotionEvent(MotionEvent event);
}
