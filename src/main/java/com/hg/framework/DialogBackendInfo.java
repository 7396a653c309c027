/*
 * Shows a configurable info dialog with a back button and an optional policy button, and reports
 * which button was used to DialogManager under this module's id. The constructor reads every
 * setting from the properties map once into final fields and throws when no policy URL is given.
 * requestDialog builds and shows the AlertDialog on the UI thread. Its click and cancel listeners,
 * and sendDialogButtonPressed for presses reported from outside the dialog, all lead into
 * onBackClicked or onPolicyClicked, which fire button code 1 or 0. One property switches the debug
 * logging in every step.
 */
package com.hg.framework;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.HashMap;

/**
 * The backend for handling info dialogs.
 * This call fires {@link DialogManager#fireOnDialogButtonPressed(String, int)}
 * with button codes 0 for the policy url and 1 for the back button.
 */
public class DialogBackendInfo implements DialogBackend {
	
	//--------------------------------------------------------------------------
	// P-Fields
	
	/**
	 * The module id
	 */
	private final String mModuleIdentifier;
	
	/**
	 * If debug logs should be enabled.
	 */
	private final boolean mEnableDebugLogs;
	
	/**
	 * The title of the dialog
	 */
	private final String mDialogTitle;
	
	/**
	 * The message of the dialog
	 */
	private final String mDialogMessage;
	
	/**
	 * The title of a back button
	 */
	private final String mDialogBackButton;
	
	/**
	 * The title of a policy button
	 */
	private final String mDialogPolicyButton;
	
	/**
	 * if the policy button should be removed
	 */
	private final boolean mDisablePolicy;
	
	/**
	 * The url for the policy
	 */
	private final String mPolicyURL;
	
	//--------------------------------------------------------------------------
	// P-Constants
	
	// Keys
	
	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "info.debug.logs";
	/**
	 * Keys looked up in the properties map passed to the constructor; the info. prefix keeps them
	 * distinct from the purchase. keys read by the purchase dialog backend.
	 */
	private static final String BACKEND_KEY_TITLE = "info.title";
	private static final String BACKEND_KEY_MESSAGE = "info.message";
	private static final String BACKEND_KEY_BACK_BUTTON = "info.back.button";
	private static final String BACKEND_KEY_POLICY_BUTTON = "info.policy.button";
	private static final String BACKEND_KEY_DISABLE_POLICY = "info.disable.policy";
	private static final String BACKEND_KEY_POLICY_URL = "info.policy.url";
	
	/**
	 * @param moduleIdentifier The module id
	 * @param properties The backend properties
	 * @see DialogBackendPurchaseItem
	 */
	public DialogBackendInfo(final String moduleIdentifier, final HashMap<String, String> properties){
		// Every field is final and set only here; missing text keys fall back to an empty string
		// and missing flags to false, so the policy URL is the only required key.
		mModuleIdentifier = moduleIdentifier;
		
		// get debug log property
		mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, properties, false);
		
