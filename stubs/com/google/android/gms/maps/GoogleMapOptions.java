/*
 * Stand-in for Google Play services' com.google.android.gms.maps.GoogleMapOptions (not served). The
 * options are kept; the plain stand-in map looks the same either way.
 */
package com.google.android.gms.maps;

public final class GoogleMapOptions {

	private boolean liteMode;
	private boolean mapToolbarEnabled = true;

	public GoogleMapOptions liteMode(boolean enabled) {
		liteMode = enabled;
		return this;
	}

	public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
		mapToolbarEnabled = enabled;
		return this;
	}
}
