/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate (not served): where
 * GoogleMap.moveCamera puts the map's centre.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;

	CameraUpdate(LatLng target) {
		this.target = target;
	}
}
