/*
 * Same pattern for the gyroscope: one shared listener, registered at the UI delay rate when a
 * sensor manager and gyroscope exist, holding the latest three-axis reading for getValues.
 */
package com.rentatix.aurasmasdk.sensorsmeasurements;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class GyroscopeSensor implements SensorEventListener {
    private static volatile GyroscopeSensor instance;

    private final Sensor sensor;
    private final SensorManager sensorManager;
    private float[] values = {0, 0, 0};

    private GyroscopeSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) : null;

        if(sensor != null)
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Double-checked locking on the volatile field; the first caller's context is the one kept.
     */
    public static GyroscopeSensor getInstance(Context context) {
        if (instance == null) {
            synchronized (GyroscopeSensor.class) {
                if (instance == null) {
                    instance = new GyroscopeSensor(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Stores a copy, so arrays already returned by getValues never alias the event's array.
        values = event.values.clone();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    public final float[] getValues() {
        return values;
    }

    /**
     * The argument must be non-null since its fields are read; the shared instance is cleared
     * whichever object is passed.
     */
    public static void release(GyroscopeSensor gyroscope) {
        if (gyroscope.sensorManager != null && gyroscope.sensor!=null) {
            gyroscope.sensorManager.unregisterListener(gyroscope, gyroscope.sensor);
        }

        instance = null;
    }
}
