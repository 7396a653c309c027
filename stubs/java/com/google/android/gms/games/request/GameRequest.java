// Stand-in for Google Play Games services (com.google.android.gms.games.request): a gift or wish sent from
// one player to others (see GamesStandIn).
package com.google.android.gms.games.request;

import com.google.android.gms.games.Player;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain class here; in Play Games, GameRequest is an interface.
 */
public class GameRequest {
	public static final int TYPE_GIFT = 1;
	public static final int TYPE_WISH = 2;
	public static final int RECIPIENT_STATUS_PENDING = 1;
	public static final int RECIPIENT_STATUS_ACCEPTED = 2;

	private final String requestId;
	private final Player sender;
	private final int type;
	private final byte[] data;
	private final List<Player> recipients;
	private final Map<String, Integer> recipientStatus = new HashMap<String, Integer>();

	public GameRequest(String requestId, Player sender, int type, byte[] data, List<Player> recipients) {
		this.requestId = requestId;
		this.sender = sender;
		this.type = type;
		this.data = data;
		this.recipients = recipients;
		for (Player recipient : recipients) recipientStatus.put(recipient.getPlayerId(), RECIPIENT_STATUS_PENDING);
	}

	public String getRequestId() {
		return requestId;
	}

	public Player getSender() {
		return sender;
	}

	public int getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}

	public List<Player> getRecipients() {
		return recipients;
	}

	public int getRecipientStatus(String playerId) {
		Integer status = recipientStatus.get(playerId);
		return status == null ? 0 : status;
	}

	/** A request is consumed by the recipient who accepted it. */
	public boolean isConsumed(String playerId) {
		return getRecipientStatus(playerId) == RECIPIENT_STATUS_ACCEPTED;
	}

	/**
	 * The Play Games type has no accept method. Here it returns false unless the recipient is
	 * still pending, so a second accept fails.
	 */
	boolean accept(String playerId) {
		if (getRecipientStatus(playerId) != RECIPIENT_STATUS_PENDING) return false;
		recipientStatus.put(playerId, RECIPIENT_STATUS_ACCEPTED);
		return true;
	}
}
