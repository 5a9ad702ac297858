/*
 * Exercises the settings screen through Robolectric controllers. Button clicks change the shared
 * AppManager fields and the selected state of paired buttons, pausing writes the choices to
 * preferences, and restarting the application or activity reads them back. The coordinate picker
 * runs as its own activity started from Settings. The remove-ads flow is driven by calling the
 * screen's BillingManager with built purchases.
 */
package com.belnevio.compassx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.belnevio.compassx.utils.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** Settings screen jobs. Each test's fresh NVApplication has loaded defaults from empty prefs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Fetched when the test instance is built; JUnit builds a new instance for each test.
     */
    private final AppManager am = AppManager.getInstance();

    private static boolean selected(SettingsActivity a, int id) {
        return a.findViewById(id).isSelected();
    }

    @Test
    public void choicesSavedOnPauseAndLoadedAtNextStart() {
        // A controller is used rather than a bare activity, so the test can pause it later.
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity a = c.get();
        // Empty preferences load as true north and metric.
        assertTrue(selected(a, R.id.btnTrue) && selected(a, R.id.btnMetric));
        // Each click selects its button, deselects its partner and sets the matching format type
        // to 1.
        for (int id : new int[]{R.id.btnMagnetic, R.id.btnImperial, R.id.btnDateFormat2, R.id.btnTimeFormat12}) {
            a.findViewById(id).performClick();
        }
        assertFalse(am.isTrueNorth || am.isMetric);
        assertEquals(1, am.dateFormatType);
        assertEquals(1, am.timeFormatType);
        assertTrue(selected(a, R.id.btnMagnetic) && !selected(a, R.id.btnTrue));
        assertTrue(selected(a, R.id.btnImperial) && !selected(a, R.id.btnMetric));
        assertTrue(selected(a, R.id.btnDateFormat2) && !selected(a, R.id.btnDateFormat1));
        assertTrue(selected(a, R.id.btnTimeFormat12) && !selected(a, R.id.btnTimeFormat24));

        // Pausing saves the choices. The in-memory fields are then set back to defaults, so only a
        // reload from preferences can restore them.
        c.pause();
        am.isTrueNorth = am.isMetric = true;
        am.dateFormatType = am.timeFormatType = 0;
        // After onCreate reloads AppManager from preferences, the saved magnetic, imperial and
        // type-1 choices return.
        RuntimeEnvironment.getApplication().onCreate(); // the app start's load path
        assertFalse(am.isTrueNorth || am.isMetric);
        assertEquals(1, am.dateFormatType);
        assertEquals(1, am.timeFormatType);
    }

    @Test
    public void keepScreenOnTogglesWindowFlag() {
        SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
        View btn = a.findViewById(R.id.btnKeepScreenOn);
        int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Keep screen on defaults to true, and the window already carries the flag at start.
        assertTrue(btn.isSelected());
        assertTrue((a.getWindow().getAttributes().flags & flag) != 0);
        // Each click flips AppManager.keepScreenOn, the button's selected state and the window
        // flag together.
        btn.performClick();
        assertFalse(am.keepScreenOn || btn.isSelected());
        assertEquals(0, a.getWindow().getAttributes().flags & flag);
        btn.performClick();
        assertTrue(am.keepScreenOn && btn.isSelected());
        assertTrue((a.getWindow().getAttributes().flags & flag) != 0);
    }

    @Test
    public void coordinatePickerSavesChoiceShownInSettings() {
        ActivityController<SettingsActivity> sc = Robolectric.buildActivity(SettingsActivity.class).setup();
        TextView label = sc.get().findViewById(R.id.btnSelectedCoordinates);
        // The default coordinate type 0 shows as Dec Degs.
        assertEquals("Dec Degs", label.getText().toString());
        sc.get().findViewById(R.id.btnSelectCoord).performClick();
        Intent next = shadowOf(sc.get()).getNextStartedActivity();
        assertEquals(DisplayingCoordActivity.class.getName(), next.getComponent().getClassName());
        // Settings is paused and stopped, as it would be behind the picker, so its later restart
        // can refresh the label.
        sc.pause().stop();

        DisplayingCoordActivity d = Robolectric.buildActivity(DisplayingCoordActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = d.findViewById(R.id.recView);
        // There are seven coordinate formats; row 3 is Deg Min Secs.
        assertEquals(7, rv.getAdapter().getItemCount());
        rv.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, am.cordType);
        // The choice is stored in AppManager and also under cordType in the PhotoStampCamera
        // preferences.
        assertEquals(3, d.getSharedPreferences("PhotoStampCamera", Context.MODE_PRIVATE).getInt("cordType", 0));
        // Only the tapped row's dot is selected.
        assertTrue(rv.getChildAt(3).findViewById(R.id.imgDot).isSelected());
        assertFalse(rv.getChildAt(0).findViewById(R.id.imgDot).isSelected());
        assertEquals("Deg Min Secs", ((TextView) rv.getChildAt(3).findViewById(R.id.txtTitle)).getText().toString());
        assertFalse(d.isFinishing()); // a tap only selects; Back returns
        d.findViewById(R.id.btnBack).performClick();
        assertTrue(d.isFinishing());

        // Restarting and resuming Settings shows the picked format in its label.
        sc.restart().start().resume();
        assertEquals("Deg Min Secs", label.getText().toString());
    }

    @Test
    public void tellFriendSharesStoreLink() {
        SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
        a.findViewById(R.id.btnTell).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text ends with the app's store listing link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.belnevio.compassx"));
        a.findViewById(R.id.btnBack).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void removeAdsUnpaidThenPurchased() throws Exception {
        SettingsActivity a = Robolectric.setupActivity(SettingsActivity.class);
        // Idling lets the billing setup callbacks run before the button is tried.
        shadowOf(Looper.getMainLooper()).idle();
        View btn = a.findViewById(R.id.btnRemoveAds);
        assertEquals(View.VISIBLE, btn.getVisibility());
        // Clicking before a purchase can be made shows the try-again toast.
        btn.performClick();
        assertEquals("Pleas try again later", ShadowToast.getTextOfLatestToast());

        BillingManager bm = ReflectionHelpers.getField(a, "billingManager");
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // A purchase JSON template; only purchaseState varies between the two updates.
        String json = "{\"productId\":\"com.belnevio.compassx.no.ads\",\"purchaseToken\":\"t1\",\"purchaseState\":%d}";
        // A purchaseState of 4 leaves the button shown and the ads on.
        bm.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(String.format(json, 4), "sig")));
        assertEquals(View.VISIBLE, btn.getVisibility()); // pending: not yet paid
        assertFalse(am.isAdsRemoved);

        // A purchaseState of 0 hides the button, sets isAdsRemoved and saves it, so a new Settings
        // screen starts with the button gone.
        bm.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(String.format(json, 0), "sig")));
        assertEquals(View.GONE, btn.getVisibility());
        assertTrue(am.isAdsRemoved);
        assertTrue(a.getSharedPreferences("PhotoStampCamera", Context.MODE_PRIVATE).getBoolean("isAdsRemoved", false));
        SettingsActivity again = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.btnRemoveAds).getVisibility());

        BillingResult err = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).build();
        // An error result with a null purchase list shows the error toast.
        bm.onPurchasesUpdated(err, null);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }
}
