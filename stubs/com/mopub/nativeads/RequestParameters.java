/*
 * Stand-in for MoPub's com.mopub.nativeads.RequestParameters: targeting of an ad request (none set).
 */
package com.mopub.nativeads;

public class RequestParameters {

	private RequestParameters() {
	}

	public static final class Builder {
		public RequestParameters build() {
			return new RequestParameters();
		}
	}
}
