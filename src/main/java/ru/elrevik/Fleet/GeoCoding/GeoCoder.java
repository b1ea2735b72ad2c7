package ru.elrevik.Fleet.GeoCoding;

import android.location.Address;
import android.location.Geocoder;

import java.util.List;

import ru.elrevik.Fleet.AnalyticsApplication;

public class GeoCoder
{
	/**
	 * Reverse geocoding of a point. Blocks on the network, so it runs off the main thread. Returns
	 * the first address line, or null when there is none or the lookup fails.
	 */
	public static String getAddressByCoordinates(double longitude, double latitude) {
		try {
			List<Address> addresses = new Geocoder(AnalyticsApplication.getAppContext()).getFromLocation(latitude, longitude, 1);
			if (addresses != null && !addresses.isEmpty()) {
				return addresses.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
