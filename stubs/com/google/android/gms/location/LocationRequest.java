// Stand-in for Google Play services' LocationRequest: the interval is what the GPS provider is asked
// for; LocationManager takes no fastest interval, and the GPS provider is the high-accuracy one.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Returns nothing here, where the SDK returns the request for chaining.
     */
    public void setInterval(long millis) {
        interval = millis;
    }

    public void setFastestInterval(long millis) {
    }

    public void setPriority(int priority) {
    }
}
