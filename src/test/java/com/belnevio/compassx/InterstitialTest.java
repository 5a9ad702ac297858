/*
 * Robolectric tests of when MainActivity may show an interstitial. Each test clears the AppManager
 * ad flags and launches MainActivity after an hour of simulated time. It then taps the heading
 * button or sends SHOW_AD while moving the clock. The private mInterstitialAd field is read by
 * reflection after each step, so the test knows whether a loaded ad was consumed.
 */
package com.belnevio.compassx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnevio.compassx.utils.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * MainActivity's interstitials. The app times them with System.currentTimeMillis(); instrumenting its
 * classes puts that call on Robolectric's clock, so a minute can pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.belnevio.compassx")
public class InterstitialTest {

    /**
     * AppManager is reached through getInstance in every test, so its flags are reset here; a
     * value set in one test does not carry into the next.
     */
    @Before
    public void reset() {
        AppManager.getInstance().isAdShowed = false;
        AppManager.getInstance().isAdsRemoved = false;
        AppManager.getInstance().currentLocation = null;
    }

    private static void advance(long seconds) {
        // Runs the tasks queued on the main looper while moving the simulated clock forward by
        // this many seconds.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static MainActivity start() {
        // Robolectric's clock starts near 0; an app that has been running a while is the real case.
        advance(3600);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the launch posted, so the first test can expect a loaded ad straight after
        // start.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** An ad on screen leaves no trace in the app's views: a shown ad is one taken from this field. */
    private static boolean adWaiting(MainActivity main) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, which makes the
        // test fail rather than check nothing.
        Field field = MainActivity.class.getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        return field.get(main) != null;
    }

    private static void click(MainActivity main) {
        // In these tests the heading button is the tap that may show an ad.
        main.findViewById(R.id.btnHeading).performClick();
    }

    private static void sendShowAd(MainActivity main) {
        // sendBroadcastSync runs the receivers on this thread before it returns, so the check
        // right after it sees their effect.
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent(NVApplication.SHOW_AD));
    }

    @Test
    public void shownAtMostOnceAMinuteAlsoOnShowAd() throws Exception {
        MainActivity main = start();
        assertTrue(adWaiting(main));
        click(main);
        assertFalse("a tap shows the loaded ad", adWaiting(main));
        // Dismissing the ad and loading the next one are posted work; idling runs them.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a new ad is loaded after dismissal", adWaiting(main));

        // At 59 s after the first ad, both SHOW_AD and a tap are still inside the minute and must
        // leave the ad loaded. Two more seconds puts the clock at 61 s.
        advance(59);
        sendShowAd(main);
        click(main);
        assertTrue("no second ad within the minute", adWaiting(main));
        advance(2);
        sendShowAd(main);
        assertFalse("SHOW_AD shows one after the minute", adWaiting(main));
    }

    @Test
    public void adAtLaunchStartsTheMinute() throws Exception {
        // An ad already counted at launch starts the minute, so a tap right after start shows
        // nothing and only the tap after 61 s does.
        AppManager.getInstance().isAdShowed = true;
        MainActivity main = start();
        click(main);
        assertTrue(adWaiting(main));
        advance(61);
        click(main);
        assertFalse(adWaiting(main));
    }

    @Test
    public void removedAdsAreNeverShown() throws Exception {
        AppManager.getInstance().isAdsRemoved = true;
        MainActivity main = start();
        // The clock is past the minute, yet with ads removed neither the tap nor SHOW_AD may take
        // the loaded ad.
        advance(61);
        click(main);
        sendShowAd(main);
        assertTrue(adWaiting(main));
    }
}
