/*
 * Shows a two-button alert dialog asking the user to open a configured Facebook page. Once the
 * like button has been pressed, a flag saved in shared preferences stops the dialog from appearing
 * except on forced requests. The constructor reads the texts and the URL from the properties and
 * loads the saved flag. requestDialog checks that flag through checkShowDialog and then builds the
 * dialog on the UI thread. Every button press, whether from the dialog or from
 * sendDialogButtonPressed, is reported to DialogManager with 0 for like and 1 for back or cancel.
 */
package com.hg.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.HashMap;

public class DialogBackendFacebookLike implements DialogBackend
{
	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "facebook.debug.logs";

	private static final String BACKEND_KEY_TITLE = "facebook.title";
	private static final String BACKEND_KEY_MESSAGE = "facebook.message";
	private static final String BACKEND_KEY_BACK_BUTTON = "facebook.back.button";
	private static final String BACKEND_KEY_LIKE_BUTTON = "facebook.like.button";
	private static final String BACKEND_KEY_LIKE_URL = "facebook.like.url";
	private static final String BACKEND_KEY_PROPERTY_HAS_LIKED = "facebook.has.liked";

	/**
	 * Key in the "frameworkData" preferences file; the value is only ever written as true, so once
	 * set the flag persists across launches.
	 */
	private static final String PREFERENCES_KEY_HAS_LIKE_BUTTON_PRESSED = "dialog.facebook.has.liked";

	private final String mModuleIdentifier;
	private final boolean mEnableDebugLogs;

	private final String mDialogTitle;
	private final String mDialogMessage;
	private final String mDialogBackButton;
	private final String mDialogLikeButton;
	private final String mFacebookUrl;
	
	/**
	 * Written by the dialog's click handler on the UI thread and read by checkShowDialog, which
	 * can run on another thread; volatile makes the write visible there.
	 */
	private volatile boolean mHasLikeButtonPressed;

	public DialogBackendFacebookLike(String moduleIdentifier, HashMap<String, String> properties)
	{
		mModuleIdentifier = moduleIdentifier;
		mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, properties, false);

		// Dialog texts default to empty strings; only the URL is required.
		mDialogTitle = FrameworkWrapper.getStringProperty(BACKEND_KEY_TITLE, properties, "");
		mDialogMessage = FrameworkWrapper.getStringProperty(BACKEND_KEY_MESSAGE, properties, "");
		mDialogBackButton = FrameworkWrapper.getStringProperty(BACKEND_KEY_BACK_BUTTON, properties, "");
		mDialogLikeButton = FrameworkWrapper.getStringProperty(BACKEND_KEY_LIKE_BUTTON, properties, "");
		mFacebookUrl = FrameworkWrapper.getStringProperty(BACKEND_KEY_LIKE_URL, properties, null);
		
		// Reads preferences through the activity, so the activity must exist before this backend
		// is constructed.
		mHasLikeButtonPressed = loadPreferencesData(properties);

