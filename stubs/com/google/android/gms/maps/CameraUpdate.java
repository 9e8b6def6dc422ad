/*
 * Stand-in for the Google Maps SDK, which needs Google Play services and an API key and does not
 * run here. It draws nothing: it keeps what the map would show, for tests to read.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	public final LatLng target;
	public final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
