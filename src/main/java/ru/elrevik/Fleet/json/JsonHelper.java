/*
 * Converts vehicle listings between JSON and CarInfo objects. getParsedJsonFromRemote downloads a
 * JSON array with an HTTP GET and hands the text to getJsonArrayFromString, which builds each
 * element through getCarInfoFromObject. getJsonStringFromArray writes a list back out using the
 * same keys, so its output can be parsed again by the same path. filterElreVikJsonArray narrows a
 * parsed list using provider, cargo and fuel settings from the default SharedPreferences. Every
 * member is static and no mutable state is shared between calls.
 */
package ru.elrevik.Fleet.json;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.elrevik.Fleet.FiltersActivity;

public class JsonHelper {

	/**
	 * These key names are shared by getCarInfoFromObject and getJsonStringFromArray, so renaming
	 * one changes both the JSON that is read and the JSON that is written. Text written before the
	 * change would then no longer parse.
	 */
	private static final String TAG_MODELNAME = "modelName";
	private static final String TAG_LICENSEPLATE = "licensePlate";
	private static final String TAG_ID = "id";
	private static final String TAG_LONGITUDE = "longitude";
	private static final String TAG_LATITUDE = "latitude";
	private static final String TAG_COLORNAME = "colorName";
	private static final String TAG_GASPERCENT = "gasPercent";
	private static final String TAG_IMAGEURL = "imageUrl";
	private static final String TAG_PIN = "pin";
	/**
	 * width, height, centerX and centerY are looked up inside the nested pin object, not the car
	 * object; url is used for both the nested pin and the nested provider objects.
	 */
	private static final String TAG_PIN_WIDTH = "width";
	private static final String TAG_PIN_HEIGHT = "height";
	private static final String TAG_PINURL = "pinUrl";
	private static final String TAG_PIN_CENTERX = "centerX";
	private static final String TAG_PIN_CENTERY = "centerY";

	private static final String TAG_PROMOS = "promos";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_ISIMPORTANT = "isImportant";

	private static final String TAG_PROVIDER = "provider";
	private static final String TAG_DISPLAYNAME = "displayName";
	private static final String TAG_CODENAME = "codeName";
	private static final String TAG_URL = "url";

	private static final String TAG_PRICE = "price";
	private static final String TAG_DRIVEPRICE = "drivePrice";
	private static final String TAG_PARKPRICE = "parkPrice";
	private static final String TAG_FREEPARKMINUTES = "freeParkMinutes";
	
	private static final String TAG_DRIVECONSTRAINTTEXT = "driveConstraintText";
	private static final String TAG_REFUELTEXT = "refuelText";
	private static final String TAG_ZONECONSTRAINTTEXT = "zoneConstraintText";
	private static final String TAG_FREEPARKPRICETEXT = "freeParkPriceText";
	private static final String TAG_FREEPARKTIMETEXT = "freeParkTimeText";
	private static final String TAG_ISCARGO = "isCargo";
	private static final String TAG_FUELLEVEL = "fuelLevel";
	private static final String TAG_ADDITIONALTEXT = "additionalText";
	
