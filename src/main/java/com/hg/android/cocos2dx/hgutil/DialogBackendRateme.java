/*
 * Shows a rate-me dialog with rate-now and rate-later buttons; its texts and rating URL are read
 * from the backend data in init. When no URL is configured, init builds a market link from the
 * app's package name. requestDialog builds the dialog on the UI thread, and every outcome goes
 * through onRatemeClicked. Rate now reports index 0 and opens the URL; rate later or a cancel
 * reports index 1. Log lines are written only when getLogsEnabled() returns true.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DialogBackendRateme extends DialogBackend {

	
	/*
	 * Constants/Defines
	 */
	
	private static final String BACKEND_KEY_TITLE = "rateme.title";
	private static final String BACKEND_KEY_MESSAGE = "rateme.message";
	private static final String BACKEND_KEY_RATE_NOW_BUTTON = "rateme.rate.button";
	private static final String BACKEND_KEY_RATE_LATER_BUTTON = "rateme.later.button";
	private static final String BACKEND_KEY_RATE_TIMEOUT = "rateme.timeout.";
	private static final String BACKEND_KEY_RATE_URL = "rateme.url";
	
	
	/*
	 * Private members
	 */
	
	private String dialogTitle;
	private String dialogMessage;
	private String rateMeLaterButtonText;
	private String rateMeNowButtonText;
	private Uri rateMeURL;
	
	
	/* (non-Javadoc)
	 * @see com.hg.android.cocos2dx.hgutil.DialogBackend#init(java.lang.String, java.util.HashMap)
	 */
	@Override
	public void init(String moduleId, HashMap<String, String> backendData) {
		super.init(moduleId, backendData);
		// Keys are the module id, a dot and the constant, so moduleId "m1" reads
		// "m1.rateme.title".
		this.dialogTitle = Utility.getStringProperty(moduleId + "." + DialogBackendRateme.BACKEND_KEY_TITLE, backendData, true, "");
		this.dialogMessage = Utility.getStringProperty(moduleId + "." + DialogBackendRateme.BACKEND_KEY_MESSAGE, backendData, true, "");
		this.rateMeNowButtonText = Utility.getStringProperty(moduleId + "." + DialogBackendRateme.BACKEND_KEY_RATE_NOW_BUTTON, backendData, true, "");
		this.rateMeLaterButtonText = Utility.getStringProperty(moduleId + "." + DialogBackendRateme.BACKEND_KEY_RATE_LATER_BUTTON, backendData, true, "");
		// Null as the last argument lets the check below tell a missing URL apart from a
		// configured one.
		String rateMeURLStr = Utility.getStringProperty(moduleId + "." + DialogBackendRateme.BACKEND_KEY_RATE_URL, backendData, true, null);
		if (rateMeURLStr != null) {
			this.rateMeURL = Uri.parse(rateMeURLStr);
		} else {
			ApplicationInfo info = Cocos2dxActivity.getContext().getApplicationInfo();
			this.rateMeURL = Uri.parse("market://details?id=" + info.packageName);
		}
	}

	
	/* (non-Javadoc)
	 * @see com.hg.android.cocos2dx.hgutil.DialogBackend#dispose(java.lang.String)
	 */
	@Override
	public void dispose(String moduleIdentifier) {
		// dispose nothing
	}
	

	/* (non-Javadoc)
	 * @see com.hg.android.cocos2dx.hgutil.DialogBackend#requestDialog(int, java.lang.String)
	 */
	@Override
	public void requestDialog(int requestType, final String moduleIdentifier) {
		Activity activity = Cocos2dxActivity.getInstance();
		// Dialog construction is posted to the UI thread, so requestDialog returns before the
		// dialog appears.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(Cocos2dxActivity.getContext());
                dialog.setTitle(DialogBackendRateme.this.dialogTitle);
                dialog.setMessage(DialogBackendRateme.this.dialogMessage);
                // Unlike the other dialog backends, the negative button here is the later choice
                // and the positive one is rate now.
                dialog.setNegativeButton(DialogBackendRateme.this.rateMeLaterButtonText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                DialogBackendRateme.this.onRatemeClicked(moduleIdentifier, false);
                            }
                        });
                dialog.setPositiveButton(DialogBackendRateme.this.rateMeNowButtonText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DialogBackendRateme.this.onRatemeClicked(moduleIdentifier, true);
                            }
                        });
                // A cancel is treated the same as pressing later.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						DialogBackendRateme.this.onRatemeClicked(moduleIdentifier, false);
					}
				});
                dialog.create();
                dialog.show();
			}
		});
	}


	/**
	 * willRate picks the branch: true reports 0 and then opens rateMeURL, while false only reports
	 * 1.
	 */
	private void onRatemeClicked(String moduleIdentifier, boolean willRate) {
		if (willRate) {
			if (getLogsEnabled()) {
				Log.e("Dialog", "Rateme clicked");
			}
			DialogManager.fireOnDialogButtonClicked(moduleIdentifier, 0);
			Utility.openURL(this.rateMeURL);
		} else {
			if (getLogsEnabled()) {
				Log.e("Dialog", "Rateme canceled");
			}
            DialogManager.fireOnDialogButtonClicked(moduleIdentifier, 1);
		}
	}
}
