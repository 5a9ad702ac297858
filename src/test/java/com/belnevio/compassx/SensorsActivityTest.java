/*
 * Checks the sensor list screen. Sensors are added to the shadow SensorManager with a name and
 * vendor, and the screen is opened either the way Settings opens it or directly. Each RecyclerView
 * row is then read back. Accuracy changes are delivered through the registered listeners or the
 * activity's own callback, and the main looper is idled so the row rebinds land before texts and
 * colours are asserted. Ad requests are counted from SHOW_AD local broadcasts.
 */
package com.belnevio.compassx;

import static android.hardware.SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
import static android.hardware.SensorManager.SENSOR_STATUS_ACCURACY_LOW;
import static android.hardware.SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM;
import static android.hardware.SensorManager.SENSOR_STATUS_UNRELIABLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SensorsActivityTest {
    /**
     * An array, so the anonymous receiver can increment it.
     */
    private final int[] adRequests = {0};

    private Sensor addSensor(int type, String name, String vendor) {
        Sensor s = ShadowSensor.newInstance(type);
        shadowOf(s).setName(name);
        // The shadow sets the name, and the vendor is written straight into the sensor's mVendor
        // field.
        ReflectionHelpers.setField(s, "mVendor", vendor);
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(s);
        return s;
    }

    private static String text(RecyclerView rv, int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    private SensorsActivity openFromSettings() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                adRequests[0]++;
            }
        }, new IntentFilter(NVApplication.SHOW_AD));
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.btnSensorInfo).performClick();
        // Settings only starts an intent, so the activity is built from that intent to follow the
        // real navigation.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SensorsActivity.class.getName(), next.getComponent().getClassName());
        SensorsActivity a = Robolectric.buildActivity(SensorsActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void listsEverySensorWithVendorAndAccuracy() {
        Sensor acc = addSensor(Sensor.TYPE_ACCELEROMETER, "Accel X1", "Acme");
        Sensor mag = addSensor(Sensor.TYPE_MAGNETIC_FIELD, "Mag M2", "Bosch");
        SensorsActivity a = openFromSettings();
        assertEquals(2, adRequests[0]); // Settings and Sensors each ask MainActivity for an ad
        RecyclerView rv = a.findViewById(R.id.recView);
        // Rows follow the order in which the sensors were added, and accuracy stays blank until a
        // change arrives.
        assertEquals(2, rv.getChildCount());
        assertEquals("Accel X1", text(rv, 0, R.id.txtName));
        assertEquals("Acme", text(rv, 0, R.id.txtVendor));
        assertEquals("Mag M2", text(rv, 1, R.id.txtName));
        assertEquals("Bosch", text(rv, 1, R.id.txtVendor));
        assertEquals("", text(rv, 1, R.id.txtAccuracy));

        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sm).hasListener(a, acc) && shadowOf(sm).hasListener(a, mag));
        // Every registered listener receives HIGH for the magnetometer only, and only that row's
        // accuracy text changes.
        for (SensorEventListener l : shadowOf(sm).getListeners()) l.onAccuracyChanged(mag, SENSOR_STATUS_ACCURACY_HIGH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("HIGH", text(rv, 1, R.id.txtAccuracy));
        assertEquals("", text(rv, 0, R.id.txtAccuracy));

        // Back requests one more ad and finishes the screen.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, adRequests[0]);
        assertTrue(a.isFinishing());
    }

    @Test
    public void accuracyTextsAndColours() {
        // This is the only sensor added in this test, so row 0 is its row.
        Sensor s = addSensor(Sensor.TYPE_GYROSCOPE, "Gyro", "Acme");
        SensorsActivity a = Robolectric.setupActivity(SensorsActivity.class);
        RecyclerView rv = a.findViewById(R.id.recView);
        // NO_CONTACT and the out-of-range 7 both give blank red text, and UNRELIABLE and LOW give
        // red labels; only MEDIUM and HIGH get the two hex colours.
        int[] values = {SensorManager.SENSOR_STATUS_NO_CONTACT, SENSOR_STATUS_UNRELIABLE, SENSOR_STATUS_ACCURACY_LOW,
                SENSOR_STATUS_ACCURACY_MEDIUM, SENSOR_STATUS_ACCURACY_HIGH, 7};
        String[] texts = {"", "UNRELIABLE", "WEAK", "MEDIUM", "HIGH", ""};
        int[] colours = {Color.RED, Color.RED, Color.RED, Color.parseColor("#FAAC43"),
                Color.parseColor("#77fe53"), Color.RED};
        for (int i = 0; i < values.length; i++) {
            a.onAccuracyChanged(s, values[i]);
            shadowOf(Looper.getMainLooper()).idle();
            TextView t = rv.getChildAt(0).findViewById(R.id.txtAccuracy);
            assertEquals(texts[i], t.getText().toString());
            assertEquals(colours[i], t.getCurrentTextColor());
        }
    }
}
