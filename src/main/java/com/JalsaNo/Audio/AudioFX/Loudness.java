package com.JalsaNo.Audio.AudioFX;

import android.media.audiofx.LoudnessEnhancer;

import com.JalsaNo.Util.Log;

/**
 * One LoudnessEnhancer for the playing audio session. The gain passed in is the speaker boost
 * level ("speakerVol", 0 and up); each level adds GAIN_STEP_MB millibels. Every effect call is
 * guarded, so a device without the effect plays on unboosted.
 */
public class Loudness {
    /**
     * Millibels per speaker boost level: level 2 is +10 dB.
     */
    private static final int GAIN_STEP_MB = 500;
    private static LoudnessEnhancer loudnessEnhancer = null;

    /**
     * Replaces any enhancer held for an earlier session. A level of zero or less leaves the new
     * enhancer disabled.
     */
    public static synchronized void initLoudnessEnhancer(int sessionId, int gain) {
        releaseLoudnessEnhancer();
        try {
            loudnessEnhancer = new LoudnessEnhancer(sessionId);
            loudnessEnhancer.setTargetGain(Math.max(gain, 0) * GAIN_STEP_MB);
            loudnessEnhancer.setEnabled(gain > 0);
            Log.d("PTT", "Loudness init session " + sessionId + " gain " + gain);
        } catch (Throwable ex) {
            loudnessEnhancer = null;
            Log.e("PTT", "Loudness init failed " + ex.getMessage());
        }
    }

    public static synchronized void setLoudnessEnhancerGain(int gain) {
        if (loudnessEnhancer == null)
            return;
        try {
            loudnessEnhancer.setTargetGain(Math.max(gain, 0) * GAIN_STEP_MB);
        } catch (Throwable ex) {
            Log.e("PTT", "Loudness setTargetGain failed " + ex.getMessage());
        }
    }

    public static synchronized void setEnabled(boolean enabled) {
        if (loudnessEnhancer == null)
            return;
        try {
            loudnessEnhancer.setEnabled(enabled);
        } catch (Throwable ex) {
            Log.e("PTT", "Loudness setEnabled failed " + ex.getMessage());
        }
    }

    public static synchronized void releaseLoudnessEnhancer() {
        if (loudnessEnhancer == null)
            return;
        try {
            loudnessEnhancer.release();
        } catch (Throwable ex) {
            Log.e("PTT", "Loudness release failed " + ex.getMessage());
        }
        loudnessEnhancer = null;
    }
}
