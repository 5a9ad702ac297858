/*
 * Screen for app preferences kept in the shared AppManager instance: north reference, unit system,
 * date and time formats, keep-screen-on, and the chosen coordinate format. Every option button
 * writes its field on AppManager and then calls reloadData, which derives each button's selected
 * state from those fields. Changes are written out by AppManager.save() in onPause, and right away
 * after a purchase. A BillingManager supplies the product used by the remove-ads button and hides
 * that button once a purchase succeeds or is restored.
 */
package com.belnevio.compassx;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.belnevio.compassx.utils.AppManager;
import com.belnevio.compassx.utils.CustomTypefaceSpan;

import in.LunaDev.Vennela;

import java.util.List;

public class SettingsActivity extends AppCompatActivity {
    private TextView btnRemoveAds;
    private TextView btnSelectedCoordinates;
    private TextView btnKeepScreenOn;
    private TextView btnMagnetic;
    private TextView btnTrue;
    private TextView btnMetric;
    private TextView btnImperial;
    private TextView btnDateFormat1;
    private TextView btnDateFormat2;
    private TextView btnTimeFormat24;
    private TextView btnTimeFormat12;

    /**
     * Labels indexed by AppManager.cordType, so cordType must stay within 0 to 6 or onResume
     * throws an ArrayIndexOutOfBoundsException.
     */
    String[] arrTitles = {"Dec Degs", "Dec Degs Micro",
            "Dec Mins",
            "Deg Min Secs", "Dec Mins Secs",
            "UTM", "MGRS, USNG"};

    private BillingManager billingManager;
    /**
     * Product offered by the remove-ads button; stays null until onItemsAvailable delivers a
     * non-empty list.
     */
    private SkuDetails skuDetails;

    private void findViews() {
        btnRemoveAds = findViewById(R.id.btnRemoveAds);
        btnSelectedCoordinates = findViewById(R.id.btnSelectedCoordinates);
        btnKeepScreenOn = findViewById(R.id.btnKeepScreenOn);
        btnMagnetic = findViewById(R.id.btnMagnetic);
        btnTrue = findViewById(R.id.btnTrue);
        btnMetric = findViewById(R.id.btnMetric);
        btnImperial = findViewById(R.id.btnImperial);
        btnDateFormat1 = findViewById(R.id.btnDateFormat1);
        btnDateFormat2 = findViewById(R.id.btnDateFormat2);
        btnTimeFormat24 = findViewById(R.id.btnTimeFormat24);
        btnTimeFormat12 = findViewById(R.id.btnTimeFormat12);
    }

    private void initBillingLibrary() {
        // A success and a restore are handled the same: hide the button, set isAdsRemoved, and
        // save right away instead of waiting for onPause.
        billingManager = new BillingManager(this, new BillingManager.BillingManagerListener() {
            @Override
            public void onPurchaseSucceed(Purchase purchase) {
                btnRemoveAds.setVisibility(View.GONE);
                AppManager.getInstance().isAdsRemoved = true;
                AppManager.getInstance().save();
            }

            @Override
            public void onPurchaseRestored() {
                btnRemoveAds.setVisibility(View.GONE);
                AppManager.getInstance().isAdsRemoved = true;
                AppManager.getInstance().save();
            }

            @Override
            public void onItemsAvailable(List<SkuDetails> details) {
                // Only the first product is kept; an empty list leaves the old value, so a click
                // before any product arrives shows the toast.
                if (!details.isEmpty()) {
                    skuDetails = details.get(0);
                }
            }
        });
    }

    private void initListeners() {
        findViewById(R.id.btnBack).setOnClickListener(view -> finish());

        // Each pair writes one AppManager field and lets reloadData recompute both buttons, so at
        // most one of a pair appears selected.
        btnMagnetic.setOnClickListener(view -> {
            AppManager.getInstance().isTrueNorth = false;
            reloadData();
        });

        btnTrue.setOnClickListener(view -> {
            AppManager.getInstance().isTrueNorth = true;
            reloadData();
        });

        btnMetric.setOnClickListener(view -> {
            AppManager.getInstance().isMetric = true;
            reloadData();
        });

        btnImperial.setOnClickListener(view -> {
            AppManager.getInstance().isMetric = false;
            reloadData();
        });

        btnDateFormat1.setOnClickListener(view -> {
            AppManager.getInstance().dateFormatType = 0;
            reloadData();
        });

        btnDateFormat2.setOnClickListener(view -> {
            AppManager.getInstance().dateFormatType = 1;
            reloadData();
        });

        btnTimeFormat24.setOnClickListener(view -> {
            AppManager.getInstance().timeFormatType = 0;
            reloadData();
        });

        btnTimeFormat12.setOnClickListener(view -> {
            AppManager.getInstance().timeFormatType = 1;
            reloadData();
        });
    }

