// Stand-in for the cocos2d-x engine's Java activity (org.cocos2dx.lib.Cocos2dxActivity): the engine is a
// host program that is not rebuilt here. It keeps only what the project calls: the running activity.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Cocos2dxActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only stores the activity; the engine's also builds GL views.
		instance = this;
	}

	public static Cocos2dxActivity getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}
}
