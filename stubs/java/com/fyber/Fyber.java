// Stand-in for the Fyber SDK (com.fyber), which no registry here serves: its start. The requesters of
// com.fyber.requesters answer only once the SDK has been started, and fail as an invalid request while the
// started app id is empty.
package com.fyber;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Fyber {
	private static String startedAppId;

	private final String appId;

	private Fyber(String appId) {
		this.appId = appId;
	}

	public static Fyber with(String appId, Activity activity) {
		return new Fyber(appId);
	}

	/**
	 * User id and security token are ignored here; the SDK keeps both for its requests.
	 */
	public Fyber withUserId(String userId) {
		return this;
	}

	public Fyber withSecurityToken(String securityToken) {
		return this;
	}

	public void start() {
		startedAppId = appId;
	}

	/** Not part of the SDK's API: the app id the SDK was started with, or null before the start. */
	public static String getStartedAppId() {
		return startedAppId;
	}

	/** Not part of the SDK's API: answers a request on the main looper. */
	public static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
