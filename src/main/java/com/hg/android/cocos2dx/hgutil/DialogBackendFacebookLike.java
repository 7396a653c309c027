/*
 * Shows a two-button alert dialog whose title, message, button labels and link are read from the
 * backend data in init. init must run before requestDialog, because the dialog reads the stored
 * fields. requestDialog builds the dialog on the UI thread. The back button and a cancel report
 * index 1 to DialogManager.fireOnDialogButtonClicked; the like button reports index 0 and then
 * opens the configured URL through Utility.openURL.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DialogBackendFacebookLike extends DialogBackend {

	
	/*
	 * Constants/Defines
	 */
	
	private static final String BACKEND_KEY_TITLE = "facebook.title";
	private static final String BACKEND_KEY_MESSAGE = "facebook.message";
	private static final String BACKEND_KEY_BACK_BUTTON = "facebook.back.button";
	private static final String BACKEND_KEY_LIKE_BUTTON = "facebook.like.button";
	private static final String BACKEND_KEY_LIKE_URL = "facebook.like.url";

	
	/*
	 * Private members
	 */
	
	private String dialogTitle;
	private String dialogMessage;
	private String dialogBackButton;
	private String dialogLikeButton;
	private Uri facebookUrl;
	
	
	/* (non-Javadoc)
	 * @see com.hg.android.cocos2dx.hgutil.DialogBackend#init(java.lang.String, java.util.HashMap)
	 */
	@Override
	public void init(String moduleId, HashMap<String, String> backendData) {
		super.init(moduleId, backendData);
		// Each key is the module id, a dot and the constant, so moduleId "m1" reads
		// "m1.facebook.title"; every text here passes "" as the last argument.
		this.dialogTitle = Utility.getStringProperty(moduleId + "." + DialogBackendFacebookLike.BACKEND_KEY_TITLE, backendData, true, "");
		this.dialogMessage = Utility.getStringProperty(moduleId + "." + DialogBackendFacebookLike.BACKEND_KEY_MESSAGE, backendData, true, "");
		this.dialogBackButton = Utility.getStringProperty(moduleId + "." + DialogBackendFacebookLike.BACKEND_KEY_BACK_BUTTON, backendData, true, "");
		this.dialogLikeButton = Utility.getStringProperty(moduleId + "." + DialogBackendFacebookLike.BACKEND_KEY_LIKE_BUTTON, backendData, true, "");
		String url = Utility.getStringProperty(moduleId + "." + DialogBackendFacebookLike.BACKEND_KEY_LIKE_URL, backendData, true, "");
		// Parsed once here and reused by every like click.
		this.facebookUrl = Uri.parse(url);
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
		// An AlertDialog must be built and shown on the UI thread, so the work is posted there and
		// requestDialog returns before the dialog is visible.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(Cocos2dxActivity.getContext());
				dialog.setTitle(DialogBackendFacebookLike.this.dialogTitle);
				dialog.setMessage(DialogBackendFacebookLike.this.dialogMessage);
				dialog.setPositiveButton(DialogBackendFacebookLike.this.dialogBackButton, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								DialogBackendFacebookLike.this.onBackClicked(moduleIdentifier);
							}
						});
				dialog.setNegativeButton(DialogBackendFacebookLike.this.dialogLikeButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DialogBackendFacebookLike.this.onLikeClicked(moduleIdentifier);
                            }
                        });
				// Cancelling the dialog, for example with the device back key, reports the same
				// index 1 as the back button, so a closed dialog always produces a result.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						DialogBackendFacebookLike.this.onBackClicked(moduleIdentifier);
					}
				});
				dialog.create();
				dialog.show();
			}
		});
	}


	/**
	 * Fires index 0 before opening the URL, so the listener learns of the click before the app
	 * hands the link off.
	 */
	private void onLikeClicked(String moduleIdentifier) {
		DialogManager.fireOnDialogButtonClicked(moduleIdentifier, 0);
		Utility.openURL(this.facebookUrl);
	}
	
	/**
	 * Index 1 covers both the back button and a cancel.
	 */
	private void onBackClicked(String moduleIdentifier) {
		DialogManager.fireOnDialogButtonClicked(moduleIdentifier, 1);
	}
}
