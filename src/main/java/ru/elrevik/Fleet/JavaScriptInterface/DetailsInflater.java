/*
 * Fills a bottom-sheet panel with the details of one car-sharing car chosen by id: provider logo
 * and name, model, an address looked up from coordinates, a license plate split into parts and
 * drawn in a custom font, a car picture, a fuel gauge, a fuel-station toggle, prices, constraints,
 * promos and a link to the provider's own app. The constructor finds every view once through two
 * holder classes and sets the plate font. showDetails hops to the UI thread, slides the app bar
 * away, collapses the sheet, looks up the car in MainActivity's data and hands it to
 * fillDetailsScreen. The same views are rewritten for every car, so most sections either set their
 * content and show it or hide it. Two AsyncTasks, one for the address and one for a remote image,
 * write into the panel only when their background work finishes. The fuel-station toggle stores
 * its state in default SharedPreferences.
 */
package ru.elrevik.Fleet.JavaScriptInterface;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.yandex.metrica.YandexMetrica;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.elrevik.Fleet.AnalyticsApplication;
import ru.elrevik.Fleet.FiltersActivity;
import ru.elrevik.Fleet.GeoCoding.GeoCoder;
import ru.elrevik.Fleet.MainActivity;
import ru.elrevik.Fleet.R;
import ru.elrevik.Fleet.json.CarInfo;

/**
 * The wrapped Activity must be a MainActivity, because showDetails and fillDetailsScreen cast it
 * to reach the action bar, the car data, the network check and the button height. Its application
 * object must be an AnalyticsApplication, since the constructor casts it to get the tracker.
 */
@SuppressWarnings("ALL")
public class DetailsInflater {

    /**
     * Prefix for a store page; the package name is appended to it when the provider's app is not
     * installed.
     */
    private static final String sMARKET_BASE_URI = "market://details?id=";
    /**
     * Asset file name of the font used for every part of the license plate.
     */
    private static final String LICENSE_PLATE_TYPEFACE_FILE_PATH = "RoadNumbers.otf";
    private static final int IMGCAR_SMALL_WIDTH_DP = 138;
    private static final int IMGCAR_SMALL_HEIGHT_DP = 69;
    private static final int IMGCAR_NORMAL_WIDTH_DP = 180;
    private static final int IMGCAR_NORMAL_HEIGHT_DP = 104;
    /**
     * The four package names below serve two purposes: they look up the installed app and they
     * build the store link.
     */
    private static final String sANYTIMECAR_URI = "ru.anytimecar.app";
    private static final String sCAR5_URI = "ru.car5";
    /**
     * Deep-link prefix; the plate with its spaces removed is appended to it, as in
     * car_number=А123ВС77.
     */
    private static final String sCAR5_CAR_BASE_URI = "car5://ru.car5?car_number=";
    private static final String sDELIMOBIL_URI = "com.carshering";
    private static final String sYOUDRIVE_URI = "youdrive.today";
    /**
     * Matches one Cyrillic letter, three digits, two Cyrillic letters and a two- or three-digit
     * region. An optional single whitespace may sit between the parts, so both "А123ВС77" and "А
     * 123 ВС 777" match. The character ranges cover both upper and lower case.
     */
    private static final String LICENSE_PLATE_REGEXP_PATTERN = "([\\u0430-\\u044f\\u0410-\\u042f])\\s?(\\d{3})\\s?([\\u0430-\\u044f\\u0410-\\u042f]{2})\\s?(\\d{2,3})";
    /**
     * Number of cells in the fuel gauge; it sizes gasPercentBar and bounds the loops that paint
     * it.
     */
    private static final short GAS_BAR_COUNT = 10;
    /**
     * Array positions used only when the holder fills gasPercentBar; cell 0 is the first one the
     * gauge paints as full.
     */
    private static final short GAS_BAR_INDEX_00 = 0;
    private static final short GAS_BAR_INDEX_01 = 1;
    private static final short GAS_BAR_INDEX_02 = 2;
    private static final short GAS_BAR_INDEX_03 = 3;
    private static final short GAS_BAR_INDEX_04 = 4;
    private static final short GAS_BAR_INDEX_05 = 5;
    private static final short GAS_BAR_INDEX_06 = 6;
    private static final short GAS_BAR_INDEX_07 = 7;
    private static final short GAS_BAR_INDEX_08 = 8;
    private static final short GAS_BAR_INDEX_09 = 9;
    /**
     * The Activity whose views are filled; showDetails checks it for null before touching any
     * view.
     */
    private Activity mActivity = null;
    private Tracker mTracker;
    /**
     * Holds the views of the whole details panel, found once in the constructor and reused for
     * every car.
     */
    private DetailsViewHolder viewHolder;
    /**
     * Holds the four plate text fields and their frame, found under the sliding panel root.
     */
    private LicensePlateViewHolder licensePlateViewHolder;
    /**
     * Default SharedPreferences; it stores the fuel-station toggles for the two providers that
     * have one.
     */
    private SharedPreferences mPreferences;

