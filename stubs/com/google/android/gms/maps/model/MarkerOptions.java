/*
 * Stand-in for the Google Maps SDK, which needs Google Play services and an API key and does not
 * run here. It draws nothing: it keeps what the map would show, for tests to read.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	public LatLng position;
	public BitmapDescriptor icon;
	public float rotation;
	public boolean flat;
	public String title;
	public String snippet;
	public float anchorU = 0.5f;
	public float anchorV = 1f;

	public MarkerOptions position(LatLng latLng) {
		position = latLng;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor descriptor) {
		icon = descriptor;
		return this;
	}

	public MarkerOptions rotation(float degrees) {
		rotation = degrees;
		return this;
	}

	public MarkerOptions flat(boolean isFlat) {
		flat = isFlat;
		return this;
	}

	public MarkerOptions title(String text) {
		title = text;
		return this;
	}

	public MarkerOptions snippet(String text) {
		snippet = text;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}
}
