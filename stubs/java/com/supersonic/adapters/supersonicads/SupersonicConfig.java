// Stand-in for the Supersonic mediation SDK's Supersonic-ads adapter settings (see mediationsdk.sdk.Supersonic).
package com.supersonic.adapters.supersonicads;

import java.util.HashMap;
import java.util.Map;

/**
 * The setters only store their values; no code here reads them back.
 */
public class SupersonicConfig {
	private static final SupersonicConfig configObj = new SupersonicConfig();

	private boolean clientSideCallbacks;
	private Map<String, String> offerwallCustomParams = new HashMap<String, String>();

	public static SupersonicConfig getConfigObj() {
		return configObj;
	}

	public void setClientSideCallbacks(boolean clientSideCallbacks) {
		this.clientSideCallbacks = clientSideCallbacks;
	}

	public void setOfferwallCustomParams(Map<String, String> offerwallCustomParams) {
		this.offerwallCustomParams = offerwallCustomParams;
	}
}
