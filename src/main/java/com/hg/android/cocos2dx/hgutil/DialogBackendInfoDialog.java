/*
 * Shows an info dialog with a back button and a policy button; its texts, a web-view flag and the
 * policy URL are read from the backend data in init. requestDialog builds the dialog on the UI
 * thread. The back button and a cancel report index 1. The policy button reports index 0 and then
 * shows the policy URL, either in a web view or through Utility.openURL, depending on the flag.
 * init must run first, because the click handlers read these fields.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DialogBackendInfoDialog extends DialogBackend {

	
	/*
	 * Constants/Defines
	 */
	
	private static final String BACKEND_KEY_TITLE = "info.title";
	private static final String BACKEND_KEY_CUSOM_TEXT = "info.custom.text";
	private static final String BACKEND_KEY_MESSAGE = "info.message";
	private static final String BACKEND_KEY_BACK_BUTTON = "info.back.button";
	private static final String BACKEND_KEY_POLICY_BUTTON = "info.policy.button";
	private static final String BACKEND_KEY_USE_WEBVIEW = "info.use.webview";
	private static final String BACKEND_KEY_POLICY_URL = "info.policy.url";

	
	/*
	 * Private members
	 */
	
	private String dialogTitle;
	private String dialogMessage;
	private String dialogPolicyButton;
	private String dialogBackButton;
	private boolean dialogUseWebView;
	private Uri policyURL;
	
	
	/* (non-Javadoc)
	 * @see com.hg.android.cocos2dx.hgutil.DialogBackend#init(java.lang.String, java.util.HashMap)
	 */
	@Override
	public void init(String moduleId, HashMap<String, String> backendData) {
		super.init(moduleId, backendData);
		// Keys are the module id, a dot and the constant, so moduleId "m1" reads "m1.info.title".
		this.dialogTitle = Utility.getStringProperty(moduleId + "." + DialogBackendInfoDialog.BACKEND_KEY_TITLE, backendData, true, "");
		this.dialogMessage = Utility.getStringProperty(moduleId + "." + DialogBackendInfoDialog.BACKEND_KEY_MESSAGE, backendData, true, "");
		
		this.dialogBackButton = Utility.getStringProperty(moduleId + "." + DialogBackendInfoDialog.BACKEND_KEY_BACK_BUTTON, backendData, true, "");
		this.dialogPolicyButton = Utility.getStringProperty(moduleId + "." + DialogBackendInfoDialog.BACKEND_KEY_POLICY_BUTTON, backendData, true, "");
		// This key is read as a boolean with false as the last argument; when the flag is false,
		// the policy link opens through Utility.openURL instead of a web view.
		this.dialogUseWebView = Utility.getBooleanProperty(moduleId + "." + DialogBackendInfoDialog.BACKEND_KEY_USE_WEBVIEW, backendData, true, false);
		
		String url = Utility.getStringProperty(moduleId + "." + DialogBackendInfoDialog.BACKEND_KEY_POLICY_URL, backendData, true, "");
		// Parsed once and reused on every policy click; onPolicyClicked turns it back into a
		// string for the web-view path.
		this.policyURL = Uri.parse(url);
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
		// Dialog construction must happen on the UI thread, so it is posted there and
		// requestDialog returns at once.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(Cocos2dxActivity.getContext());
				dialog.setTitle(DialogBackendInfoDialog.this.dialogTitle);
				dialog.setMessage(DialogBackendInfoDialog.this.dialogMessage);
				dialog.setPositiveButton(DialogBackendInfoDialog.this.dialogBackButton, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								DialogBackendInfoDialog.this.onBackClicked(moduleIdentifier);
							}
						});
				dialog.setNegativeButton(DialogBackendInfoDialog.this.dialogPolicyButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DialogBackendInfoDialog.this.onPolicyClicked(moduleIdentifier);
                            }
                        });
				// A cancel, such as the device back key, reports index 1 just like the back
				// button.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						DialogBackendInfoDialog.this.onBackClicked(moduleIdentifier);
					}
				});
				dialog.create();
				dialog.show();
			}
		});
	}


	/**
	 * Reports index 0 first, then opens the policy page. The web-view path passes the policy
	 * button label, the URL as a string and the back button label, reusing the texts loaded in
	 * init.
	 */
	private void onPolicyClicked(String moduleIdentifier) {
		DialogManager.fireOnDialogButtonClicked(moduleIdentifier, 0);
		if (DialogBackendInfoDialog.this.dialogUseWebView) {
			Utility.openWebViewForUrl(DialogBackendInfoDialog.this.dialogPolicyButton, 
								      DialogBackendInfoDialog.this.policyURL.toString(), 
								      DialogBackendInfoDialog.this.dialogBackButton);
		} else {
			Utility.openURL(DialogBackendInfoDialog.this.policyURL);
		}
	}
	
	/**
	 * Index 1 is shared by the back button and a cancel.
	 */
	private void onBackClicked(String moduleIdentifier) {
		DialogManager.fireOnDialogButtonClicked(moduleIdentifier, 1);
	}
}
