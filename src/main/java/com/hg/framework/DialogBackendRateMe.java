/*
 * Shows an app-rating prompt and decides when to show it again. The constructor reads the dialog
 * texts, the rating URL and a list of timeouts in seconds from the properties, then restores the
 * rated flag, the timeout index and the next notification time. requestDialog asks checkShowDialog
 * and, if it passes, builds an AlertDialog on the UI thread. The later button or a cancel runs
 * onBackClicked, which moves to the next timeout and saves. The rate button runs onRateMeClicked,
 * which marks the app as rated, saves and opens the URL. sendDialogButtonPressed drives the same
 * two paths without a dialog, and each path reports button 0 (rate) or 1 (later) to DialogManager.
 */
package com.hg.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DialogBackendRateMe implements DialogBackend {

	private static final String BACKEND_KEY_PROPERTY_HAS_RATED = "rateme.has.rated";
	private static final String BACKEND_KEY_PROPERTY_NEXT_NOTIFICATION_TIME = "rateme.next.notification.time";
	private static final String BACKEND_KEY_PROPERTY_TIMEOUT_INDEX = "rateme.timeout.index";
	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "rateme.debug.logs";
	
	private static final String PREFERENCES_KEY_HAS_RATED = "dialog.rateme.has.rated";
	private static final String PREFERENCES_KEY_NEXT_IMEOUT_INDEX = "dialog.rateme.timeout.index";
	private static final String PREFERENCES_KEY_NEXT_NOTIFICATION_TIME = "dialog.rateme.next.notification.time";
	
	private static final String BACKEND_KEY_TITLE = "rateme.title";
	private static final String BACKEND_KEY_MESSAGE = "rateme.message";
	private static final String BACKEND_KEY_RATE_NOW_BUTTON = "rateme.rate.button";
	private static final String BACKEND_KEY_RATE_LATER_BUTTON = "rateme.later.button";
	/**
	 * Prefix, not a full key: every property whose key starts with this is read as one timeout in
	 * seconds, so "rateme.timeout.1" and "rateme.timeout.2" both count.
	 */
	private static final String BACKEND_KEY_RATE_TIMEOUT = "rateme.timeout.";
	private static final String BACKEND_KEY_RATE_URL = "rateme.url";

	
	/**
	 * Timeouts in seconds, ascending once the constructor sorts them; mTimeoutIndex points into
	 * this list and is never past its end.
	 */
	private final ArrayList<Integer> mTimeouts;
	private final String mModuleIdentifier;
	private final String mDialogTitle;
	private final String mDialogMessage;
	private final String mRateMeNowButtonText;
	private final String mRateMeLaterButtonText;
	private final String mRateMeURL;
	
	/**
	 * Volatile, so writes made by the click handlers on the UI thread are seen by any thread that
	 * calls checkShowDialog.
	 */
	private volatile boolean mHasRated;
	private volatile long mNextNotificationTime;
	/**
	 * -1 means no timeout has been scheduled yet; updateNextNotificationTime increments before
	 * indexing, so -1 selects entry 0.
	 */
	private volatile int mTimeoutIndex;
	
	private final boolean mEnableDebugLogs;
	
	public DialogBackendRateMe(String moduleIdentifier, HashMap<String, String> properties) {
		mModuleIdentifier = moduleIdentifier;
		mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, properties, false);
		
		mDialogTitle = FrameworkWrapper.getStringProperty(BACKEND_KEY_TITLE, properties, "");
		mDialogMessage = FrameworkWrapper.getStringProperty(BACKEND_KEY_MESSAGE, properties, "");
		mRateMeNowButtonText = FrameworkWrapper.getStringProperty(BACKEND_KEY_RATE_NOW_BUTTON, properties, "");
		mRateMeLaterButtonText = FrameworkWrapper.getStringProperty(BACKEND_KEY_RATE_LATER_BUTTON, properties, "");
		
		mRateMeURL = FrameworkWrapper.getStringProperty(BACKEND_KEY_RATE_URL, properties, null);
		
		//Get the timeouts. All properties which begin with the timeout key will be regarded.
		mTimeouts = new ArrayList<Integer>();
		
		// HashMap iteration order is unspecified, which is why the list is sorted afterwards;
		// duplicate values are kept as separate steps.
		for(String key : properties.keySet()) {
			if (key.startsWith(BACKEND_KEY_RATE_TIMEOUT)) {
				//All existing keys have to be an integer value. Nothing to check here.
				mTimeouts.add(FrameworkWrapper.getIntegerProperty(key, properties, 0));
			}
		}
		
		// Defaults are 900, 86,400, 259,200 and 604,800 seconds.
		if (mTimeouts.size() == 0) {
			// Default values:
			// First notification after 15 minutes. Second one after one day. Third one after three days. 
			// We should keep on notifying the user every week.
			mTimeouts.add(15 * 60);
			mTimeouts.add(24 * 60 * 60);
			mTimeouts.add(3 * 24 * 60 * 60);
			mTimeouts.add(7 * 24 * 60 * 60);
		}
		
		// Ascending order makes each later reminder wait at least as long as the one before,
		// whatever order the keys came in.
		Collections.sort(mTimeouts);
		
		// Must run after mTimeouts is filled, because it may call updateNextNotificationTime,
		// which indexes into the list.
		loadPreferencesData(properties);
	}

	private void loadPreferencesData(HashMap<String, String> properties) {
		
		SharedPreferences preferences = FrameworkWrapper.getActivity().getSharedPreferences("frameworkData", Context.MODE_PRIVATE);
		mHasRated = preferences.getBoolean(PREFERENCES_KEY_HAS_RATED, false);
		mNextNotificationTime = preferences.getLong(PREFERENCES_KEY_NEXT_NOTIFICATION_TIME, 0);
		mTimeoutIndex = preferences.getInt(PREFERENCES_KEY_NEXT_IMEOUT_INDEX, -1);
		
		// Properties seed the state only while the preferences still hold their defaults (not
		// rated, index -1); once anything is saved, the preferences win on every later start.
		if (mHasRated == false && mTimeoutIndex == -1) { 
			//If preferences are not set, they have to be extracted from the properties.
			mHasRated = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_PROPERTY_HAS_RATED, properties, false);
			mTimeoutIndex = FrameworkWrapper.getIntegerProperty(BACKEND_KEY_PROPERTY_TIMEOUT_INDEX,properties, -1);
			mNextNotificationTime = FrameworkWrapper.getLongProperty(BACKEND_KEY_PROPERTY_NEXT_NOTIFICATION_TIME, properties, 0);
			
			// Stores the values only when the properties differ from the defaults, so an empty
			// configuration writes nothing.
			if (mHasRated || mTimeoutIndex != -1 || mNextNotificationTime != 0) {

				//We have set values. Store them.
				savePreferencesData();
			}
		}
		
		// With index -1 the next time becomes now plus the first timeout, e.g. now + 900,000 ms
		// with the defaults. The result is not saved here; it reaches the preferences on the next
		// button press.
		if (mTimeoutIndex == -1) {
			//Neither the preferences nor the properties have been set. Use default values.
			updateNextNotificationTime();
		}
	}


	
	private void onBackClicked() {

		if (mEnableDebugLogs) {
			StringBuffer logEntry = new StringBuffer();
			logEntry.append("DialogBackendRateMe(").append(mModuleIdentifier).append("): onBackClicked()\n");
			logEntry.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logEntry.toString());
		}
		
		// Updates before saving, so the stored time and index match the newly chosen timeout.
		updateNextNotificationTime();
		savePreferencesData();
		
		// Notify about click.
		DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 1);
	}


	private void onRateMeClicked(){
		
		if (mEnableDebugLogs) {
			StringBuffer logEntry = new StringBuffer();
			logEntry.append("DialogBackendRateMe(").append(mModuleIdentifier).append("): onRatemeClicked()\n");
			logEntry.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logEntry.toString());
		}
		
		// From now on checkShowDialog returns false for both the custom and the default request
		// types.
		mHasRated = true;
		savePreferencesData();
		
		// Notify about click.
		DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 0);
		
		FrameworkWrapper.openRateMe(mRateMeURL);		
	}


	private void savePreferencesData() {
		SharedPreferences preferences = FrameworkWrapper.getActivity().getSharedPreferences("frameworkData", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(PREFERENCES_KEY_HAS_RATED, mHasRated);
		editor.putLong(PREFERENCES_KEY_NEXT_NOTIFICATION_TIME, mNextNotificationTime);
		editor.putInt(PREFERENCES_KEY_NEXT_IMEOUT_INDEX, mTimeoutIndex);
		// commit writes synchronously, so the state is on disk before the click is reported.
		editor.commit();
	}
	
	private void updateNextNotificationTime() {
		// Clamps at the last entry: with the four defaults, index 3 stays 3, so every later
		// reminder comes 7 days after the click.
		mTimeoutIndex++;
		if(mTimeoutIndex >= mTimeouts.size()) {
			mTimeoutIndex = mTimeouts.size() -1;
		}
		// The 1000L makes the multiplication long, so timeouts above about 2,147,483 seconds do
		// not overflow int.
		long milliSecondsFromNow = mTimeouts.get(mTimeoutIndex) * 1000L;
		mNextNotificationTime = System.currentTimeMillis() + milliSecondsFromNow;
		
	}
	
	@Override
	public boolean checkShowDialog(DialogRequestType requestType) {
		
		// Request types other than the two handled below are always allowed.
		boolean result = true;
		
		switch (requestType) {
		case DIALOG_REQUEST_TYPE_CUSTOM:
			//Show a dialog with a custom text but NOT if the user has rated the app yet.
			result = !mHasRated;
			break;
		case DIALOG_REQUEST_TYPE_DEFAULT:
			//Show only if the app has not been rated yet and the timeout is reached.
			result = !mHasRated && System.currentTimeMillis() >= mNextNotificationTime;
			break;
		default:
			break;
		}
		
		return result;
	}

	@Override
	public void dispose() {
		
		if (mEnableDebugLogs) {
			StringBuffer logEntry = new StringBuffer();
			logEntry.append("DialogBackendRateMe(").append(mModuleIdentifier).append("): dispose()\n");
			logEntry.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logEntry.toString());
		}		
	}

	@Override
	public void init() {
		if (mEnableDebugLogs) {
			StringBuffer logEntry = new StringBuffer();
			logEntry.append("DialogBackendRateMe(").append(mModuleIdentifier).append("): init()\n");
			logEntry.append("    Title: ").append(mDialogTitle).append("\n");
			logEntry.append("    Message: ").append(mDialogMessage).append("\n");
			logEntry.append("    Rate Now Button: ").append(mRateMeNowButtonText).append("\n");
			logEntry.append("    Rate Later Button: ").append(mRateMeLaterButtonText).append("\n");
			logEntry.append("    Rateme URL: ").append(mRateMeURL).append("\n");
			logEntry.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logEntry.toString());
		}		
	}

	@Override
	public boolean requestDialog(DialogRequestType requestType) {
		
		if (mEnableDebugLogs) {
			StringBuffer logEntry = new StringBuffer();
			logEntry.append("DialogBackendRateMe(").append(mModuleIdentifier).append("): requestDialog()\n");
			logEntry.append("    RequestType: ").append(requestType).append("\n");

			logEntry.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(logEntry.toString());
		}		
		
		// Returns false without scheduling anything; true means the dialog was posted to the UI
		// thread, not that it is already visible.
		if (!checkShowDialog(requestType)) {
			return false;
		}
		// Show the dialog
		FrameworkWrapper.getActivity().runOnUiThread(new Runnable(){

			@Override
			public void run() {

		    	AlertDialog.Builder alert = new AlertDialog.Builder(FrameworkWrapper.getActivity());

		    	alert.setTitle(mDialogTitle);
		    	alert.setMessage(mDialogMessage);

		    	alert.setNegativeButton(mRateMeLaterButtonText, new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int whichButton) {
		    			onBackClicked();
		    		}
		    	});

		    	alert.setPositiveButton(mRateMeNowButtonText, new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int whichButton) {
		    			onRateMeClicked();
		    		}
		    	});

				// The back key or a tap outside the dialog counts as "later", so that reminder is
				// pushed back as well.
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
		    			onBackClicked();
					}
				});

		    	alert.create();
		    	alert.show();
			}
		});
		
		return true;
	}

	@Override
	public void sendDialogButtonPressed(int button) {
		// Button 0 is rate now and any other value is later, matching the indices passed to
		// fireOnDialogButtonPressed.
		if (button == 0) {
			onRateMeClicked();
		} else {
			onBackClicked();
		}
	}
}
