/*
 * Combines a compass heading with a bubble level. Accelerometer events move a bubble image and an
 * info view inside a square area set by setLeveler. Each successful orientation update also writes
 * roll and pitch as X/Y angles and rotates the arrow and heading text. setZeroForAccelerometer
 * freezes the display and, 100 ms later, takes the current bubble offset and angles as the new
 * zero. resetZeroForAccelerometer clears that zero.
 */
package com.belnevio.compassx.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.belnevio.compassx.NVApplication;
import com.belnevio.compassx.R;

import java.util.Locale;

public class CompassMagnetic implements SensorEventListener {
    private final SensorManager sensorManager;
    private final Sensor gsensor;
    private final Sensor msensor;

    private float[] mGravity = new float[3];
    private float[] mGeomagnetic = new float[3];
    private float azimuth = 0f;
    private float currentAzimuth = 0f;

    /**
     * Latest pitch and roll in degrees. The zero values are subtracted before the X/Y text is
     * shown.
     */
    private float pitch;
    private float roll;
    private float zeroPitch = 0;
    private float zeroRoll = 0;

    /**
     * Bubble offset in pixels recorded at calibration and subtracted from each computed position.
     */
    private float zeroX = 0;
    private float zeroY = 0;

    /**
     * Rest position of the bubble within the level area, in pixels, given through setLeveler.
     */
    private float relativeX;
    private float relativeY;

    private ImageView arrowImageView;
    private TextView azimuthTextView;
    private View layArrow;

    private ImageView imgLeveler;
    private View viewInfo;
    private TextView txtXY;
    /**
     * Pixels moved per unit of filtered gravity, set to cordLength / 20: a 400 px area gives 20 px
     * per unit.
     */
    private float cordScale;

    /**
     * Last computed bubble offsets, kept even while display is frozen so calibration can capture
     * them.
     */
    private float translationX = 0;
    private float translationY = 0;

    private int cordLength; //水平仪区域的边长

    /**
     * False only during the 100 ms calibration wait. Offsets are still computed but the bubble and
     * X/Y text stay still.
     */
    private boolean allowTranslation = true;


    public CompassMagnetic(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        gsensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        msensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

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

        // The outer layout jumps straight to the final angle without animation. It must be set
        // whenever arrowImageView is, because only the image is null-checked.
        layArrow.setRotation(-currentAzimuth);
    }

    private void adjustText() {
        if (azimuthTextView != null) {
            // Locale.US keeps ASCII digits. Only the appended heading symbol gets the bold font
            // span, so 90.7 gives "90°" followed by the symbol in bold.
            String text = String.format(Locale.US, "%d°", (int) azimuth);
            String headingSymbol = UnitConverter.headingSymbol((int) azimuth);

            SpannableString s = new SpannableString(text + headingSymbol);
            Typeface arialbd = ResourcesCompat.getFont(NVApplication.getContext(), R.font.arialbd);
            s.setSpan(new CustomTypefaceSpan("", arialbd), text.length(), text.length() + headingSymbol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            azimuthTextView.setText(s);
        }
    }

    public float getAzimuth() {
        return azimuth;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        final float alpha = 0.97f;
        synchronized (this) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mGravity[0] = alpha * mGravity[0] + (1 - alpha) * sensorEvent.values[0];
                mGravity[1] = alpha * mGravity[1] + (1 - alpha) * sensorEvent.values[1];
                mGravity[2] = alpha * mGravity[2] + (1 - alpha) * sensorEvent.values[2];

                // The bubble is positioned only after setLeveler has supplied the views and sizes.
                if (imgLeveler != null) {
                    //调整气泡坐标

                    float tempX = 0;
                    //判断-0.3 ~ 0.3
                    if (Math.abs(mGravity[0]) < 0.3) {
                        // A filtered reading within ±0.3 counts as level, and the bubble stays at
                        // its rest position on this axis.
                        tempX = relativeX;
                    } else {
                        // The result is clamped to [0, cordLength - bubble width]. Example: rest
                        // 180 with gravity 2 and scale 20 gives 220.
                        tempX = relativeX + mGravity[0] * cordScale;
                        if (tempX < 0) tempX = 0;
                        if (tempX + imgLeveler.getWidth() > cordLength) {
                            tempX = cordLength - imgLeveler.getWidth();
                        }
                    }

                    float tempY = 0;
                    //判断y轴
                    if (Math.abs(mGravity[1]) < 0.3) {
                        tempY = relativeY;
                    } else {
                        // The y axis subtracts, so a positive reading moves the bubble up; it is
                        // clamped the same way as x.
                        tempY = relativeY - mGravity[1] * cordScale;

                        if (tempY < 0) tempY = 0;
                        if (tempY + imgLeveler.getHeight() > cordLength) {
                            tempY = cordLength - imgLeveler.getHeight();
                        }
                    }

                    // The calibration offsets are subtracted after clamping.
                    tempX -= zeroX;
                    tempY -= zeroY;

                    // The bubble and the info view get the same offset from rest, so they move
                    // together.
                    translationX = tempX - relativeX;
                    translationY = tempY - relativeY;

                    if (allowTranslation) {
                        imgLeveler.setTranslationX(translationX);
                        imgLeveler.setTranslationY(translationY);

                        viewInfo.setTranslationX(translationX);
                        viewInfo.setTranslationY(translationY);
                    }
                }
            }


            if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mGeomagnetic[0] = alpha * mGeomagnetic[0] + (1 - alpha) * sensorEvent.values[0];
                mGeomagnetic[1] = alpha * mGeomagnetic[1] + (1 - alpha) * sensorEvent.values[1];
                mGeomagnetic[2] = alpha * mGeomagnetic[2] + (1 - alpha) * sensorEvent.values[2];
            }

