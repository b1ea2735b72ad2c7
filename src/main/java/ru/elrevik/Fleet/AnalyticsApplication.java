package ru.elrevik.Fleet;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

/**
 * Holds the app-wide model of fuel stations and the analytics trackers.
 */
public class AnalyticsApplication extends Application
{
	private static Context sContext;

	public Model model;

	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
		model = new Model(this);
		YandexMetrica.activate(this, YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex_metrica_api_key)).build());
	}

	public static Context getAppContext() {
		return sContext;
	}

	/**
	 * The tracker is made on the first call and kept for the later ones.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
		}
		return mTracker;
	}
}
