/*
 * Shows live satellite data around a compass dial: satellites are plotted by azimuth and
 * elevation, listed in a horizontal list, and summarised by counts, first-fix time, magnetic
 * declination and GNSS fix state with DOP values. Fixes reach locationListener, which derives the
 * declination. Satellite status arrives through gnssCallback on API 24 and above, or through
 * onGpsStatusChanged below that, and NMEA text goes through nmeaReader; each writes straight to
 * the views and, while the activity's satellite dialog is showing, forwards its data through the
 * activity's scheduleTask. initLocationListener registers these sources on resume and on
 * permission or GPS LiveData messages, and onPause and onStop remove them. Both satellite paths
 * filter on the host activity's constellation flags, which updateSatelsVisibility copies from the
 * settings.
 */
package com.belnevio.compassx.gpsdata.satellites;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnevio.compassx.NVApplication;
import com.belnevio.compassx.PrepareActivity;
import com.belnevio.compassx.R;
import com.belnevio.compassx.gpsdata.common.Enums;
import com.belnevio.compassx.gpsdata.model.SatelliteInfo;
import com.belnevio.compassx.gpsdata.model.TaskInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements the older GpsStatus listener interfaces so the same instance can be registered as the
 * satellite-status and NMEA source on devices below API 24.
 */
