// Stand-in for Google Maps' CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(position -> new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(position -> new CameraPosition(position.target, position.zoom + 1));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(position -> new CameraPosition(position.target, position.zoom - 1));
    }
}
