/*
 * Watches the accelerometer and opens TriggerDialog when the device is shaken hard enough. init
 * stores the context and threshold the listener reads, then looks up the sensor and registers
 * sensorListener through Helios-hooked wrappers. The listener compares each accepted reading with
 * the previous one kept in lastX/Y/Z and turns the change into a speed checked against threshold.
 * All of this state lives in one process-wide instance reached through getInstance.
 */
package com.bytedance.crashtrigger.shake;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.util.Pair;

import com.bytedance.crashtrigger.config.CrashConfig;
import com.bytedance.crashtrigger.view.TriggerDialog;
import com.bytedance.helios.sdk.HeliosHook;

public class ShakeDetector {

    private SensorManager sensorManager;
    private Sensor sensor;
    public Vibrator vibrator;
    public Context context;
    /**
     * Overwritten by config.threshold in init; higher values need a harder shake.
     */
    public int threshold = 66;

    /**
     * The instance is created when Holder is first loaded, that is, on the first getInstance call,
     * and class initialization runs only once.
     */
    private static class Holder {
        public final static ShakeDetector INSTANCE = new ShakeDetector();
    }

    public static ShakeDetector getInstance() {
        return ShakeDetector.Holder.INSTANCE;
    }

    private ShakeDetector() {
    }

    public void init(Context context, CrashConfig config) {
        this.context = context;
        threshold = config.threshold;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Without a sensor service or an accelerometer nothing is registered and no shake is ever
        // detected.
        if (sensorManager != null) {
            sensor = findDefaultSensor(sensorManager, Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor != null) {
            registerSensor(sensorManager, sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    // The call goes through the Helios hook, which may supply the result instead of the system.
    private static Sensor findDefaultSensor(SensorManager sm, int type) {
        HeliosHook.enterApi(100703);
        Pair<Boolean, Sensor> ret = (Pair<Boolean, Sensor>) HeliosHook.preInvoke(sm, new Object[]{type},
                100703, Sensor.class.getCanonicalName(), false, null);
        // When the hook answers, its value is returned and neither getDefaultSensor nor postInvoke
        // runs.
        if (ret.first) {
            return ret.second;
        }
        Sensor result = sm.getDefaultSensor(type);
        HeliosHook.postInvoke(result, sm, new Object[]{type},
                100703, "com_bytedance_crashtrigger_tool_Shake_android_hardware_SensorManager_getDefaultSensor(Landroid/hardware/SensorManager;I)Landroid/hardware/Sensor;");
        return result;
    }

    private static boolean registerSensor(SensorManager sm, SensorEventListener listener, Sensor sensor, int samplingPeriodUs) {
        HeliosHook.enterApi(100700);
        Pair<Boolean, Boolean> ret = (Pair<Boolean, Boolean>) HeliosHook.preInvoke(sm, new Object[]{listener, sensor, samplingPeriodUs},
                100700, "boolean", false, null);
        // As in findDefaultSensor, a hooked answer skips registerListener, so the listener may
        // never be attached.
        if (ret.first) {
            return ret.second;
        }
        boolean result = sm.registerListener(listener, sensor, samplingPeriodUs);
        HeliosHook.postInvoke(result, sm, new Object[]{listener, sensor, samplingPeriodUs},
                100700, "com_bytedance_crashtrigger_tool_Shake_android_hardware_SensorManager_registerListener(Landroid/hardware/SensorManager;Landroid/hardware/SensorEventListener;Landroid/hardware/Sensor;I)Z");
        return result;
    }

    public float lastX;
    public float lastY;
    public float lastZ;
    public long lastEventTime;

    private SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            long curTime = System.currentTimeMillis();
            long diffTime = curTime - lastEventTime;
            // Events closer than 30 ms to the last one are dropped; lastEventTime is updated only
            // past this check, so the gap is measured from the last event actually processed.
            if (diffTime < 30) return;
            lastEventTime = curTime;

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // The first event compares against zeros with a diffTime of the whole epoch time, so
            // its speed is near zero and it cannot trigger.
            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;
            lastX = x;
            lastY = y;
            lastZ = z;

            // Change in acceleration per millisecond, times 100: a change of length 20 over 30 ms
            // gives 20 / 30 * 100 ≈ 66.7, which passes the default threshold of 60.
            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / diffTime * 100;
            if (speed >= threshold) {
                vibrator.vibrate(200);
                Intent intent = new Intent(context, TriggerDialog.class);
                // The stored context may not be an Activity, and starting an activity from a
                // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
}
