/*
 * Checks the car details panel that a pin tap opens on the main screen. Each test starts a
 * MapScreen, zooms in, taps a car by id, and then reads the panel's views, the map's polygons and
 * pins, shared preferences and started intents. Some tests first change the activity's CarInfo, so
 * the next tap shows an edge case. The shadowed Geocoder gives every point the same address, so
 * the address line can be checked without a real lookup.
 */
package ru.elrevik.Fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Polygon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ru.elrevik.Fleet.json.CarInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DetailsInflaterTest.AddressGeocoder.class)
public class DetailsInflaterTest {

	/** The phone's geocoder: every point is on Tverskaya. */
	@Implements(Geocoder.class)
	public static class AddressGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, "Тверская ул., 1");
			return Collections.singletonList(address);
		}
	}

	/** Zooms in to 13, where pins take taps, and taps the car's pin. */
	private static MapScreen tapCar(MapScreen screen, int carId) {
		// Zoom is checked first, so later taps on the same screen skip the zoom button once the
		// camera is at 13 or more.
		if (screen.map.getCameraPosition().zoom < 13) {
			screen.click(R.id.main_btn_scaleplus);
		}
		screen.map.clickMarker(screen.pinOf(carId));
		MapScreen.settle();
		return screen;
	}

	private static CarInfo car(MapScreen screen, int carId) {
		// Returns the activity's own CarInfo, so a test can edit its fields and the next tap on
		// that car shows the change.
		return screen.activity.mElreVikJson.getCarById(carId);
	}

	private static String text(MapScreen screen, int viewId) {
		return ((TextView) screen.activity.findViewById(viewId)).getText().toString();
	}

	private static boolean visible(MapScreen screen, int viewId) {
		return screen.activity.findViewById(viewId).getVisibility() == View.VISIBLE;
	}

	private static int imageOf(MapScreen screen, int viewId) {
		// Identifies a picture by the resource id its drawable was made from, as recorded by
		// Robolectric's shadow.
		return shadowOf(((ImageView) screen.activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void carPinTapFillsTheDetailsPanel() throws Exception {
		try (MapScreen screen = tapCar(MapScreen.started(), 103)) {
			assertEquals(R.drawable.delimobil32x32, imageOf(screen, R.id.details_provider_img));
			assertEquals("Делимобиль", text(screen, R.id.details_provider_name));
			assertEquals("Hyundai Solaris", text(screen, R.id.details_modelName));
			assertEquals("к", text(screen, R.id.textLicensePlateLettersLeft));
			assertEquals("789", text(screen, R.id.textLicensePlate));
			assertEquals("мн", text(screen, R.id.textLicensePlateLettersRight));
			assertEquals("77", text(screen, R.id.textLicensePlateRightPart));
			assertEquals(R.drawable.no_car_img, imageOf(screen, R.id.details_imgCar));
			assertEquals("15%\nтоплива", text(screen, R.id.details_gas_value));
			assertEquals("8,0 руб./мин", text(screen, R.id.details_drive_price));
			assertEquals("2,5 руб./мин", text(screen, R.id.details_park_price));
			assertEquals("15 минут бесплатно", text(screen, R.id.details_free_park_price));
			assertEquals("Зона завершения на карте", text(screen, R.id.details_zone_constraint_text));
			assertEquals(2, ((LinearLayout) screen.activity.findViewById(R.id.details_promo_content)).getChildCount());
			assertTrue(visible(screen, R.id.show_azs_layout));
			assertTrue(visible(screen, R.id.details_go_app_hyperlink));
			assertTrue(screen.activity.findViewById(R.id.goMobileAppButtonID).hasOnClickListeners());
			// The last message logged under the "Tracker" tag must contain the tapped car's model
			// name.
			assertTrue(ShadowLog.getLogsForTag("Tracker").get(ShadowLog.getLogsForTag("Tracker").size() - 1).msg.contains("Hyundai Solaris"));
		}
	}

	@Test
	public void youdriveCarShowsItsZonesAndOthersHideThem() throws Exception {
		try (MapScreen screen = tapCar(MapScreen.started(), 104)) {
			// Every polygon must be visible for car 104, and after car 101 is tapped every one
			// must be hidden, so the zones change with each car.
			for (Polygon zone : screen.map.getPolygons()) {
				assertTrue(zone.isVisible());
			}
			assertFalse(visible(screen, R.id.show_azs_layout));
			tapCar(screen, 101);
			for (Polygon zone : screen.map.getPolygons()) {
				assertFalse(zone.isVisible());
			}
		}
	}

	@Test
	public void addressIsShownOnlyWithNetwork() throws Exception {
		try (MapScreen screen = tapCar(MapScreen.started(), 101)) {
			// The address arrives after a geocoder lookup, so the test waits for the view to
			// become visible before reading it.
			MapScreen.idleUntil(() -> visible(screen, R.id.details_address));
			assertEquals("Тверская ул., 1", text(screen, R.id.details_address));

			ConnectivityManager connectivity = (ConnectivityManager) screen.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null active network means no connection, and then the panel must keep the address
			// hidden.
			shadowOf(connectivity).setActiveNetworkInfo(null);
			tapCar(screen, 102);
			// The sleep gives the lookup time to run before idle drains what it posted, so the
			// hidden check is not passing only because nothing has run yet.
			Thread.sleep(300);
			MapScreen.idle();
			assertFalse(visible(screen, R.id.details_address));
		}
	}

	@Test
	public void bottomSheetStatesMoveControlsAndCloseClearsPadding() throws Exception {
		try (MapScreen screen = tapCar(MapScreen.started(), 102)) {
			BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(screen.activity.findViewById(R.id.sliding_layout));
			assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
			// Index 3 is the map's bottom padding (left, top, right, bottom order), which leaves
			// room for the collapsed sheet; closing the sheet must set it back to 0.
			assertTrue(screen.map.getPadding()[3] > 0);
			assertEquals(View.INVISIBLE, screen.activity.findViewById(R.id.main_btn_filters).getVisibility());
			assertTrue(visible(screen, R.id.goMobileAppButtonID));
			assertTrue(visible(screen, R.id.status_bar_shadow));

			screen.click(R.id.details_close);
			MapScreen.settle();
			assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
			assertEquals(0, screen.map.getPadding()[3]);
			assertTrue(visible(screen, R.id.main_btn_filters));
			assertFalse(visible(screen, R.id.status_bar_shadow));
		}
	}

	@Test
	public void goToAppStartsTheInstalledAppElseItsStorePage() throws Exception {
		try (MapScreen screen = tapCar(MapScreen.started(), 103)) {
			screen.click(R.id.details_go_app_hyperlink);
			// Nothing resolves the store link yet, so the tap must start no activity.
			assertNull("nothing handles the store page", shadowOf(screen.activity).getNextStartedActivity());

			// Registers a store handler for exactly this market URI, and the next tap must start
			// an intent with the same data.
			Intent storePage = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.carshering"));
			shadowOf(screen.activity.getPackageManager()).addResolveInfoForIntent(storePage, resolveInfo("com.android.vending"));
			screen.click(R.id.details_go_app_hyperlink);
			assertEquals(storePage.getData(), shadowOf(screen.activity).getNextStartedActivity().getData());

			// With the package installed, the app button must open it through a deep link that
			// carries car 102's plate, as the expected URI shows.
			shadowOf(screen.activity.getPackageManager()).addResolveInfoForIntent(new Intent().setPackage("ru.car5"), resolveInfo("ru.car5"));
			tapCar(screen, 102);
			screen.click(R.id.goMobileAppButtonID);
			assertEquals("car5://ru.car5?car_number=В456ОР199", shadowOf(screen.activity).getNextStartedActivity().getDataString());

			// With no plate there is nothing to put in the link, so the launch falls back to the
			// package's own activity that resolveInfo names.
			car(screen, 102).sLicensePlate = null;
			tapCar(screen, 102);
			screen.click(R.id.goMobileAppButtonID);
			assertEquals("car5 without a plate opens at its main screen", "ru.car5", shadowOf(screen.activity).getNextStartedActivity().getComponent().getPackageName());
		}
	}

	private static ResolveInfo resolveInfo(String packageName) {
		// A minimal ResolveInfo: the package name is set on both the activity and its application
		// info, and the activity name is built from it, which is enough for the package manager
		// shadow to match an intent.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".MainActivity";
		info.nonLocalizedLabel = packageName;
		return info;
	}

	@Test
	public void fuelGaugeFillsRoundedCellsAndHidesWithoutFuelLevel() throws Exception {
		try (MapScreen screen = tapCar(MapScreen.started(), 102)) {
			int[] cells = {R.id.details_gas_bar_00, R.id.details_gas_bar_01, R.id.details_gas_bar_02, R.id.details_gas_bar_03, R.id.details_gas_bar_04,
					R.id.details_gas_bar_05, R.id.details_gas_bar_06, R.id.details_gas_bar_07, R.id.details_gas_bar_08, R.id.details_gas_bar_09};
			// 47 % at fuel level 2 rounds to five medium cells.
			for (int i = 0; i < cells.length; i++) {
				assertEquals("cell " + i, i < 5 ? R.drawable.medium_fuel8x8 : R.drawable.empty8x8, imageOf(screen, cells[i]));
			}
			// 15 % at fuel level 1: a remainder of five rounds up to two low cells.
			tapCar(screen, 103);
			for (int i = 0; i < cells.length; i++) {
				assertEquals("cell " + i, i < 2 ? R.drawable.low_fuel8x8 : R.drawable.empty8x8, imageOf(screen, cells[i]));
			}
			// A fuel level of 0 must hide both the gauge and the percentage text.
			car(screen, 101).fuelLevel = 0;
			tapCar(screen, 101);
			assertFalse(visible(screen, R.id.details_gas_bar));
			assertFalse(visible(screen, R.id.details_gas_value));
		}
	}

	@Test
	public void plateThatDoesNotMatchOrIsNullIsHidden() throws Exception {
		try (MapScreen screen = tapCar(MapScreen.started(), 104)) {
			assertEquals("е", text(screen, R.id.textLicensePlateLettersLeft));
			assertEquals("750", text(screen, R.id.textLicensePlateRightPart));
			// This plate does not fit the plate format; car 104's plate was just shown, so the
			// check also proves the old plate is cleared.
			car(screen, 101).sLicensePlate = "без номера";
			tapCar(screen, 101);
			assertFalse("no earlier car's plate stays on show", visible(screen, R.id.layoutLicensePlate));
			// Shows a plate again, so the "null" string case below starts from a visible plate
			// block.
			tapCar(screen, 104);
			car(screen, 102).sLicensePlate = "null";
			tapCar(screen, 102);
			assertFalse(visible(screen, R.id.layoutLicensePlate));
		}
	}

	@Test
	public void unknownPricesAreHidden() throws Exception {
		try (MapScreen screen = MapScreen.started()) {
			// A price of -1 must hide its line; the prices are changed before the first tap, so
			// the panel shows them that way the first time it opens.
			car(screen, 102).price.mDrivePrice = -1;
			car(screen, 102).price.mParkPrice = -1;
			tapCar(screen, 102);
			assertFalse(visible(screen, R.id.details_drive_price));
			assertFalse(visible(screen, R.id.details_park_price));
		}
	}

	@Test
	public void azsToggleFlipsItsSettingLookAndStations() throws Exception {
		try (MapScreen screen = tapCar(MapScreen.started(), 103)) {
			assertEquals(R.drawable.azs_deli_preferences, imageOf(screen, R.id.azs_button));
			assertEquals("скрыть", text(screen, R.id.azs_show_text));
			// With both station sets on there are 5 pins; turning off the KEY_PREF_AZS_DELI set
			// leaves 2, so that set holds 3.
			assertEquals(5, screen.azsPins().size());

			screen.click(R.id.azs_button);
			// The fallback in this read is true, so only an explicit false written by the toggle
			// passes.
			assertFalse(PreferenceManager.getDefaultSharedPreferences(screen.activity).getBoolean(FiltersActivity.KEY_PREF_AZS_DELI, true));
			assertEquals(R.drawable.azs_preferences_grey, imageOf(screen, R.id.azs_button));
			assertEquals("показать", text(screen, R.id.azs_show_text));
			assertEquals(2, screen.azsPins().size());

			screen.click(R.id.azs_button);
			assertEquals("скрыть", text(screen, R.id.azs_show_text));
			assertEquals(5, screen.azsPins().size());
		}
	}
}
