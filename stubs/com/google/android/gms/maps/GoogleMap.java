/*
 * Stand-in for the Google Maps SDK, which needs Google Play services and an API key and does not
 * run here. It draws nothing: it keeps what the map would show, for tests to read.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	/** The markers on the map, in the order they were added. */
	public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	/** Where the camera shows; null until it is moved. */
	public CameraUpdate camera;
	public boolean myLocationEnabled;

	public void clear() {
		markers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		markers.add(options);
		return new Marker();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	/**
	 * Sets the camera at once, whereas the SDK's GoogleMap moves it over time.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}
}
