package com.hassanjamil.hqibla;

// Stand-in for the Compass class of the hqibla library (no registry serves it here), written from
// the callers in this app: the heading from the accelerometer and the magnetometer.

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class Compass implements SensorEventListener {

    public interface CompassListener {
        void onNewAzimuth(float azimuth);
    }

    // Weight of the previous reading in the low-pass filter.
    private static final float ALPHA = 0.9f;

    private final SensorManager sensorManager;
    private final Sensor gsensor;
    private final Sensor msensor;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity, hasGeomagnetic;
    private CompassListener listener;

    public Compass(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        gsensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        msensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void setListener(CompassListener listener) {
        this.listener = listener;
    }

    public void start(Context context) {
        if (gsensor != null)
            sensorManager.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_GAME);
        if (msensor != null)
            sensorManager.registerListener(this, msensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            smooth(gravity, event.values, hasGravity);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            smooth(geomagnetic, event.values, hasGeomagnetic);
            hasGeomagnetic = true;
        } else {
            return;
        }
        if (!hasGravity || !hasGeomagnetic)
            return;

        float[] r = new float[9];
        float[] i = new float[9];
        if (SensorManager.getRotationMatrix(r, i, gravity, geomagnetic)) {
            float[] orientation = new float[3];
            SensorManager.getOrientation(r, orientation);
            float azimuth = ((float) Math.toDegrees(orientation[0]) + 360) % 360;
            if (listener != null)
                listener.onNewAzimuth(azimuth);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static void smooth(float[] out, float[] in, boolean hasPrevious) {
        for (int k = 0; k < 3; k++)
            out[k] = hasPrevious ? ALPHA * out[k] + (1 - ALPHA) * in[k] : in[k];
    }
}
