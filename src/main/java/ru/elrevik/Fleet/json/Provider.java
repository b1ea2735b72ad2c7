/*
 * Holds a car's provider fields. The four code names are the values that filterElreVikJsonArray
 * compares mCodeName against, each tied to its own preference switch.
 */
package ru.elrevik.Fleet.json;

public class Provider {
	public static final String CODENAME_ANYTIMECAR = "anytimecar";
	public static final String CODENAME_CAR5 = "car5";
	public static final String CODENAME_DELIMOBIL = "delimobil";
	public static final String CODENAME_YOUDRIVE = "youdrive";
	
	public String mUrl;
    public String mDisplayName;
    public String mCodeName;

}
