// Stand-in for the Google Maps Android API (Google Play services): what a new polygon shows. The
// stand-in map draws nothing, so the points and colours are taken and not kept.
package com.google.android.gms.maps.model;

public final class PolygonOptions {
	public PolygonOptions add(LatLng... points) {
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		return this;
	}

	public PolygonOptions fillColor(int color) {
		return this;
	}
}
