/*
 * Stand-in for the Google Maps SDK, which needs Google Play services and an API key and does not
 * run here. It draws nothing: it keeps what the map would show, for tests to read.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	/** The drawable's id, or 0 for a bitmap. */
	public final int resourceId;
	public final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}
}
