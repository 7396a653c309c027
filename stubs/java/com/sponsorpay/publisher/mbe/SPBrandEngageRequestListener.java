// Stand-in for the SponsorPay SDK's video offer (Brand Engage) request listener (see com.sponsorpay.SponsorPay).
package com.sponsorpay.publisher.mbe;

import android.content.Intent;

public interface SPBrandEngageRequestListener {
	void onSPBrandEngageOffersAvailable(Intent spBrandEngageActivity);
	void onSPBrandEngageOffersNotAvailable();
	void onSPBrandEngageError(String errorMessage);
}
