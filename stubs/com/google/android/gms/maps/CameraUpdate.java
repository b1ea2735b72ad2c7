// Stand-in for the Google Maps Android API (Google Play services): one camera change.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	private final LatLng mTarget;
	private final float mZoom;
	private final float mZoomBy;
	private final LatLngBounds mBounds;
	private final int mPadding;

	CameraUpdate(LatLng target, float zoom, float zoomBy, LatLngBounds bounds, int padding) {
		mTarget = target;
		mZoom = zoom;
		mZoomBy = zoomBy;
		mBounds = bounds;
		mPadding = padding;
	}

	/**
	 * The camera after this update. Bounds are fitted into the map area less the padding, in Web
	 * Mercator, where the whole world is 256 dp wide at zoom 0.
	 */
	CameraPosition apply(CameraPosition current, int widthDp, int heightDp, float density) {
		if (mBounds != null) {
			double lngSpan = mBounds.northeast.longitude - mBounds.southwest.longitude;
			double ySpan = mercatorY(mBounds.northeast.latitude) - mercatorY(mBounds.southwest.latitude);
			double padding = mPadding / density;
			double zoomX = log2(Math.max(widthDp - 2 * padding, 1) / 256.0 * 360.0 / lngSpan);
			double zoomY = log2(Math.max(heightDp - 2 * padding, 1) / 256.0 * 2 * Math.PI / ySpan);
			return new CameraPosition(mBounds.getCenter(), (float) Math.min(zoomX, zoomY));
		}
		if (mTarget != null) {
			return new CameraPosition(mTarget, mZoom);
		}
		return new CameraPosition(current.target, current.zoom + mZoomBy);
	}

	private static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 * Math.log((1 + sin) / (1 - sin));
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
