// Stand-in for Google Play services' ResolvableApiException: a failed call the user can fix on the
// screen its Status names.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

public class ResolvableApiException extends Exception {

    private final Status status;

    public ResolvableApiException(Status status) {
        super("Resolution required, status " + status.getStatusCode());
        this.status = status;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        status.startResolutionForResult(activity, requestCode);
    }
}
