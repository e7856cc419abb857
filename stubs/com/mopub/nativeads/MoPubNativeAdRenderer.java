/*
 * Stand-in for MoPub's com.mopub.nativeads.MoPubNativeAdRenderer: draws a native ad into the views
 * that the ViewBinder names. The stand-in shows no ads.
 */
package com.mopub.nativeads;

public class MoPubNativeAdRenderer implements MoPubAdRenderer {

	public MoPubNativeAdRenderer(ViewBinder viewBinder) {
	}
}
