/*
 * Holds the launch screen until an interstitial ad has been handled, then routes to MainActivity
 * or PermissionsActivity depending on whether both location permissions are held. With ads removed
 * it waits a fixed 2 s; otherwise a 5 s timeout and the ad load race, and whichever finishes first
 * decides. The timeout, load failure, ad dismissal, show failure and onResume all end in
 * openMainActivity, which cancels the timer and finishes the screen. AppManager.isAdShowed records
 * whether an ad was actually watched to the end.
 */
package com.belnevio.compassx;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.belnevio.compassx.utils.AppManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class SplashActivity extends AppCompatActivity {

    /**
     * Holds a loaded ad until it has been shown, failed or been abandoned.
     */
    private InterstitialAd mInterstitialAd;

    private CountDownTimer timer;

    private final Handler handler = new Handler();

    private void loadAds() {
        // One 5000 ms period with no tick work: onFinish fires once after 5 s and gives up on the
        // ad.
        timer = new CountDownTimer(5000, 5000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // Timing out counts as no ad shown.
                AppManager.getInstance().isAdShowed = false;
                openMainActivity();
            }
        };
        timer.start();

        AdRequest adRequest = new AdRequest.Builder().build();
        // Uses the ad unit from the string resources; the callback may come after the timer has
        // already moved on.
        InterstitialAd.load(this, getString(R.string.ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        // The ad is shown only while some activity is visible and the splash has
                        // not moved on yet. Otherwise the timer keeps running, and onResume sees
                        // the loaded ad.
                        if (NVApplication.isAnyActivityVisible() && !isFinishing()) {
                            showAd();
                            timer.cancel();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i("NarKira", loadAdError.getMessage());
                        mInterstitialAd = null;
                        AppManager.getInstance().isAdShowed = false;
                        // A failed load moves on at once instead of waiting out the timer.
                        openMainActivity();
                    }
                });
    }

    private void openMainActivity() {
        // Several paths lead here: timeout, load failure, ad dismissal and onResume. Cancelling
        // stops the timer from navigating a second time, and finishing stops an ad that loads
        // later from being shown.
        if (timer != null) {
            timer.cancel();
        }

        // Both permissions must be granted to skip the permission screen; one missing sends the
        // user there.
        if (ContextCompat.checkSelfPermission(SplashActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(SplashActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
            // Clearing the task makes the new screen the only one, so Back cannot return to the
            // splash.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
        } else {
            Intent permissionsIntent = new Intent(SplashActivity.this, PermissionsActivity.class);
            permissionsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(permissionsIntent);
        }
        finish();
        // Cross-fade between the splash and the next screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void showAd() {
        // Set before show so dismissal or failure both lead on.
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                mInterstitialAd = null;
                // Only a dismissal after the ad was seen sets the flag to true.
                AppManager.getInstance().isAdShowed = true;
                openMainActivity();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                mInterstitialAd = null;
                AppManager.getInstance().isAdShowed = false;
                openMainActivity();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Clearing the reference here keeps onResume, which runs when the ad closes, from
                // starting a second navigation.
                mInterstitialAd = null;
            }
        });
        mInterstitialAd.show(SplashActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Paying users skip ad loading entirely and wait 2000 ms (2 s) before moving on.
        if (AppManager.getInstance().isAdsRemoved) {
            handler.postDelayed(() -> openMainActivity(), 2000);
        } else {
            loadAds();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash, by Back or by moving on, drops the pending wait and timeout.
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A loaded ad that could not be shown earlier is dropped here, and the screen moves on
        // without showing it.
        if (mInterstitialAd != null) {
            openMainActivity();
        }
    }
}
