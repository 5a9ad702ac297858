/*
 * Lists every sensor the device reports, with name, vendor and the latest accuracy status for
 * each, in a scrolling list. onCreate builds one map row per sensor in the same order as the
 * sensor list and registers for updates from each sensor. Accuracy callbacks find the matching row
 * by position and rewrite its value, and the adapter turns that value into a label and a colour on
 * each bind. Opening and leaving the screen both send the SHOW_AD local broadcast.
 */
package com.belnevio.compassx;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnevio.compassx.utils.AppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SensorsActivity extends AppCompatActivity implements SensorEventListener{

    private SensorManager sm;
    /**
     * Sensors in the order the SensorManager returned them; stays null when no SensorManager is
     * available, and then no listener is registered, so onAccuracyChanged never reads it.
     */
    List <Sensor> arrSensors;
    /**
     * One row per sensor with keys "name", "vendor" and "accuracy"; index i describes
     * arrSensors.get(i), an order the adapter and onAccuracyChanged both rely on.
     */
    ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    private SensorAdapter adapter;

    /**
     * Maps an accuracy status to a colour string. Any value with no case, such as the starting -1,
     * keeps the default red, the same as LOW and UNRELIABLE.
     */
    private String accuracyColor(int accuracy) {
        String c = "#FF0000";
        switch (accuracy) {
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                c = "#FF0000";
                break;

            case SensorManager.SENSOR_STATUS_UNRELIABLE:
                c = "#FF0000";
                break;

            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                c = "#FAAC43";
                break;

            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                c = "#77fe53";
                break;
        }
        return c;
    }

    /**
     * Returns an empty label for any status with no case, so a row that has had no accuracy
     * callback yet (value -1) shows no accuracy text.
     */
    private String getAccuracyText(int accuracy) {
        String text = "";

        switch (accuracy) {
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                text = "WEAK";
                break;

            case SensorManager.SENSOR_STATUS_UNRELIABLE:
                text = "UNRELIABLE";
                break;

            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                text = "MEDIUM";
                break;

            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                text = "HIGH";
                break;
        }
        return text;
    }

    public void btnBack_Click(View view) {
        finish();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Linear search by identity; the loop ends at the first match, and a sensor with no row
        // leaves every row unchanged.
        for (int i = 0; i < arrSensors.size(); i++) {
            // Rows follow arrSensors' order, so each sensor finds its own row even when two share
            // a name.
            if (arrSensors.get(i) == sensor) {
                arrayList.get(i).put("accuracy", String.valueOf(accuracy));
                break;
            }
        }
        // Rebinds every row even if only one changed; listener calls arrive on the main thread
        // after onCreate has set adapter.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sent only after super.onBackPressed, which finishes the screen.
        LocalBroadcastManager.getInstance(SensorsActivity.this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sensors);

        LocalBroadcastManager.getInstance(SensorsActivity.this).sendBroadcast(new Intent(NVApplication.SHOW_AD));

        // Getting SensorManager object
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Getting system sensor list from SensorManager class
        if (sm != null) {
            arrSensors = sm.getSensorList(Sensor.TYPE_ALL);
            if (arrSensors.size() > 0) {
                for (Sensor s : arrSensors) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("name", s.getName());
                    map.put("vendor", s.getVendor());
                    // Placeholder status until the first accuracy callback; the adapter renders it
                    // as empty text in red.
                    map.put("accuracy", "-1");
                    arrayList.add(map);

                    // Registration is what makes the system deliver accuracy changes for each
                    // sensor; onDestroy removes all of them with a single call.
                    sm.registerListener(this, s,
                            SensorManager.SENSOR_DELAY_FASTEST);
                }
            }
        }

        RecyclerView rv = findViewById(R.id.recView);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SensorAdapter();
        rv.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sm != null) {
            sm.unregisterListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getInstance().updateScreenTimeOut(this);
    }

    /**
     * Readings are ignored; only accuracy changes update the list.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

    }

    private class SensorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sensors, parent, false);
            return new RegularViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RegularViewHolder sensorHolder = (RegularViewHolder) holder;

            HashMap<String, String> map = arrayList.get(position);
            sensorHolder.txtName.setText(map.get("name"));
            sensorHolder.txtVendor.setText(map.get("vendor"));
            // Always parses, since the stored value is either "-1" or String.valueOf of an int.
            int accuracy = Integer.parseInt(map.get("accuracy"));
            sensorHolder.txtAccuracy.setText(getAccuracyText(accuracy));
            sensorHolder.txtAccuracy.setTextColor(Color.parseColor(accuracyColor(accuracy)));
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        private class RegularViewHolder extends RecyclerView.ViewHolder {
            TextView txtName;
            TextView txtVendor;
            TextView txtAccuracy;

            RegularViewHolder(View itemView) {
                super(itemView);
                txtAccuracy = itemView.findViewById(R.id.txtAccuracy);
                txtName = itemView.findViewById(R.id.txtName);
                txtVendor = itemView.findViewById(R.id.txtVendor);
            }
        }
    }
}
