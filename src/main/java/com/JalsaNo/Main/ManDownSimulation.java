package com.JalsaNo.Main;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.JalsaNo.Main.AccessRight.UserAccessRightsProvider;
import com.JalsaNo.Util.Log;

/**
 * Man-down detection from the accelerometer, for users whose access rights allow it while signed
 * in. A fall is a free fall followed within a second by an impact, then the device lying still.
 * The man-down sensitivity right (0 to 2) lowers the impact needed. When a fall is detected the
 * core is told a man-down is raised and UI alarm 30 is set for the man-down grace time; when it
 * fires, AlarmManagerUI sends the SOS. Moving again within the grace time withdraws the man-down.
 */
public class ManDownSimulation implements SensorEventListener {
    private static final String TAG = "PTT";
    /** Acceleration below this share of gravity counts as free fall. */
    private static final float FREE_FALL_G = 0.4f;
    /** The impact needed, in g, by sensitivity 0, 1 and 2. */
    private static final float[] IMPACT_G = {2.5f, 2.0f, 1.6f};
    /** The impact must come within this time of the free fall. */
    private static final long IMPACT_WINDOW_MS = 1000;
    /** After the impact the device may still bounce for this long. */
    private static final long SETTLE_MS = 1500;
    /** Then it must lie still for this long. */
    private static final long STILL_MS = 5000;
    /** Still means within this many g of gravity alone. */
    private static final float STILL_TOLERANCE_G = 0.2f;
    /** While a man-down is raised, this much off gravity counts as the user moving again. */
    private static final float MOVE_G = 0.5f;
    private static final int MAN_DOWN_ALARM = 30;

    private final MTService service;
    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private long freeFallAt = 0;
    private long impactAt = 0;
    private long stillSince = 0;
    private boolean raised = false;

    public ManDownSimulation(MTService service, SensorManager sensorManager) {
        this.service = service;
        this.sensorManager = sensorManager;
        this.accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * False when the device has no accelerometer, so man-down cannot be detected.
     */
    public boolean hasSensorListInTheDevice() {
        return accelerometer != null;
    }

    /**
     * Stops listening and withdraws a man-down whose alarm has not fired yet.
     */
    public void stopSimulation() {
        if (accelerometer != null) {
            sensorManager.unregisterListener(this);
        }
        if (raised && MTService.isManDownAlramStarted) {
            withdrawManDown();
        }
        resetFall();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        if (!MTService.isCoreSigninSuccess || !UserAccessRightsProvider.getManDown().isManDownAllow()) {
            resetFall();
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float g = (float) Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = SystemClock.elapsedRealtime();

        if (raised) {
            if (!MTService.isManDownAlramStarted) {
                // The alarm fired and the SOS went out: watch for the next fall.
                raised = false;
                resetFall();
            } else if (Math.abs(g - 1f) > MOVE_G) {
                withdrawManDown();
            }
            return;
        }

        if (impactAt > 0) {
            if (Math.abs(g - 1f) > STILL_TOLERANCE_G) {
                if (now - impactAt > SETTLE_MS) {
                    // Moving again after the fall: the user is up.
                    resetFall();
                } else {
                    stillSince = now;
                }
            } else if (now - stillSince >= STILL_MS) {
                raiseManDown();
            }
            return;
        }

        if (g < FREE_FALL_G) {
            freeFallAt = now;
        } else if (freeFallAt > 0) {
            if (now - freeFallAt > IMPACT_WINDOW_MS) {
                freeFallAt = 0;
            } else if (g >= impactThreshold()) {
                Log.v(TAG, "ManDown: impact of " + g + "g after free fall");
                impactAt = now;
                stillSince = now;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private float impactThreshold() {
        int sensitivity = UserAccessRightsProvider.getManDownSensitivity().getSensitiveSize();
        return IMPACT_G[Math.max(0, Math.min(sensitivity, IMPACT_G.length - 1))];
    }

    private void resetFall() {
        freeFallAt = 0;
        impactAt = 0;
        stillSince = 0;
    }

    private void raiseManDown() {
        int graceTime = UserAccessRightsProvider.getManDownGraceTime().getManDownGraceTime();
        Log.v(TAG, "ManDown: raised, SOS in " + graceTime + " ms");
        raised = true;
        resetFall();
        MTService.isManDownRaise = true;
        MTService.isManDownAlramStarted = true;
        JalsaNoMain main = JalsaNoMain.getInstance();
        if (main != null) {
            main.coreManDOwn(true);
        }
        service.startUIAlarm(MAN_DOWN_ALARM, graceTime, 0, false);
    }

    private void withdrawManDown() {
        Log.v(TAG, "ManDown: withdrawn, the user moves");
        raised = false;
        service.cancelUIAlarm(MAN_DOWN_ALARM);
        MTService.isManDownAlramStarted = false;
        MTService.isManDownRaise = false;
        JalsaNoMain main = JalsaNoMain.getInstance();
        if (main != null) {
            main.coreManDOwn(false);
        }
    }
}
