package com.hg.android.cocos2dx.hgutil;

import android.view.View;

/*
 * The click listener for the "Remove Ad" button.  
 * Fires the AdManager event. 
 *  
 */
class RemoveAdClickListener implements View.OnClickListener {
  final BannerButtonHolder host;

  RemoveAdClickListener(BannerButtonHolder host) {
    this.host = host;
  }
  
  /*
   * (non-Javadoc)
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View v) {
  // Fire the remove ad event
    AdManager.fireOnRemoveAdButtonPressed(host.owner.mModuleIdentifier);
  }
}
