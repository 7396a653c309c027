/*
 * When a banner button is clicked, opens the owner's offline banner URL with an ACTION_VIEW
 * intent, reaching the URL through the holder given at construction.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.hg.android.cocos2dx.Application;

class OpenUrlClickListener implements View.OnClickListener {
  final BannerButtonHolder host;

  OpenUrlClickListener(BannerButtonHolder host) {
    this.host = host;
  }
  
  /*
   * (non-Javadoc)
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View v) {
    // Open the URL
    Activity a = (Activity)Application.getContext();
    // The URL is read when the click happens, not when the listener is built.
    a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(host.owner.mOfflineBannerUrl)));
  }
}
