/*
 * Keeps one process-wide accelerometer listener whose latest three-axis reading is exposed through
 * getValues. Construction registers it at the UI delay rate when the device has a sensor manager
 * and an accelerometer. Release unregisters it and clears the shared instance, so the next
 * getInstance builds a new one.
 */
package com.rentatix.aurasmasdk.sensorsmeasurements;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class AccelerometerSensor implements SensorEventListener {
    private static volatile AccelerometerSensor instance;

    private final Sensor sensor;
    private final SensorManager sensorManager;
    private float[] values = {0, 0, 0};

    private AccelerometerSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // With no sensor manager or no accelerometer, nothing registers and getValues keeps
        // returning the initial zeros.
        sensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
        if(sensor != null)
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public static AccelerometerSensor getInstance(Context context) {
        if (instance == null) {
            synchronized (AccelerometerSensor.class) {
                if (instance == null) {
                    instance = new AccelerometerSensor(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Replaced with a fresh copy rather than filled in place, so an array already returned by
        // getValues keeps its old reading.
        values = event.values.clone();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    public final float[] getValues() {
        return values;
    }

    public static void release(AccelerometerSensor accelerometer) {
        if (accelerometer.sensorManager != null && accelerometer.sensor!=null) {
            accelerometer.sensorManager.unregisterListener(accelerometer, accelerometer.sensor);
        }

        instance = null;
    }
}
