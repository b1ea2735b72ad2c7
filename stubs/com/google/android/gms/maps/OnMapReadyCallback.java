// Stand-in for the Google Maps Android API (Google Play services), which this machine cannot run.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
