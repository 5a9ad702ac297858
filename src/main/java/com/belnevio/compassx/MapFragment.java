/*
 * Shows a map whose camera center is the working target point, and mirrors that point into seven
 * coordinate formats and a reverse-geocoded address, alongside a compass, a local/UTC clock and
 * the GPS accuracy. State is shared through the AppManager singleton: targetLocation,
 * currentLocation, mapType, currentZoom, isMapCentered and the time, date and unit settings.
 * onCreateView finds the views, wires the buttons, builds the compass and geocoder and asks for
 * the map asynchronously; onMapReady then restores the saved map type and camera and turns on the
 * location layer. Each time the camera comes to rest, onCameraIdle stores its center as the
 * target, starts an address lookup and refreshes the coordinate labels. onResume and onPause start
 * and stop the compass and the one-second clock, and onPause saves the zoom; actions that need a
 * map that is not ready yet ask for it again and drop the action.
 */
package com.belnevio.compassx;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnevio.compassx.utils.AppManager;
import com.belnevio.compassx.utils.Compass;
import com.belnevio.compassx.utils.CoordinateConverter;
import com.belnevio.compassx.utils.GridView;
import com.belnevio.compassx.utils.UnitConverter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener {

    /**
     * Built in onCreateView, started in onResume and stopped in onPause, so it must exist before
     * either lifecycle call runs.
     */
    private Compass compass;
    private ImageButton btnArrow;
    /**
     * Address panel that btnArrow slides in and out horizontally.
     */
    private RelativeLayout layAddress;
    /**
     * Null until onMapReady; methods that need it call getMap and return instead of acting.
     */
    private GoogleMap mMap;
    private TextView localTimeTextView;
    private TextView gmtTimeTextView;
    private TextView dateTextView;
    private TextView azimuthTextView;
    /**
     * Built with the device's default locale in onCreateView and queried from GetAddressTask's
     * background thread.
     */
    private Geocoder geocoder;

    /**
     * The seven coordinate formats of the target, filled by updateLocation and read back by
     * prepareText in this same order, so the labels in prepareText must stay aligned with it.
     */
    private TextView txtCoord1;
    private TextView txtCoord2;
    private TextView txtCoord3;
    private TextView txtCoord4;
    private TextView txtCoord5;
    private TextView txtCoord6;
    private TextView txtCoord7;

    /**
     * Matched in onActivityResult to recognise the result of the place search started by
     * clickSearch.
     */
    private final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 777;
    /**
     * No zone is set, so the time prints in the zone of the DateTime passed in, which updateTimes
     * creates in the default zone.
     */
    private final DateTimeFormatter localFormat = DateTimeFormat.forPattern("HH:mm:ss");
    /**
     * Same pattern pinned to UTC, so one instant prints as both local and GMT time.
     */
    private final DateTimeFormatter gmtFormat = DateTimeFormat.forPattern("HH:mm:ss").withZone(DateTimeZone.UTC);
    /**
     * The day-name abbreviation runs straight into the digits with no separator; updateTimes
     * uppercases the result.
     */
    private final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("EEEdd.MM.yyyy");
    // The second choice of each pair in Settings (timeFormatType 1, dateFormatType 1).
    private final DateTimeFormatter localFormat12 = DateTimeFormat.forPattern("hh:mm a");
    /**
     * 12-hour clock with an AM/PM marker and no seconds, printed in UTC.
     */
    private final DateTimeFormatter gmtFormat12 = DateTimeFormat.forPattern("hh:mm a").withZone(DateTimeZone.UTC);
    private final DateTimeFormatter dateFormatMonthFirst = DateTimeFormat.forPattern("EEEMM.dd.yyyy");
    /**
     * Set when a place is picked from search, so the next getAddress call skips geocoding and
     * keeps the place's own address in the label; getAddress clears it on that call.
     */
    private boolean fromPlace = false;
    private TextView lblAddress;
    private TextView txtGPSAccuracy;
    // Refreshes the clock labels once per second
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimes();
            // Reposts itself, so the loop continues until stopTimer removes the pending callback;
            // startTimer posts the first run with no delay.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Replaced on every startTimer; stopTimer only removes callbacks from the current one, so
     * startTimer must have run first.
     */
    private Handler handler;


    private void calcDistance() {

    }
    private GridView gridView;
    public MapFragment() {

    }

    /**
     * Allows only one lookup at a time: getAddress clears it and onPostExecute sets it again, so
     * camera stops during a lookup start none and the label keeps the earlier result until the
     * next stop.
     */
    private boolean loadAddress = true;
    /**
     * Prefers the cached fix and falls back to the map's own location; if both are null the
     * NullPointerException is caught, the camera stays put and isMapCentered remains false, so a
     * later call tries again. The animation to zoom 16 ends in onCameraIdle, which makes that
     * point the target.
     */
    private void centerMap() {
        if (mMap == null){
            getMap();
            return;
        }
        try {
            if (AppManager.getInstance().currentLocation == null) {
                AppManager.getInstance().currentLocation = mMap.getMyLocation();
            }
            LatLng coord = new LatLng(AppManager.getInstance().currentLocation.getLatitude(),
                    AppManager.getInstance().currentLocation.getLongitude());
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coord, 16));
            // Set only once the animation is requested, so enableMapLocation recenters on each
            // call until one attempt gets this far.
            AppManager.getInstance().isMapCentered = true;
        } catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Cycles normal, hybrid, satellite, terrain and back to normal; any other type is left
     * unchanged. The result is stored so goToTargetLocation can restore it when the map is next
     * ready.
     */
    private void changeMapType() {
        if (mMap == null) {
            getMap();
            return;
        }
        if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else if (mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        } else if (mMap.getMapType() == GoogleMap.MAP_TYPE_TERRAIN) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
        AppManager.getInstance().mapType = mMap.getMapType();
    }
    /**
     * Requests only the address and coordinates of the chosen place; the result comes back through
     * onActivityResult under PLACE_AUTOCOMPLETE_REQUEST_CODE.
     */
    private void clickSearch() {
        try{
            List<Place.Field> fields = new ArrayList<>(Arrays.asList(Place.Field.ADDRESS, Place.Field.LAT_LNG));

            // Start the autocomplete intent.
            Intent intent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.FULLSCREEN, fields).build(getActivity());
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called from both onResume and onMapReady; onResume can run before the map exists, hence the
     * null check, and the onMapReady call then completes the setup.
     */
    private void enableMapLocation() {
        if (!AppManager.getInstance().isMapCentered) {
            centerMap();
        }

        // The location layer is enabled when either fine or coarse permission is granted; without
        // both it returns quietly and requests nothing here.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (mMap != null) {
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Must run before initListeners, which uses btnArrow, layAddress and gridView from these
     * lookups.
     */
    private void findViews(View view){
        localTimeTextView = view.findViewById(R.id.localTimeTextView);
        gmtTimeTextView = view.findViewById(R.id.gmtTimeTextView);
        dateTextView = view.findViewById(R.id.dateTextView);
        azimuthTextView = view.findViewById(R.id.azimuthTextView);
        txtCoord1 = view.findViewById(R.id.txtCoord1);
        txtCoord2 = view.findViewById(R.id.txtCoord2);
        txtCoord3 = view.findViewById(R.id.txtCoord3);
        txtCoord4 = view.findViewById(R.id.txtCoord4);
        txtCoord5 = view.findViewById(R.id.txtCoord5);
        txtCoord6 = view.findViewById(R.id.txtCoord6);
        txtCoord7 = view.findViewById(R.id.txtCoord7);
        gridView = view.findViewById(R.id.gridView);
        layAddress = view.findViewById(R.id.layAddress);
        lblAddress = view.findViewById(R.id.lblAddress);
        btnArrow = view.findViewById(R.id.btnArrow);
        txtGPSAccuracy = view.findViewById(R.id.txtGPSAccuracy);
    }
    /**
     * Takes latitude then longitude as two Double arguments and yields a display string, either an
     * address or a message.
     */
    class GetAddressTask extends AsyncTask<Double, Void, String>{

        @Override
        protected String doInBackground(Double... coords) {
            String strAddress = "Sorry no results found";
            if (!isOnline()){
                return "No Internet Connection";
            }
            try {
                // Asks for at most one result; a network or service failure surfaces as
                // IOException.
                List<Address> list = geocoder.getFromLocation(coords[0], coords[1], 1);
                if (list == null || list.size() == 0) {
                    return "Sorry no results found";
                }
                Address address = list.get(0);
                String addressLine = address.getAddressLine(0);

                String adminArea = address.getAdminArea();
                String locality = address.getLocality();
                String country = address.getCountryName();
                String postalCode = address.getPostalCode();
                strAddress = "";

                // A non-empty first address line wins unless it is exactly "Unnamed Road"; only
                // then are the separate parts joined.
                if (addressLine != null && addressLine.length() > 0 && addressLine.contentEquals("Unnamed Road") == false) {
                    return addressLine;
                }

                if(adminArea != null && adminArea.length() > 0) {
                    strAddress += adminArea;
                    strAddress += ", ";
                }

                if(locality != null && locality.length() > 0) {
                    strAddress += locality;
                    strAddress += ", ";
                }

                if(country != null && country.length() > 0) {
                    strAddress += country;
                    strAddress += ", ";
                }

                if(postalCode != null && postalCode.length() > 0) {
                    strAddress += postalCode;
                    strAddress += ", ";
                }

                // Each part appended above adds a two-character ", ", so dropping the last two
                // characters removes the trailing separator; with admin area "A" and country "C"
                // the text "A, C, " becomes "A, C". Empty means no part was present.
                if (strAddress.length() > 0) {
                    strAddress = strAddress.substring(0, strAddress.length() - 2);
                } else {
                    strAddress = "Sorry no results found";
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed lookup shows the same message as an empty result.
                strAddress = "Sorry no results found";
            }
            return strAddress;
        }

        @Override
        protected void onPostExecute(String strAddress) {
            super.onPostExecute(strAddress);
            // A line that merely contains "Unnamed Road" passes the exact check above, so all
            // three spellings are stripped here before display.
            strAddress = strAddress.replace("Unnamed Road, ", "").replace("Unnamed Road,", "").replace("Unnamed Road", "");
            // Runs on the main thread after the lookup ends, which lets the next camera stop start
            // a new one.
            loadAddress = true;
            if (lblAddress != null) {
                lblAddress.setText(strAddress);
            }
        }
    }

    /**
     * Counts a connection that is still being set up as online. It asks through the application,
     * so a lookup still running after the fragment has left its activity can go on.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) NVApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    /**
     * Reads the target's coordinates at call time. The thread-pool executor keeps the lookup from
     * waiting behind other AsyncTasks on the default serial executor.
     */
    private void getAddress(){
        if (fromPlace) {
            fromPlace = false;
            return;
        }
        if (loadAddress) {
            loadAddress = false;
            new GetAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppManager.getInstance().targetLocation.latitude, AppManager.getInstance().targetLocation.longitude);
        }
    }

    /**
     * Asks the child map fragment again; the result arrives through onMapReady. Nothing happens
     * while detached from an activity.
     */
    private  void getMap(){
        if (getActivity() != null){
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Restores the saved map type and moves, without animation, to the target at the zoom saved in
     * onPause; with no target the camera stays at its default. Exceptions are logged and ignored.
     */
    private  void goToTargetLocation(){
        try {
            mMap.setMapType(AppManager.getInstance().mapType);
            if (AppManager.getInstance().targetLocation != null){
                LatLng coord = new LatLng(AppManager.getInstance().targetLocation.latitude, AppManager.getInstance().targetLocation.longitude);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coord, AppManager.getInstance().currentZoom));
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE){
            if (resultCode == Activity.RESULT_OK){
                try {
                    Place place = Autocomplete.getPlaceFromIntent(data);

                    // Set before the camera moves, so the onCameraIdle that follows the animation
                    // skips reverse geocoding and the picked address stays in the label.
                    fromPlace = true;
                    lblAddress.setText(place.getAddress());
                    if (mMap == null){
                        getMap();
                        return;
                    }
                    // Keeps the current zoom and moves only the center to the chosen place.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), mMap.getCameraPosition().zoom));
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    private void initListeners(View view){
        view.findViewById(R.id.btnBack).setOnClickListener(v->{
            if (getActivity() != null){
                getActivity().onBackPressed();
            }
        });



        // Runs once after the first layout, when the widths are known, and removes itself. It
        // moves the panel left by its width minus the arrow's width minus 10; for example a 300 px
        // panel and a 40 px arrow move 250 px left.
        btnArrow.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    btnArrow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    // Older name of the same removal call, for releases before API 16.
                    btnArrow.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                layAddress.setX(layAddress.getX() - layAddress.getWidth() + btnArrow.getWidth() + 10);
            }
        });

        btnArrow.setOnClickListener(v -> {
            showAd();
            // The state flips before the check, so selected means the panel slides open by the
            // same offset used at layout; unselected slides it back.
            btnArrow.setSelected(!btnArrow.isSelected());
            if (btnArrow.isSelected()){
                layAddress.animate().x(layAddress.getX() + layAddress.getWidth()- btnArrow.getWidth() - 10).setDuration(500);
            }
            else {
                layAddress.animate().x(layAddress.getX() - layAddress.getWidth() + btnArrow.getWidth() + 10).setDuration(500);
            }
        });
        view.findViewById(R.id.smsButton).setOnClickListener(v->{
            try {
                // Without a cached fix it falls back to the map's location; if the map is not
                // ready it asks for it and sends nothing. A null fix throws, and the outer catch
                // logs it.
                if (AppManager.getInstance().currentLocation == null) {
                    if (mMap == null) {
                        getMap();
                        return;
                    }else {
                        AppManager.getInstance().currentLocation = mMap.getMyLocation();
                    }
                }

                // Locale.US and %f give six decimals with a dot, e.g. 48.5 becomes "48.500000",
                // keeping the comma between latitude and longitude unambiguous.
                String lat = String.format(Locale.US,"%f", AppManager.getInstance().currentLocation.getLatitude()).replace(",", ".");
                String longitude = String.format(Locale.US, "%f", AppManager.getInstance().currentLocation.getLongitude()).replace(",", ".");
                String url = String.format(Locale.US,"http://www.google.com/maps/place/%s,%s",lat,longitude);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Addresses the messaging app by its directory type; when nothing can handle it,
                // the inner catch shows a toast.
                intent.setType("vnd.android-dir/mms-sms");
                intent.putExtra("sms_body", url);
                try {
                    startActivity(intent);
                }
                catch (Exception e){
                    Toast.makeText(getActivity(), "SMS application not found", Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        });

        view.findViewById(R.id.shareButton).setOnClickListener(v->{
            String shareBody = prepareText();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(shareIntent, "Share Location"));
        });

        view.findViewById(R.id.gridButton).setOnClickListener(v->{
            showAd();
            gridView.toggleShowOnlyTarget();
        });

        view.findViewById(R.id.mapModeButton).setOnClickListener(v->{
            showAd();
            changeMapType();
        });

        view.findViewById(R.id.myLocationButton).setOnClickListener(v-> {
            ((MainActivity)getActivity()).checkSettingsForLocationServices();
            showAd();
            centerMap();
        });

        view.findViewById(R.id.btnZoomIn).setOnClickListener(v->{
            try{
                // When the map is not ready the return skips showAd, so no broadcast is sent for
                // that tap; the zoom-out button below behaves the same way.
                if (mMap == null){
                    getMap();
                    return;
                }
                mMap.animateCamera(CameraUpdateFactory.zoomIn());
            }
            catch (Exception e){
                e.printStackTrace();
            }
            showAd();
        });

        view.findViewById(R.id.btnZoomOut).setOnClickListener(v->{
            try {
                if (mMap == null){
                    getMap();
                    return;
                }else {
                    mMap.animateCamera(CameraUpdateFactory.zoomOut());
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            showAd();
        });

        view.findViewById(R.id.btnSearch).setOnClickListener(v->{
            clickSearch();
        });
    }

    /**
     * Builds the address, a blank line, each labelled coordinate format in txtCoord order, and a
     * map link to the camera center, which may differ from the GPS fix. Any exception is swallowed
     * and the text built so far is returned.
     */
    private String prepareText(){
        String text = lblAddress.getText() + "\n\n";
        try {
            text += "Dec Degs\n";
            text += txtCoord1.getText() + "\n";
            text += "Dec Degs Micro\n";
            text += txtCoord2.getText() + "\n";
            text += "Dec Mins\n";
            text += txtCoord3.getText() + "\n";
            text += "Deg Min Secs\n";
            text += txtCoord4.getText() + "\n";
            text += "Dec Mins Secs\n";
            text += txtCoord5.getText() + "\n";
            text += "UTM\n";
            text += txtCoord6.getText() + "\n";
            text += "MGRS,USNG\n";
            text += txtCoord7.getText() + "\n\n";

            if (mMap != null) {
                LatLng coord = mMap.getCameraPosition().target;
                String lat = String.format(Locale.US, "%f", coord.latitude).replace(",", ".");
                String longitude = String.format(Locale.US, "%f", coord.longitude).replace(",", ".");
                String url = String.format(Locale.US, "http://www.google.com/maps/place/%s,%s", lat, longitude);
                text += url;
            }
        }catch (Exception ex) {}

        return text;
    }

    private String shareInfo() {
        LatLng coord = mMap.getCameraPosition().target;
        String text = "LAT: " + coord.latitude + " LNG: " + coord.longitude + "\n";
        if (!lblAddress.getText().toString().contentEquals("Sorry no results found")) {
            text += lblAddress.getText();
        }
        return text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must exist before findViews and initListeners run, and the map is requested
        // only after listeners are wired.
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        try{
            // Initialises the maps library before any map object is used; a failure is logged and
            // setup goes on.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e){
            e.printStackTrace();
        }
        findViews(view);
        initListeners(view);
        compass = new Compass(getActivity());
        ImageView arrowView = view.findViewById(R.id.compassImageView);
        compass.setArrowImageView(arrowView);
        compass.setAzimuthTextView(azimuthTextView);
        geocoder= new Geocoder(getActivity(), Locale.getDefault());
        // getting the Map
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady; until then mMap is null.
        mapFragment.getMapAsync(this);
        return view;
    }

    private void startTimer(){
        // The Handler binds to the looper of the calling thread, the main thread when called from
        // onResume.
        handler = new Handler();
        handler.post(timerRunnable);
    }

    private void stopTimer(){
        handler.removeCallbacks(timerRunnable);
    }

    private String stringDistance(double dist){
        NumberFormat n = NumberFormat.getNumberInstance();
        n.setMaximumFractionDigits(2);
        n.setRoundingMode(RoundingMode.UP);
        n.setGroupingUsed(false);
        return n.format(dist);
    }
    /**
     * Does nothing until a target exists; each label shows latitude then longitude, and for the
     * converters taking a flag it is true for latitude and false for longitude.
     */
    private void updateLocation(){
        if (AppManager.getInstance().targetLocation == null){
            return;
        }
        double lat = AppManager.getInstance().targetLocation.latitude;
        double lon = AppManager.getInstance().targetLocation.longitude;
        txtCoord1.setText(String.format("%s   %s", CoordinateConverter.decDegs(lat), CoordinateConverter.decDegs(lon)));
        txtCoord2.setText(String.format("%s   %s",  CoordinateConverter.decDegsMicro(lat, true), CoordinateConverter.decDegsMicro(lon, false)));
        txtCoord3.setText(String.format("%s   %s",  CoordinateConverter.decMins(lat, true), CoordinateConverter.decMins(lon, false)));
        txtCoord4.setText(String.format("%s  %s", CoordinateConverter.degMinSecs(lat, true), CoordinateConverter.degMinSecs(lon, false)));
        txtCoord5.setText(String.format("%s   %s", CoordinateConverter.decMinSecs(lat, true), CoordinateConverter.decMinSecs(lon, false)));

        String utm = CoordinateConverter.utmFromLatLon(lat, lon);
        txtCoord6.setText(utm);

        String mgrs = CoordinateConverter.mgrsFromLatLon(lat, lon);
        txtCoord7.setText(mgrs);
    }

    private void updateTimes(){
        DateTime now = new DateTime();
        // timeFormatType 1 picks the 12-hour formatters and any other value the 24-hour ones;
        // dateFormatType 1 picks month-first in the same way.
        boolean is12H = AppManager.getInstance().timeFormatType == 1;
        localTimeTextView.setText(String.format("LOCAL %s", now.toString(is12H ? localFormat12 : localFormat)));
        gmtTimeTextView.setText(String.format("GMT %s",  now.toString(is12H ? gmtFormat12 : gmtFormat)));
        dateTextView.setText(now.toString(AppManager.getInstance().dateFormatType == 1 ? dateFormatMonthFirst : dateFormat).toUpperCase(Locale.US));
        // Without a cached fix the accuracy label keeps its previous text.
        if (AppManager.getInstance().currentLocation == null){
            return;
        }
        double acc = AppManager.getInstance().currentLocation.getAccuracy();
        if (AppManager.getInstance().isMetric) {
            // Accuracy is in meters and printed with one decimal, e.g. 12.34 becomes "+/-
            // 12.3METER"; the imperial branch converts to feet first.
            txtGPSAccuracy.setText(String.format(Locale.US, "+/- %.1fMETER", acc));
        }
        else{
            acc = UnitConverter.meterToFeet(acc);
            txtGPSAccuracy.setText(String.format(Locale.US, "+/- %.1fFEET", acc));
        }
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Only the idle listener is registered, so camera stops drive the target updates.
        mMap.setOnCameraIdleListener(this);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(true);
        // The built-in location button is hidden; myLocationButton calls centerMap instead.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        // The saved target and map type are restored before enableMapLocation, which recenters
        // only if the map was never centered.
        goToTargetLocation();
        enableMapLocation();
    }

    @Override
    public void onPause() {
        if (mMap != null) {
            // Saves the zoom so goToTargetLocation can restore it when the map is next ready.
            AppManager.getInstance().currentZoom = mMap.getCameraPosition().zoom;
        }
        stopTimer();
        compass.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        compass.start();
        startTimer();
        enableMapLocation();
    }

    @Override
    public void onCameraIdle() {
        if (mMap == null){
            getMap();
            return;
        }

        // Every stop, from a user gesture or from a programmatic move, makes the camera center the
        // new target before the address and coordinates are refreshed.
        AppManager.getInstance().targetLocation = mMap.getCameraPosition().target;
        getAddress();
        updateLocation();
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        if (reason == REASON_GESTURE) {
            Log.d("CompassMap", "The user gestured on the map.");
        } else if (reason == REASON_API_ANIMATION) {
            Log.d("CompassMap", "The user tapped something on the map.");
        } else if (reason == REASON_DEVELOPER_ANIMATION) {
            Log.d("CompassMap", "The app moved the camera.");
        }

    }

    @Override
    public void onCameraMove() {
        Log.d("CompassMap", "The camera is moving");
    }

    @Override
    public void onCameraMoveCanceled() {
        Log.d("CompassMap", "Camera movement canceled.");
    }

    /**
     * Sends an in-process broadcast with the SHOW_AD action; nothing here waits for a reply.
     */
    private void showAd() {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }
}