	/**
	 * Performs a blocking HTTP GET and never returns null. An IOException, an empty body or
	 * unparseable JSON each yield an empty list.
	 */
	public static CopyOnWriteArrayList<CarInfo> getParsedJsonFromRemote(String sURL) {

		HttpURLConnection urlConnection = null;
		BufferedReader reader = null;
		String jsonArr = null;

		try {

			URL url = new URL(sURL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			InputStream inputStream = urlConnection.getInputStream();

			// readLine strips line terminators, and the lines are joined with no separator between
			// them.
			StringBuffer buffer = new StringBuffer();
			if (inputStream != null) {
				reader = new BufferedReader(new InputStreamReader(inputStream));
				String line;
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				// An empty body leaves jsonArr null, the same as a failed request.
				if (buffer.length() != 0) {
					jsonArr = buffer.toString();
				}
			}

		} catch (IOException e) {
			// jsonArr stays null here, which getJsonArrayFromString turns into an empty list.
			e.printStackTrace();
		} finally {
			// Runs after both success and IOException, releasing the connection and then the
			// reader.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return getJsonArrayFromString(jsonArr);

	}

	/**
	 * A null list produces "[]". A null return happens only when a JSONException is caught.
	 */
	public static String getJsonStringFromArray(ArrayList<CarInfo> jsonArrayParsed) {
		String jsonStr = null;
		try {
			JSONArray jsonArr = new JSONArray();
			if (jsonArrayParsed != null) {

				Iterator<CarInfo> it = jsonArrayParsed.iterator();

				while (it.hasNext()) {
					CarInfo carInfo = it.next();
					JSONObject jObj = new JSONObject();
					jObj.put(TAG_ID, carInfo.id);
					jObj.put(TAG_MODELNAME, carInfo.sModelName);
					jObj.put(TAG_LICENSEPLATE, carInfo.sLicensePlate);
					jObj.put(TAG_LONGITUDE, carInfo.Longitude);
					jObj.put(TAG_LATITUDE, carInfo.Latitude);
					jObj.put(TAG_COLORNAME, carInfo.sColorName);
					jObj.put(TAG_GASPERCENT, carInfo.gasPercent);
					jObj.put(TAG_IMAGEURL, carInfo.sImageUrl);

					// Pin, provider and price are written as nested objects, the same shape
					// getCarInfoFromObject reads back.
					JSONObject jObjPin = new JSONObject();
					jObjPin.put(TAG_PIN_HEIGHT, carInfo.mPin.mHeight);
					jObjPin.put(TAG_PIN_WIDTH, carInfo.mPin.mWidth);
					jObjPin.put(TAG_PIN_CENTERX, carInfo.mPin.mCenterX);
					jObjPin.put(TAG_PIN_CENTERY, carInfo.mPin.mCenterY);
					jObjPin.put(TAG_URL, carInfo.mPin.mUrl);
					jObj.put(TAG_PIN, jObjPin);

					jObj.put(TAG_PINURL, carInfo.sPinUrl);
					// An empty promo list is written as [], which satisfies the required
					// getJSONArray on read.
					JSONArray jArr = new JSONArray();
					for (int i = 0; i < carInfo.mPromos.size(); i++) {
						JSONObject jObjPromo = new JSONObject();
						Promos promo = carInfo.mPromos.get(i);
						jObjPromo.put(TAG_DESCRIPTION, promo.mDescription);
						jObjPromo.put(TAG_ISIMPORTANT, promo.mIsImportant);
						jArr.put(jObjPromo);
					}
					jObj.put(TAG_PROMOS, jArr);

					JSONObject jObjProvider = new JSONObject();
					jObjProvider.put(TAG_URL, carInfo.provider.mUrl);
					jObjProvider.put(TAG_DISPLAYNAME,
							carInfo.provider.mDisplayName);
					jObjProvider.put(TAG_CODENAME, carInfo.provider.mCodeName);
					jObj.put(TAG_PROVIDER, jObjProvider);

					JSONObject jObjPrice = new JSONObject();
					jObjPrice.put(TAG_DRIVEPRICE, carInfo.price.mDrivePrice);
					jObjPrice.put(TAG_PARKPRICE, carInfo.price.mParkPrice);
					jObjPrice.put(TAG_FREEPARKMINUTES,
							carInfo.price.mFreeParkMinutes);
					jObj.put(TAG_PRICE, jObjPrice);
					
					jObj.put(TAG_DRIVECONSTRAINTTEXT, carInfo.sDriveConstraintText);
					jObj.put(TAG_REFUELTEXT, carInfo.sRefuelText);
					jObj.put(TAG_ZONECONSTRAINTTEXT,carInfo.sZoneConstraintText);
					jObj.put(TAG_FREEPARKPRICETEXT,carInfo.sFreeParkPriceText);
					jObj.put(TAG_FREEPARKTIMETEXT, carInfo.sFreeParkTimeText);
					jObj.put(TAG_ISCARGO, carInfo.bIsCargo);
					jObj.put(TAG_FUELLEVEL, carInfo.fuelLevel);
					jObj.put(TAG_ADDITIONALTEXT, carInfo.sAdditionalText);

					jsonArr.put(jObj);
				}
			}
			jsonStr = jsonArr.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonStr;

	}

	/**
	 * Returns a new list holding the cars that pass all three tests at once: the cargo test, an
	 * enabled provider, and the fuel threshold. The input list is left unchanged.
	 */
	public static CopyOnWriteArrayList<CarInfo> filterElreVikJsonArray(Context context, CopyOnWriteArrayList<CarInfo> elreVikJsonArray) {

		CopyOnWriteArrayList<CarInfo> filteredElreVikJsonArray = new CopyOnWriteArrayList<CarInfo>();

		// Filter by provider, cargo type and fuel level
		SharedPreferences elreVikPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Each provider switch defaults to true, so with no saved settings every car from the four
		// known providers passes this test.
		boolean pref_anytimecar = elreVikPreferences.getBoolean(FiltersActivity.KEY_PREF_ANYTIMECAR, true);
		boolean pref_car5 = elreVikPreferences.getBoolean(FiltersActivity.KEY_PREF_CARFIVE, true);
		boolean pref_delimobil = elreVikPreferences.getBoolean(FiltersActivity.KEY_PREF_DELIMOBIL, true);
		boolean pref_youdrive = elreVikPreferences.getBoolean(FiltersActivity.KEY_PREF_YOUDRIVE, true);

		// The fuel threshold and the cargo flag are stored as strings and parsed here. Their
		// defaults, "0" and "false", let every car through these two tests.
		String pref_gaspercent = elreVikPreferences.getString(FiltersActivity.KEY_PREF_GASPERCENT, "0");
		int int_pref_gaspercent = Integer.parseInt(pref_gaspercent);
		
		String pref_is_autotruck = elreVikPreferences.getString(FiltersActivity.KEY_PREF_IS_AUTOTRUCK, "false");
		boolean bool_pref_is_autotruck = Boolean.parseBoolean(pref_is_autotruck);


		for (CarInfo carInfo : elreVikJsonArray) {

			// A car whose code name matches none of the four constants never passes. Example with
			// threshold "20" and the cargo flag on: a cargo car at 15 is dropped, a cargo car at
			// -1 is kept, and a non-cargo car is dropped at any fuel level.
			if ((bool_pref_is_autotruck == false || carInfo.bIsCargo == true) &&
					((carInfo.provider.mCodeName.equals(Provider.CODENAME_ANYTIMECAR) && pref_anytimecar) ||
					(carInfo.provider.mCodeName.equals(Provider.CODENAME_CAR5) && pref_car5) ||
					(carInfo.provider.mCodeName.equals(Provider.CODENAME_DELIMOBIL) && pref_delimobil) ||
					(carInfo.provider.mCodeName.equals(Provider.CODENAME_YOUDRIVE) && pref_youdrive)) &&
					(carInfo.gasPercent >= int_pref_gaspercent || carInfo.gasPercent == -1)) // -1 — уровень топлива неизвестен
				filteredElreVikJsonArray.add(carInfo);

			}

			return filteredElreVikJsonArray;

		}

	/**
	 * If any element throws JSONException, the loop stops. Cars parsed before it are kept, while
	 * that element and all after it are dropped. Text that is not a JSON array gives an empty
	 * list.
	 */
	private static CopyOnWriteArrayList<CarInfo> getJsonArrayFromString(String jsonArrString) {

		CopyOnWriteArrayList<CarInfo> jsonArray = new CopyOnWriteArrayList<CarInfo>();

		if (jsonArrString != null) {
			
			try {
				JSONArray jResult = new JSONArray(jsonArrString);
				for (int i = 0; i < jResult.length(); i++) {
					JSONObject e = jResult.getJSONObject(i);
					CarInfo carItem = getCarInfoFromObject(e);
					jsonArray.add(carItem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return jsonArray;

	}

	/**
	 * Keys read with get* are required, so a missing one throws JSONException to the caller.
	 * Numeric keys read with opt* fall back to defaults instead of failing.
	 */
	public static CarInfo getCarInfoFromObject(JSONObject e) throws JSONException {

		CarInfo carItem = new CarInfo();
		// A missing id becomes -1.
		carItem.id = e.optInt(TAG_ID, -1);
		carItem.sModelName = e.getString(TAG_MODELNAME);
		carItem.sLicensePlate = e.getString(TAG_LICENSEPLATE);
		carItem.Longitude = e.getDouble(TAG_LONGITUDE);
		carItem.Latitude = e.getDouble(TAG_LATITUDE);
		carItem.sColorName = e.getString(TAG_COLORNAME);
		// -1 marks an unknown level, which filterElreVikJsonArray always lets through.
		carItem.gasPercent = e.optInt(TAG_GASPERCENT, -1);
		carItem.sImageUrl = e.getString(TAG_IMAGEURL);

		JSONObject jPin = e.getJSONObject(TAG_PIN);
		// With no default given, optInt yields 0 when width or height is absent or not numeric.
		carItem.mPin.mHeight = jPin.optInt(TAG_PIN_HEIGHT);
		carItem.mPin.mWidth =  jPin.optInt(TAG_PIN_WIDTH);
		carItem.mPin.mCenterX =  jPin.optInt(TAG_PIN_CENTERX, 0);
		carItem.mPin.mCenterY =  jPin.optInt(TAG_PIN_CENTERY, 0);
		carItem.mPin.mUrl = jPin.getString(TAG_URL);
		
		carItem.sPinUrl = e.getString(TAG_PINURL);

		// promos is a required array, but it may be empty.
		JSONArray jPromos = e.getJSONArray(TAG_PROMOS);
		int arSize = jPromos.length();
		for (int i = 0; i < arSize; i++) {
			Promos promoItem = new Promos();
			JSONObject promoLocal = jPromos.getJSONObject(i);
			promoItem.mDescription = promoLocal
					.getString(TAG_DESCRIPTION);
			promoItem.mIsImportant = promoLocal
					.getBoolean(TAG_ISIMPORTANT);
			carItem.mPromos.add(promoItem);
		}

		JSONObject jProvider = e.getJSONObject(TAG_PROVIDER);
		carItem.provider.mUrl = jProvider.getString(TAG_URL);
		carItem.provider.mDisplayName = jProvider
				.getString(TAG_DISPLAYNAME);
		carItem.provider.mCodeName = jProvider
				.getString(TAG_CODENAME);

		JSONObject jPrice = e.getJSONObject(TAG_PRICE);
		// Missing price fields are stored as -1 rather than failing the parse.
		carItem.price.mParkPrice = jPrice.optDouble(
				TAG_PARKPRICE, -1);
		carItem.price.mDrivePrice = jPrice.optDouble(
				TAG_DRIVEPRICE, -1);
		carItem.price.mFreeParkMinutes = jPrice.optInt(
				TAG_FREEPARKMINUTES, -1);
		
		carItem.sDriveConstraintText = e.getString(TAG_DRIVECONSTRAINTTEXT);
		carItem.sRefuelText = e.getString(TAG_REFUELTEXT);
		carItem.sZoneConstraintText = e.getString(TAG_ZONECONSTRAINTTEXT);
		carItem.sFreeParkPriceText = e.getString(TAG_FREEPARKPRICETEXT);
		carItem.sFreeParkTimeText = e.getString(TAG_FREEPARKTIMETEXT);
		carItem.bIsCargo = e.getBoolean(TAG_ISCARGO);
		// fuelLevel falls back to 0, unlike gasPercent, which falls back to -1. The filter reads
		// only gasPercent.
		carItem.fuelLevel = e.optInt(TAG_FUELLEVEL, 0);
		carItem.sAdditionalText = e.getString(TAG_ADDITIONALTEXT);

		return carItem;

	}

	}
