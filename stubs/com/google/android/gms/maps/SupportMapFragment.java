// Stand-in for the Google Maps Android API (Google Play services), which this machine cannot run:
// a support Fragment whose map area is drawn plain and whose GoogleMap only keeps state.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mapArea = new View(inflater.getContext());
		mapArea.setBackgroundColor(0xFFEAE6DC);
		mMap.mView = mapArea;
		return mapArea;
	}

	/** Hands the map to the callback on the main thread, as the real map does once it is ready. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(mMap);
			}
		});
	}
}
