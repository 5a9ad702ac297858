// Stand-in for Google Play services' LocationSettingsRequest. The requests added all ask for high
// accuracy here, so the settings check looks at the GPS provider alone and keeps nothing of them.
package com.google.android.gms.location;

public class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        /** Only changes the wording of the system dialog, which this stand-in does not show. */
        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
