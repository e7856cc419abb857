/*
 * Stand-in for Google Play services' com.google.android.gms.maps.MapView (not served). No map tiles:
 * a plain text view that lists the map's markers (title and position), so the user can still see
 * where the place is.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {

	private final TextView text;
	private final GoogleMap map;

	public MapView(Context context, GoogleMapOptions options) {
		super(context);
		text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setPadding(16, 16, 16, 16);
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		map = new GoogleMap(text);
	}

	public GoogleMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
