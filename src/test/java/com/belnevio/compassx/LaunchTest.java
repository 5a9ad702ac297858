/*
 * Robolectric tests of the launch flow. They cover SplashActivity choosing between the permissions
 * screen and MainActivity, its 2 s wait when ads are removed, its 5 s timeout, and how it treats
 * an ad that arrives late or while hidden. They also cover PermissionsActivity's request, its
 * denial panel and its settings path. Each test resets the AppManager ad flags and grants the two
 * location permissions where it needs them. Navigation is read one intent at a time from the
 * shadow's started-activity queue, and time moves only through the main looper and
 * ShadowSystemClock, so the timers are checked to the millisecond.
 */
package com.belnevio.compassx;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import com.belnevio.compassx.utils.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.concurrent.TimeUnit;

/** Launch: SplashActivity's ad and timer paths, then the permissions gate. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * assertArrayEquals compares this array with the requested one element by element, so it must
     * list the permissions in the order PermissionsActivity asks for them.
     */
    private static final String[] BOTH = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    @Before
    public void reset() {
        AppManager.getInstance().isAdShowed = false;
        AppManager.getInstance().isAdsRemoved = false;
    }

    private static void grant() {
        // Grants on the application, so a permission check from any activity sees the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BOTH);
    }

    private static String next(Activity activity) {
        // Each call takes one intent off the queue. A second call returns the next start or null,
        // which is how the tests prove a screen opened only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until ms after start (setup() itself moves the clock a little). */
    private static void until(long start, long ms) {
        // Example: with start 100, ms 1999 and the clock at 150 after setup, this advances 1949
        // ms, to 2099.
        advance(start + ms - SystemClock.uptimeMillis());
    }

    @Test
    public void withPermissionsTheAdIsShownThenMainOpensOnce() {
        grant();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the granted splash has already shown its ad, and isAdShowed records that.
        assertTrue(AppManager.getInstance().isAdShowed);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Both flags together replace the task, so Back from MainActivity cannot return to the
        // splash.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        // Going past the 5 s timeout checks that it no longer navigates once the ad path has
        // opened MainActivity.
        advance(6000);
        assertNull("the 5 s timeout must not navigate again", next(splash));
    }

    @Test
    public void withoutPermissionsThePermissionsScreenOpens() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing was granted, so the splash must send the user to the permissions screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PermissionsActivity.class.getName(), next(splash));
    }

    @Test
    public void adsRemovedWaitsTwoSeconds() {
        grant();
        AppManager.getInstance().isAdsRemoved = true;
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 1999 ms after start the wait has not ended, and at 2000 ms it has, which fixes the
        // delay at exactly two seconds.
        until(start, 1999);
        assertNull(next(splash));
        until(start, 2000);
        assertEquals(MainActivity.class.getName(), next(splash));
        // With ads removed no ad is shown, so the flag stays false.
        assertFalse(AppManager.getInstance().isAdShowed);

        // Back during the wait: the splash is gone and opens nothing.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back during the wait, followed by a full teardown, must keep the delayed navigation from
        // starting anything.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        advance(2000);
        assertNull(next(left.get()));
    }

    @Test
    public void adLoadedAfterTheTimeoutIsNotShown() {
        grant();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        // Moving the clock without idling leaves everything posted during create pending. The idle
        // after resume then runs it all with 5 s already gone.
        ShadowSystemClock.advanceBy(5, TimeUnit.SECONDS); // the ad answers only after the 5 s timeout
        SplashActivity splash = controller.start().resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one navigation, the timeout's. The late ad opens nothing more and leaves
        // isAdShowed false.
        assertEquals(MainActivity.class.getName(), next(splash));
        assertNull("the late ad is not shown over the next screen", next(splash));
        assertFalse(AppManager.getInstance().isAdShowed);
    }

    @Test
    public void adLoadedWhileHiddenIsNotShown() {
        grant();
        // Set to true first, so the assertFalse at the end shows that this path clears the flag.
        AppManager.getInstance().isAdShowed = true;
        // Still hidden when the ad arrives: the 5 s timeout goes on with isAdShowed false.
        SplashActivity hidden = Robolectric.buildActivity(SplashActivity.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Advancing 4999 ms and then 1 ms pins the timeout at exactly 5000 ms after creation.
        advance(4999);
        assertNull(next(hidden));
        advance(1);
        assertEquals(MainActivity.class.getName(), next(hidden));
        assertFalse(AppManager.getInstance().isAdShowed);

        // Shown again after the ad arrived: onResume goes on at once, without the ad.
        AppManager.getInstance().isAdShowed = false;
        ActivityController<SplashActivity> back = Robolectric.buildActivity(SplashActivity.class).create();
        // Idling before start lets the ad arrive while the activity is only created.
        shadowOf(Looper.getMainLooper()).idle();
        back.start().resume();
        assertEquals(MainActivity.class.getName(), next(back.get()));
        assertFalse(AppManager.getInstance().isAdShowed);
        // Six more seconds show that the pending 5 s timeout does not open MainActivity a second
        // time.
        advance(6000);
        assertNull(next(back.get()));
    }

    @Test
    public void permissionsAskedBothAndGrantedOpenMain() {
        ActivityController<PermissionsActivity> controller =
                Robolectric.buildActivity(PermissionsActivity.class).setup();
        PermissionsActivity activity = controller.get();
        // The shadow records the request. Its code is fed back to onRequestPermissionsResult
        // below, as the system would do.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(BOTH, request.requestedPermissions);
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
        // Before the answer, nothing but the dialog has been started.
        assertNull(next(activity));

        // The result arrives while the dialog covers the activity, and the navigation is checked
        // only after resume.
        controller.pause(); // behind the dialog
        grant();
        activity.onRequestPermissionsResult(request.requestCode, BOTH,
                new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        controller.resume();
        assertEquals(MainActivity.class.getName(), next(activity));
        // A second next returning null shows that the result and the resume together started
        // MainActivity only once.
        assertNull("MainActivity opens once", next(activity));
        // The permissions screen finishes, so Back does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionsDeniedShowInfoAndSettingsThenResumeRechecks() {
        ActivityController<PermissionsActivity> controller =
                Robolectric.buildActivity(PermissionsActivity.class).setup();
        PermissionsActivity activity = controller.get();
        View info = activity.findViewById(R.id.layInfo);
        // The info panel stays hidden until an answer with a denial comes back.
        assertEquals(View.GONE, info.getVisibility());
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
        // One denial out of the two is enough to show the panel and keep the user on this screen.
        activity.onRequestPermissionsResult(code, BOTH, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals(View.VISIBLE, info.getVisibility());
        assertNull(next(activity));
        // Empty arrays must neither throw nor navigate.
        activity.onRequestPermissionsResult(code, new String[0], new int[0]); // an interrupted request
        assertNull(next(activity));

        // The turn-on button opens this app's details page in system settings.
        activity.findViewById(R.id.btnTurnOn).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The page is chosen by a package-scheme URI whose scheme-specific part is the app's
        // package name.
        assertEquals(Uri.fromParts("package", "com.belnevio.compassx", null), settings.getData());

        // The user grants both on the settings page and comes back.
        controller.pause().stop();
        // No new permission result is delivered here, so only the recheck on resume can open
        // MainActivity.
        grant();
        controller.restart().resume();
        assertEquals(MainActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }
}
