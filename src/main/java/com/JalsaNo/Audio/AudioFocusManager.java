/*
 * Coordinates audio focus and the Bluetooth SCO link for push-to-talk audio through one lazily
 * created shared instance. requestAudioFocus cancels any pending release, starts SCO, sets the
 * shared MTService.mAudioFocused flag and asks for transient focus. abandonAudioFocus does not
 * release at once; it schedules the release on the main looper 2000 ms later, so a new request
 * inside that window keeps focus and SCO up. The delayed runnable abandons focus, restores the
 * alarm stream, clears the flag and only then stops SCO. A separate listener reacts to any loss of
 * alarm-stream focus by calling muteAlarmStream or asking for that focus again.
 */
package com.JalsaNo.Audio;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.Main.MTService;
import com.JalsaNo.Util.Log;

public class AudioFocusManager {
    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    private static AudioFocusManager theInst = null;
    AudioManager audioManager = null;
    /**
     * Posted by abandonAudioFocus and run on the main looper 2000 ms later. When the flag is
     * already false it only logs, so a second run finds nothing left to release.
     */
    private Runnable abandonAudioFocusRunnable = new Runnable() {
        public void run() {
            Log.i("PTT", AudioFocusManager.class.getSimpleName() + " running actual abandonAudioFocus");
            if (MTService.mAudioFocused == false) {
                Log.i("PTT", AudioFocusManager.class.getSimpleName() + " not focused abandonAudioFocus so ignoring");
            } else {
                if (Build.VERSION.SDK_INT >= 8) {
                    try {
                        Log.v("PTT", this.getClass().getSimpleName() + AudioFocusManager.class.getSimpleName() + " abandonAudioFocus");
                        theAudioManager.getAudioManager().abandonAudioFocus(audioFocusListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    resetAlarmStream();
                }
                // The flag must be cleared before stopBluetoothSCO, because that method leaves SCO
                // running while the flag is true.
                MTService.mAudioFocused = false;
                stopBluetoothSCO();
            }
        }
    };
    /**
     * Listener passed with the push-to-talk focus requests in muteAlarmStream and
     * requestAudioFocus. A lasting loss goes through the same 2000 ms delay as an explicit
     * release, and any other change is only logged.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            Log.i("PTTAAAA", AudioFocusManager.class.getSimpleName() + " audio focus change : " + focusChange);
            // -2 is AUDIOFOCUS_LOSS_TRANSIENT and -1 is AUDIOFOCUS_LOSS. A transient loss only
            // keeps the flag, since focus comes back when it ends, while a lasting loss schedules
            // the delayed release.
            if (focusChange == -2) {
                // brief loss of audio focus
                Log.i("PTT", AudioFocusManager.class.getSimpleName() + " transient focus loss, keeping focus state");
            } else if (focusChange == -1) {
                // lasting loss of audio focus
                abandonAudioFocus();
            }
        }
    };


    /**
     * On a lasting loss it abandons focus held under its own registration. Other focus changes are
     * ignored.
     */
    AudioManager.OnAudioFocusChangeListener abandonFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        public void onAudioFocusChange(int focusChange) {
            if (focusChange == -1) {
                theAudioManager.getAudioManager().abandonAudioFocus(abandonFocusListener);
            }

        }
    };
    /**
     * Watches the alarm stream: any loss, whether transient, duckable or lasting, goes to
     * handleAlarmFocusLoss, while a gain is only logged.
     */
    AudioManager.OnAudioFocusChangeListener alarmFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                            || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                            || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        Log.v("AUDIO", "loss.............");
                        handleAlarmFocusLoss();
                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        Log.v("AUDIO", "gain.........");
                    }
                }
            };
    /**
     * Alarm volume saved by muteAlarmStream below SDK 8 and restored by resetAlarmStream. A value
     * of 0 means there is nothing to restore.
     */
    private int mInitialVolume = 0;
    /**
     * Service class names checked by isAlarmServiceRunning: the first is matched by exact
     * equality, the second as a substring.
     */
    private static String alamrClass = "com.android.deskclock.alarms.AlarmService";
    private static String alamrClassNormal = "com.sec.android.widgetapp.alarmclock";
    private Handler mHandler = null;
    private final Context mContext;

    /**
     * The context argument is ignored, and the instance is built from the application context
     * instead, so every caller shares one AudioManager and handler.
     */
    public static AudioFocusManager getInstance(Context context) {
        if (theInst == null) {
            theInst = new AudioFocusManager(JalsaNoApplication.Companion.getAppContext());
        }
        return theInst;
    }

    public AudioFocusManager(Context context) {
        audioManager = (AudioManager)JalsaNoApplication.Companion.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        mHandler = new Handler(Looper.getMainLooper());
        mContext = JalsaNoApplication.Companion.getAppContext();

    }

    /**
     * Scans the running services and returns true on the first whose class equals alamrClass. On
     * API 19 and later, for one manufacturer, a class containing alamrClassNormal also counts.
     * Each scanned class name is logged.
     */
    private boolean isAlarmServiceRunning() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            Log.v("PTTAUDIO", "" + service.service.getClassName());

            if (alamrClass.equals(service.service.getClassName())) {
                Log.v("PTTAUDIO", "ITS RUNNING!!");
                return true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                    if (service.service.getClassName().contains(alamrClassNormal)) {
                        Log.v("PTTAUDIO", "ITS RUNNING!!");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Requests transient focus on the alarm stream with alarmFocusListener. The result is only
     * logged, so a refusal changes no state.
     */
    private void requestAlarmFocusGain() {
        final int result = audioManager.requestAudioFocus(alarmFocusListener, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        Log.v("AUDIO", (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) ? "granted........" : "NOT granted........");

    }

    /**
     * Called when alarm focus is lost. While an alarm service is running it calls muteAlarmStream;
     * otherwise it asks for alarm-stream focus again.
     */
    void handleAlarmFocusLoss() {
        if (isAlarmServiceRunning()) {
            muteAlarmStream();

        } else {
            requestAlarmFocusGain();
        }
    }

    /**
     * Debounced release: removing any pending runnable before posting means repeated calls keep
     * pushing the release back. For example, calls at 0 ms and 1500 ms release at 3500 ms.
     */
    public void abandonAudioFocus() {
        if (mHandler == null) {
            Log.i("PTT", AudioFocusManager.class.getSimpleName() + " abandonAudioFocus mhandler null");
        }
        else {
            mHandler.removeCallbacks(abandonAudioFocusRunnable);
            Log.i("PTT", AudioFocusManager.class.getSimpleName() + " abandonAudioFocus delaying : " + 2000);
            mHandler.postDelayed(abandonAudioFocusRunnable, 2000);
        }
    }

    /**
     * On SDK 8 and above it asks the audio-manager wrapper for transient focus on the wrapper's
     * stream type, using audioFocusListener. Below SDK 8 it saves the alarm volume into
     * mInitialVolume and sets that volume to 0.
     */
    public void muteAlarmStream() {
        if (Build.VERSION.SDK_INT >= 8) {
            int result = theAudioManager.getAudioManager().RequestAudioFocus(audioFocusListener, theAudioManager.GetStreamType(), AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            Log.i("PTT", AudioFocusManager.class.getSimpleName() + " RequestAudioFocus Result: " + result);
        } else {
            mInitialVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    /**
     * Cancelling the pending release first lets a request that arrives within the 2000 ms window
     * keep the current focus. SCO is started on every call, but focus is requested and the flag
     * set only when the flag was false beforehand.
     */
    public void requestAudioFocus() {
        if (mHandler != null)
            mHandler.removeCallbacks(abandonAudioFocusRunnable);
        boolean alreadyFocused = MTService.mAudioFocused;
        startBluetoothSCO(true);
        if (alreadyFocused)
            Log.i("PTT", AudioFocusManager.class.getSimpleName() + " already focused requestAudioFocus");
        else {
            MTService.mAudioFocused = true;
            if (Build.VERSION.SDK_INT >= 8) {
                muteAlarmStream();
            } else {
                int result = theAudioManager.getAudioManager().RequestAudioFocus(audioFocusListener, theAudioManager.GetStreamType(), AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                Log.i("PTT", "RequestAudioFocus Result: " + result);
            }
        }
    }

    /**
     * Reverses muteAlarmStream. On SDK 8 and above it abandons focus held by audioFocusListener;
     * below that it restores the saved alarm volume when that volume is nonzero. Exceptions are
     * printed and swallowed.
     */
    public void resetAlarmStream() {
        try {
            if (Build.VERSION.SDK_INT >= 8) {
                audioManager.abandonAudioFocus(audioFocusListener);
            } else {
                if (mInitialVolume != 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, mInitialVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Does nothing unless a Bluetooth headset is connected. Otherwise it enables and starts SCO
     * through the wrapper and passes mode 2 or 0, depending on the argument.
     */
    public void startBluetoothSCO(boolean need_to_have_call_mode) {
        if (Bluetooth.getBT().isBluetoothHeadsetConnected()) {
            Log.i("PTT", AudioFocusManager.class.getSimpleName() + " startBluetoothSCO : need_to_have_call_mode - " + need_to_have_call_mode);
            theAudioManager.getAudioManager().SetSCO(true);
            theAudioManager.getAudioManager().StartSCO(true);
            theAudioManager.getAudioManager().SetMode(need_to_have_call_mode ? 2 : 0);
        }
    }

    /**
     * Leaves SCO running while MTService.mAudioFocused is true, so it only takes effect after the
     * flag has been cleared, as the release runnable does. Teardown stops SCO before resetting the
     * mode and disabling SCO.
     */
    public void stopBluetoothSCO() {
        if (Bluetooth.getBT().isBluetoothHeadsetConnected()) {
            Log.i("PTT", AudioFocusManager.class.getSimpleName() + " stopBluetoothSCO");
            if (MTService.mAudioFocused) {
                Log.i("PTT", AudioFocusManager.class.getSimpleName() + " audio focused, so not stopping bluetooth SCO");
            } else {
                Log.i("PTT", AudioFocusManager.class.getSimpleName() + " stopBluetoothSCO GetSCO true");
                theAudioManager.getAudioManager().StartSCO(false);
                theAudioManager.getAudioManager().SetMode(0);
                theAudioManager.getAudioManager().SetSCO(false);
            }
        }
    }
}
