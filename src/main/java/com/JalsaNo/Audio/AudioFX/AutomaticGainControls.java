package com.JalsaNo.Audio.AudioFX;

import android.media.audiofx.AutomaticGainControl;

import com.JalsaNo.Util.Log;

/**
 * One platform AutomaticGainControl attached to an audio session.
 */
public class AutomaticGainControls {
    private static AutomaticGainControl automaticGainControl = null;

    /**
     * Creates the effect for the session, replacing an earlier one, and sets it on or off.
     * Returns false when the device has no gain control or it cannot be created.
     */
    public static synchronized boolean initAutomaticGainControl(int sessionId, boolean enabled) {
        release();
        try {
            if (!AutomaticGainControl.isAvailable()) {
                Log.d("PTT", "AutomaticGainControl not available");
                return false;
            }
            automaticGainControl = AutomaticGainControl.create(sessionId);
            if (automaticGainControl == null)
                return false;
            automaticGainControl.setEnabled(enabled);
            return true;
        } catch (Throwable ex) {
            automaticGainControl = null;
            Log.e("PTT", "AutomaticGainControl init failed " + ex.getMessage());
            return false;
        }
    }

    public static synchronized void setEnabled(boolean enabled) {
        if (automaticGainControl == null)
            return;
        try {
            automaticGainControl.setEnabled(enabled);
        } catch (Throwable ex) {
            Log.e("PTT", "AutomaticGainControl setEnabled failed " + ex.getMessage());
        }
    }

    private static void release() {
        if (automaticGainControl == null)
            return;
        try {
            automaticGainControl.release();
        } catch (Throwable ex) {
            Log.e("PTT", "AutomaticGainControl release failed " + ex.getMessage());
        }
        automaticGainControl = null;
    }
}
