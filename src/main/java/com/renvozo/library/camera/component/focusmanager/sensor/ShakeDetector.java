/*
 * Turns accelerometer readings into motion start and stop events. Each reading's vector magnitude
 * is compared with the previous one, and a jump above the threshold marks the device as moving. A
 * run of small changes longer than the quiet timeout ends the motion. Results go to the optional
 * ShakeListener given at construction, while registration is handled by the base class start and
 * stop.
 */
package com.renvozo.library.camera.component.focusmanager.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.support.annotation.AnyThread;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 检测震动传感器
 *
 */

public class ShakeDetector extends BaseSensorListener {

    /**
     * 移动阈值：设备在一个重力方向下的移动幅度。
     */
    private final float threshold = 0.399f;

    /**
     * 静止状态：设备在一段时间内没有运动则认为处于静止状态，这个参数定义了这个时间。
     */
    private final long quietTimeout = 2000 /* milliseconds */;

    /**
     * 空闲状态：默认触发移动超时
     */
    private final long idleTimeout = 2000 /* milliseconds */;

    //设置更改监听器
    private ShakeListener listener;

    /**
     * True between an over-threshold reading and the quiet timeout expiring; it gates onMotionStop
     * so the stop event is not repeated.
     */
    private boolean moving = false;
    /**
     * Time of the last over-threshold change; the quiet timeout is measured from here.
     */
    private long lastChangeTime = System.currentTimeMillis();
    // 重力加速度 9.8m/s
    private float lastMagnitude = 9.80665f;

    public ShakeDetector(@NonNull Context context, @Nullable ShakeListener listener) {
        super(context);
        this.listener = listener;
    }

    @MainThread
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float lastMagnitudeNew = lastMagnitude;

        // Magnitude of the acceleration vector, about 9.8 at rest because gravity is included. For
        // example, a previous 9.81 followed by 10.30 gives a delta of 0.49, which is above 0.399,
        // so motion starts.
        lastMagnitude = (float) Math.sqrt((double) (x * x + y * y + z * z));
        float deltaMagnitude = lastMagnitude - lastMagnitudeNew;
        float delta = Math.abs(deltaMagnitude);

        //如果变化超过移动阈值，则认为设备在移动
        if (delta > threshold) {
            // Every over-threshold reading calls onMotionStart again, even while already moving,
            // and pushes back the quiet deadline.
            lastChangeTime = System.currentTimeMillis();
            moving = true;
            if (listener != null) {
                listener.onMotionStart();
            }
        } else if (System.currentTimeMillis() - lastChangeTime > quietTimeout && moving) {
            //如果空闲超时，则被认为静止与超时
            moving = false;
            // Fires once per motion, and only when a reading arrives after more than 2000 ms
            // without a large change.
            if (listener != null) {
                listener.onMotionStop();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @AnyThread
    public interface ShakeListener{
        /**
         * 在终止状态（即静止状态）检测到一段时间的震动
         */
        void onMotionStart();

        /**
         * 震动超时，则认为处于静止状态
         */
        void onMotionStop();
    }

    @Override
    int getSensorType() {
        return Sensor.TYPE_ACCELEROMETER;
    }
}
