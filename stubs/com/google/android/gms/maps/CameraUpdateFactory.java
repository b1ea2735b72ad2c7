// Stand-in for the Google Maps Android API (Google Play services): makes camera changes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Unlike the Maps library's, these need no maps initialisation before use.
 */
public final class CameraUpdateFactory {
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom, 0, null, 0);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(null, 0, 0, bounds, padding);
	}

	public static CameraUpdate zoomIn() {
		return new CameraUpdate(null, 0, 1, null, 0);
	}

	public static CameraUpdate zoomOut() {
		return new CameraUpdate(null, 0, -1, null, 0);
	}
}
