// Stand-in for the Google Maps Android API (Google Play services): a marker on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> mMapMarkers;
	private final LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;
	private BitmapDescriptor mIcon;

	/** Made by GoogleMap.addMarker, which hands in its list of markers. */
	public Marker(List<Marker> mapMarkers, MarkerOptions options) {
		mMapMarkers = mapMarkers;
		mPosition = options.mPosition;
		mTitle = options.mTitle;
		mSnippet = options.mSnippet;
		mIcon = options.mIcon;
	}

	public void remove() {
		mMapMarkers.remove(this);
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon;
	}
}
