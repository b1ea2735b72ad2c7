// Stand-in for the Google Maps Android API (Google Play services): the stand-in map takes no
// gestures, so these settings change nothing.
package com.google.android.gms.maps;

public class UiSettings {
	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setMapToolbarEnabled(boolean enabled) {
	}
}
