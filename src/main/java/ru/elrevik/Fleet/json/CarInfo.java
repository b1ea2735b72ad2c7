/*
 * Data holder for one car on the map, with public fields that start at zeros, empty nested
 * objects, or null for strings. It implements ClusterItem so the maps clustering library can group
 * cars by the position that getPosition builds from Latitude and Longitude.
 */
package ru.elrevik.Fleet.json;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;

public class CarInfo implements ClusterItem {

    public CarInfo(){} //Empty constructor

    public int id = 0;
    public String sImageUrl;
    public String sLicensePlate;
    public String sModelName;
    public String sColorName;
    public int fuelLevel = 0;
    public int gasPercent = 0;
    public double Latitude = 0.0;
    public double Longitude = 0.0;
    public boolean bIsCargo = false;
    public Pin mPin = new Pin();
    public String sPinUrl;
    public ArrayList<Promos> mPromos = new ArrayList<Promos>();

    public String sAdditionalText;

    public Provider provider = new Provider();
    public Price price = new Price();

    public String sFreeParkTimeText;
    public String sFreeParkPriceText;

    public String sZoneConstraintText;
    public String sDriveConstraintText;
    public String sRefuelText;

    //ClusterItem overriding
    @Override
    public LatLng getPosition() {
        // A new LatLng is built on every call, so changes to Latitude or Longitude show up in the
        // next position read.
        return new LatLng(Latitude, Longitude);
    }
}
