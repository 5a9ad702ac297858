/*
 * Runs the app's start path under Robolectric with native graphics, so the screenshot holds real
 * pixels. The splash activity is built first, and its looper is idled until it hands over an
 * intent. That intent is then used to build MainActivity, which receives one simulated GPS fix.
 * The test waits for the background address lookup, prints each readout, saves the decor view as a
 * PNG, and fails unless the coordinates show the fix.
 */
package com.belnevio.compassx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: starts the launcher activity under Robolectric the way Android would,
 * follows it into the main screen, reports one GPS fix, then prints the readouts and writes
 * target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Both location permissions are granted before any activity is built, so the screens find
        // them already held when they start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper by 5 simulated seconds runs anything the splash posted with a
        // delay up to that long, such as a timed start of the next screen.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash screen started nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building from the captured intent hands MainActivity any extras the splash put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The fix below is reported through the GPS provider, so that provider is switched on in
        // the shadow first.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The last assertion looks for "48.8" and "2.29", so these digits must survive whatever
        // coordinate format the screen uses.
        fix.setLatitude(48.858370);
        fix.setLongitude(2.294481);
        fix.setAltitude(35.0);
        fix.setSpeed(1.4f);
        fix.setBearing(87.5f);
        fix.setAccuracy(4.0f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        TextView address = main.findViewById(R.id.txtAddress);
        // The starting text is kept so the loop can tell when the lookup's answer has replaced it.
        CharSequence before = address.getText();
        // The address lookup runs on a background thread; wait a little for its answer.
        for (int i = 0; i < 50 && address.getText().equals(before); i++) {
            // This runs at most 50 rounds of 20 ms, about one second of real time, and stops as
            // soon as the text changes. Each idle runs what the worker thread posted to the main
            // looper. If nothing arrives, the test goes on without failing here.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size after Robolectric's layout pass, and ARGB_8888
        // keeps full colour for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screens/main.png");
        // The folder is made relative to the working directory; opening the stream would throw if
        // it were still missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // compress reports failure by returning false rather than throwing, hence the assert.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }

        String[] names = {"txtHeading", "lblCordType", "txtCoordinates", "txtCourse", "txtAccuracy",
                "txtAlt", "txtSpeed", "txtAddress", "txtMagneticField", "txtXY"};
        for (String name : names) {
            // Ids are looked up by name at run time, so every entry in names must exist as an id
            // in the app's resources.
            int id = main.getResources().getIdentifier(name, "id", main.getPackageName());
            System.out.println(name + ": " + ((TextView) main.findViewById(id)).getText());
        }
        System.out.println("screen: " + png.getAbsolutePath());

        String coords = ((TextView) main.findViewById(R.id.txtCoordinates)).getText().toString();
        // Plain substring checks accept any coordinate format or digit count that keeps these
        // leading digits.
        assertTrue("coordinates not shown: " + coords, coords.contains("48.8") && coords.contains("2.29"));
    }
}
