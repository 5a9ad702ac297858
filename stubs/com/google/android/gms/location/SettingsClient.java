// Stand-in for Google Play services' location settings client: answered from Android's LocationManager.
// The check passes when the GPS provider is enabled, else fails with a ResolvableApiException that
// opens the system location settings.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        Status status = check(context);
        if (status.getStatusCode() == LocationSettingsStatusCodes.SUCCESS) {
            return new Task<>(new LocationSettingsResponse(), null);
        }
        return new Task<>(null, new ResolvableApiException(status));
    }

    static Status check(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts, whatever the requests ask, and SETTINGS_CHANGE_UNAVAILABLE
        // never comes from here.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return new Status(LocationSettingsStatusCodes.SUCCESS, null);
        }
        return new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
