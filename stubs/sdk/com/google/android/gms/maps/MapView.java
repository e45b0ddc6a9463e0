// Stand-in for Google Maps' MapView: a view holding one GoogleMap, which renders its markers as
// text. The map is ready at once, so getMapAsync calls back before it returns.
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {

	private final GoogleMap map;

	public MapView(Context context) {
		super(context);
		TextView renderer = new TextView(context);
		addView(renderer);
		map = new GoogleMap(renderer);
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		callback.onMapReady(map);
	}
}
