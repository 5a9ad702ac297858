/*
 * Sets up process-wide state when the app starts. It keeps itself in a static field for
 * getContext, registers itself for every activity's lifecycle callbacks, and asks AppManager to
 * load the saved settings. The start and stop callbacks keep a running count of activities, which
 * isAnyActivityVisible reads so other code can tell whether any of the app's screens is showing.
 */
package com.belnevio.compassx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belnevio.compassx.utils.AppManager;

/**
 * The application object named in the manifest. It gives the rest of the app a context, counts
 * the app's activities that are on screen, and loads the saved settings at start.
 */
public class NVApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Local broadcast action that asks MainActivity to show an interstitial.
     */
    public static final String SHOW_AD = "com.belnevio.compassx.SHOW_AD";

    /**
     * Set in onCreate, which runs before any activity exists. Until then getContext returns null
     * and isAnyActivityVisible returns false.
     */
    private static NVApplication instance;

    /**
     * Activities between onStart and onStop. On a switch the next one starts before the last one
     * stops, so the count does not drop to 0 in between.
     */
    private int visibleActivities = 0;

    public static Context getContext() {
        return instance;
    }

    public static boolean isAnyActivityVisible() {
        // The null check covers calls made before onCreate has run.
        return instance != null && instance.visibleActivities > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        AppManager.getInstance().load();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        visibleActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count at 0 or above when a stop has no counted start. Without it the
        // count could reach -1, and a later start would bring it back only to 0, so
        // isAnyActivityVisible would report false while a screen is showing.
        if (visibleActivities > 0)
            visibleActivities--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
