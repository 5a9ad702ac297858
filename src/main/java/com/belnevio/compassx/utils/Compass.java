/*
 * Turns accelerometer and magnetometer readings into a compass heading in degrees and shows it by
 * rotating an arrow image and writing a text label. start registers this listener for both
 * sensors. Each event low-pass filters the matching vector and rebuilds the rotation matrix. It
 * then takes the azimuth, applies the true-north correction from AppManager when enabled, and
 * updates the optional views. stop ends all updates.
 */
package com.belnevio.compassx.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class Compass implements SensorEventListener {
    private final SensorManager sensorManager;
    private final Sensor gsensor;
    private final Sensor msensor;

    /**
     * Both filtered vectors start at zero and build up slowly, so early events may fail to produce
     * a rotation matrix.
     */
    private float[] mGravity = new float[3];
    private float[] mGeomagnetic = new float[3];
    /**
     * azimuth is the latest heading in [0, 360). currentAzimuth is the angle the arrow was last
     * animated to and becomes the start of the next animation.
     */
    private float azimuth = 0f;
    private float currentAzimuth = 0f;

    private ImageView arrowImageView;
    private TextView azimuthTextView;

    public Compass(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        gsensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        msensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /**
     * Both angles are negated so the arrow turns against the device heading. Rotation is around
     * the view centre over 500 ms, and fillAfter keeps the final angle after the animation ends.
     */
    private void adjustArrow() {
        if (arrowImageView == null) return;

        Animation an = new RotateAnimation(-currentAzimuth, -azimuth,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        currentAzimuth = azimuth;
        an.setDuration(500);
        an.setRepeatCount(0);
        an.setFillAfter(true);

        arrowImageView.startAnimation(an);
    }

    private void adjustText() {
        if (azimuthTextView != null) {
            // The value is truncated, not rounded, so 123.9 shows as "123°". Formatting uses the
            // default locale.
            String text = String.format("%d°", (int) azimuth);
            azimuthTextView.setText(text);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Each new sample adds only 3%: a reading of 10 against a stored 0 moves the filtered
        // value to 0.3.
        final float alpha = 0.97f;
        synchronized (this) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mGravity[0] = alpha * mGravity[0] + (1 - alpha) * sensorEvent.values[0];
                mGravity[1] = alpha * mGravity[1] + (1 - alpha) * sensorEvent.values[1];
                mGravity[2] = alpha * mGravity[2] + (1 - alpha) * sensorEvent.values[2];
            }

            if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mGeomagnetic[0] = alpha * mGeomagnetic[0] + (1 - alpha) * sensorEvent.values[0];
                mGeomagnetic[1] = alpha * mGeomagnetic[1] + (1 - alpha) * sensorEvent.values[1];
                mGeomagnetic[2] = alpha * mGeomagnetic[2] + (1 - alpha) * sensorEvent.values[2];
            }

            float[] R = new float[9];
            float[] I = new float[9];
            // This returns false when the two vectors cannot define an orientation; the heading
            // and views then keep their last values.
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if (success) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(R, orientation);

                // orientation[0] is the azimuth in radians, from -π to π. A positive (east)
                // declination raises the heading.
                azimuth = (float) Math.toDegrees(orientation[0]);
                if (AppManager.getInstance().isTrueNorth && AppManager.getInstance().geomagneticField != null) {
                    azimuth += AppManager.getInstance().geomagneticField.getDeclination();
                }
                // This maps any value from -360 up to 720 into [0, 360): -30 becomes 330 and 370
                // becomes 10.
                azimuth = (azimuth + 360) % 360;

                adjustArrow();
                adjustText();
            }
        }
    }

    public void setArrowImageView(ImageView arrowImageView) {
        this.arrowImageView = arrowImageView;
    }

    public void setAzimuthTextView(TextView azimuthTextView) {
        this.azimuthTextView = azimuthTextView;
    }

    /**
     * The same listener serves both sensors, and onSensorChanged tells them apart by sensor type.
     */
    public void start() {
        sensorManager.registerListener(this, gsensor,
                SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, msensor,
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }
}