		// Check for errors
		if(mFacebookUrl == null)
		{
			StringBuffer errorString = new StringBuffer();
			errorString.append("DialogBackendFacebook(").append(mModuleIdentifier).append("): ctor()\n");
			errorString.append("    ERROR creating the plugin");

			if(mFacebookUrl == null)
				errorString.append("\n    Missing facebook url, use ").append(BACKEND_KEY_LIKE_URL).append(" to set an URL");

			FrameworkWrapper.logError(errorString.toString());
			throw new IllegalArgumentException("Failed to create DialogBackend-Facebook module: " + mModuleIdentifier);
		}
	}
	
	// --- Private methods ---
	
	private boolean loadPreferencesData(HashMap<String, String> properties)
	{		
		SharedPreferences prefs = FrameworkWrapper.getActivity().getSharedPreferences("frameworkData", Context.MODE_PRIVATE);
		boolean hasLiked = prefs.getBoolean(PREFERENCES_KEY_HAS_LIKE_BUTTON_PRESSED, false);
		if(!hasLiked)
		{
			// The 'Has Liked' flag was not stored in the preferences. Therefore, we check, if the flag is
			// set in the properties. If so, we use that value and store it into the preferences, so that
			// it is not necessary to check the property next time.
			hasLiked = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_PROPERTY_HAS_LIKED, properties, false);
			
			// Only a true value is saved; false is never written, so the property is consulted
			// again on each launch until the flag becomes true.
			if(hasLiked)
				savePreferencesData(hasLiked);
		}
		
		return hasLiked;
	}	
	
	private void onBackClicked()
	{
		// Reports index 1 to DialogManager; the back button and dialog cancellation both come
		// here.
		DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 1);
	}
	
	private void onLikeButtonClicked()
	{
		// Store the information that the user liked the application into the preferences
		if(!mHasLikeButtonPressed)
		{
			// Only the first press writes to preferences; later presses still open the URL and
			// report button 0.
			mHasLikeButtonPressed = true;
			savePreferencesData(mHasLikeButtonPressed);
		}
		
		// Opens the facebook url
		FrameworkWrapper.openURL(mFacebookUrl);

		DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 0);
	}

	private void savePreferencesData(boolean hasLiked)
	{
		SharedPreferences prefs = FrameworkWrapper.getActivity().getSharedPreferences("frameworkData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREFERENCES_KEY_HAS_LIKE_BUTTON_PRESSED, hasLiked);
		// commit writes synchronously on whichever thread calls this method.
		editor.commit();
	}
	
	//	--- DialogBackend methods ---

	@Override
	public boolean checkShowDialog(DialogRequestType requestType)
	{
		// The result is false only when the flag is set and the request is not forced, so forced
		// requests always pass.
		if(mEnableDebugLogs)
		{
			StringBuffer debugString = new StringBuffer();
			debugString.append("DialogBackendFacebook(").append(mModuleIdentifier).append("): checkShowDialog()\n");
			debugString.append("    RequestType: ").append(requestType).append("\n");
			debugString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(debugString.toString());
		}

		// Don't allow the dialog to show, if the user has liked the application
		if(mHasLikeButtonPressed && (requestType != DialogRequestType.DIALOG_REQUEST_TYPE_FORCED))
			return false;
		else
			return true;
	}
	
	@Override
	public void dispose()
	{
		if(mEnableDebugLogs)
		{
			StringBuffer debugString = new StringBuffer();
			debugString.append("DialogBackendFacebook(").append(mModuleIdentifier).append("): dispose()\n");
			debugString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(debugString.toString());
		}
	}
	
	@Override
	public void init()
	{
		if(mEnableDebugLogs)
		{
			StringBuffer debugString = new StringBuffer();
			debugString.append("DialogBackendFacebook(").append(mModuleIdentifier).append("): init()\n");
			debugString.append("    Title: ").append(mDialogTitle).append("\n");
			debugString.append("    Message: ").append(mDialogMessage).append("\n");
			debugString.append("    Back Button: ").append(mDialogBackButton).append("\n");
			debugString.append("    Like Button: ").append(mDialogLikeButton).append("\n");
			debugString.append("    Like URL: ").append(mFacebookUrl).append("\n");
			debugString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(debugString.toString());
		}
	}
	
	@Override
	public boolean requestDialog(DialogRequestType requestType)
	{
		if(mEnableDebugLogs)
		{
			StringBuffer debugString = new StringBuffer();
			debugString.append("DialogBackendFacebook(").append(mModuleIdentifier).append("): requestDialog()\n");
			debugString.append("    RequestType: ").append(requestType).append("\n");
			debugString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(debugString.toString());
		}
		
		// Don't show the dialog, if it is already disabled / not necessary
		if(!checkShowDialog(requestType))
			return false;
		
		// Do the actual dialog presentation on the UI thread
		FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(FrameworkWrapper.getActivity());
				builder.setTitle(mDialogTitle);
				builder.setMessage(mDialogMessage);
				builder.setNegativeButton(mDialogBackButton, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						onBackClicked();
					}
				});
				// Positive is like and negative is back; the indices reported are fixed at 0 and
				// 1, independent of the which value Android passes to onClick.
				builder.setPositiveButton(mDialogLikeButton, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						onLikeButtonClicked();
					}
				});
				// Dismissing without a button, for example with the back key, counts as pressing
				// back.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						onBackClicked();
					}
				});
				builder.create();

				builder.show();
			}
		});
		
		// True means the dialog was posted to the UI thread, not that it has been shown or
		// answered; the answer arrives later through DialogManager.
		return true;
	}

	@Override
	public void sendDialogButtonPressed(int button)
	{
		if(mEnableDebugLogs)
		{
			StringBuffer debugString = new StringBuffer();
			debugString.append("DialogBackendFacebook(").append(mModuleIdentifier).append("): sendDialogButtonPressed()\n");
			debugString.append("    Button: ").append(button).append("\n");
			debugString.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(debugString.toString());
		}
		
		// Uses the dialog's numbering. 0 runs the like path, which saves the flag and opens the
		// URL, and 1 runs the back path. Any other number is only logged.
		if(button == 0)
			onLikeButtonClicked();
		else if(button == 1)
			onBackClicked();
		else
		{
			FrameworkWrapper.logError("DialogBackendFacebook: Invalid Button Number: " + button);
		}
	}
}
