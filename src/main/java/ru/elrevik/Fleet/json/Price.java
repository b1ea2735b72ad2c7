/*
 * Holds a car's park and drive prices and its free parking minutes; the parser stores -1 for any
 * that are missing.
 */
package ru.elrevik.Fleet.json;

public class Price {
    public double mParkPrice;
    public double mDrivePrice;
    public int mFreeParkMinutes;
}
