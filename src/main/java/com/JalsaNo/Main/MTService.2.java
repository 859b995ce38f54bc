package com.JalsaNo.Main;
import android.app.Service;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import com.JalsaNo.Audio.AudioFocusManager;
import com.JalsaNo.Audio.Bluetooth;
import com.JalsaNo.Audio.MTSoundPool;
import com.JalsaNo.Audio.theAudioManager;
import com.JalsaNo.Bluetooth.BluetoothConnectReceiver;
import com.JalsaNo.Main.AccessRight.UserAccessRightsProvider;
import com.JalsaNo.Manager.FileLogManager;
import com.JalsaNo.UI.MTUIHandler;
import com.JalsaNo.UI.iprs_ui;
import com.JalsaNo.Util.Log;
import com.JalsaNo.Util.MTUtil;
import com.JalsaNo.branding.BrandingManager;
import com.JalsaNo.permission.MTPermissionManager;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.Vector;

public class MTService extends Service {

    private MTController controller;
    static StringBuilder logBuilder;
    static Vector<RowGPSData> gpsDataList = new Vector<RowGPSData>();

    int retryCount = 0;
    Timer timer;
    Timer retryTimer = null;

    private Handler mMainHandler;
    public Handler mChildHandler;

    public static boolean isMainTabsUIShown;

    public static MTService theInst = null;
    public static boolean isCoreInitSuccess = false;
    public static boolean isCoreSigninSuccess = false;

    public static boolean isApprovedByServer = false;
    public static long talkerPriority = 0;
    public static boolean isCurrentCallRunning = false;
    static short currentMicGain;
    static short micGain;

    /**
     * Keeps micGain at 10 or above. If currentMicGain is below micGain, micGain drops straight to
     * 10. Otherwise it drops by 2 and is clamped, so 15 becomes 13 and 11 becomes 10.
     */
    private static void dec_last_mic_gain(int millSecFromLastDecrease) {
        if (currentMicGain < micGain){
            micGain = 10;
        } else {
            micGain -= 1;
            micGain -= 1;
            if (micGain < 10){
                micGain = 10;
            }
        }
    }

    static long lastUpdateTime = 0;

    private int emergency_press;

    private int emergency_release;

    private int low_battery;

    private int im_receive;

    private int end_session;

    private int PTTBeginID;
    private int PTTDormant;
    private int PTTSosIncoming;
    private int PTTBroadcast;
    private int PTTBeginShort;
    private int PTTEnd;
    private int pttRequestCallback;
    private int pttPageMeAlert;
    // Sound ID for User in Emergency
    private int PTTUserInEmergency;

    private int PTTError;

    private int sos_start_tone;

    private int sos_end_tone;

    private int PTTNetworkConnected;
    private int PTTNetworkDisConnected;
    private int PTTGroupCall;

    // Duration of sound for User in Emergency
    private long PTTUserInEmergencyDuration;
    private long PTTSosIncomingDuration;

    private long PTTErrorDuration;

    private long sos_start_duration;

    private long sos_end_duration;

    private long emergency_press_duration;

    private long emergency_release_duration;

    private long PTTNetworkConnectedDuration;
    private long PTTNetworkDisConnectedDuration;
    private long PTTGroupCallDuration;
    private long low_battery_duration;
    private long PTTPageMeAlertDuration;
    private long PTTRequestCallbackDuration;
    private long end_session_duration;
    private long PTTBeginIDDuration;
    private long PTTDormantDuration;
    private long PTTBeginShortDuration;
    private long PTTEndDuration;
    private long PTTBroadcastDuration;
    private long im_receiveDuration;

    private MTSoundPool m_SoundPool = null;
    /**
     * Stores the new log file name before creating the file. commit() writes synchronously, so the
     * name is saved even if file creation then fails. If theInst is null, the resulting exception
     * is caught and only logged.
     */
    public static void createNewFileForNewUser(long fileSize) {

        try {
            SharedPreferences.Editor editor = theInst.preferences.edit();
            String fileName = "";

            Calendar cal = Calendar.getInstance();
            // Locale.US keeps the month abbreviation the same on every device language. Hyphens
            // separate the time fields, so the name contains no ':'.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH-mm-ss.SSS", Locale.US);
            String dateTime = sdf.format(cal.getTime());
            fileName = Build.MODEL + "(" + dateTime + ")" + "_detailLog";

            editor.putString("_detailLogFileName", fileName);
            editor.commit();
            FileLogManager.getInstance().createFileLogWithDirectory(MTService.theInst, fileName, fileSize);

        } catch (Exception ex) {
            Log.e("#exc", ex.toString());
        }
    }

