// Stand-in for the Play Games sign-in helper (com.google.games.GameHelper), which no registry here serves.
// It signs the player in to the Play Games stand-in (com.google.android.gms.games.GamesStandIn), answering
// its listener on the main looper: sign-in fails when the Games client was not requested (no APP_ID
// meta-data) or GamesStandIn.refuseSignIn is set, and succeeds otherwise. A player who signed in is signed
// in again when the activity starts, until signOut; the listener hears before the connection closes.
package com.google.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesStandIn;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.request.GameRequest;

import java.util.ArrayList;

public class GameHelper {
	public static final int CLIENT_GAMES = 1;
	/** Result code of a Play Games screen after the player signed out there. */
	public static final int RESULT_RECONNECT_REQUIRED = 10001;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded(GameHelper gameHelper);

		void onSignOut();

		void onClosedUI();

		void onPlayServicesWillStop();
	}

	private final int requestedClients;
	private final GoogleApiClient apiClient = new GoogleApiClient();
	private GameHelperListener listener;
	private boolean connectOnStart;

	public GameHelper(Activity activity, int requestedClients, int handleErrorResultCode, int unusedResultCode) {
		this.requestedClients = requestedClients;
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
	}

	public void onStart(Activity activity) {
		if (connectOnStart && !apiClient.isConnected()) {
			connect();
		}
	}

	public void onStop() {
		if (apiClient.isConnected()) {
			listener.onPlayServicesWillStop();
			apiClient.disconnect();
		}
	}

	/** Sign-in here needs no resolution screen, so no result is waited for. */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	}

	public boolean isSignedIn() {
		return apiClient.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		connectOnStart = true;
		connect();
	}

	public void signOut() {
		connectOnStart = false;
		apiClient.disconnect();
	}

	/** A Play Games screen closed because the player signed out there. */
	public void checkForSignOut(int resultCode) {
		if (resultCode == RESULT_RECONNECT_REQUIRED && isSignedIn()) {
			signOut();
			listener.onSignOut();
		}
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	/** Requests the game was opened with from a notification: none in this run. */
	public ArrayList<GameRequest> getRequests() {
		return null;
	}

	/** The quest the game was opened with from a notification: none in this run. */
	public Quest getQuest() {
		return null;
	}

	public void clearQuest() {
	}

	private void connect() {
		GamesStandIn.post(new Runnable() {
			public void run() {
				if ((requestedClients & CLIENT_GAMES) == 0 || GamesStandIn.refuseSignIn) {
					connectOnStart = false;
					listener.onSignInFailed();
				} else {
					apiClient.connect();
					listener.onSignInSucceeded(GameHelper.this);
				}
			}
		});
	}
}
