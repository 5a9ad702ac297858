package com.belnevio.compassx;

import android.view.View;

/**
 * Forwards clicks to the SettingsActivity instance it was built with.
 */
public final class SettingsActivityClickListener3 implements View.OnClickListener {
    public final SettingsActivity activity;

    public SettingsActivityClickListener3(SettingsActivity obj) {
        this.activity = obj;
    }

    public final void onClick(View view) {
        this.activity._lambda$initListeners$3$SettingsActivity(view);
    }
}
