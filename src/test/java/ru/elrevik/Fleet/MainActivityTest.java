package ru.elrevik.Fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startNoticeCancelInitialisesMapAndFuelStations() throws Exception {
		// opened() presses nothing, so the notice is still the latest dialog and no fetch has been
		// waited for yet.
		try (MapScreen screen = MapScreen.opened()) {
			assertTrue(screen.startNotice().isShowing());
			// button1 is the platform id of an AlertDialog's positive button, so this checks the
			// notice offers OK.
			assertNotNull(screen.startNotice().findViewById(android.R.id.button1));

			// Cancelling instead of pressing OK must still lead to the first fetch; awaitFetch
			// clears the last-update text and waits for a new one.
			screen.startNotice().cancel();
			screen.awaitFetch();

			// The feed file gives four car pins and five pins with a title, which carPins and
			// azsPins tell apart.
			assertEquals(4, screen.carPins().size());
			assertEquals(5, screen.azsPins().size());
		}
	}

	@Test
	public void mapReadyCentresMoscowWithTrafficAndHiddenZones() throws Exception {
		try (MapScreen screen = MapScreen.started()) {
			// The stub LatLng compares by value, so the exact start point can be asserted, and a
			// zoom delta of 0 demands exactly 12.
			assertEquals(new LatLng(55.76, 37.64), screen.map.getCameraPosition().target);
			assertEquals(12f, screen.map.getCameraPosition().zoom, 0f);
			assertTrue(screen.map.isTrafficEnabled());
			// Both zone polygons are added at map ready but start hidden.
			assertEquals(2, screen.map.getPolygons().size());
			for (Polygon zone : screen.map.getPolygons()) {
				assertFalse(zone.isVisible());
			}
		}
	}

	@Test
	public void feedFetchDrawsPinsAndCountsFreeCars() throws Exception {
		try (MapScreen screen = MapScreen.started()) {
			// Four takes the 2–4 plural form, as UtilsTest checks for Utils.Decline.
			assertEquals("4 свободные машины", screen.title());
			assertEquals(4, screen.carPins().size());
			String lastUpdate = ((TextView) screen.activity.findViewById(R.id.lastUpdate)).getText().toString();
			// Only the HH:MM shape is checked because the time follows the clock; the text itself
			// is the failure message.
			assertTrue(lastUpdate, lastUpdate.matches("Последнее обновление \\d\\d:\\d\\d"));
		}
	}

	@Test
	public void offlineFetchKeepsThePreviousCars() throws Exception {
		try (MapScreen screen = MapScreen.started()) {
			ConnectivityManager connectivity = (ConnectivityManager) screen.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network and the feed server stopped, a new fetch has nothing to read,
			// and the screen must keep its four cars rather than clear them.
			shadowOf(connectivity).setActiveNetworkInfo(null);
			screen.feed.stop();

			// initUpdateTimer is called directly to start another fetch, which awaitFetch then
			// waits for.
			screen.activity.initUpdateTimer();
			screen.awaitFetch();

			assertEquals("4 свободные машины", screen.title());
			assertEquals(4, screen.carPins().size());
		}
	}

	@Test
	public void filteredTitleCountsShownOfAll() throws Exception {
		// The preference is written before the screen starts, so the first fetch already applies
		// it; one car goes and the title changes to the shown-of-all form, 3 of 4.
		MapScreen.setFilter(FiltersActivity.KEY_PREF_CARFIVE, false);
		try (MapScreen screen = MapScreen.started()) {
			assertEquals("3 машины из 4", screen.title());
			assertEquals(3, screen.carPins().size());
		}
	}

	@Test
	public void zoomButtonsSwapPinSizesAtThirteenAndEleven() throws Exception {
		try (MapScreen screen = MapScreen.started()) {
			// At the starting zoom of 12, car pins are small, and a tap is neither consumed nor
			// opens the details sheet.
			int small = screen.pinOf(101).getIcon().getBitmap().getWidth();
			assertFalse("small pins take no taps", screen.map.clickMarker(screen.pinOf(101)) || detailsShown(screen));

			// One zoom-in takes 12 to 13, where car pins grow to their normal size and a tap opens
			// the sheet.
			screen.click(R.id.main_btn_scaleplus);
			assertEquals(13f, screen.map.getCameraPosition().zoom, 0f);
			int normal = screen.pinOf(101).getIcon().getBitmap().getWidth();
			assertTrue(normal > small);
			screen.map.clickMarker(screen.pinOf(101));
			// Runs what the tap posted to the main looper before the sheet state is read.
			MapScreen.idle();
			assertTrue(detailsShown(screen));

			int azsNormal = screen.azsPins().get(0).getIcon().getBitmap().getWidth();
			// Three zoom-outs go 13, 12, 11, 10; at 10 the car pin is half its zoom-12 width and
			// the AZS pin half its zoom-13 width, both by integer halving.
			screen.click(R.id.main_btn_scaleminus);
			screen.click(R.id.main_btn_scaleminus);
			screen.click(R.id.main_btn_scaleminus);
			assertEquals(10f, screen.map.getCameraPosition().zoom, 0f);
			assertEquals(small / 2, screen.pinOf(101).getIcon().getBitmap().getWidth());
			assertEquals(azsNormal / 2, screen.azsPins().get(0).getIcon().getBitmap().getWidth());
		}
	}

	@Test
	public void zoomButtonsStopAtTheMapsLimits() throws Exception {
		try (MapScreen screen = MapScreen.started()) {
			// The stub map clamps any zoom to 21, so a zoom-in from 20.5 would end at 21; staying
			// at 20.5 shows the button left the camera alone.
			screen.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(55.76, 37.64), screen.map.getMaxZoomLevel() - 0.5f));
			screen.click(R.id.main_btn_scaleplus);
			assertEquals(screen.map.getMaxZoomLevel() - 0.5f, screen.map.getCameraPosition().zoom, 0f);

			// Likewise 2.5 must stay 2.5, not fall to the stub's floor of 2.
			screen.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(55.76, 37.64), screen.map.getMinZoomLevel() + 0.5f));
			screen.click(R.id.main_btn_scaleminus);
			assertEquals(screen.map.getMinZoomLevel() + 0.5f, screen.map.getCameraPosition().zoom, 0f);
		}
	}

	@Test
	public void trafficButtonTogglesLayerAndKeepsState() throws Exception {
		try (MapScreen screen = MapScreen.started()) {
			// Traffic starts on, so one click turns it off, swaps the button image and stores
			// false, read here with a default of true.
			screen.click(R.id.main_btn_traffic);
			assertFalse(screen.map.isTrafficEnabled());
			assertEquals(R.mipmap.main_google_traffic_off, shadowOf(((android.widget.ImageView) screen.activity.findViewById(R.id.main_btn_traffic)).getDrawable()).getCreatedFromResId());
			assertFalse(screen.activity.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getBoolean(FiltersActivity.KEY_BUTTON_TRAFFIC_CHECKED, true));
		}
		// A second screen in the same test reads the stored flag back, so traffic starts off.
		try (MapScreen again = MapScreen.started()) {
			assertFalse(again.map.isTrafficEnabled());
		}
	}

	@Test
	public void sideMenuItemsOpenTheirPagesAndCloseTheDrawer() throws Exception {
		try (MapScreen screen = MapScreen.started()) {
			DrawerLayout drawer = screen.activity.findViewById(R.id.drawer_layout);
			NavigationView menu = screen.activity.findViewById(R.id.nav_view);
			// items and pages are parallel arrays: each item must start BrowserActivity with the
			// page at the same index.
			int[] items = {R.id.sidemenu_about_app, R.id.sidemenu_about_carsharing, R.id.sidemenu_compare,
					R.id.sidemenu_fueling, R.id.sidemenu_fines, R.id.sidemenu_accident};
			String[] pages = {MainActivity.ELREVIK_ABOUT_APP_URL, MainActivity.ELREVIK_ABOUT_CARSHARING_URL, MainActivity.ELREVIK_PRICES_URL,
					MainActivity.ELREVIK_FUELING_URL, MainActivity.ELREVIK_FINES_URL, MainActivity.ELREVIK_ACCIDENT_URL};
			for (int i = 0; i < items.length; i++) {
				// The drawer is reopened before each item because choosing an item must close it.
				drawer.openDrawer(GravityCompat.START, false);
				menu.getMenu().performIdentifierAction(items[i], 0);
				// started() cleared activities launched earlier, so this pops the intent this item
				// started.
				Intent page = shadowOf(screen.activity).getNextStartedActivity();
				assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
				assertEquals(pages[i], page.getStringExtra(BrowserActivity.BROWSER_URL));
				assertFalse(drawerOpenAfterItsAnimation(drawer));
			}
		}
	}

	@Test
	public void backClosesAnOpenDrawerFirst() throws Exception {
		try (MapScreen screen = MapScreen.started()) {
			DrawerLayout drawer = screen.activity.findViewById(R.id.drawer_layout);
			drawer.openDrawer(GravityCompat.START, false);
			// With the drawer open, back only closes it and the activity keeps running; the second
			// back finishes it.
			screen.activity.onBackPressed();
			assertFalse(drawerOpenAfterItsAnimation(drawer));
			assertFalse(screen.activity.isFinishing());

			screen.activity.onBackPressed();
			assertTrue(screen.activity.isFinishing());
		}
	}

	/** The drawer slides as it is drawn: each frame's computeScroll moves it on. */
	private static boolean drawerOpenAfterItsAnimation(DrawerLayout drawer) {
		// Three 500 ms looper runs, each followed by a computeScroll step, give the close
		// animation time to end before the state is read.
		for (int frame = 0; frame < 3; frame++) {
			MapScreen.settle();
			drawer.computeScroll();
		}
		return drawer.isDrawerOpen(GravityCompat.START);
	}

	private static boolean detailsShown(MapScreen screen) {
		// Any sheet state other than hidden counts as shown.
		return android.support.design.widget.BottomSheetBehavior.from(screen.activity.findViewById(R.id.sliding_layout)).getState()
				!= android.support.design.widget.BottomSheetBehavior.STATE_HIDDEN;
	}
}
