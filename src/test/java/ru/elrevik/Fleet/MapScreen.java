/*
 * Wraps MainActivity for Robolectric tests: the constructor starts a CarFeedServer on the cars
 * file, stores its URL under FEED_URL_PREF in myPrefs, then builds and sets up the activity and
 * runs the main looper. opened() stops there, while started() also presses OK on the start notice,
 * waits for the first fetch and clears started activities. awaitFetch refreshes map, which the pin
 * helpers read, so map is null after opened() until awaitFetch runs. close() stops the server,
 * then pauses, stops and destroys the activity.
 */
package ru.elrevik.Fleet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import carfeed.CarFeedServer;

/**
 * MainActivity as a user meets it: the car feed (stubs/carfeed/cars.json) served on 127.0.0.1,
 * the start notice answered with OK and the first fetch waited for.
 */
class MapScreen implements AutoCloseable {
	/**
	 * Tests may stop it early to cut the activity off from its feed.
	 */
	final CarFeedServer feed;
	final ActivityController<MainActivity> controller;
	final MainActivity activity;
	GoogleMap map;

	private MapScreen() throws Exception {
		feed = CarFeedServer.serveFile("stubs/carfeed/cars.json");
		// The URL has to be stored before setup(), which runs the activity's creation.
		RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
				.edit().putString(MainActivity.FEED_URL_PREF, feed.getUrl()).commit();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	/** Started, with the start notice still open. */
	static MapScreen opened() throws Exception {
		return new MapScreen();
	}

	/** Started, OK pressed and the first fetch drawn. */
	static MapScreen started() throws Exception {
		MapScreen screen = new MapScreen();
		screen.startNotice().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screen.awaitFetch();
		// Tests that read getNextStartedActivity then see only the activities they started
		// themselves.
		shadowOf(screen.activity).clearNextStartedActivities();
		return screen;
	}

	static void setFilter(String key, boolean shown) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, shown).commit();
	}

	AlertDialog startNotice() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Waits for the fetch that is under way to set the last-update text. */
	void awaitFetch() {
		TextView lastUpdate = activity.findViewById(R.id.lastUpdate);
		// Clearing first keeps text from an earlier fetch from ending the wait; only a new update
		// can.
		lastUpdate.setText("");
		idleUntil(() -> lastUpdate.getText().length() > 0);
		map = mapOf(activity);
	}

	static GoogleMap mapOf(MainActivity activity) {
		// A one-element array lets the anonymous callback hand the map out; the stub getMapAsync
		// posts to the main looper, so map[0] is set only after idle().
		final GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map[0] = googleMap;
			}
		});
		idle();
		return map[0];
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets animations run to their end. */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
	}

	static void idleUntil(BooleanSupplier condition) {
		// Polls at most 400 times with 25 ms sleeps, about 10 s, idling the looper between checks,
		// and the sleeps give other threads time; on timeout it returns without failing and leaves
		// the caller's asserts to catch it.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more idle runs anything posted around the moment the condition became true.
		idle();
	}

	String title() {
		// String.valueOf gives "null" for a null title instead of throwing.
		return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
	}

	/** Car pins carry the car id as snippet and no title; AZS pins have a title. */
	List<Marker> carPins() {
		List<Marker> pins = new ArrayList<>();
		for (Marker marker : map.getMarkers()) {
			if (marker.getTitle() == null && marker.getSnippet() != null) {
				pins.add(marker);
			}
		}
		return pins;
	}

	List<Marker> azsPins() {
		List<Marker> pins = new ArrayList<>();
		for (Marker marker : map.getMarkers()) {
			if (marker.getTitle() != null) {
				pins.add(marker);
			}
		}
		return pins;
	}

	Marker pinOf(int carId) {
		for (Marker marker : carPins()) {
			if (marker.getSnippet().equals(String.valueOf(carId))) {
				return marker;
			}
		}
		// Reached when no car pin carries this id, for example when a filter hid the car.
		throw new AssertionError("no pin for car " + carId);
	}

	void click(int viewId) {
		activity.findViewById(viewId).performClick();
		idle();
	}

	@Override
	public void close() {
		feed.stop();
		controller.pause().stop().destroy();
	}
}
