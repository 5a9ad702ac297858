/*
 * Hosts the satellites screen and builds, in a fixed order, everything its fragment reads through
 * the public fields: the preferences, a lifecycle-bound TaskScheduler, ConfigSettings, Methods and
 * CommonUtility. SatellitesFrg is added last, and only on a fresh start. Messages go in through
 * scheduleTask and come out of the scheduler's LiveData, which getTaskInfoForObserve exposes. This
 * activity observes that LiveData itself, only to open the system location settings. The fixed PRN
 * sets split NMEA satellite numbers into constellations.
 */
package com.belnevio.compassx;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.belnevio.compassx.gpsdata.common.CommonUtility;
import com.belnevio.compassx.gpsdata.common.Enums;
import com.belnevio.compassx.gpsdata.common.Methods;
import com.belnevio.compassx.gpsdata.model.TaskInfo;
import com.belnevio.compassx.gpsdata.observer.TaskScheduler;
import com.belnevio.compassx.gpsdata.preferences.ConfigSettings;
import com.belnevio.compassx.gpsdata.satellites.SatellitesFrg;
import com.belnevio.compassx.utils.AppManager;

import java.util.HashSet;

/**
 * The satellites screen. It hosts SatellitesFrg and owns what the fragment and its helpers share:
 * the preferences behind ConfigSettings, the constellation flags, the PRN sets of the legacy
 * GpsStatus path, and the TaskScheduler whose LiveData carries messages between them.
 */
public class PrepareActivity extends AppCompatActivity {

    /**
     * Comes from getPreferences, so the file belongs to this activity class and is not shared with
     * the app's other preference files.
     */
    public SharedPreferences SharedPrefs;
    /**
     * One editor serves every helper. Edits made through it stay pending until some caller commits
     * or applies them.
     */
    public SharedPreferences.Editor SharedPrefsEditor;
    public ConfigSettings configSettings;
    public CommonUtility commonUtility;
    public Methods methods;

    /**
     * Filled from configSettings by SatellitesFrg before any satellite callback is registered.
     */
    public boolean gpsEnabled, sbasEnabled, glonasEnabled, qzssEnabled, beidouEnabled, galileoEnabled,
            irnssEnabled, unknownEnabled;

    /**
     * NMEA PRN ranges, used below API 24 where GpsSatellite gives no constellation.
     */
    public final HashSet<Integer> gpsSatelPrn = prnRange(1, 32);
    public final HashSet<Integer> sbasSatelPrn = prnRange(33, 64);
    public final HashSet<Integer> glonasSatelPrn = prnRange(65, 96);
    /**
     * Each range is inclusive at both ends, so 193..200 holds 8 numbers and each of the other
     * three holds 32.
     */
    public final HashSet<Integer> qzsSatelPrn = prnRange(193, 200);

    /**
     * Assigned in onCreate. getTaskInfoForObserve and scheduleTask throw NullPointerException if
     * they are called before that.
     */
    private TaskScheduler taskScheduler;

    /**
     * LocationService comes from the Yes button of the GPS-off dialog and opens the system location
     * settings. SatellitesFrg registers its listeners again in onResume when the user comes back.
     */
    Observer<TaskInfo> taskInfoObserver = new Observer<TaskInfo>() {
        @Override
        public void onChanged(TaskInfo taskInfo) {
            // Any failure is printed and dropped, so the observer keeps receiving later messages.
            // Examples are a null liveDataMsg in the switch, or no activity able to handle the
            // settings intent.
            try {
                // Message kinds other than LocationService are ignored here.
                switch (taskInfo.liveDataMsg) {
                    case LocationService:
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Builds an inclusive set of PRNs. prnRange(65, 96) holds 32 numbers, and a first greater than
     * last gives an empty set.
     */
    private static HashSet<Integer> prnRange(int first, int last) {
        HashSet<Integer> prns = new HashSet<>();
        for (int prn = first; prn <= last; prn++)
            prns.add(prn);
        return prns;
    }

    public LiveData<TaskInfo> getTaskInfoForObserve() {
        return taskScheduler.getTaskInfoForObserve();
    }

    /**
     * Wraps the message and its data in a TaskInfo. The scheduler's LiveData then delivers it to
     * every observer, this activity's included.
     */
    public void scheduleTask(Enums.LiveDataMsg liveDataMsg, Object data) {
        taskScheduler.scheduleTask(new TaskInfo(liveDataMsg, data));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView installs the window decor; calling
        // it later throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_prepare);

        // ConfigSettings reads through the preferences, and CommonUtility observes the scheduler's
        // LiveData in its constructor, so both come before the helpers, and all before the
        // fragment, whose view reads them all.
        SharedPrefs = getPreferences(MODE_PRIVATE);
        SharedPrefsEditor = SharedPrefs.edit();
        taskScheduler = new TaskScheduler(this);
        getLifecycle().addObserver(taskScheduler);
        configSettings = new ConfigSettings(this);
        methods = new Methods(this);
        commonUtility = new CommonUtility(this);
        // With this activity as the owner, LiveData delivers only while the activity is started
        // and removes the observer on destroy.
        getTaskInfoForObserve().observe(this, taskInfoObserver);

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.prepareContainer, new SatellitesFrg())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the location settings screen.
        AppManager.getInstance().updateScreenTimeOut(this);
    }
}
