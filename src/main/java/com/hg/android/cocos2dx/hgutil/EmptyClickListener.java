package com.hg.android.cocos2dx.hgutil;

import android.view.View;

/**
 * A click listener that does nothing. 
 *  
 */
class EmptyClickListener implements View.OnClickListener {
  /**
   * Stored only to keep the same constructor shape as the other banner button listeners; onClick
   * never reads it.
   */
  final BannerButtonHolder host;

  /**
   * Assigned to a button whose clicks must have no effect.
   */
  EmptyClickListener(BannerButtonHolder host) {
    this.host = host;
  }
  
  /*
   * (non-Javadoc)
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View v) {
    // NOOP
  }
}
