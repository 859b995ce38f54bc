package com.JalsaNo.Audio.AudioFX;

import android.media.audiofx.NoiseSuppressor;

import com.JalsaNo.Util.Log;

/**
 * One platform NoiseSuppressor attached to an audio session.
 */
public class NoiseSuppressors {
    private static NoiseSuppressor noiseSuppressor = null;

    /**
     * Creates the effect for the session, replacing an earlier one, and sets it on or off.
     * Returns false when the device has no noise suppressor or it cannot be created.
     */
    public static synchronized boolean initNS(int sessionId, boolean enabled) {
        release();
        try {
            if (!NoiseSuppressor.isAvailable()) {
                Log.d("PTT", "NoiseSuppressor not available");
                return false;
            }
            noiseSuppressor = NoiseSuppressor.create(sessionId);
            if (noiseSuppressor == null)
                return false;
            noiseSuppressor.setEnabled(enabled);
            return true;
        } catch (Throwable ex) {
            noiseSuppressor = null;
            Log.e("PTT", "NoiseSuppressor init failed " + ex.getMessage());
            return false;
        }
    }

    public static synchronized void setEnabled(boolean enabled) {
        if (noiseSuppressor == null)
            return;
        try {
            noiseSuppressor.setEnabled(enabled);
        } catch (Throwable ex) {
            Log.e("PTT", "NoiseSuppressor setEnabled failed " + ex.getMessage());
        }
    }

    private static void release() {
        if (noiseSuppressor == null)
            return;
        try {
            noiseSuppressor.release();
        } catch (Throwable ex) {
            Log.e("PTT", "NoiseSuppressor release failed " + ex.getMessage());
        }
        noiseSuppressor = null;
    }
}
