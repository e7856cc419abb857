/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate (not served): a move of
 * the map's centre, which the stand-in map (a list of its markers) has no use for.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	CameraUpdate(LatLng target) {
	}
}
