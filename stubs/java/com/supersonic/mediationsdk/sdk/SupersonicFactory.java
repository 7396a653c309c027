// Stand-in for the Supersonic mediation SDK's factory (see Supersonic): one agent until it is released.
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory {
	private static Supersonic instance;

	public static synchronized Supersonic getInstance() {
		if (instance == null) instance = new Supersonic();
		return instance;
	}

	static synchronized void release(Supersonic agent) {
		if (instance == agent) instance = null;
	}
}
