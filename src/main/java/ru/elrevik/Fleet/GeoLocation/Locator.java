/*
 * Finds the user's location for MainActivity. makeItFindUserLocation first checks the permission,
 * then that GPS or network location is on, and asks for whichever is missing with the request
 * codes MainActivity answers. Once both are in place it hands on the newest last known fix at once
 * and subscribes to every enabled provider. Each fix reaches onLocationChanged, which zooms only
 * on the first fix after a button press and otherwise just updates the map. Two flags stop the
 * updates from being registered twice and stop the settings screen from opening again until
 * resetIsCheckingLocationSettings is called.
 */
package ru.elrevik.Fleet.GeoLocation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

import ru.elrevik.Fleet.MainActivity;

/**
 * Finds the user through the system LocationManager and hands each location to MainActivity.
 */
public class Locator implements LocationListener
{
	/**
	 * Request codes that MainActivity's onActivityResult and onRequestPermissionsResult answer.
	 */
	public static final int REQUEST_CHECK_SETTINGS = 1;
	public static final int REQUEST_PERMISSION = 2;
	/**
	 * Minimum time between updates for each provider, in milliseconds; the distance argument is 0,
	 * so only time limits them.
	 */
	private static final long UPDATE_INTERVAL_MS = 10000;

	private final MainActivity mActivity;
	private final LocationManager mLocationManager;
	private boolean mButtonClicked = false;
	private boolean mRequestingLocationUpdates = false;
	private boolean mIsCheckingLocationSettings = false;

	public Locator(MainActivity activity) {
		mActivity = activity;
		mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * The next location found moves the camera to the user and the nearest cars.
	 */
	public void setButtonClicked() {
		mButtonClicked = true;
	}

	public void makeItFindUserLocationWithBtnClick() {
		setButtonClicked();
		makeItFindUserLocation();
	}

	/**
	 * Asks for the permission or for location to be turned on when either is missing. Otherwise
	 * hands on the last known location at once and starts the updates.
	 */
	public void makeItFindUserLocation() {
		if (!hasPermission()) {
			ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
		} else if (!isLocationEnabled()) {
			// Stops a second settings screen from being stacked while one is open; the flag stays
			// set until resetIsCheckingLocationSettings clears it.
			if (!mIsCheckingLocationSettings) {
				mIsCheckingLocationSettings = true;
				mActivity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CHECK_SETTINGS);
			}
		} else {
			Location lastLocation = getLastKnownLocation();
			if (lastLocation != null) {
				// The cached fix goes through onLocationChanged, so a pending button press uses it
				// up and zooms at once instead of waiting for a fresh fix.
				onLocationChanged(lastLocation);
			}
			startLocationUpdates();
		}
	}

	public void resetIsCheckingLocationSettings() {
		mIsCheckingLocationSettings = false;
	}

	public void startLocationUpdates() {
		// Without the flag, a second call would register the listener again for each provider;
		// stopLocationUpdates clears the flag.
		if (hasPermission() && !mRequestingLocationUpdates) {
			for (String provider : mLocationManager.getProviders(true)) {
				// With the main looper as the callback looper, onLocationChanged runs on the UI
				// thread and can touch the activity directly.
				mLocationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0, this, Looper.getMainLooper());
			}
			mRequestingLocationUpdates = true;
		}
	}

	/**
	 * Resumes the updates in onStart without asking the user for anything.
	 */
	public void startListeningLocationUpdates() {
		if (isLocationEnabled()) {
			startLocationUpdates();
		}
	}

	public void stopLocationUpdates() {
		mLocationManager.removeUpdates(this);
		mRequestingLocationUpdates = false;
	}

	public boolean isRequestingLocationUpdates() {
		return mRequestingLocationUpdates;
	}

	public void disconnectLocator() {
		stopLocationUpdates();
	}

	@Override
	public void onLocationChanged(Location location) {
		LatLng userLocation = new LatLng(location.getLatitude(), location.getLongitude());
		if (mButtonClicked) {
			// The flag is cleared before the call, so only the first fix after a press zooms and
			// later fixes take the plain map update.
			mButtonClicked = false;
			mActivity.onFoundLocationUpdateMapAndZoom(userLocation);
		} else {
			mActivity.onFoundLocationUpdateMap(userLocation);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	private boolean hasPermission() {
		return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	private boolean isLocationEnabled() {
		return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	private Location getLastKnownLocation() {
		Location best = null;
		for (String provider : mLocationManager.getProviders(true)) {
			Location location = mLocationManager.getLastKnownLocation(provider);
			// Keeps the fix with the latest timestamp across enabled providers; on a tie the
			// earlier provider stays, and the result is null when no provider has a fix.
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}
}
