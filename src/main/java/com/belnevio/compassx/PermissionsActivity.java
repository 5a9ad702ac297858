/*
 * Decides whether the app may go on to its main screen by asking for coarse and fine location
 * together as soon as the screen opens. The grant result either moves on to MainActivity or
 * reveals an info panel whose button opens the app's system settings page. When the user comes
 * back from that page, onResume checks the two permissions again and moves on if both are now
 * held. Request code 100 is used both for the permission prompt and for the location-settings
 * dialog; each arrives through its own callback, so the two never mix.
 */
package com.belnevio.compassx;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class PermissionsActivity extends AppCompatActivity {

    /**
     * Log tag for every message in this class; SplashActivity logs under the same literal.
     */
    protected static final String TAG = "NarKira";
    /**
     * Info panel, set in onCreate, made visible when any permission is refused; nothing here hides
     * it again.
     */
    private View layInfo;

    /**
     * Finishing after the start keeps this screen off the back stack, so Back from MainActivity
     * does not land here again.
     */
    private void callMainActivity() {
        Intent intent = new Intent(PermissionsActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Asks Google Play services whether the device's location settings meet a high-accuracy
     * request, and, if they can be fixed, shows the system dialog whose answer comes back to
     * onActivityResult under code 100.
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Wanted update every 10000 ms (10 s), with 5000 ms (5 s) as the fastest accepted rate.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // Makes the resolution dialog show even when it would otherwise be skipped.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // Only RESOLUTION_REQUIRED leads to a dialog; any other code, including ones with
                // no case here, is just logged or ignored.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i(TAG, "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(PermissionsActivity.this, 100);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    /**
     * Opens this app's details page in system settings, where the permissions can be granted by
     * hand; onResume picks up the change when the user returns.
     */
    public void btnTurnOn_Click(View view) {
        Intent intent = new Intent();
        intent.setAction(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package",
                getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the answer to the location-settings dialog (code 100); either outcome is
        // logged and nothing else changes.
        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.i(TAG, "User agreed to make required location settings changes.");
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "User chose not to make required location settings changes.");
                        break;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        layInfo = findViewById(R.id.layInfo);
        // Runs on every creation; if both permissions are already granted, the result arrives as
        // granted without a prompt and the screen moves straight on.
        ActivityCompat.requestPermissions(PermissionsActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 100:
                // An empty grantResults array, as when the request is interrupted, counts as
                // denied.
                boolean allGranted = grantResults.length > 0;
                // Example: {GRANTED, DENIED} sets allGranted to false at the second entry and
                // stops, so the info panel is shown.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    callMainActivity();
                } else {
                    // A refusal leaves the user on this screen, with the panel offering the
                    // settings button as the way forward.
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Catches the return from the settings page: if both permissions were granted there, it
        // moves on without asking again. A screen already moving on from the dialog's result is
        // left to finish.
        if (!isFinishing() && ContextCompat.checkSelfPermission(PermissionsActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(PermissionsActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            callMainActivity();
        }

    }
}
