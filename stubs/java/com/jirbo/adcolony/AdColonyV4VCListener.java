// Stand-in for the AdColony 2.x SDK's V4VC reward listener (see AdColony).
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
	void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