    private int mPlayingStreamID = 0;
    /**
     * The argument selects a tone; it is not a length. Any value not listed below falls through to
     * the error tone. The return value is the chosen tone's duration, or 0 when nothing is played.
     */
    private long PlaySoundFromRes(int duration) {
        if (JalsaNoMain.getInstance() != null) {
            // The returns of 0 below mean no tone was started, so callers should not wait on one.
            if (MTUtil.isGSmCallInProgress(this)) {
                return 0;
            }
        }
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if ((am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) || (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)) {
            return 0;
        }
        if (iprs_ui.state == 8) {
            return 0;
        }
        Log.v("PTT", getClass().getSimpleName() + " PlaySound " + duration);
        int soundID;
        long sound_duration = 0;
        // The sound pool may not exist yet; nothing is played and nothing is scheduled.
        if (m_SoundPool == null)
            return 0;

        boolean incomingFlag = preferences.getBoolean("insessionpttAlert_receive", BrandingManager.getBranding().defaultInSessionFlagValue());
        boolean outgoingFlag = preferences.getBoolean("insessionpttAlert_press", BrandingManager.getBranding().defaultInSessionFlagValue());
        switch (duration) {
            case 1:
            case 2:
                // The outgoing start tone is suppressed only when branding hides the in-session
                // PTT setting and the user's outgoing flag is off.
                if(BrandingManager.getBranding().getInSessionPttVisibility() == 0 && !outgoingFlag) {
                    return 0;
                }
                if ((JalsaNoMain.mCurrentSessionType == 7) || (JalsaNoMain.mCurrentSessionType == 6)) {
                    soundID = PTTDormant;
                    sound_duration = PTTDormantDuration;
                } else {
                    soundID = PTTBeginID;
                    sound_duration = PTTBeginIDDuration;
                }
                // On models whose name contains "s5690", audio event 4 is raised before the tone
                // is chosen.
                if (Build.MODEL.toLowerCase().contains("s5690")) {
                    coreAsyncCBFuncStaticCall(4, true);
                }
                break;
            case 5:
                if (talkerPriority == 29L) {
                    soundID = PTTUserInEmergency;
                    sound_duration = PTTUserInEmergencyDuration;
                } else {
                    soundID = PTTBeginShort;
                    sound_duration = PTTBeginShortDuration;
                }
                break;

            case 6:
                if(BrandingManager.getBranding().getInSessionPttVisibility() == 0 && !incomingFlag) {
                    return 0;
                }
                VibrateForDisablePTT();
                // The mute-emergency right is checked before talkerPriority, so with it set an
                // emergency talker still gets the short begin tone.
                if(UserAccessRightsProvider.getMuteEmergencyIncomingPttTone().getIsMuteEmergencyIncomingPttTone()){
                    soundID = PTTBeginShort;
                    sound_duration = PTTBeginShortDuration;
                }else if (talkerPriority == 29L) {
                    soundID = PTTUserInEmergency;
                    sound_duration = PTTUserInEmergencyDuration;
                } else if ((JalsaNoMain.mCurrentSessionType == 7) || (JalsaNoMain.mCurrentSessionType == 6)) {
                    soundID = PTTDormant;
                    sound_duration = PTTDormantDuration;
                } else if ((JalsaNoMain.mCurrentSessionType == 10) || (JalsaNoMain.mCurrentSessionType == 11)) {
                    soundID = PTTBroadcast;
                    sound_duration = PTTBroadcastDuration;
                } else {
                    soundID = PTTBeginShort;
                    sound_duration = PTTBeginShortDuration;
                }
                break;
            case 3:
                if(!BrandingManager.getBranding().inSessionEndTalkToneOn() && !outgoingFlag) {
                    return 0;
                }
                if ((JalsaNoMain.mCurrentSessionType == 7) || (JalsaNoMain.mCurrentSessionType == 6)) {
                    soundID = PTTDormant;
                    sound_duration = PTTDormantDuration;
                } else {
                    soundID = PTTEnd;
                    sound_duration = PTTEndDuration;
                }
                break;
            case 7:
                // This tone is skipped only when all three conditions hold: no end tone in
                // branding, hidden setting, and the incoming flag off.
                if(!BrandingManager.getBranding().inSessionEndToneOn() && BrandingManager.getBranding().getInSessionPttVisibility() == 0 && !incomingFlag) {
                    return 0;
                }
                if(UserAccessRightsProvider.getMuteEmergencyIncomingPttTone().getIsMuteEmergencyIncomingPttTone()){
                    soundID = PTTBeginShort;
                    sound_duration = PTTBeginShortDuration;
                }else if (talkerPriority == 29L) {
                    soundID = PTTUserInEmergency;
                    sound_duration = PTTUserInEmergencyDuration;
                } else if ((JalsaNoMain.mCurrentSessionType == 7) || (JalsaNoMain.mCurrentSessionType == 6)) {
                    soundID = PTTDormant;
                    sound_duration = PTTDormantDuration;
                } else {
                    soundID = PTTEnd;
                    sound_duration = PTTEndDuration;
                }
                break;
            case 9:
                Log.v("PTT", "Incoming Alert");
                soundID = pttRequestCallback;
                sound_duration = PTTRequestCallbackDuration;
                break;
            case 10:
                Log.v("PTT", "Page me alert");
                soundID = pttPageMeAlert;
                sound_duration = PTTPageMeAlertDuration;
                break;
            case 11:
                if (UserAccessRightsProvider.getVibrateOnCall().needToVibrateOnCall()) {
                    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
                }

                soundID = PTTDormant;
                sound_duration = PTTDormantDuration;

                break;
            case 12:
                // While the main tabs show an active call group, or a call is running, an incoming
                // IM only vibrates. It then returns 300 without touching the sound pool, the
                // speaker or the delayed runnable.
                if ((isMainTabsUIShown == true &&
                        JalsaNoMain.coreGetCurrentCallGroupIndexStaticCall() != -1) ||
                        isCurrentCallRunning == true) {
                    vibrate();
                    return 300;

                }

                soundID = im_receive;
                sound_duration = im_receiveDuration;
                break;
            case 14:
                soundID = PTTSosIncoming;
                sound_duration = PTTSosIncomingDuration;
                break;
            case 15:
                soundID = sos_start_tone;
                sound_duration = sos_start_duration;
                break;
            case 16:
                soundID = sos_end_tone;
                sound_duration = sos_end_duration;
                break;
            case 17:
                soundID = emergency_press;
                sound_duration = emergency_press_duration;
                break;
            case 18:
                soundID = emergency_release;
                sound_duration = emergency_release_duration;
                break;
            case 19:
                soundID = PTTNetworkConnected;
                sound_duration = PTTNetworkConnectedDuration;
                break;
            case 20:
                soundID = PTTNetworkDisConnected;
                sound_duration = PTTNetworkDisConnectedDuration;
                break;
            case 21:
                soundID = PTTGroupCall;
                sound_duration = PTTGroupCallDuration;
                break;
            case 22:
                soundID = low_battery;
                sound_duration = low_battery_duration;
                break;
            case 23:
                soundID = end_session;
                sound_duration = end_session_duration;
                break;
            default:
                soundID = PTTError;
                sound_duration = PTTErrorDuration;
        }
        boolean isBluetoothRequired;
        // The flag starts from the "isSpeakerOn" preference. When Bluetooth is available it is
        // forced to false and passed to startBluetoothSCO, which runs only if Bluetooth permission
        // is granted.
        isBluetoothRequired = preferences.getBoolean("isSpeakerOn", true);
        if (Bluetooth.getBT().isAvailable()) {
            isBluetoothRequired = false;
            Log.i("PTT", "playsoundfromRes startBluetoothSCO : " + isBluetoothRequired);

            if (MTPermissionManager.INSTANCE.checkBlueToothPermission()) {
                AudioFocusManager.getInstance(getApplication()).startBluetoothSCO(isBluetoothRequired);
            }
        } else {
            switch (duration) {
                case 9:
                case 10:
                case 12:
                    // For tones 9, 10 and 12, the speaker is changed only when the preference is
                    // off. It is set off now and again after 700 ms on a separate thread. With the
                    // preference on, routing is left as it is.
                    if (!isBluetoothRequired) {
                        theAudioManager.getAudioManager().SetSpeaker(isBluetoothRequired);
                        Thread background = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // An interrupt only shortens the wait; the speaker is still
                                    // set off.
                                    Thread.sleep(700);
                                } catch (InterruptedException e) {}
                                theAudioManager.getAudioManager().SetSpeaker(false);
                            }

                        });
                        background.start();
                    }
                    break;
                default:
                    // All other tones route to the speaker according to the preference.
                    theAudioManager.getAudioManager().SetSpeaker(isBluetoothRequired);
                    break;
            }
        }


        if (m_SoundPool == null)
            return 0;
        // Stops whatever the previous call started, so a new tone never overlaps the last one.
        // Before the first playback mPlayingStreamID is 0, and the sound ID is passed instead.
        int streamId = mPlayingStreamID == 0 ? soundID : mPlayingStreamID;

        m_SoundPool.stop(streamId);

        float volumeleft = 0;
        float volumeright = 0;
        int sessionVolume;
        int alertToneVolume;
        int errorToneVolume;
        // A stored volume of 0 skips playback but the tone is still treated as played
        if(android.os.Build.MODEL.toLowerCase().contains("htc one") && android.os.Build.DEVICE.contains("m7"))
        {
            // On the HTC One m7, every tone plays at a fixed 0.75, and the stored volume
            // preferences are ignored.
            volumeleft = 0.75f;
            volumeright = 0.75f;
            mPlayingStreamID = m_SoundPool.playS(soundID, volumeleft, volumeright, 0, 0, 1);

        }
        else {

            // Stored volumes are percentages scaled to the 0..1 range SoundPool expects; 60
            // becomes 0.6f. On models whose name contains "rg310", the error, alert, dormant and
            // group-call tones skip these branches and reach the full-volume branch at the end.
            if(soundID == PTTError && !Build.MODEL.toLowerCase().contains("rg310")) {
                errorToneVolume = preferences.getInt("errorToneVol", 100);
                if(errorToneVolume != 0)
                {
                    volumeleft = errorToneVolume *1.0f/100.0f;
                    volumeright = volumeleft;
                    mPlayingStreamID = m_SoundPool.playS(soundID, volumeleft, volumeright, 0, 0, 1);
                }
            }
            else if((soundID == pttPageMeAlert || soundID == pttRequestCallback) && !Build.MODEL.toLowerCase().contains("rg310")){

                alertToneVolume = preferences.getInt("alertToneVol", 100);
                if(alertToneVolume != 0){
                    volumeleft = alertToneVolume *1.0f/100.0f;
                    volumeright = volumeleft;
                    mPlayingStreamID = m_SoundPool.playS(soundID, volumeleft, volumeright, 0, 0, 1);
                }

            } else if ((soundID == PTTDormant || soundID == PTTGroupCall) && !Build.MODEL.toLowerCase().contains("rg310")) {

                // For tone 12 the alert volume applies here. Other tones use the session start
                // volume, which is overridden for 1, 3, 6 and 7; those overrides default to 20,
                // i.e. 0.2f.
                if (duration != 12) {

                    sessionVolume = preferences.getInt("sessionStartToneVol", 100);

                    if (duration == 1 || duration == 3) {
                        sessionVolume = preferences.getInt("outgoingToneVol", 20);
                    } else if (duration == 6 || duration == 7) {
                        sessionVolume = preferences.getInt("incomingToneVol", 20);
                    }

                    if (sessionVolume != 0) {
                        volumeleft = sessionVolume * 1.0f / 100.0f;
                        volumeright = volumeleft;
                        mPlayingStreamID = m_SoundPool.playS(soundID, volumeleft, volumeright, 0, 0, 1);
                    }
                } else {
                    alertToneVolume = preferences.getInt("alertToneVol", 100);
                    if(alertToneVolume != 0){
                        volumeleft = alertToneVolume *1.0f/100.0f;
                        volumeright = volumeleft;
                        mPlayingStreamID = m_SoundPool.playS(soundID, volumeleft, volumeright, 0, 0, 1);
                    }
                }

            } else if(soundID == PTTBeginID || soundID == PTTBeginShort || soundID == PTTEnd){
                // Only selectors 1, 3, 6 and 7 get a volume here. Begin and end tones chosen by
                // any other selector, such as 2 or 5, get 0 and are not played.
                if (duration == 1 || duration == 3) {
                    sessionVolume = preferences.getInt("outgoingToneVol", 20);
                } else if (duration == 6 || duration == 7) {
                    sessionVolume = preferences.getInt("incomingToneVol", 20);
                } else {
                    sessionVolume = 0;
                }

                if(sessionVolume != 0){
                    volumeleft = sessionVolume *1.0f/100.0f;
                    volumeright = volumeleft;
                    mPlayingStreamID = m_SoundPool.playS(soundID, volumeleft, volumeright, 0, 0, 1);
                }
            }else if(duration == 17 || duration == 18 || duration == 15 || duration == 16) {
                int emergencyVolume;
                // Emergency press and release (17, 18) use the outgoing volume; SOS start and end
                // (15, 16) use the incoming volume.
                if((duration == 17 || duration == 18)){
                    emergencyVolume = preferences.getInt("outgoingToneVol", 20);

                } else if(duration == 15 || duration == 16) {
                    emergencyVolume = preferences.getInt("incomingToneVol", 20);

                } else {
                    emergencyVolume = 0;
                }

                if(emergencyVolume != 0){
                    volumeleft = emergencyVolume *1.0f/100.0f;
                    volumeright = volumeleft;
                    mPlayingStreamID = m_SoundPool.playS(soundID, volumeleft, volumeright, 0, 0, 1);
                }
            } else {
                // Every tone not matched above, such as SOS incoming or the network tones, plays
                // at full volume.
                volumeleft = 1;
                volumeright = 1;
                mPlayingStreamID = m_SoundPool.playS(soundID, volumeleft, volumeright, 0, 0, 1);
            }
        }

        // The handler is created lazily. Without a controller, the length is returned and no
        // delayed runnable is scheduled.
        if (mMainHandler == null) {
            if (controller == null)
                return sound_duration;
            mMainHandler = new MTUIHandler(controller);
        }

        if (SoundResourcePlayRunnable != null) {
            // Removing before posting keeps at most one pending run. A 400 ms tone schedules the
            // runnable 1200 ms later.
            mMainHandler.removeCallbacks(SoundResourcePlayRunnable);
            mMainHandler.postDelayed(SoundResourcePlayRunnable, sound_duration * 3);
        }
        return sound_duration;
    }


    SharedPreferences preferences = null;

    /**
     * Cancels alarm callbacks 27 and 25 so their tones stop after a forced sign-out.
     */
    public static void cancelTonesOnFroceSignout() {
        Log.v("PTT", "MTService cancelTonesOnFroceSignout");
        iprs_ui_cancel_ui_alarm_call_back(27);
        iprs_ui_cancel_ui_alarm_call_back(25);
    }

    private void connectBluetoothSCO() {
        IntentFilter intent = new IntentFilter("android.bluetooth.device.action.ACL_CONNECTED");
        intent.addAction("android.bluetooth.device.action.ACTION_SCO_AUDIO_STATE_CHANGED");
        registerReceiver(mBluetoothConnectReceiver, intent);
    }

    private BluetoothConnectReceiver mBluetoothConnectReceiver = null;

    static public native int[] coreGetTCPKeepAliveServerAddressNBO();

    static public native short coreGetTCPKeepAliveServerPortNBO();

    /**
     * Does nothing when no service instance exists.
     */
    public static void connectivityResumeSignIn() {
        if (theInst != null)
            theInst.showSignIn();
    }


    public static void coreAsyncCBFuncStaticCall(int what, boolean param) {
        Log.v("PTT", "coreAsyncCBFuncStaticCall EAudioEvent=" + what + " result=" + param);
        if (theInst == null)
            return;
        theInst.coreAsyncCBFunc(what, param);
    }


    /**
     * Forwarded only once the core is initialised and signed in; otherwise the state change is
     * dropped. During a GSM call, the state is also stored for restoring afterwards.
     */
    public static void coreChageStateStaticCall(int bms_state) {
        if (theInst != null && isCoreInitSuccess && isCoreSigninSuccess) {
            theInst.coreChangeState(bms_state);
            if (MTUtil.isGSmCallInProgress(theInst.getApplicationContext())) {
                theInst.coreUpdateRestoreState(bms_state);
                iprs_ui_set_stored_presence_call_back(bms_state);
            }
        }
    }

    public static int coreIPAddressChangedStaticCall(int[] ipaddress) {
        // IP changes reach the core only after server approval and outside UI states 9 and 10;
        // otherwise 0 is returned.
        if (theInst != null && isApprovedByServer == true && iprs_ui.state != 9 && iprs_ui.state != 10)
            return theInst.coreIPAddressChanged(ipaddress);
        return 0;
    }

    /**
     * Returns false until the core is initialised and signed in.
     */
    public static boolean coreIsVoiceCallOngoingStaticCall() {
        if (theInst != null && isCoreInitSuccess && isCoreSigninSuccess) {
            return theInst.coreIsVoiceCallOngoing();
        }
        return false;
    }


    public static native boolean coreLeaveAllActiveSessions();


    public static void coreRecordCBFuncStaticCall(byte[] data, int num_bytes, int EAudioCodecType) {
        boolean changed = false;
        // On the listed models, the record callback receives changed = true; on all others it
        // receives false.
        if(JalsaNoMain.isSonimXp5Device() || Build.MODEL.toLowerCase().contains("te580") || Build.MODEL.toLowerCase().contains("g390") || Build.MODEL.toLowerCase().contains("g388")){
            Log.d("PTT"," MTservice change AMR122" );

            changed = true;
        }
        if (theInst != null)
            theInst.coreRecordCBFunc(data, num_bytes, EAudioCodecType,changed);
    }

    public static boolean coreSendAlarmCallbackStaticCall(int alarm) {
        if (theInst != null) {
            try {

                // Alarm 334 is handled here, not by the core, and does not need core init. It
                // posts message 78 with arg1 = 1 to the child handler, or is dropped if that
                // handler is null. Either way it returns false.
                if (alarm == 334) {
                    Log.e("PTT", "SMS Call back in Alarm");
                    if (theInst.mChildHandler != null) {
                        Message msg = theInst.mChildHandler.obtainMessage();
                        msg.what = 78;
                        msg.arg1 = 1;
                        theInst.mChildHandler.sendMessage(msg);
                    }
                } else if (isCoreInitSuccess)
                    return theInst.coreSendAlarmCallback(alarm);
            } catch (Exception e) {
                Log.v("PTT", " Exception " + e.toString());
            }
        }
        return false;
    }

    public static void coreStaticAllowSettingDevice(int which) {
        if (theInst != null) {
            Log.d("PTT", " coreStaticAllowSettingDevice " + which);
            theInst.coreAllowSettingDevice(which);
        }
    }

    public static void coreStaticBlockPtt(int bBlock) {
        if (theInst != null) {
            theInst.coreBlockPtt(bBlock);
        }
    }

    public static native void coreUpdateCapability(int state, int bEnergySavingmode);

    /**
     * Voice call start and end notices are dropped until the core is initialised and signed in.
     */
    public static void coreVoiceCallEndedStaticCall() {
        if (theInst != null && isCoreInitSuccess && isCoreSigninSuccess) {
            theInst.coreVoiceCallEnded();
        }
    }

    public static void coreVoiceCallStartedStaticCall() {
        if (theInst != null && isCoreInitSuccess && isCoreSigninSuccess) {
            theInst.coreVoiceCallStarted();
        }
    }

    public static native int coreshouldSendGPS(boolean is_default_response);

}
