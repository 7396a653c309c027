/*
 * Wraps one Google Mobile Ads banner, either a standard AdView or a PublisherAdView, chosen once
 * in the constructor. Exactly one of the two view fields is non-null until destroy. Each
 * visibility, load, lifecycle and listener method forwards to whichever view exists, so callers
 * need not know which kind was built. After destroy both fields are null: getView returns null,
 * getVisibility reports GONE and the other methods do nothing.
 */
package com.hg.android.cocos2dx.hgutil;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.hg.android.cocos2dx.Application;

import java.util.Set;

public class BannerView {

	private AdView bannerView;
	private PublisherAdView dfpAdView;
	
	/**
	 * Held by reference and iterated by every loadRequest call, so it must be non-null; each id is
	 * marked as a test device on every request.
	 */
	private Set<String> testDevices;
	
	/**
	 * Both view kinds use the application instance as context; ad unit and size are fixed here
	 * before any loadRequest.
	 */
	public BannerView(boolean useDFP, String adIdentifier, AdSize adSize, Set<String> testDevices){
		if (useDFP){
			dfpAdView = new PublisherAdView(Application.getInstance());
			dfpAdView.setAdUnitId(adIdentifier);
			dfpAdView.setAdSizes(adSize);
		}else{
			bannerView = new AdView(Application.getInstance());
			bannerView.setAdUnitId(adIdentifier);
			bannerView.setAdSize(adSize);
		}
		this.testDevices = testDevices;
	}
	
	public View getView(){
		// Null only after destroy, since the constructor always sets one of the fields.
		return bannerView != null ? bannerView : dfpAdView != null ? dfpAdView : null;
	}
	
	/**
	 * @see android.view.View#getVisibility()
	 */
	public int getVisibility(){
		return bannerView != null ? bannerView.getVisibility() : dfpAdView != null ? dfpAdView.getVisibility() : View.GONE;
	}
	
	/**
	 * @see android.view.View#setVisibility(int)
	 */
	public void setVisibility(int visibility){
		if (bannerView != null){
			bannerView.setVisibility(visibility);
		}
		if (dfpAdView != null){
			dfpAdView.setVisibility(visibility);
		}
	}
	
	public void loadRequest(){
		if (bannerView != null){
            // A fresh request is built on each load, so changes to the test device set take effect
            // on the next call.
            final AdRequest.Builder builder = new AdRequest.Builder();
			for (String device : testDevices){
                builder.addTestDevice(device);
			}
			AdRequest request = builder.build();
			bannerView.loadAd(request);
		}
		if (dfpAdView != null){
            final PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
			for (String device : testDevices){
                builder.addTestDevice(device);
			}
			PublisherAdRequest request = builder.build();	
			dfpAdView.loadAd(request);
		}
	}
	
	public void destroy(){
		if (bannerView != null){
			bannerView.destroy();
			// Cleared so later calls skip the destroyed view instead of touching it.
			bannerView = null;
		}
		if (dfpAdView != null){
			dfpAdView.destroy();
			dfpAdView = null;
		}
	}
	
	public void resume(){
		if (bannerView != null){
			bannerView.resume();
		}
		if (dfpAdView != null){
			dfpAdView.resume();
		}
	}
	
	public void pause(){
		if (bannerView != null){
			bannerView.pause();
		}
		if (dfpAdView != null){
			dfpAdView.pause();
		}
	}
	
	public void setAdListener(AdListener adListener){
		if (bannerView != null){
			bannerView.setAdListener(adListener);
		}
		if (dfpAdView != null){
			dfpAdView.setAdListener(adListener);
		}
	}
}
