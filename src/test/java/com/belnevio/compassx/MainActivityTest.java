/*
 * Robolectric tests of MainActivity's features. They cover the compass heading and true north, the
 * bubble level with zero and reset, the heading roller, coordinate and unit readouts, the address
 * lookup, calibration indicators, copy and share, and the buttons to other screens. setUp grants
 * location, adds shadow accelerometer and magnetometer sensors, enables the GPS provider, resets
 * AppManager's settings with ads removed, and then builds and resumes the activity. Sensor events
 * reach every registered listener through the shadow SensorManager, and fixes arrive through
 * simulateLocation. Simulated time moves only when a test idles the main looper, but the address
 * lookup is waited for with real sleeps.
 */
package com.belnevio.compassx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belnevio.compassx.utils.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new instance for every test method, so each test gets fresh sensors and a
     * fresh controller.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * ShadowSensor.newInstance makes sensors that exist only in the shadow SensorManager, once
     * setUp adds them.
     */
    private final Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private ActivityController<MainActivity> ctl;
    private MainActivity act;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(sm).addSensor(acc);
        shadowOf(sm).addSensor(mag);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppManager m = AppManager.getInstance();
        m.currentLocation = null;
        m.geomagneticField = null;
        // Ads are off, so no interstitial takes over the clicks these tests make.
        m.isAdsRemoved = true;
        m.isTrueNorth = false;
        m.isMetric = true;
        // cordType 0 selects the first format, Dec Degs, which the copy test expects.
        m.cordType = 0;
        // setup runs create, start, postCreate, resume and visible, so listeners registered in
        // those callbacks are live before any test sends events.
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        act = ctl.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Generic, so the caller gets the view type it assigns to without a cast.
     */
    private <T extends View> T v(int id) {
        return act.findViewById(id);
    }

    /**
     * Takes the root explicitly, so the same helper reads views through the decor view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void send(Sensor s, int accuracy, float... values) {
        // Each event carries the given accuracy, and the idle runs any UI work the listener
        // posted.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(values).setAccuracy(accuracy).build());
        idle();
    }

    /** Many events, so the compass's low-pass filter settles on the values. */
    private void settle(float[] g, float[] m) {
        // Accuracy is left at the builder's default here; only the values matter while the filter
        // settles.
        for (int i = 0; i < 300; i++) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(g).build());
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag).setValues(m).build());
        }
        idle();
    }

    private void fix(double lat, double lon) {
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS); // past the 10 s update interval
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(100);
        l.setSpeed(10);
        l.setBearing(45.5f);
        l.setAccuracy(5);
        // Time and elapsed realtime are both set, so the fix is complete and as recent as the
        // simulated clock.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    private String awaitAddress(String expected) throws InterruptedException {
        TextView t = v(R.id.txtAddress);
        // Polls up to 250 times at 20 ms, about 5 s of real time, because the lookup runs off the
        // main thread; each idle runs whatever result it has posted by then.
        for (int i = 0; i < 250 && !expected.equals(t.getText().toString()); i++) {
            Thread.sleep(20);
            idle();
        }
        // Returns the text even on timeout, so the caller's assertEquals shows what was actually
        // there.
        return t.getText().toString();
    }

    private View latestPopup() {
        // The application shadow tracks popup windows; the latest one is the popup the preceding
        // click opened.
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    private int heading() {
        // Keeps only what comes before the degree sign, so "100°E" gives 100.
        return Integer.parseInt(text(act.getWindow().getDecorView(), R.id.txtHeading).replaceAll("°.*", ""));
    }

    /** The magnetometer's values for a flat device whose top points this many degrees east of magnetic north. */
    private static float[] magneticTowards(double degrees) {
        double h = Math.toRadians(degrees);
        // A 30 μT horizontal field turned by h, plus -40 on z. 0° gives (0, 30, -40), and 90°
        // gives (-30, 0, -40).
        return new float[]{(float) (-30 * Math.sin(h)), (float) (30 * Math.cos(h)), -40};
    }

    @Test
    public void headingTextWithCompassPointAndTrueNorth() {
        float[] m = magneticTowards(100.5);
        // Gravity all on z, so the device lies flat, screen up.
        settle(new float[]{0, 0, 9.8f}, m);
        assertEquals("100°E", ((TextView) v(R.id.txtHeading)).getText().toString());
        // The arrow and the dial turn opposite to the heading, so north stays fixed on screen.
        assertEquals(-100.5f, v(R.id.layArrow).getRotation(), 0.2f);
        // The dial's whole turn on screen: its own rotation and animation plus its parents' rotation.
        View dial = v(R.id.imgCompass);
        // The running animation does not change getRotation, so its target angle is read from the
        // private mToDegrees field.
        float turn = dial.getRotation() + (float) ReflectionHelpers.getField(dial.getAnimation(), "mToDegrees");
        for (Object p = dial.getParent(); p instanceof View; p = ((View) p).getParent()) turn += ((View) p).getRotation();
        assertEquals(-100.5f, turn, 0.2f);

        v(R.id.btnTrue).performClick();
        assertTrue(AppManager.getInstance().isTrueNorth);
        assertTrue(v(R.id.btnTrue).isSelected());
        assertFalse(v(R.id.btnMagnetic).isSelected());
        // Without a fix there is no declination to add.
        settle(new float[]{0, 0, 9.8f}, m);
        // The text drops the fraction, so 100.5 reads as 100.
        assertEquals(100, heading());

        fix(47.6, -122.3);
        float decl = AppManager.getInstance().geomagneticField.getDeclination();
        // At this fix the declination is far from 0, so adding it changes the heading visibly.
        assertTrue(Math.abs(decl) > 5);
        // The filter has already settled on m, so one event recomputes the heading with the new
        // declination. The 1° tolerance absorbs rounding.
        send(mag, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, m);
        assertEquals(100.5 + decl, heading(), 1.0);

        v(R.id.btnMagnetic).performClick();
        assertFalse(AppManager.getInstance().isTrueNorth);
        assertTrue(v(R.id.btnMagnetic).isSelected());
        assertFalse(v(R.id.btnTrue).isSelected());
        send(mag, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, m);
        assertEquals(100, heading());
    }

    @Test
    public void bubbleLevelMovesAndZeroAndResetWork() {
        // Tilted gravity, 5 on x and 2 on y, with a fixed magnetometer reading beside it.
        settle(new float[]{5, 2, 8}, new float[]{0, 20, -40});
        ImageView bubble = v(R.id.imgLeveler);
        // 100 dp box at 160 dpi: 5 px per m/s², x right, y up.
        assertEquals(25f, bubble.getTranslationX(), 0.1f);
        // Screen y grows downward, so 2 m/s² upward is 2 × 5 = 10 px shown as -10; x is 5 × 5 = 25
        // px.
        assertEquals(-10f, bubble.getTranslationY(), 0.1f);
        assertEquals(25f, v(R.id.viewLevelerInfo).getTranslationX(), 0.1f);
        assertEquals(-10f, v(R.id.viewLevelerInfo).getTranslationY(), 0.1f);
        String tilted = ((TextView) v(R.id.txtXY)).getText().toString();
        assertTrue(tilted, tilted.matches("X -?\\d+\\.\\d°\nY -?\\d+\\.\\d°") && !tilted.contains(" 0.0°"));

        // Opens the level calibration popup; the button stays selected while the popup is open.
        v(R.id.btnLevelCal).performClick();
        assertTrue(v(R.id.btnLevelCal).isSelected());
        // Zero closes the popup and takes the current tilt as level.
        latestPopup().findViewById(R.id.btnZeroLevel).performClick();
        assertFalse(v(R.id.btnLevelCal).isSelected());
        // Gives any work the zero button posted 100 ms of simulated time before new readings
        // arrive.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        settle(new float[]{5, 2, 8}, new float[]{0, 20, -40});
        // After zeroing, the same tilt reads as level, so the stored tilt is subtracted.
        assertEquals(0f, bubble.getTranslationX(), 0.1f);
        assertEquals(0f, bubble.getTranslationY(), 0.1f);
        assertTrue(((TextView) v(R.id.txtXY)).getText().toString().matches("X -?0\\.0°\nY -?0\\.0°"));

        v(R.id.btnLevelCal).performClick();
        // Reset drops the stored tilt, so one event with the same values restores the original
        // offset and text.
        latestPopup().findViewById(R.id.btnReset).performClick();
        send(acc, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 5, 2, 8);
        assertEquals(25f, bubble.getTranslationX(), 0.1f);
        assertEquals(tilted, ((TextView) v(R.id.txtXY)).getText().toString());
    }

    @Test
    public void headingRollerDragTurnsByThirdOfPixelsClamped() {
        // A flat device facing 123° magnetic.
        settle(new float[]{0, 0, 9.8f}, magneticTowards(123));
        assertEquals(View.INVISIBLE, v(R.id.roll).getVisibility());
        v(R.id.btnHeading).performClick();
        assertEquals(View.VISIBLE, v(R.id.roll).getVisibility());
        // The roller opens on the current heading, and the arrow image is turned to it.
        assertEquals("  123°", ((TextView) v(R.id.txtRoller)).getText().toString());
        assertEquals(123f, v(R.id.imgArrow).getRotation(), 0f);

        // Drags go on from the heading the roller opened at.
        View roll = v(R.id.roll);
        roll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // A drag 30 px right, from x 100 to 130, adds a third: 123 + 30 / 3 = 133.
        roll.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 130, 10, 0));
        assertEquals("  133°", ((TextView) v(R.id.txtRoller)).getText().toString());
        assertEquals(133f, v(R.id.imgArrow).getRotation(), 0f);
        // x 70 is -30 px from the down point, giving 123 - 10 = 113. Offsets count from the down
        // point, not from the last move.
        roll.dispatchTouchEvent(MotionEvent.obtain(0, 15, MotionEvent.ACTION_MOVE, 70, 10, 0));
        assertEquals("  113°", ((TextView) v(R.id.txtRoller)).getText().toString());
        // -1000 px would give 123 - 333, below 0, so the value is clamped to 0.
        roll.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, -900, 10, 0));
        assertEquals("  0°", ((TextView) v(R.id.txtRoller)).getText().toString());
        // +1900 px would give 123 + 633, so the value is clamped to 360, which is kept and not
        // wrapped to 0.
        roll.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, 2000, 10, 0));
        assertEquals("  360°", ((TextView) v(R.id.txtRoller)).getText().toString());
        assertEquals(360f, v(R.id.imgArrow).getRotation(), 0f);

        // A second tap on the heading button hides the roller again.
        v(R.id.btnHeading).performClick();
        assertEquals(View.INVISIBLE, v(R.id.roll).getVisibility());
    }

    @Test
    public void locationReadoutsInEachFormatAndUnit() {
        fix(40.7128, -74.2389);
        View root = act.getWindow().getDecorView();
        // Worked values: 0.7128° is 42.768' or 42'46.080'', and 0.2389° is 14.334' or 14'20.040''.
        // The packed longitude forms pad the degrees to three digits.
        String[][] formats = {
                {"Dec Degs", "40\\.712800°  -74\\.238900°"},
                {"Dec Degs Micro", "40\\.712800N  74\\.238900W"},
                {"Dec Mins", "4042\\.7680N  07414\\.3340W"},
                {"Deg Min Secs", "40°42'46\\.080''N  74°14'20\\.040''W"},
                {"Dec Mins Secs", "404246\\.080N  0741420\\.040W"},
                {"UTM", "18 N 564287\\.0\\d*E 4507154\\.45\\d*N"},
                {"MGRS, USNG", "18TWL 64287 07154"}};
        for (int i = 0; i < 7; i++) {
            AppManager.getInstance().cordType = i;
            // The format is picked up on resume, so pausing and resuming shows the new cordType
            // against the same fix.
            ctl.pause().resume();
            assertEquals(formats[i][0], text(root, R.id.lblCordType));
            String c = text(root, R.id.txtCoordinates);
            assertTrue(c, c.matches(formats[i][1]));
        }
        // From the fix: bearing 45.5, accuracy 5 m, altitude 100 m, and 10 m/s × 3.6 = 36.0 km/h.
        assertEquals(" 45.5°", text(root, R.id.txtCourse));
        assertEquals("+/- 5.0 M", text(root, R.id.txtAccuracy));
        assertEquals("100 METER", text(root, R.id.txtAlt));
        assertEquals("36.0 KM/H", text(root, R.id.txtSpeed));

        // isMetric is applied on the next fix: 5 m is 16.4 ft, 100 m is 328 ft, and 10 m/s is 22.4
        // mph.
        AppManager.getInstance().isMetric = false;
        fix(40.7128, -74.006);
        assertEquals("+/- 16.4 FT", text(root, R.id.txtAccuracy));
        assertEquals("328 FEET", text(root, R.id.txtAlt));
        assertEquals("22.4 MPH", text(root, R.id.txtSpeed));
    }

    static Address address(String line, String admin, String locality, String country, String postal) {
        Address a = new Address(Locale.US);
        if (line != null) a.setAddressLine(0, line);
        a.setAdminArea(admin);
        a.setLocality(locality);
        a.setCountryName(country);
        a.setPostalCode(postal);
        return a;
    }

    private ShadowGeocoder geocoder() {
        // Reads MainActivity's private geocoder, so results are stubbed on the very instance it
        // queries.
        return shadowOf((Geocoder) ReflectionHelpers.getField(act, "geocoder"));
    }

    @Test
    public void addressOfFixOfflineNotFoundAndFound() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        fix(40.7128, -74.006);
        assertEquals("No Internet Connection", awaitAddress("No Internet Connection"));

        // Failed lookups are retried on the next fix.
        shadowOf(cm).setActiveNetworkInfo(online);
        // The shadow geocoder has no results stubbed yet, so this lookup finds nothing.
        fix(40.7128, -74.006);
        assertEquals("Sorry no results found", awaitAddress("Sorry no results found"));

        // Once a result is stubbed, its first address line is shown.
        geocoder().setFromLocation(Collections.singletonList(address("5th Avenue", "NY", "New York", "United States", "10007")));
        fix(40.7128, -74.006);
        assertEquals("5th Avenue", awaitAddress("5th Avenue"));
    }

    @Test
    @Config(shadows = MapFragmentTest.NoGeocoderBackend.class)
    public void addressWithoutGeocoderBackendIsNotFound() throws Exception {
        fix(40.7128, -74.006);
        assertEquals("Sorry no results found", awaitAddress("Sorry no results found"));
    }

    @Test
    public void addressFallsBackToItsPartsAndIsLookedUpOncePerMinute() throws Exception {
        // An address with every field null counts as no result.
        geocoder().setFromLocation(Collections.singletonList(address(null, null, null, null, null)));
        fix(40.7128, -74.006);
        assertEquals("Sorry no results found", awaitAddress("Sorry no results found"));

        geocoder().setFromLocation(Collections.singletonList(address("Unnamed Road", "NY", "New York", "United States", "10007")));
        fix(40.7128, -74.006);
        assertEquals("NY, New York, United States, 10007", awaitAddress("NY, New York, United States, 10007"));

        // Null and empty parts are both skipped, so this address reads "Paris, France".
        geocoder().setFromLocation(Collections.singletonList(address(null, null, "Paris", "France", "")));
        fix(48.85, 2.35);
        // A real sleep and an idle give the lookup time to run. The text must stay unchanged
        // because less than a minute has passed on the wall clock.
        Thread.sleep(200);
        idle();
        assertEquals("NY, New York, United States, 10007", text(act.getWindow().getDecorView(), R.id.txtAddress));
        // A minute later (the app reads the wall clock) the next fix is looked up.
        ReflectionHelpers.setField(act, "getAddressTime", System.currentTimeMillis() - 61000);
        fix(48.85, 2.35);
        assertEquals("Paris, France", awaitAddress("Paris, France"));
    }

    private int icon(ImageView i) {
        // Tells drawables apart by the resource each was created from.
        return shadowOf(i.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void magneticFieldAccuracyIconAndCalibrationPopupColours() {
        // A field of (30, 0, 40) has magnitude √(900 + 1600) = 50 μT.
        send(mag, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 30, 0, 40);
        assertEquals("50 μT", ((TextView) v(R.id.txtMagneticField)).getText().toString());
        act.onAccuracyChanged(mag, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        assertEquals(R.drawable.ic_cal_high, icon(v(R.id.imgCalibration)));
        act.onAccuracyChanged(mag, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        assertEquals(R.drawable.ic_cal_mid, icon(v(R.id.imgCalibration)));
        // An event's own accuracy also updates the icon, not only onAccuracyChanged.
        send(mag, SensorManager.SENSOR_STATUS_ACCURACY_LOW, 30, 0, 40);
        assertEquals(R.drawable.ic_cal_low, icon(v(R.id.imgCalibration)));

        v(R.id.btnCalibration).performClick();
        assertTrue(v(R.id.btnCalibration).isSelected());
        View pop = latestPopup();
        ProgressBar bar = pop.findViewById(R.id.progressBar);
        TextView mf = pop.findViewById(R.id.txtMF);
        // Each row sends a pure z field of that strength. The bar's progress and the label equal
        // it, while the drawable and text colour step from blue and white to yellow to red as it
        // rises.
        int[][] bands = {{50, R.drawable.progess_drawable_blue, Color.WHITE},
                {70, R.drawable.progess_drawable_yellow, ContextCompat.getColor(act, R.color.cal_yellow)},
                {90, R.drawable.progess_drawable_red, ContextCompat.getColor(act, R.color.cal_red)}};
        for (int[] b : bands) {
            send(mag, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 0, 0, b[0]);
            assertEquals(b[0], bar.getProgress());
            assertEquals(b[1], shadowOf(bar.getProgressDrawable()).getCreatedFromResId());
            assertEquals(b[0] + " μT", mf.getText().toString());
            assertEquals(b[2], mf.getCurrentTextColor());
        }

        TextView mfAcc = pop.findViewById(R.id.txtMFAccur), accAcc = pop.findViewById(R.id.txtAccelAccur);
        act.onAccuracyChanged(mag, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        act.onAccuracyChanged(acc, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        // Accuracy labels carry colours: HIGH is green, MEDIUM yellow and LOW red.
        assertEquals("HIGH", mfAcc.getText().toString());
        assertEquals(ContextCompat.getColor(act, R.color.cal_green), mfAcc.getCurrentTextColor());
        assertEquals("MEDIUM", accAcc.getText().toString());
        assertEquals(ContextCompat.getColor(act, R.color.cal_yellow), accAcc.getCurrentTextColor());
        // SENSOR_STATUS_UNRELIABLE is shown as LOW, the same as a low accuracy.
        send(mag, SensorManager.SENSOR_STATUS_UNRELIABLE, 0, 0, 50);
        send(acc, SensorManager.SENSOR_STATUS_ACCURACY_LOW, 0, 0, 9.8f);
        assertEquals("LOW", mfAcc.getText().toString());
        assertEquals(ContextCompat.getColor(act, R.color.cal_red), mfAcc.getCurrentTextColor());
        assertEquals("LOW", accAcc.getText().toString());

        // Dismissing the popup, by any route, unselects the calibration button.
        shadowOf(app).getLatestPopupWindow().dismiss();
        assertFalse(v(R.id.btnCalibration).isSelected());
    }

    @Test
    public void copyAndShareTheFix() throws Exception {
        // An address with only a line, so the shared text starts with that line.
        geocoder().setFromLocation(Collections.singletonList(address("5th Avenue", null, null, null, null)));
        fix(40.7128, -74.006);
        awaitAddress("5th Avenue");

        v(R.id.btnCopy).performClick();
        ClipData clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("Dec Degs", clip.getDescription().getLabel().toString());
        // Copy uses the current format, Dec Degs with six decimals, as the clip label and text,
        // and the toast repeats the text.
        assertEquals("40.712800°  -74.006000°", clip.getItemAt(0).getText().toString());
        assertEquals("40.712800°  -74.006000°", ShadowToast.getTextOfLatestToast());

        v(R.id.btnShare).performClick();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the address, a blank line, the format label, the coordinates, a blank
        // line, and then a map link built from the same six-decimal latitude and longitude.
        assertEquals("5th Avenue\n\nDec Degs\n40.712800°  -74.006000°\n\nhttp://www.google.com/maps/place/40.712800,-74.006000",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mapSatellitesAndSettingsOpen() {
        fix(40.7128, -74.006);
        v(R.id.btnSatellite).performClick();
        // The satellites button starts PrepareActivity, and the settings button starts
        // SettingsActivity.
        assertEquals(PrepareActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        v(R.id.btnSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        // The map is a fragment, not an activity, added to fragContainer under the tag
        // map_frag_tag.
        v(R.id.btnMap).performClick();
        idle();
        Fragment map = act.getSupportFragmentManager().findFragmentByTag("map_frag_tag");
        assertTrue(map instanceof MapFragment && map.isAdded());
        assertEquals(R.id.fragContainer, map.getId());
    }
}
