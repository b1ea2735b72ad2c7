// Stand-in for the Google Maps Android API (Google Play services): a polygon on the map.
package com.google.android.gms.maps.model;

public final class Polygon {
	private boolean mVisible = true;

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public boolean isVisible() {
		return mVisible;
	}
}
