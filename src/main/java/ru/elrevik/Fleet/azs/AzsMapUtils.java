/*
 * Places fuel-station markers for two providers on a GoogleMap and keeps the marker handles so
 * they can later be removed or given another icon. Station lists come from the application's
 * model, and each provider's markers are stored in mAzsMarkers under the key "delimobil" or
 * "car5", the same string used for its preference toggle and icon lookup. The add methods clear
 * that key's stored markers before drawing new ones, the remove methods take the markers off the
 * map and drop the key, and the change methods swap icons on markers already stored. The small
 * variants request icon size 8, the others 16.
 */
package ru.elrevik.Fleet.azs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import ru.elrevik.Fleet.AnalyticsApplication;
import ru.elrevik.Fleet.Utils;

public class AzsMapUtils {
    /**
     * Maps a provider key to the markers currently drawn for it; the key is absent when nothing
     * has been added or after removal.
     */
    private HashMap<String, ArrayList<Marker>> mAzsMarkers = new HashMap<>();
    private SharedPreferences mPreferences;
    private GoogleMap mMap;
    private Activity mActivity;


    public AzsMapUtils (Activity activity, GoogleMap googleMap){
        this.mMap = googleMap;
        this.mActivity = activity;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
    }

    public void addDelimobilAzsToTheMap(){
        // A provider with no stored toggle is shown, because the default is true. When the toggle
        // is off nothing is added, and any markers already stored for the key stay on the map.
        if (mPreferences.getBoolean("delimobil", true)) {
            ArrayList<Marker> deliAzsMarkers = new ArrayList<Marker>();
            MarkerOptions deliAzsMarkerOptions;
            BitmapDescriptor delimobilAzsIcon;
            AnalyticsApplication app = (AnalyticsApplication) mActivity.getApplication();
            ArrayList<AzsInfo> deliAzsArray = app.model.getDeliAzsList();
            // Removing first keeps one set of markers per key; without it, a second add call would
            // overwrite the map entry and leave the first set drawn with no reference left to
            // remove it.
            this.removeDeliAzsFromMap();
            // One icon descriptor is built per call and shared by every marker in this set.
            delimobilAzsIcon = Utils.getAzsIcon("delimobil", 16);
            for (AzsInfo deliAzs : deliAzsArray) {
                deliAzsMarkerOptions = new MarkerOptions().
                        position(deliAzs.getPosition()).
                        icon(delimobilAzsIcon).
                        title(deliAzs.getName()).
                        snippet(deliAzs.getAddress());
                // addMarker returns the Marker handle that the remove and change methods later act
                // on; title and snippet carry the station name and address shown in the marker's
                // info window.
                deliAzsMarkers.add(mMap.addMarker(deliAzsMarkerOptions));
            }
            mAzsMarkers.put("delimobil", deliAzsMarkers);
        }
    }

    /**
     * Same steps as addDelimobilAzsToTheMap except for the icon size, 8 instead of 16.
     */
    public void addSmallDelimobilAzsToTheMap(){
        if (mPreferences.getBoolean("delimobil", true)) {
            ArrayList<Marker> deliAzsMarkers = new ArrayList<Marker>();
            MarkerOptions deliAzsMarkerOptions;
            BitmapDescriptor delimobilAzsIcon;
            AnalyticsApplication app = (AnalyticsApplication) mActivity.getApplication();
            ArrayList<AzsInfo> deliAzsArray = app.model.getDeliAzsList();
            this.removeDeliAzsFromMap();
            delimobilAzsIcon = Utils.getAzsIcon("delimobil", 8);
            for (AzsInfo deliAzs : deliAzsArray) {
                deliAzsMarkerOptions = new MarkerOptions().
                        position(deliAzs.getPosition()).
                        icon(delimobilAzsIcon).
                        title(deliAzs.getName()).
                        snippet(deliAzs.getAddress());
                deliAzsMarkers.add(mMap.addMarker(deliAzsMarkerOptions));
            }
            mAzsMarkers.put("delimobil", deliAzsMarkers);
        }
    }

