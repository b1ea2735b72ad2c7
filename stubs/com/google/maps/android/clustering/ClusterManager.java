// Stand-in for android-maps-utils' clustering, which sits on the real Google Maps classes: the
// app names only the manager's type and its two listener interfaces.
package com.google.maps.android.clustering;

public class ClusterManager<T extends ClusterItem> {
	public interface OnClusterClickListener<T extends ClusterItem> {
		boolean onClusterClick(Cluster<T> cluster);
	}

	public interface OnClusterItemClickListener<T extends ClusterItem> {
		boolean onClusterItemClick(T item);
	}
}
