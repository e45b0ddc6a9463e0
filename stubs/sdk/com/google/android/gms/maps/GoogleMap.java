// Stand-in for Google Maps' GoogleMap: keeps the markers added to it and lists them as text in
// its MapView; no map is drawn.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	private final TextView renderer;
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

	GoogleMap(TextView renderer) {
		this.renderer = renderer;
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
		StringBuilder text = new StringBuilder();
		for (MarkerOptions marker : markers) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(marker.getTitle()).append(" (").append(marker.getPosition().latitude)
					.append(", ").append(marker.getPosition().longitude).append(')');
		}
		renderer.setText(text);
	}

	/** The markers added so far, in order. */
	public List<MarkerOptions> getMarkers() {
		return markers;
	}
}
