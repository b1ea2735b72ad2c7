/*
 * Runs Locator inside MainActivity with Robolectric's LocationManager shadow. Each test grants or
 * withholds the permission on the application, gives fixes as last known or simulated locations,
 * and reads the user marker and the camera target. The tests cover the navigation button's zoom,
 * the permission request on the first fetch, listeners following stop and start, and the settings
 * screen opening only once until its result comes back.
 */
package ru.elrevik.Fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocatorTest {

	private static Location at(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// A current timestamp makes this fix the newest when Locator compares last known
		// locations.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static Marker userMarker(MapScreen screen) {
		for (Marker marker : screen.map.getMarkers()) {
			// The user marker is told apart from car and station pins by its icon resource; null
			// means it is not on the map.
			if (marker.getIcon() != null && marker.getIcon().getResourceId() == R.mipmap.main_google_location_marker) {
				return marker;
			}
		}
		return null;
	}

	@Test
	public void navigationButtonZoomsToUserAndThreeNearestCarsWhileStarted() throws Exception {
		// The permission is granted before start, so the button goes straight to locating instead
		// of asking for it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		try (MapScreen screen = MapScreen.started()) {
			ShadowLocationManager locations = shadowOf((LocationManager) screen.activity.getSystemService(Context.LOCATION_SERVICE));
			locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(55.7600, 37.6200));

			screen.click(R.id.main_btn_navigation);

			assertEquals(new LatLng(55.7600, 37.6200), userMarker(screen).getPosition());
			// The user and cars 102, 101 and 103; car 104 is the farthest and left out.
			LatLng centre = screen.map.getCameraPosition().target;
			assertEquals(55.76295, centre.latitude, 1e-9);
			assertEquals(37.60785, centre.longitude, 1e-9);

			locations.simulateLocation(at(55.7650, 37.6100));
			MapScreen.idle();
			assertEquals(new LatLng(55.7650, 37.6100), userMarker(screen).getPosition());
			// Only the first fix after a press zooms; this later fix takes the plain map update,
			// so the marker moves but the camera keeps its centre.
			assertEquals(55.76295, screen.map.getCameraPosition().target.latitude, 1e-9);

			// Stopping the activity must remove every listener, and starting it again must
			// register them anew.
			screen.controller.pause().stop();
			assertTrue(locations.getLocationUpdateListeners().isEmpty());
			screen.controller.start().resume();
			assertTrue(!locations.getLocationUpdateListeners().isEmpty());
		}
	}

	@Test
	public void firstFetchAsksPermissionThenZoomsOnceGranted() throws Exception {
		try (MapScreen screen = MapScreen.started()) {
			ShadowActivity.PermissionsRequest request = shadowOf(screen.activity).getLastRequestedPermission();
			// 2 is Locator.REQUEST_PERMISSION; the first fetch asks for the permission because it
			// was never granted.
			assertEquals(2, request.requestCode);
			assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
			// After the grant is answered, the simulated fix must lead to the same centre as the
			// button case, so a grant leads to a zoom.
			screen.activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
			shadowOf((LocationManager) screen.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at(55.7600, 37.6200));
			MapScreen.idle();

			assertEquals(55.76295, screen.map.getCameraPosition().target.latitude, 1e-9);
		}
	}

	@Test
	public void locationOffOpensTheSettingsOnceUntilTheyAnswer() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		try (MapScreen screen = MapScreen.started()) {
			// With location off, the button must open the location settings with request code 1,
			// Locator.REQUEST_CHECK_SETTINGS.
			shadowOf((LocationManager) screen.activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
			screen.click(R.id.main_btn_navigation);
			ShadowActivity.IntentForResult settings = shadowOf(screen.activity).getNextStartedActivityForResult();
			assertEquals(1, settings.requestCode);
			assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

			// A second press while the settings are still open starts nothing, because the
			// checking flag is still set.
			screen.click(R.id.main_btn_navigation);
			assertNull(shadowOf(screen.activity).getNextStartedActivityForResult());

			// Any result, even a cancelled one, must clear the flag, so the next press opens the
			// settings again.
			shadowOf(screen.activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
			screen.click(R.id.main_btn_navigation);
			assertEquals(1, shadowOf(screen.activity).getNextStartedActivityForResult().requestCode);
		}
	}
}
