package com.JalsaNo.Audio;

import android.content.Context;
import android.media.AudioManager;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.Util.Log;

/**
 * Process-wide wrapper around the platform AudioManager for PTT audio: speaker routing, Bluetooth
 * SCO, audio mode, focus and the volume of the PTT stream. MTService hands it the AudioManager in
 * onCreate; before that it takes one from the application context.
 */
public class theAudioManager {
    /**
     * The hidden AudioManager.STREAM_BLUETOOTH_SCO; MTService builds its Bluetooth players and
     * tone pool on it too.
     */
    private static final int STREAM_BLUETOOTH_SCO = 6;

    private static theAudioManager theInst = null;
    private AudioManager audioManager = null;

    private theAudioManager() {
    }

    public static synchronized theAudioManager getAudioManager() {
        if (theInst == null)
            theInst = new theAudioManager();
        if (theInst.audioManager == null) {
            try {
                theInst.audioManager = (AudioManager) JalsaNoApplication.Companion.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            } catch (Exception e) {
                Log.e("PTT", "theAudioManager no application context yet " + e.getMessage());
            }
        }
        return theInst;
    }

    public void Init(AudioManager audioManager) {
        this.audioManager = audioManager;
        Log.v("PTT", getClass().getSimpleName() + " Init");
    }

    /**
     * The stream PTT audio uses with the speaker off: Bluetooth SCO while SCO is on, otherwise the
     * voice-call stream.
     */
    public static int GetStreamType() {
        theAudioManager manager = getAudioManager();
        if (manager.GetSCO())
            return STREAM_BLUETOOTH_SCO;
        return AudioManager.STREAM_VOICE_CALL;
    }

    public void SetSpeaker(boolean on) {
        if (audioManager == null)
            return;
        Log.v("PTT", getClass().getSimpleName() + " SetSpeaker " + on);
        audioManager.setSpeakerphoneOn(on);
    }

    /**
     * Routes voice to (or away from) the Bluetooth headset; StartSCO opens the audio link itself.
     */
    public void SetSCO(boolean on) {
        if (audioManager == null)
            return;
        Log.v("PTT", getClass().getSimpleName() + " SetSCO " + on);
        audioManager.setBluetoothScoOn(on);
    }

    public boolean GetSCO() {
        return audioManager != null && audioManager.isBluetoothScoOn();
    }

    public void StartSCO(boolean start) {
        if (audioManager == null)
            return;
        Log.v("PTT", getClass().getSimpleName() + " StartSCO " + start);
        try {
            if (start)
                audioManager.startBluetoothSco();
            else
                audioManager.stopBluetoothSco();
        } catch (Exception e) {
            Log.e("PTT", getClass().getSimpleName() + " StartSCO " + e.getMessage());
        }
    }

    /**
     * mode is an AudioManager mode: 0 normal, 2 in call, 3 in communication.
     */
    public void SetMode(int mode) {
        if (audioManager == null)
            return;
        Log.v("PTT", getClass().getSimpleName() + " SetMode " + mode);
        audioManager.setMode(mode);
    }

    public int RequestAudioFocus(AudioManager.OnAudioFocusChangeListener listener, int streamType, int durationHint) {
        if (audioManager == null)
            return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        return audioManager.requestAudioFocus(listener, streamType, durationHint);
    }

    public int abandonAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        if (audioManager == null)
            return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        return audioManager.abandonAudioFocus(listener);
    }

    /**
     * Volume of the stream PTT audio is on now (see GetStreamType).
     */
    public int GetVolume() {
        if (audioManager == null)
            return 0;
        return audioManager.getStreamVolume(GetStreamType());
    }
}
