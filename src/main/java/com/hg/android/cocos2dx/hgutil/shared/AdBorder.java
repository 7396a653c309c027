package com.hg.android.cocos2dx.hgutil.shared;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.hgutil.AdManager;
import com.hg.android.cocos2dx.hgutil.R;
import com.hg.android.cocos2dx.hgutil.Utility;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Contains and manages a border with a remove ad button within the game screen.
 */
public class AdBorder {
    // Constants
    public static final int DEFAULT_BORDER_SIZE = 16;   // in dp
    public static final String DEFAULT_BORDER_COLOR = "FF000000";   // ARGB
    public static final String DEFAULT_ANCHOR = "top|center";
    public static final String DEFAULT_OFFLINE_BANNER_URL = "http://play.google.com/store/apps/developer?id=ExampleDeveloper";
    // Variables
    private RelativeLayout mRootLayout;
    private ImageView mOfflineBanner;
    private ImageView mRemoveAdButton;
    private Point mBannerSize;  // size of the actual ad banner
    private Uri mOfflineBannerUrl;
    private int mHorizontalAlignment;
    private int mVerticalAlignment;
    private View mAdView;
    private boolean mBorderEnabled;
    private boolean mRemoveAdsButtonIsAnimating;
    private String mModuleIdentifier;
    private static ArrayList<Point> sBannerDimensions = null;
    
