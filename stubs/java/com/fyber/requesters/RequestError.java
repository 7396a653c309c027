// Stand-in for the Fyber SDK's request errors (see com.fyber.Fyber).
package com.fyber.requesters;

public enum RequestError {
	SDK_NOT_STARTED("The Fyber SDK has not been started"),
	INVALID_REQUEST("Invalid request: the app id is empty");

	private final String description;

	RequestError(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	/** Not part of the SDK's API: the error a request meets now, or null when the SDK can answer it. */
	static RequestError check() {
		String appId = com.fyber.Fyber.getStartedAppId();
		if (appId == null) return SDK_NOT_STARTED;
		if (appId.length() == 0) return INVALID_REQUEST;
		return null;
	}
}
