// Stand-in for Google Play Games services (com.google.android.gms.games.request): the requests API
// (Games.Requests), answering from GamesStandIn. The inbox holds the pending requests sent to the
// signed-in player, the outbox those the player sent; accepting or dismissing one that is not pending in
// the inbox fails.
package com.google.android.gms.games.request;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStandIn;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class Requests {
	public static final int REQUEST_DIRECTION_INBOUND = 0;
	public static final int REQUEST_DIRECTION_OUTBOUND = 1;
	public static final int REQUEST_UPDATE_OUTCOME_SUCCESS = 0;
	public static final int REQUEST_UPDATE_OUTCOME_FAIL = 1;

	public interface LoadRequestsResult extends Result {
		GameRequestBuffer getRequests(int requestType);
	}

	public interface UpdateRequestsResult extends Result {
		Set<String> getRequestIds();

		int getRequestOutcome(String requestId);
	}

	public void registerRequestListener(GoogleApiClient client, OnRequestReceivedListener listener) {
		GamesStandIn.check(client);
		GamesStandIn.requestListener = listener;
	}

	public void unregisterRequestListener(GoogleApiClient client) {
		GamesStandIn.check(client);
		GamesStandIn.requestListener = null;
	}

	public int getMaxPayloadSize(GoogleApiClient client) {
		GamesStandIn.check(client);
		// A fixed value, unlike the real call, which asks the service; the real service guarantees
		// at least 2 KB.
		return 2048;
	}

	public Intent getSendIntent(GoogleApiClient client, int type, byte[] payload, int requestLifetimeDays, Bitmap icon,
			String description) {
		GamesStandIn.check(client);
		// requestLifetimeDays and icon are ignored, though the real send screen uses both.
		return new Intent("com.google.android.gms.games.SEND_REQUEST").putExtra("type", type).putExtra("data", payload)
				.putExtra("description", description);
	}

	public Intent getInboxIntent(GoogleApiClient client) {
		GamesStandIn.check(client);
		return new Intent("com.google.android.gms.games.SHOW_REQUEST_INBOX");
	}

	/** The requests picked in the inbox screen, whose ids it returns in the "requests" extra. */
	public ArrayList<GameRequest> getGameRequestsFromInboxResponse(Intent response) {
		ArrayList<GameRequest> picked = new ArrayList<GameRequest>();
		String[] ids = response.getStringArrayExtra("requests");
		for (GameRequest request : GamesStandIn.requests) {
			if (ids != null && Arrays.asList(ids).contains(request.getRequestId())) picked.add(request);
		}
		return picked;
	}

	public PendingResult<LoadRequestsResult> loadRequests(GoogleApiClient client, final int requestDirection, int types,
			int sortOrder) {
		// types and sortOrder are ignored here, so every type comes back unsorted; getRequests
		// filters by type only when it is called.
		GamesStandIn.check(client);
		final List<GameRequest> found = new ArrayList<GameRequest>();
		for (GameRequest request : GamesStandIn.requests) {
			boolean sent = request.getSender().getPlayerId().equals(GamesStandIn.playerId);
			boolean pending = request.getRecipientStatus(GamesStandIn.playerId) == GameRequest.RECIPIENT_STATUS_PENDING;
			if (requestDirection == REQUEST_DIRECTION_OUTBOUND ? sent : pending) found.add(request);
		}
		return new PendingResult<LoadRequestsResult>(new LoadRequestsResult() {
			public Status getStatus() {
				return new Status(GamesStatusCodes.STATUS_OK);
			}

			public GameRequestBuffer getRequests(int requestType) {
				List<GameRequest> ofType = new ArrayList<GameRequest>();
				for (GameRequest request : found) {
					if (request.getType() == requestType) ofType.add(request);
				}
				return new GameRequestBuffer(ofType);
			}
		});
	}

	public PendingResult<UpdateRequestsResult> acceptRequest(GoogleApiClient client, String requestId) {
		GamesStandIn.check(client);
		GameRequest request = find(requestId);
		return update(requestId, request != null && request.accept(GamesStandIn.playerId));
	}

	public PendingResult<UpdateRequestsResult> dismissRequest(GoogleApiClient client, String requestId) {
		GamesStandIn.check(client);
		GameRequest request = find(requestId);
		boolean dismissed = request != null && request.getRecipientStatus(GamesStandIn.playerId) == GameRequest.RECIPIENT_STATUS_PENDING;
		// Removes the request for every recipient, unlike a real dismissal, which only takes it
		// out of the signed-in player's inbox.
		if (dismissed) GamesStandIn.requests.remove(request);
		return update(requestId, dismissed);
	}

	private static GameRequest find(String requestId) {
		if (GamesStandIn.networkError) return null;
		for (GameRequest request : GamesStandIn.requests) {
			if (request.getRequestId().equals(requestId)) return request;
		}
		return null;
	}

	private static PendingResult<UpdateRequestsResult> update(final String requestId, final boolean success) {
		final boolean failed = GamesStandIn.networkError;
		return new PendingResult<UpdateRequestsResult>(new UpdateRequestsResult() {
			public Status getStatus() {
				return new Status(failed ? GamesStatusCodes.STATUS_NETWORK_ERROR_NO_DATA : GamesStatusCodes.STATUS_OK);
			}

			public Set<String> getRequestIds() {
				return failed ? Collections.<String>emptySet() : Collections.singleton(requestId);
			}

			public int getRequestOutcome(String id) {
				return success ? REQUEST_UPDATE_OUTCOME_SUCCESS : REQUEST_UPDATE_OUTCOME_FAIL;
			}
		});
	}
}
