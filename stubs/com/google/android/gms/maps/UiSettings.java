// Stand-in for the Google Maps Android API (Google Play services): keeps the gesture settings.
package com.google.android.gms.maps;

public class UiSettings {
	private boolean mRotateGesturesEnabled = true;
	private boolean mMapToolbarEnabled = true;

	public void setRotateGesturesEnabled(boolean enabled) {
		mRotateGesturesEnabled = enabled;
	}

	public void setMapToolbarEnabled(boolean enabled) {
		mMapToolbarEnabled = enabled;
	}
}
