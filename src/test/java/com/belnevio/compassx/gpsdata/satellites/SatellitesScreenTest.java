/*
 * Tests the satellites screen by driving PrepareActivity under Robolectric. setUp grants location
 * permissions, enables GPS, registers an accelerometer and a magnetometer, and resets the shared
 * AppManager settings. Helpers push GNSS status, NMEA sentences and sensor events through the
 * shadows, then idle the main looper so posted UI updates land before any assertion. The first
 * group of tests checks what the user sees: counts, list, plate, badges and dialogs. The "rules"
 * group checks the task scheduler's delivery order and the SNR band maths beneath them.
 */
package com.belnevio.compassx.gpsdata.satellites;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.belnevio.compassx.MainActivity;
import com.belnevio.compassx.PrepareActivity;
import com.belnevio.compassx.R;
import com.belnevio.compassx.gpsdata.common.Enums;
import com.belnevio.compassx.gpsdata.model.SatelliteInfo;
import com.belnevio.compassx.gpsdata.model.TaskInfo;
import com.belnevio.compassx.utils.AppManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** The satellites screen's jobs, driven through PrepareActivity as the app starts it, then the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class SatellitesScreenTest {
    /**
     * Shared by the helpers; ctl and act are replaced by every start(), so they always refer to
     * the most recently built screen.
     */
    LocationManager lm;
    SensorManager sm;
    ActivityController<PrepareActivity> ctl;
    PrepareActivity act;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true);
        sm = app.getSystemService(SensorManager.class);
        // Without these registered sensors, getDefaultSensor in sensor() would find nothing to
        // send events from.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // AppManager is reached through a static getInstance, so these fields are reset before
        // each test to keep one test's settings out of the next.
        AppManager m = AppManager.getInstance();
        m.isTrueNorth = false;
        m.geomagneticField = null;
        m.keepScreenOn = false;
    }

    /**
     * setup() takes the activity through create, start and resume, and the idle then runs whatever
     * those steps posted. Calling start() again builds a fresh activity without destroying the
     * earlier one, which the dialog tests rely on.
     */
    PrepareActivity start() {
        ctl = Robolectric.buildActivity(PrepareActivity.class).setup();
        idle();
        return act = ctl.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * The one-argument getColor gives the resolved colour int, which is what getCurrentTextColor
     * is compared against.
     */
    int color(int id) {
        return act.getResources().getColor(id);
    }

    /** Each satellite: {constellation, svid, C/N0, elevation, azimuth, used in fix (1/0)}. */
    void gnss(float[]... sats) {
        // The builder's arguments are constellation, svid, C/N0, elevation and azimuth. Ephemeris
        // and almanac are off, usedInFix comes from s[5] > 0, and there is no carrier frequency or
        // baseband C/N0. For example, {3, 70, 15, 60, 90, 1} is GLONASS (constellation 3) svid 70
        // at 15 dB-Hz, 60° up, 90° azimuth, used in the fix.
        GnssStatus.Builder b = new GnssStatus.Builder();
        for (float[] s : sats)
            b.addSatellite((int) s[0], (int) s[1], s[2], s[3], s[4], false, false, s[5] > 0, false, 0, false, 0);
        shadowOf(lm).simulateGnssStatus(b.build());
        idle();
    }

    void nmea(String sentence) {
        // The timestamp passed with the sentence is always 0.
        shadowOf(lm).simulateNmeaMessage(sentence, 0);
        idle();
    }

    Dialog openSatellitesDialog() {
        act.findViewById(R.id.satelLitesBtn).performClick();
        idle();
        // The dialog is taken as the latest one Robolectric saw, so this assumes the click opened
        // a new dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void mainScreenSatelliteButtonOpensThisScreen() {
        // Only the intent is checked; PrepareActivity is not actually launched here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnSatellite).performClick();
        assertEquals(PrepareActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gnssStatusFillsCountsListAndPlateFilteredBySettings() {
        start();
        // The fourth satellite has C/N0 0, so only three count as in view, and two of those are
        // used in the fix.
        gnss(new float[]{1, 5, 45, 30, 0, 1}, new float[]{3, 70, 15, 60, 90, 1},
                new float[]{6, 11, 25, 45, 180, 0}, new float[]{1, 9, 0, 45, 270, 0});
        assertEquals("3", text(R.id.satelLitesInView)); // the one with no signal is left out
        assertEquals("2", text(R.id.satelLitesInUse));

        RecyclerView rv = act.findViewById(R.id.satelLitesRecyclerView);
        assertEquals(3, rv.getChildCount());
        int[] bars = new int[3];
        // Rows keep the status order, so bars[0] is SNR 45, bars[1] is 15 and bars[2] is 25.
        for (int i = 0; i < 3; i++)
            bars[i] = rv.getChildAt(i).findViewById(R.id.satelLiteCellRow).getLayoutParams().height;
        assertTrue(bars[1] > 0 && bars[2] > bars[1] && bars[0] > bars[2]); // SNR 45 > 25 > 15
        assertEquals("GLONASS", ((TextView) rv.getChildAt(1).findViewById(R.id.satelLiteCellName)).getText());

        ViewGroup plate = act.findViewById(R.id.satelLitesInsertSatelsLyt);
        assertEquals(3, plate.getChildCount());
        // Plate children follow the status order, so azimuths 0, 90 and 180 become north, east and
        // south. Each position is encoded as padding on one side: bottom for north, left for east,
        // top for south. East sits at elevation 60 against north's 30, so its padding is smaller.
        View north = plate.getChildAt(0), east = plate.getChildAt(1), south = plate.getChildAt(2);
        assertTrue(north.getPaddingBottom() > 0 && north.getPaddingLeft() == 0 && north.getPaddingTop() == 0);
        assertTrue(east.getPaddingLeft() > 0 && east.getPaddingLeft() < north.getPaddingBottom()); // higher = nearer centre
        assertTrue(south.getPaddingTop() > 0 && south.getPaddingLeft() == 0);
        assertEquals("5", ((TextView) north.findViewById(R.id.satelLiteCompassViewNumber)).getText());

        // With GLONASS switched off and the Save task scheduled, the next status drops svid 70
        // from the count, the list and the plate alike.
        act.configSettings.setGLONAS(false);
        act.scheduleTask(Enums.LiveDataMsg.Save, null);
        gnss(new float[]{1, 5, 45, 30, 0, 1}, new float[]{3, 70, 15, 60, 90, 1});
        assertEquals("1", text(R.id.satelLitesInView));
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(1, plate.getChildCount());

        // "-" is shown until a first fix arrives; after a time to first fix of 1500 ms it becomes
        // two two-digit groups.
        assertEquals("-", text(R.id.satelLitesFirstFixTime));
        shadowOf(lm).simulateGnssStatusFirstFix(1500);
        idle();
        assertTrue(text(R.id.satelLitesFirstFixTime).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void gpgsaSetsFixBadgeAndDop() {
        start();
        // In a GSA sentence, the second field is the fix type (3 here) and the last three are PDOP
        // 2.5, HDOP 1.3 and VDOP 2.1. The fix type sets the badge text and colour, and the three
        // DOP values fill the dialog.
        nmea("$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39");
        assertEquals("3D FIX", text(R.id.satelLitesGnsStatusText));
        assertEquals(color(R.color.snr_green), ((TextView) act.findViewById(R.id.satelLitesGnsStatusText)).getCurrentTextColor());
        Dialog d = openSatellitesDialog();
        assertEquals("1.3", text(d, R.id.satelLitesDlgHdop));
        assertEquals("2.1", text(d, R.id.satelLitesDlgVdop));
        assertEquals("2.5", text(d, R.id.satelLitesDlgPdop));

        // The dialog stays open, so this shows it updating live from later sentences.
        nmea("$GPGSA,A,2,04,05,,,,,,,,,,,3.0,2.0,2.2*30");
        assertEquals("2D FIX", text(R.id.satelLitesGnsStatusText));
        assertEquals("2.0", text(d, R.id.satelLitesDlgHdop));
        assertEquals("2.2", text(d, R.id.satelLitesDlgVdop));
        nmea("$GNGSA,A,1,,,,,,,,,,,,,,,*00"); // other talkers are not read
        assertEquals("2D FIX", text(R.id.satelLitesGnsStatusText));
        nmea("$GPGSA,A,1,,,,,,,,,,,,,,,*1E");
        assertEquals("NO FIX", text(R.id.satelLitesGnsStatusText));
        assertEquals(color(R.color.snr_red), ((TextView) act.findViewById(R.id.satelLitesGnsStatusText)).getCurrentTextColor());
        // An empty PDOP field shows as "-".
        assertEquals("-", text(d, R.id.satelLitesDlgPdop));
    }

    @Test
    public void eachFixGivesDeclinationAndAccuracy() {
        start();
        Location l = new Location(GPS_PROVIDER);
        l.setLatitude(48.85);
        l.setLongitude(2.35);
        l.setAltitude(35);
        l.setTime(System.currentTimeMillis());
        l.setAccuracy(3.456f);
        l.setVerticalAccuracyMeters(5f);
        shadowOf(lm).simulateLocation(l);
        idle();
        // The expected value comes from Android's own GeomagneticField for the same position and
        // fix time. The screen shows it with two decimals, so the tolerance is 0.01.
        float dec = new GeomagneticField(48.85f, 2.35f, 35f, l.getTime()).getDeclination();
        String shown = text(R.id.satelLitesDeclination);
        assertTrue(shown, shown.matches("-?\\d+\\.\\d\\d"));
        assertEquals(dec, Double.parseDouble(shown), 0.01);

        Dialog d = openSatellitesDialog();
        // 3.456 m shows as "3.4", so the value is cut to one decimal rather than rounded. In feet,
        // 3.456 × 3.28084 ≈ 11.34 gives "11.3".
        assertEquals("3.4 M", text(d, R.id.satellitesDlgAccurHorizontalMeter));
        assertEquals("11.3 F", text(d, R.id.satellitesDlgAccurHorizontalFoot));
        assertEquals("5.0 M", text(d, R.id.satellitesDlgAccurVerticalMeter));
        assertEquals(shown + " \u00B0", text(d, R.id.satelLitesDlgDeclination));

        // Copying keeps the position and time so that only accuracy changes. The second fix's 8 m
        // gives 8 × 3.28084 ≈ 26.25 ft, shown as "26.2".
        l = new Location(l);
        l.setElapsedRealtimeNanos(l.getElapsedRealtimeNanos() + 10_000_000_000L); // past the 3 s interval
        l.setAccuracy(8f);
        shadowOf(lm).simulateLocation(l);
        idle();
        assertEquals("8.0 M", text(d, R.id.satellitesDlgAccurHorizontalMeter));
        assertEquals("26.2 F", text(d, R.id.satellitesDlgAccurHorizontalFoot));
    }

    void sensor(int type, float... values) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(type)).setValues(values).setTimestamp(1).build());
        idle();
    }

    @Test
    public void compassButtonTurnsThePlate() {
        start();
        View btn = act.findViewById(R.id.satelLitesCompassBtn);
        View on = act.findViewById(R.id.satelLitesCompassWithArrow), off = act.findViewById(R.id.satelLitesCompassWithoutArrow);
        // The button's on/off state is kept in its tag, which also chooses between the plate with
        // an arrow and the one without.
        assertEquals("off", btn.getTag());
        btn.performClick();
        assertEquals("on", btn.getTag());
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals(View.GONE, off.getVisibility());
        for (int i = 0; i < 5; i++) // the compass's low-pass filter needs a few readings
            sensor(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        sensor(Sensor.TYPE_MAGNETIC_FIELD, -30, 0, -30); // north lies to the device's left: heading 90°
        assertEquals("90°", text(R.id.satelLitesDirection));
        // A non-null animation shows that the plate's rotation was started.
        assertNotNull(act.findViewById(R.id.satelLitesCompassLyt).getAnimation());

        btn.performClick();
        assertEquals("off", btn.getTag());
        assertEquals(View.GONE, on.getVisibility());
        assertEquals(View.VISIBLE, off.getVisibility());
        sensor(Sensor.TYPE_MAGNETIC_FIELD, -30, 0, -30);
        // With the compass off, the same magnetic reading leaves the direction at 0°.
        assertEquals("0°", text(R.id.satelLitesDirection));
    }

    @Test
    public void calibrationDialogUntilDontShowAgain() {
        start();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // OK closes the dialog only, so the next start shows a new one.
        first.findViewById(R.id.calibrationDlgOk).performClick();
        assertFalse(first.isShowing());
        start();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        // "Don't show again" is remembered across starts, so the third start opens no dialog and
        // the latest is still this one.
        second.findViewById(R.id.calibrationDlgDontShowAgainLyt).performClick();
        assertFalse(second.isShowing());
        start();
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void gpsOffDialogYesOpensSettingsNoGoesOnAndBackFinishes() {
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, false);
        start();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.gpsEnableDlgYesBtn).performClick();
        idle();
        assertFalse(ask.isShowing());
        // Yes closes the question and opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());

        start();
        ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.gpsEnableDlgNoBtn).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertNull(shadowOf(act).getNextStartedActivity());
        // After No, GNSS status is still shown even though the provider stays disabled.
        gnss(new float[]{1, 5, 45, 30, 0, 1});
        assertEquals("1", text(R.id.satelLitesInView));

        act.findViewById(R.id.btnBack).performClick();
        assertTrue(act.isFinishing());
    }

    // ---- rules ----

    @Test
    public void taskSchedulerQueuesTasksScheduledFromAnObserver() {
        start();
        List<String> first = new ArrayList<>(), second = new ArrayList<>();
        LiveData<TaskInfo> live = act.getTaskInfoForObserve();
        // This observer schedules two tasks while handling Copy. Share is delivered only after
        // this call returns, so the "+" and "-" entries never nest, and Undefined is never
        // delivered.
        live.observeForever(t -> {
            first.add("+" + t.liveDataMsg);
            if (t.liveDataMsg == Enums.LiveDataMsg.Copy) {
                act.scheduleTask(Enums.LiveDataMsg.Undefined, null);
                act.scheduleTask(Enums.LiveDataMsg.Share, "b");
            }
            first.add("-" + t.liveDataMsg);
        });
        live.observeForever(t -> second.add(t.liveDataMsg + ":" + t.data));
        act.scheduleTask(Enums.LiveDataMsg.Copy, "a");
        assertEquals(Arrays.asList("+Copy", "-Copy", "+Share", "-Share"), first); // run after, not inside
        assertEquals(Arrays.asList("Copy:a", "Share:b"), second); // every observer gets both; Undefined dropped
        // Observers added with observeForever are not tied to the lifecycle, so the silence after
        // destroy comes from the screen itself no longer delivering tasks.
        ctl.pause().stop().destroy();
        act.scheduleTask(Enums.LiveDataMsg.Copy, "c");
        assertEquals(2, second.size()); // a destroyed screen's observers hear nothing more
    }

    @Test
    public void taskSchedulerHoldsTasksWhileStoppedAndHandsOnEachOnResume() {
        start();
        ctl.pause().stop();
        // Both tasks are held while the screen is stopped. On resume, the LocationService task is
        // what opens the location settings.
        act.scheduleTask(Enums.LiveDataMsg.LocationService, null);
        act.scheduleTask(Enums.LiveDataMsg.Save, null);
        assertNull(shadowOf(act).getNextStartedActivity());
        ctl.restart().resume();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next == null ? null : next.getAction());
    }

    @Test
    public void satellitesDialogShowsLiveCountsPerConstellationAndSignalBands() {
        start();
        Dialog d = openSatellitesDialog();
        // Constellation codes follow GnssStatus: 1 GPS, 2 SBAS, 3 GLONASS, 4 QZSS, 5 BeiDou, 6
        // Galileo, and 0 unknown, which the dialog counts in the Unk row. IRNSS has nothing, so
        // its row stays at zero.
        gnss(new float[]{1, 1, 10, 30, 0, 1}, new float[]{1, 2, 50, 30, 0, 0}, new float[]{2, 40, 10, 30, 0, 1},
                new float[]{3, 70, 50, 30, 0, 0}, new float[]{4, 193, 10, 30, 0, 1}, new float[]{5, 1, 50, 30, 0, 0},
                new float[]{6, 1, 10, 30, 0, 1}, new float[]{0, 1, 50, 30, 0, 0});
        assertEquals("8", text(d, R.id.satellitesDlgInView));
        assertEquals("4", text(d, R.id.satellitesDlgInUse));
        int[][] rows = { // in view id, in use id, ring id, in view, in use
                {R.id.satellitesDlgGpsInView, R.id.satellitesDlgGpsInUse, R.id.satellitesDlgGpsCycle, 2, 1},
                {R.id.satellitesDlgSbaInView, R.id.satellitesDlgSbaInUse, R.id.satellitesDlgSbaCycle, 1, 1},
                {R.id.satellitesDlgGloInView, R.id.satellitesDlgGloInUse, R.id.satellitesDlgGloCycle, 1, 0},
                {R.id.satellitesDlgQzsInView, R.id.satellitesDlgQzsInUse, R.id.satellitesDlgQzsCycle, 1, 1},
                {R.id.satellitesDlgBeiInView, R.id.satellitesDlgBeiInUse, R.id.satellitesDlgBeiCycle, 1, 0},
                {R.id.satellitesDlgGalInView, R.id.satellitesDlgGalInUse, R.id.satellitesDlgGalCycle, 1, 1},
                {R.id.satellitesDlgUnkInView, R.id.satellitesDlgUnkInUse, R.id.satellitesDlgUnkCycle, 1, 0},
                {R.id.satellitesDlgIrnInView, R.id.satellitesDlgIrnInUse, R.id.satellitesDlgIrnCycle, 0, 0}};
        for (int[] r : rows) {
            assertEquals(String.valueOf(r[3]), text(d, r[0]));
            assertEquals(String.valueOf(r[4]), text(d, r[1]));
            // The in-use count turns white only when above zero. The ring turns green when at
            // least one satellite of that system is in view.
            assertEquals(color(r[4] > 0 ? R.color.white : R.color.satellite_dialog_gray),
                    ((TextView) d.findViewById(r[1])).getCurrentTextColor());
            assertEquals(r[3] > 0 ? R.drawable.green_cycle : R.drawable.gray_cycle,
                    shadowOf(d.findViewById(r[2]).getBackground()).getCreatedFromResId());
        }

        int[] bar = {R.id.satelLitesDlgRedView, R.id.satelLitesDlgOrangeView, R.id.satelLitesDlgYellowView,
                R.id.satelLitesDlgLightGreenView, R.id.satelLitesDlgGreenView};
        // average SNR, segments shown, band top (the last segment's weight is SNR / top); first row is the mix above
        float[][] bands = {{30, 4, 50}, {5, 1, 10}, {10, 2, 20}, {29.5f, 3, 30}, {49.5f, 4, 50}, {50, 5, 100}, {100, 0, 1}};
        for (float[] c : bands) {
            if (c != bands[0])
                gnss(new float[]{1, 1, c[0], 30, 0, 1});
            int shown = 0;
            for (int id : bar)
                if (d.findViewById(id).getVisibility() == View.VISIBLE) shown++;
            assertEquals("SNR " + c[0], (int) c[1], shown);
            // The weight check is skipped when no segment is visible, as in the SNR 100 case.
            if (shown > 0)
                assertEquals(c[0] / c[2], ((LinearLayout.LayoutParams) d.findViewById(bar[shown - 1]).getLayoutParams()).weight, 1e-6);
        }
        // The last case left one GPS satellite, so the totals are 1 and GLONASS is back to 0.
        assertEquals("1", text(d, R.id.satellitesDlgInView)); // each status replaces the counts
        assertEquals("0", text(d, R.id.satellitesDlgGloInView));
    }

    @Test
    public void barHeightAndColourFollowSnrBands() {
        start();
        // The adapter is driven directly, with no RecyclerView; the LinearLayout only serves as
        // the parent when rows are inflated.
        SatelliteRva rva = new SatelliteRva(act);
        rva.setRowHeight(500);
        // Each pair gives the bar height in pixels that an SNR produces at a row height of 500.
        float[][] cases = {{5, 25}, {10, 50}, {15, 75}, {25, 132}, {29.9f, 158}, {30, 165}, {40, 202}, {50, 240}, {75, 285}, {120, 366}}; // SNR, bar px
        // Band lower bounds are inclusive: 10 is already orange, 25 yellow, 30 light green and 50
        // green.
        int[] colours = {R.color.snr_red, R.color.snr_orange, R.color.snr_orange, R.color.snr_yellow, R.color.snr_yellow, R.color.snr_light_green,
                R.color.snr_light_green, R.color.snr_green, R.color.snr_green, R.color.snr_green};
        ArrayList<SatelliteInfo> list = new ArrayList<>();
        for (float[] c : cases) {
            SatelliteInfo s = new SatelliteInfo();
            s.snr = c[0];
            // Even-indexed satellites are in the fix, and their number is drawn black; the rest
            // are drawn white.
            s.isFixed = list.size() % 2 == 0;
            list.add(s);
        }
        rva.addAll(list);
        LinearLayout parent = new LinearLayout(act);
        for (int i = 0; i < cases.length; i++) {
            SatelliteRva.SatelliteHolder h = rva.createViewHolder(parent, 0);
            rva.bindViewHolder(h, i);
            View row = h.itemView.findViewById(R.id.satelLiteCellRow);
            assertEquals("SNR " + cases[i][0], (int) cases[i][1], row.getLayoutParams().height);
            assertEquals(color(colours[i]), ((ColorDrawable) row.getBackground()).getColor());
            assertEquals(color(i % 2 == 0 ? R.color.black : R.color.white),
                    ((TextView) h.itemView.findViewById(R.id.satelLiteCellNumber)).getCurrentTextColor());
        }
    }
}