		// load dialog properties
		mDialogTitle = FrameworkWrapper.getStringProperty(BACKEND_KEY_TITLE, properties, "");
		mDialogMessage = FrameworkWrapper.getStringProperty(BACKEND_KEY_MESSAGE, properties, "");
		mDialogBackButton = FrameworkWrapper.getStringProperty(BACKEND_KEY_BACK_BUTTON, properties, "");
		mDialogPolicyButton = FrameworkWrapper.getStringProperty(BACKEND_KEY_POLICY_BUTTON, properties, "");
		mDisablePolicy = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_DISABLE_POLICY, properties, false);

		// load policy url and check
		mPolicyURL = FrameworkWrapper.getStringProperty(BACKEND_KEY_POLICY_URL, properties,null);

		// validate
		if(null == mPolicyURL){
			// The multi-line error log names the module and the missing key before the throw, so
			// the configuration problem shows in the log even if the caller catches the exception.
			StringBuffer sb = new StringBuffer();
			sb.append("DialogBackendInfo(").append(mModuleIdentifier).append("): ctor()\n");
			sb.append("    ERROR creating the plugin");
			if(null == mPolicyURL){
				sb.append("\n    Missing policy url, use ").append(BACKEND_KEY_POLICY_URL).append(" to set an URL");
			}
			FrameworkWrapper.logError(sb.toString());
			
			// The caller gets no instance when the policy URL is missing.
			throw new IllegalArgumentException("Failed to create DialogBackend-Info module: " + mModuleIdentifier);
		}
	}
	
	/**
	 * Shared by the back button, cancelling the dialog and sendDialogButtonPressed; it fires code
	 * 1 whatever the policy flag, so code 1 means back even when the policy button is hidden.
	 */
	private void onBackClicked(){
		if(mEnableDebugLogs){
			StringBuffer sb = new StringBuffer();
			sb.append("DialogBackendInfo(").append(mModuleIdentifier).append("): onBackClicked()\n");
			sb.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(sb.toString());
		}
		DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 1);
	}
	
	/**
	 * The URL is passed to FrameworkWrapper.openURL before code 0 is fired, so listeners are
	 * notified only after that call has returned.
	 */
	private void onPolicyClicked(){
		if(mEnableDebugLogs){
			StringBuffer sb = new StringBuffer();
			sb.append("DialogBackendInfo(").append(mModuleIdentifier).append("): onPolicyClicked()\n");
			sb.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(sb.toString());
		}
		FrameworkWrapper.openURL(mPolicyURL);
		DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 0);
	}

	/**
	 * Applies no condition: after the optional log it returns true, so requestDialog goes on to
	 * show the dialog for any request type.
	 */
	@Override
	public boolean checkShowDialog(DialogRequestType type){
		if(mEnableDebugLogs){
			StringBuffer sb = new StringBuffer();
			sb.append("DialogBackendInfo(").append(mModuleIdentifier).append("): checkShowDialog()\n");
			sb.append("    RequestType: ").append(type).append("\n");
			sb.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(sb.toString());
		}
		// always allow request
		return true;
	}
	
	@Override
	public void dispose(){
		if(mEnableDebugLogs){
			StringBuffer sb = new StringBuffer();
			sb.append("DialogBackendInfo(").append(mModuleIdentifier).append("): dispose()\n");
			sb.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(sb.toString());
		}
	}

	/**
	 * Only logs the loaded configuration when debug logs are on; nothing is prepared here, and
	 * dispose likewise only logs.
	 */
	@Override
	public void init(){
		if(mEnableDebugLogs){
			StringBuffer sb = new StringBuffer();
			sb.append("DialogBackendInfo(").append(mModuleIdentifier).append("): init()\n");
			sb.append("    Title: ").append(mDialogTitle).append("\n");
			sb.append("    Message: ").append(mDialogMessage).append("\n");
			sb.append("    Back Button: ").append(mDialogBackButton).append("\n");
			sb.append("    Policy Button: ").append(mDialogPolicyButton).append("\n");
			sb.append("    Policy URL: ").append(mPolicyURL).append("\n");
			sb.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(sb.toString());
		}
	}

	@Override
	public boolean requestDialog(DialogRequestType type){
		if(mEnableDebugLogs){
			StringBuffer sb = new StringBuffer();
			sb.append("DialogBackendInfo(").append(mModuleIdentifier).append("): requestDialog()\n");
			sb.append("    RequestType: ").append(type).append("\n");
			sb.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(sb.toString());
		}
		// Building and showing happen in a Runnable posted to the activity's UI thread, where
		// Android dialogs must be created; the method returns true once the Runnable is posted,
		// before the dialog is visible.
		if(checkShowDialog(type)){
			// show dialog on the ui thread
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable(){
				@Override public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(FrameworkWrapper.getActivity());
					builder.setTitle(mDialogTitle);
					builder.setMessage(mDialogMessage);
					// back button
					builder.setNegativeButton(mDialogBackButton, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onBackClicked();
						}
					});
					// policy
					if(false == mDisablePolicy){
						builder.setPositiveButton(mDialogPolicyButton, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onPolicyClicked();
							}
						});
					}
					// cancel
					builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog){
							onBackClicked();
						}
					});
					// show the dialog
					builder.create();
					builder.show();
				}
			});
			return true;
		}
		return false;
	}
	
	@Override
	public void sendDialogButtonPressed(int button){
		if(mEnableDebugLogs){
			StringBuffer sb = new StringBuffer();
			sb.append("DialogBackendInfo(").append(mModuleIdentifier).append("): sendDialogButtonPressed()\n");
			sb.append("    Button: ").append(button).append("\n");
			sb.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(sb.toString());
		}
		// map back and policy to the backend
		final int BACK = 1;
		final int POLICY = 0;
		// shift numbers if policy button is disabled
		int policyButton = POLICY;
		int backButton = BACK;
		// With the policy disabled, back moves to 0 and policy to -1, which no caller-supplied
		// position should match. Example: mDisablePolicy true and button 0 matches backButton, so
		// onBackClicked fires code 1. Any number matching neither, such as 1 in that case or 2, is
		// only logged and nothing is fired.
		if(mDisablePolicy){
			// set policy to a not existing button
			policyButton = -1;
			backButton = 0;
		}
		// dispatch
		if(button == policyButton){
			// open url
			onPolicyClicked();
		} else if(button == backButton){
			// back
			onBackClicked();
		} else {
			// error
			FrameworkWrapper.logError("Invalid Button Number: " + button);
		}
	}
}
