/*
 * Provides the filter settings screen. The activity hosts a PreferenceFragment that inflates the
 * preference XML, and the public keys name the stored values that the rest of the app reads. Four
 * provider switches show on/off icons. They are set from the saved state at creation and updated
 * in change listeners from the incoming value, because the listener runs before the new value is
 * stored. The list gets 12 dp horizontal padding once its view exists, and the up arrow falls back
 * to back navigation.
 */
package ru.elrevik.Fleet;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FiltersActivity extends AppCompatPreferenceActivity
{
	public static final String MODEL_AUTOTRUCK = "Renault Kangoo";

	public static final String KEY_PREF_ANYTIMECAR = "pref_show_services_anytimecar";//флаг отображения точек anytimecar
	public static final String KEY_PREF_CARFIVE = "pref_show_services_carfive";//флаг отображения точек carfive
	public static final String KEY_PREF_DELIMOBIL = "pref_show_services_delimobil";//флаг отображения точек delimobil
	public static final String KEY_PREF_YOUDRIVE = "pref_show_services_youdrive";//флаг отображения точек youdrive
	public static final String KEY_PREF_AZS_DELI = "pref_show_azs_delimobil";//флаг отображения АЗС delimobil
	public static final String KEY_PREF_AZS_CAR5 = "pref_show_azs_car5";//флаг отображения АЗС car5
	public static final String KEY_PREF_GASPERCENT = "pref_gaspercent";//процент заправки
	public static final String KEY_PREF_IS_AUTOTRUCK = "pref_is_autotruck";

	public static final String KEY_BUTTON_TRAFFIC_CHECKED = "pref_btn_traffic_checked";//использовать или нет пробки


	//список фильтров, которые не относятся к АЗС
	public static List<String> notAzsFilters = new ArrayList<String>() {{
		// Double-brace initialization fills an anonymous ArrayList subclass. The two station keys
		// and the traffic key are left out.
		add(KEY_PREF_ANYTIMECAR);
		add(KEY_PREF_DELIMOBIL);
		add(KEY_PREF_CARFIVE);
		add(KEY_PREF_YOUDRIVE);
		add(KEY_PREF_GASPERCENT);
		add(KEY_PREF_IS_AUTOTRUCK);
	}};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar();

		// Replacing android.R.id.content makes the fragment fill the activity's whole content
		// area, so no layout is set.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment())
				.commit();
	}

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		// The action bar can be null, depending on the theme, so the arrow is only enabled when it
		// exists.
		if (actionBar != null) {
			// включение стрелки повышения в левой панели
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Back press is only the fallback when the superclass does not consume the home item.
			if (!super.onMenuItemSelected(featureId, item)) {
				// переопределим стандартное поведение по нажатию на иконку назад
				super.onBackPressed();
			}
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// PreferenceActivity checks this before building a fragment named in its launching intent.
		// Only these two class names are accepted.
		return PreferenceFragment.class.getName().equals(fragmentName)
				|| SettingsFragment.class.getName().equals(fragmentName);
	}

	/**
	 * Marks the fragment as needing API 16, so lint accepts the calls inside it.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static class SettingsFragment extends PreferenceFragment {
		// установка иконок для переключателей
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must run before findPreference. Each key below must exist in this XML as a
			// SwitchPreference, or the cast or the listener setup fails.
			addPreferencesFromResource(R.xml.preferences);

			final SwitchPreference PrefAnyTimeCar = (SwitchPreference) findPreference(KEY_PREF_ANYTIMECAR);
			final SwitchPreference PrefCarFive = (SwitchPreference) findPreference(KEY_PREF_CARFIVE);
			final SwitchPreference PrefDelimobil = (SwitchPreference) findPreference(KEY_PREF_DELIMOBIL);
			final SwitchPreference PrefYouDrive = (SwitchPreference) findPreference(KEY_PREF_YOUDRIVE);

			// Initial icons reflect the values already saved.
			setSwitchPreferenceIcon(PrefAnyTimeCar, R.mipmap.filters_anytime_on, R.mipmap.filters_anytime_off);
			setSwitchPreferenceIcon(PrefCarFive, R.mipmap.filters_car5_on, R.mipmap.filters_car5_off);
			setSwitchPreferenceIcon(PrefDelimobil, R.mipmap.filters_delimobil_on, R.mipmap.filters_delimobil_off);
			setSwitchPreferenceIcon(PrefYouDrive, R.mipmap.filters_youdrive_on, R.mipmap.filters_youdrive_off);

			PrefAnyTimeCar.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// For a switch the new value is a Boolean. The cast unboxes it, because
					// isChecked still returns the old state here.
					setSwitchPreferenceIconWithValue(PrefAnyTimeCar, R.mipmap.filters_anytime_on, R.mipmap.filters_anytime_off, (boolean)newValue);
					// Returning true accepts the change, so the new state is saved.
					return true;
				}
			});

			PrefCarFive.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					setSwitchPreferenceIconWithValue(PrefCarFive, R.mipmap.filters_car5_on, R.mipmap.filters_car5_off, (boolean)newValue);
					return true;
				}
			});

			PrefDelimobil.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					setSwitchPreferenceIconWithValue(PrefDelimobil, R.mipmap.filters_delimobil_on, R.mipmap.filters_delimobil_off, (boolean)newValue);
					return true;
				}
			});

			PrefYouDrive.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					setSwitchPreferenceIconWithValue(PrefYouDrive, R.mipmap.filters_youdrive_on, R.mipmap.filters_youdrive_off, (boolean)newValue);
					return true;
				}
			});
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Runs after the fragment's view exists, so android.R.id.list can be found.
			View lv = getView().findViewById(android.R.id.list);
			float density = getResources().getDisplayMetrics().density;
			if (lv != null) {
				// 12 dp converted to pixels, for example 36 px at density 3; the top and bottom
				// padding are cleared.
				lv.setPadding((int)(12*density),0,(int)(12*density),0);
			}
		}

		private void setSwitchPreferenceIcon(SwitchPreference switchPreference, int drawableIdOn, int drawableIdOff) {
			// Chooses the icon from the switch's current saved state.
			if (switchPreference.isChecked()) {
				switchPreference.setIcon(drawableIdOn);
			} else {
				switchPreference.setIcon(drawableIdOff);
			}
		}

		private void setSwitchPreferenceIconWithValue(SwitchPreference switchPreference, int drawableIdOn, int drawableIdOff, boolean value) {
			// Chooses the icon from the value passed in, not from the switch state.
			if (value) {
				switchPreference.setIcon(drawableIdOn);
			} else {
				switchPreference.setIcon(drawableIdOff);
			}
		}
	}
}
