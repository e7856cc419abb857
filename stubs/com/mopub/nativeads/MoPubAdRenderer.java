/*
 * Stand-in for MoPub's com.mopub.nativeads.MoPubAdRenderer: draws an ad row. The stand-in shows no ads.
 */
package com.mopub.nativeads;

public interface MoPubAdRenderer {
}
