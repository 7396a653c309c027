/*
 * Keeps one shared GameHelper for the app and forwards its sign-in events to every attached
 * client. getInstance creates the wrapper lazily. init reads the manifest meta-data to pick client
 * flags, registers two activity-result codes and a lifecycle listener with PluginRegistry, then
 * builds and starts the helper. Activity results and onStart/onStop are forwarded to the helper
 * while it exists. When detachClient removes the last client, the helper is stopped, everything is
 * unregistered and the singleton is cleared, so the next getInstance builds a fresh wrapper.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.games.GameHelper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GooglePlayServicesWrapper implements GameHelper.GameHelperListener, IActivityLifecycleListener,
												   IActivityResultListener {

	
	/*
	 * Constants/Defines
	 */
	
	private static String TAG = "GooglePlayServices";
	
	
	/*
	 * Singleton-Pattern related members
	 */
	
	private static GooglePlayServicesWrapper instance = null;
	
	
	/*
	 * Private members
	 */
	
	private GameHelper game_helper = null;
	/**
	 * Clients receive each GameHelperListener callback in the order they were attached.
	 */
	private List<GameHelper.GameHelperListener> listeners = new ArrayList<GameHelper.GameHelperListener>();
	/**
	 * Both codes are returned by PluginRegistry registrations; they are passed to GameHelper and
	 * later serve as the handles to unregister in dispose.
	 */
	private int handleErrorResultCode = 0;
	private int unusedResultCode = 0;
	
	
	private GooglePlayServicesWrapper() {
		// cannot be instantiated
	}
	
	/**
	 * init runs right after construction, so callers never receive a wrapper without a helper.
	 */
	public static GooglePlayServicesWrapper getInstance() {
		if (GooglePlayServicesWrapper.instance == null) {
			GooglePlayServicesWrapper.instance = new GooglePlayServicesWrapper();
			GooglePlayServicesWrapper.instance.init();
		}
		return GooglePlayServicesWrapper.instance;
	}

	private void init() {
		int requestedClients = 0;
		Activity activity = Cocos2dxActivity.getInstance();
		try {
			// Flags start at 0 and gain bits for each non-empty app id. If the package lookup
			// throws, the flags stay 0 and the helper is still created.
			Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// client flags passed on to GameHelper
			if (checkIfAppIdExists(metaData, "com.google.android.gms.games.APP_ID")) {
				requestedClients |= GameHelper.CLIENT_GAMES;
			}
			if (checkIfAppIdExists(metaData, "com.google.android.gms.appstate.APP_ID")) {
				// With both ids present, the flags become GameHelper.CLIENT_GAMES | 4 | 8.
				requestedClients |= 4 | 8;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		this.handleErrorResultCode = PluginRegistry.registerActivityResultListener(this);
		this.unusedResultCode = PluginRegistry.registerActivityResultListener(this);
		PluginRegistry.registerActivityLifecycleListener(this);
		// The helper gets both registered codes, so results for either one come back through
		// onActivityResult.
		this.game_helper = new GameHelper(activity, requestedClients, this.handleErrorResultCode, this.unusedResultCode);
		this.game_helper.setup(this);
		// The helper is started right away instead of waiting for the next onStart lifecycle
		// callback.
		this.game_helper.onStart(activity);
	}

	private boolean checkIfAppIdExists(Bundle metaData, String appId) {
		String tmp = metaData.getString(appId);
		// A missing value and an empty value both count as absent.
		if (tmp == null || tmp.equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * Nulling game_helper turns later lifecycle and activity-result callbacks into no-ops, and
	 * clearing instance lets getInstance rebuild the wrapper.
	 */
	private void dispose() {
		// Cleanup
		if (this.game_helper != null) {
			this.game_helper.onStop();
			this.game_helper = null;
		}

		PluginRegistry.unregisterActivityLifecycleListener(this);
        PluginRegistry.unregisterActivityResultListener(this.handleErrorResultCode);
        PluginRegistry.unregisterActivityResultListener(this.unusedResultCode);
        GooglePlayServicesWrapper.instance = null;
	}

	public int getHandleErrorResultCode() {
		return this.handleErrorResultCode;
	} 
	
	public int getUnusedResultCode() {
		return this.unusedResultCode;
	}
	
	
	/**
	 * A client that attaches after sign-in gets onSignInSucceeded immediately, before it is added
	 * to the list, so it receives that replay only once. This needs game_helper to be set, which
	 * holds for the object returned by getInstance.
	 */
	public GameHelper attachClient(GameHelper.GameHelperListener client) {
		// Handling already signed in clients
		if (this.game_helper.isSignedIn()) {
			client.onSignInSucceeded(this.game_helper);
		}
		this.listeners.add(client);
		return this.game_helper;
	}
	
	/**
	 * Removal matches by equals. When the list becomes empty, dispose runs, and any reference
	 * still held to this object no longer points to the singleton.
	 */
	public void detachClient(GameHelper.GameHelperListener client) {
		this.listeners.remove(client);
		if (this.listeners.size() == 0) {
			this.dispose();
		}
	}
	
	
	/*
	 * Implementation of GameHelper.GameHelperListener
	 */
	
	@Override
	public void onSignInFailed() {
		// Each sign-in event is forwarded to all attached clients.
		for (GameHelper.GameHelperListener listener : this.listeners) {
			listener.onSignInFailed();
		}
	}

	@Override
	public void onSignInSucceeded(GameHelper gameHelper) {
		for (GameHelper.GameHelperListener listener : this.listeners) {
			listener.onSignInSucceeded(gameHelper);
		}
	}
	
	@Override
	public void onSignOut() {
		for (GameHelper.GameHelperListener listener : this.listeners) {
			listener.onSignOut();
		}
	}
	
	@Override
	public void onClosedUI() {
		for (GameHelper.GameHelperListener listener : this.listeners) {
			listener.onClosedUI();
		}
	}
	
	@Override
	public void onPlayServicesWillStop() {
		for (GameHelper.GameHelperListener listener : this.listeners) {
			listener.onPlayServicesWillStop();
		}
	}
	
	
	/*
	 * Implementation of IActivityResultListener
	 */
	
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// The null check covers results that arrive after dispose.
		if (this.game_helper != null) {
			this.game_helper.onActivityResult(requestCode, responseCode, intent);
		}
	}
	
	
	/*
	 * Implementation of IActivityLifecycleListener
	 */
	
	@Override
	public void onCreate() {
		// Nothing to do
	}
	
	@Override
	public void onStart() {
		// Forwarded only while the helper exists, which is between init and dispose.
		if (this.game_helper != null) {
			this.game_helper.onStart(Cocos2dxActivity.getInstance());
		}
	}
	
	@Override
	public void onRestart() {
		// Nothing to do
	}
	
	@Override
	public void onResume() {
		// Nothing to do
	}
	
	@Override
	public void onPause() {
		// Nothing to do
	}
	
	@Override
	public void onStop() {
		// Stops the helper without disposing it, so a later onStart can restart it.
		if (this.game_helper != null) {
			this.game_helper.onStop();
		}
	}
	
	@Override
	public void onDestroy() {
		// Nothing to do
	}
}
