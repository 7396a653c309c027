// Stand-in for Google Play Games services (com.google.android.gms.games.request): told of requests that
// arrive for the signed-in player, or leave their inbox.
package com.google.android.gms.games.request;

public interface OnRequestReceivedListener {
	void onRequestReceived(GameRequest request);

	void onRequestRemoved(String requestId);
}
