package ru.elrevik.Fleet.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import carfeed.CarFeedServer;

@RunWith(RobolectricTestRunner.class)
public class JsonHelperTest {

	private static JSONArray feedCars() throws Exception {
		// The path is relative to the working directory, so tests must run from the directory that
		// holds stubs.
		return new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/carfeed/cars.json")), StandardCharsets.UTF_8));
	}

	private static CopyOnWriteArrayList<CarInfo> fetch(String body) throws Exception {
		CarFeedServer feed = new CarFeedServer(body);
		try {
			return JsonHelper.getParsedJsonFromRemote(feed.getUrl());
		} finally {
			feed.stop();
		}
	}

	private static List<Integer> idsOf(List<CarInfo> cars) {
		List<Integer> ids = new ArrayList<>();
		for (CarInfo car : cars) {
			ids.add(car.id);
		}
		return ids;
	}

	@Test
	public void carsWrittenAsJsonReadBackTheSame() throws Exception {
		CopyOnWriteArrayList<CarInfo> cars = fetch(feedCars().toString());
		// Parses the feed, writes the cars back with getJsonStringFromArray, reparses each object
		// and compares it field by field, nested pin, provider and price included.
		JSONArray written = new JSONArray(JsonHelper.getJsonStringFromArray(new ArrayList<>(cars)));
		assertEquals(4, written.length());
		for (int i = 0; i < cars.size(); i++) {
			CarInfo car = cars.get(i);
			CarInfo back = JsonHelper.getCarInfoFromObject(written.getJSONObject(i));
			assertEquals(car.id, back.id);
			assertEquals(car.sModelName, back.sModelName);
			assertEquals(car.sLicensePlate, back.sLicensePlate);
			assertEquals(car.getPosition(), back.getPosition());
			assertEquals(car.gasPercent, back.gasPercent);
			assertEquals(car.fuelLevel, back.fuelLevel);
			assertEquals(car.bIsCargo, back.bIsCargo);
			assertEquals(car.mPin.mUrl, back.mPin.mUrl);
			assertEquals(car.mPin.mWidth, back.mPin.mWidth);
			assertEquals(car.mPromos.size(), back.mPromos.size());
			assertEquals(car.provider.mCodeName, back.provider.mCodeName);
			assertEquals(car.provider.mDisplayName, back.provider.mDisplayName);
			// A delta of 0 asks for the exact price after the round trip.
			assertEquals(car.price.mDrivePrice, back.price.mDrivePrice, 0);
			assertEquals(car.price.mFreeParkMinutes, back.price.mFreeParkMinutes);
			assertEquals(car.sZoneConstraintText, back.sZoneConstraintText);
			assertEquals(car.sAdditionalText, back.sAdditionalText);
		}
	}

	@Test
	public void missingRequiredKeyDropsThatCarAndTheOnesAfter() throws Exception {
		JSONArray cars = feedCars();
		// Without modelName the second car fails, and only car 101 comes back: parsing stops at
		// that car instead of skipping it.
		cars.getJSONObject(1).remove("modelName");
		assertEquals(List.of(101), idsOf(fetch(cars.toString())));
	}

	@Test
	public void missingOptionalKeysTakeTheirDefaults() throws Exception {
		JSONArray cars = feedCars();
		JSONObject car = cars.getJSONObject(0);
		// With id, gasPercent and fuelLevel removed and price emptied, the id, fuel percent and
		// each price field come back as -1 and fuelLevel as 0.
		car.remove("id");
		car.remove("gasPercent");
		car.remove("fuelLevel");
		car.put("price", new JSONObject());
		CarInfo parsed = fetch(cars.toString()).get(0);
		assertEquals(-1, parsed.id);
		assertEquals(-1, parsed.gasPercent);
		assertEquals(0, parsed.fuelLevel);
		assertEquals(-1, parsed.price.mDrivePrice, 0);
		assertEquals(-1, parsed.price.mParkPrice, 0);
		assertEquals(-1, parsed.price.mFreeParkMinutes);
	}

	@Test
	public void unreachableFeedOrEmptyBodyGivesNoCars() throws Exception {
		// Taking the URL and then stopping the server leaves nothing serving that address; the
		// fetch must give an empty list, not throw, and so must an empty body.
		CarFeedServer gone = new CarFeedServer("[]");
		String url = gone.getUrl();
		gone.stop();
		assertTrue(JsonHelper.getParsedJsonFromRemote(url).isEmpty());
		assertTrue(fetch("").isEmpty());
	}

	@Test
	public void filterKeepsSwitchedOnProvidersCargoAndFuel() throws Exception {
		JSONArray feed = feedCars();
		// Car 3 gets an unknown provider code, and a copy of car 2 becomes car 105 with unknown
		// fuel, -1.
		feed.getJSONObject(3).put("gasPercent", -1);
		feed.getJSONObject(3).getJSONObject("provider").put("codeName", "sharecar");
		JSONObject unknownFuel = new JSONObject(feed.getJSONObject(2).toString()).put("id", 105).put("gasPercent", -1);
		feed.put(unknownFuel);
		CopyOnWriteArrayList<CarInfo> cars = fetch(feed.toString());

		// An unknown provider is always dropped.
		assertEquals(List.of(101, 102, 103, 105), idsOf(JsonHelper.filterElreVikJsonArray(RuntimeEnvironment.getApplication(), cars)));

		// The filter reflects the preferences at each call, so the same parsed list gives a
		// shorter result under the new settings.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_show_services_carfive", false).putString("pref_gaspercent", "20").commit();
		// Car 103 has 15 %; car 105's unknown fuel (-1) passes any threshold.
		assertEquals(List.of(101, 105), idsOf(JsonHelper.filterElreVikJsonArray(RuntimeEnvironment.getApplication(), cars)));

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pref_is_autotruck", "true").commit();
		assertEquals(List.of(101), idsOf(JsonHelper.filterElreVikJsonArray(RuntimeEnvironment.getApplication(), cars)));
	}
}
