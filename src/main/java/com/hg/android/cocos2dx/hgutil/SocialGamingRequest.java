/*
 * Holds one request between two players: module, request, sender and recipient identifiers, an int
 * type, a byte payload and a consumed flag, all set once by the constructor. Only the request
 * identifier can be read back, and createNativeRequest passes every field, in constructor order,
 * to SocialGamingManager.createNativeRequest.
 */
package com.hg.android.cocos2dx.hgutil;

/**
 * A gift or wish request (type 1 or 2) between two players. createNativeRequest hands it to the
 * native side through SocialGamingManager.
 */
public class SocialGamingRequest {
	private String moduleIdentifier;
	private String requestIdentifier;
	private String senderIdentifier;
	private String recipientIdentifier;
	private int type;
	/**
	 * Stored by reference as given, so the native call receives the caller's own array.
	 */
	private byte[] data;
	private boolean consumed;

	public SocialGamingRequest(String moduleIdentifier, String requestIdentifier, String senderIdentifier, String recipientIdentifier, int type, byte[] data, boolean consumed) {
		this.moduleIdentifier = moduleIdentifier;
		this.requestIdentifier = requestIdentifier;
		this.senderIdentifier = senderIdentifier;
		this.recipientIdentifier = recipientIdentifier;
		this.type = type;
		this.data = data;
		this.consumed = consumed;
	}

	public String getRequestIdentifier() {
		return requestIdentifier;
	}

	public void createNativeRequest() {
		SocialGamingManager.createNativeRequest(moduleIdentifier, requestIdentifier, senderIdentifier, recipientIdentifier, type, data, consumed);
	}
}
