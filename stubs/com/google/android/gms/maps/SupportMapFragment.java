/*
 * Stand-in for the Google Maps SDK, which needs Google Play services and an API key and does not
 * run here. It draws nothing: it keeps what the map would show, for tests to read.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();
	private OnMapReadyCallback pending;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (pending != null) {
			pending.onMapReady(map);
			pending = null;
		}
	}

	/** Hands the map to the callback once the fragment's view exists. */
	public void getMapAsync(OnMapReadyCallback callback) {
		if (getView() != null) {
			callback.onMapReady(map);
		} else {
			// A second call before the view exists replaces the first callback, whereas the SDK
			// calls back every caller.
			pending = callback;
		}
	}
}
