/*
 * Stand-in for MoPub's com.mopub.nativeads.MoPubNativeAdPositioning: where ads go in a list. With
 * the stand-in no ads are placed anywhere.
 */
package com.mopub.nativeads;

public final class MoPubNativeAdPositioning {

	private MoPubNativeAdPositioning() {
	}

	/** Positions chosen by the ad server. */
	public static class MoPubServerPositioning {
		MoPubServerPositioning() {
		}
	}

	public static MoPubServerPositioning serverPositioning() {
		return new MoPubServerPositioning();
	}
}
