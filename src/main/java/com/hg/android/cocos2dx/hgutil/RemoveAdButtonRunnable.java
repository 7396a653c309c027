/*
 * Ends the remove-ad button animation on its owner. If an animation is running, it clears it,
 * restores the static image and clears the flag; reenableButton then decides whether the button
 * becomes clickable again or is hidden.
 */
package com.hg.android.cocos2dx.hgutil;

import android.view.View;

class RemoveAdButtonRunnable implements Runnable
{
  final AdBackendAdMob owner;
  final boolean reenableButton;
  
  RemoveAdButtonRunnable(AdBackendAdMob owner, boolean reenableButton)
  {
    this.owner = owner;
    this.reenableButton = reenableButton;
  }
  
  /*
   * (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run()
  {
    // Does nothing when no animation is running, so running it twice is harmless.
    if (owner.mAnimatingRemoveAdButton)
    {
      owner.mRemoveAdButton.clearAnimation();
      owner.mRemoveAdButton.setImageResource(R.drawable.remove_ads_button);
      owner.mAnimatingRemoveAdButton = false;
      
      if (!reenableButton)
      {
        owner.mRemoveAdButton.setVisibility(View.GONE);
      }
      else
      {
        owner.mRemoveAdButton.setClickable(true);
      }
    }
  }
}