public class SatellitesFrg extends Fragment implements View.OnClickListener, GpsStatus.Listener,
      GpsStatus.NmeaListener{
   private View rootView;
   private PrepareActivity context;
   private LayoutInflater layoutInflater;
   private RelativeLayout compassLyt;
   private ImageView compassWOutArrow,compassWithArrow,compassBtn;
   private TextView direction,inViewTxt,inUseTxt,firstFixTime,declination,gnsStatusText;
   private RelativeLayout insertSatelsLyt;
   private LinearLayout topLyt;
   private View gnsStatusView;
   private RecyclerView recyclerView;
   private SatelliteRva satelliteRva;
   private Compass compass;

   /**
    * Angle of the last rotation animation; each new RotateAnimation starts here so the dial turns
    * on from where it stopped. Reset to 0 whenever a reading arrives with the compass switched
    * off.
    */
   private float currentAzimuth;
   /**
    * Pixel size of the compass dial. It stays 0 until setHeight's pre-draw callback runs, and
    * until then addViews places every satellite label at the centre because its radius scales with
    * this value.
    */
   private  int compassSize;
   /**
    * Set to 90% of the top layout height in setHeight and passed to showSatellitesDialog.
    */
   private int triangleTopMrg =0;

   private LocationManager locationManager;
   /**
    * Created with the looper of the thread that constructs the fragment; holds only the 1 s
    * last-fix retry runnables, which onPause clears.
    */
   private final Handler lastFixHandler = new Handler();
   /**
    * Declination, accuracies and DOP strings are cached here so a tap on the satellites button can
    * open the dialog with the latest values; they hold "-" or 0 until the first fix or GSA
    * sentence.
    */
   private String declinationStr = "-";
   private float horizontalAccuracy =0.0f;
   private float verticalAccuracy =0.0f;
   private String hdop ="-",vdop="-",pdop="-";
   /**
    * Null until the first onResume, which uses it as a once-only guard for observing the
    * activity's LiveData and measuring the layout.
    */
   private LiveData<TaskInfo> taskInfoChanged;
   /**
    * Set the first time GPS is found off and never cleared in this class, so the enable-GPS dialog
    * is shown at most once per fragment instance.
    */
   private  boolean isGpsDisabledShowed =false;
   /**
    * The host must be a PrepareActivity; any other host makes this cast throw. All later access to
    * settings, flags and dialogs goes through this field.
    */
   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      this.context = (PrepareActivity) context;
   }

   @Nullable
   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                            @Nullable Bundle savedInstanceState) {
      // Returns the already inflated view when the fragment's view is recreated, so the listeners
      // and callbacks built below are kept rather than rebuilt.
      if (rootView != null) {
         return rootView;
      }

      // Every step is inside one try; if an exception is thrown, the rest of the setup is skipped
      // and rootView is returned as far as it got, possibly null.
      try {
         rootView = inflater.inflate(R.layout.fragment_satel_lites, container,false);
         // Used by addViews to inflate a label for each plotted satellite.
         layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         // init compass
         compassLyt = rootView.findViewById(R.id.satelLitesCompassLyt);
         compassWOutArrow = rootView.findViewById(R.id.satelLitesCompassWithoutArrow);
         compassWithArrow = rootView.findViewById(R.id.satelLitesCompassWithArrow);
         direction = rootView.findViewById(R.id.satelLitesDirection);
         //init satelites view
         inViewTxt = rootView.findViewById(R.id.satelLitesInView);
         inUseTxt = rootView.findViewById(R.id.satelLitesInUse);
         firstFixTime = rootView.findViewById(R.id.satelLitesFirstFixTime);
         declination = rootView.findViewById(R.id.satelLitesDeclination);
         gnsStatusView = rootView.findViewById(R.id.satelLitesGnsStatusView);
         gnsStatusText = rootView.findViewById(R.id.satelLitesGnsStatusText);
         topLyt = rootView.findViewById(R.id.satelLitesTopLyt);

         insertSatelsLyt = rootView.findViewById(R.id.satelLitesInsertSatelsLyt);

         ImageView back = rootView.findViewById(R.id.btnBack);
         compassBtn = rootView.findViewById(R.id.satelLitesCompassBtn);
         ImageView satelLiteBtn = rootView.findViewById(R.id.satelLitesBtn);

         back.setOnClickListener(this);
         compassBtn.setOnClickListener(this);
         satelLiteBtn.setOnClickListener(this);

         // The adapter is refilled wholesale on each satellite update: clear, addAll, then
         // notifyDataSetChanged.
         satelliteRva = new SatelliteRva(context);
         recyclerView = rootView.findViewById(R.id.satelLitesRecyclerView);
         recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL
               ,false));
         recyclerView.hasFixedSize();
         recyclerView.setAdapter(satelliteRva);
         //Init Compass
         compass = new Compass(context);
         // Each compass reading drives adjustArrow and adjustSotwLabel through this listener.
         compass.setListener(getCompassListener());
         // update satelLite view
         updateSatelsVisibility();
         updateScreenTimeOut();

         // init location listener
         locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
         //init Gns status & nmea listener
         // init gnss
         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // Created only on API 24 and above; below that the field stays null, and registration
            // and removal test the same version before using it.
            gnssCallback = new GnssStatus.Callback() {
               @Override
               public void onFirstFix(int ttffMillis) {
                  super.onFirstFix(ttffMillis);
                  // Shows the first-fix time string supplied by the activity's helper.
                  String time = context.methods.getFirstFixTime();
                  firstFixTime.setText(time);
               }

               @Override
               public void onSatelliteStatusChanged(GnssStatus status) {
                  // Builds a fresh list on every status update, so satellites that drop out
                  // disappear from the list and the dial on the next callback.
                  ArrayList<SatelliteInfo> satelliteInfoList = new ArrayList<>();
                  int counter = 0, inFixCounter = 0;
                  for (int i = 0; i < status.getSatelliteCount(); i++) {
                     SatelliteInfo info = new SatelliteInfo();
                     info.type = status.getConstellationType(i);
                     boolean add;
                     // Each satellite passes only if the user's switch for its constellation is
                     // on; any constellation not listed here falls to the unknown switch.
                     if (info.type == android.location.GnssStatus.CONSTELLATION_GPS) // gps
                     {
                        add = context.gpsEnabled;
                     } else if (info.type == android.location.GnssStatus.CONSTELLATION_SBAS) // sbas
                     {
                        add = context.sbasEnabled;
                     } else if (info.type == android.location.GnssStatus.CONSTELLATION_GLONASS) // glonas
                     {
                        add = context.glonasEnabled;
                     } else if (info.type == android.location.GnssStatus.CONSTELLATION_QZSS) // qzss
                     {
                        add = context.qzssEnabled;
                     } else if (info.type == android.location.GnssStatus.CONSTELLATION_BEIDOU) // beidou
                     {
                        add = context.beidouEnabled;
                     } else if (info.type == android.location.GnssStatus.CONSTELLATION_GALILEO) // galileo
                     {
                        add = context.galileoEnabled;
                     } else if (info.type == android.location.GnssStatus.CONSTELLATION_IRNSS) // irnss
                     {
                        add = context.irnssEnabled;
                     } else {
                        add = context.unknownEnabled;
                     }
                     if (add) {
                        info.snr = status.getCn0DbHz(i);
                        info.isFixed = status.usedInFix(i);
                        info.number = status.getSvid(i);
                        info.azimuth = status.getAzimuthDegrees(i);
                        info.elevationDegrees = status.getElevationDegrees(i);
                        // Satellites with a carrier-to-noise density of 0 or below are left out of
                        // both the list and the in-view count. Example: with C/N0 values 0, 25 and
                        // 31, where only the 31 is used in the fix, in view shows 2 and in use
                        // shows 1.
                        if (!(info.snr <= 0)) {
                           counter++;
                           if (status.usedInFix(i)) {
                              inFixCounter++;
                           }
                           satelliteInfoList.add(info);
                        }
                     }
                  }

                  inViewTxt.setText(String.valueOf(counter));
                  inUseTxt.setText(String.valueOf(inFixCounter));
                  satelliteRva.clear();
                  satelliteRva.addAll(satelliteInfoList);
                  satelliteRva.notifyDataSetChanged();
                  // Redraws the dial labels from the same filtered list the adapter got.
                  addViews(satelliteInfoList);
                  // The dialog is only updated while it is showing; otherwise it picks up the
                  // cached values the next time it opens.
                  if (context.commonUtility.satelLiteDialog != null &&
                        context.commonUtility.satelLiteDialog.isShowing()) {
                     context.scheduleTask(Enums.LiveDataMsg.UpdateSatelDialogSatelInfo,
                           satelliteInfoList);
                  }
               }
            };
         }
         //init nmea listener
         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // On API 24 and above NMEA text arrives here; below that the fragment itself receives
            // it through onNmeaReceived. Both routes end in nmeaReader.
            nmeaListener = new OnNmeaMessageListener() {
               @Override
               public void onNmeaMessage(String message, long timestamp) {
                  nmeaReader(message);
               }
            };
         }

         // Opens the calibration dialog whenever the calibration setting is on at view creation.
         if (context.configSettings.getCalibration()) {
            context.commonUtility.showCalibrationDlg();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return rootView;
   }

   /**
    * Reacts to messages posted on the activity's TaskInfo LiveData; registered once, in the first
    * onResume, with the activity as lifecycle owner.
    */
   Observer taskInfoObserver = new Observer<TaskInfo>() {
      @Override
      public void onChanged(TaskInfo changedTaskInfo) {
         try {
            switch (changedTaskInfo.liveDataMsg) {
               // GPSDisabled falls through to PermissionGranted, so both retry
               // initLocationListener; that is the route by which listeners get registered after
               // the user grants permission or returns from the GPS prompt.
               case GPSDisabled:
               case PermissionGranted:
                  initLocationListener();
                  break;
               // After settings are saved, the constellation flags and the keep-screen-on flag are
               // reloaded; the new flags take effect from the next satellite update.
               case Save:
                  updateSatelsVisibility();
                  updateScreenTimeOut();
                  break;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   };

   @Override
   public void onClick(final View v) {
      try {
         // The view is disabled for the duration of the click, and the finally block re-enables it
         // 200 ms later even if an exception was thrown, which blocks rapid double taps.
         v.setEnabled(false);
         String tag = (String) v.getTag();
         switch (v.getId()) {
            case R.id.satelLitesBtn:
               // Opens the dialog with the cached declination, accuracy and DOP values and the
               // triangle margin measured in setHeight.
               context.commonUtility.showSatellitesDialog(declinationStr, horizontalAccuracy,
                     verticalAccuracy, hdop, vdop, pdop,triangleTopMrg);
               break;
            case R.id.satelLitesCompassBtn:
               // The button's tag string holds the on/off state, and adjustArrow, adjustSotwLabel
               // and onResume read the same tag.
               if(tag.equals(context.getResources().getString(R.string.switched_off))){
                  compassBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.compass_on_icon));
                  v.setTag(context.getResources().getString(R.string.switched_on));
                  compassWithArrow.setVisibility(View.VISIBLE);
                  compassWOutArrow.setVisibility(View.GONE);
                  // Starting the compass is what makes readings reach adjustArrow.
                  compass.start();
               }
               else{
                  // compass.stop() is not called here; adjustArrow's switched-off branch deals
                  // with any later readings by turning the dial back to 0.
                  compassBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.compass_off_icon));
                  v.setTag(context.getResources().getString(R.string.switched_off));
                  compassWithArrow.setVisibility(View.GONE);
                  compassWOutArrow.setVisibility(View.VISIBLE);
               }
               break;
            case R.id.btnBack:
               getActivity().finish();
         }

         // Sent after every handled click, including back.
         LocalBroadcastManager.getInstance(getActivity()).
               sendBroadcast(new Intent(NVApplication.SHOW_AD));
      } catch (Exception e) {
         e.printStackTrace();
      }
      finally {
         new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               v.setEnabled(true);
            }
         },200);
      }

   }

   /**
    * Sizing needs the laid-out heights, so it is done in one-shot pre-draw listeners rather than
    * straight away; onResume calls it once.
    */
   private void setHeight() {
      try {
         topLyt.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
               // Removing the listener first makes this run only on the first draw; isAlive guards
               // against a tree that has already been replaced.
               if (topLyt.getViewTreeObserver().isAlive()) {
                  topLyt.getViewTreeObserver().removeOnPreDrawListener(this);
               }
               final int topLytHeight = topLyt.getHeight();
               // The dial is a square at 85% of the top layout height. Example: a 500 px top
               // layout gives a 425 px dial and a triangleTopMrg of 450.
               compassSize = topLytHeight * 85 / 100;

               LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) compassLyt.getLayoutParams();
               params.height = compassSize;
               params.width = compassSize;
               compassLyt.setLayoutParams(params);
               triangleTopMrg = topLytHeight * 90 /100;
               return true;
            }
         });

         // Rows of the horizontal list are sized to the measured height of the RecyclerView.
         recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
               if (recyclerView.getViewTreeObserver().isAlive()) {
                  recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
               }
               int rcyHeight = recyclerView.getHeight();
               satelliteRva.setRowHeight(rcyHeight);
               return true;
            }
         });
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Copies each constellation switch from the stored settings onto the activity, where both
    * satellite-status paths read them.
    */
   private void updateSatelsVisibility() {
      try {
         context.gpsEnabled = context.configSettings.getGPS();
         context.glonasEnabled = context.configSettings.getGLONAS();
         context.galileoEnabled = context.configSettings.getGALILEO();
         context.beidouEnabled = context.configSettings.getBEIDOU();
         context.qzssEnabled = context.configSettings.getQZSS();
         context.sbasEnabled = context.configSettings.getSBAS();
         context.irnssEnabled = context.configSettings.getIRNSS();
         context.unknownEnabled = context.configSettings.getUNKNOWN();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Adds or clears the window's keep-screen-on flag to match the setting; called at creation and
    * after a Save message.
    */
   private void updateScreenTimeOut() {
      try {
         boolean keepScreenOn = context.configSettings.getKEEPSCREENON();
         if (keepScreenOn) {
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         } else {
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Registers the location, satellite-status and NMEA sources; with fine location permission
    * missing it does nothing. It runs on every onResume and on GPSDisabled or PermissionGranted
    * messages.
    */
   private void initLocationListener() {
      try {
         // init location listener
         if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            boolean gpsIsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // The first time GPS is found off, this shows the enable dialog and returns without
            // registering anything; later calls go on and register even with GPS still off.
            if(!gpsIsEnabled && !isGpsDisabledShowed){
               isGpsDisabledShowed=true;
               context.commonUtility.showGPSEnableDialog();
               return;
            }

            // Seeds the screen with whichever last-known fix is newer. Example: GPS time 1000
            // against network time 900 picks the GPS fix. A tie, or both missing (0 - 0), picks
            // the network fix, which may be null and so starts the 1 s retry loop in
            // locationListener.
            Location gpsLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location netLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            long gpsLocTime = 0;
            if (gpsLoc != null) {gpsLocTime = gpsLoc.getTime();}
            long netLocTime = 0;
            if (netLoc != null) {netLocTime = netLoc.getTime();}
            if (0 < gpsLocTime - netLocTime) {locationListener.onLocationChanged(gpsLoc);
            }
            else {locationListener.onLocationChanged(netLoc);}
            // Asks for GPS fixes at most every 3000 ms, with no minimum distance between them.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0,locationListener);

            // init gnss
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
               locationManager.registerGnssStatusCallback(gnssCallback);
            } else {
               // Below API 24 the fragment itself is the status listener, and addNmeaListener is
               // called through reflection with the older NmeaListener type; a failure there is
               // printed and satellite status still arrives.
               locationManager.addGpsStatusListener(this);
               Method m = null;
               try {
                  m = LocationManager.class.getMethod("addNmeaListener", GpsStatus.NmeaListener.class);
                  m.invoke(locationManager, this);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

            //init nmea listener
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
               locationManager.addNmeaListener(nmeaListener);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Receives both the seeded last-known fix and live GPS updates; every field it writes is also
    * cached for the satellites dialog.
    */
   private final LocationListener locationListener = new LocationListener() {
      @Override
      public void onLocationChanged(Location location) {
         try {
            // A null location schedules a re-read of the last-known fixes after 1 s. That re-read
            // calls back here, so this repeats every second until either provider has a fix, as
            // long as the permission stays granted and the fragment is not paused; onResume
            // starts it again.
            if(location == null){
               lastFixHandler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                     if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Location gpsLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        Location netLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        long gpsLocTime = 0;
                        if (gpsLoc != null) {gpsLocTime = gpsLoc.getTime();}
                        long netLocTime = 0;
                        if (netLoc != null) {netLocTime = netLoc.getTime();}
                        if (0 < gpsLocTime - netLocTime) {locationListener.onLocationChanged(gpsLoc);
                        }
                        else {locationListener.onLocationChanged(netLoc);}
                     }
                  }
               },1000);
               return;
            }
            // Magnetic declination is computed from the fix's latitude, longitude, altitude and
            // time with the platform's geomagnetic model.
            GeomagneticField g = new GeomagneticField((float) location.getLatitude(),
                  (float) location.getLongitude(), (float) location.getAltitude(),
                  location.getTime());
            String declinationText = String.valueOf((double) g.getDeclination());
            if (declinationText.contains(".")) {
               // Keeps at most two decimals by cutting, not rounding. Example: "12.3456" becomes
               // "12.34", and "12.5" stays.
               declinationText = declinationText.substring(0, Math.min(declinationText.length(), declinationText.indexOf(".") + 2 + 1));
            }

            //set declination and accuracy
            horizontalAccuracy = location.getAccuracy();
            // Vertical accuracy is read only on API 26 and above; on older devices it keeps its
            // previous value, 0 unless set earlier.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
               verticalAccuracy =location.getVerticalAccuracyMeters();
            }
            declinationStr = declinationText;
            declination.setText(declinationText);

            //update satelLite layout
            if (context.commonUtility.satelLiteDialog != null && context.commonUtility.satelLiteDialog.isShowing()) {
               Object[] object = {horizontalAccuracy,verticalAccuracy,declinationStr};
               context.scheduleTask(Enums.LiveDataMsg.UpdateSatelDialogDeclinAccurInfo,
                     object);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      @Override
      public void onStatusChanged(String provider, int status, Bundle extras) {

      }

      @Override
      public void onProviderEnabled(String provider) {
      }

      @Override
      public void onProviderDisabled(String provider) {

      }
   };

   //region compass region
   @Override
   public void onResume() {
      // The first resume subscribes to the activity's LiveData and measures the layout; every
      // resume restarts the compass if its tag says on, and re-registers the location sources.
      try {
         super.onResume();
         if(taskInfoChanged == null){
            taskInfoChanged = context.getTaskInfoForObserve();
            taskInfoChanged.observe(context,taskInfoObserver);
            setHeight();
         }

         if(((String) compassBtn.getTag()).equals(context.getResources().getString(R.string.switched_on))){
            compass.start();
         }
         initLocationListener();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Removes the same sources as onPause; on API 24 and above the NMEA listener is removed
    * directly, below that through reflection.
    */
   @Override
   public void onStop() {
      try {
         super.onStop();
         compass.stop();
         locationManager.removeUpdates(locationListener);
         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locationManager.unregisterGnssStatusCallback(gnssCallback);
            locationManager.removeNmeaListener(nmeaListener);
         } else {
            locationManager.removeGpsStatusListener(this);
            LocationManager.class.getMethod("removeNmeaListener", GpsStatus.NmeaListener.class).invoke(locationManager, this);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Unregisters everything initLocationListener added and cancels pending last-fix retries, so no
    * view updates run while the fragment is paused.
    */
   @Override
   public void onPause() {
      try {
         super.onPause();
         // Clearing with null removes every pending retry posted by locationListener, ending its
         // loop until the next resume.
         lastFixHandler.removeCallbacksAndMessages(null);
         compass.stop();
         locationManager.removeUpdates(locationListener);
         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locationManager.unregisterGnssStatusCallback(gnssCallback);
            locationManager.removeNmeaListener(nmeaListener);
         } else {
            locationManager.removeGpsStatusListener(this);
            LocationManager.class.getMethod("removeNmeaListener", GpsStatus.NmeaListener.class).invoke(locationManager, this);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Turns the dial and the satellite labels to follow a compass reading, or back to north when
    * the compass is switched off.
    */
   private void adjustArrow(float azimuth) {
      try {
         String tag = (String) compassBtn.getTag();
         if(tag.equals(context.getResources().getString(R.string.switched_on))){
            // The dial turns by the negative azimuth so that north on it points north. Example:
            // going from 10 to 40 degrees animates from -10 to -40. setFillAfter keeps the final
            // angle after the 200 ms animation ends.
            Animation an = new RotateAnimation(-currentAzimuth, -azimuth,
                  Animation.RELATIVE_TO_SELF, 0.5f,
                  Animation.RELATIVE_TO_SELF, 0.5f);
            an.setDuration(200);
            an.setRepeatCount(0);
            an.setFillAfter(true);
            compassLyt.startAnimation(an);

            // Each satellite label's info layout turns the opposite way, by the positive azimuth,
            // over the same 200 ms.
            int count = insertSatelsLyt.getChildCount();
            for(int i=0;i<count;i++){
               LinearLayout linearLayout = insertSatelsLyt.getChildAt(i).findViewById(R.id.satelLiteCompassViewInfo);
               Animation animation = new RotateAnimation(currentAzimuth, azimuth,
                     Animation.RELATIVE_TO_SELF, 0.5f,
                     Animation.RELATIVE_TO_SELF, 0.5f);
               animation.setDuration(200);
               animation.setRepeatCount(0);
               animation.setFillAfter(true);
               linearLayout.startAnimation(animation);
            }
            currentAzimuth = azimuth;
         }
         else{
            // With the compass switched off, the next reading animates the dial (from its negative
            // azimuth) and labels back to 0. currentAzimuth is then reset to 0, so switching on
            // again starts from north-up.
            Animation an = new RotateAnimation(-currentAzimuth, 0f,
                  Animation.RELATIVE_TO_SELF, 0.5f,
                  Animation.RELATIVE_TO_SELF, 0.5f);
            an.setDuration(200);
            an.setRepeatCount(0);
            an.setFillAfter(true);
            compassLyt.startAnimation(an);
            int count = insertSatelsLyt.getChildCount();
            for(int i=0;i<count;i++){
               LinearLayout linearLayout = insertSatelsLyt.getChildAt(i).findViewById(R.id.satelLiteCompassViewInfo);
               Animation animation = new RotateAnimation(currentAzimuth, 0f,
                     Animation.RELATIVE_TO_SELF, 0.5f,
                     Animation.RELATIVE_TO_SELF, 0.5f);
               animation.setDuration(200);
               animation.setRepeatCount(0);
               animation.setFillAfter(true);
               linearLayout.startAnimation(animation);
            }
            currentAzimuth = 0;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Shows the azimuth as whole degrees by cutting off the fraction, not rounding: 123.7 becomes
    * "123°". While the compass is off it always shows "0°".
    */
   private void adjustSotwLabel(float azimuth) {
      try {
         String value = String.valueOf(azimuth);
         if(value.contains(".")){
            value = value.substring(0,value.indexOf("."));
         }
         String where = value + "\u00B0";

         if(((String) compassBtn.getTag()).equals(context.getResources().getString(R.string.switched_on))){
            direction.setText(where);
         }
         else{
            where = "0\u00B0";
            direction.setText(where);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Both handlers receive the same reading, arrow first, then the label.
    */
   private Compass.CompassListener getCompassListener() {
      return new Compass.CompassListener() {
         @Override
         public void onNewAzimuth(float azimuth) {
            adjustArrow(azimuth);
            adjustSotwLabel(azimuth);
         }
      };
   }
   //endregion

   //region compass impl
   private void addViews(ArrayList<SatelliteInfo> satelliteInfoList) {
      // Rebuilds every dial label from scratch on each status update; an empty list just leaves
      // the dial bare.
      try {
         insertSatelsLyt.removeAllViews();
         if (satelliteInfoList.size() == 0) {
            return;
         }
         for (int i = 0; i < satelliteInfoList.size(); i++) {
            SatelliteInfo satelliteInfo = satelliteInfoList.get(i);
            float azimuth = satelliteInfo.azimuth;
            // Elevation maps to distance from the centre: 90 degrees (overhead) gives 0 and 0
            // degrees (horizon) gives 1. Example: 45 degrees gives 0.5.
            float distance = (90 - satelliteInfo.elevationDegrees) / 90;
            // The radius is 88% of the dial size, computed with integer arithmetic. Example: a 400
            // px dial gives 352 px, so a 45-degree satellite sits 176 px out.
            float distanceFromPopup = distance * (compassSize * 88 / 100);

            LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.satel_lite_compass_view, null);
            TextView numberTxt = view.findViewById(R.id.satelLiteCompassViewNumber);
            TextView nameTxt = view.findViewById(R.id.satelLiteCompassViewName);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                  RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.setLayoutParams(params);
            double x = 0.0d;
            double y = 0.0d;

            int xMar = 0, yMar = 0;
            // The label is centred in its parent and pushed off centre with padding on the side
            // away from its direction. Example: azimuth 30 gives sin 0.5 and cos 0.866, so at 176
            // px it gets 88 px of left padding and 152 px of bottom padding, moving it right and
            // up.
            if (0.0f <= azimuth && azimuth < 90.0f) {
               x = azimuth * Math.PI / 180.0d;
               x = Math.sin(x);
               xMar = (int) (distanceFromPopup * x);

               y = azimuth * Math.PI / 180.0d;
               y = Math.cos(y);
               yMar = (int) (distanceFromPopup * y);

               view.setPadding(xMar, 0, 0, yMar);
            } else if (90.0f <= azimuth && azimuth < 180.0f) {
               azimuth = 180.0f - azimuth;

               x = azimuth * Math.PI / 180.0d;
               x = Math.sin(x);
               xMar = (int) (distanceFromPopup * x);

               y = azimuth * Math.PI / 180.0d;
               y = Math.cos(y);
               yMar = (int) (distanceFromPopup * y);

               view.setPadding(xMar, yMar, 0, 0);
            } else if (180.0f <= azimuth && azimuth < 270.0f) {
               azimuth = 270.0f - azimuth;

               x = azimuth * Math.PI / 180.0d;
               x = Math.sin(x);
               xMar = (int) (distanceFromPopup * x);


               y = azimuth * Math.PI / 180.0d;
               y = Math.cos(y);
               yMar = (int) (distanceFromPopup * y);

               view.setPadding(0, xMar, yMar, 0);
            } else {
               // Every azimuth outside 0 to 270, including negative values and values of 360 or
               // more, lands here, and right and bottom padding move the label left and up.
               azimuth = 360.0f - azimuth;

               x = azimuth * Math.PI / 180.0d;
               x = Math.sin(x);
               xMar = (int) (distanceFromPopup * x);

               y = azimuth * Math.PI / 180.0d;
               y = Math.cos(y);
               yMar = (int) (distanceFromPopup * y);

               view.setPadding(0, 0, xMar, yMar);
            }

            // Colour bands by signal: below 10 red, below 20 orange, below 30 yellow, below 50
            // light green, 50 and above green. Satellites used in the fix get the in-use drawable
            // with black text; the rest get the in-view drawable and stroke colour.
            if(satelliteInfo.snr<10){
               if (satelliteInfo.isFixed) {
                  numberTxt.setBackground(context.getResources().getDrawable(R.drawable.satellite_red_cycle_in_use));
                  numberTxt.setTextColor(context.getResources().getColor(R.color.black));
               } else {
                  numberTxt.setBackground(context.getResources().getDrawable(R.drawable.satellite_red_cycle_in_view));
                  numberTxt.setTextColor(context.getResources().getColor(R.color.in_view_stroke_clr));
               }
            }
            else if(satelliteInfo.snr<20){
               if (satelliteInfo.isFixed) {
                  numberTxt.setBackground(context.getResources().getDrawable(R.drawable.satellite_orange_cycle_in_use));
                  numberTxt.setTextColor(context.getResources().getColor(R.color.black));
               } else {
                  numberTxt.setBackground(context.getResources().getDrawable(R.drawable.satellite_orange_cycle_in_view));
                  numberTxt.setTextColor(context.getResources().getColor(R.color.in_view_stroke_clr));
               }
            }
            else if(satelliteInfo.snr<30){
               if (satelliteInfo.isFixed) {
                  numberTxt.setBackground(context.getResources().getDrawable(R.drawable.satellite_yellow_cycle_in_use));
                  numberTxt.setTextColor(context.getResources().getColor(R.color.black));
               } else {
                  numberTxt.setBackground(context.getResources().getDrawable(R.drawable.satellite_yellow_cycle_in_view));
                  numberTxt.setTextColor(context.getResources().getColor(R.color.in_view_stroke_clr));
               }
            }
            else if(satelliteInfo.snr<50){
               if (satelliteInfo.isFixed) {
                  numberTxt.setBackground(context.getResources().getDrawable(R.drawable.satellite_light_green_in_use));
                  numberTxt.setTextColor(context.getResources().getColor(R.color.black));
               } else {
                  numberTxt.setBackground(context.getResources().getDrawable(R.drawable.satellite_light_green_in_view));
                  numberTxt.setTextColor(context.getResources().getColor(R.color.in_view_stroke_clr));
               }
            }
            else{
               if (satelliteInfo.isFixed) {
                  numberTxt.setBackground(context.getResources().getDrawable(R.drawable.satellite_green_in_use));
                  numberTxt.setTextColor(context.getResources().getColor(R.color.black));
               } else {
                  numberTxt.setBackground(context.getResources().getDrawable(R.drawable.satellite_green_in_view));
                  numberTxt.setTextColor(context.getResources().getColor(R.color.in_view_stroke_clr));
               }
            }

            //type
            if(satelliteInfo.type == 0){
               // Type codes 0 to 7 match the GnssStatus constellation constants, from UNKNOWN
               // through GPS, SBAS, GLONASS, QZSS, BEIDOU, GALILEO to IRNSS; any other code leaves
               // the name text as inflated.
               nameTxt.setText(context.getResources().getString(R.string.sat_unk));
            }
            else if(satelliteInfo.type == 1){
               nameTxt.setText(context.getResources().getString(R.string.sat_gps));
            }
            else if(satelliteInfo.type == 2){
               nameTxt.setText(context.getResources().getString(R.string.sat_sba));
            }
            else if(satelliteInfo.type == 3){
               nameTxt.setText(context.getResources().getString(R.string.sat_glo));
            }
            else if(satelliteInfo.type == 4){
               nameTxt.setText(context.getResources().getString(R.string.sat_qzs));
            }
            else if(satelliteInfo.type == 5){
               nameTxt.setText(context.getResources().getString(R.string.sat_bei));
            }
            else if(satelliteInfo.type == 6){
               nameTxt.setText(context.getResources().getString(R.string.sat_gal));
            }
            else if(satelliteInfo.type == 7){
               nameTxt.setText(context.getResources().getString(R.string.sat_irn));
            }

            numberTxt.setText(String.valueOf(satelliteInfo.number));
            // Inserting at index i keeps label order the same as the list order.
            insertSatelsLyt.addView(view,i);
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Both are built in onCreateView on API 24 and above and stay null otherwise.
    */
   private GnssStatus.Callback gnssCallback;
   private OnNmeaMessageListener nmeaListener;

   /**
    * Reads fix mode and DOP from the NMEA GSA sentence. Field 2 is the mode (2 means 2D, 3 means
    * 3D), field 15 is PDOP, field 16 is HDOP, and field 17 is VDOP followed by the checksum.
    */
   private void nmeaReader(String sentence) {
      try {
         // fix mode and DOP values are read from $GPGSA sentences only
         String[] nmeaArray = sentence.split(",");
         if (nmeaArray[0].equalsIgnoreCase("$GPGSA")) {
            String mode = nmeaArray[2];
            // Any other mode, such as "1" or an empty field, is shown as no fix.
            if (mode.equals("2") || mode.equals("3")) {
               if(mode.equals("2")){
                  gnsStatusView.setBackground(context.getResources().getDrawable(R.drawable.box_layout_gns_status_orange));
                  gnsStatusText.setText("2D FIX");
                  gnsStatusText.setTextColor(context.getResources().getColor(R.color.snr_orange));
               }
               else{
                  gnsStatusView.setBackground(context.getResources().getDrawable(R.drawable.box_layout_gns_status_green));
                  gnsStatusText.setText("3D FIX");
                  gnsStatusText.setTextColor(context.getResources().getColor(R.color.snr_green));
               }
               // Example: a last field of "1.2*3A" leaves VDOP as "1.2". A sentence with fewer
               // than 18 fields throws here, and the exception is caught and printed below after
               // the status box has already been updated.
               hdop = nmeaArray[16];
               vdop = nmeaArray[17];
               String[] vdopArr = vdop.split("\\*");
               vdop = vdopArr[0];
               pdop = nmeaArray[15];

               if (context.commonUtility.satelLiteDialog != null &&
                     context.commonUtility.satelLiteDialog.isShowing()) {
                  // DOP values go to the dialog only when all three fields are non-empty; they are
                  // cached either way for the next dialog open.
                  if(!hdop.isEmpty() && !vdop.isEmpty() && !pdop.isEmpty()){
                     Object[] object = {hdop,vdop,pdop};
                     context.scheduleTask(Enums.LiveDataMsg.UpdateSatelDialogDopInfo,
                           object);
                  }
               }
            } else {
               gnsStatusView.setBackground(context.getResources().getDrawable(R.drawable.box_layout_gns_status_red));
               gnsStatusText.setText("NO FIX");
               gnsStatusText.setTextColor(context.getResources().getColor(R.color.snr_red));

               // On no fix the cached DOP strings are reset to "-" only while the dialog is
               // showing; otherwise the last values stay cached.
               if (context.commonUtility.satelLiteDialog != null &&
                     context.commonUtility.satelLiteDialog.isShowing()) {
                  hdop="-";
                  vdop="-";
                  pdop="-";
                  Object[] object = {"-","-","-"};
                  context.scheduleTask(Enums.LiveDataMsg.UpdateSatelDialogDopInfo,
                        object);
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Callback for the older NMEA listener that initLocationListener registers through reflection
    * below API 24.
    */
   @Override
   public void onNmeaReceived(long timestamp, String nmea) {
      try {
         nmeaReader(nmea);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Status path for devices below API 24. It pulls the full GpsStatus on each satellite-status
    * event and builds the same filtered list as gnssCallback.
    */
   @Override
   public void onGpsStatusChanged(int event) {
      try {
         if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            switch (event) {
               case GpsStatus.GPS_EVENT_FIRST_FIX:
                  String time = context.methods.getFirstFixTime();
                  firstFixTime.setText(time);
                  break;
               case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                  // The first-fix and satellite events are handled only while fine location
                  // permission is granted; without it they are ignored.
                  GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                  if (gpsStatus != null) {
                     Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
                     Iterator<GpsSatellite> satellitesIterator = satellites.iterator();
                     ArrayList<SatelliteInfo> satelliteInfoList = new ArrayList<>();
                     int counter = 0, inFixCounter = 0;
                     while (satellitesIterator.hasNext()) {
                        SatelliteInfo info = new SatelliteInfo();

                        GpsSatellite satellite = satellitesIterator.next();
                        info.isFixed = satellite.usedInFix();
                        info.snr = satellite.getSnr();
                        info.number = satellite.getPrn();
                        info.azimuth = satellite.getAzimuth();
                        info.elevationDegrees = satellite.getElevation();
                        // Satellites with no signal are skipped before classification and are not
                        // counted in view.
                        if (info.snr <= 0) {
                           continue;
                        }
                        // The older API gives only a PRN, so the constellation is guessed from the
                        // activity's PRN sets, checked in the order GPS, GLONASS, QZSS, SBAS. A
                        // PRN found in several sets takes the first match, and a PRN found in none
                        // is unknown.
                        if (context.gpsSatelPrn.contains(info.number)) {
                           info.type = android.location.GnssStatus.CONSTELLATION_GPS;
                        } else if (context.glonasSatelPrn.contains(info.number)) {
                           info.type = android.location.GnssStatus.CONSTELLATION_GLONASS;
                        } else if (context.qzsSatelPrn.contains(info.number)) {
                           info.type = android.location.GnssStatus.CONSTELLATION_QZSS;
                        } else if (context.sbasSatelPrn.contains(info.number)) {
                           info.type = android.location.GnssStatus.CONSTELLATION_SBAS;
                        } else {
                           info.type = android.location.GnssStatus.CONSTELLATION_UNKNOWN;
                        }
                        boolean add;

                        // This path only ever assigns GPS, GLONASS, QZSS, SBAS or unknown, so the
                        // BeiDou, Galileo and IRNSS switches never affect it.
                        if (info.type == android.location.GnssStatus.CONSTELLATION_GPS) // gps
                        {
                           add = context.gpsEnabled;
                        } else if (info.type == android.location.GnssStatus.CONSTELLATION_SBAS) // sbas
                        {
                           add = context.sbasEnabled;
                        } else if (info.type == android.location.GnssStatus.CONSTELLATION_GLONASS) // glonas
                        {
                           add = context.glonasEnabled;
                        } else if (info.type == android.location.GnssStatus.CONSTELLATION_QZSS) // qzss
                        {
                           add = context.qzssEnabled;
                        } else if (info.type == android.location.GnssStatus.CONSTELLATION_BEIDOU) // beidou
                        {
                           add = context.beidouEnabled;
                        } else if (info.type == android.location.GnssStatus.CONSTELLATION_GALILEO) // galileo
                        {
                           add = context.galileoEnabled;
                        } else if (info.type == android.location.GnssStatus.CONSTELLATION_IRNSS) // irnss
                        {
                           add = context.irnssEnabled;
                        } else {
                           add = context.unknownEnabled;
                        }
                        if (add) {
                           if (satellite.usedInFix()) {
                              inFixCounter++;
                           }
                           counter++;
                           satelliteInfoList.add(info);
                        }
                     }
                     // The same view, adapter, dial and dialog updates as gnssCallback, so both
                     // API paths look identical on screen.
                     inViewTxt.setText(String.valueOf(counter));
                     inUseTxt.setText(String.valueOf(inFixCounter));
                     satelliteRva.clear();
                     satelliteRva.addAll(satelliteInfoList);
                     satelliteRva.notifyDataSetChanged();

                     addViews(satelliteInfoList);
                     if (context.commonUtility.satelLiteDialog != null &&
                           context.commonUtility.satelLiteDialog.isShowing()) {
                        context.scheduleTask(Enums.LiveDataMsg.UpdateSatelDialogSatelInfo,
                              satelliteInfoList);
                     }
                  }
                  break;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   //endregion
}
