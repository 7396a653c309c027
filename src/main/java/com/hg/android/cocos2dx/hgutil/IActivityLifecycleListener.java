/*
 * Declares one argumentless callback for each Activity lifecycle step.
 */
package com.hg.android.cocos2dx.hgutil;

public interface IActivityLifecycleListener {
	void onCreate();
	void onStart();
	void onRestart();
	void onResume();
	void onPause();
	void onStop();
	void onDestroy();
}
