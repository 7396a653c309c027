// Stand-in for the Supersonic ads SDK 5.x (com.supersonicads.sdk), which no registry here serves: only the
// members the project calls. SSAFactory hands out the one publisher until it is released.
package com.supersonicads.sdk;

import android.app.Activity;

public class SSAFactory {
	static SSAPublisher publisher;

	public static SSAPublisher getPublisherInstance(Activity activity) {
		if (publisher == null) publisher = new SSAPublisher();
		return publisher;
	}
}
