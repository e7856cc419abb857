/*
 * Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (not served): the map of a
 * stand-in MapView. It keeps its markers and shows each as a line "title (latitude, longitude)" in
 * the view.
 */
package com.google.android.gms.maps;

import android.text.TextUtils;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	private final TextView view;
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

	GoogleMap(TextView view) {
		this.view = view;
	}

	public void clear() {
		markers.clear();
		show();
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
		show();
	}

	public void moveCamera(CameraUpdate update) {
	}

	private void show() {
		final List<String> lines = new ArrayList<String>();
		for (MarkerOptions marker : markers) {
			final String position = marker.getPosition() == null ? ""
					: "(" + marker.getPosition().latitude + ", " + marker.getPosition().longitude + ")";
			lines.add(TextUtils.isEmpty(marker.getTitle()) ? position : marker.getTitle() + " " + position);
		}
		view.setText(TextUtils.join("\n", lines));
	}
}
