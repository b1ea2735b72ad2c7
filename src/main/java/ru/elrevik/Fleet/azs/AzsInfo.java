package ru.elrevik.Fleet.azs;

import com.google.android.gms.maps.model.LatLng;

/**
 * One fuel station, as Gson reads it from delimobil_azs.json or car5_azs.json.
 */
public class AzsInfo {
    private String name;
    private String address;
    private double latitude;
    private double longitude;

    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
