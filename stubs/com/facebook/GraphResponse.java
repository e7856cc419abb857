/*
 * Stand-in for the Facebook SDK's com.facebook.GraphResponse: the outcome of a Graph request.
 */
package com.facebook;

public final class GraphResponse {

	private final FacebookRequestError error;

	GraphResponse(FacebookRequestError error) {
		this.error = error;
	}

	/** Null when the request succeeded. */
	public FacebookRequestError getError() {
		return error;
	}
}
