/*
 * Receives activity results with the arguments of Activity.onActivityResult.
 */
package com.hg.android.cocos2dx.hgutil;

import android.content.Intent;

public interface IActivityResultListener {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
