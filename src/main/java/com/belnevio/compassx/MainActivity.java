/*
 * Runs the main compass screen: it receives fused location fixes (10 s requested interval), stores
 * each fix and a GeomagneticField for it in the AppManager singleton, and renders coordinates,
 * course, accuracy, altitude, speed and a reverse-geocoded address. Raw magnetometer and
 * accelerometer events drive the field-strength readout and calibration-accuracy indicators, while
 * CompassMagnetic owns the heading display and the bubble leveler. Location updates, the compass
 * and sensor listeners are started in onResume and stopped in onPause, so nothing updates while
 * the screen is hidden. Click handlers named in the layout switch between true and magnetic north,
 * open the heading roller, the calibration and leveler popups, the map fragment and share/copy
 * actions. Most of these handlers also try to show an interstitial ad, which is rate-limited to
 * one per minute.
 */
package com.belnevio.compassx;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnevio.compassx.utils.AppManager;
import com.belnevio.compassx.utils.CompassMagnetic;
import com.belnevio.compassx.utils.CoordinateConverter;
import com.belnevio.compassx.utils.CustomTypefaceSpan;
import com.belnevio.compassx.utils.RollerView;
import com.belnevio.compassx.utils.UnitConverter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The activity listens to raw magnetometer and accelerometer events only for field strength and
 * accuracy; the heading shown on the compass dial comes from CompassMagnetic, which runs its own
 * start/stop cycle.
 */
public class MainActivity extends AppCompatActivity implements SensorEventListener {

    /**
     * Both createLocationRequest and checkSettingsForLocationServices use this 10 000 ms interval;
     * the fastest interval is derived as half of it, 5 000 ms.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000L;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private SensorManager mSensorManager;
    /**
     * Either sensor stays null when the device lacks it or SensorManager is unavailable, and
     * onResume registers only the non-null ones.
     */
    private Sensor sensorMagnetic;
    private Sensor sensorAccelerometer;

    /**
     * imgCalibration shows the magnetometer accuracy icon on the main screen; btnCalibration is
     * the anchor and selected-state indicator for the calibration popup.
     */
    private ImageView btnCalibration, imgCalibration, imgLeveler;
    /**
     * These three views and progressBar are null until the calibration popup is first opened; the
     * sensor callbacks check for null before writing to them. After the popup is dismissed they
     * keep pointing at its detached views.
     */
    private TextView txtMFAccur, txtAccelAccur, txtMF;
    private ProgressBar progressBar;

    private TextView lblCordType, txtCoordinates;
    private TextView txtXY, txtRoller;
    private ImageView imgArrow;

    private TextView txtCourse;

    private TextView txtAccuracy, txtSpeed, txtMagneticField, txtAlt;


    private TextView txtAddress;

    private Group groupHeading;
    private ImageView btnMagnetic, btnTrue;
    private View viewLevelerInfo;

    /**
     * RollerView is scrolled by horizontal drags; its step is fed from the touch listener set in
     * onCreate.
     */
    private RollerView roller;

    private CompassMagnetic compass;


    /**
     * Upper bound for the roller heading; currentHeading is clamped to the range 0 to 360
     * inclusive.
     */
    private static final int TOTAL_HEADING = 360;
    /**
     * Roller heading in degrees, changed by drags and reset to the compass azimuth each time the
     * roller group is opened.
     */
    private float currentHeading = 0;