    /**
     * Car5 counterpart of addSmallDelimobilAzsToTheMap, reading getCar5AzsList and the "car5"
     * toggle with icon size 8.
     */
    public void addSmallCar5AzsToTheMap(){
        if (mPreferences.getBoolean("car5", true)) {
            ArrayList<Marker> car5AzsMarkers = new ArrayList<Marker>();
            MarkerOptions car5AzsMarkerOptions;
            BitmapDescriptor car5AzsIcon;
            AnalyticsApplication app = (AnalyticsApplication) mActivity.getApplication();
            ArrayList<AzsInfo> car5AzsArray = app.model.getCar5AzsList();
            this.removeCar5AzsFromMap();
            car5AzsIcon = Utils.getAzsIcon("car5", 8);
            for (AzsInfo car5Azs : car5AzsArray) {
                car5AzsMarkerOptions = new MarkerOptions().
                        position(car5Azs.getPosition()).
                        icon(car5AzsIcon).
                        title(car5Azs.getName()).
                        snippet(car5Azs.getAddress());
                car5AzsMarkers.add(mMap.addMarker(car5AzsMarkerOptions));
            }
            mAzsMarkers.put("car5", car5AzsMarkers);
        }
    }

    public void addCar5AzsToTheMap(){
        if (mPreferences.getBoolean("car5", true)) {
            ArrayList<Marker> car5AzsMarkers = new ArrayList<Marker>();
            MarkerOptions car5AzsMarkerOptions;
            BitmapDescriptor car5AzsIcon;
            AnalyticsApplication app = (AnalyticsApplication) mActivity.getApplication();
            ArrayList<AzsInfo> car5AzsArray = app.model.getCar5AzsList();
            this.removeCar5AzsFromMap();
            car5AzsIcon = Utils.getAzsIcon("car5", 16);
            for (AzsInfo car5Azs : car5AzsArray) {
                car5AzsMarkerOptions = new MarkerOptions().
                        position(car5Azs.getPosition()).
                        icon(car5AzsIcon).
                        title(car5Azs.getName()).
                        snippet(car5Azs.getAddress());
                car5AzsMarkers.add(mMap.addMarker(car5AzsMarkerOptions));
            }
            mAzsMarkers.put("car5", car5AzsMarkers);
        }
    }

    /**
     * Does nothing when no markers are stored for the key; otherwise each Marker.remove takes one
     * off the map, and the key is then dropped so later change calls find nothing to update.
     */
    public void removeDeliAzsFromMap(){
        if (mAzsMarkers.containsKey("delimobil")) {
            for (Marker azs : mAzsMarkers.get("delimobil")) {
                azs.remove();
            }
            mAzsMarkers.remove("delimobil");
        }
    }

    public void removeCar5AzsFromMap(){
        if (mAzsMarkers.containsKey("car5")) {
            for (Marker azs : mAzsMarkers.get("car5")) {
                azs.remove();
            }
            mAzsMarkers.remove("car5");
        }
    }

    /**
     * Only markers already stored are changed, keeping their positions and texts; with no
     * "delimobil" entry the call has no effect, and a later add uses whatever size that add method
     * requests.
     */
    public void changeSmallDelimobilAzsPins(){
        if (mAzsMarkers.containsKey("delimobil")) {
            BitmapDescriptor delimobilSmallAzsIcon = Utils.getAzsIcon("delimobil", 8);
            for (Marker azs : mAzsMarkers.get("delimobil")) {
                azs.setIcon(delimobilSmallAzsIcon);
            }
        }
    }

    public void changeNormalDelimobilAzsPins(){
        if (mAzsMarkers.containsKey("delimobil")) {
            BitmapDescriptor delimobilNormalAzsIcon = Utils.getAzsIcon("delimobil", 16);
            for (Marker azs : mAzsMarkers.get("delimobil")) {
                azs.setIcon(delimobilNormalAzsIcon);
            }
        }
    }

    public void changeSmallCar5AzsPins(){
        if (mAzsMarkers.containsKey("car5")) {
            BitmapDescriptor car5SmallAzsIcon = Utils.getAzsIcon("car5", 8);
            for (Marker azs : mAzsMarkers.get("car5")) {
                azs.setIcon(car5SmallAzsIcon);
            }
        }
    }

    public void changeNormalCar5AzsPins(){
        if (mAzsMarkers.containsKey("car5")) {
            BitmapDescriptor car5NormalAzsIcon = Utils.getAzsIcon("car5", 16);
            for (Marker azs : mAzsMarkers.get("car5")) {
                azs.setIcon(car5NormalAzsIcon);
            }
        }
    }
}
