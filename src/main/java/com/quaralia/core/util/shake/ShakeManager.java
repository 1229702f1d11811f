/*
 * Process-wide shake detector. register looks up the accelerometer through the application
 * context, start attaches this instance as its sensor listener, and each event is turned into a
 * g-force that fires the listener when it passes the threshold and the cool-down has elapsed.
 * unregister detaches the sensor, clears the listener and drops the release hook, so register (if
 * not done yet), setListener and start must all be called again before another shake is reported.
 */
package com.quaralia.core.util.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.quaralia.core.util.manager.ReleaseManager;

/**
 * 摇一摇检测(单例)：register取加速度传感器，start开始监听，加速度超过约2.7g且距上次超过1秒时
 * 回调一次；unregister停止监听。开始监听后页面释放(ReleaseManager.release)时自动停止。
 */
public class ShakeManager implements SensorEventListener {
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    private static final long SHAKE_INTERVAL_MS = 1000;

    private static ShakeManager instance;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private ShakeListener listener;
    private long lastShakeTime;
    private boolean listening;

    /**
     * Added to ReleaseManager only after a successful start, and removed again in unregister.
     */
    private final Runnable releaseHook = new Runnable() {
        @Override
        public void run() {
            unregister();
        }
    };

    public static synchronized ShakeManager getInstance() {
        if (instance == null) {
            instance = new ShakeManager();
        }
        return instance;
    }

    public void register(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    public void start() {
        // A second start while already listening returns here, so the sensor and the release hook
        // are never added twice.
        if (sensorManager == null || accelerometer == null || listening) {
            return;
        }
        listening = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        if (listening) {
            ReleaseManager.getInstance().add(releaseHook);
        }
    }

    public void unregister() {
        if (sensorManager != null && listening) {
            sensorManager.unregisterListener(this);
        }
        listening = false;
        listener = null;
        ReleaseManager.getInstance().remove(releaseHook);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER || listener == null) {
            return;
        }
        // Each axis is divided by standard gravity. A device lying still reads about (0, 0, 9.81),
        // which gives a g-force near 1, far below 2.7.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        long now = System.currentTimeMillis();
        // Within one second of the last shake nothing fires, so one vigorous shake is reported
        // once rather than on every sample.
        if (gForce > SHAKE_THRESHOLD_GRAVITY && now - lastShakeTime > SHAKE_INTERVAL_MS) {
            lastShakeTime = now;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
