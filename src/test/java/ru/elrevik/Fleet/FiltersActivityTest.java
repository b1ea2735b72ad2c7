/*
 * Runs FiltersActivity next to a started MapScreen and checks that its switches reach the map. The
 * provider switch changes its own icon, the title count and the car pins, and the two station
 * switches remove and restore stations by set. Rows are tapped through the settings ListView, as a
 * user would tap them, instead of setting preferences directly.
 */
package ru.elrevik.Fleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FiltersActivityTest {

	/** Taps the preference's row in the settings list. */
	private static void tap(FiltersActivity filters, String key) {
		// Idling first lets the fragment build its list before rows are searched, and idling after
		// the click lets the change reach the main screen.
		MapScreen.idle();
		ListView list = settingsOf(filters).getView().findViewById(android.R.id.list);
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// The adapter can hold rows that are not Preferences, so the type is checked before
			// the key; a key with no row fails the test instead of doing nothing.
			if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
				list.performItemClick(null, i, rows.getItemId(i));
				MapScreen.idle();
				return;
			}
		}
		throw new AssertionError("no row for " + key);
	}

	private static PreferenceFragment settingsOf(FiltersActivity filters) {
		return (PreferenceFragment) filters.getFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void providerSwitchRefiltersPinsAndTitle() throws Exception {
		try (MapScreen screen = MapScreen.started()) {
			screen.click(R.id.main_btn_filters);
			// Robolectric only records the started intent, so the test checks its class and then
			// builds FiltersActivity itself.
			assertEquals(FiltersActivity.class.getName(), shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());

			FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class).setup().get();
			SwitchPreference car5 = (SwitchPreference) settingsOf(filters).findPreference(FiltersActivity.KEY_PREF_CARFIVE);
			assertEquals(R.mipmap.filters_car5_on, shadowOf(car5.getIcon()).getCreatedFromResId());

			tap(filters, FiltersActivity.KEY_PREF_CARFIVE);
			assertFalse(car5.isChecked());
			assertEquals(R.mipmap.filters_car5_off, shadowOf(car5.getIcon()).getCreatedFromResId());
			// The title changes only after the new setting has spread, so the test waits for it; 4
			// cars going down to 3 means the feed has one car for KEY_PREF_CARFIVE.
			MapScreen.idleUntil(() -> screen.title().equals("3 машины из 4"));
			assertEquals("3 машины из 4", screen.title());
			assertEquals(3, screen.carPins().size());
		}
	}

	@Test
	public void azsSwitchesRemoveAndRestoreStations() throws Exception {
		try (MapScreen screen = MapScreen.started()) {
			Marker shell = screen.azsPins().get(0);
			assertEquals("АЗС Shell", shell.getTitle());
			assertEquals("Профсоюзная ул., 15", shell.getSnippet());
			assertEquals(new LatLng(55.6848, 37.5704), shell.getPosition());

			FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class).setup().get();
			tap(filters, FiltersActivity.KEY_PREF_AZS_CAR5);
			// The KEY_PREF_AZS_CAR5 set is 2 of the 5 stations, which leaves 3; with both sets off
			// none remain, and turning that set back on alone restores its 2.
			assertEquals(3, screen.azsPins().size());
			tap(filters, FiltersActivity.KEY_PREF_AZS_DELI);
			assertEquals(0, screen.azsPins().size());
			tap(filters, FiltersActivity.KEY_PREF_AZS_CAR5);
			assertEquals(2, screen.azsPins().size());
		}
	}
}
