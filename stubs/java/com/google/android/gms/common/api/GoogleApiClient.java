// Stand-in for Google Play services (com.google.android.gms.common.api): the connection to Play services
// that com.google.games.GameHelper opens on sign-in and closes on sign-out.
package com.google.android.gms.common.api;

public class GoogleApiClient {
	private boolean connected;

	/**
	 * Connects at once, whereas the SDK connects asynchronously.
	 */
	public void connect() {
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
