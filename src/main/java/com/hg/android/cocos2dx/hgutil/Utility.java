/*
 * Static helpers shared by the cocos2dx plugin modules. They cover typed lookups into a module
 * property map with an optional "android."-prefixed override, a per-install identifier kept in
 * shared preferences, and thread checks. They also open the store page, external URLs, an in-app
 * web view dialog and the system share sheet. Every typed getter goes through getStringProperty,
 * so each one keeps the same lookup order: prefixed key, then plain key, then default. openURL
 * falls back to openWebViewForUrl when no external handler is started.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hg.android.cocos2dx.Application;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Utility {

	/**
	 * When hasPlatformProperty is set, looks up "android."+key first, then the plain key, then
	 * returns defaultValue. For example, key "x.y" with both "android.x.y" and "x.y" present
	 * returns the "android.x.y" value. A null stored under a key is treated like a missing entry.
	 */
	public static String getStringProperty(String key, HashMap<String, String> moduleProperties, boolean hasPlatformProperty, String defaultValue) {
		String result = null;

		//Try platform specific backend property first.
		if (hasPlatformProperty) {
			String platformKey = "android." + key;
			result = moduleProperties.get(platformKey);
		}

		//Fallback to backend standard property
		if (result == null) {
			result = moduleProperties.get(key);
		}

		if (result == null) {
			result = defaultValue;
		}

		return result;
	}

	public static int getIntegerProperty(String key, HashMap<String, String> moduleProperties, boolean hasPlatformProperty, int defaultValue) {
		int result = defaultValue;
		// Passes null as the default so a missing key can be told apart from a present one,
		// letting the int default be applied here. Unparseable text such as "12a" also yields
		// defaultValue.
		String property = getStringProperty(key, moduleProperties, hasPlatformProperty, null);
		if (property != null) {
			try {
				result = Integer.parseInt(property);
			} catch (NumberFormatException e) {
				result = defaultValue;
			}

		}
		return result;
	}

	public static float getFloatProperty(String key, HashMap<String, String> moduleProperties, boolean hasPlatformProperty, float defaultValue) {
		float result = defaultValue;
		String property = getStringProperty(key, moduleProperties, hasPlatformProperty, null);
		if (property != null) {
			try {
				result = Float.parseFloat(property);
			} catch (NumberFormatException e) {
				result = defaultValue;
			}
		}
		return result;
	}

	public static boolean getBooleanProperty(String key, HashMap<String, String> moduleProperties, boolean hasPlatformProperty, boolean defaultValue) {
		boolean result = defaultValue;
		String property = getStringProperty(key, moduleProperties, hasPlatformProperty, null);
		if (property != null) {
			try {
				// Boolean.parseBoolean does not throw: "true" in any letter case gives true, and
				// any other present text, for example "yes", gives false rather than defaultValue.
				result = Boolean.parseBoolean(property);
			} catch (NumberFormatException e) {
				result = defaultValue;
			}
		}
		return result;
	}

	/**
	 * Returns the value saved under "UniqueIdent" in the private "options" preferences. On the
	 * first call it creates a random UUID and commits it synchronously, so later calls return the
	 * same string.
	 */
	public static String getUuid() {
		SharedPreferences prefs = Cocos2dxActivity.getContext().getSharedPreferences("options", Context.MODE_PRIVATE);
		String uuid = prefs.getString("UniqueIdent", null);
		if (uuid == null) {
			uuid = java.util.UUID.randomUUID().toString();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("UniqueIdent", uuid);
			editor.commit();
		}
		return uuid;
	}

	public static boolean isUiThread() {
		// Compares the main looper's thread with the calling thread by identity.
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	public static void openRateMe() {
		ApplicationInfo ai = Cocos2dxActivity.getContext().getApplicationInfo();
		// Builds a market URI from this app's own package name, so the store page shown is the
		// running app's.
		Uri rateMeURL = Uri.parse("market://details?id="+ai.packageName);
		Cocos2dxActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, rateMeURL));
	}

	public static void openURL(final Uri url) {
		// Everything below runs on the UI thread, whichever thread calls openURL.
		Application.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean didPerformThirdPartyApp = false;
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, url);
					ComponentName componentName = intent.resolveActivity(Application.getInstance().getPackageManager());
					// A null component means no installed activity handles the URL, so the flag
					// stays false and the web view is used.
					if (componentName != null) {
						// Handlers named BrowserStub are skipped; the web view is used instead.
						if (!componentName.toShortString().contains("BrowserStub")) {
							Application.getInstance().startActivity(intent);
							didPerformThirdPartyApp = true;
						}
					}
				} catch (Exception e) {
					// Any failure while resolving or launching, such as no activity being found at
					// start, also routes to the web view fallback.
					didPerformThirdPartyApp = false;
				}
				if (!didPerformThirdPartyApp) {
					String okButton = "Ok";
					try {
						// Uses the platform's localized OK label; the literal "Ok" stays only if
						// that resource lookup fails.
						okButton = Application.getInstance().getResources().getString(android.R.string.ok);
					} catch (Resources.NotFoundException e) {}
					openWebViewForUrl(null, url.toString(), okButton);
				}
			}
		});
	}

	public static void openWebViewForUrl(final String title, final String url, final String button) {
		Activity activity = Cocos2dxActivity.getInstance();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog and WebView are created inside the runnable, so they are built on the
				// UI thread as Android views require.
				final AlertDialog.Builder alert = new AlertDialog.Builder(Cocos2dxActivity.getInstance());
				if (title != null) {
					alert.setTitle(title);
				}
				WebView wv = new WebView(Cocos2dxActivity.getInstance());
				wv.loadUrl(url);
				// Returning true after loading the link in the same view keeps clicked links
				// inside the dialog instead of handing them to another app.
				wv.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				});
				alert.setView(wv);
				// The single negative button only dismisses the dialog; a null title simply leaves
				// it untitled.
				alert.setNegativeButton(button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				alert.show();
			}
		});
	}

	public static void share(String title, String message, String imageFilePath) {
		if (title != null || message != null || imageFilePath != null) {
			Intent sharingActivity = new Intent(Intent.ACTION_SEND);
			if (imageFilePath != null) {
				File file = new File(imageFilePath);
				sharingActivity.setType("image/*");
				sharingActivity.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			} else {
				sharingActivity.setType("text/plain");
			}
			if (title != null) {
				sharingActivity.putExtra(Intent.EXTRA_SUBJECT, title);
			}
			if (message != null) {
				sharingActivity.putExtra(Intent.EXTRA_TEXT, message);
			}
			// The chooser is started with a null title, so the system's default chooser heading is
			// shown.
			Application.getInstance().startActivity(Intent.createChooser(sharingActivity, null));
		}
	}

	public static String getThreadInfo(){
		String threadInfo;
		if (isRunningOnMainThread()){
			threadInfo = "UI Thread" ;
		}else{
			// Off the main thread, reports the thread as name/id, for example "GLThread 12/12".
			threadInfo = Thread.currentThread().getName() + "/" + Thread.currentThread().getId();
		}

		return threadInfo;
	}

	public static boolean isRunningOnMainThread(){
		// Looper.myLooper() is null on threads that never prepared a looper, so such threads
		// report false here.
		return Looper.getMainLooper().equals(Looper.myLooper())? true:false;
	}

}
