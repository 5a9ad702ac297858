package com.belnevio.compassx;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Click handler that keeps the popup so the activity can act on it when clicked.
 */
public final class MainActivityLevelCalClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final PopupWindow popupWindow;

    public MainActivityLevelCalClickListener(MainActivity obj, PopupWindow popupWindow) {
        this.activity = obj;
        this.popupWindow = popupWindow;
    }

    public final void onClick(View view) {
        // Passes the stored popup along with the clicked view.
        this.activity._lambda$btnLevelCal_Click$3$MainActivity(this.popupWindow, view);
    }
}
