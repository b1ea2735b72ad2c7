// Stand-in for the Google Maps Android API (Google Play services): what a new polygon shows.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolygonOptions {
	final List<LatLng> mPoints = new ArrayList<>();
	int mStrokeColor;
	int mFillColor;

	public PolygonOptions add(LatLng... points) {
		mPoints.addAll(Arrays.asList(points));
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		mStrokeColor = color;
		return this;
	}

	public PolygonOptions fillColor(int color) {
		mFillColor = color;
		return this;
	}
}
