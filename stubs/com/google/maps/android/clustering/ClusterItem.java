// Stand-in for android-maps-utils' clustering, which sits on the real Google Maps classes.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
	LatLng getPosition();
}