    ////////////Google Ad///////////////////
    private static final long AdInterval = 60 * 1000;// one minute
    /**
     * Null whenever no ad is loaded, including right after one has been shown, so showInterstitial
     * checks it before use.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Starts at 0, so the first ad may show at once unless onCreate sets it because an ad was
     * already shown elsewhere.
     */
    private long lastAdShown;
    /**
     * A local SHOW_AD broadcast only asks for an ad; showInterstitial still applies its own
     * removed/visible/loaded/interval checks.
     */
    BroadcastReceiver showAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showInterstitial();
        }
    };

    /**
     * getAddressTime holds the time of the last successful lookup (0 before any), and loadAddress
     * is false while a GetAddressTask is running so only one runs at a time.
     */
    private Geocoder geocoder;
    private long getAddressTime;
    private boolean loadAddress = true;

    /**
     * The title feature is requested before setContentView because window features must be set
     * before content is added; findViews must run before anything below uses the view fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        // If an ad was already shown by the time this screen is created, the one-minute spacing
        // starts counting from now.
        if (AppManager.getInstance().isAdShowed) lastAdShown = System.currentTimeMillis();

        findViews();

        // CompassMagnetic is created after findViews and bound to the dial, arrow layout and
        // heading text here; the leveler is bound later, once layout sizes are known.
        compass = new CompassMagnetic(this);

        compass.setArrowImageView(findViewById(R.id.imgCompass), findViewById(R.id.layArrow));
        compass.setAzimuthTextView(findViewById(R.id.txtHeading));


        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Each result batch is reduced to its most recent fix, which goes through
        // onLocationChanged.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                onLocationChanged(locationResult.getLastLocation());
            }
        };

        // mLocationRequest must exist before onResume calls requestLocationUpdates; onCreate
        // always runs first in the lifecycle.
        createLocationRequest();

        // Get an instance of the SensorManager
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // getSystemService can return null, which leaves both sensors null and makes onPause and
        // onResume skip sensor work.
        if (mSensorManager != null) {
            sensorMagnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            sensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        // The geocoder uses the device locale, so address parts come back in that language; it is
        // used from GetAddressTask's background thread.
        geocoder = new Geocoder(this, Locale.getDefault());


        // The listener consumes every event by returning true, except a move under 1 px, which
        // returns false.
        roller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Any exception while handling a touch is logged and the event is still reported
                // as handled.
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        startX = event.getX();
                    else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        float newX = event.getX();
                        float diff = newX - startX;

                        // Moves under 1 px are ignored and startX stays, so slow drags add up
                        // until they reach 1 px.
                        if (Math.abs(diff) < 1) return false;
                        startX = newX;

                        // Three pixels of drag turn the heading by one degree: a 30 px drag to the
                        // right adds 10. From 355, that drag gives 365, which the clamp below
                        // lowers to 360.
                        currentHeading += diff / 3;
                        if (currentHeading > TOTAL_HEADING)
                            currentHeading = TOTAL_HEADING;
                        else if (currentHeading < 0)
                            currentHeading = 0;

                        // At either limit the roller drawing stops moving, while the label and
                        // arrow below still update to the clamped value.
                        if (currentHeading > 0 && currentHeading < TOTAL_HEADING) {
                            roller.setStep(diff);
                            roller.invalidate();
                        }

                        // The displayed bearing is rounded, so 359.6 shows as 360 and 0.4 shows as
                        // 0.
                        int bearing = Math.round(currentHeading);
                        txtRoller.setText(String.format("  %s\u00B0", bearing));
                        imgArrow.setRotation(bearing);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });


        // The leveler needs the measured size of its image, which is only known after layout; the
        // listener removes itself first so the setup runs once.
        imgLeveler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    imgLeveler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    imgLeveler.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // The bubble is centred in a 100 dp square. With a 300 px square and a 60 px
                // image, left = (300 - 60) / 2 = 120. The division is done on ints before the
                // value is widened to float, so an odd difference loses half a pixel.
                int rectWidth = (int) AppManager.convertDpToPixel(100, MainActivity.this);
                float left = (rectWidth - imgLeveler.getWidth()) / 2;
                float top = (rectWidth - imgLeveler.getHeight()) / 2;

                compass.setLeveler(imgLeveler, viewLevelerInfo, txtXY, rectWidth, left, top);
            }
        });

        // The first ad load starts here; later loads are chained from the load-failure retry and
        // the dismiss and show-failure callbacks.
        loadAds();

        // This registration is paired with the unregister in onDestroy, so the receiver lives as
        // long as the activity instance.
        IntentFilter intentFilter = new IntentFilter(NVApplication.SHOW_AD);
        LocalBroadcastManager.getInstance(this).registerReceiver(showAdReceiver, intentFilter);
    }

    /**
     * Binds the main-screen views only; the calibration popup views are bound in
     * btnCalibration_Click when the popup is inflated.
     */
    private void findViews() {
        //top buttons
        btnCalibration = findViewById(R.id.btnCalibration);
        imgCalibration = findViewById(R.id.imgCalibration);


        //leveler
        txtXY = findViewById(R.id.txtXY);
        viewLevelerInfo = findViewById(R.id.viewLevelerInfo);
        imgLeveler = findViewById(R.id.imgLeveler);

        roller = findViewById(R.id.roll);
        txtRoller = findViewById(R.id.txtRoller);
        imgArrow = findViewById(R.id.imgArrow);

        groupHeading = findViewById(R.id.groupHeading);
        btnMagnetic = findViewById(R.id.btnMagnetic);
        btnTrue = findViewById(R.id.btnTrue);
        lblCordType = findViewById(R.id.lblCordType);
        txtCoordinates = findViewById(R.id.txtCoordinates);
        txtCourse = findViewById(R.id.txtCourse);
        txtAccuracy = findViewById(R.id.txtAccuracy);

        txtMagneticField = findViewById(R.id.txtMagneticField);

        txtAlt = findViewById(R.id.txtAlt);
        txtSpeed = findViewById(R.id.txtSpeed);
        txtAddress = findViewById(R.id.txtAddress);
    }

    /**
     * Undoes what onResume starts, in the same group of compass, location and sensors, so no
     * callbacks reach the screen while it is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

        compass.stop();

        removeLocationUpdates();

        if (mSensorManager != null)
            mSensorManager.unregisterListener(this);
    }

    /**
     * Each resume restarts the compass, location updates and sensor listeners, because onPause
     * stops them.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The screen timeout rule is re-applied on every resume, so a change made in settings
        // takes effect on return.
        AppManager.getInstance().updateScreenTimeOut(this);

        compass.start();

        requestLocationUpdates();

        if (sensorMagnetic != null)
            mSensorManager.registerListener(this, sensorMagnetic, SensorManager.SENSOR_DELAY_UI);
        if (sensorAccelerometer != null)
            mSensorManager.registerListener(this, sensorAccelerometer, SensorManager.SENSOR_DELAY_UI);

        // Shows the last cached fix at once instead of waiting up to the update interval; update
        // returns early when no fix exists yet.
        update(AppManager.getInstance().currentLocation);

        // performClick runs the button's click handler so the selection state of both buttons
        // matches the stored north mode; that handler also calls showInterstitial.
        if (AppManager.getInstance().isTrueNorth)
            btnTrue.performClick();
        else
            btnMagnetic.performClick();
    }

    /**
     * Unregistering is wrapped in try so an exception from the broadcast manager during teardown
     * is only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(showAdReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds its own request with the same interval, fastest interval and priority as
     * mLocationRequest, and asks the settings client whether the device meets it. On a resolvable
     * failure it shows the system dialog with request code 105, which the activity result carries
     * back; success and unresolvable failures change nothing.
     */
    public void checkSettingsForLocationServices() {
        // Begin by checking if the device has the necessary location settings.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, locationSettingsResponse -> {
            // All location settings are satisfied.

        });

        task.addOnFailureListener(this, e -> {
            if (e instanceof ResolvableApiException) {
                // Location settings are not satisfied, but this can be fixed
                // by showing the user a dialog.
                try {
                    // Show the dialog by calling startResolutionForResult().
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    resolvable.startResolutionForResult(MainActivity.this,
                            105);
                } catch (IntentSender.SendIntentException sendEx) {
                    // Ignore the error.
                }
            }
        });
    }

    /**
     * Looper.myLooper() delivers callbacks on the calling thread's looper; called from onResume
     * that is the main thread, so onLocationChanged can write to views directly. Without location
     * permission a SecurityException is logged and no updates arrive.
     */
    public void requestLocationUpdates() {
        try {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback, Looper.myLooper());
        } catch (SecurityException e) {
            Log.e("LocationLog", "Lost location permission. Could not request updates. " + e);
        }
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    public void removeLocationUpdates() {
        // The same callback object passed to requestLocationUpdates identifies the registration to
        // remove.
        try {
            // It is a good practice to remove location requests when the activity is in a paused or
            // stopped state. Doing so helps battery performance and is especially
            // recommended in applications that request frequent location updates.
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        } catch (SecurityException ex) {
            Log.e("LocationLog", "Lost location permission. Could not remove updates. " + ex);
        }
    }


    /**
     * Sets up the location request with a 10 second update interval, a 5 second
     * fastest interval and high accuracy priority.
     */
    private void createLocationRequest() {
        mLocationRequest = LocationRequest.create();

        // Sets the desired interval for active location updates. This interval is
        // inexact. We may not receive updates at all if no location sources are available, or
        // you may also receive updates less frequently than requested. You may also receive updates
        // more frequently if other applications request location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Stores each fix and a GeomagneticField for its latitude, longitude, altitude and the current
     * time in AppManager for other readers, then redraws the location readouts.
     */
    private void onLocationChanged(Location location) {
        AppManager.getInstance().currentLocation = location;
        AppManager.getInstance().geomagneticField = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(), (float) location.getAltitude(), System.currentTimeMillis());
        update(location);
    }

    /**
     * The field strength is the vector length sqrt(x² + y² + z²) in µT. For (30, 40, 0) it is 50,
     * shown as "50 µT" with a blue bar and white text. Below 70 is blue, from 70 to under 90 is
     * yellow, and 90 and above is red; the bar gets the value truncated to an int.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            double mf = Math.sqrt(event.values[0] * event.values[0]
                    + event.values[1] * event.values[1]
                    + event.values[2] * event.values[2]);
            txtMagneticField.setText(getFirstBoldSpannableString(String.format(Locale.US, "%.0f", mf), "\u03BCT"));

            if (progressBar != null) {
                progressBar.setProgress((int) mf);

                txtMF.setText(getFirstBoldSpannableString(String.format(Locale.US, "%.0f", mf), "\u03BCT"));
                if (mf < 70) {
                    progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progess_drawable_blue));
                    txtMF.setTextColor(Color.WHITE);
                } else if (mf < 90) {
                    progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progess_drawable_yellow));
                    txtMF.setTextColor(getResources().getColor(R.color.cal_yellow));
                } else {
                    progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progess_drawable_red));
                    txtMF.setTextColor(getResources().getColor(R.color.cal_red));
                }
            }
        }


        // Low and unreliable readings are passed to onAccuracyChanged on every event, so the
        // indicators drop even without a system accuracy callback; high and medium only arrive
        // through that callback.
        if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE
                || event.accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW)
            onAccuracyChanged(event.sensor, event.accuracy);
    }

    /**
     * For the magnetometer the main-screen icon is always set, and the popup text only when the
     * popup has been opened. Accelerometer accuracy only reaches the popup. Accuracy values
     * outside the four listed leave the display unchanged.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            switch (accuracy) {
                case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                    imgCalibration.setImageResource(R.drawable.ic_cal_high);
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                    imgCalibration.setImageResource(R.drawable.ic_cal_mid);
                    break;
                case SensorManager.SENSOR_STATUS_UNRELIABLE:
                case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                    imgCalibration.setImageResource(R.drawable.ic_cal_low);
                    break;
            }

            if (txtMFAccur != null) {
                switch (accuracy) {
                    case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                        txtMFAccur.setText("HIGH");
                        txtMFAccur.setTextColor(getResources().getColor(R.color.cal_green));
                        break;
                    case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                        txtMFAccur.setText("MEDIUM");
                        txtMFAccur.setTextColor(getResources().getColor(R.color.cal_yellow));
                        break;
                    case SensorManager.SENSOR_STATUS_UNRELIABLE:
                    case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                        txtMFAccur.setText("LOW");
                        txtMFAccur.setTextColor(getResources().getColor(R.color.cal_red));
                        break;
                }
            }
        } else if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if (txtAccelAccur != null) {
                switch (accuracy) {
                    case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                        txtAccelAccur.setText("HIGH");
                        txtAccelAccur.setTextColor(getResources().getColor(R.color.cal_green));
                        break;
                    case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                        txtAccelAccur.setText("MEDIUM");
                        txtAccelAccur.setTextColor(getResources().getColor(R.color.cal_yellow));
                        break;
                    case SensorManager.SENSOR_STATUS_UNRELIABLE:
                    case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                        txtAccelAccur.setText("LOW");
                        txtAccelAccur.setTextColor(getResources().getColor(R.color.cal_red));
                        break;
                }
            }
        }
    }

    /**
     * A null location returns before any view is touched. cordType selects one of seven coordinate
     * formats, 0 to 6; any other value leaves the label and coordinates as they were, while
     * course, accuracy, altitude, speed and address still update.
     */
    private void update(Location location) {
        if (location == null) return;

        switch (AppManager.getInstance().cordType) {
            case 0: {
                lblCordType.setText("Dec Degs");
                String lat = CoordinateConverter.decDegs(location.getLatitude());
                String lon = CoordinateConverter.decDegs(location.getLongitude());
                txtCoordinates.setText(String.format(Locale.US, "%s  %s", lat, lon));
                break;
            }
            case 1: {
                lblCordType.setText("Dec Degs Micro");
                String lat = CoordinateConverter.decDegsMicro(location.getLatitude(), true);
                String lon = CoordinateConverter.decDegsMicro(location.getLongitude(), false);
                txtCoordinates.setText(String.format(Locale.US, "%s  %s", lat, lon));
                break;
            }
            case 2: {
                lblCordType.setText("Dec Mins");

                String lat = CoordinateConverter.decMins(location.getLatitude(), true);
                String lon = CoordinateConverter.decMins(location.getLongitude(), false);

                txtCoordinates.setText(String.format(Locale.US, "%s  %s", lat, lon));
                break;
            }
            case 3: {
                lblCordType.setText("Deg Min Secs");

                String lat = CoordinateConverter.degMinSecs(location.getLatitude(), true);
                String lon = CoordinateConverter.degMinSecs(location.getLongitude(), false);

                txtCoordinates.setText(String.format(Locale.US, "%s  %s", lat, lon));
                break;
            }
            case 4: {
                lblCordType.setText("Dec Mins Secs");

                String lat = CoordinateConverter.decMinSecs(location.getLatitude(), true);
                String lon = CoordinateConverter.decMinSecs(location.getLongitude(), false);

                txtCoordinates.setText(String.format(Locale.US, "%s  %s", lat, lon));
                break;
            }
            case 5: {
                lblCordType.setText("UTM");

                // UTM and MGRS are built from both coordinates together into one string, unlike
                // the formats above, which format latitude and longitude separately.
                String utm = CoordinateConverter.utmFromLatLon(location.getLatitude(), location.getLongitude());
                txtCoordinates.setText(utm);
                break;
            }
            case 6: {
                lblCordType.setText("MGRS, USNG");

                String mgrs = CoordinateConverter.mgrsFromLatLon(location.getLatitude(), location.getLongitude());
                txtCoordinates.setText(mgrs);
                break;
            }
        }


        // The bearing is the fix's direction of travel, not the compass heading.
        txtCourse.setText(String.format(Locale.US, " %.1f\u00B0", location.getBearing()));

        double accuracy = location.getAccuracy();
        double alt = location.getAltitude();
        double speed = location.getSpeed();

        // Raw values are in meters and meters per second; the metric branch converts speed to
        // km/h, and the imperial one converts distances to feet and speed to mph.
        if (AppManager.getInstance().isMetric) {
            txtAccuracy.setText(getFirstBoldSpannableString(String.format(Locale.US, "+/- %.1f", accuracy), "M"));
            // An altitude of exactly 0 is treated as missing, and the previous altitude text is
            // kept.
            if (alt != 0)
                txtAlt.setText(getSpannableString(String.valueOf((int) alt), "METER"));
            txtSpeed.setText(getSpannableString(String.format(Locale.US, "%.1f", UnitConverter.mpsToKmh(speed)), "KM/H"));
        } else {
            txtAccuracy.setText(getFirstBoldSpannableString(String.format(Locale.US, "+/- %.1f", UnitConverter.meterToFeet(accuracy)), "FT"));
            if (alt != 0)
                txtAlt.setText(getSpannableString(String.valueOf((int) UnitConverter.meterToFeet(alt)), "FEET"));
            txtSpeed.setText(getSpannableString(String.format(Locale.US, "%.1f", UnitConverter.mpsToMph(speed)), "MPH"));
        }

        // Every redraw asks for an address, and getAddress decides whether a lookup actually
        // starts.
        getAddress();
    }

    private void getAddress() {
        // A successful lookup blocks new ones for 60 s. Failures never set getAddressTime, so
        // after "No Internet Connection" the next fix tries again.
        if (System.currentTimeMillis() - getAddressTime < 60 * 1000) return;
        // The flag is cleared before starting the task and set again in onPostExecute, so
        // overlapping fixes start at most one lookup.
        if (loadAddress) {
            loadAddress = false;

            // Coordinates come from AppManager.currentLocation, not from the location passed to
            // update, so a lookup uses whatever fix was stored last.
            new GetAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppManager.getInstance().currentLocation.getLatitude(), AppManager.getInstance().currentLocation.getLongitude());
        }
    }

    /**
     * doInBackground runs on the thread pool, and onPostExecute runs on the main thread, where it
     * writes the result to the view and updates the throttle state.
     */
    private class GetAddressTask extends AsyncTask<Double, Void, String> {
        @Override
        protected String doInBackground(Double... coords) {
            String address = "Sorry no results found";
            // Offline, the lookup is skipped and a fixed message is returned instead of calling
            // the geocoder.
            if (!isOnline())
                return "No Internet Connection";
            try {
                // Only one result is requested; a null or empty list yields the "no results"
                // message.
                List<Address> list = geocoder.getFromLocation(coords[0], coords[1], 1);
                if (list == null || list.size() == 0)
                    return address;

                Address a = list.get(0);

                String addressLine = a.getAddressLine(0);
                String adminArea = a.getAdminArea();
                String locality = a.getLocality();
                String country = a.getCountryName();
                String postalCode = a.getPostalCode();

                address = "";
                // A non-empty full address line is returned as is, unless it is the placeholder
                // "Unnamed Road", in which case the separate parts are joined below.
                if (addressLine != null && addressLine.length() > 0 && !addressLine.contentEquals("Unnamed Road"))
                    return addressLine;



                // Each present part is appended with ", ". With only admin area "A" and country
                // "C", the text becomes "A, C, ", and the trailing separator is cut below to give
                // "A, C".
                if (adminArea != null && adminArea.length() > 0) {
                    address += adminArea;
                    address += ", ";
                }

                if (locality != null && locality.length() > 0) {
                    address += locality;
                    address += ", ";
                }

                if (country != null && country.length() > 0) {
                    address += country;
                    address += ", ";
                }

                if (postalCode != null && postalCode.length() > 0) {
                    address += postalCode;
                    address += ", ";
                }

                // Removing the last two characters drops the final ", "; if no part was present,
                // the text reverts to the "no results" message.
                if (address.length() > 0)
                    address = address.substring(0, address.length() - 2);
                else address = "Sorry no results found";

            } catch (IOException e) {
                e.printStackTrace();
            }

            return address;
        }

        @Override
        protected void onPostExecute(String address) {
            super.onPostExecute(address);

            // The flag is released before any UI work, so the next fix can start a new lookup even
            // when txtAddress is null.
            loadAddress = true;
            if (txtAddress != null)
                txtAddress.setText(address);

            // Only real addresses start the 60 s throttle window; the two fallback messages are
            // detected by the words they contain.
            if (!address.contains("Sorry") && !address.contains("Internet"))
                getAddressTime = System.currentTimeMillis();
        }
    }

    //button callbacks....
    public void btnHeading_Click(View view) {
        // The view's selected state doubles as the roller's open or closed flag and flips on each
        // click.
        view.setSelected(!view.isSelected());

        if (view.isSelected()) {
            groupHeading.setVisibility(View.VISIBLE);

            // When the roller opens, its label, arrow and the heading that drags turn from start at
            // the current compass azimuth, rounded to a whole degree.
            int bearing = Math.round(compass.getAzimuth());
            currentHeading = bearing;

            txtRoller.setText(String.format("  %s\u00B0", bearing));
            imgArrow.setRotation(bearing);
        } else
            groupHeading.setVisibility(View.INVISIBLE);

        showInterstitial();
    }

    /**
     * Only the shared north flag and the two buttons' selected states change here; the dial reads
     * the mode elsewhere.
     */
    public void btnMagnetic_Click(View view) {
        AppManager.getInstance().isTrueNorth = false;
        btnMagnetic.setSelected(true);
        btnTrue.setSelected(false);
        showInterstitial();
    }

    public void btnTrue_Click(View view) {
        AppManager.getInstance().isTrueNorth = true;
        btnMagnetic.setSelected(false);
        btnTrue.setSelected(true);

        showInterstitial();
    }

    /**
     * Opens PrepareActivity without an ad attempt, unlike most other buttons.
     */
    public void btnSatellite_Click(View view) {
        Intent i = new Intent(MainActivity.this, PrepareActivity.class);
        startActivity(i);
    }

    public void btnMap_Click(View view) {
        // The map is shown as a fragment over this screen and added to the back stack, so Back
        // returns to the compass.
        commitFragment(new MapFragment(), "map_frag_tag");
        showInterstitial();
    }

    public void btnCopy_Click(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The clip label is the current format name, such as "UTM", and the clip text is exactly
        // what the coordinates view shows; the toast echoes that text.
        ClipData clip = ClipData.newPlainText(lblCordType.getText(), txtCoordinates.getText());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, txtCoordinates.getText().toString(), Toast.LENGTH_LONG).show();
    }

    /**
     * The shared text is built from what the views currently display, plus a map link when a fix
     * exists, and is offered through the system chooser.
     */
    public void btnShare_Click(View view) {
        String shareBody = prepareText();

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share Location"));
    }

    public void btnSettings_Click(View view) {
        Intent i = new Intent(MainActivity.this, SettingsActivity.class);
        startActivity(i);
    }

    /**
     * Inflating the popup assigns its views to the activity fields, so later sensor events write
     * field strength and accuracy into it live; until the next event they show the layout's
     * defaults. The button stays selected until the popup is dismissed.
     */
    public void btnCalibration_Click(View view) {
        btnCalibration.setSelected(true);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.pop_up_calibration, null);

        txtMFAccur = popupView.findViewById(R.id.txtMFAccur);
        txtAccelAccur = popupView.findViewById(R.id.txtAccelAccur);
        txtMF = popupView.findViewById(R.id.txtMF);
        progressBar = popupView.findViewById(R.id.progressBar);

        // create the popup window
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        PopupWindow popupWindow = new PopupWindow(popupView, width, height, true);
        popupWindow.setOnDismissListener(() -> btnCalibration.setSelected(false));
        // show the popup window
        popupWindow.showAsDropDown(btnCalibration, 0, 0);

        showInterstitial();
    }


    /**
     * Appends the unit after a space and shrinks it to 55% size. For "12" and "KM/H" the text is
     * "12 KM/H", and the span covers characters 2 to 7. An empty unit adds no space and gives a
     * zero-length span.
     */
    private SpannableString getSpannableString(String main, String second) {
        if (second.length() > 0)
            second = " " + second;
        SpannableString span = new SpannableString(main + second);
        span.setSpan(new RelativeSizeSpan(0.55f), main.length(), main.length() + second.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Same joining rule as getSpannableString, but the number part, not the unit, gets the bold
     * font, and sizes are left unchanged.
     */
    private SpannableString getFirstBoldSpannableString(String main, String second) {
        if (second.length() > 0)
            second = " " + second;
        SpannableString span = new SpannableString(main + second);
        span.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(this, R.font.arialbd)), 0, main.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * The popup offers two actions: zeroing the leveler at the current tilt, and clearing that
     * zero. Each action closes the popup, and closing it unselects the button.
     */
    public void btnLevelCal_Click(View view) {
        view.setSelected(true);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.pop_up_leveler, null);

        // create the popup window
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        PopupWindow popupWindow = new PopupWindow(popupView, width, height, true);
        popupWindow.setOnDismissListener(() -> view.setSelected(false));
        // show the popup window
        popupWindow.showAsDropDown(view, 20, -20);


        popupView.findViewById(R.id.btnZeroLevel).setOnClickListener(view1 -> {
            compass.setZeroForAccelerometer();
            popupWindow.dismiss();
        });

        popupView.findViewById(R.id.btnReset).setOnClickListener(view1 -> {
            compass.resetZeroForAccelerometer();
            popupWindow.dismiss();
        });

        showInterstitial();
    }

    /**
     * Replaces whatever is in fragContainer, with slide animations for both forward and back
     * navigation; any exception from the transaction is logged and the screen stays as it was.
     */
    private void commitFragment(Fragment frag, String tag) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.pop_enter, R.anim.pop_exit);
            ft.replace(R.id.fragContainer, frag, tag);
            ft.addToBackStack(frag.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The text has the displayed address, a blank line, the format name, the coordinates, another
     * blank line, then a map link built from the raw latitude and longitude when a fix exists.
     */
    private String prepareText() {
        String shareBody = txtAddress.getText() + "\n\n";

        try {
            shareBody += lblCordType.getText() + "\n";
            shareBody += txtCoordinates.getText() + "\n\n";

            if (AppManager.getInstance().currentLocation != null) {
                String lat = String.format(Locale.US, "%f", AppManager.getInstance().currentLocation.getLatitude()).replace(",", ".");
                String lon = String.format(Locale.US, "%f", AppManager.getInstance().currentLocation.getLongitude()).replace(",", ".");

                shareBody += String.format(Locale.US, "http://www.google.com/maps/place/%s,%s", lat, lon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return shareBody;
    }

    /////Google Ad

    private void loadAds() {
        // An empty AdRequest is built on each call, since loadAds runs again after every failure,
        // dismissal or failed show.
        AdRequest adRequest = new AdRequest.Builder().build();

        // On success the loaded ad is kept in mInterstitialAd until it is shown; a failure clears
        // it.
        InterstitialAd.load(this, getString(R.string.ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
                // A failed load is retried after 5 s, and this repeats until an ad loads or the
                // screen is destroyed.
                new Handler().postDelayed(() -> {
                    // The destroyed check stops the 5 s retry chain once the activity is gone.
                    if (!isDestroyed()) loadAds();
                }, 5000);
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }
        });
    }

    /**
     * An ad shows only when ads are not removed, some activity of the app is visible, one is
     * loaded, and more than 60 s have passed since the last one. A call 59 s after the last ad
     * does nothing, and the call is not queued for later.
     */
    private void showInterstitial() {
        if (AppManager.getInstance().isAdsRemoved)
            return;
        else if (NVApplication.isAnyActivityVisible() && mInterstitialAd != null && System.currentTimeMillis() - lastAdShown > AdInterval) {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // A new ad is loaded only after the shown one is dismissed or fails to show,
                    // so at most one load follows each show attempt.
                    mInterstitialAd = null;
                    loadAds();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    mInterstitialAd = null;
                    loadAds();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // The reference is cleared as soon as the ad appears, so it cannot be shown
                    // twice, and the one-minute window restarts from this moment.
                    mInterstitialAd = null;
                    lastAdShown = System.currentTimeMillis();
                }
            });
            mInterstitialAd.show(this);
        }
    }

    /**
     * Called from GetAddressTask's background thread; a connecting network counts as online, so a
     * lookup may still fail with an IOException.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * This is the touch x position at which a roller drag last turned the heading. It is reset on
     * each ACTION_DOWN.
     */
    private float startX;

}
