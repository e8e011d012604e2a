/*
 * Base for sensor listeners that register and unregister themselves with the system SensorManager.
 * Subclasses choose the sensor through getSensorType and receive readings through the
 * SensorEventListener callbacks. The sensor field doubles as the running flag that start and stop
 * read and update.
 */
package com.renvozo.library.camera.component.focusmanager.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.annotation.AnyThread;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

public abstract class BaseSensorListener implements SensorEventListener {

    /**
     * Set by start and cleared by stop; start treats a non-null value as already registered.
     */
    private Sensor sensor;
    private SensorManager sensorManager;
    private Context context;

    BaseSensorListener(@NonNull Context context) {
        this.context = context;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @CallSuper
    @AnyThread
    public void start() {
        //如果运行，停止监听
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(getSensorType());
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        } else {
            // Calling start while registered unregisters instead, so repeated start calls
            // alternate between listening and stopped.
            stop();
        }
    }

    @CallSuper
    @AnyThread
    public void stop() {
        //如果运行，停止监听
        if (sensor != null && sensorManager != null) {
            sensorManager.unregisterListener(this, sensor);
        }
        if (sensor != null) {
            sensor = null;
        }
    }
    abstract int getSensorType();
}
