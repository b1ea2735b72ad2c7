// Stand-in for the Google Maps Android API (Google Play services): a polygon on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
	private final List<LatLng> mPoints;
	private boolean mVisible = true;

	public Polygon(PolygonOptions options) {
		mPoints = new ArrayList<>(options.mPoints);
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public boolean isVisible() {
		return mVisible;
	}
}