    /**
     * Initialize a new ad border.
     * @param adSize The size of the actual ad in dp, e.g. 320 x 50.
     * @param anchor Where the ad should be anchored to: top, top|right, top|left, bottom, bottom|left, bottom|right
     * @param borderColor Color of the border in ARGB format, i.e. FFAA24BB, only used if the border is enabled
     * @param borderSize Size of the border in dp, values of 0 or less disable the border
     * @param offlineBannerUrl The URL opened when the offline banner is clicked. Can be null for default
     * @param moduleIdentifier identifier to identify the caller again.
     * @param addRemoveAdButton whether a remove ad button should be added
     */
    public AdBorder(Context context, Point adSize, String anchor, String borderColor, int borderSize, String offlineBannerUrl, String moduleIdentifier, boolean addRemoveAdButton) {
        // Shared by all instances and filled once. The order decides ties and the fallback at the
        // first entry.
        if(sBannerDimensions == null) {
            sBannerDimensions = new ArrayList<Point>();
            sBannerDimensions.add(new Point(320, 50));
            sBannerDimensions.add(new Point(468, 60));
            sBannerDimensions.add(new Point(728, 90));
        }
        
        // Set some member variables
        mModuleIdentifier = moduleIdentifier;
        // Copied before adSize is rescaled in place below, so mBannerSize keeps the dp values that
        // getBannerPosition and getOfflineBannerImage expect. The caller's Point is changed by the
        // code that follows.
        mBannerSize = new Point(adSize);
        DisplayMetrics displayMetrics = Application.getInstance().getDisplayMetrics();
        
        // Set up the size of the complete ad layout (banner + border)
        if(borderSize > 0) {
            adSize.x = displayMetrics.widthPixels;  // Simply use the whole screen width
            adSize.y += borderSize;
            // The border is added in dp before the conversion. For example, a 50 dp banner with a
            // 16 dp border at density 2 gives 132 px. Storing into an int truncates the fraction.
            adSize.y *= displayMetrics.density; // from dp to pix
            mBorderEnabled = true;
        } else {
            adSize.x *= displayMetrics.density; // from dp to pix
            adSize.y *= displayMetrics.density; // from dp to pix
            mBorderEnabled = false;
        }
        
        // Position the layout
        String lowerAnchor = anchor.toLowerCase(Locale.US);
        // Left wins over right, and top wins over bottom. A missing part means centred on that
        // axis.
        if(lowerAnchor.contains("left")) {
            mHorizontalAlignment = RelativeLayout.ALIGN_PARENT_LEFT;
        } else if(lowerAnchor.contains("right")) {
            mHorizontalAlignment = RelativeLayout.ALIGN_PARENT_RIGHT;
        } else {
            mHorizontalAlignment = RelativeLayout.CENTER_HORIZONTAL;
        }
        
        if(lowerAnchor.contains("top")) {
            mVerticalAlignment = RelativeLayout.ALIGN_PARENT_TOP;
        } else if(lowerAnchor.contains("bottom")) {
            mVerticalAlignment = RelativeLayout.ALIGN_PARENT_BOTTOM;
        } else {
            mVerticalAlignment = RelativeLayout.CENTER_VERTICAL;
        }
        
        final int offset;
        if (mBorderEnabled) {
        	offset = (int) (5 * displayMetrics.density);
        } else {
        	offset = (int) (20 * displayMetrics.density);
        }
        
    	Resources resources = Application.getInstance().getResources();
    	Drawable adButtonImage = resources.getDrawable(R.drawable.remove_ads_button);
        
        // Reserves room beside the banner for the button and its padding. When centered, the room
        // is doubled so the banner stays centred. For example, at density 2 with a 40 px image: 10
        // + 40 = 50 px, or 100 px when centered. A border already spans the whole screen width.
        int widthToAdd = mBorderEnabled ? 0 : offset + adButtonImage.getIntrinsicWidth();
        if (mHorizontalAlignment == RelativeLayout.CENTER_HORIZONTAL) {
        	widthToAdd *= 2;
        }
        RelativeLayout.LayoutParams posRel = new RelativeLayout.LayoutParams(adSize.x + widthToAdd, adSize.y);
        posRel.addRule(mHorizontalAlignment);
        posRel.addRule(mVerticalAlignment);
        
        // Setup the layout view
        mRootLayout = new RelativeLayout(context);
        if(borderSize > 0) {
            // Parsed as a long and then cast, because ARGB values with a high alpha such as
            // FF000000 exceed the int range. A non-hex string throws NumberFormatException.
            int color = (int)Long.parseLong(borderColor.replace("0x", ""), 16);
            mRootLayout.setBackgroundColor(color);
            // With a border, tapping anywhere on the border acts like the remove-ad button.
            mRootLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    AdManager.fireOnRemoveAdButtonPressed(mModuleIdentifier);
                }
            });
        }
        mRootLayout.setLayoutParams(posRel);
        // Starts hidden until setVisible(true) is called.
        mRootLayout.setVisibility(View.GONE);
        
        if (addRemoveAdButton) {
	        // setup remove ads button
        	mRemoveAdsButtonIsAnimating = false;
	        mRemoveAdButton = new ImageView(Application.getInstance());
		    mRemoveAdButton.setImageDrawable(adButtonImage);
	        mRemoveAdButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // ask fellows to present the remove ads screen
	                AdManager.fireOnRemoveAdButtonPressed(mModuleIdentifier);
	            }
	        });
        }
      
        RelativeLayout.LayoutParams paramsButton = null;
        if (mBorderEnabled && addRemoveAdButton) {
            // place remove ad button
            paramsButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if(mVerticalAlignment == RelativeLayout.ALIGN_PARENT_BOTTOM) {
            	paramsButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
            	paramsButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            // The button goes on the side opposite the horizontal anchor.
            if (mHorizontalAlignment == RelativeLayout.ALIGN_PARENT_RIGHT) {
            	paramsButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
            	paramsButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            mRemoveAdButton.setPadding(offset, offset, offset, offset);
            mRootLayout.addView(mRemoveAdButton, paramsButton);
        }
        
        // Setup the offline banner
        final String finalOfflineUrl = offlineBannerUrl != null ? offlineBannerUrl : DEFAULT_OFFLINE_BANNER_URL;
        mOfflineBannerUrl = Uri.parse(finalOfflineUrl);
        mOfflineBanner = new ImageView(Application.getInstance());
        // The id is needed so the borderless button can be placed LEFT_OF or RIGHT_OF the banner.
        mOfflineBanner.setId(R.id.adlayout);
        Drawable offlineBannerImage = getOfflineBannerImage();
        if(offlineBannerImage != null) {
            mOfflineBanner.setImageDrawable(offlineBannerImage);
        }
        mOfflineBanner.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Utility.openURL(mOfflineBannerUrl);
            }
        });
        
        // setup offline banner
        mRootLayout.addView(mOfflineBanner, getBannerPosition());
       
        if (!mBorderEnabled  && addRemoveAdButton) {
        	// if no border view is enabled remove ad button needs to be adjusted
        	// according to banner position
        	
        	int paddingTop = 0;
        	int paddingBottom = 0;
        	int paddingLeft = 0;
        	int paddingRight = 0;
        	
        	paramsButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            if(mVerticalAlignment == RelativeLayout.ALIGN_PARENT_BOTTOM) {
            	paramsButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            	// The padding goes on the side facing away from the screen edge the layout is
            	// anchored to.
            	paddingTop = offset;
            } else {
            	paramsButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            	paddingBottom = offset;
            }
            if (mHorizontalAlignment == RelativeLayout.ALIGN_PARENT_RIGHT) {
            	paramsButton.addRule(RelativeLayout.LEFT_OF, mOfflineBanner.getId());
            	paddingLeft = offset;
            } else {
            	paramsButton.addRule(RelativeLayout.RIGHT_OF, mOfflineBanner.getId());
            	paddingRight = offset;
            }
            mRemoveAdButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            mRootLayout.addView(mRemoveAdButton, paramsButton); 
        }
        
        // Add the ad border to the view hierarchy
        Application.getInstance().getLayout().addView(mRootLayout);
    }
    
    
	/**	 
	 * @param visible set visibility of ad layout
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			mRootLayout.setVisibility(View.VISIBLE);
		} else {
			mRootLayout.setVisibility(View.GONE);
		}
	}
	
	public boolean isVisible() {
		return mRootLayout.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * @param adView set mAdView
	 */
	public void setAdView(View adView) {
		if (mAdView != null) {
			mRootLayout.removeView(mAdView);
		}
		mAdView = adView;
		if(mAdView != null) {
			// Uses the same placement rules as the offline banner, so the ad covers it.
			mRootLayout.addView(mAdView, getBannerPosition());
			if(mRemoveAdButton != null) {
				// Keeps the button above the newly added ad view, which would otherwise be drawn
				// over it.
				mRootLayout.bringChildToFront(mRemoveAdButton);
			}
		}
	}
	

	/**
	 * remove offline banner from view
	 */
	public void adReceived() {
		if (mOfflineBanner != null) {
			// INVISIBLE rather than GONE keeps the banner's space, so a button anchored beside it
			// does not move.
			mOfflineBanner.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * reset offline banner visibility
	 */
	public void adFailed() {
		if (mOfflineBanner != null) {
			mOfflineBanner.setVisibility(View.VISIBLE);
		}
	}
	

	public void startRemoveAdButtonAnimation() {
		// Does nothing while already spinning, or after stopRemoveAdButtonAnimation(false) has
		// hidden the button.
		if (mRemoveAdButton != null && !mRemoveAdsButtonIsAnimating && mRemoveAdButton.getVisibility() != View.INVISIBLE) {
			mRemoveAdsButtonIsAnimating = true;
			mRemoveAdButton.setClickable(false);
			mRemoveAdButton.setImageResource(R.drawable.remove_ads_spinner);
			float pivotX = 0.5f;
			float pivotY = 0.5f;
			int paddingLeft = mRemoveAdButton.getPaddingLeft();
			int paddingRight = mRemoveAdButton.getPaddingRight();
			if (paddingLeft != paddingRight) {
				int width = mRemoveAdButton.getWidth();				
				// The pivot is centred on the image area without padding. For example, with width
				// 60, left padding 0 and right padding 20: 40 / 120 = 0.333, which is x = 20, the
				// middle of the 40 px image.
				pivotX = (width - paddingRight + paddingLeft) / (2.0f * width);
			}
			int paddingTop = mRemoveAdButton.getPaddingTop();
			int paddingBottom = mRemoveAdButton.getPaddingBottom();
			if (paddingTop != paddingBottom) {
				int height = mRemoveAdButton.getHeight();				
				pivotY = (height - paddingBottom + paddingTop) / (2.0f * height);
			}
			RotateAnimation animation = new RotateAnimation(0.0f, 360.0f,
			        Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
			// Repeats until stopRemoveAdButtonAnimation clears it.
			animation.setRepeatCount(Animation.INFINITE);
			animation.setRepeatMode(-1);
			animation.setInterpolator(new LinearInterpolator());
			// One full turn every 750 ms.
			animation.setDuration(750);
			mRemoveAdButton.startAnimation(animation);
		}
	}

	/**
	 * Acts only while animating. When enable is false the button becomes INVISIBLE, which also
	 * stops a later start.
	 */
	public void stopRemoveAdButtonAnimation(boolean enable) {
		if (mRemoveAdButton != null && mRemoveAdsButtonIsAnimating) {
			mRemoveAdsButtonIsAnimating = false;
			mRemoveAdButton.clearAnimation();
			mRemoveAdButton.setImageResource(R.drawable.remove_ads_button);
			if (!enable) {
				mRemoveAdButton.setVisibility(View.INVISIBLE);
			} else {
				mRemoveAdButton.setClickable(true);
			}

		}
	}
	

	/**
	 * Removes the ad border from it's super view.
	 */
	public void removeFromSuperView() {
		Application.getInstance().getLayout().removeView(mRootLayout);
	}
	
	/**
	 * Returns the position of the banner (center, top, etc.) depending on whether
	 * it is placed within the ad border or not.
	 * @return A layout position object with the calculated coordinates.
	 */
	private RelativeLayout.LayoutParams getBannerPosition() {
		// Get some information about the device
		DisplayMetrics displayMetrics = Application.getInstance().getDisplayMetrics();
		
		// Calculate some metrics
		int width, height;
		if(mBorderEnabled) {
		    // Inside a border the banner wraps its content. Without a border it gets the exact dp
		    // size in pixels.
		    width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		    height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		} else {
		    width = (int)(mBannerSize.x * displayMetrics.density);
		    height = (int)(mBannerSize.y * displayMetrics.density);
		}
		
		RelativeLayout.LayoutParams posRel = new RelativeLayout.LayoutParams(width, height);
        posRel.addRule(mHorizontalAlignment);
        posRel.addRule(mVerticalAlignment);
        
        return posRel;
	}
	
	private Drawable getOfflineBannerImage() {
	    Point closestMatch = null;
	    int difference = 1000000;
	    
	    int numberOfDimensions = sBannerDimensions.size();
	    for(int i = 0; i < numberOfDimensions; i++) {
	        Point currentDimension = sBannerDimensions.get(i);
            // Sum of the width and height differences. For example, 300x250 scores 220 against
            // 320x50, 358 against 468x60 and 588 against 728x90, so 320x50 is chosen. With strict
            // < a tie keeps the earlier entry.
            int currentDifference = Math.abs(currentDimension.x - mBannerSize.x) + Math.abs(currentDimension.y - mBannerSize.y);
	        if(currentDifference < difference) {
	            closestMatch = currentDimension;
	            difference = currentDifference;
	            
	            if(currentDifference == 0) {
	                break;
	            }
	        }
	    }
	    
	    if(closestMatch == null) {
	        closestMatch = sBannerDimensions.get(0);
	    }
	    
	    // Looks up a drawable named like offline_banner_320x50.
	    final String bannerImageName = "offline_banner_" + closestMatch.x + "x" + closestMatch.y;
	    final int bannerImageId = Application.getInstance().getResources().getIdentifier(bannerImageName, "drawable", Application.getInstance().getPackageName());
	    
	    // getIdentifier returns 0 if no such resource exists
	    if(bannerImageId <= 0) {
	        return null;
	    }
	    
	    return Application.getInstance().getResources().getDrawable(bannerImageId);
	}
}