            float[] R = new float[9];
            float[] I = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if (success) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(R, orientation);

                azimuth = (float) Math.toDegrees(orientation[0]);
                if (AppManager.getInstance().isTrueNorth && AppManager.getInstance().geomagneticField != null) {
                    azimuth += AppManager.getInstance().geomagneticField.getDeclination();
                }

                // Roll is shown as X and pitch as Y, each minus its zero: roll 5.3 with zeroRoll
                // 1.0 shows "X 4.3°".
                pitch = (float) Math.toDegrees(orientation[1]);
                roll = (float) Math.toDegrees(orientation[2]);

                if (allowTranslation && txtXY != null) {
                    txtXY.setText(String.format(Locale.US, "X %.1f°\nY %.1f°", roll - zeroRoll, pitch - zeroPitch));
                }

                // Normalising comes after the declination is added, so a corrected heading stays
                // in [0, 360).
                azimuth = (azimuth + 360) % 360;

                adjustArrow();
                adjustText();
            }
        }
    }

    public void resetZeroForAccelerometer() {
        zeroX = 0;
        zeroY = 0;
        zeroPitch = 0;
        zeroRoll = 0;
    }

    public void setArrowImageView(ImageView arrowImageView, View layArrow) {
        this.arrowImageView = arrowImageView;
        this.layArrow = layArrow;
    }

    public void setAzimuthTextView(TextView azimuthTextView) {
        this.azimuthTextView = azimuthTextView;
    }

    /**
     * cordLength is the side of the square level area and sets both the clamp limit and cordScale.
     */
    public void setLeveler(ImageView ivLeveler, View viewInfo, TextView txtXY, int cordLength, float relativeX, float relativeY) {
        this.cordLength = cordLength;
        this.viewInfo = viewInfo;
        this.txtXY = txtXY;
        this.imgLeveler = ivLeveler;
        cordScale = cordLength / 20f;

        this.relativeX = relativeX;
        this.relativeY = relativeY;
    }

    /**
     * The offsets are cleared first, so the translations computed during the wait are uncorrected,
     * and capturing them makes the current tilt read zero. Example: a raw offset of 15 px becomes
     * zeroX 15, so later positions shift back by 15 and read 0. new Handler() binds to the calling
     * thread's Looper, so this must be called on a thread that has one.
     */
    public void setZeroForAccelerometer() {
        resetZeroForAccelerometer();
        allowTranslation = false;

        new Handler().postDelayed(() -> {
            allowTranslation = true;

            zeroX = translationX;
            zeroY = translationY;

            zeroPitch = pitch;
            zeroRoll = roll;

        }, 100);
    }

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
