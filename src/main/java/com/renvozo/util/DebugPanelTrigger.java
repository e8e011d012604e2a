/*
 * Listens to the accelerometer between start and stop, and calls the callback on a strong shake at
 * most once per second.
 */
package com.renvozo.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：加速度超过阈值时回调，用来唤出调试面板。
 */
public class DebugPanelTrigger implements SensorEventListener {

    /** 去掉重力后的加速度阈值（m/s²） */
    private static final float SHAKE_THRESHOLD = 15f;
    /** 两次触发的最小间隔 */
    private static final long MIN_INTERVAL_MS = 1000;

    public interface Callback {
        void onTrigger();
    }

    private final SensorManager sensorManager;
    private Callback callback;
    private long lastTriggerTime;

    public DebugPanelTrigger(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start(Callback callback) {
        this.callback = callback;
        // On a device without an accelerometer nothing is registered, so the callback never fires.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
        // Events still in flight after this see a null callback and are ignored.
        callback = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // At rest the vector length is about gravity, so force is near 0. A reading of (20, 15, 5)
        // gives about 25.5 - 9.8 = 15.7, which is above the threshold.
        double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        // lastTriggerTime starts at 0, so the first shake always passes the interval test; it
        // advances only when a callback runs.
        if (force > SHAKE_THRESHOLD && now - lastTriggerTime > MIN_INTERVAL_MS && callback != null) {
            lastTriggerTime = now;
            callback.onTrigger();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
