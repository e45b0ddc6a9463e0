/*
 * Shows a dialog whose whole content is a map, with one marker at a location given beforehand.
 * setLocation stores the coordinates, onCreateView builds a MapView and asks for its map
 * asynchronously, and onMapReady drops the marker once the map arrives.
 */
package com.android.shoppy.view.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A dialog with a map that marks the given location.
 */
public class MapDialogFragment extends DialogFragment implements OnMapReadyCallback {

	/**
	 * Boxed values that stay null until setLocation runs.
	 */
	private Double latitude;
	private Double longitude;

	/**
	 * Must be called before the map is ready, because onMapReady unboxes both fields into the
	 * primitive doubles LatLng takes.
	 */
	public void setLocation(Double latitude, Double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MapView mapView = new MapView(getActivity());
		mapView.getMapAsync(this);
		return mapView;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Runs on the map's callback after getMapAsync, using whatever coordinates were set by
		// then.
		googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title("Marker"));
	}
}
