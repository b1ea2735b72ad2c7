/*
 * Holds two car lists, a full one and a filtered one, each a CopyOnWriteArrayList whose iteration
 * works on a snapshot and does not fail if the list is modified meanwhile. Getters hand out the
 * live lists and setters swap in new ones, and getCarById searches only the filtered list.
 */
package ru.elrevik.Fleet.json;

import java.util.concurrent.CopyOnWriteArrayList;

public class ElreVikJsonArray {

    private CopyOnWriteArrayList<CarInfo> mElreVikJsonArray = new CopyOnWriteArrayList<CarInfo>();
    private CopyOnWriteArrayList<CarInfo> mElreVikJsonArrayFiltered = new CopyOnWriteArrayList<CarInfo>();

    public ElreVikJsonArray() {}

    public CopyOnWriteArrayList<CarInfo> getElreVikJsonArray() {
        return mElreVikJsonArray;
    }

    public void setElreVikJsonArray(CopyOnWriteArrayList<CarInfo> mElreVikJsonArray) {
        this.mElreVikJsonArray = mElreVikJsonArray;
    }

    public CopyOnWriteArrayList<CarInfo> getElreVikJsonArrayFiltered() {
        return mElreVikJsonArrayFiltered;
    }

    public void setElreVikJsonArrayFiltered(CopyOnWriteArrayList<CarInfo> mElreVikJsonArrayFiltered) {
        this.mElreVikJsonArrayFiltered = mElreVikJsonArrayFiltered;
    }

    public CarInfo getCarById (int id) {
        // Linear search that returns the first car with a matching id, or null when none is in the
        // filtered list, even if the car is in the full list.
        for (CarInfo tempCarInfo : this.mElreVikJsonArrayFiltered) {
            if (tempCarInfo.id == id) return tempCarInfo;
        }
        return null;
    }
}