    /**
     * The activity's layout must already contain the panel views, because both holders look them
     * up here and the bottom-sheet lookup fails on a missing view.
     */
    public DetailsInflater(Activity parent) {
        mActivity = parent;

        AnalyticsApplication application = (AnalyticsApplication) parent.getApplication();
        mTracker = application.getDefaultTracker();
        viewHolder = new DetailsViewHolder(parent);
        // The plate views are searched under rootLayoutSlidingPanel, while the other holder
        // searches the whole activity.
        licensePlateViewHolder = new LicensePlateViewHolder(mActivity.findViewById(R.id.rootLayoutSlidingPanel));

        mPreferences = PreferenceManager.getDefaultSharedPreferences(parent);

        // This must follow the creation of licensePlateViewHolder, because it writes into that
        // holder's text views.
        initLicensePlateTypeface();
    }

    /**
     * Loads the plate font from assets and applies it in bold to the left letter, the digits, the
     * right letters and the region field.
     */
    private void initLicensePlateTypeface() {
        Typeface licensePlateTypeface = Typeface.createFromAsset(mActivity.getAssets(), LICENSE_PLATE_TYPEFACE_FILE_PATH);
        licensePlateViewHolder.textLicensePlateLettersLeft.setTypeface(licensePlateTypeface, Typeface.BOLD);
        licensePlateViewHolder.textLicensePlateLettersRight.setTypeface(licensePlateTypeface, Typeface.BOLD);
        licensePlateViewHolder.textLicensePlate.setTypeface(licensePlateTypeface, Typeface.BOLD);
        licensePlateViewHolder.textLicensePlateRightPart.setTypeface(licensePlateTypeface, Typeface.BOLD);
    }

    /*
    Отображение детальной информации
     */
    public void showDetails(final String id) {
        // Posting to the UI thread lets callers on other threads use this method, because every
        // step below touches views. The id must be a decimal integer string; otherwise
        // Integer.parseInt throws inside this runnable.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    AppBarLayout appBarLayout = (AppBarLayout) mActivity.findViewById(R.id.appbar);
                    // Moves the app bar up by its own height with an accelerating curve, so it
                    // slides fully off screen while the panel is open.
                    appBarLayout.animate().translationY(-appBarLayout.getHeight()).setInterpolator(new AccelerateInterpolator(2));
                    // Before Lollipop the support action bar is also hidden explicitly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        ((MainActivity) mActivity).getSupportActionBar().hide();
                    }
                    // Every call puts the sheet in its collapsed, peeking state, whatever state it
                    // was in before.
                    viewHolder.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                    final CarInfo car;

                    // When no car has this id, nothing below runs and the panel keeps what it
                    // showed before.
                    car = ((MainActivity) mActivity).mElreVikJson.getCarById(Integer.parseInt(id));

