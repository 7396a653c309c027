// Stand-in for Google Play Games services (com.google.android.gms.games): a player.
package com.google.android.gms.games;

import android.net.Uri;

/**
 * Unlike Play Games, where Player is an interface, this stub is a constructible class.
 */
public class Player {
	private final String playerId;
	private final String displayName;

	public Player(String playerId, String displayName) {
		this.playerId = playerId;
		this.displayName = displayName;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Uri getIconImageUri() {
		return GamesStandIn.imageUri("player/" + playerId);
	}
}
