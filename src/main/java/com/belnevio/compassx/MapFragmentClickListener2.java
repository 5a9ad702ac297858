package com.belnevio.compassx;

import android.view.View;

/**
 * Forwards clicks to the MapFragment instance it was built with.
 */
public final class MapFragmentClickListener2 implements View.OnClickListener {
    public final MapFragment fragment;

    public MapFragmentClickListener2(MapFragment obj) {
        this.fragment = obj;
    }

    public final void onClick(View view) {
        this.fragment._lambda$initListeners$2$MapFragment(view);
    }
}