                    if (car != null) {
                        fillDetailsScreen(car);
                    }
                }
            }
        });
    }

    /**
     * Writes one car into the shared panel views, section by section. Each section sets its text
     * or image and then shows or hides the views, so that the content of the previous car does not
     * stay on screen.
     */
    private void fillDetailsScreen(final CarInfo car){

        //Логотип провайдера
        switch (car.provider.mCodeName) {
            // A code name other than these four leaves the logo of the previously shown car in
            // place.
            case "anytimecar":
                viewHolder.providerLogo.setImageResource(R.drawable.anytime32x32);
                break;
            case "car5":
                viewHolder.providerLogo.setImageResource(R.drawable.car532x32);
                break;
            case "delimobil":
                viewHolder.providerLogo.setImageResource(R.drawable.delimobil32x32);
                break;
            case "youdrive":
                viewHolder.providerLogo.setImageResource(R.drawable.youdrive32x32);
                break;
        }

        //Название провайдера
        if (car.provider.mDisplayName != null) {
            viewHolder.providerName.setText(car.provider.mDisplayName);
            viewHolder.providerName.setVisibility(View.VISIBLE);
        } else {
            viewHolder.providerName.setVisibility(View.GONE);
        }

        //Название модели
        if (car.sModelName != null) {
            viewHolder.modelName.setText(car.sModelName);
            // isShown is also false while any ancestor is hidden, so these checks can set
            // visibility even when the view's own flag already has that value.
            if (!viewHolder.modelName.isShown()) {
                viewHolder.modelName.setVisibility(View.VISIBLE);
            }
        } else {
            if (viewHolder.modelName.isShown()) {
                viewHolder.modelName.setVisibility(View.GONE);
            }
        }

        //Адрес
        viewHolder.address.setVisibility(View.GONE);
        if (((MainActivity) mActivity).isNetworkAvailable()) {
            // Geocoding runs in the background; onPostExecute runs on the UI thread, which is why
            // it can write to the view. The parameters go in longitude first and latitude second,
            // and doInBackground forwards them in that same order.
            new AsyncTask<Double, Void, String>() {

                @Override
                protected String doInBackground(Double... coordinates) {
                    return GeoCoder.getAddressByCoordinates(coordinates[0], coordinates[1]);
                }

                protected void onPostExecute(String stringAddress) {
                    if (stringAddress != null) {
                        viewHolder.address.setText(stringAddress);
                        viewHolder.address.setVisibility(View.VISIBLE);
                    }
                }
            }.execute(car.Longitude, car.Latitude);
        }

        //Номерной знак
        if (car.sLicensePlate == null || car.sLicensePlate.equals("null")) {
            licensePlateViewHolder.licensePlateLayout.setVisibility(View.GONE);
        } else {
            licensePlateViewHolder.licensePlateLayout.setVisibility(View.VISIBLE);

            // Groups 1–4 are the leading letter, three digits, two letters and the two- or
            // three-digit region; index 0 is the whole match. "А 123 ВС 777" yields [А 123 ВС 777,
            // А, 123, ВС, 777]. If the plate does not match, the list is empty, get() throws and
            // the plate frame is hidden, so no earlier car's plate stays on show.
            List<String> dividedLicensePlate = divideLicensePlate(car.sLicensePlate);
            try {
                // Both letter groups are lower-cased before display; the digits and the region are
                // shown as matched.
                licensePlateViewHolder.textLicensePlateLettersLeft.setText(dividedLicensePlate.get(1).toLowerCase());
                licensePlateViewHolder.textLicensePlate.setText(dividedLicensePlate.get(2));
                licensePlateViewHolder.textLicensePlateLettersRight.setText(dividedLicensePlate.get(3).toLowerCase());
                licensePlateViewHolder.textLicensePlateRightPart.setText(dividedLicensePlate.get(4));
            } catch (Exception e){
                e.printStackTrace();
                licensePlateViewHolder.licensePlateLayout.setVisibility(View.GONE);
            }
        }

        //Изображение автомобиля
        if (car.sImageUrl != null) {
            Drawable imageCarFromPath = loadImageFromAssets(car.sImageUrl);
            if (imageCarFromPath != null) {
                viewHolder.imgCar.setImageDrawable(imageCarFromPath);
            } else {
                // The placeholder stays if the download fails, because onPostExecute ignores a
                // null bitmap.
                viewHolder.imgCar.setImageResource(R.drawable.no_car_img);
                new AsyncTask<Void, Void, Bitmap>() {

                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        return loadImageFromRemote(car.sImageUrl);
                    }

                    protected void onPostExecute(Bitmap image) {
                        if (image != null) {
                            viewHolder.imgCar.setImageBitmap(image);
                        }
                    }
                }.execute();
            }
        } else {
            viewHolder.imgCar.setImageResource(R.drawable.no_car_img);
        }

        //Информация о заполнении топливного бака: текст + прогрессбар
        //Текстовое значение
        viewHolder.gasValue.setText(car.gasPercent + "%\n" + mActivity.getString(R.string.word_gas));

        //Иконки шкалы заполнения бака топливом
        int numberOfTapes = car.gasPercent / 10;
        int mod = car.gasPercent % 10;
        if(mod < 5){
            --numberOfTapes;
        }

        // A fuelLevel of 0 hides both the gauge and the text. This happens only when the text is
        // currently shown.
        if (car.fuelLevel == 0) {
            //необходимо скрыть и шкалу, и значение
            if (viewHolder.gasValue.isShown()) {
                viewHolder.gasBarLayout.setVisibility(View.GONE);
                viewHolder.gasValue.setVisibility(View.GONE);
            }
        } else if (car.gasPercent == 0) {
            //необходимо вывести нулевые значения шкалы бака
            //закрасить все клетки пустыми
            for (short i = 0; i < GAS_BAR_COUNT; i++) {
                viewHolder.gasPercentBar[i].setImageResource(R.drawable.empty8x8);
            }

            //шкала и значение должны быть видимыми
            if (!viewHolder.gasValue.isShown()) {
                viewHolder.gasBarLayout.setVisibility(View.VISIBLE);
                viewHolder.gasValue.setVisibility(View.VISIBLE);
            }
        } else {
            //заполняем прогрессбар
            for (short i = 0; i <= numberOfTapes; i++) {

                // Levels 1, 2 and 3 choose the cell colour; any other level leaves these cells
                // with whatever image they already had.
                if (car.fuelLevel == 1) {
                    viewHolder.gasPercentBar[i].setImageResource(R.drawable.low_fuel8x8);
                } else if (car.fuelLevel == 2) {
                    viewHolder.gasPercentBar[i].setImageResource(R.drawable.medium_fuel8x8);
                } else if (car.fuelLevel == 3) {
                    viewHolder.gasPercentBar[i].setImageResource(R.drawable.much_fuel8x8);
                }
            }
            // After this increment the value is the index of the first empty cell. For 57 that is
            // 6, so cells 6 to 9 are painted empty.
            ++numberOfTapes;

            for (int i = numberOfTapes; i < GAS_BAR_COUNT; i++) {
                viewHolder.gasPercentBar[i].setImageResource(R.drawable.empty8x8);
            }

            if (!viewHolder.gasValue.isShown()) {
                viewHolder.gasBarLayout.setVisibility(View.VISIBLE);
                viewHolder.gasValue.setVisibility(View.VISIBLE);
            }
        }

        // Only delimobil and car5 show the fuel-station toggle. Each uses its own preference key,
        // and both keys default to true, which means shown.
        if(car.provider.mCodeName.equals("delimobil")){
            viewHolder.azsLayout.setVisibility(View.VISIBLE);
            // The button, label text and colours are set from the stored preference before the
            // click listener is attached, so the initial look matches the saved state.
            if(mPreferences.getBoolean(FiltersActivity.KEY_PREF_AZS_DELI, true)) {
                viewHolder.azsButton.setImageResource(R.drawable.azs_deli_preferences);
                viewHolder.azsShowText.setText("скрыть");
                viewHolder.azsShowText.setTextColor(0xFF4A90E2);
                viewHolder.azsAZSText.setTextColor(0xFF4A90E2);
            }else {
                viewHolder.azsButton.setImageResource(R.drawable.azs_preferences_grey);
                viewHolder.azsShowText.setText("показать");
                viewHolder.azsShowText.setTextColor(Color.GRAY);
                viewHolder.azsAZSText.setTextColor(Color.GRAY);
            }
            // A new listener replaces the old one for each car. On every click it reads the
            // current preference, flips it, updates the button and label to match, and saves the
            // new value with apply.
            viewHolder.azsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mPreferences.getBoolean(FiltersActivity.KEY_PREF_AZS_DELI, true)){
                        viewHolder.azsButton.setImageResource(R.drawable.azs_preferences_grey);
                        viewHolder.azsShowText.setText("показать");
                        viewHolder.azsShowText.setTextColor(Color.GRAY);
                        viewHolder.azsAZSText.setTextColor(Color.GRAY);
                        mPreferences.edit().putBoolean(FiltersActivity.KEY_PREF_AZS_DELI, false).apply();
                    } else {
                        viewHolder.azsButton.setImageResource(R.drawable.azs_deli_preferences);
                        viewHolder.azsShowText.setText("скрыть");
                        viewHolder.azsShowText.setTextColor(0xFF4A90E2);
                        viewHolder.azsAZSText.setTextColor(0xFF4A90E2);
                        mPreferences.edit().putBoolean(FiltersActivity.KEY_PREF_AZS_DELI, true).apply();
                    }
                }
            });
        }
        else if (car.provider.mCodeName.equals("car5")) {
            viewHolder.azsLayout.setVisibility(View.VISIBLE);
            // This branch mirrors the delimobil branch above, but with the car5 key and the car5
            // icon for the enabled state.
            if(mPreferences.getBoolean(FiltersActivity.KEY_PREF_AZS_CAR5, true)) {
                viewHolder.azsButton.setImageResource(R.drawable.azs_car5_preferences);
                viewHolder.azsShowText.setText("скрыть");
                viewHolder.azsShowText.setTextColor(0xFF4A90E2);
                viewHolder.azsAZSText.setTextColor(0xFF4A90E2);
            } else {
                viewHolder.azsButton.setImageResource(R.drawable.azs_preferences_grey);
                viewHolder.azsShowText.setText("показать");
                viewHolder.azsShowText.setTextColor(Color.GRAY);
                viewHolder.azsAZSText.setTextColor(Color.GRAY);
            }

            viewHolder.azsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mPreferences.getBoolean(FiltersActivity.KEY_PREF_AZS_CAR5, true)){
                        viewHolder.azsButton.setImageResource(R.drawable.azs_preferences_grey);
                        viewHolder.azsShowText.setText("показать");
                        viewHolder.azsShowText.setTextColor(Color.GRAY);
                        viewHolder.azsAZSText.setTextColor(Color.GRAY);
                        mPreferences.edit().putBoolean(FiltersActivity.KEY_PREF_AZS_CAR5, false).apply();
                    } else {
                        viewHolder.azsButton.setImageResource(R.drawable.azs_car5_preferences);
                        viewHolder.azsShowText.setText("скрыть");
                        viewHolder.azsShowText.setTextColor(0xFF4A90E2);
                        viewHolder.azsAZSText.setTextColor(0xFF4A90E2);
                        mPreferences.edit().putBoolean(FiltersActivity.KEY_PREF_AZS_CAR5, true).apply();
                    }
                }
            });
        } else {
            // Other providers hide the whole toggle row.
            viewHolder.azsLayout.setVisibility(View.GONE);
        }


        // This listener stays null when there is no code name. The same instance is attached below
        // to both the underlined link and the bottom button.
        View.OnClickListener redirectMobileAppClick = null;
        if (car.provider.mCodeName != null) {
            redirectMobileAppClick = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Maps the code name to a package name and opens that app. An unknown name
                    // opens nothing, but the analytics events below are still sent.
                    switch (car.provider.mCodeName) {
                        case "anytimecar":
                            redirectCarSharingApp(sANYTIMECAR_URI, "anytimecar", car.sLicensePlate);
                            break;
                        case "car5":
                            redirectCarSharingApp(sCAR5_URI, "car5", car.sLicensePlate);
                            break;
                        case "delimobil":
                            redirectCarSharingApp(sDELIMOBIL_URI, "delimobil", car.sLicensePlate);
                            break;
                        case "youdrive":
                            redirectCarSharingApp(sYOUDRIVE_URI, "youdrive", car.sLicensePlate);
                            break;
                    }
                    // Records the jump to the provider's app both as a Google Analytics event
                    // labelled with the provider's display name and as a YandexMetrica event with
                    // a Provider attribute.
                    mTracker.send(new HitBuilders.EventBuilder()
                             .setCategory("Action")
                             .setAction("GoMobileApp")
                             .setLabel(car.provider.mDisplayName)
                             .build()
                    );

                    Map<String, Object> eventAttributes = new HashMap<>();
                    eventAttributes.put("Provider", car.provider.mDisplayName);
                    YandexMetrica.reportEvent("GoMobileApp", eventAttributes);
                }
            };
            // setPaintFlags replaces all paint flags of the link with the underline flag alone.
            viewHolder.goAppHyperlink.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

            if (!viewHolder.goAppHyperlink.isShown()) {
                viewHolder.goAppHyperlink.setVisibility(View.VISIBLE);
            }
            viewHolder.goAppHyperlink.setOnClickListener(redirectMobileAppClick);
        } else {
            //ничего не показываем
            if (viewHolder.goAppHyperlink.isShown()) {
                viewHolder.goAppHyperlink.setVisibility(View.GONE);
            }
        }

        //Блок расценок от провайдера
        if (car.price.mDrivePrice != -1.0) {
            viewHolder.drivePrice.setText(String.valueOf(car.price.mDrivePrice).replace('.', ',') + " руб./мин");
            if (!viewHolder.drivePrice.isShown()) {
                viewHolder.drivePrice.setVisibility(View.VISIBLE);
            }
        } else {
            if (viewHolder.drivePrice.isShown()) {
                viewHolder.drivePrice.setVisibility(View.GONE);
            }
        }

        if (car.price.mParkPrice != -1.0) {
            viewHolder.parkPrice.setText(String.valueOf(car.price.mParkPrice).replace('.', ',') + " руб./мин");
            if (!viewHolder.parkPrice.isShown()) {
                viewHolder.parkPrice.setVisibility(View.VISIBLE);
            }
        } else {
            if (viewHolder.parkPrice.isShown()) {
                viewHolder.parkPrice.setVisibility(View.GONE);
            }
        }

        if (car.sFreeParkPriceText != null) {
            viewHolder.freeParkPrice.setText(car.sFreeParkPriceText);
            if (!viewHolder.freeParkPrice.isShown()) {
                viewHolder.freeParkPrice.setVisibility(View.VISIBLE);
            }
        } else {
            if (viewHolder.freeParkPrice.isShown()) {
                viewHolder.freeParkPrice.setVisibility(View.GONE);
            }
        }

        if (car.sFreeParkTimeText != null) {
            viewHolder.freeParkTime.setText(car.sFreeParkTimeText);
            viewHolder.freeParkTime.setVisibility(View.VISIBLE);
        } else {
            viewHolder.freeParkTime.setVisibility(View.GONE);
        }

        // A null text leaves this view's visibility and text untouched. The literal "null" hides
        // it, and any other value shows it.
        if (car.sAdditionalText != null) {
            if (!car.sAdditionalText.equals("null")) {
                viewHolder.additionalText.setText(car.sAdditionalText);
                viewHolder.additionalText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.additionalText.setVisibility(View.GONE);
            }
        }

        if (car.sDriveConstraintText != null) {
            viewHolder.driveConstraintsText.setText(car.sDriveConstraintText);
            if (!viewHolder.driveConstraintsText.isShown()) {
                viewHolder.driveConstraintsImg.setVisibility(View.VISIBLE);
                viewHolder.driveConstraintsText.setVisibility(View.VISIBLE);
            }
        } else {
            if (viewHolder.driveConstraintsText.isShown()) {
                viewHolder.driveConstraintsImg.setVisibility(View.GONE);
                viewHolder.driveConstraintsText.setVisibility(View.GONE);
            }
        }

        //refuel info
        if (car.sRefuelText != null) {
            viewHolder.refuelText.setText(car.sRefuelText);
            if (!viewHolder.refuelText.isShown()) {
                viewHolder.refuelText.setVisibility(View.VISIBLE);
                viewHolder.refuelImg.setVisibility(View.VISIBLE);
            }
        } else {
            if (viewHolder.refuelText.isShown()) {
                viewHolder.refuelText.setVisibility(View.GONE);
                viewHolder.refuelImg.setVisibility(View.GONE);
            }
        }

        //zone constraint
        if (car.sZoneConstraintText != null) {
            viewHolder.zoneConstraintText.setText(car.sZoneConstraintText);
            if (!viewHolder.zoneConstraintText.isShown()) {
                viewHolder.zoneConstraintText.setVisibility(View.VISIBLE);
                viewHolder.zoneConstraintImg.setVisibility(View.VISIBLE);
            }
        } else {
            if (viewHolder.zoneConstraintText.isShown()) {
                viewHolder.zoneConstraintText.setVisibility(View.GONE);
                viewHolder.zoneConstraintImg.setVisibility(View.GONE);
            }
        }

        //promocode список
        if (car.mPromos.size() != 0) {
            if (!viewHolder.promosLayout.isShown()) {
                viewHolder.promosLayout.setVisibility(View.VISIBLE);
            }
            viewHolder.promos.removeAllViews();
            for (int i = 0; i < car.mPromos.size(); i++) {
                View row = LayoutInflater.from(mActivity).inflate(R.layout.promos_list_item, viewHolder.promos, false);
                ((TextView) row.findViewById(R.id.promos_text)).setText(car.mPromos.get(i).mDescription);
                // The first row's divider is INVISIBLE rather than GONE, so it keeps its space but
                // draws nothing above the list.
                if(i == 0) {
                    row.findViewById(R.id.promos_divider).setVisibility(View.INVISIBLE);
                } else {
                    row.findViewById(R.id.promos_divider).setVisibility(View.VISIBLE);
                }
                viewHolder.promos.addView(row, i);
            }
            // Asks the scroll view to measure again, because the list content has just changed
            // height.
            viewHolder.bottomSheetScrollView.requestLayout();

        } else if (viewHolder.promosLayout.isShown()) {
            viewHolder.promosLayout.setVisibility(View.GONE);
        }

        //Ссылка на мобильное приложение
        if (car.provider.mCodeName != null) {
            // Bottom padding equal to the app button's height reserves that space at the bottom of
            // the sliding panel.
            mActivity.findViewById(R.id.rootLayoutSlidingPanel).setPadding(0, 0, 0, ((MainActivity) mActivity).getGoAppMobileButtonHeight());
            viewHolder.goMobileAppButton.setOnClickListener(redirectMobileAppClick);
        } else {
            viewHolder.goMobileAppButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when the asset cannot be opened. The stream is closed in finally whether or not
     * decoding succeeded.
     */
    private Drawable loadImageFromAssets(String sImageUrl) {
        Drawable image = null;
        //путь в assets без ведущего "/"
        InputStream istr = null;
        try {
            // The first character of the path is dropped because asset paths have no leading "/":
            // "/cars/x.png" opens "cars/x.png".
            istr = mActivity.getAssets().open(sImageUrl.substring(1));
            image = Drawable.createFromStream(istr, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (istr != null) {
                try {
                    istr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return image;
    }

    /**
     * Called from a background thread by the AsyncTask above. It returns null on any IOException
     * and also when BitmapFactory cannot decode the data.
     */
    private Bitmap loadImageFromRemote(String sImageUrl) {
        Bitmap image = null;
        InputStream istr = null;
        HttpURLConnection urlConnection = null;

        try {
            // The car's relative image path is appended to a fixed https host, so the path must
            // begin with "/".
            String sfullUrl = "https://carsharing-images.example" + sImageUrl;
            URL url = new URL(sfullUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            istr = urlConnection.getInputStream();
            image = BitmapFactory.decodeStream(istr);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (istr != null) {
                try {
                    istr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The connection is released in finally after the stream is closed, including after a
            // failure.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return image;
    }

    /**
     * application is a package name. The package counts as installed when any of its activities
     * resolve. Candidates are sorted by display label and the first is launched. car5 with a plate
     * gets a deep link carrying it instead; other providers open at their main activity.
     */
    private void redirectCarSharingApp(String application, String providerCodeName, String carLicensePlate) {
        Intent packageIntent = new Intent();
        packageIntent.setPackage(application);
        PackageManager pckManager = mActivity.getPackageManager();
        // An intent carrying only a package matches that package's activities that can be
        // resolved. An empty result is taken to mean the app is not installed.
        List<ResolveInfo> appList = pckManager.queryIntentActivities(packageIntent, 0);
        Collections.sort(appList, new ResolveInfo.DisplayNameComparator(pckManager));

        if (appList.size() > 0) {
            //Приложение установлено
            ResolveInfo launchable = appList.get(0);
            ActivityInfo activity = launchable.activityInfo;
            ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
            Intent myAppIntent;

            // Car5 without a plate (null or the text "null") is started like the other apps.
            if (!providerCodeName.equals("car5") || carLicensePlate == null || carLicensePlate.equals("null")) {
                // NEW_TASK with RESET_TASK_IF_NEEDED starts the app at the resolved component in
                // its own task. If that task already exists, it is reset to its root.
                myAppIntent = new Intent(Intent.ACTION_MAIN);
                myAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                myAppIntent.setComponent(name);
            } else {
                //Car5 - принимает номер ТС в ссылке
                String _carLicensePlate = carLicensePlate.replaceAll(" ", "");
                // Spaces are removed from the plate, so "А 123 ВС 77" becomes car_number=А123ВС77.
                String car5Url = sCAR5_CAR_BASE_URI + _carLicensePlate;
                // The deep link is resolved by the system from its scheme and is not tied to the
                // component picked from appList.
                myAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(car5Url));
            }

            mActivity.startActivity(myAppIntent);

        } else {
            //Приложение отсутствует
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The store link is started only when some activity can handle it, so a device without
            // a store app simply does nothing instead of throwing.
            intent.setData(Uri.parse(sMARKET_BASE_URI + application));
            List<ResolveInfo> marketAppList = pckManager.queryIntentActivities(intent, 0);
            if (marketAppList.size() > 0) {
                mActivity.startActivity(intent);
            }
        }
    }

    /*
    Разделение номера ТС на группы
     */
    private List<String> divideLicensePlate(String licensePlate){
        // find searches anywhere in the text, so surrounding characters are allowed. On a match
        // the list gets groupCount()+1 entries, which is five: the whole match plus four groups,
        // even though the capacity hint is 4.
        Pattern licensePlatePattern = Pattern.compile(LICENSE_PLATE_REGEXP_PATTERN);
        Matcher m = licensePlatePattern.matcher(licensePlate);
        List<String> dividedLicensePlate = new ArrayList<>(4);

        try {
            // When nothing matches, group(0) throws IllegalStateException before anything is
            // added, so the caught case returns an empty list and logs the raw plate.
            m.find();
            for (int i = 0; i < m.groupCount() + 1; i++) {
                dividedLicensePlate.add(i, m.group(i));
            }
        }
        catch (Exception e){
            e.printStackTrace();
            Log.i("DetailsInflater", licensePlate);
        }
        return dividedLicensePlate;
    }

    /*
    ViewHolder Используется для расширения информации о транспортом средстве.
    Содержит ссылки на вызов метода findViewById() непоседственно из класса конкретной Activity.
     */
    private static class DetailsViewHolder {
        public final BottomSheetBehavior bottomSheetBehavior;
        public final ImageView providerLogo, imgCar;
        public final LinearLayout gasBarLayout, promos, promosLayout, azsLayout;
        public final FrameLayout bottomSheet, goMobileAppButton;
        public final NestedScrollView bottomSheetScrollView;
        public final TextView licensePlate;
        public final TextView providerName, address, modelName, zoneConstraintText, refuelText, drivePrice, parkPrice, freeParkPrice, freeParkTime, driveConstraintsText, gasValue, goAppHyperlink, additionalText, azsShowText, azsAZSText;
        public final ImageView driveConstraintsImg, refuelImg, zoneConstraintImg;
        public final ImageButton azsButton;
        public final ImageView[] gasPercentBar;

        public DetailsViewHolder(Activity parent) {
            bottomSheetBehavior = BottomSheetBehavior.from(((CoordinatorLayout) parent.findViewById(R.id.root_element)).findViewById(R.id.sliding_layout));
            bottomSheetScrollView = (NestedScrollView) parent.findViewById(R.id.sliding_scroll);
            providerLogo = (ImageView) parent.findViewById(R.id.details_provider_img);
            providerName = (TextView) parent.findViewById(R.id.details_provider_name);
            modelName = (TextView) parent.findViewById(R.id.details_modelName);
            address = (TextView) parent.findViewById(R.id.details_address);
            licensePlate = (TextView) parent.findViewById(R.id.details_license_plate);
            imgCar = (ImageView) parent.findViewById(R.id.details_imgCar);
            gasBarLayout = (LinearLayout) parent.findViewById(R.id.details_gas_bar);
            // Cells are stored in gauge order, so the fill loops can paint full cells from index 0
            // upward and empty cells after them.
            gasPercentBar = new ImageView[GAS_BAR_COUNT];
            gasPercentBar[GAS_BAR_INDEX_00] = (ImageView) parent.findViewById(R.id.details_gas_bar_00);
            gasPercentBar[GAS_BAR_INDEX_01] = (ImageView) parent.findViewById(R.id.details_gas_bar_01);
            gasPercentBar[GAS_BAR_INDEX_02] = (ImageView) parent.findViewById(R.id.details_gas_bar_02);
            gasPercentBar[GAS_BAR_INDEX_03] = (ImageView) parent.findViewById(R.id.details_gas_bar_03);
            gasPercentBar[GAS_BAR_INDEX_04] = (ImageView) parent.findViewById(R.id.details_gas_bar_04);
            gasPercentBar[GAS_BAR_INDEX_05] = (ImageView) parent.findViewById(R.id.details_gas_bar_05);
            gasPercentBar[GAS_BAR_INDEX_06] = (ImageView) parent.findViewById(R.id.details_gas_bar_06);
            gasPercentBar[GAS_BAR_INDEX_07] = (ImageView) parent.findViewById(R.id.details_gas_bar_07);
            gasPercentBar[GAS_BAR_INDEX_08] = (ImageView) parent.findViewById(R.id.details_gas_bar_08);
            gasPercentBar[GAS_BAR_INDEX_09] = (ImageView) parent.findViewById(R.id.details_gas_bar_09);
            gasValue = (TextView) parent.findViewById(R.id.details_gas_value);
            goAppHyperlink = (TextView) parent.findViewById(R.id.details_go_app_hyperlink);
            drivePrice = (TextView) parent.findViewById(R.id.details_drive_price);
            parkPrice = (TextView) parent.findViewById(R.id.details_park_price);
            freeParkPrice = (TextView) parent.findViewById(R.id.details_free_park_price);
            freeParkTime = (TextView) parent.findViewById(R.id.details_free_park_time);
            driveConstraintsText = (TextView) parent.findViewById(R.id.details_drive_constraints_text);
            driveConstraintsImg = (ImageView) parent.findViewById(R.id.details_drive_constraints_img);
            refuelText = (TextView) parent.findViewById(R.id.details_refuel_text);
            refuelImg = (ImageView) parent.findViewById(R.id.details_refuel_img);
            zoneConstraintText = (TextView) parent.findViewById(R.id.details_zone_constraint_text);
            zoneConstraintImg = (ImageView) parent.findViewById(R.id.details_zone_constraint_img);
            promos = (LinearLayout) parent.findViewById(R.id.details_promo_content);
            promosLayout = (LinearLayout) parent.findViewById(R.id.details_promos_layout);
            goMobileAppButton = (FrameLayout) parent.findViewById(R.id.goMobileAppButtonID);
            additionalText = (TextView) parent.findViewById(R.id.details_additional_text);
            bottomSheet = (FrameLayout) parent.findViewById(R.id.sliding_layout);
            azsLayout = (LinearLayout) parent.findViewById(R.id.show_azs_layout);
            azsButton = (ImageButton) parent.findViewById(R.id.azs_button);
            azsShowText = (TextView) parent.findViewById(R.id.azs_show_text);
            azsAZSText = (TextView) parent.findViewById(R.id.azs_AZS_text);
        }
    }

    /**
     * Finds the plate frame and its four text fields under the view passed in rather than in the
     * whole activity.
     */
    private class LicensePlateViewHolder {
        public final RelativeLayout licensePlateLayout;
        public final TextView textLicensePlateLettersLeft;
        public final TextView textLicensePlate;
        public final TextView textLicensePlateLettersRight;
        public final TextView textLicensePlateRightPart;

        public LicensePlateViewHolder(View view) {
            licensePlateLayout = (RelativeLayout) view.findViewById(R.id.layoutLicensePlate);
            textLicensePlate = (TextView) view.findViewById(R.id.textLicensePlate);
            textLicensePlateLettersLeft = (TextView) view.findViewById(R.id.textLicensePlateLettersLeft);
            textLicensePlateLettersRight = (TextView) view.findViewById(R.id.textLicensePlateLettersRight);
            textLicensePlateRightPart = (TextView) view.findViewById(R.id.textLicensePlateRightPart);
        }
    }
}
