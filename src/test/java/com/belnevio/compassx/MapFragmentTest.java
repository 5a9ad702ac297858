/*
 * Drives the map screen of MainActivity under Robolectric. Each test resets the shared AppManager
 * settings, simulates a GPS fix and clicks the compass screen's map button. It then works the
 * fragment's views, the GoogleMap captured from getMapAsync and the intents the activity starts.
 * Address lookups run on a worker thread, so tests stub the fragment's own Geocoder through its
 * shadow and poll the label while idling the main looper. Zoom clicks move the camera and so start
 * a fresh lookup after each stub change. Time, sensors and network state are set on their shadows
 * before the screen reads them.
 */
package com.belnevio.compassx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnevio.compassx.utils.AppManager;
import com.belnevio.compassx.utils.GridView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    /**
     * These values give a worked figure for every coordinate format: 0.95939 degrees × 60 gives
     * 57.5634 minutes, and 0.5634 × 60 gives 33.804 seconds, which are the figures asserted below.
     */
    private static final double LAT = 38.95939, LON = -95.265483;
    private Context app;
    private LocationManager lm;
    private MainActivity activity;
    private Fragment map;
    private GoogleMap googleMap;
    /**
     * Counts the SHOW_AD local broadcasts seen by the receiver that openMap registers; tests
     * compare it before and after clicks.
     */
    private int adRequests;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // AppManager is a singleton read by the fragment, so its fields are reset to fixed
        // defaults: zoom 16, normal map, metric units, magnetic north, and no location or target.
        AppManager m = AppManager.getInstance();
        m.currentLocation = null;
        m.geomagneticField = null;
        m.targetLocation = null;
        m.isMapCentered = false;
        m.mapType = GoogleMap.MAP_TYPE_NORMAL;
        m.currentZoom = 16;
        m.isMetric = true;
        m.isTrueNorth = false;
        m.isAdShowed = false;
        m.isAdsRemoved = false;
        // Location permissions are granted and the GPS provider enabled, so the screen can use the
        // simulated fix; the myLocation test turns GPS off later to reach the other path.
        shadowOf((android.app.Application) app).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Starts MainActivity, reports a fix and opens the map the way btnMap does. */
    private void openMap() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        // An accuracy of 5 m is what the clock test reads back as 5.0 metres or, at 3.28084 feet
        // per metre, as 16.4 feet.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated before the map button is clicked, so the map opens with a current
        // location to centre on.
        shadowOf(lm).simulateLocation(fix);
        // The receiver is registered before the click, so any ad requested while the map opens is
        // counted too.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                adRequests++;
            }
        }, new IntentFilter(NVApplication.SHOW_AD));
        activity.findViewById(R.id.btnMap).performClick();
        // Idling runs the fragment transaction and the callbacks posted to the main looper; the
        // fragment is looked up by its tag only afterwards.
        idle();
        // The child SupportMapFragment hands over its GoogleMap through a callback, which stores
        // it in googleMap for the assertions.
        map = activity.getSupportFragmentManager().findFragmentByTag("map_frag_tag");
        ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(g -> googleMap = g);
    }

    private static void idle() {
        // Runs only what is already due on the main looper, without advancing the clock; delayed
        // posts need ShadowLooper.idleMainLooper with a duration.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return map.requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Waits for the address task's background thread and its onPostExecute. */
    private void awaitAddress(String expected) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, and idles the main looper each round
        // so the result posted back from the worker thread reaches the label. The final assert
        // reports the last text seen.
        for (int i = 0; i < 500 && !expected.equals(text(R.id.lblAddress)); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(expected, text(R.id.lblAddress));
    }

    private void geocodes(String line, String admin, String locality, String country, String postal) {
        // Reads the fragment's private geocoder by reflection, so the stubbed result reaches the
        // same instance the lookup uses; MainActivityTest.address builds the Address.
        Geocoder geocoder = ReflectionHelpers.getField(map, "geocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(
                MainActivityTest.address(line, admin, locality, country, postal)));
    }

    @Test
    public void cameraIdleShowsTargetInAllFormatsAndAddress() throws Exception {
        openMap();
        // The camera starts on the simulated fix at AppManager's zoom of 16.
        LatLng target = googleMap.getCameraPosition().target;
        assertEquals(LAT, target.latitude, 1e-9);
        assertEquals(LON, target.longitude, 1e-9);
        assertEquals(16, googleMap.getCameraPosition().zoom, 0);
        assertEquals("38.959390°   -95.265483°", text(R.id.txtCoord1));
        assertEquals("38.959390N   95.265483W", text(R.id.txtCoord2));
        // This is degrees and decimal minutes: longitude 0.265483 × 60 = 15.92898, rounded to
        // 15.9290, with the degrees padded to three digits as 095.
        assertEquals("3857.5634N   09515.9290W", text(R.id.txtCoord3));
        // Longitude seconds: 0.92898 × 60 = 55.7388, rounded to 55.739.
        assertEquals("38°57'33.804''N  95°15'55.739''W", text(R.id.txtCoord4));
        assertEquals("385733.804N   0951555.739W", text(R.id.txtCoord5));
        // The last digits of UTM may differ by a unit in the last place between machines.
        assertTrue(text(R.id.txtCoord6).matches("15 N 303704\\.94549\\d*E 4314710\\.87905\\d*N"));
        // MGRS keeps five digits of the UTM easting and northing within the 100 km square:
        // 03704.945 rounds to 03705 and 14710.879 rounds to 14711.
        assertEquals("15SUD 03705 14711", text(R.id.txtCoord7));
        // No result is stubbed yet, so the first lookup shows the not-found text.
        awaitAddress("Sorry no results found");

        // Stubbing alone changes nothing; the zoom click moves the camera, whose idle event starts
        // a new lookup that sees the stub.
        geocodes("1 Main St", "Kansas", "Lawrence", "United States", "66044");
        click(R.id.btnZoomIn);
        awaitAddress("1 Main St");
    }

    @Test
    public void addressFallsBackToPartsNotFoundAndOffline() throws Exception {
        openMap();
        awaitAddress("Sorry no results found");
        // A first line of Unnamed Road is skipped, and the remaining parts are joined with a comma
        // and a space.
        geocodes("Unnamed Road", "Kansas", "Lawrence", "United States", "66044");
        click(R.id.btnZoomIn);
        awaitAddress("Kansas, Lawrence, United States, 66044");
        // Null parts are dropped from the join rather than printed.
        geocodes(null, null, "Lawrence", null, "66044");
        click(R.id.btnZoomIn);
        awaitAddress("Lawrence, 66044");
        // When the first line is skipped and every other part is null, nothing is left and the
        // not-found text shows.
        geocodes("Unnamed Road", null, null, null, null);
        click(R.id.btnZoomIn);
        awaitAddress("Sorry no results found");

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the label reports no connection instead of an address.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.btnZoomIn);
        awaitAddress("No Internet Connection");
    }

    /** A device whose geocoding backend is missing: the lookup answers null. */
    @Implements(Geocoder.class)
    public static class NoGeocoderBackend {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return null;
        }
    }

    @Test
    @Config(shadows = NoGeocoderBackend.class)
    public void addressWithoutGeocoderBackendIsNotFound() throws Exception {
        openMap();
        // A null list from the geocoder ends in the same not-found text as an empty one.
        awaitAddress("Sorry no results found");
    }

    @Test
    public void mapModeButtonCyclesMapTypes() {
        openMap();
        // The baseline is taken after the map opens, so only the four mode clicks are counted.
        int ads = adRequests;
        // Each click advances the type one step from normal and wraps back to normal after
        // terrain; both the map and AppManager.mapType follow.
        int[] cycle = {GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_SATELLITE,
                GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_NORMAL};
        for (int type : cycle) {
            click(R.id.mapModeButton);
            assertEquals(type, googleMap.getMapType());
            assertEquals(type, AppManager.getInstance().mapType);
        }
        // Every mode click requests exactly one ad.
        assertEquals(ads + 4, adRequests);
    }

    @Test
    public void zoomButtonsChangeCameraZoom() {
        openMap();
        // Each button steps the zoom by one: 16 + 2 − 1 = 17.
        click(R.id.btnZoomIn);
        click(R.id.btnZoomIn);
        assertEquals(18, googleMap.getCameraPosition().zoom, 0);
        click(R.id.btnZoomOut);
        assertEquals(17, googleMap.getCameraPosition().zoom, 0);
    }

    @Test
    public void myLocationCentresOnFixAndAsksToTurnGpsOn() {
        openMap();
        ShadowActivity shadow = shadowOf(activity);
        // Drains any activity started while opening, so the null check below only sees what the
        // button click starts.
        shadow.getNextStartedActivity();
        // The camera is moved away first, so a return to LAT at zoom 16 proves the button
        // recentred it.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(1, 2), 5));
        click(R.id.myLocationButton);
        assertEquals(LAT, googleMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(16, googleMap.getCameraPosition().zoom, 0);
        assertNull(shadow.getNextStartedActivity());

        // With GPS off, the button instead opens location settings for a result, using request
        // code 105.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(R.id.myLocationButton);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
        assertEquals(105, started.requestCode);
    }

    @Test
    public void gridButtonTogglesTargetOnly() {
        openMap();
        GridView grid = (GridView) view(R.id.gridView);
        // The grid starts in full view, and each click flips showOnlyTarget.
        assertFalse(grid.getShowOnlyTarget());
        click(R.id.gridButton);
        assertTrue(grid.getShowOnlyTarget());
        click(R.id.gridButton);
        assertFalse(grid.getShowOnlyTarget());

        int exactly3 = View.MeasureSpec.makeMeasureSpec(3, View.MeasureSpec.EXACTLY);
        grid.measure(exactly3, exactly3); // too narrow for a 1/5 cell
        int[] lines = {0};
        // The canvas counts drawLine calls and fails once it reaches 100, so a loop of grid lines
        // that does not end at this size fails the test instead of hanging it.
        grid.draw(new Canvas(Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                assertTrue("the grid lines never end", ++lines[0] < 100);
            }
        });
    }

    @Test
    public void arrowSlidesAddressPanel() {
        openMap();
        View panel = view(R.id.layAddress), arrow = view(R.id.btnArrow);
        // When collapsed, the panel sits left of the screen by its width less the arrow and 10 px;
        // for a 300 px panel with a 40 px arrow, that puts x at −250.
        float hidden = -(panel.getWidth() - arrow.getWidth() - 10);
        assertTrue(panel.getWidth() > 0);
        assertEquals(hidden, panel.getX(), 0.5);
        click(R.id.btnArrow);
        // The slide is animated, so the clock is advanced a full second to let it finish before x
        // is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(arrow.isSelected());
        assertEquals(0, panel.getX(), 0.5);
        click(R.id.btnArrow);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(arrow.isSelected());
        assertEquals(hidden, panel.getX(), 0.5);
    }

    @Test
    public void placeSearchResultMovesCameraAndShowsItsAddress() throws Exception {
        openMap();
        ShadowActivity shadow = shadowOf(activity);
        shadow.getNextStartedActivity();
        awaitAddress("Sorry no results found");
        // The geocoder stub is set and triggered first, so the final label proves the place's own
        // address replaced the geocoded one.
        geocodes("Geocoded instead", null, null, null, null);
        click(R.id.btnZoomOut);
        awaitAddress("Geocoded instead");
        click(R.id.btnSearch);
        // peek leaves the search intent queued, so receiveResult can answer it.
        Intent search = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(Autocomplete.ACTION_SEARCH, search.getAction());

        shadow.receiveResult(search, Activity.RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE,
                new Place("Eiffel Tower, Paris", new LatLng(48.8584, 2.2945))));
        idle();
        assertEquals(48.8584, googleMap.getCameraPosition().target.latitude, 1e-9);
        // A chosen place moves the camera to zoom 15, not the saved 16.
        assertEquals(15, googleMap.getCameraPosition().zoom, 0);
        assertEquals("48.858400°   2.294500°", text(R.id.txtCoord1));
        // The label is read only after a short sleep and an idle, which allows any background or
        // posted step to finish first.
        Thread.sleep(200);
        idle();
        assertEquals("Eiffel Tower, Paris", text(R.id.lblAddress));
    }

    @Test
    public void smsAndShareSendTheLocation() {
        openMap();
        ShadowActivity shadow = shadowOf(activity);
        // Drains activities started while opening, so the next call returns the SMS intent.
        shadow.getNextStartedActivity();
        click(R.id.smsButton);
        Intent sms = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The link carries both coordinates at six decimals, the same as the first format.
        assertEquals("http://www.google.com/maps/place/38.959390,-95.265483", sms.getStringExtra("sms_body"));

        click(R.id.shareButton);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        // The share body lists each format under its name; (?s) lets .* span lines, and the UTM
        // digits use the same tolerant pattern as above.
        assertTrue(body, body.matches("(?s).*UTM\n15 N 303704\\.94549\\d*E 4314710\\.87905\\d*N\n.*"));
        assertTrue(body, body.endsWith("MGRS,USNG\n15SUD 03705 14711\n\nhttp://www.google.com/maps/place/38.959390,-95.265483"));
    }

    @Test
    public void backReturnsToCompass() {
        openMap();
        click(R.id.btnBack);
        // Back removes the map fragment but leaves MainActivity running, since it is not
        // finishing.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("map_frag_tag"));
        assertFalse(activity.isFinishing());
        // An address lookup still queued when the map was left runs on its worker thread.
        assertEquals("Sorry no results found", ((MapFragment) map).new GetAddressTask().doInBackground(LAT, LON));
    }

    @Test
    public void clocksInSettingsFormatsAndAccuracyRefreshEverySecond() {
        // 16 Dec 2026 12:05:09 GMT: the local date is the 15th, 16th or 17th, whatever the zone.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 16, 12, 5, 9, DateTimeZone.UTC).getMillis());
        // Joda's clock stays fixed for the whole test and is restored in finally, so later code
        // sees system time again.
        try {
            openMap();
            // Only the seconds are pinned for local time, because a zone offset shifts hours and
            // minutes but keeps :09.
            assertTrue(text(R.id.localTimeTextView).matches("LOCAL \\d\\d:\\d\\d:09"));
            assertEquals("GMT 12:05:09", text(R.id.gmtTimeTextView));
            // The three capitals are followed by day.month.year, which is the default for date
            // format type 0.
            assertTrue(text(R.id.dateTextView).matches("[A-Z]{3}1[5-7]\\.12\\.2026"));
            assertEquals("+/- 5.0METER", text(R.id.txtGPSAccuracy));

            // Settings' 12H and MM.dd.yyyy show on the next tick.
            AppManager.getInstance().timeFormatType = 1;
            AppManager.getInstance().dateFormatType = 1;
            AppManager.getInstance().isMetric = false;
            ((TextView) view(R.id.localTimeTextView)).setText("");
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(text(R.id.localTimeTextView).matches("LOCAL \\d\\d:\\d\\d [AP]M"));
            assertEquals("GMT 12:05 PM", text(R.id.gmtTimeTextView));
            assertTrue(text(R.id.dateTextView).matches("[A-Z]{3}12\\.1[5-7]\\.2026"));
            // The same 5 m accuracy in imperial units: 5 × 3.28084 = 16.4 feet.
            assertEquals("+/- 16.4FEET", text(R.id.txtGPSAccuracy));

            // Switching back to type 0 restores seconds and day-first dates at the next tick,
            // while isMetric stays false.
            AppManager.getInstance().timeFormatType = 0;
            AppManager.getInstance().dateFormatType = 0;
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("GMT 12:05:09", text(R.id.gmtTimeTextView));
            assertTrue(text(R.id.dateTextView).matches("[A-Z]{3}1[5-7]\\.12\\.2026"));
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void compassShowsAzimuthFromSensors() {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are added to the shadow manager before the map opens, so the screen can
        // register listeners on them.
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sm).addSensor(acc);
        shadowOf(sm).addSensor(mag);
        openMap();
        // Flat, with magnetic north along -x: the top of the device faces east.
        for (int i = 0; i < 20; i++) {
            // Twenty identical pairs are sent. With gravity along +z and the field at (−30, 0,
            // −40), the east vector, field × gravity, is (0, 294.3, 0), along the device's y axis,
            // which gives an azimuth of 90.
            shadowOf(sm).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(acc, new float[]{0, 0, 9.81f}).build(), acc);
            shadowOf(sm).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(mag, new float[]{-30, 0, -40}).build(), mag);
        }
        idle();
        assertEquals("90°", text(R.id.azimuthTextView));
        // The compass image has an animation attached once the readings arrive.
        assertTrue(view(R.id.compassImageView).getAnimation() != null);
    }
}
