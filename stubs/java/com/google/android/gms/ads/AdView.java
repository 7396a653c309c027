// Stand-in for the Google Mobile Ads SDK's banner view (see AdStandIn): a plain view of its ad size that loads
// through AdStandIn and is drawn and touched only while an ad is loaded; a click opens the ad, leaves the
// application, and closes the ad on the way back.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public class AdView extends View {
	private String adUnitId;
	private AdListener adListener;
	private AdSize adSize;
	private boolean loaded;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xFF3949AB);
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (adListener != null) {
					adListener.onAdOpened();
					adListener.onAdLeftApplication();
					adListener.onAdClosed();
				}
			}
		});
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (adSize == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (adSize.getWidth() * density), widthMeasureSpec),
				resolveSize((int) (adSize.getHeight() * density), heightMeasureSpec));
	}

	@Override
	public void draw(Canvas canvas) {
		if (loaded) super.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return loaded && super.onTouchEvent(event);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Neither the ad size nor the ad unit id is required here, unlike the SDK, which throws
	 * IllegalStateException when either is unset.
	 */
	public void loadAd(AdRequest request) {
		// The answer goes to the listener set when it arrives, so a listener removed meanwhile hears nothing.
		AdStandIn.load(adUnitId, new AdListener() {
			public void onAdLoaded() {
				loaded = true;
				if (adListener != null) adListener.onAdLoaded();
			}

			public void onAdFailedToLoad(int errorCode) {
				loaded = false;
				if (adListener != null) adListener.onAdFailedToLoad(errorCode);
			}
		});
	}

	/**
	 * Does nothing here, unlike the SDK, which pauses the ad's extra processing.
	 */
	public void pause() {}

	public void resume() {}

	public void destroy() {
		adListener = null;
	}
}
