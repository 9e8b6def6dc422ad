/*
 * Stand-in for the Google Maps SDK, which needs Google Play services and an API key and does not
 * run here. It draws nothing: it keeps what the map would show, for tests to read.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
