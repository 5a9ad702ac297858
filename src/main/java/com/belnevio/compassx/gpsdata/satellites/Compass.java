/*
 * Turns accelerometer and magnetometer readings into a compass heading in degrees and passes each
 * new value to one registered listener. start registers this object for both sensors and stop
 * unregisters it. Between those calls, each sensor event smooths the matching vector and rebuilds
 * the rotation matrix from both vectors. It then reports the azimuth, shifted by the declination
 * held in AppManager when true north is selected and a field is present.
 */
package com.belnevio.compassx.gpsdata.satellites;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.belnevio.compassx.utils.AppManager;

public class Compass implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor gsensor;
    private Sensor msensor;

    /**
     * These are the filtered sensor vectors. Both start at zero, and each is updated only by
     * events from its own sensor type.
     */
    private float[] mGravity = new float[3];
    private float[] mGeomagnetic = new float[3];
    private float azimuth;

    /**
     * The rotation and inclination matrices are reused on every event rather than allocated each
     * time.
     */
    private float[] R = new float[9];
    private float[] I = new float[9];

    private CompassListener listener;

    public Compass(Context c){
        sensorManager = ( SensorManager ) c.getSystemService( Context.SENSOR_SERVICE );
        gsensor = sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
        msensor = sensorManager.getDefaultSensor( Sensor.TYPE_MAGNETIC_FIELD );
    }

    public void start(){
        sensorManager.registerListener(this, gsensor,
                SensorManager.SENSOR_DELAY_GAME );
        sensorManager.registerListener(this, msensor,
                SensorManager.SENSOR_DELAY_GAME );
    }

    public void stop(){
        sensorManager.unregisterListener(this );
    }

    public void setListener(CompassListener l){
        listener = l;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event){
        // Locks the filter state and azimuth so that two calls cannot interleave their updates.
        synchronized (this){
            // Low-pass filter weight: each reading contributes only 3%. For example, a steady
            // reading of 10 on one axis moves a zero value to 0.3 after one event and to about 2.6
            // after ten events.
            final float alpha = 0.97f;
            if( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
                mGravity[0] = alpha * mGravity[0] + ( 1 - alpha )
                        * event.values[0];
                mGravity[1] = alpha * mGravity[1] + ( 1 - alpha )
                        * event.values[1];
                mGravity[2] = alpha * mGravity[2] + ( 1 - alpha )
                        * event.values[2];
            }
            if( event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
                mGeomagnetic[0] = alpha * mGeomagnetic[0] + ( 1 - alpha )
                        * event.values[0];
                mGeomagnetic[1] = alpha * mGeomagnetic[1] + ( 1 - alpha )
                        * event.values[1];
                mGeomagnetic[2] = alpha * mGeomagnetic[2] + ( 1 - alpha )
                        * event.values[2];
            }
            // Runs after either sensor updates, so the heading uses the latest filtered pair. A
            // false result skips the rest, and the listener hears nothing for that event.
            boolean success = SensorManager.getRotationMatrix( R, I, mGravity,
                    mGeomagnetic );
            if( success ){
                float orientation[] = new float[3];
                SensorManager.getOrientation( R, orientation );

                azimuth = (float) Math.toDegrees( orientation[0] ); // orientation contains: azimuth, pitch and roll

                if (AppManager.getInstance().isTrueNorth && AppManager.getInstance().geomagneticField!=null) {
                    azimuth += AppManager.getInstance().geomagneticField.getDeclination(); // converts magnetic north into true north
                }
                // Wraps the value into 0 to 360. A raw -90 becomes 270, and -178 with a
                // declination of -5 becomes -183 + 360 = 177.
                azimuth = (azimuth + 360) % 360;

                // The listener is called while the lock is held. When no listener is set, the
                // heading is still kept in azimuth.
                if( listener != null ){
                    listener.onNewAzimuth( azimuth );
                }
            }
        }
    }

    public interface CompassListener{
        void onNewAzimuth(float azimuth);
    }
}
