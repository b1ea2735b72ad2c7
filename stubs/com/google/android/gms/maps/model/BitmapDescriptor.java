// Stand-in for the Google Maps Android API (Google Play services): a marker image.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	private final Bitmap mBitmap;
	private final int mResourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		mBitmap = bitmap;
		mResourceId = resourceId;
	}

	/** The bitmap given to fromBitmap, or null for a resource image. */
	public Bitmap getBitmap() {
		return mBitmap;
	}

	public int getResourceId() {
		return mResourceId;
	}
}
