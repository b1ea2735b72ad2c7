// Stand-in for the Google Maps Android API (Google Play services), which this machine cannot run:
// the map keeps its markers, polygons, camera, padding and traffic flag and draws nothing itself.
package com.google.android.gms.maps;

import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	private static final float MIN_ZOOM = 2f;
	private static final float MAX_ZOOM = 21f;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition cameraPosition);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	View mView;
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<>();
	private final List<Polygon> mPolygons = new ArrayList<>();
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
	private final int[] mPadding = new int[4];
	private boolean mTrafficEnabled = false;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnCameraChangeListener mOnCameraChangeListener;

	/** The stand-in draws no map, so it has only the one type. */
	public void setMapType(int mapType) {
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	/** The map is ready as soon as it exists, so the callback runs at once. */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		callback.onMapLoaded();
	}

	public void moveCamera(CameraUpdate update) {
		DisplayMetrics metrics = mView.getResources().getDisplayMetrics();
		int width = mView.getWidth() > 0 ? mView.getWidth() : metrics.widthPixels;
		int height = mView.getHeight() > 0 ? mView.getHeight() : metrics.heightPixels;
		CameraPosition position = update.apply(mCameraPosition,
				(int) ((width - mPadding[0] - mPadding[2]) / metrics.density),
				(int) ((height - mPadding[1] - mPadding[3]) / metrics.density), metrics.density);
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
		mCameraPosition = new CameraPosition(position.target, zoom);
		if (mOnCameraChangeListener != null) {
			mOnCameraChangeListener.onCameraChange(mCameraPosition);
		}
	}

	/** The stand-in has no animation: the camera gets there at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(mMarkers, options);
		mMarkers.add(marker);
		return marker;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon();
		mPolygons.add(polygon);
		return polygon;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		mPadding[0] = left;
		mPadding[1] = top;
		mPadding[2] = right;
		mPadding[3] = bottom;
	}

	public void setTrafficEnabled(boolean enabled) {
		mTrafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return mTrafficEnabled;
	}

	/** What the map shows, for the host program that looks at it. */
	public List<Marker> getMarkers() {
		return new ArrayList<>(mMarkers);
	}

	public List<Polygon> getPolygons() {
		return mPolygons;
	}

	public int[] getPadding() {
		return mPadding.clone();
	}

	/** A tap on a marker: only a set marker-click listener hears it. */
	public boolean clickMarker(Marker marker) {
		return mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
	}
}
