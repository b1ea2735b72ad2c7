/*
 * Shows a map of shared cars that a background timer reloads from a remote feed every three
 * minutes. Each load is filtered by the user's preferences and drawn as car markers in one of
 * three icon sizes, chosen by camera zoom. mElreVikJson holds a full list and a filtered list;
 * background tasks replace them, and the UI thread reads them to draw pins, count cars in the
 * title and resolve marker taps. Tapping a car pads the map, toggles zone polygons and opens a
 * bottom sheet, whose states show or hide the map controls and a bottom banner. Preference changes
 * re-filter cars or add and remove AZS pins, and buttons drive location, traffic and zoom.
 */
package ru.elrevik.Fleet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.yandex.metrica.YandexMetrica;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import mbanje.kurt.fabbutton.FabButton;

import ru.elrevik.Fleet.GeoLocation.Locator;
import ru.elrevik.Fleet.JavaScriptInterface.DetailsInflater;
import ru.elrevik.Fleet.azs.AzsMapUtils;
import ru.elrevik.Fleet.azs.IAzsParsedCallback;
import ru.elrevik.Fleet.json.CarInfo;
import ru.elrevik.Fleet.json.ElreVikJsonArray;
import ru.elrevik.Fleet.json.JsonHelper;

/**
 * Serves as its own listener for drawer items, permission results, map readiness, cluster and
 * marker taps, and AZS data readiness. onMarkerClick routes plain marker taps into
 * onClusterItemClick, so both paths open the same details.
 */
