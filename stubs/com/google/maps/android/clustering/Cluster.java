// Stand-in for android-maps-utils' clustering, which sits on the real Google Maps classes.
package com.google.maps.android.clustering;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
	Collection<T> getItems();

	int getSize();
}
