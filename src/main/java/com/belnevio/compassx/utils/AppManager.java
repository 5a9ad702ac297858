/*
 * Holds app-wide settings and runtime state in one lazily created shared instance that any caller
 * can read or change directly. load fills seven settings from private SharedPreferences, using
 * defaults for missing keys, and save writes the same seven keys back. The other fields, such as
 * location, zoom, map type and geomagneticField, live only in memory. The compass classes read
 * isTrueNorth and geomagneticField from here on every sensor update.
 */
package com.belnevio.compassx.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.view.WindowManager;

import com.belnevio.compassx.NVApplication;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public class AppManager {
    private static AppManager instance;
    public int cordType;
    public Location currentLocation;
    public int dateFormatType;
    public float currentZoom = 16;
    public boolean isMapCentered = false;
    public int mapType = GoogleMap.MAP_TYPE_NORMAL;
    public int timeFormatType;
    /**
     * When this is non-null and isTrueNorth is set, the compasses add its declination to the
     * magnetic heading.
     */
    public GeomagneticField geomagneticField;
    public boolean isAdShowed;
    public boolean isAdsRemoved;
    public boolean isMetric;
    public boolean isTrueNorth;
    public boolean keepScreenOn;
    public LatLng targetLocation;

    static String sharedPrefName = "PhotoStampCamera";


    private AppManager() {
    }

    /**
     * Scales by densityDpi / 160, so 10 dp at 480 dpi gives 10 × 3 = 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160.0f);
    }

    /**
     * The instance is created on the first call, and every later call returns that same object, so
     * all callers share its fields.
     */
    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * Missing keys default to true for keepScreenOn, isMetric and isTrueNorth, 0 for the three
     * format ints, and false for isAdsRemoved. The key names must match those used in save.
     */
    public void load() {
        SharedPreferences prefs = NVApplication.getContext().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        keepScreenOn = prefs.getBoolean("keepScreenOn", true);
        isMetric = prefs.getBoolean("isMetric", true);
        isTrueNorth = prefs.getBoolean("isTrueNorth", true);
        cordType = prefs.getInt("cordType", 0);
        dateFormatType = prefs.getInt("dateFormatType", 0);
        timeFormatType = prefs.getInt("timeFormatType", 0);
        isAdsRemoved = prefs.getBoolean("isAdsRemoved", false);
    }

    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background.
     */
    public void save() {
        SharedPreferences prefs = NVApplication.getContext().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("keepScreenOn", keepScreenOn);
        editor.putBoolean("isMetric", isMetric);
        editor.putBoolean("isTrueNorth", isTrueNorth);
        editor.putInt("cordType", cordType);
        editor.putInt("dateFormatType", dateFormatType);
        editor.putInt("timeFormatType", timeFormatType);
        editor.putBoolean("isAdsRemoved", isAdsRemoved);
        editor.apply();
    }

    /**
     * Any exception, including one from a null activity, is swallowed, and the window flag is left
     * as it was.
     */
    public void updateScreenTimeOut(Activity activity) {
        try {
            if (keepScreenOn) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception ignored) {
        }
    }
}