    /**
     * Derives every selection from AppManager alone. A dateFormatType or timeFormatType other than
     * 0 or 1 leaves both buttons of that pair unselected.
     */
    private void reloadData() {
        btnKeepScreenOn.setSelected(AppManager.getInstance().keepScreenOn);
        btnTrue.setSelected(AppManager.getInstance().isTrueNorth);
        btnMagnetic.setSelected(!AppManager.getInstance().isTrueNorth);
        btnMetric.setSelected(AppManager.getInstance().isMetric);
        btnImperial.setSelected(!AppManager.getInstance().isMetric);
        btnDateFormat1.setSelected(AppManager.getInstance().dateFormatType == 0);
        btnDateFormat2.setSelected(AppManager.getInstance().dateFormatType == 1);
        btnTimeFormat24.setSelected(AppManager.getInstance().timeFormatType == 0);
        btnTimeFormat12.setSelected(AppManager.getInstance().timeFormatType == 1);
    }

    /**
     * Toggles the flag, then applies it to this window at once through updateScreenTimeOut.
     */
    public void btnKeepScreenOn_Click(View view) {
        AppManager.getInstance().keepScreenOn = !AppManager.getInstance().keepScreenOn;
        btnKeepScreenOn.setSelected(AppManager.getInstance().keepScreenOn);
        AppManager.getInstance().updateScreenTimeOut(this);
    }

    public void btnSelectCoord_Click(View view) {
        Intent intent = new Intent(SettingsActivity.this, DisplayingCoordActivity.class);
        startActivity(intent);
    }

    public void btnSensorInfo_Click(View view) {
        startActivity(new Intent(SettingsActivity.this, SensorsActivity.class));
    }

    public void btnTell_Click(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String link = "https://play.google.com/store/apps/details?id=com.belnevio.compassx";
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! I found great app. I think you'll enjoy it!\n\n" + link);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share Photo Stamp Camera"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sent after super.onBackPressed finishes the screen; onCreate sends the same broadcast on
        // opening.
        LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Vennela.Luna(this);

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_settings);

        LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(new Intent(NVApplication.SHOW_AD));

        // Views must be found before the listeners and reloadData use them.
        findViews();
        initListeners();
        reloadData();

        // Sets a custom font on the last 10 characters of the label; the label must be at least 10
        // characters long, or the negative start makes setSpan throw. For example, a 25-character
        // label gets the span on 15 to 25.
        SpannableString dateFormat1Label = new SpannableString(btnDateFormat1.getText());
        dateFormat1Label.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(this, R.font.msyi)), dateFormat1Label.length() - 10, dateFormat1Label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btnDateFormat1.setText(dateFormat1Label);

        SpannableString dateFormat2Label = new SpannableString(btnDateFormat2.getText());
        dateFormat2Label.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(this, R.font.msyi)), dateFormat2Label.length() - 10, dateFormat2Label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btnDateFormat2.setText(dateFormat2Label);

        SpannableString timeFormat24Label = new SpannableString(btnTimeFormat24.getText());
        // Same pattern with the last 8 characters; the 12-hour label below uses 7.
        timeFormat24Label.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(this, R.font.msyi)), timeFormat24Label.length() - 8, timeFormat24Label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btnTimeFormat24.setText(timeFormat24Label);

        SpannableString timeFormat12Label = new SpannableString(btnTimeFormat12.getText());
        timeFormat12Label.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(this, R.font.msyi)), timeFormat12Label.length() - 7, timeFormat12Label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btnTimeFormat12.setText(timeFormat12Label);

        // The listener reads skuDetails only when clicked, so it can be set before the billing
        // library starts.
        btnRemoveAds.setOnClickListener(view -> {
            if (skuDetails != null) {
                billingManager.purchaseItem(skuDetails);
            } else {
                Toast.makeText(SettingsActivity.this, "Pleas try again later", Toast.LENGTH_SHORT).show();
            }
        });

        // Hidden from the start when ads were already removed.
        btnRemoveAds.setVisibility(!AppManager.getInstance().isAdsRemoved ? View.VISIBLE : View.GONE);

        // Started last, once btnRemoveAds exists, because its callbacks hide that button.
        initBillingLibrary();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every choice made on this screen is written out here.
        AppManager.getInstance().save();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read on every resume, not only at creation, so a format picked on the coordinate screen
        // shows on return.
        btnSelectedCoordinates.setText(arrTitles[AppManager.getInstance().cordType]);
        AppManager.getInstance().updateScreenTimeOut(this);
    }
}
