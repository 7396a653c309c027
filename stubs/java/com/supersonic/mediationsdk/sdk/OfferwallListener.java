// Stand-in for the Supersonic mediation SDK's offer wall listener (see Supersonic).
package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.logger.SupersonicError;

public interface OfferwallListener {
	void onOfferwallInitSuccess();

	void onOfferwallInitFail(SupersonicError error);

	void onOfferwallOpened();

	void onOfferwallShowFail(SupersonicError error);

	/** Returns whether the app took the credits. */
	boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);

	void onGetOfferwallCreditsFail(SupersonicError error);

	void onOfferwallClosed();
}