public class MainActivity
		extends AppCompatActivity
		implements
		NavigationView.OnNavigationItemSelectedListener,
		ActivityCompat.OnRequestPermissionsResultCallback,
		OnMapReadyCallback,
		ClusterManager.OnClusterItemClickListener<CarInfo>,
		ClusterManager.OnClusterClickListener,
		GoogleMap.OnMarkerClickListener,
		IAzsParsedCallback {

	/**
	 * Cleared by the first finished data load, which is the only point where the locator is asked
	 * to find the user without a button press.
	 */
	private boolean isFirstStart = true;

	/**
	 * Built in onCreate from the inflated layout; every later view access in this class goes
	 * through it.
	 */
	private MainViewHolder mainViewHolder;

	/**
	 * Milliseconds between feed reloads: 180000 ms is three minutes.
	 */
	private final static int UPDATE_INTERVAL = 180000;

	/**
	 * Written by the timer task and the preference listener on background threads, and read on the
	 * UI thread by pin drawing, title counting and marker taps.
	 */
	public ElreVikJsonArray mElreVikJson = new ElreVikJsonArray();

	/**
	 * Created after the notice dialog closes, or lazily by the navigation button; lifecycle
	 * methods check it for null because onStart and onStop can run before it exists.
	 */
	private Locator mLocator;

	/**
	 * Assigned in onMapReady; callbacks that touch the camera or markers depend on it being set.
	 */
	private GoogleMap mMap;

	/**
	 * The one user-position marker; onFoundLocationUpdateMap removes it before adding the next.
	 */
	Marker mUserLocation;

	private Timer mUpdateTimer = null;

	/**
	 * Default shared preferences holding car filters and the two AZS switches, opened in
	 * initPreferences during onPostCreate.
	 */
	private SharedPreferences mPrefs;
	/**
	 * Held in a field because SharedPreferences keeps change listeners only weakly, so an
	 * unreferenced listener could be collected and stop firing.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener;

	private static final String APP_PREFERENCES = "myPrefs";
	/**
	 * Separate private file holding the traffic button state and the feed address read by the
	 * timer task.
	 */
	private SharedPreferences mMyPrefs;

	/**
	 * Set in setupGoAppButtonParams; while it is 0 the banner keeps its wrap-content height.
	 */
	private int mGoMobileAppButtonHeight = 0;
	/**
	 * Set in calculateBottomSheetPeekHeight; initBottomSheet applies it only when nonzero.
	 */
	private int mBottomSheetPeekHeight = 0;

	/**
	 * Mirrors whether the traffic layer is on; only btnTrafficCheck flips it, and only while the
	 * map exists.
	 */
	private boolean btnTrafficChecked = false;

	private ProgressDialog mInitDialog;
	private boolean isProgressDialogShown = false;

	/**
	 * Obtained in initAfterNoMoreFleetDialog and used to send an event on every car tap.
	 */
	private Tracker mTracker;

	/**
	 * Needs the live map, so it is created in onMapReady; the camera listener, preference listener
	 * and azsContainerReady call it afterwards.
	 */
	private AzsMapUtils azsMapUtils;

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		azsMapUtils = new AzsMapUtils(MainActivity.this, mMap);
		// Car taps are resolved from marker snippets; the zoom listener below removes this
		// listener under zoom 13 and restores it at 13 and above.
		mMap.setOnMarkerClickListener(this);
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mMap.getUiSettings().setRotateGesturesEnabled(false);
		mMap.getUiSettings().setMapToolbarEnabled(false);
		// The listener must be set before the moveCamera call below. Its zoom starts at 13 so that
		// the first move to zoom 12 counts as crossing below 13 and draws the first pin set.
		// Crossing 13 swaps between normal and small pins and turns marker taps on or off.
		// Crossing 11 swaps between small and super-small pins and between normal and small AZS
		// pins. A jump across both lines runs both swaps, and the pins end in the new zoom's band.
		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			private float currentZoom = 13f;
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				// Only a change of zoom does anything; pans at the same zoom keep the markers
				// already drawn.
				if (cameraPosition.zoom != currentZoom){
					if (currentZoom >= 13 && cameraPosition.zoom < 13){
						addSmallPins();
						mMap.setOnMarkerClickListener(null);
					}else if (currentZoom < 13 && cameraPosition.zoom >=13){
						addPins();
						mMap.setOnMarkerClickListener(MainActivity.this);
					}
					if (currentZoom >= 11 && cameraPosition.zoom < 11){
						addSuperSmallPins();
						azsMapUtils.changeSmallDelimobilAzsPins();
						azsMapUtils.changeSmallCar5AzsPins();
					}else if (currentZoom < 11 && cameraPosition.zoom >= 11){
						// The first check already drew normal pins when the new zoom is 13 or
						// more, so small pins are drawn only below 13. From 10 to 12, only this
						// line redraws, with small pins. From 10 to 14, normal pins are drawn once
						// by the first check and this line is skipped.
						if (cameraPosition.zoom < 13) addSmallPins();
						azsMapUtils.changeNormalCar5AzsPins();
						azsMapUtils.changeNormalDelimobilAzsPins();
					}
					// Stored after both checks so the next event compares against the band just
					// drawn.
					currentZoom = cameraPosition.zoom;
				}
			}
		});
		// Fixed starting view at zoom 12. The timer started below runs at once and redraws pins
		// for whatever zoom the camera has when its load finishes.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(55.76,37.64), 12));
		// Needs mMap to switch the traffic layer, so it runs here rather than in onCreate.
		restoreBtnTrafficState();
		// Started only now because each finished load reads the camera position.
		initUpdateTimer();

		AnalyticsApplication app = (AnalyticsApplication) getApplication();
		// The AZS container is shared through the application object and filled only when empty,
		// so a recreated activity reuses data already loaded.
		if (app.model.isContainerEmpty()) app.model.initializeAzsContainer();
		// Both zone polygons are added once and hidden; car taps afterwards only change their
		// visibility.
		youDriveMskZonePoly = mMap.addPolygon(youDriveMSKZone);
		youDriveMskZonePoly.setVisible(false);
		youDriveSpbZonePoly = mMap.addPolygon(youDriveSPBZone);
		youDriveSpbZonePoly.setVisible(false);
	}

	private Polygon youDriveMskZonePoly;
	private Polygon youDriveSpbZonePoly;

	/**
	 * Обработчик клика на маркер.
	 */
	@Override
	public boolean onClusterItemClick(CarInfo carInfo) {
		// Сдвигаем камеру вверх, когда открывается панель с деталями
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Bottom padding of 60% of screen height, e.g. 1152 px on a 1920 px screen. This moves the
		// map's working centre into the top 40%, above the details sheet, and matches the sheet's
		// peek height.
		int padding = (int) (metrics.heightPixels * 0.6);
		mMap.setPadding(0, 0, 0, padding);
		mainViewHolder.bottomSheet.requestLayout();

		// Only the first case shows the two zone polygons; every other code, including unknown
		// ones, hides both, so zones from an earlier tap disappear.
		switch (carInfo.provider.mCodeName){
			case "youdrive":{
				youDriveSpbZonePoly.setVisible(true);
				youDriveMskZonePoly.setVisible(true);
				break;
			}
			case "anytimecar":{
				youDriveMskZonePoly.setVisible(false);
				youDriveSpbZonePoly.setVisible(false);
				break;
			}
			case "delimobil": {
				youDriveMskZonePoly.setVisible(false);
				youDriveSpbZonePoly.setVisible(false);
				break;
			}
			case "car5":{
				youDriveMskZonePoly.setVisible(false);
				youDriveSpbZonePoly.setVisible(false);
				break;
			}
			default:{
				youDriveMskZonePoly.setVisible(false);
				youDriveSpbZonePoly.setVisible(false);
			}
		}
		// The details view is filled from the car id, passed to DetailsInflater as a decimal
		// string.
		new DetailsInflater(this).showDetails(String.valueOf(carInfo.id));

		// Analytics event labelled with the provider's display name followed by the model name.
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Action")
				.setAction("Pins")
				.setLabel(carInfo.provider.mDisplayName + " " + carInfo.sModelName)
				.build());

		// The same two values go to Yandex Metrica as named attributes of a "Pins" event.
		Map<String, Object> eventAttributes = new HashMap<>();
		eventAttributes.put("Provider", carInfo.provider.mDisplayName);
		eventAttributes.put("Model", carInfo.sModelName);
		YandexMetrica.reportEvent("Pins", eventAttributes);

		return false;
	}

	/**
	 * Клик по кластеру.
	 */
	@Override
	public boolean onClusterClick(Cluster cluster) {
		// Анимируем камеру так, чтобы показать все пины оказавшиеся в кластере
		mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(calcBounds(cluster.getItems(), null),
																	(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
																	60,
																	getResources().getDisplayMetrics())));
		// Returning true consumes the click, so the library's default cluster handling does not
		// also move the camera.
		return true;
	}

	/**
	 * Frames the user's position plus up to three nearest filtered cars, waiting until the map has
	 * loaded before animating. It does nothing without a map or a location.
	 */
	private void adaptiveZoom(LatLng myLocation) {
		// Функция проверяет. существует ли мапа, находит ближайшие машины, включает только их в LatLngBounds
		if (mMap != null) {
			if (myLocation != null) {
				// Only cars that pass the user's filters are candidates.
				CopyOnWriteArrayList<CarInfo> filteredPins = mElreVikJson.getElreVikJsonArrayFiltered();

				List<LatLng> minDistancePinCoordinates = new ArrayList<>();

				// Берутся только 3 ближайшие точки
				if (filteredPins.size() != 0) {
					// Pass i scans every car for the closest one whose position is not already
					// picked, and leaves it at index i. After three passes the list holds the
					// three nearest distinct positions, in order.
					for (int i = 0; i < 3; i++) {
						double minDistance = Double.MAX_VALUE;
						for (CarInfo pinCar : filteredPins) {
							LatLng pinCoordinates = new LatLng(pinCar.Latitude, pinCar.Longitude);
							// If the distance call throws, the car keeps MAX_VALUE and can never
							// be picked.
							double distance = Double.MAX_VALUE;
							try {
								distance = calculateDistance(myLocation, pinCoordinates);
							} catch (Exception e) {
								// Nothing to do
							}
							// LatLng compares by value, so cars at the same spot count once; with
							// fewer than three distinct positions, later passes find nothing and
							// the list stays shorter.
							if (distance < minDistance && !minDistancePinCoordinates.contains(pinCoordinates)) {
								// A closer car found later in the same pass replaces the one
								// stored at index i, rather than pushing it to a later index.
								if (minDistancePinCoordinates.size() == i + 1) {
									minDistancePinCoordinates.remove(i);
								}
								minDistancePinCoordinates.add(i, pinCoordinates);
								minDistance = distance;
							}
						}
					}
				}
				// Пины которые оказались ближайшими добавлялюся в LatLngBounds
				LatLngBounds.Builder boundsBuilder = LatLngBounds.builder()
						.include(myLocation);

				for (int i = 0; i < minDistancePinCoordinates.size(); i++) {
					boundsBuilder.include(minDistancePinCoordinates.get(i));
				}
				// With no cars, the bounds hold the user's point alone.
				LatLngBounds newBounds = boundsBuilder.build();

				// Bounds with padding need a measured map view, so the animation is deferred to
				// the map-loaded callback; each call replaces the previous callback.
				mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
					@Override
					public void onMapLoaded() {
						mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(newBounds, dpToPx(MainActivity.this, 60)));
					}
				});
			}
		}
	}

	/**
	 * Calculate straight line distance in meters between two points.
	 *
	 * @param pointOne first point for the calculation.
	 * @param pointTwo second point for the calculation.
	 * @return distance between two points in meters.
	 */
	public double calculateDistance(LatLng pointOne, LatLng pointTwo) {
		// A one-element array receives only the distance, which Location.distanceBetween writes to
		// index 0 in meters.
		float[] results = new float[1];
		Location.distanceBetween(pointOne.latitude, pointOne.longitude, pointTwo.latitude, pointTwo.longitude, results);
		return results[0];
	}

	/**
	 * Найти границы кластера в зависимости от того сколько точек-машин он содержит. <br>
	 * Если анимировать камеру так, чтобы отобразился наш кластер
	 *
	 * @param markers Коллекция пинов.
	 * @return Границы кластера.
	 */
	private LatLngBounds calcBounds(Collection<?> markers, Location myLocation) {
		// Tracks the largest and smallest latitude and longitude seen across the items and the
		// optional location; the two MAX_VALUE starts let the first item set the south and west
		// edges.
		double E = Double.MIN_VALUE;
		double N = Double.MIN_VALUE;
		double W = Double.MAX_VALUE;
		double S = Double.MAX_VALUE;

		for (Object object : markers) {
			// Every element must be a ClusterItem, or the cast throws ClassCastException.
			ClusterItem marker = (ClusterItem) object;

			double latitude = marker.getPosition().latitude;
			double longitude = marker.getPosition().longitude;

			N = Math.max(latitude, N);
			S = Math.min(latitude, S);
			E = Math.max(longitude, E);
			W = Math.min(longitude, W);
		}
		if (myLocation != null) {
			double latitudeMyLocation = myLocation.getLatitude();
			double longitudeMyLocation = myLocation.getLongitude();

			N = Math.max(latitudeMyLocation, N);
			S = Math.min(latitudeMyLocation, S);
			E = Math.max(longitudeMyLocation, E);
			W = Math.min(longitudeMyLocation, W);
		}
		// LatLngBounds takes the south-west corner first, then the north-east.
		return new LatLngBounds(new LatLng(S, W), new LatLng(N, E));
	}

	/**
	 * Находим координаты пользователя и анимируем камеру.
	 *
	 * @param location Координаты пользователя либо машины, с которой мы хотим взять текущие значения.
	 */
	public void onFoundLocationUpdateMapAndZoom(LatLng location) {
		// adaptiveZoom only queues a camera animation for when the map has loaded, while the
		// marker below is placed at once.
		adaptiveZoom(location);
		onFoundLocationUpdateMap(location);
	}

	public void onFoundLocationUpdateMap(LatLng location) {
		// Убираем предыдущую метку
		if (mUserLocation != null) {
			// Removing the old marker keeps at most one user marker on the map.
			mUserLocation.remove();
		}
		// Ставим метку
		mUserLocation = mMap.addMarker(new MarkerOptions()
		.position(location)
		.icon(
				BitmapDescriptorFactory.fromResource(R.mipmap.main_google_location_marker)));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		try {
			// The snippet carries the car id written by the add*Pins methods. A marker without a
			// numeric snippet, such as the user marker, makes parseInt throw, which is printed and
			// ignored.
			onClusterItemClick(mElreVikJson.getCarById(Integer.parseInt(marker.getSnippet())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// False lets the map run its default tap behaviour, centring on the marker and opening its
		// info window.
		return false;
	}

	/**
	 * Every car marker now on the map. Each add*Pins method removes all of them first, so only one
	 * icon size is shown at a time.
	 */
	private ArrayList<Marker> mMarkers = new ArrayList<>();

	/**
	 * Draws normal-size car icons, the band used at zoom 13 and above.
	 */
	private void addPins() {

		try {
			// Old markers are removed from the map and the list is cleared before redrawing, so
			// markers are not stacked.
			if (mMarkers.size() != 0) {
				for (Marker marker : mMarkers){
					marker.remove();
				}
				mMarkers.clear();
			}
			// Iterating a CopyOnWriteArrayList walks a snapshot, so changes made to this list
			// while drawing do not disturb the loop.
			final CopyOnWriteArrayList<CarInfo> pinsInfo = mElreVikJson.getElreVikJsonArrayFiltered();
			for (CarInfo car : pinsInfo) {
				MarkerOptions options = new MarkerOptions()
						.position(car.getPosition())
						.icon(CustomIconRenderer.getIcon(car))
						.snippet(String.valueOf(car.id));
				// If a later iteration throws, the markers added so far stay on the map and in
				// mMarkers.
				Marker marker = mMap.addMarker(options);
				mMarkers.add(marker);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same redraw as addPins with the smallest icons, the band used below zoom 11.
	 */
	private void addSuperSmallPins(){
		try {
			if (mMarkers.size() != 0) {
				for (Marker marker : mMarkers){
					marker.remove();
				}
				mMarkers.clear();
			}
			final CopyOnWriteArrayList<CarInfo> pinsInfo = mElreVikJson.getElreVikJsonArrayFiltered();
			for (CarInfo car: pinsInfo){
				MarkerOptions options = new MarkerOptions()
						.position(car.getPosition())
						.icon(CustomIconRenderer.getSuperSmallIcon(car))
						.snippet(String.valueOf(car.id));
				Marker marker = mMap.addMarker(options);
				mMarkers.add(marker);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same redraw as addPins with small icons, the band used from zoom 11 up to 13.
	 */
	private void addSmallPins() {

		try {
			if (mMarkers.size() != 0) {
				for (Marker marker : mMarkers){
					marker.remove();
				}
				mMarkers.clear();
			}
			final CopyOnWriteArrayList<CarInfo> pinsInfo = mElreVikJson.getElreVikJsonArrayFiltered();
			for (CarInfo car : pinsInfo) {
				MarkerOptions options = new MarkerOptions()
						.position(car.getPosition())
						.icon(CustomIconRenderer.getSmallIcon(car))
						.snippet(String.valueOf(car.id));
				Marker marker = mMap.addMarker(options);
				mMarkers.add(marker);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Swaps icons on the existing markers in place, looking each car up by the id stored in its
	 * snippet; one failed lookup ends the loop for the remaining markers.
	 */
	private void changeMarkerIconsSmall(){
		try {
			for (Marker marker: mMarkers) {
				marker.setIcon(CustomIconRenderer.getSmallIcon(mElreVikJson.getCarById(Integer.valueOf(marker.getSnippet()))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void changeMarkerIconNormal(){
		try {
			for (Marker marker : mMarkers){
				marker.setIcon(CustomIconRenderer.getIcon(mElreVikJson.getCarById(Integer.valueOf(marker.getSnippet()))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For each AZS kind whose switch is on (default true), draws normal pins at zoom 11 and above
	 * and small ones below, the same line the camera listener uses. Any exception is printed and
	 * swallowed.
	 */
	@Override
	public void azsContainerReady() {
		try {
			if (mPrefs.getBoolean(FiltersActivity.KEY_PREF_AZS_CAR5, true)) {
				if (mMap.getCameraPosition().zoom >= 11) {
					azsMapUtils.addCar5AzsToTheMap();
				} else {
					azsMapUtils.addSmallCar5AzsToTheMap();
				}
			}

			if (mPrefs.getBoolean(FiltersActivity.KEY_PREF_AZS_DELI, true)) {
				if (mMap.getCameraPosition().zoom >= 11) {
					azsMapUtils.addDelimobilAzsToTheMap();
				} else {
					azsMapUtils.addSmallDelimobilAzsToTheMap();
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	private static int dpToPx(Context context, double dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 18 dp at density 1.33 is
		// 23.94, which becomes 24 rather than 23.
		return (int) (dp * scale + 0.5f);
	}

	private static int pxToDp(Context context, double px) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Truncates: 100 px at density 3 gives 33.
		return (int) (px / scale);
	}

	/**
	 * Pixel height computed in onPostCreate; 0 before that.
	 */
	public int getGoAppMobileButtonHeight() {
		return mGoMobileAppButtonHeight;
	}

	public boolean isBtnTrafficChecked() {
		return btnTrafficChecked;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view holder below looks views up in this layout, so the layout must be set first.
		setContentView(R.layout.activity_main);

		mainViewHolder = new MainViewHolder(findViewById(R.id.root_element));
		mainViewHolder.toolbar.setTitle(R.string.main_title);
		setSupportActionBar(mainViewHolder.toolbar);

		// Opened before anything reads the traffic state or the feed address.
		mMyPrefs = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);

		// Map, locator, tracker and AZS callback are set up only after this dialog is dismissed by
		// OK or cancelled. onPostCreate runs before that, so mMap, mLocator and mTracker are still
		// unset while it wires up the views.
		new AlertDialog.Builder(this)
				.setView(R.layout.no_more_elrevik_msg)
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						initAfterNoMoreFleetDialog();
					}
				})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						initAfterNoMoreFleetDialog();

					}
				}).show();
	}

	private void initAfterNoMoreFleetDialog(){

		// onStart has already run by this point, so it did not start location updates; the next
		// onStart will.
		mLocator = new Locator(this);

		SupportMapFragment mapFragment =
				(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// onMapReady is called later with the map; everything that needs mMap starts there.
		mapFragment.getMapAsync(this);

		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		// Registered before getMapAsync can deliver the map, so initializeAzsContainer in
		// onMapReady reports back to this activity.
		application.model.setAzsCallback(this);
		mTracker = application.getDefaultTracker();
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		setupGoAppButtonParams(metrics);
		// Must run before initBottomSheet, which applies the peek height only when it is nonzero.
		calculateBottomSheetPeekHeight(metrics);

		mainViewHolder.closeBottomSheet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainViewHolder.behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
				// Clears the padding set by a car tap so the map's centre returns to the middle of
				// the screen.
				mMap.setPadding(0, 0, 0, 0);
			}
		});


		/*
		 * Инициализация BottomSheet
		 */
		initBottomSheet();

		/*
		 * Инициализация фильтра
		 */
		initPreferences();

		/*
		 * Инициализация кнопок
		 */
		initMainScreenFABs();

		/*
		 * Обработчики кнопок
		 */
		initBtnListeners();

		/*
		 * Инициализируем выезжающее меню
		 */
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, mainViewHolder.drawer, mainViewHolder.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		mainViewHolder.drawer.addDrawerListener(toggle);
		// A fully transparent scrim colour, so the map is not dimmed while the drawer is open.
		mainViewHolder.drawer.setScrimColor(0x00000000);
		// Sets the toolbar icon to match the drawer's current open or closed state.
		toggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		if (navigationView != null) {
			// A null tint list keeps the menu icons in their own colours.
			navigationView.setItemIconTintList(null);
			navigationView.setNavigationItemSelectedListener(this);
		}
	}

	private void setupGoAppButtonParams(DisplayMetrics metrics)
	{
		// Устанавливаем высоту кнопки относительно размера экрана
		// Отношение высоты кнопки к ширине экрана в px: 64/480 (в dp)

		mGoMobileAppButtonHeight = (int) ((((metrics.widthPixels / metrics.density) * 64) / 480) * metrics.density);
		CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM;

		// Created in code and added to the root at the bottom, which is why its holder field is
		// not final.
		mainViewHolder.goMobileAppButton = new FrameLayout(getApplicationContext());
		((CoordinatorLayout) findViewById(R.id.root_element)).addView(mainViewHolder.goMobileAppButton, lp);

		if (mGoMobileAppButtonHeight != 0)
			mainViewHolder.goMobileAppButton.getLayoutParams().height = mGoMobileAppButtonHeight;

		mainViewHolder.goMobileAppButton.setForeground(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.go_mobile_app_button));
		// Starts hidden; the bottom sheet callbacks show it when the sheet is collapsed or
		// expanded and slide it away when the sheet is hidden.
		mainViewHolder.goMobileAppButton.setVisibility(View.GONE);
		mainViewHolder.goMobileAppButton.setId(R.id.goMobileAppButtonID);
	}

	private void calculateBottomSheetPeekHeight(DisplayMetrics metrics)
	{
		// The same 60% factor a car tap uses for map padding, e.g. 1152 px on a 1920 px tall
		// screen.
		mBottomSheetPeekHeight = (int) (metrics.heightPixels * 0.6);
	}

	public void initUpdateTimer() {
		mUpdateTimer = new Timer();
		// The first run has no delay, then the task repeats every UPDATE_INTERVAL on the timer's
		// own thread.
		mUpdateTimer.schedule(new GetDataTimerTask(), 0, UPDATE_INTERVAL);
	}

	/**
	 * When filters hide some cars, builds "<shown> <word> из <total>"; otherwise builds "<count>
	 * <word>" with the free-cars word forms. For 12 shown out of 40, this gives "12 ", a word from
	 * Utils.Decline, then " из 40". Utils.Decline gets the count and three word forms from string
	 * resources.
	 */
	private String countOfFreeCars() {
		String countCars = "";
		int filteredCount = mElreVikJson.getElreVikJsonArrayFiltered().size();
		int nonFilteredCount = mElreVikJson.getElreVikJsonArray().size();
		countCars = countCars.concat(String.valueOf(filteredCount)).concat(" ");
		if (filteredCount < nonFilteredCount) {
			countCars = countCars.concat(Utils.Decline(filteredCount,
					getString(R.string.nominative_cars),
					getString(R.string.singular_cars),
					getString(R.string.plural_cars))).concat(" из ");
			countCars = countCars.concat(String.valueOf(nonFilteredCount));
		} else {
			countCars = countCars.concat(Utils.Decline(filteredCount,
					getString(R.string.nominative_free_cars),
					getString(R.string.singular_free_cars),
					getString(R.string.plural_free_cars)));
		}
		return countCars;
	}

	private void setToolbarTitle(){
		mainViewHolder.toolbar.setTitle(countOfFreeCars());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the locator and stops the reload schedule; cancel prevents further runs, and
		// purge drops the cancelled task from the timer's queue.
		if (null != mLocator) {
			mLocator.disconnectLocator();
		}
		if (null != mUpdateTimer) {
			mUpdateTimer.cancel();
			mUpdateTimer.purge();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Remove location updates to save battery.
		if (null != mLocator) {
			// Updates are stopped only if they are running; onStart turns them back on.
			if (mLocator.isRequestingLocationUpdates()) {
				mLocator.stopLocationUpdates();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (null != mLocator) {
			mLocator.startListeningLocationUpdates();
		}
	}

	private void initPreferences() {
		// With readAgain false, defaults from the XML are written only if they were never applied
		// before, so user choices are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
				// A car-filter key re-filters the full list off the UI thread. The map is then
				// redrawn in the icon band for the current zoom, and the title is recounted.
				if (FiltersActivity.notAzsFilters.contains(key)) {
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							mElreVikJson.setElreVikJsonArrayFiltered(
									JsonHelper.filterElreVikJsonArray(
											getApplicationContext(),
											mElreVikJson.getElreVikJsonArray()
									)
							);
							return null;
						}

						@Override
						protected void onPostExecute(Void aVoid) {
							super.onPostExecute(aVoid);
							// Same zoom bands as the camera listener: 11 up to 13 small and no tap
							// listener, 13 and above normal with taps, below 11 super-small.
							if (mMap.getCameraPosition().zoom < 13 && mMap.getCameraPosition().zoom >= 11) {
								addSmallPins();
								mMap.setOnMarkerClickListener(null);
							} else if (mMap.getCameraPosition().zoom >= 13) {
								addPins();
								mMap.setOnMarkerClickListener(MainActivity.this);
							} else if (mMap.getCameraPosition().zoom < 11) {
								addSuperSmallPins();
								mMap.setOnMarkerClickListener(null);
							}
							setToolbarTitle();
						}
					}.execute();
				} else if (key.equals(FiltersActivity.KEY_PREF_AZS_DELI)) {
					// AZS switches act directly on the map with no re-filtering; the default of
					// true matches azsContainerReady.
					if (mPrefs.getBoolean(FiltersActivity.KEY_PREF_AZS_DELI, true)) {
						if (mMap.getCameraPosition().zoom >= 11) {
							azsMapUtils.addDelimobilAzsToTheMap();
						} else {
							azsMapUtils.addSmallDelimobilAzsToTheMap();
						}
					} else {
						azsMapUtils.removeDeliAzsFromMap();
					}
				} else if (key.equals(FiltersActivity.KEY_PREF_AZS_CAR5)) {
					if (mPrefs.getBoolean(FiltersActivity.KEY_PREF_AZS_CAR5, true)) {
						if (mMap.getCameraPosition().zoom >= 11) {
							azsMapUtils.addCar5AzsToTheMap();
						} else {
							azsMapUtils.addSmallCar5AzsToTheMap();
						}
					} else {
						azsMapUtils.removeCar5AzsFromMap();
					}
				}
			}
		};
		mPrefs.registerOnSharedPreferenceChangeListener(mPreferenceListener);
	}

	private void initBottomSheet() {
		// The sheet starts hidden, until a car tap opens it.
		mainViewHolder.behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		mainViewHolder.behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				switch (newState) {
					// Hidden: removes the map padding, slides the app bar back into place, shows
					// the map controls, slides the banner off and hides the shadow; below Lollipop
					// the action bar is shown again.
					case BottomSheetBehavior.STATE_HIDDEN: {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
							getSupportActionBar().show();
						}
						if (mMap != null) {
							mMap.setPadding(0, 0, 0, 0);
						}
						mainViewHolder.appBarLayout.animate().translationY(0)
								.setInterpolator(new DecelerateInterpolator(2));
						showControls();

						if (mainViewHolder.goMobileAppButton != null)
							hideGoMobileAppButton();
						if(mainViewHolder.statusBarShadow != null)
							mainViewHolder.statusBarShadow.setVisibility(View.GONE);
						break;
					}

					case BottomSheetBehavior.STATE_DRAGGING: {
						// Dragging: the sheet's top padding is removed and the status bar shadow
						// is shown if it is not already.
						mainViewHolder.bottomSheet.setPadding(0, 0, 0, 0);
						mainViewHolder.bottomSheet.requestLayout();
						if (mainViewHolder.statusBarShadow != null
								&& !mainViewHolder.statusBarShadow.isShown())
							mainViewHolder.statusBarShadow.setVisibility(View.VISIBLE);
						break;
					}

					case BottomSheetBehavior.STATE_EXPANDED:
						// Expanded: on Lollipop and later an 18 dp top padding is added, the
						// shadow is hidden and the banner is shown.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
							mainViewHolder.bottomSheet.setPadding(0, dpToPx(MainActivity.this, 18.0), 0, 0);

						if (mainViewHolder.statusBarShadow != null)
							mainViewHolder.statusBarShadow.setVisibility(View.GONE);
						if (mainViewHolder.goMobileAppButton != null)
							showGoMobileAppButton();
						break;

					case BottomSheetBehavior.STATE_COLLAPSED:
						// Collapsed, showing the peek height: map controls are hidden while the
						// banner and shadow are shown.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							mainViewHolder.bottomSheet.setPadding(0, 0, 0, 0);
						}
						mainViewHolder.bottomSheet.requestLayout();
						hideControls();

						if (mainViewHolder.goMobileAppButton != null)
							showGoMobileAppButton();
						if (mainViewHolder.statusBarShadow != null)
							mainViewHolder.statusBarShadow.setVisibility(View.VISIBLE);
						break;
				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {

			}
		});

		if (mBottomSheetPeekHeight != 0)
			mainViewHolder.behavior.setPeekHeight(mBottomSheetPeekHeight);
	}

	/**
	 * Инициализация кнопок главного экрана
	 */
	private void initMainScreenFABs() {
		// Below Lollipop, the filters, traffic and two zoom buttons have their margins zeroed; the
		// navigation button keeps its own.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup.MarginLayoutParams btnFiltersLayoutParams = (ViewGroup.MarginLayoutParams) mainViewHolder.btnFilters.getLayoutParams();
			btnFiltersLayoutParams.setMargins(0, 0, 0, 0);
			mainViewHolder.btnFilters.setLayoutParams(btnFiltersLayoutParams);

			ViewGroup.MarginLayoutParams btnTrafficLayoutParams = (ViewGroup.MarginLayoutParams) mainViewHolder.btnTraffic.getLayoutParams();
			btnTrafficLayoutParams.setMargins(0, 0, 0, 0);
			mainViewHolder.btnTraffic.setLayoutParams(btnTrafficLayoutParams);

			ViewGroup.MarginLayoutParams btnScalePlusLayoutParams = (ViewGroup.MarginLayoutParams) mainViewHolder.btnScalePlus.getLayoutParams();
			btnScalePlusLayoutParams.setMargins(0, 0, 0, 0);
			mainViewHolder.btnScalePlus.setLayoutParams(btnScalePlusLayoutParams);

			ViewGroup.MarginLayoutParams btnScaleMinusLayoutParams = (ViewGroup.MarginLayoutParams) mainViewHolder.btnScaleMinus.getLayoutParams();
			btnScaleMinusLayoutParams.setMargins(0, 0, 0, 0);
			mainViewHolder.btnScaleMinus.setLayoutParams(btnScaleMinusLayoutParams);
		}
		// Starts with the off icon; restoreBtnTrafficState in onMapReady switches it on if the
		// saved state says so.
		mainViewHolder.btnTraffic.setImageResource(R.mipmap.main_google_traffic_off);
	}


	private void initBtnListeners(){

		mainViewHolder.btnTraffic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btnTrafficCheck();
				// The saved value is read back by restoreBtnTrafficState. Without a map the toggle
				// does nothing, so the unchanged state is saved.
				mMyPrefs.edit().putBoolean(FiltersActivity.KEY_BUTTON_TRAFFIC_CHECKED, btnTrafficChecked).apply();
			}
		});

		mainViewHolder.btnScalePlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMap != null) {
					float currentZoom = mMap.getCameraPosition().zoom;
					// Zooms in only if one more step stays below the maximum: with a maximum of
					// 21, a tap at 20.5 is ignored.
					if (currentZoom + 1.0f < mMap.getMaxZoomLevel())
						mMap.animateCamera(CameraUpdateFactory.zoomIn());
				}
			}
		});

		mainViewHolder.btnScaleMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMap != null) {
					float currentZoom = mMap.getCameraPosition().zoom;
					// Zooms out only if one step stays above the minimum zoom.
					if (currentZoom - 1.0f > mMap.getMinZoomLevel())
						mMap.animateCamera(CameraUpdateFactory.zoomOut());
				}
			}
		});

		mainViewHolder.btnFilters.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, FiltersActivity.class));
			}
		});

		mainViewHolder.btnNavigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The locator is created on demand if the dialog path has not made it yet; the
				// button mark is set before the search.
				if (mLocator != null) {
					mLocator.setButtonClicked();
					mLocator.makeItFindUserLocation();
				} else {
					mLocator = new Locator(MainActivity.this);
					mLocator.setButtonClicked();
					mLocator.makeItFindUserLocation();
				}
			}
		});
	}


	/**
	 * Switches the traffic layer and icon together, and flips the flag only when the map exists,
	 * so flag and layer stay in step.
	 */
	private void btnTrafficCheck() {
		if (mMap != null) {
			if (!btnTrafficChecked) {
				mMap.setTrafficEnabled(true);
				mainViewHolder.btnTraffic.setImageResource(R.mipmap.main_google_traffic_on);
			} else {
				mMap.setTrafficEnabled(false);
				mainViewHolder.btnTraffic.setImageResource(R.mipmap.main_google_traffic_off);
			}
			btnTrafficChecked = !btnTrafficChecked;
		}
	}

	public void restoreBtnTrafficState()
	{
		// The saved value defaults to true while the flag starts false, so on a first launch
		// traffic is switched on.
		if(btnTrafficChecked != mMyPrefs.getBoolean(FiltersActivity.KEY_BUTTON_TRAFFIC_CHECKED, true))
		{
			btnTrafficCheck();
		}
	}

	/**
	 * Same lazy creation as the navigation button, without marking a button press.
	 */
	public void findUserLocation() {
		if (mLocator != null) {
			mLocator.makeItFindUserLocation();
		} else {
			mLocator = new Locator(this);
			mLocator.makeItFindUserLocation();
		}
	}

	private void showInitDialogOnLoadingMaps() {
		mInitDialog = new ProgressDialog(this);
		// Cannot be dismissed by the user.
		mInitDialog.setCancelable(false);
		mInitDialog.setMessage(getResources().getString(R.string.loading));
		mInitDialog.show();
		Log.i("MainActivity", "pd shown");
		isProgressDialogShown = !isProgressDialogShown;
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer != null)
		{
			// An open drawer is closed first; back leaves the screen only when the drawer is
			// already closed.
			if (drawer.isDrawerOpen(GravityCompat.START))
			{
				drawer.closeDrawer(GravityCompat.START);
			} else
			{
				super.onBackPressed();
			}
		}

	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		// Each known menu item opens BrowserActivity with its page address as an extra; any other
		// id opens nothing. The drawer is closed in every case, and true marks the item as
		// handled.
		int id = item.getItemId();

		if (id == R.id.sidemenu_about_app)
		{
			Intent i = new Intent(this, BrowserActivity.class);
			i.putExtra(BrowserActivity.BROWSER_URL, ELREVIK_ABOUT_APP_URL);
			startActivity(i);
		} else if (id == R.id.sidemenu_about_carsharing)
		{
			Intent i = new Intent(this, BrowserActivity.class);
			i.putExtra(BrowserActivity.BROWSER_URL, ELREVIK_ABOUT_CARSHARING_URL);
			startActivity(i);
		} else if (id == R.id.sidemenu_compare)
		{
			Intent i = new Intent(this, BrowserActivity.class);
			i.putExtra(BrowserActivity.BROWSER_URL, ELREVIK_PRICES_URL);
			startActivity(i);
		} else if (id == R.id.sidemenu_fueling)
		{
			Intent i = new Intent(this, BrowserActivity.class);
			i.putExtra(BrowserActivity.BROWSER_URL, ELREVIK_FUELING_URL);
			startActivity(i);
		} else if (id == R.id.sidemenu_fines)
		{
			Intent i = new Intent(this, BrowserActivity.class);
			i.putExtra(BrowserActivity.BROWSER_URL, ELREVIK_FINES_URL);
			startActivity(i);
		} else if (id == R.id.sidemenu_accident)
		{
			Intent i = new Intent(this, BrowserActivity.class);
			i.putExtra(BrowserActivity.BROWSER_URL, ELREVIK_ACCIDENT_URL);
			startActivity(i);
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer != null)
			drawer.closeDrawer(GravityCompat.START);
		return true;
	}
	/**
	 * Option objects only; onMapReady turns them into polygons. Stroke and fill use the same ARGB
	 * colour, whose alpha byte is 0x33, so the map stays visible beneath.
	 */
	private static final PolygonOptions youDriveSPBZone = new PolygonOptions()
			.add(new LatLng(59.957983, 30.387894),
					new LatLng(59.955850, 30.398405),
					new LatLng(59.949965, 30.403026),
					new LatLng(59.927414, 30.394829),
					new LatLng(59.918693, 30.404539),
					new LatLng(59.901840, 30.325697),
					new LatLng(59.902190, 30.285478),
					new LatLng(59.933884, 30.283426),
					new LatLng(59.952312, 30.343730),
					new LatLng(59.951447, 30.369233))
			.strokeColor(0x3300deac).fillColor(0x3300deac);
	/**
	 * Shown only when a tapped car's provider code matches the first case in onClusterItemClick's
	 * switch.
	 */
	private static final PolygonOptions youDriveMSKZone = new PolygonOptions()
			.add(new LatLng(55.790332, 37.683859),
					new LatLng(55.752911, 37.723897),
					new LatLng(55.714947, 37.713521),
					new LatLng(55.698919, 37.667132),
					new LatLng(55.696392, 37.604196),
					new LatLng(55.673879, 37.564554),
					new LatLng(55.680752, 37.547324),
					new LatLng(55.710530, 37.492060),
					new LatLng(55.710530, 37.492060),
					new LatLng(55.710530, 37.492060),
					new LatLng(55.791552, 37.531631),
					new LatLng(55.792589, 37.502741),
					new LatLng(55.820019, 37.481043),
					new LatLng(55.828486, 37.586446),
					new LatLng(55.809280, 37.615536),
					new LatLng(55.810117, 37.642972))
			.strokeColor(0x3300deac).fillColor(0x3300deac);

	private void hideControls(){
		// INVISIBLE rather than GONE, so the buttons keep their layout space while the sheet is
		// collapsed.
		mainViewHolder.btnFilters.setVisibility(View.INVISIBLE);
		mainViewHolder.btnNavigation.setVisibility(View.INVISIBLE);
		mainViewHolder.btnScaleMinus.setVisibility(View.INVISIBLE);
		mainViewHolder.btnScalePlus.setVisibility(View.INVISIBLE);
		mainViewHolder.btnTraffic.setVisibility(View.INVISIBLE);
	}

	private void showControls(){
		mainViewHolder.btnFilters.setVisibility(View.VISIBLE);
		mainViewHolder.btnNavigation.setVisibility(View.VISIBLE);
		mainViewHolder.btnScaleMinus.setVisibility(View.VISIBLE);
		mainViewHolder.btnScalePlus.setVisibility(View.VISIBLE);
		mainViewHolder.btnTraffic.setVisibility(View.VISIBLE);
	}

	private void showGoMobileAppButton() {
		// Made visible before the slide, since the hide animation leaves it VISIBLE but moved off
		// by its own height.
		mainViewHolder.goMobileAppButton.setVisibility(View.VISIBLE);
		mainViewHolder.goMobileAppButton.animate()
				.translationY(0)
				.setInterpolator(new AccelerateInterpolator(5));
	}
	private void hideGoMobileAppButton() {
		// Slides down by its own height while staying VISIBLE, so showGoMobileAppButton can slide
		// it back.
		mainViewHolder.goMobileAppButton.animate()
				.translationY(mainViewHolder.goMobileAppButton.getHeight())
				.setInterpolator(new DecelerateInterpolator(3));
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// False when there is no active network or it is not connected.
		return networkInfo != null && networkInfo.isConnected();
	}

	private void setLastUpdateText() {
		TextView lastUpdate = (TextView) findViewById(R.id.lastUpdate);
		if (lastUpdate != null) {
			Date d = new Date(System.currentTimeMillis());
			// Local time as hours and minutes, appended after the fixed prefix text.
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			String date = format.format(d);
			String lastUpdateText = getString(R.string.lastUpdateConstantText).concat(" ").concat(date);
			lastUpdate.setText(lastUpdateText);

		}

	}

	/**
	 * Обработчик результата диалоговых окон корректировки настроек местоположения на телефоне
	 *
	 * @param requestCode - идентификатор запрашиваемого действия
	 * @param resultCode  - код результата
	 * @param data        - данные результата
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Результат диалогового окна корректировки настроек местоположения
			case Locator.REQUEST_CHECK_SETTINGS:
				// The flag is reset before acting on the result, whether the user agreed or
				// declined.
				mLocator.resetIsCheckingLocationSettings();
				switch (resultCode) {
					// Only agreement starts updates; a cancelled dialog leaves them off.
					case Activity.RESULT_OK:
						// Согласен изменять настройки - инициировать затребование обновлений о местоположении
						mLocator.startLocationUpdates();
						break;
					case Activity.RESULT_CANCELED:
						break;
				}
				break;
		}
	}

	/**
	 * Обработчик результата запроса разрешения определения местоположения у пользователя
	 *
	 * @param requestCode  - идентификатор запрашиваемого действия
	 * @param permissions  - список уточнений запроса
	 * @param grantResults - данные результата
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		if (requestCode == Locator.REQUEST_PERMISSION) {
			// Если получено разрешение - инициировать затребование обновлений о местоположении
			if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				mLocator.startLocationUpdates();
			}
		}
	}

	/**
	 * Read only by the timer task, through FEED_URL_PREF; the address constants below are opened
	 * in BrowserActivity from the drawer menu.
	 */
	public static final String ELREVIK_URL = "https://carmap.example/cars?Version=2&app=fleetAndroid";
	/** The feed's address in "myPrefs", ELREVIK_URL when unset. */
	public static final String FEED_URL_PREF = "pref_feed_url";
	public static final String ELREVIK_ABOUT_APP_URL = "http://info.carmap.example/aboutandroid";
	public static final String ELREVIK_ABOUT_CARSHARING_URL = "https://carmap.example/carsharingInfo/android";
	public static final String ELREVIK_PRICES_URL = "https://carmap.example/prices/android";
	public static final String ELREVIK_FUELING_URL = "https://carmap.example/gasRules/android";
	public static final String ELREVIK_FINES_URL = "https://carmap.example/fines/android";
	public static final String ELREVIK_ACCIDENT_URL = "https://carmap.example/crashRules/android";
	public static final String ELREVIK_SUPPORT_EMAIL = "info@carmap.example";

	ClusterManager mClusterManager;

	/**
	 * Runs on the timer's thread and only starts an AsyncTask, so the network load runs on a
	 * background thread and the map update on the UI thread.
	 */
	private class GetDataTimerTask extends TimerTask {
		@Override
		public void run() {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Offline, both lists keep their last contents; onPostExecute still runs,
					// redrawing pins and refreshing the update time.
					if (isNetworkAvailable()) {
							// The filtered list is derived from the freshly fetched full list, so
							// the full list must be stored first.
							mElreVikJson.setElreVikJsonArray(JsonHelper.getParsedJsonFromRemote(mMyPrefs.getString(FEED_URL_PREF, ELREVIK_URL)));
							mElreVikJson.setElreVikJsonArrayFiltered(JsonHelper.filterElreVikJsonArray(getApplicationContext(), mElreVikJson.getElreVikJsonArray()));
						}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);

					// Same three zoom bands as the camera listener and the preference listener,
					// each with its marker-tap setting.
					if (mMap.getCameraPosition().zoom < 13 && mMap.getCameraPosition().zoom >= 11) {
						addSmallPins();
						mMap.setOnMarkerClickListener(null);
					} else if (mMap.getCameraPosition().zoom >= 13) {
						addPins();
						mMap.setOnMarkerClickListener(MainActivity.this);
					} else if (mMap.getCameraPosition().zoom < 11) {
						addSuperSmallPins();
						mMap.setOnMarkerClickListener(null);
					}

					setToolbarTitle();

					setLastUpdateText();

					// Only the first finished load moves the camera to the user, so later reloads
					// leave the view alone.
					if (isFirstStart) {
						isFirstStart = false;
						if (mLocator != null) {
							mLocator.makeItFindUserLocationWithBtnClick();
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * Класс для работы со View этой Activity
	 */
	private class MainViewHolder
	{
		public final CoordinatorLayout rootLayout;
		public final DrawerLayout drawer;

		public final FrameLayout bottomSheet;
		public final NestedScrollView bottomSheetChildNestedScroll;
		public final BottomSheetBehavior behavior;
		public final FrameLayout statusBarShadow;
		public final ImageButton closeBottomSheet;

		public final Toolbar toolbar;
		public final AppBarLayout appBarLayout;

		public final FloatingActionButton btnTraffic;
		public final FloatingActionButton btnFilters;
		public final FloatingActionButton btnScalePlus;
		public final FloatingActionButton btnScaleMinus;
		public final FabButton btnNavigation;

		public FrameLayout goMobileAppButton;

		/**
		 * Every field except goMobileAppButton is looked up once here; the banner is created later
		 * in setupGoAppButtonParams.
		 */
		public MainViewHolder(View root)
		{
			rootLayout = (CoordinatorLayout) root;

			drawer = (DrawerLayout)MainActivity.this.findViewById(R.id.drawer_layout);

			bottomSheet = (FrameLayout) root.findViewById(R.id.sliding_layout);
			bottomSheetChildNestedScroll = (NestedScrollView) root.findViewById(R.id.sliding_scroll);
			//noinspection ConstantConditions
			behavior = BottomSheetBehavior.from(bottomSheet);
			statusBarShadow = (FrameLayout) root.findViewById(R.id.status_bar_shadow);

			closeBottomSheet = (ImageButton) root.findViewById(R.id.details_close);

			toolbar = (Toolbar)root.findViewById(R.id.toolbar);
			appBarLayout = (AppBarLayout) root.findViewById(R.id.appbar);

			btnTraffic = (FloatingActionButton) root.findViewById(R.id.main_btn_traffic);
			btnFilters = (FloatingActionButton) root.findViewById(R.id.main_btn_filters);
			btnScalePlus = (FloatingActionButton) root.findViewById(R.id.main_btn_scaleplus);
			btnScaleMinus = (FloatingActionButton) root.findViewById(R.id.main_btn_scaleminus);
			btnNavigation = (FabButton) root.findViewById(R.id.main_btn_navigation);
		}
	}
}
