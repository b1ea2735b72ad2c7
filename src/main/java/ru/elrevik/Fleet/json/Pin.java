/*
 * Holds the map marker data parsed from a car's pin object: its size, center offset and image URL.
 */
package ru.elrevik.Fleet.json;

public class Pin {

    public int mWidth;
    public int mHeight;
    public int mCenterX = 0;
    public int mCenterY = 0;
    public String mUrl;
}
