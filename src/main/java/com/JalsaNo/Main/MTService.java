/*
 * Hosts the native core loaded from mt_core inside a long-lived Android service and links it to
 * the app's main activity. The core calls the static iprs_* and core*StaticCall methods, which
 * find the running service through theInst, pack their arguments into a Message and post it to
 * mChildHandler. mChildHandler is the handler of a looper thread started in onCreate; that thread
 * handles audio buffers, recording, tones and position requests itself and copies every other
 * message to mMainHandler. The activity reaches IncomingHandler through mMessenger to drive core
 * init, sign-in and shutdown, and gets replies through mainTabsUIMessenger. Most shared state sits
 * in public static fields.
 */
package com.JalsaNo.Main;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;
import androidx.core.app.NotificationCompat;
import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.Audio.AudioFocusManager;
import com.JalsaNo.Audio.AudioPlayer;
import com.JalsaNo.Audio.AudioRecorder;
import com.JalsaNo.Audio.Bluetooth;
import com.JalsaNo.Audio.MTSoundPool;
import com.JalsaNo.Audio.theAudioManager;
import com.JalsaNo.Bluetooth.BluetoothConnectReceiver;
import com.JalsaNo.Bluetooth.BluetoothDisconnectReceiver;
import com.JalsaNo.DB.CallLogDbAdapter;
import com.JalsaNo.DB.ContactDBAdapter;
import com.JalsaNo.DB.DbAdapter;
import com.JalsaNo.KeepAlive.AlarmManagerUI;
import com.JalsaNo.KeepAlive.TCPKeekAliveService;
import com.JalsaNo.Main.AccessRight.UserAccessRightsProvider;
import com.JalsaNo.Main.ArchiverPackage.API;
import com.JalsaNo.Manager.FileLogManager;
import com.JalsaNo.Manager.PhoneStateInfo;
import com.JalsaNo.Model.ServerIps;
import com.JalsaNo.Position.PositionProvider;
import com.JalsaNo.SelfRegister.SelfRegistration;
import com.JalsaNo.UI.MTUIHandler;
import com.JalsaNo.UI.iprs_ui;
import com.JalsaNo.Util.Log;
import com.JalsaNo.Util.MTJavaContact;
import com.JalsaNo.Util.MTJavaFavorite;
import com.JalsaNo.Util.MTJavaGroup;
import com.JalsaNo.Util.MTJavaMessage;
import com.JalsaNo.Util.MTToast;
import com.JalsaNo.Util.MTUtil;
import com.JalsaNo.Util.UtilFunation;
import com.JalsaNo.branding.BrandingManager;
import com.JalsaNo.branding.LoginLevel;
import com.JalsaNo.branding.Orange;
import com.JalsaNo.kiosk.KioskKt;
import com.JalsaNo.kiosk.KioskManager;
import com.JalsaNo.kiosk.manager.AppManager;
import com.JalsaNo.permission.MTAction;
import com.JalsaNo.permission.MTPermissionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.disposables.Disposable;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MTService extends Service  {

    /**
     * These what codes share the Messenger channel with the activity. 19 and 20 are the same
     * values that onBluetoothConnectListener and onBluetoothDisconnectListener put in their
     * messages. IncomingHandler answers 100 by registering the Bluetooth SCO receiver through
     * connectBluetoothSCO.
     */
    public static final int MSG_SHOW_NOTIFICATION = 32;
    public static final int MSG_CANCEL_NOTIFICATION  = 33;
    public static final int MSG_SET_FOREGROUND_NOTIFICATION = 34;
    public static final int MSG_SHOW_SIGNIN_PRGRESS = 35;
    public static final int MSG_APPROVED_LOGIN = 36;
    public static final int MSG_CORE_CHANGE_STATE = 18;
    public static final int MSG_BLUETOOTH_CONNECTED = 19;
    public static final int MSG_BLUETOOTH_DISCONNECTED = 20;
    public static final int MSG_BLUETOOTH_PERMISSION_POSITIVE_CALLBACK = 100;

    /**
     * Static callbacks reach the running service only through this field; while it is null most of
     * them log and drop their event.
     */
    //ugly static instance...
    public static MTService theInst = null;

    /**
     * Two players on different audio streams, built in onCreate and rebuilt on demand by
     * initAudioPlayer and the child handler. audioPlayer points at one of them, or at audioBT,
     * depending on the speaker preference, a connected Bluetooth headset and whether a phone call
     * is in progress.
     */
    private AudioPlayer audioPlayerVoiceCall;
    private AudioPlayer audioPlayerMusic;
    /**
     * Created in onCreate, and again by initializeBurstOperations when needed. The call callbacks
     * give it the session name, message 16 gives it the controller, and keepBurst hands it each
     * finished burst.
     */
    private BurstOperations burstOperations;
    private File burstFile = null;
    /**
     * Player on stream 6, which the child handler's comments mark as Bluetooth SCO. It is created
     * the first time a buffer or start-play message arrives while a Bluetooth headset is
     * connected, and reused after that.
     */
    private AudioPlayer audioBT;

    //Audio starting --

    private MTSoundPool m_SoundPool = null;

    /**
     * Raw bytes of the burst now being received from another talker. START_PLAY clears it, each
     * PLAY_BUFFER message appends its undecoded buffer, and keepBurst(false) writes it out and
     * sets it back to null.
     */
    public static byte[] audioDataByte = null;
    /**
     * The player that PLAY_BUFFER writes decoded audio into and that START_PLAY and STOP_PLAY
     * start and stop. It stays null until initAudioPlayer, setSpeaker or one of the child handler
     * cases selects one.
     */
    private AudioPlayer audioPlayer = null;
    /**
     * Observes the system music-speaker volume setting. onCreate registers it on devices that have
     * a screen, and onDestroy unregisters it.
     */
    SettingsContentObserver settingsObserver;
    /**
     * Receives ACTION_HEADSET_PLUG broadcasts from onCreate until onDestroy unregisters it.
     */
    private final WiredHeadsetHandler wiredHeadsetHandler = new WiredHeadsetHandler();
    /**
     * Phone state listener that onCreate registers for signal strength, cell location, data
     * connection and service state. onDestroy detaches it with LISTEN_NONE.
     */
    private PhoneStateInfo phoneStateInfo;
    private boolean fileAppend;
    /**
     * Burst output stream that createBurstFile gets from burstOperations. START_RECORD passes it
     * to the recorder and writeBurstInBuffer appends to it. keepBurst(true) drops the reference,
     * so the next burst opens a new file.
     */
    private DataOutputStream outFile;
    private int numOfBytesWritten = 0;
    /**
     * Stream id returned by the last m_SoundPool.playS call. PlaySoundFromRes stops this stream
     * before playing the next tone, so a new tone cuts off the one before it; while the id is 0,
     * the sound id itself is passed to stop.
     */
    private int mPlayingStreamID = 0 ;
    //Audio Ends --


    private static final int BLOCK_PTT_PUNISHMENT_TIMER = 29;
    /**
     * Request codes for startUIAlarm and cancelUIAlarm, which key each PendingIntent by its code.
     * 29 blocks PTT and stores its end time. 2 also runs the dormant keep-alive Timer when the
     * WatchDock preference is set. 31 opens a settings window in kiosk mode. These codes live
     * apart from the Messenger codes, so SETTING_ALLOW_TIMER and
     * SERVICE_MSG_PERFORM_POST_LOGIN_OPERATIONS can both be 31 without a clash.
     */
    private static final int DORMANT_HOUSE_KEEPING_TIMER = 2;
    public static final int SETTING_ALLOW_TIMER = 31;
    public static final int DEVICE_TEMPERATURE_TIMER = 30;
    public static int gid;
    /**
     * Call-log database named after the signed-in user's id. Several core callbacks open it
     * lazily. NullifyCallLogDbAdapter closes and clears it after sign-in, sign-out and core
     * termination, so the next use opens one for the user signed in at that time.
     */
    public static CallLogDbAdapter callLogDbAdapter;
    /**
     * Contact and group database. The static callbacks that need it open it lazily, and
     * fillAddressBookFromDatabase uses it to feed the core from the local address book.
     */
    private static ContactDBAdapter contactDBAdapter;
    /**
     * The PTT_PREFS preferences as seen from static code; several static callbacks load it from
     * theInst when they find it null.
     */
    private static SharedPreferences mSharedPreferences;
    public static int index;
    public static int coreindex;
    // used by MTService to send messages back to MainTabsUI
    private Messenger mainTabsUIMessenger = null;
    /**
     * Created when the service object is built, so clients can be handed it as soon as the service
     * exists.
     */
    // gets messages from MainTabsUI
    public final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Same value as the code that moveActivityToFront sends to the activity.
     */
    public static final int SERVICE_MSG_MOVE_ACTIVITY_TO_FRONT = 27;
    /**
     * Rebuilt on each iprs_ui_show_toast_call_back call and read later by the Runnable that call
     * posts to the main looper.
     */
    static StringBuilder logBuilder;
    // audio recorder object
    private static AudioRecorder audioRecorder = null;

    // schedules the UI alarms
    public AlarmManager ui_alarm;
    // needed for screen lock/unlock
    private KeyguardManager keyguardManager;
    NotificationManager notificationManager;

    /**
     * Only its size is read, in the log line of iprs_ui_send_gps_data_callback.
     */
    static Vector<RowGPSData> gpsDataList = new Vector<>();
    /**
     * PTT_PREFS, assigned in onCreate. doSignIn, startActivity and the denial handler reassign it
     * if they find it null.
     */
    SharedPreferences preferences=null;

    /**
     * Time of the last position refresh made by iprs_ui_Disable_PTT_ACK. It starts at 0, so the
     * first ack refreshes at once.
     */
    private static long LastPositionRetrieveTime = 0;
    
	/**
	 * -1 means there is no call. sendSos treats any value of 0 or below as no current call.
	 */
    //remember the current call id regardless what the pos is...
    public static long mCurrentCallId = -1;
    /**
     * Initiator id from iprs_ui_set_initiator_id_call_back, held for the next call-log row; -1
     * means none is pending.
     */
    public static long mCurrentinitiatorId = -1;

    /**
     * Id of the current talker, from iprs_ui_set_current_talker_call_back. A non-zero value marks
     * a call as running. The child handler keeps received audio only while this id is non-zero and
     * differs from the stored userId.
     */
    public static long mCurrentTalkerId = -1;
    /**
     * MTUIHandler built around the activity's controller, set when message 16 arrives or lazily by
     * PlaySoundFromRes. While it is null, the child handler's default case drops the messages it
     * would forward.
     */
    private Handler mMainHandler;
    /**
     * Initiator id of the last call written to the call log: the pending initiator, the call id,
     * or the own id for talker types 3 and 5.
     */
    public static long Call_InitiatorId = -1;
    public static boolean isUserRemoveContact = false;
    public static final int SERVICE_MSG_LOGIN_CANCELED = 23;
    public static final int SERVICE_MSG_DO_SEND_SHOWN = 22;
    public static final int SERVICE_MSG_TERMINATE_CALL_BACK = 24;
    public static final int SERVICE_MSG_HANDLER_ID_INIT = 25;
    public static final int SERVICE_MSG_MOVE_ACTIVITY_TO_BACK = 26;
    public static final int SERVICE_MSG_SHOW_LOGIN_COMPLETE = 11;
    public static final int MSG_CHANEL_RIGHT_RELEASE = 217;
    public static final int MSG_CHANEL_RIGHT_PRESS = 218;
    public static final int MSG_CHANEL_LEFT_RELEASE = 219;
    public static final int MSG_CHANEL_LEFT_PRESS = 220;
    public static final int MSG_SOS_PRESS = 221;
    public static final int MSG_SOS_RELEASE = 222;
    public static final int SERVICE_MSG_PERFORM_POST_LOGIN_OPERATIONS = 31;
    public static final int MSG_NO_NETWORK = 30;

    /**
     * Daemon Timer that checkForBattery uses to repeat the low-battery tone; it cancels itself
     * when the beep count reaches zero.
     */
    Timer batteryTimer;

    /**
     * Cleared at each doSignIn attempt that gets past the credentials check.
     */
    public static boolean isWakerShouldNotSigned=false;

    private static float mBoostMicrophone = 1F;
    public static boolean needToStopPTT = false;

    public static final int MSG_SHOW_ERROR = 8;
    // child thread's handler for handling incoming messages
    public Handler mChildHandler = null;
    /**
     * Output buffer for DecodeBuffer in the PLAY_BUFFER case. Only the decoded length DecodeBuffer
     * returns is passed on to the player, and only the child thread touches this buffer.
     */
    static byte[] audioBuffer = new byte[12800];

    /**
     * Native decoder from mt_core. It fills audioData from the received stream and returns the
     * number of bytes written, which PLAY_BUFFER passes to the player as the length.
     */
    public static native int DecodeBuffer(byte[] audioStream, int inBufSize, byte audioData[], int outBufSize);

    /**
     * Two slots, both filled by the static initializer. Slot 1 holds the default chat room set by
     * iprs_ui_set_default_chatroom_id_call_back, and iprs_ui_group_removed_call_back compares its
     * id with a removed group's id.
     */
    public static final NextPTTCallRowData[] nextPTTCallVector = new NextPTTCallRowData[2];


    public static long lastOpenedIMTextDialogID = 0; // store the last open IM dialog id
    public static long recentChatReceiverId = 0; //store the chatreceiverid of recent message
    public static int recentIMTextDialogID;
    public static MTJavaMessage recentIMmessage;
    public static final int MSG_SHOW_LOGIN_OPTIONS = 701;
    /**
     * Id of the default chat room, also kept in nextPTTCallVector[1].
     * iprs_ui_group_removed_call_back puts slot 1 back to this room when the repeated session's
     * group goes away.
     */
    public static long DefaultRadioChannelID = 0;

    /**
     * Time of the last group vibration in VibrateForDisablePTT, which keeps at least 10 seconds
     * between group vibrations.
     */
    public static long lastDisablePTTVibrate = 0;

    /**
     * Low-battery tones still to play. checkForBattery sets 4 below 10% and 2 from 10% to 30%, and
     * each 500 ms timer tick plays one tone and counts down.
     */
    int batteryBeepCount = 0;

    /**
     * Stops Bluetooth SCO after a tone. PlaySoundFromRes removes any pending copy and posts it
     * again at three times the new tone's duration, so SCO stays up until three durations after
     * the latest tone, for example 1200 ms after a 400 ms tone.
     */
    private Runnable SoundResourcePlayRunnable = new Runnable()
    {
        public void run()
        {
            Log.i("PTT", " playsoundfromRes stopBluetoothSCO");
            if(MTPermissionManager.INSTANCE.checkBlueToothPermission())
            {
                AudioFocusManager.getInstance(getApplication()).stopBluetoothSCO();
            }
        }
    };

    /**
     * Dormant keep-alive Timer; null means none is running. startUIAlarm starts one only while
     * this is null, and stopDormantKeepAliveTimer cancels it and sets it back to null.
     */
    Timer timer = null;
    public static boolean mAudioFocused = false;



    /**
     * Automatic sign-in attempts made from messages 6 and 25. After three, those cases stop
     * calling doSignIn and report a denial with reason 0 instead.
     */
    int retryCount = 0;

    /**
     * Set by iprs_ui_sync_completed.
     */
    public static boolean isPabSyncCompleted = false;
    /**
     * playNetworkConnectTone and playDisconnectTone return without a tone while less than two
     * minutes have passed since these times.
     */
    public long networkConnectAlarmTrigerTime=0;
    public long networkDisConnectAlarmTrigerTime=0;
    /**
     * Name of the last call, from the originating, incoming or modified-call callbacks; keepBurst
     * passes it along with each stored burst.
     */
    private static String sessionName = null;
    public static boolean sosIniteator=false;
    /**
     * Set true by the incoming-call callback and false by the originating-call callback.
     */
    public static boolean isIncoming=false;

    /**
     * Built in onCreate from the sensor manager. onDestroy stops its simulation unless onCreate
     * found no suitable sensor on the device.
     */
    private ManDownSimulation mManDownSimulation = null;

    /**
     * Rolling list of ping results stored as the strings true and false. The writers clear it once
     * it holds 10 entries, and isGoodNetwork compares how many of each it holds.
     */
    public static ArrayList<String> networkStrength = new ArrayList<String>();
    /**
     * Server list that getNextServerIp walks in order. It is filled from
     * JalsaNoMain.readServerFromJson when empty, and isActive marks the entry in use.
     */
    public static ArrayList<ServerIps> serverIps = new ArrayList<ServerIps>();

    /**
     * Speaker volume saved by startMediaPlayerFromResource before it raises the volume; it is
     * restored when playback completes or when stopMediaPlayer runs.
     */
    int activeGroupState = 0;
    /**
     * Watchdog count seen on the previous dormant timer tick; each tick compares the new count
     * against it.
     */
    public static long mWatchDockCount = 0;

    private Disposable fileWritingDisposable;

    /**
     * Set when the core starts UI alarm 3 and cleared when it cancels it. While it is true,
     * sendSos and sendSOSData only show a toast.
     */
    public static boolean isServiceDiscoveryON = false;
    public static boolean needToShowServiceAlert = false;
    public static boolean needToShowOneTimeDialogs = false;
    /**
     * Set when a sign-in attempt fails for lack of network or host while automatic login is
     * enabled; cleared after a sign-in succeeds.
     */
    public static boolean needToSignInAfterConnected = false;
    public static boolean isSessionToRepeatOngoing = false;
    /**
     * Time of the last log line from iprs_ui_get_stored_presence_call_back, which logs at most
     * once every 3 seconds.
     */
    private static long current = 0;

    /**
     * Set when an SOS action 12 arrives from the core.
     */
    public static boolean receivedManDown = false;
    public static boolean isContactSelected;
    private ChildThread childThread;
    //To check Connection status
    private ConnectivityManager mConnectivityManager;

    /**
     * Activity-side controller received with message 16. It is used to build mMainHandler and is
     * given to burstOperations.
     */
    private MTController controller;

    /**
     * Set from the service bit flags in iprs_ui_set_client_services_call_back. sendSos refuses to
     * run while mSOSPermissionAvailable is false.
     */
    public static boolean mPUSHTOTALKPermissionAvailable = false;
    public static boolean mSESSIONIMPermissionAvailible = false;
    public static boolean mSOSPermissionAvailable = false;
    public static boolean mIMPermissionAvailible = false;
    public static boolean isManDownAlramStarted = false;
    /**
     * When the user's own SOS action 2 or 13 arrives, this flag picks arg1 15 instead of 4.
     * Actions 5 and 16 clear it. While it is false, sendSos also clears the core's man-down state.
     */
    public static boolean isManDownRaise = false;
    public static boolean issostimerStart = false;
    /**
     * While true, sendSos returns without doing anything.
     */
    public static boolean isCountDownManDownRunning = false;
    // is MainTabsUI object instantiated?
    public static boolean isMainTabsUIAlive = false;
    // is MainTabsUI visible on screen?
    public static boolean isMainTabsUIShown = false;
    public static boolean isServiceBindComplete = false;
    /**
     * Set from the coreInitAndCreate result in message 6 and cleared by messages 24 and 13.
     * coreSendAlarmCallbackStaticCall and several other callbacks check it before calling into the
     * core.
     */
    public static boolean isCoreInitSuccess = false;
    /**
     * True after doSignIn gets result 0 or 5; cleared by denials, failed attempts and termination.
     * Many list-update callbacks post only while this and isMainTabsUIAlive are both true, so
     * their events before sign-in are dropped.
     */
    public static boolean isCoreSigninSuccess = false;
    /**
     * Set by iprs_ui_approved_from_server_call_back. onStartCommand forwards to the keep-alive
     * helper, and coreIPAddressChangedStaticCall reaches the core, only while it is true.
     */
    public static boolean isApprovedByServer = false;
    public static long User_Priority = 0;
    /**
     * User id of the last emergency as text, replaced by the contact's display name when the core
     * knows the contact.
     */
    public static String emergancyUserName = "";
    /**
     * Set when the core reports a user in emergency; read by isUserInEmergencyAndSpeaking.
     */
    public static boolean takerIsInEmergancy = false;
    public static boolean issosstopbykeyPress = false;
    //29 while an SOS sent from here is active
    public static long emergancyUserPriority = 0;
    public static ArrayList<Long> arrEmergencyUserId = new ArrayList<>();
    public static ArrayList<Long> arrPrivateSelectedIds = new ArrayList<>();
    public static ArrayList<Long> temp_contactselcted = new ArrayList<>();
    /**
     * Priority of the current talker, as reported by the core. PlaySoundFromRes picks the
     * emergency sound when it equals 29, the same value this class stores in emergancyUserPriority
     * while its own SOS is active.
     */
    public static long talkerPriority = -1;
    /**
     * Both values are set together by iprs_ui_private_call_idle_timeout_call_back.
     */
    public static int privateCallTimeOutMax = 0;
    public static int privateCallTimeOutMin = 0;
    static final double[] firstDoubleOut = new double[1];
    static final double[] secondDoubleOut = new double[1];
    /**
     * True while a talker is set. PlaySoundFromRes reads it to vibrate instead of playing the
     * message tone.
     */
    public static boolean isCurrentCallRunning = false;
    public static String audioFilepath = "";
    public static int SigninRetrive = 0;
    /**
     * Result of the last successful host lookup in doSignIn, held as Arrays.toString of the
     * address ints. This is the same bracketed, comma-separated form that doSignIn parses back
     * from the resolved_hostIP preference.
     */
    public static String Resolved_IP = "";
    public static String Resolved_ServerName = "";
    /**
     * Partial wake lock, created lazily by iprs_net_lock_wakelock and released by
     * iprs_net_unlock_wakelock.
     */
    public static PowerManager.WakeLock sGlobalWakelock = null;
    static int tableStep = 1;
    public static short table_ix = 10;
    static short previousTableIndex = 10;
    static short nextTableIndex = 10;
    static short[] valueTable = new short[]{10, 11, 12, 13, 14, 16, 18, 20, 22, 24, 25};
    static long startTimeMillis = System.currentTimeMillis();

    // Sound resource ids and durations of the service's alert tones
    private int PTTBeginID;
    private long PTTBeginIDDuration;
    private int PTTBeginShort;
    private long PTTBeginShortDuration;
    private int PTTBroadcast;
    private long PTTBroadcastDuration;
    private int PTTDormant;
    private long PTTDormantDuration;
    private int PTTEnd;
    private long PTTEndDuration;
    private int PTTError;
    private long PTTErrorDuration;
    private int PTTGroupCall;
    private long PTTGroupCallDuration;
    private int PTTNetworkConnected;
    private long PTTNetworkConnectedDuration;
    private int PTTNetworkDisConnected;
    private long PTTNetworkDisConnectedDuration;
    private long PTTPageMeAlertDuration;
    private long PTTRequestCallbackDuration;
    private int PTTSosIncoming;
    private long PTTSosIncomingDuration;
    // Sound ID for User in Emergency
    private int PTTUserInEmergency;
    // Duration of sound for User in Emergency
    private long PTTUserInEmergencyDuration;
    private int emergency_press;
    private long emergency_press_duration;
    private int emergency_release;
    private long emergency_release_duration;
    private int end_session;
    private long end_session_duration;
    private int im_receive;
    private long im_receiveDuration;
    private int low_battery;
    private long low_battery_duration;
    private int pttPageMeAlert;
    private int pttRequestCallback;
    private long sos_end_duration;
    private int sos_end_tone;
    private long sos_start_duration;
    private int sos_start_tone;

    /**
     * Follows the latest Bluetooth connect or disconnect notification.
     */
    private boolean isBluetoothConnected;
    /**
     * START_PLAY stops its tone when it is set.
     */
    private ToneGenerator mTg;
    /**
     * Sensor manager obtained in onCreate and shared with ManDownSimulation.
     */
    private SensorManager senSensorManager = null;


    /**
     * Ends an ongoing phone call if the phone is off hook. On Android O and later it invokes the
     * TelephonyManager endCall method found by reflection. On older versions it invokes the hidden
     * getITelephony method and then endCall on the object that returns. Any failure, such as a
     * missing method or a refused permission, is logged and the caller carries on.
     */
    public static void CallHangup(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        try {
            if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (tm == null) {
                        throw new NullPointerException("tm == null");
                    }
                    tm.getClass().getMethod("endCall").invoke(tm);

                } else {
                    Method m = tm.getClass().getDeclaredMethod("getITelephony");
                    m.setAccessible(true);
                    Object telephonyService = m.invoke(tm);
                    telephonyService.getClass().getDeclaredMethod("endCall").invoke(telephonyService);
                }
            }
        } catch (Exception e) {

            Log.e("EXCEPTION", "**" + e.toString());
        }
    }


    /**
     * Loads mt_core when the class loads, so the native methods are linked before use. It also
     * fills both nextPTTCallVector slots with rows of id 0, name NONE and an epoch date, so code
     * that reads slot 0 or 1 finds an entry before the core sends a default chat room.
     */
    static
    {
        // Native core used by the service
        System.loadLibrary("mt_core");
        for (int i=0; i<=1; ++i)
        {
            Date date = new Date(0);
            nextPTTCallVector[i] = new NextPTTCallRowData(0, "NONE", 0, 0, date, false , false);
        }
    }

    /**
     * Result of the latest single ping: true when the ping exited with status 0. Toasts add a
     * low-bandwidth note while it is false, and log lines report it as hasBandWidth.
     */
    static boolean initDone = false;


    /**
     * Reads the IPRSWasStarted flag, which the client-services callback sets once the keep-alive
     * server is configured; here the flag leads only to a log line.
     */
    private void HandleCrashedService() 
    {
        boolean wasStarted = preferences.getBoolean("IPRSWasStarted", false);
        
        if (wasStarted)
        {
            Log.v("PTT", getClass().getSimpleName()+" Restarting crashed service...");
            
        }
    }

    /**
     * Called when a new position is available. It calls the native PositionReady only while the
     * service exists, the core is initialised and signed in, and the allowGpsTracking preference
     * is on (branding default). Exceptions from the core are logged.
     */
    public static void NotifiyPositionReady()
    {
        MTService service = theInst;
        if (service != null && isCoreInitSuccess && isCoreSigninSuccess)
        {
            try
            {
                if (service.preferences.getBoolean("allowGpsTracking",
                        BrandingManager.getBranding().defaultAllowGpsTrackingValue()))
                {
                    theInst.PositionReady();
                }
            }
            catch (Exception e)
            {
                Log.v("PTT", theInst.getClass().getSimpleName() + e.getMessage());
            }
        }
    }

    /**
     * Closes the call-log database and clears the static reference, so the next callback that
     * needs it opens a new one named after the user signed in at that time.
     */
    private void NullifyCallLogDbAdapter()
    {
        CallLogDbAdapter adapter = MTService.callLogDbAdapter;
        if (adapter != null)
        {
            adapter.close();
        }
        MTService.callLogDbAdapter = null;
    }
    
	/**
	 * Bluetooth receivers, registered in onCreate and by message 100 when the Bluetooth permission
	 * is granted; onDestroy unregisters them under the same check.
	 */
	private BluetoothConnectReceiver mBluetoothConnectReceiver= null;
	private BluetoothDisconnectReceiver mBluetoothDisconnectReceiver= null;
    /**
     * Player started by startMediaPlayerFromResource; released and set to null on completion or by
     * stopMediaPlayer.
     */
    private MediaPlayer mPlayer;

    /**
     * Keep-alive helper, created and started in onCreate. onStartCommand forwards start intents to
     * it only after server approval, and stopSendingKeepAlives destroys it.
     */
    private TCPKeekAliveService tcpKAService = null;

    /**
     * While below 5, START_PLAY reports it through setVolumeText and STOP_PLAY then reports 10.
     */
    public int currentAudioVolume = 0;



    /*
    OnCompletionListener that restores the speaker volume and releases the media player
     */
    private final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
             // Puts the speaker volume back to the value saved before startMediaPlayerFromResource
             // raised it, then frees the player.
             Log.d("PTT", "onCompletion setCurrent vol " + activeGroupState);
              MDM.setSpeakerVol(activeGroupState);
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
        }
    };

    Timer retryTimer = null;
    /**
     * Microphone gain in tenths: 10 is unity, so gainMicrophone multiplies samples by micGain/10,
     * and 15 gives 1.5 times. currentMicGain is the gain the last buffer would have needed to
     * reach the target span.
     */
    static short currentMicGain;
    static short micGain;

    /**
     * Lowers the running gain. If the buffer just measured needed less gain than is applied now,
     * the gain drops straight to unity (10). Otherwise it falls by 2 with a floor of 10: 13
     * becomes 11, and 11 becomes 10.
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

    /**
     * Time of the previous gainMicrophone call. A gap of more than 2 seconds lowers the gain
     * before the new buffer is measured, so gain built up during one burst decays before the next.
     */
    static long lastUpdateTime = 0;
    /**
     * Starts a detail log file for a user. The name is the device model, a dd-MMM-yyyy
     * HH-mm-ss.SSS timestamp and _detailLog, stored under _detailLogFileName so the log callbacks
     * append to it; FileLogManager then creates the file under the given user id. Any exception,
     * including theInst being null, is logged.
     */
    public static void createNewFileForNewUser(long userId) {

        try {
            SharedPreferences.Editor editor = theInst.preferences.edit();
            String fileName = "";

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH-mm-ss.SSS", Locale.US);
            String dateTime = sdf.format(cal.getTime());
            fileName = Build.MODEL + "(" + dateTime + ")" + "_detailLog";

            editor.putString("_detailLogFileName", fileName);
            editor.commit();
            FileLogManager.getInstance().createFileLogWithDirectory(MTService.theInst, fileName, userId);

        } catch (Exception ex) {
            Log.e("#exc", ex.toString());
        }
    }
    /**
     * Plays the tone for a code and returns the tone's length in milliseconds; the PLAY_SOUND case
     * uses that length to tell the core when the tone is over, and 0 means nothing played. Codes 1
     * and 3 follow the outgoing tone settings and 6 and 7 the incoming ones, while 9 to 23 pick
     * fixed alert sounds. The method also routes audio to Bluetooth SCO or the speaker and
     * schedules SoundResourcePlayRunnable to stop SCO afterwards.
     */
    private long PlaySoundFromRes(int duration) {
        if (JalsaNoMain.getInstance() != null) {
            // Phone calls suppress tones, but this check runs only while the activity instance
            // exists.
            if (MTUtil.isGSmCallInProgress(this)) {
                return 0;
            }
        }
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate ringer modes return 0 before any routing or sound selection.
        if ((am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) || (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)) {
            return 0;
        }
        // State 8 is the one that the tray text in IncomingHandler case 34 shows as
        // do-not-disturb; no tone plays in that state.
        if (iprs_ui.state == 8) {
            return 0;
        }
        Log.v("PTT", getClass().getSimpleName() + " PlaySound " + duration);
        int soundID;
        long sound_duration = 0;
        if (m_SoundPool == null)
            return 0;

        // In-session alert switches for received and pressed PTT, both defaulting to the branding
        // value. With in-session PTT visibility 0 and the matching switch off, codes 1, 2 and 6
        // return 0.
        boolean incomingFlag = preferences.getBoolean("insessionpttAlert_receive", BrandingManager.getBranding().defaultInSessionFlagValue());
        boolean outgoingFlag = preferences.getBoolean("insessionpttAlert_press", BrandingManager.getBranding().defaultInSessionFlagValue());
        // Each branch sets soundID and sound_duration from the ids and lengths cached by
        // soundPoolLoad; some branches return early when a setting disables their tone.
        switch (duration) {
            case 1:
            case 2:
                if(BrandingManager.getBranding().getInSessionPttVisibility() == 0 && !outgoingFlag) {
                    return 0;
                }
                // Session types 6 and 7, which isUserInEmergencyAndSpeaking treats as emergency
                // sessions, use the dormant sound for the start tone.
                if ((JalsaNoMain.mCurrentSessionType == 7) || (JalsaNoMain.mCurrentSessionType == 6)) {
                    soundID = PTTDormant;
                    sound_duration = PTTDormantDuration;
                } else {
                    soundID = PTTBeginID;
                    sound_duration = PTTBeginIDDuration;
                }
                // For one device model, codes 1 and 2 also send the core the tone-finished event
                // at once, before the tone has played.
                if (Build.MODEL.toLowerCase().contains("s5690")) {
                    coreAsyncCBFuncStaticCall(4, true);
                }
                break;
            case 5:
                // Talker priority 29 selects the emergency sound for code 5.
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
                // Code 6 may vibrate first, subject to the rights and the 10-second limit in
                // VibrateForDisablePTT.
                VibrateForDisablePTT();
                // The checks run in order: the mute-emergency-tone right wins over talker priority
                // 29, which wins over the session-type checks. For example, priority 29 with that
                // right set plays the short begin tone.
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
                // Code 3 returns 0 only when both the branding end-talk tone and the outgoing
                // switch are off.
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
                // Code 7 returns 0 only when all three hold: branding end tone off, in-session
                // visibility 0 and incoming switch off.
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
                // Code 11 vibrates for 300 ms when the vibrate-on-call right is set, then plays
                // the dormant sound.
                if (UserAccessRightsProvider.getVibrateOnCall().needToVibrateOnCall()) {
                    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
                }

                soundID = PTTDormant;
                sound_duration = PTTDormantDuration;

                break;
            case 12:
                // Code 12 vibrates and returns 300 with no sound while a call is running, or while
                // the activity is shown and the core reports a current call group; otherwise it
                // plays the message tone.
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
                // Any other code plays the error sound.
                soundID = PTTError;
                sound_duration = PTTErrorDuration;
        }
        boolean isBluetoothRequired;
        // Starts from the speaker preference, which defaults to on. With a Bluetooth device
        // available, the value is forced to false and SCO is started when the Bluetooth permission
        // is granted; otherwise it sets the speaker routing below.
        isBluetoothRequired = preferences.getBoolean("isSpeakerOn", true);
        if (Bluetooth.getBT().isAvailable()) {
            isBluetoothRequired = false;
            Log.i("PTT", "playsoundfromRes startBluetoothSCO : " + isBluetoothRequired);

            if (MTPermissionManager.INSTANCE.checkBlueToothPermission()) {
                AudioFocusManager.getInstance(getApplication()).startBluetoothSCO(isBluetoothRequired);
            }
        } else {
            // Codes 9, 10 and 12 change routing only while the speaker preference is off: the
            // speaker is switched off now and again after 700 ms on a background thread. With the
            // speaker on, these codes leave routing as it is; all other codes set the speaker to
            // the preference.
            switch (duration) {
                case 9:
                case 10:
                case 12:
                    if (!isBluetoothRequired) {
                        theAudioManager.getAudioManager().SetSpeaker(isBluetoothRequired);
                        Thread background = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(700);
                                } catch (InterruptedException e) {}
                                theAudioManager.getAudioManager().SetSpeaker(false);
                            }

                        });
                        background.start();
                    }
                    break;
                default:
                    theAudioManager.getAudioManager().SetSpeaker(isBluetoothRequired);
                    break;
            }
        }


        if (m_SoundPool == null)
            return 0;
        // Stops whatever this class played last. On the first tone mPlayingStreamID is still 0, so
        // the sound id is passed instead.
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
            // One device model plays every tone at a fixed 0.75 on both channels, whatever the
            // volume preferences say.
            volumeleft = 0.75f;
            volumeright = 0.75f;
            mPlayingStreamID = m_SoundPool.playS(soundID, volumeleft, volumeright, 0, 0, 1);

        }
        else {

            // Volume preferences are percentages from 0 to 100, scaled to 0.0 to 1.0; errorToneVol
            // 40, for example, gives 0.4 on both channels. For the model excluded here, error,
            // alert and dormant tones fall through to the later branches.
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

                // Dormant and group-call sounds use sessionStartToneVol, replaced by
                // outgoingToneVol for codes 1 and 3 or incomingToneVol for 6 and 7. Code 12 uses
                // alertToneVol instead. Example: code 6 in session type 7 plays PTTDormant at
                // incomingToneVol, default 20, giving 0.2.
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
                // Begin, short-begin and end sounds play only for codes 1, 3, 6 and 7. Any other
                // code that selects them, such as 5 or 2, gets volume 0, so nothing plays but the
                // duration is still returned.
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
                // All remaining tones, such as the network, battery and incoming-SOS ones, play at
                // full volume 1.
                volumeleft = 1;
                volumeright = 1;
                mPlayingStreamID = m_SoundPool.playS(soundID, volumeleft, volumeright, 0, 0, 1);
            }
        }

        // Without a main handler and without a controller, the method returns before scheduling
        // the SCO stop. Once the controller is known, the handler is built here.
        if (mMainHandler == null) {
            if (controller == null)
                return sound_duration;
            mMainHandler = new MTUIHandler(controller);
        }

        if (SoundResourcePlayRunnable != null) {
            mMainHandler.removeCallbacks(SoundResourcePlayRunnable);
            // Example: a 400 ms tone schedules the SCO stop 1200 ms from now, replacing any stop
            // still pending from an earlier tone.
            mMainHandler.postDelayed(SoundResourcePlayRunnable, sound_duration * 3);
        }
        return sound_duration;
    }

    /**
     * Cancels UI alarms 27 and 25 through the same path the core uses. Neither code is 2, 29, 31
     * or 3, so both get a plain cancelUIAlarm.
     */
    public static void cancelTonesOnFroceSignout() {
        Log.v("PTT", "MTService cancelTonesOnFroceSignout");
        iprs_ui_cancel_ui_alarm_call_back(27);
        iprs_ui_cancel_ui_alarm_call_back(25);
    }

    /**
     * Registers the connect receiver for ACL connections and SCO audio state changes. onCreate
     * calls it when the Bluetooth permission is granted, and IncomingHandler calls it for message
     * 100.
     */
    private void connectBluetoothSCO() {
        IntentFilter intent = new IntentFilter("android.bluetooth.device.action.ACL_CONNECTED");
        intent.addAction("android.bluetooth.device.action.ACTION_SCO_AUDIO_STATE_CHANGED");
        registerReceiver(mBluetoothConnectReceiver, intent);
    }

    static public native int[] coreGetTCPKeepAliveServerAddressNBO();

    static public native short coreGetTCPKeepAliveServerPortNBO();

    /**
     * Asks the activity to show the sign-in screen when a service instance exists.
     */
    public static void connectivityResumeSignIn() {
        if (theInst != null)
            theInst.showSignIn();
    }


    /**
     * Routes an audio event to the native coreAsyncCBFunc; the PLAY_SOUND case uses (4, true) to
     * tell the core a tone is over. Events are dropped while no service instance exists.
     */
    public static void coreAsyncCBFuncStaticCall(int what, boolean param) {
        Log.v("PTT", "coreAsyncCBFuncStaticCall EAudioEvent=" + what + " result=" + param);
        if (theInst == null)
            return;
        theInst.coreAsyncCBFunc(what, param);
    }


    /**
     * Passes a state change to the core after sign-in. During a phone call it also records the
     * state as the one to restore, and stores it as presence (psps) through
     * iprs_ui_set_stored_presence_call_back.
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

    /**
     * Reports an IP change to the core only after server approval, and only while iprs_ui.state is
     * neither 9 (the state message 30 sets for no network) nor 10; otherwise it returns 0.
     */
    public static int coreIPAddressChangedStaticCall(int[] ipaddress) {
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


    /**
     * Flags recorded audio for the core: changed is true on the device models matched here and is
     * passed as the last argument of coreRecordCBFunc. Nothing is sent while the service is gone.
     */
    public static void coreRecordCBFuncStaticCall(byte[] data, int num_bytes, int EAudioCodecType) {
        boolean changed = false;
        if(JalsaNoMain.isSonimXp5Device() || Build.MODEL.toLowerCase().contains("te580") || Build.MODEL.toLowerCase().contains("g390") || Build.MODEL.toLowerCase().contains("g388")){
            Log.d("PTT"," MTservice change AMR122" );

            changed = true;
        }
        if (theInst != null)
            theInst.coreRecordCBFunc(data, num_bytes, EAudioCodecType,changed);
    }

    /**
     * Alarm 334 becomes message 78 with arg1 1 for the child thread, which forwards it to the main
     * handler; the method then returns false. Other alarms go to the native coreSendAlarmCallback
     * once the core is initialised, and its result is returned. Exceptions are logged and give
     * false.
     */
    public static boolean coreSendAlarmCallbackStaticCall(int alarm) {
        if (theInst != null) {
            try {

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

    /**
     * Upper gain limit for each microphone volume level; inc_last_mic_gain indexes it with the
     * microphoneVol preference.
     */
    static short[] maxMicGainTable;

    /**
     * Returns the first non-loopback IPv4 address found while walking the network interfaces in
     * enumeration order. It returns an empty string when there is none or the walk fails. The
     * detail log appends this address to Tx Size lines.
     */
    private static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Throwable t) {
            Log.e("PTT", " " + t.toString());
        }
        return "";
    }

    /**
     * Sends the locally stored address book to the core in three phases: all groups in one call,
     * contacts in fixed-size packets, then each group's contact ids, with the mapping for the last
     * group flagged as the last packet. iprs_ui_can_send_pab_syncpacket_call_back runs this
     * instead of a server sync when a complete local copy exists.
     */
    public static void fillAddressBookFromDatabase() {
        String vmVersion;

        vmVersion = System.getProperty("java.vm.version");
        // A VM version starting with 2, such as 2.1.0, is taken as Dalvik, and that flag goes with
        // every packet.
        boolean isDalvik = (vmVersion != null && vmVersion.startsWith("2"));


        Vector<RowData> grpListData = contactDBAdapter.getAllGroupsFromDb();
        long[] groupIDS = new long[grpListData.size()];
        String[] groupNames = new String[grpListData.size()];
        int[] groupstate = new int[grpListData.size()];
        int[] groupIsLarge = new int[grpListData.size()];
        int[] groupTypes = new int[grpListData.size()];

        int groupIndex = 0;

        // Groups are sent only when the database has some.
        if (grpListData != null && grpListData.size() > 0) {
            for (RowData r : grpListData) {
                groupIDS[groupIndex] = r.getID();
                groupNames[groupIndex] = "" + r.getName();
                groupstate[groupIndex] = r.getStatus();
                groupIsLarge[groupIndex] = r.getIsLarge();
                groupTypes[groupIndex] = r.getIsType();
                groupIndex++;
            }
            JalsaNoMain.getInstance().coreSendGroupsListFromDB(grpListData.size(), groupIDS, groupNames, groupstate, groupIsLarge, groupTypes, isDalvik);
            Log.d("[PTT]", "DB LOGS coreSendGroupsListFromDB" + " groupListFromDb size " + grpListData.size() + ", groupIdS " + groupIDS.length + " groupState " + groupstate + ", groupIsLarge " + groupIsLarge + " groupTypes " + groupTypes);
        }

        // These arrays are reused for every contact packet. Entries left from an earlier packet
        // stay in place, but the count passed with each call tells the core how many to read.
        long[] contactIdS = new long[100];
        String[] contactDisplayName = new String[100];
        int[] contactState = new int[100];
        int contactsCount = 0;

        if (contactDBAdapter == null) {
            contactDBAdapter = new ContactDBAdapter(theInst.getApplicationContext());
            contactDBAdapter.open();
        }
        Vector<RowData> contactData = contactDBAdapter.getAllContactsFromDb();

        if (contactData != null && contactData.size() > 0) {
            for (RowData r : contactData) {
                contactIdS[contactsCount] = r.getID();
                contactDisplayName[contactsCount] = "" + r.getName();
                contactState[contactsCount] = r.getStatus();

                // contacts are sent to the core in packets of 100
                if (contactsCount == 99) {
                    // Filling index 99 means 100 entries are ready, so the packet is sent and the
                    // count restarts at 0. Example: 250 contacts go as 100, 100, then 50 after the
                    // loop; exactly 200 go as two packets with no final call.
                    try {
                        JalsaNoMain.getInstance().coreSendContactListFromDB(100, contactIdS, contactDisplayName, contactState, isDalvik);
                        Log.d("[PTT]", "DB LOGS coreSendContactListFromDB" + " contactData " + contactData.size() + ", contactIdS " + contactIdS.length + " DisplayName " + contactDisplayName + ", State " + contactState);
                    } catch (Exception Ex) {
                        Ex.printStackTrace();
                    }

                    contactsCount = 0;
                } else {
                    ++contactsCount;
                }
            }
            if (contactsCount > 0) {

                try {
                    JalsaNoMain.getInstance().coreSendContactListFromDB(contactsCount, contactIdS, contactDisplayName, contactState, isDalvik);
                    Log.d("[PTT]", "DB LOGS coreSendContactListFromDB" + " contactData " + contactData.size() + ", contactIdS " + contactIdS.length + " DisplayName " + contactDisplayName + ", State " + contactState);
                } catch (Exception Ex) {
                    Ex.printStackTrace();
                }
            }
        } else {
            // With no stored contacts, the core still gets one call with count 0.
            Log.d("[PTT]", "DB LOGS coreSendContactListFromDB" + " manually sending contactIdS " + contactIdS.length + ", DisplayName " + contactDisplayName + ", State " + contactState);
            JalsaNoMain.getInstance().coreSendContactListFromDB(0, contactIdS, contactDisplayName, contactState, isDalvik);
        }

        Vector<Long> groupListID = contactDBAdapter.getAllGroupsListIDFromDb();
        int groupListSizeLoop = 0;

        // Each group's member ids are copied and sent once the last one is in place. A group with
        // no members sends nothing, including when it is the last group in the list.
        for (groupListSizeLoop = 0; groupListSizeLoop < groupListID.size(); groupListSizeLoop++) {
            long data = groupListID.get(groupListSizeLoop);
            Vector<Long> groupMappingDataList = contactDBAdapter.getAllContactListIDFromDb(data);
            long[] groupContactMapID = new long[groupMappingDataList.size()];
            int groupContactMapIndex = 0;
            for (long m1 : groupMappingDataList) {
                groupContactMapID[groupContactMapIndex] = m1;
                groupContactMapIndex++;
                if (groupMappingDataList.size() == groupContactMapIndex) {
                    boolean isLastPacket = groupListSizeLoop == groupListID.size() - 1;
                    JalsaNoMain.getInstance().coreSendGroupContactIDMapListFromDB(data, groupMappingDataList.size(), groupContactMapID, isDalvik, isLastPacket);
                    Log.d("[PTT]", "DB LOGS coreSendGroupContactIDMapListFromDB" + " groupID " + data + ", contactIdSMapping lenght " + groupContactMapID.length + ", isLastPacket " + isLastPacket);
                }
            }
        }
    }


    /**
     * Automatic microphone gain on a 16-bit buffer, changed in place. l is the microphoneVol
     * preference, and a value of 1 or less leaves audio untouched. The target span aaaa is
     * (l*1000+44000)*10, which is 490000 for l=5, and the needed gain in tenths is aaaa divided by
     * the buffer's peak-to-peak span.
     */
    private static void gainMicrophone(short[] shortBuffer, int bufferRead) {
        int i;
        int delta1;
        short max = 0, min = 0;
        mSharedPreferences = theInst.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);
        int l = mSharedPreferences.getInt("microphoneVol", 0);
        if (l <= 1) return;
        if (System.currentTimeMillis() - lastUpdateTime > 2000) {
            dec_last_mic_gain(10);
        }
        lastUpdateTime = System.currentTimeMillis();

        for (i = 0; i < bufferRead; i++) {
            if (shortBuffer[i] > max) max = shortBuffer[i];
            if (shortBuffer[i] < min) min = shortBuffer[i];
        }
        // Peak-to-peak span. The +1 keeps it at least 1 for a buffer of all zeros, so the division
        // below never divides by zero.
        delta1 = (max + 1) - min;

        int aaaa = ((l * 1000) + 44000) * 10;
        int bbb = aaaa / 200;

        // Example with l=5: a span of 30000 gives 490000/30000 = 16, which is 1.6 times.
        currentMicGain = (short) (aaaa / delta1);


        // A span above a tenth of the target (49000 for l=5) lowers the gain. Spans above 600 move
        // the gain one step toward currentMicGain, up or down. Quieter buffers leave the gain
        // unchanged.
        if (delta1 > aaaa / 10) {
            dec_last_mic_gain(currentMicGain);
        } else if (delta1 > 600)
            if (currentMicGain >= micGain) {
                inc_last_mic_gain(l);
            } else {
                dec_last_mic_gain(currentMicGain);
            }

        // Only gains above unity touch the samples: each one is multiplied by micGain and divided
        // by 10, so 1000 becomes 1200 at gain 12.
        if (micGain > 10) {
            min = 0;
            max = 0;

            for (i = 0; i < bufferRead; i++) {
                shortBuffer[i] = (short) (((shortBuffer[i]) * micGain) / 10);

                if (min > shortBuffer[i]) min = shortBuffer[i];
                if (max < shortBuffer[i]) max = shortBuffer[i];
            }

            Log.v("PTT", " aaaa=" + aaaa + " delta=" + delta1 + " delta1=" + ((max + 1) - min) + " ll-gain=" + micGain + " Cur gain=" + currentMicGain + " max=" + max + " l=" + l);

        }
    }

    /**
     * Raises the gain by one tenth, up to maxMicGainTable[l]; at microphone level 1 or less it
     * sets unity instead.
     */
    private static void inc_last_mic_gain(int l) {
        if (l <= 1) {
            micGain = 10;
            return;
        }
        micGain++;
        if (micGain > maxMicGainTable[l]) {
            micGain = maxMicGainTable[l];
        }
        Log.v("PTT", "INC anInt=" + l + " ll-gain=" + micGain + " Cur gain=" + currentMicGain);
    }


    /**
     * Builds the players as needed and picks one while audioPlayer is unset. With the speaker
     * preference on it picks the music-stream player, otherwise the voice-call one; one device
     * uses the music stream for both. Flip keypad devices use the voice-call player, and their
     * notification-stream player is built only if the music player is still null at that point.
     */
    private void initAudioPlayer() {

        boolean isSpeakerOn = preferences.getBoolean("isSpeakerOn", true);
        if (audioPlayer == null) {
            try {

                if (audioPlayerMusic == null) {
                    audioPlayerMusic = new AudioPlayer(AudioManager.STREAM_MUSIC);
                }
                if (audioPlayerVoiceCall == null) {
                    if (android.os.Build.DEVICE.equalsIgnoreCase("TC55")) {
                        audioPlayerVoiceCall = new AudioPlayer(AudioManager.STREAM_MUSIC);
                    } else {
                        audioPlayerVoiceCall = new AudioPlayer(AudioManager.STREAM_VOICE_CALL);
                    }
                }
                audioPlayer = (isSpeakerOn ? audioPlayerMusic : audioPlayerVoiceCall);
                if (JalsaNoMain.IsFlipNonTouchKeypadDevice()) {
                    if (audioPlayerMusic == null) {
                        audioPlayerMusic = new AudioPlayer(AudioManager.STREAM_NOTIFICATION);
                    }
                    if (audioPlayerVoiceCall == null) {
                        audioPlayerVoiceCall = new AudioPlayer(AudioManager.STREAM_VOICE_CALL);
                    }
                    audioPlayer = audioPlayerVoiceCall;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Moves to the next server in round-robin order. It finds the first active entry, clears every
     * flag, marks the following entry active (wrapping from the last to index 0), gives its
     * address to the core and returns its text form. With three servers and index 2 active, index
     * 0 becomes active. It returns null when the list is empty or no entry is active.
     */
    public static String getNextServerIp() {
        if (serverIps.size() <= 0) {
            serverIps = JalsaNoMain.readServerFromJson();
        }

        for (int i = 0; i < serverIps.size(); i++) {
            if (serverIps.get(i).isActive) {
                if (i < serverIps.size() - 1) {
                    String ServerIP = serverIps.get(i).ipStr;
                    Log.v("PTT", "Active Server :" + ServerIP + "Ip Server Change to :" + serverIps.get(i + 1).ipStr);
                    String ServerIp = serverIps.get(i + 1).ipStr;
                    // All flags are cleared before the new one is set, so exactly one entry is
                    // active afterwards.
                    theInst.deActiveAllServer();
                    serverIps.get(i + 1).isActive = true;
                    theInst.coreNextServerIPAddress(serverIps.get(i + 1).ip);
                    return ServerIp;
                } else {
                    Log.v("PTT", "Active Server :" + serverIps.get(i).ipStr + "Ip Server Change to :" + serverIps.get(0).ipStr);
                    String ServerIp = serverIps.get(0).ipStr;
                    theInst.deActiveAllServer();
                    serverIps.get(0).isActive = true;
                    theInst.coreNextServerIPAddress(serverIps.get(0).ip);
                    return ServerIp;
                }
            }
        }
        return null;
    }

    /**
     * Posts the tone code as message 38. The child thread plays it through generateTone and then
     * tells the core the tone is over.
     */
    public static void iprs_audio_play_sound_call_back(int sound) {
        if (theInst == null) {
            Log.e("PTT", "theInst is null!!");
            return;
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_audio_play_sound_call_back sound=" + sound);

        if (theInst.mChildHandler != null) {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.what = 38;
            msg.arg1 = sound;
            theInst.mChildHandler.sendMessage(msg);
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_audio_play_sound_call_back END");
    }

    /**
     * Posts an encoded audio buffer as message 7. The child looper handles messages one at a time
     * in order, so buffers are decoded and played in the order the core delivers them.
     */
    public static void iprs_audio_play_buffer_call_back(byte[] buffer) {
        if (theInst == null) {
            Log.e("PTT", "theInst is null!!");
            return;
        }

        if (theInst.mChildHandler != null) {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.obj = buffer;
            msg.what = 7;
            theInst.mChildHandler.sendMessage(msg);
        }

    }

    /**
     * Message 40 makes the child thread start the recorder.
     */
    public static void iprs_audio_start_record_call_back() {
        if (theInst == null) {
            Log.v("PTT", "theInst is null!!");
            return;
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_audio_start_record_call_back");

        if (theInst.mChildHandler != null) {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.what = 40;
            theInst.mChildHandler.sendMessage(msg);
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_audio_start_record_call_back END");
    }

    /**
     * Message 5 makes the child thread select the player and start the track.
     */
    public static void iprs_audio_start_play_call_back() {
        if (theInst == null) {
            Log.e("PTT", "theInst is null!!");
            return;
        }

        Log.v("PTT", theInst.getClass().getSimpleName() + "  iprs_audio_start_play_call_back");
        if (theInst.mChildHandler != null) {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.what = 5;
            theInst.mChildHandler.sendMessage(msg);
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + "  iprs_audio_start_play_call_back END");
    }

    /**
     * Message 6 stops the track; arg1 1 asks the player to drain the queued audio first.
     */
    public static void iprs_audio_stop_play_call_back(boolean gracefully) {
        if (theInst == null) {
            Log.e("PTT", "theInst is null!!");
            return;
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + "  iprs_audio_stop_play_call_back gracefully=" + gracefully);

        if (theInst.mChildHandler != null) {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.what = 6;
            msg.arg1 = gracefully == true ? 1 : 0;
            theInst.mChildHandler.sendMessage(msg);
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + "  iprs_audio_stop_play_call_back END");
    }

    /**
     * Message 41 stops the recorder and keeps the outgoing burst.
     */
    public static void iprs_audio_stop_record_call_back() {
        if (theInst == null) {
            Log.v("PTT", "theInst is null!!");
            return;
        }

        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_audio_stop_record_call_back");

        if (theInst.mChildHandler != null) {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.what = 41;
            theInst.mChildHandler.sendMessage(msg);
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_audio_stop_record_call_back END");
    }

    /**
     * Reads the MuteGroup preference, a Gson list of RowData, and returns isMute of the first
     * entry whose g equals the group id. It returns false when the preference holds no list or no
     * entry matches.
     */
    public static boolean iprs_get_is_group_muted_call_back(long groupId)
    {
        // The TypeToken keeps the generic Vector<RowData> type so Gson builds RowData entries.
        Type type = new TypeToken<Vector<RowData>>() {
        }.getType();

        String str = mSharedPreferences.getString("MuteGroup", "");
        Gson gson = new Gson();

        Vector<RowData> pttContactNames = (Vector<RowData>) gson.fromJson(str, type);

        if (pttContactNames != null && pttContactNames.size() > 0) {
            for (int i = 0; i < pttContactNames.size(); ++i) {
                if (pttContactNames.get(i).g == groupId) {

                    return pttContactNames.get(i).isMute;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Turns a versionName of the form major.minor.release into ints for coreSetAppVersion; 3.12.7
     * gives {3, 12, 7}. Any other shape, or a part that is not a number, gives {0, 0, 0, 0}, which
     * has four elements.
     */
    private int[] getAppVersionArray() {
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    getPackageName(), 0);
            String versionName = info.versionName;
            String[] versionSplit = versionName.split("\\.");
            if (versionSplit.length == 3) {
                int majorVersion = Integer.parseInt(versionSplit[0]);
                int minorVersion = Integer.parseInt(versionSplit[1]);
                int releaseVersion = Integer.parseInt(versionSplit[2]);
                return new int[]{majorVersion, minorVersion, releaseVersion};
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new int[]{0, 0, 0, 0};
    }

    /**
     * Device type passed to coreSetDeviceType: 2 for screenless devices, 7 for all others.
     */
    private int getCurrentBuildType() {
        Log.d("PTT", "getCurrentBuildType");
        // find current build type
        if (JalsaNoMain.isAllScreenLessDevices())
            return 2;

        return 7;
    }

    /**
     * Creates burstOperations if it does not exist and gives it the controller once one is known;
     * repeated calls keep the same object.
     */
    private void initializeBurstOperations() {
        if (burstOperations == null) {
            burstOperations = new BurstOperations(this);
        }
        if (burstOperations.getController() == null) {
            burstOperations.setController(controller);
        }
    }

    /**
     * Brings JalsaNoMain to the front for kiosk use. Session type 2 with
     * bringAppToForegroundButton off returns before any side effect.
     */
    public static void handleWithStartActivityForKiosk() {
        // Works from the application context, so it also runs while the activity does not exist.
        Log.d("PTT", "handleWithStartActivityForKiosk");
        PowerManager pm = (PowerManager) JalsaNoApplication.Companion.getAppContext().getSystemService(Context.POWER_SERVICE);

        KioskManager kioskManager = new KioskManager(JalsaNoApplication.Companion.getAppContext());
        boolean screenStatus = false;

        // Before API 20, screenStatus stays false, so the screen counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            screenStatus = pm.isInteractive();
        }

        boolean doBringAppToFG = false;
        // Both preferences default to true.
        if (JalsaNoMain.sharedPreferences.getBoolean("bringAppToForegroundButton", true)) {
            doBringAppToFG = true;
        }
        boolean bringAppToFG = false;
        if (JalsaNoMain.sharedPreferences.getBoolean("bringAppToFGButton", true)) {
            bringAppToFG = true;
        }

        // Session type 2 with bringAppToForegroundButton off leaves the activity where it is.
        if (JalsaNoMain.mCurrentSessionType == 2 && !doBringAppToFG) {
            Log.v("PTT", "handleWithStartActivityForKiosk return bcz bringAppToFGOnRadio is false");
            return;
        }

        // When none of the app's activities of interest is visible, the app is launched; otherwise
        // the existing JalsaNoMain is moved to the front.
        if (!JalsaNoApplication.Companion.getInstance().isInterestingActivityVisible()) {
            // When this app's launcher is the default, its home activity is opened instead of
            // starting JalsaNoMain directly.
            if (kioskManager.getKioskManager().isMyLauncherDefault()) {
                if (bringAppToFG) {
                    Log.d("PTT", "turnDeviceOn inside HandleWithStartActivtiyForKiosk 1484");
                    KioskKt.turnDeviceOnLock(JalsaNoMain.getInstance());
                }
                KioskKt.openOurHomeActivity(false);
                JalsaNoMain.goFromBackground = true;
            } else {
                AppManager.AppListCallBack appListCallBack = AppManager.getInstance(JalsaNoApplication.Companion.getAppContext()).getAppListCallBack();
                if (appListCallBack != null)
                    appListCallBack.closeAppList();
                JalsaNoMain.goFromBackground = true;
                if (doBringAppToFG || bringAppToFG) {
                    Log.d("PTT", "turnDeviceOn inside HandleWithStartActivtiyForKiosk 1498");
                    KioskKt.turnDeviceOnLock(JalsaNoMain.getInstance());
                }
                Intent i = new Intent();
                i.setClass(JalsaNoApplication.Companion.getAppContext(), JalsaNoMain.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                JalsaNoApplication.Companion.getAppContext().startActivity(i);
            }
            // Both flags are set right after the start request, before the activity has actually
            // shown.
            isMainTabsUIAlive = true;
            isMainTabsUIShown = true;
        } else {
            // The device is woken first when the screen is off.
            if (!screenStatus) {
                Log.d("PTT", "turnDeviceOn inside HandleWithStartActivtiyForKiosk 1512");
                KioskKt.turnDeviceOnLock(JalsaNoMain.getInstance());
            }
            AppManager.AppListCallBack appListCallBack = AppManager.getInstance(JalsaNoApplication.Companion.getAppContext()).getAppListCallBack();
            if (appListCallBack != null)
                appListCallBack.closeAppList();
            Log.d("PTT", "turnDeviceOn inside HandleWithStartActivtiyForKiosk 1519");
            KioskKt.turnDeviceOnLock(JalsaNoMain.getInstance());

            if (screenStatus && appListCallBack != null)
                appListCallBack.closeAppList();

            Intent i = new Intent();
            i.setClass(JalsaNoApplication.Companion.getAppContext(), JalsaNoMain.class);
            // REORDER_TO_FRONT moves an existing JalsaNoMain instance to the top instead of
            // stacking a new one.
            i.addFlags((Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK));
            JalsaNoApplication.Companion.getAppContext().startActivity(i);
            isMainTabsUIAlive = true;
            isMainTabsUIShown = true;
        }
    }

    /**
     * Reads a raw resource's length in milliseconds by creating a MediaPlayer for it and releasing
     * it straight away; soundPoolLoad stores these lengths next to each sound id. Any exception,
     * including create returning null, gives 0.
     */
    private long getSoundDuration(int rawID) {
        int duration = 0;
        try {
            MediaPlayer player = MediaPlayer.create(this, rawID);
            duration = player.getDuration();
            Log.v("PTT", "getSoundDuration  duration=" + duration + "    rawID= " + rawID);
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.v("PTT", "getSoundDuration  what:" + what + " extra:" + extra);
                    return false;
                }
            });
            player.release();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
        return duration;
    }

    /**
     * Collapses the notification shade through reflection on StatusBarManager, using
     * collapsePanels from API 17 and collapse before that. Reflection failures are printed and
     * ignored.
     */
    public static void hideStatusBar() {
        try {
            if (theInst == null)
                return;

            Object statusBarService = theInst.getApplicationContext().getSystemService("statusbar");
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            Method collapse = null;
            if (Build.VERSION.SDK_INT >= 17)
                collapse = statusBarManager.getMethod("collapsePanels");
            else
                collapse = statusBarManager.getMethod("collapse");
            collapse.invoke(statusBarService);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the CPU awake for the core's network work. The partial wake lock is created once, and
     * only while the waker action is not 1 and no FCM is available. Whenever a lock exists, it is
     * acquired if it is not already held. Errors are swallowed.
     */
    public static void iprs_net_lock_wakelock() {
        try{
            if ( theInst != null ) {
                if ( sGlobalWakelock == null ) {
                    if ( UserAccessRightsProvider.getWakerAction().getAction() != 1 && !TCPKeekAliveService.hasFCM() ) {
                        sGlobalWakelock = ((PowerManager)theInst.getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapp:ExampleApp");
                    }
                }
            }
            if ( sGlobalWakelock != null ) {
                if ( !sGlobalWakelock.isHeld() )  {
                    sGlobalWakelock.acquire();
                }
            }
        }catch (Throwable e){

        }
    }

    /**
     * Releases the wake lock when it is held, under the same waker-action and FCM condition that
     * governs its creation.
     */
    public static void iprs_net_unlock_wakelock() {
        try{
            if ( sGlobalWakelock != null ) {
                if ( UserAccessRightsProvider.getWakerAction().getAction() != 1 && !TCPKeekAliveService.hasFCM() ) {
                    if ( sGlobalWakelock.isHeld() )  {
                        sGlobalWakelock.release();
                    }
                }
            }
        }catch (Throwable e){

        }
    }


	/**
	 * Returns the PositionProvider mask of available position data; the service instance is used
	 * only for the log line.
	 */
	public static long iprs_position_get_available_pos_mask() {
		if(theInst != null){
			Log.v("PTT",  theInst.getClass().getSimpleName() + "  iprs_position_get_available_pos_mask");
		}
		return PositionProvider.getPositionProvider().AvailablePositionData();
	}
	/**
	 * Message 46 makes the child thread request an immediate position.
	 */
	public static void iprs_position_get_immediate_pos(short gpsTypeEnabled) {
		if ( theInst != null ) {
			Log.v("PTT",  theInst.getClass().getSimpleName() + "  iprs_position_get_immediate_pos");
			if ( theInst.mChildHandler != null ) {
				Message m = theInst.mChildHandler.obtainMessage();
				m.arg1 = gpsTypeEnabled;
				m.what = 46;
				theInst.mChildHandler.sendMessage(m);
			}
			Log.v("PTT",  theInst.getClass().getSimpleName() + "  iprs_position_get_immediate_pos END");
		}
	}
	public static long iprs_position_get_pos_data(int index)
	{
		return PositionProvider.getPositionProvider().GetPositionData(index);
	}
	/**
	 * The child thread passes the interval first and the client second to TrackPosition.
	 */
	public static void iprs_position_start_tracking(int client, int interval) {
		if ( theInst == null ) {
	  		Log.e("PTT", "theInst is null!!");
	  		return;
		}
		Log.v("PTT",  theInst.getClass().getSimpleName() + "  iprs_position_start_tracking");
		if ( theInst.mChildHandler != null ) {
			Message m = theInst.mChildHandler.obtainMessage();
			m.arg1 = client;
			m.arg2 = interval;
			m.what = 45;
			theInst.mChildHandler.sendMessage(m);
		}
		Log.v("PTT",  theInst.getClass().getSimpleName() + "  iprs_position_start_tracking END");
	}
	/**
	 * Message 47 stops tracking; arg1 1 forces the stop.
	 */
	public static void iprs_position_stop_tracking(boolean force) {
		if ( theInst == null ) {
	  		Log.e("PTT", "theInst is null!!");
	  		return;
		}
		Log.v("PTT",  theInst.getClass().getSimpleName() + "  iprs_position_stop_tracking");
		if ( theInst.mChildHandler != null ) {
			Message m = theInst.mChildHandler.obtainMessage();
			m.arg1 = (force)? 1: 0;
			m.what = 47;
			theInst.mChildHandler.sendMessage(m);
		}
		Log.v("PTT",  theInst.getClass().getSimpleName() + "  iprs_position_stop_tracking END");
	}
	public static void iprs_ui_Disable_PTT_ACK()
	{
		if ( theInst == null ) {
			Log.e("PTT", "theInst is null!!");
			return;
		}
		Log.v("PTT",  theInst.getClass().getSimpleName() + " iprs_ui_Disable_PTT_ACK ");

		// Refresh the position at most every 30 seconds
		if (System.currentTimeMillis() - LastPositionRetrieveTime >= 30000) {
			// Example: acks at 0 s, 10 s and 31 s refresh the position at 0 s and 31 s only.
			Log.v("PTT", "iprs_ui_Disable_PTT_ACK RetrievePosition");
			PositionProvider.getPositionProvider().RetrievePosition();
			LastPositionRetrieveTime = System.currentTimeMillis();
		}


	}
	/**
	 * Reports whether FCM is available for keep-alive.
	 */
	public static boolean iprs_ui_Is_FCM_Needs_call_back()
	{
		boolean ret = TCPKeekAliveService.hasFCM();
		Log.d("PTT", theInst.getClass().getSimpleName() + "iprs_ui_Is_FCM_Needs_call_back " + ret);
		return ret;
	}

	/**
	 * True when location permission is granted and the allowGpsTracking preference is on (branding
	 * default). From Android Q the Q-specific permission check is used, the older check before
	 * that. Without a service instance the result is false.
	 */
	public static boolean iprs_ui_Is_GPS_Allowed_call_back() {
		boolean ret = false;
		if (null != theInst) {
			boolean permissionGranted = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				permissionGranted = MTPermissionManager.INSTANCE.checkLocationPermissionQ();
			}
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ?
					MTPermissionManager.INSTANCE.checkLocationPermission():
					permissionGranted)  && theInst.preferences.getBoolean("allowGpsTracking", BrandingManager.getBranding().defaultAllowGpsTrackingValue())
					)
			   ret = true;
		}
		return ret;
	}
	/**
	 * Reports that no interactive action is in progress.
	 */
	public static boolean iprs_ui_Is_Interactive_Action_Going_call_back() {
		return false;
	}
	/**
	 * Message 36 reaches the main handler through the child thread's default case.
	 */
	public static void iprs_ui_abort_query_incoming_alert_call_back() {
		if ( theInst == null ) {
	  		Log.e("PTT", "theInst is null!!");
	  		return;
		}
		Log.v("PTT",  theInst.getClass().getSimpleName() + " iprs_ui_abort_query_incoming_alert_call_back");
		if( theInst.mChildHandler != null) {
			Message m = theInst.mChildHandler.obtainMessage();
	       	m.what = 36;
			theInst.mChildHandler.sendMessage(m);
		}
		Log.v("PTT",  theInst.getClass().getSimpleName() + " iprs_ui_abort_query_incoming_alert_call_back END");
	}

	/**
	 * Message 34 reaches the main handler through the child thread's default case.
	 */
	public static void iprs_ui_abort_query_incoming_call_call_back() {
		if ( theInst == null ) {
	  		Log.e("PTT", "theInst is null!!");
	  		return;
		}
		Log.v("PTT",  theInst.getClass().getSimpleName() + " iprs_ui_abort_query_incoming_call_call_back callType=");
		if( theInst.mChildHandler != null) {
			Message m = theInst.mChildHandler.obtainMessage();
	       	m.what = 34;
			theInst.mChildHandler.sendMessage(m);
		}
		Log.v("PTT",  theInst.getClass().getSimpleName() + " iprs_ui_query_incoming_call_call_back END");
	}

    /**
     * Maps an SOS action from the core to a message for the main handler, with the user id in obj.
     * Actions 1 and 12 give 70, and 12 also records a received man-down. For 2 and 13, another
     * user gives 71 and the own user gives 49, with arg1 15 or 4 depending on isManDownRaise. For
     * 4 and 15, the own user at priority 29 gives 72 with obj false, ending the local SOS. Where
     * no branch sets what, as with 5 or 16 for the own user, the message is still sent with what
     * 0.
     */
    public static void iprs_ui_SOS_Action_Received_call_back(int action, long userId) {
        if ( theInst == null ) {
            Log.v("PTT","theInst is null!!");
            return ;
        }
        Log.v("PTT",theInst.getClass().getSimpleName() + "iprs_ui_SOS_Action_Received_call_back with UserId: "  + userId +"& SOS Action: " + action);
        if( theInst.mChildHandler != null) {
            Message m = theInst.mChildHandler.obtainMessage();
            m.obj = userId;

            Log.v("PTT","Sos Action : " + action + " EmergencyUserPriority " + emergancyUserPriority);
            switch (action) {
                case 1:
                case 12: {
                    if (action == 12) {
                        receivedManDown = true;
                    }
                    m.what = 70;
                    break;
                }
                case 2:
                case 13:
                {
                    // TCPKeekAliveService.theTCPConnectionInfo holds the own id that
                    // iprs_ui_set_my_id_call_back stored.
                    if (userId != TCPKeekAliveService.theTCPConnectionInfo.getID()) {
                        m.what = 71;
                        break;
                    }
                    m.what = 49;
                    m.arg1 = isManDownRaise ? 15 : 4;
                    break;
                }
                case 5:
                case 16:
                {
                    if (isManDownRaise) {
                        isManDownRaise = false;
                    }
                    if (userId != TCPKeekAliveService.theTCPConnectionInfo.getID()) {
                        m.what = 71;
                    }
                    break;
                }
                case 4:
                {
                    if (userId == TCPKeekAliveService.theTCPConnectionInfo.getID()) {
                        // Ending the SOS resets emergancyUserPriority, so the next sendSos raises
                        // a new SOS instead of clearing one.
                        if(emergancyUserPriority == 29L){
                            m.what = 72;
                            emergancyUserPriority = 0;
                            m.obj = false;
                            m.arg1 = 4;
                        }
                        else{
                            Log.v("PTT","User is not in emergency");
                        }
                    } else {
                        m.what = 71;
                    }
                    break;
                }
                case 15:
                {
                    if (userId == TCPKeekAliveService.theTCPConnectionInfo.getID()) {
                        if(emergancyUserPriority == 29L){
                            m.what = 72;
                            emergancyUserPriority = 0;
                            m.obj = false;
                            m.arg1 = 15;
                        }
                        else{
                            Log.v("PTT","User is not in emergency");
                        }
                    } else {
                        m.what = 71;
                    }
                    break;
                }
                default:
                    break;
            }
            // The name shown with the SOS is the user id as text, unless the core knows the
            // contact.
            emergancyUserName = userId +"";
            MTJavaContact mtJavaContact = (MTJavaContact) JalsaNoMain.getInstance().coreGetContactFromId(userId, JalsaNoMain.getInstance().isArtSupported);
            if(mtJavaContact != null){
                emergancyUserName = mtJavaContact.DisplayName;
            }
            theInst.mChildHandler.sendMessage(m);
        }
    }

 	/**
 	 * Updates the current call after the core changes it. An empty name is replaced by the call id
 	 * as text, and message 56 carries the name and the talker type.
 	 */
 	public static void iprs_ui_call_modified_call_back(long id, int talkerType, String mDirectCallname) {
		if ( theInst == null ) {
			Log.v("PTT", "theInst is null!!");
			return;
		}
        mCurrentCallId = id;
		Log.e("PTT", "iprs_ui_call_modified_call_back UtilFunation Size:  " + id);
		Log.v("PTT",  theInst.getClass().getSimpleName() + " iprs_ui_set_incoming_call_call_back callType=" + talkerType + " callName=" + mDirectCallname);
		if(JalsaNoMain.isEmptyString(mDirectCallname)) {
			mDirectCallname = id+"";
		}
		if( theInst.mChildHandler != null) {
			Message m = theInst.mChildHandler.obtainMessage();
	       	m.what = 56;
	       	m.obj = mDirectCallname;
			sessionName = mDirectCallname;
	       	m.arg1 = talkerType;
			theInst.mChildHandler.sendMessage(m);
		}
		Log.v("PTT",  theInst.getClass().getSimpleName() + " iprs_ui_set_incoming_call_call_back END");
	}

	/**
	 * Writes a call-log row for a call and posts message 39 with the talker type; the child thread
	 * shows a missed-call notification when that type is 2. Talker types 3 and 5 are logged with
	 * the own id and the you-are-talking label. Type 5 can also show a call-wait popup when that
	 * right is set.
	 */
	public static void iprs_ui_call_recorded_added_call_back(long id, int talkerType, int callType) {
		if ( theInst == null ) {
	  		Log.v("PTT", "theInst is null!!");
	  		return;
		}
		Log.v("PTT",  theInst.getClass().getSimpleName() + " iprs_ui_call_recorded_added_call_back");
		if (UserAccessRightsProvider.getEnableCallwaitPopup().isEnableCallWaitpopup() && talkerType == 5) {
			JalsaNoMain.getInstance().showDailogForPending(id);
		}
		Log.v("PTT",  "CallId : " +  id + ", type : " + talkerType + ", SessionType : " + callType);
		// Opened lazily under the signed-in user's id, with the activity as context when it
		// exists.
		if (callLogDbAdapter == null) {
			callLogDbAdapter = new CallLogDbAdapter(JalsaNoMain.getInstance() != null? JalsaNoMain.getInstance() : theInst, String.valueOf(TCPKeekAliveService.theTCPConnectionInfo.getID()));
			callLogDbAdapter.open();
		}
		String initiatorName = "";
		long initiatorId = -1;
		// A pending initiator id is used once, otherwise the call id stands for the initiator
		if (mCurrentinitiatorId != -1) {
			initiatorId = mCurrentinitiatorId;
			mCurrentinitiatorId = -1;
		} else {
			initiatorId = id;
		}
		initiatorName = JalsaNoMain.getInstance().getNameFromId(initiatorId);
		Call_InitiatorId = initiatorId;
		long mÍnitiatorId = id;
		if ( talkerType == 3 || talkerType == 5){
			initiatorId = TCPKeekAliveService.theTCPConnectionInfo.getID();
			initiatorName = JalsaNoMain.getInstance().getString(R.string.you_are_talking);
			Call_InitiatorId = initiatorId;
		} else if (callType == 3) {
			// Call type 3 stores call id 0 in the row.
			mÍnitiatorId = 0;
		}
		callLogDbAdapter.insertCallLog(mÍnitiatorId, talkerType, callType,  initiatorName, initiatorId, initiatorId, 1);
		// For call types 6 and 7, the call id is taken out of JalsaNoMain.callprio before
		// UtilFunation.AddPrioCall is called with it.
		if ((callType == 6) || (callType == 7)) {
			if (JalsaNoMain.callprio.contains(mÍnitiatorId)) {
				JalsaNoMain.callprio.remove(Long.valueOf(mÍnitiatorId));
			}
			Log.e("ExampleNotify", "inside iprs_ui_call_recorded_added_call_back UtilFunation Size:  " +JalsaNoMain.callprio.size());

			UtilFunation.AddPrioCall(mÍnitiatorId);
		}
		if( theInst.mChildHandler != null) {
			Message m = theInst.mChildHandler.obtainMessage();
	       	m.what = 39;
	       	m.arg1 = talkerType;
			theInst.mChildHandler.sendMessage(m);
		}
		Log.v("PTT",  theInst.getClass().getSimpleName() + " iprs_ui_call_recorded_added_call_back END");
	}

	/**
	 * isCurrentCallRunning is cleared only when the child handler exists; message 10 goes on to
	 * the main handler.
	 */
	public static void iprs_ui_call_disconnecting_call_back() {
		if ( theInst == null ) {
	  		Log.e("PTT", "theInst is null!!");
	  		return;
		}
		Log.v("PTT",  theInst.getClass().getSimpleName() + " iprs_ui_call_disconnecting_call_back");
		if( theInst.mChildHandler != null) {
		    isCurrentCallRunning = false;
            Message m = theInst.mChildHandler.obtainMessage();
	       	m.what = 10;
			theInst.mChildHandler.sendMessage(m);
		}
		Log.v("PTT",  theInst.getClass().getSimpleName() + " iprs_ui_call_disconnecting_call_back END");
	}

	public static void iprs_ui_call_ended_call_back(int callType) {
		if ( theInst == null ) {
			Log.e("PTT", "theInst is null!!");
			return;
		}
        // If call id 99 ends while this device's SOS is active, sendSos runs. At priority 29
        // sendSos takes its clearing path: it resets the priority and posts message 72 with obj
        // false.
        if(mCurrentCallId == 99L && emergancyUserPriority == 29L){
            sendSos("Sos From UI");
        }
        mCurrentCallId =-1;
        isCurrentCallRunning = false;
		Log.v("PTT",  theInst.getClass().getSimpleName() + " iprs_ui_call_ended reason=" + callType);
		if( theInst.mChildHandler != null) {
			Message m = theInst.mChildHandler.obtainMessage();
	       	m.what = 11;
	       	m.obj = callType;
			theInst.mChildHandler.sendMessage(m);
		}
		Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_call_ended END");
	}

	/**
	 * Stores the approval. Only an approval posts message 76, which the child thread forwards to
	 * the main handler.
	 */
	public static void iprs_ui_approved_from_server_call_back(boolean isApproved) {
		if (theInst != null) {
			Log.v("PTT", theInst.getClass().getSimpleName() + "iprs_ui_approved_from_server_call_back : " + isApproved);
			isApprovedByServer = isApproved;
			if (theInst.mChildHandler != null && isApproved) {
				Message m = theInst.mChildHandler.obtainMessage();
				m.what = 76;
				m.arg1 = 1;
				theInst.mChildHandler.sendMessage(m);
			}
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_approved_from_server_call_back END");
		} else {
			Log.v("PTT", "theInst is null!!");
		}
	}

	/**
	 * Posts message 67, the same code iprs_ui_clear_current_group_contact_call_back uses.
	 */
	public static void iprs_ui_approved_while_registration_call_back() {
		if (theInst != null) {
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_clear_current_group_contact_call_back");
			if (theInst.mChildHandler != null) {
				Message m = theInst.mChildHandler.obtainMessage();
				m.what = 67;
				theInst.mChildHandler.sendMessage(m);
			}
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_clear_current_group_contact_call_back END");
		} else {
			Log.v("PTT", "theInst is null!!");
		}
	}

	/**
	 * Appends a core audio log line to the detail log file when the debug-log right is on. A new
	 * file named after the device model, a timestamp and _audio is started when the log directory
	 * or file is absent, no name is stored, or deleteLargeFile reports it removed a large file.
	 * Each line holds the timestamp, the message, the network type, the signal strength and the
	 * cell location. With no free storage, the current file is deleted instead.
	 */
	public static void iprs_ui_audio_log_message_cb(String message) {

		if (!UserAccessRightsProvider.getDebugLog().getActivateDebugLog()) {
			return;
		}

		JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main");

		final Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH-mm-ss.SSS", Locale.US);
		String timestamp = df.format(c.getTime());
		MTService currContext = MTService.theInst;
		if (currContext == null) {
			Log.e("PTT", "MTService Instance is Null");
			return;
		}

		 String networkstrength = JalsaNoMain.getNetworkStrength(currContext);
		 String fileName = MTService.theInst.preferences.getString("_detailLogFileName", null);
		
		if (FileLogManager.getInstance() != null) {
			if (FileLogManager.getInstance().isAvailableFreeStorage()){
					File folderName = FileLogManager.getInstance().getStorageDir(MTService.theInst, "FileLog");
					// Create a new log file when none is usable
					if (!FileLogManager.getInstance().isLogDirectoryCreated() || fileName == null || !FileLogManager.getInstance().isLogFileCreated(fileName + ".txt") || FileLogManager.getInstance().deleteLargeFile(folderName.toString(), fileName, ".txt")) {
						fileName = Build.MODEL + "(" + timestamp + ")_audio";
						SharedPreferences.Editor pref = MTService.theInst.preferences.edit();
						pref.putString("_detailLogFileName", fileName);
						pref.commit();
						FileLogManager.getInstance().createFileLogWithDirectory(MTService.theInst, fileName, 0L);
					}
					if (folderName != null) {
						FileLogManager.getInstance().setFileLog(folderName.toString(), fileName, ".txt", "", timestamp + ": " + message + " " + networkstrength + " " + JalsaNoMain.signalStrength + " " + JalsaNoMain.cellLocationChange, true);
					}
			} else {

				File folderName = FileLogManager.getInstance().getStorageDir(MTService.theInst.getApplicationContext(),"FileLog");
				if (folderName != null)
					FileLogManager.getInstance().deleteTextToFile(folderName.toString(),fileName,".txt");
				
			 }
		}

	}
	/**
	 * Decides whether the core should sync the address book from the server. When keep_local_db is
	 * on, the database holds contacts and groups, and the last sync finished, the local copy is
	 * sent through fillAddressBookFromDatabase and false is returned. In every other case
	 * pabsynccomplete is reset and true is returned. Exceptions are printed and leave the result
	 * true.
	 */
	public static boolean iprs_ui_can_send_pab_syncpacket_call_back() {
		boolean retvalue = true;
		
		
		if(theInst != null){
			if(contactDBAdapter  == null){
				contactDBAdapter = new ContactDBAdapter(theInst.getApplicationContext());
				contactDBAdapter.open();
			}
			if(mSharedPreferences == null){
				mSharedPreferences = theInst.getSharedPreferences("PTT_PREFS", 0);
			}
			try{
				if(mSharedPreferences.getBoolean("keep_local_db", false)){
					if(contactDBAdapter.checkContactANDGroupDataAvailabel() && mSharedPreferences.getBoolean("pabsynccomplete", false) ){
						fillAddressBookFromDatabase();
						retvalue = false;
					}else{
						mSharedPreferences.edit().putBoolean("pabsynccomplete", false).commit();
					}
				}else{
					mSharedPreferences.edit().putBoolean("pabsynccomplete", false).commit();
				}
			}catch( Exception e){
				e.printStackTrace();
			}	
		}	
		return retvalue;
	}

    
    // Latest mobile received / transmitted byte counts
    static final double[] boostSamples = new double[1];
    /**
     * Baselines for the mobile byte counters. The detail log callback and
     * iprs_ui_print_speed_call_back store the current totals here, so the next speed reading
     * counts the traffic since the latest of those calls.
     */
    static final double[] boostSamplesCopy = new double[1];

    // ***********************************************************************
    // Name: iprs_ui_close_service_discovery_dialog_call_back
    //
    // Parameters: none
    //
    // Return Values: none
    //
    // Description: called from core when service discovery is complete.
    // This handler to close the dialog that indicates that discovery is in progress
    // ***********************************************************************
    static public void iprs_ui_close_service_discovery_dialog_call_back() {
        // Posts message 66 with arg1 0.
        if (theInst == null)
            Log.e("PTT", "theInst is null!!");
        else {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_close_service_discovery_dialog ");
            if (theInst.mChildHandler != null){
                Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_close_service_discovery_dialog IN IF Condition");
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.arg1 = 0;
                msg.what = 66;
                theInst.mChildHandler.sendMessage(msg);
            }
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_close_service_discovery_dialog END");
        }
    }

    // ***********************************************************************
    // Name: iprs_ui_cancel_ui_alarm_call_back
    //
    // Parameters: timer id
    //
    // Return Values: none
    //
    // Description: Allows core to cancel UI timer
    // ***********************************************************************
    static public void iprs_ui_cancel_ui_alarm_call_back(int timerId) {   
        // Codes with side effects are handled first. Code 2 also stops the dormant Timer and then
        // reaches the plain cancel at the end. Codes 29 and 31 clean up their stored times and UI
        // state, and code 3 also clears isServiceDiscoveryON.
        if (theInst == null) {
            Log.v("PTT", "iprs_ui_cancel_ui_alarm_call_back theInst is null!!");
        }
        else {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_cancel_ui_alarm_call_back for " + timerId);
            if(timerId == DORMANT_HOUSE_KEEPING_TIMER){
                Log.v("PTT", "Stop Dormant Keep Alive Timer");
	            theInst.stopDormantKeepAliveTimer();
            }

            // Ending a PTT block: the PTT button comes back if the core reports PTT enabled, the
            // stored end time is reset to 0, the alarm is cancelled and the radio scan list is
            // refreshed.
            if (timerId == BLOCK_PTT_PUNISHMENT_TIMER) {

                if (JalsaNoMain.getInstance() != null)
                    if (JalsaNoMain.getInstance().coreIsPttEnabled()){
                        JalsaNoMain.getInstance().setPttDrawables(true);
                    }

                SharedPreferences.Editor editor = theInst.preferences.edit();
                editor.putLong("pttblocktimeraspunishment", 0); // clear blocked timer
                editor.commit();

                theInst.cancelUIAlarm(timerId);
                
                if (JalsaNoMain.getInstance() != null)
                    JalsaNoMain.getInstance().callScanListRadio(true, true);
            } else if(timerId == SETTING_ALLOW_TIMER) {
                if (JalsaNoMain.isDeviceHomeLock()) {
                    SharedPreferences.Editor editor = theInst.preferences.edit();
                    long blockTime = 0;
                    editor.putLong("kioskModeOpenTimerForSettingsDevice", blockTime);
                    Log.d("PTT", " iprs_ui_cancel_ui_alarm_call_back() blockTime " + blockTime + "");
                    editor.commit();

                    theInst.cancelUIAlarm(timerId);
                    
                    JalsaNoMain.getInstance().runOnUiThread( new Runnable() {
                        
                        @Override
                        public void run() {

                            if (!JalsaNoMain.bHaveFocus) {
                                KioskManager kiosk = new KioskManager(theInst);
                                if (kiosk.isMyLauncherDefault())
                                    kiosk.getKioskManager().openOurHomeApplication(theInst);
                                else {
                                    Intent intent = new Intent();
                                    intent.setClass(theInst, JalsaNoMain.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                    theInst.startActivity(intent);
                                }
                                isMainTabsUIAlive = true;
                                isMainTabsUIShown = true;
                            }

                            JalsaNoMain.enableSetting = false;
                            JalsaNoMain.getInstance().setSOSString(false);
                            JalsaNoMain.getInstance().setKioskModeStatusBar();
                        }
                    });
                } else {
                    theInst.cancelUIAlarm(timerId);

                    AirplaneMode.resetPasswordFromSettingForEtera980(theInst);
                }
            } else {
            	if(timerId == 3){
            		isServiceDiscoveryON = false;
            		Log.v("PTT", "iprs_ui_cancel_ui_alarm_call_back isServiceDiscoveryON = " + isServiceDiscoveryON);
            	}
                theInst.cancelUIAlarm(timerId);
            }
        }
    }

    // ***********************************************************************
    // Name: iprs_ui_clear_current_group_contact_call_back
    //
    // Parameters: none
    //
    // Return Values: none
    //
    // Description: Allows core to clear the contact/group of the current call
    // ***********************************************************************
    static public void iprs_ui_clear_current_group_contact_call_back() {
    // Message 67 reaches the main handler through the child thread's default case.
    if (theInst == null)
            Log.v("PTT", "theInst is null!!");
        else {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_clear_current_group_contact_call_back");
            
            if(theInst.mChildHandler != null){
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 67;
                theInst.mChildHandler.sendMessage(msg);
            }
            
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_clear_current_group_contact_call_back END");
        }
    }

    
    // ***********************************************************************
    // Name: iprs_ui_connect_to_archiver
    //
    // Parameters: subject and type
    //
    // Return Values: none
    //
    // Description: asks the UI to connect to the archiver
    // ***********************************************************************
    static public void iprs_ui_connect_to_archiver(int subject, int type)
    {
        // Message 84 carries subject and type; iprs_ui_set_archiver_URL posts the same code with
        // both set to zero.
        if (theInst == null)
            Log.e("PTT", "theInst is null!!");
        else
        {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_connect_to_archiver, subject=" + subject + ", type=" + type);
            if( theInst.mChildHandler != null) 
                {
                Message msg = theInst.mChildHandler.obtainMessage(); 
                msg.arg1 = subject;
                msg.arg2 = type;
                msg.what = 84;
                theInst.mChildHandler.sendMessage(msg);
            }
            
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_set_archiver_URL END");
        }        

    }
    
    
    // ***********************************************************************
    // Name: iprs_ui_contact_added_call_back
    //
    // Parameters: group index and contact index
    //
    // Return Values: none
    //
    // Description: Called anytime a contact was added.
    //
    // ***********************************************************************
    static public void iprs_ui_contact_added_call_back(int group_index, int contact_index) {   
        
        // Message 20 is posted only while the activity is alive and sign-in has succeeded;
        // additions reported before that are dropped.
        if (theInst == null)
            Log.e("PTT", "theInst is null!!");
        else 
        {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_contact_added_call_back groupIndex=" + group_index
                + " contactIndex=" + contact_index);
                
            if (MTService.isMainTabsUIAlive && MTService.isCoreSigninSuccess == true) {
	            if( theInst.mChildHandler != null) {
	                Message msg = theInst.mChildHandler.obtainMessage();
	                msg.what = 20;
	                msg.arg1  = group_index;
	                msg.arg2  = contact_index;
	                theInst.mChildHandler.sendMessage(msg);
	            }  
            }
            
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_contact_added_call_back END");
        }
    }

    // ***********************************************************************
    // Name: iprs_ui_contact_name_changed_call_back
    //
    // Parameters: group index and contact index
    //
    // Return Values: none
    //
    // Description: called when the name of the contact has changed
    // ***********************************************************************
    static public void iprs_ui_contact_name_changed_call_back(int group_index, int contact_index) {
        
        // Message 54 uses the same activity and sign-in gate as the add callback.
        if (theInst == null)
            Log.v("PTT", "theInst is null!!");
        else 
        {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_contact_name_changed_call_back group_index" + group_index
                + " contact_index=" + contact_index );

            if (MTService.isMainTabsUIAlive && MTService.isCoreSigninSuccess == true) {
                if( theInst.mChildHandler != null)  
                {
                    Message msg = theInst.mChildHandler.obtainMessage();
                    msg.arg1 = group_index;
                    msg.arg2 = contact_index;
                    msg.what = 54;
                    theInst.mChildHandler.sendMessage(msg);
                }  
            }
            
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_contact_name_changed_call_back END");
        }        	
    }

    // ***********************************************************************
    // Name: iprs_ui_contacts_reordered_call_back
    //
    // Parameters: group Id and the current contact ID. 
    //
    // Return Values: none
    //
    // Description: Called anytime contacts are re-ordered.
    //
    // ***********************************************************************
    static public void iprs_ui_contacts_reordered_call_back(int group_index, int contact_index) {
        
        // Unlike the add and remove callbacks, this one posts message 24 without the activity and
        // sign-in gate.
        if (theInst != null)
        {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_contacts_reordered_call_back groupIndex=" + group_index);

            if( theInst.mChildHandler != null)  {
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 24;
                msg.arg1  = group_index;
                msg.arg2  = contact_index;
                theInst.mChildHandler.sendMessage(msg);
            }	

            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_contacts_reordered_call_back END groupIndex=" + group_index);
        }
    }

    // ***********************************************************************
    // Name: iprs_ui_contact_removed_call_back
    //
    // Parameters: group index and contact index
    //
    // Return Values: none
    //
    // Description: called when a contact has been deleted
    // ***********************************************************************
    static public void iprs_ui_contact_removed_call_back(int group_index, int contact_index) {
        
        // Message 21 uses the activity and sign-in gate.
        if (theInst == null)
            Log.v("PTT", "theInst is null!!");
        else {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_contact_removed_call_back group_index" + group_index
                + " contact_index=" + contact_index );
            
            if (MTService.isMainTabsUIAlive && MTService.isCoreSigninSuccess == true) {
                if( theInst.mChildHandler != null) {
                    Message msg = theInst.mChildHandler.obtainMessage();
                    msg.what = 21;
                    msg.arg1  = group_index;
                    msg.arg2  = contact_index;
                    theInst.mChildHandler.sendMessage(msg);
                }  
            }
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_contact_removed_call_back END");
        }
    }

    
    // ***********************************************************************
    // Name: iprs_ui_contact_select_changed_call_back
    //
    //     Parameters: group index and contact index
    //
    //    Return Values: none
    //
    //     Description: called when the Contact changes
     // ***********************************************************************
    static public void iprs_ui_contact_select_changed_call_back(int group_index, int contact_index) {
        
        // Message 26 is posted without the sign-in gate.
        if (theInst == null)
            Log.v("PTT", "theInst is null!!");
        else
        {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_contact_select_changed_call_back group_index=" + group_index
                    + " contact_index=" + contact_index );
            
            if( theInst.mChildHandler != null) {
                Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_contact_select_changed_call_back  ...theInst.mChildHandler");
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 26;
                msg.arg1  = group_index;
                msg.arg2  = contact_index;
                theInst.mChildHandler.sendMessage(msg);
            }  
            
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_contact_select_changed_call_back END");
        }
        
    }
    
    // ***********************************************************************
    // Name: iprs_ui_contact_state_changed_call_back
    //
    // Parameters: state, contact index and new state
    //
    // Return Values: none
    //
    // Description: called when state has changed
    // ***********************************************************************
    static public void iprs_ui_contact_state_changed_call_back(int state, int contact_index, int new_state) {    	
    	// The catch block also covers the case where no service instance exists, which drops the
    	// event. Message 28 carries the state in obj, the contact index in arg1 and the new state
    	// in arg2.
    	try{
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_contact_state_changed_call_back contact_index=" + contact_index
                    + " new state=" + new_state );

            if( theInst.mChildHandler != null) 
            {
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 28;
                msg.obj = state;
                msg.arg1  = contact_index;
                msg.arg2  = new_state;
                theInst.mChildHandler.sendMessage(msg);
            }	
    
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_contact_state_changed_call_back END");
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    // ***********************************************************************
    // Name: iprs_ui_contact_system_name_call_back
    //
    // Parameters: ContactID (long), ContactSystemName (String)
    //
    // Return Values: none
    //
    // Description: To Get the Current Contact system Name from CoreSDK.
    //
    // ***********************************************************************
    static public void iprs_ui_contact_system_name_call_back(long ContactID, String ContactSystemName){
    	// Message 53 carries the system name in obj.
    	Log.v("PTT", "Name is :" + ContactSystemName);
    	
    	if (theInst == null)
            Log.v("PTT", "theInst is null!!");
    	else {
    		Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_contact_system_name_call_back contactId=" + ContactID
                    + " ContactSystemName=" + ContactSystemName );
            if( theInst.mChildHandler != null) {
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.obj = ContactSystemName;
                msg.what = 53;
                theInst.mChildHandler.sendMessage(msg);
            }   
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_text_message_added_call_back END");
    	}
    }
    
    // ***********************************************************************
    // Name: iprs_ui_enable_ptt_button_call_back
    //
    //      Parameters: enable flag
    //
    //    Return Values: none
    //
    //     Description:  to enable or disable the PTT button
    // ***********************************************************************
    static public void iprs_ui_enable_ptt_button_call_back(boolean enable) {
        
        // Message 12 carries the flag as a Boolean in obj.
        if (theInst == null)
            Log.v("PTT", "theInst is null!!");
        else
        {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_enable_ptt_button_call_back enable=" + enable);
            if( theInst.mChildHandler != null) {
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 12;   
                msg.obj = enable;
                theInst.mChildHandler.sendMessage(msg);
            }  
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_enable_ptt_button_call_back END");
        }
    }
    

    // ***********************************************************************
    // Name: iprs_ui_enable_endcall_button_call_back
    //
    //      Parameters: enable flag
    //
    //    Return Values: none
    //
    //     Description:  to enable or disable the EndCall button
    // ***********************************************************************
    static public void iprs_ui_enable_endcall_button_call_back(boolean enable) {
        
        // Message 13 carries the flag as a Boolean in obj.
        if (theInst == null) {
            Log.v("PTT", "theInst is null!!");
        }
        else {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_enable_endcall_button_call_back");
            if( theInst.mChildHandler != null) {
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 13;  
                msg.obj = enable;
                theInst.mChildHandler.sendMessage(msg);
            }

            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_enable_endcall_button_call_back END");
        }
    }

    // ***********************************************************************
    // Name: iprs_ui_end_gsm_call
    //
    // Parameters: none
    //
    // Return Values: none 
    //
    // Description: used to end gsm call
    // ***********************************************************************
    static public void iprs_ui_end_gsm_call() {   
        
        if (theInst == null)
            Log.v("PTT", "theInst is null!!");
        else
        {
            CallHangup(theInst);
        }
        
    }

    // ***********************************************************************
    // Name: iprs_ui_get_base_station_id_call_back
    //
    // Parameters: none
    //
    // Return Values: current cell location id, 0 if the service is not running
    //
    // Description: Used to pass the current base station id to core
    // ***********************************************************************
    static public int iprs_ui_get_base_station_id_call_back() {   
        int cellLocation = 0;
        if (theInst == null)
        {
            Log.v("PTT", "theInst is null!!");
        }
        else {        	
	        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_base_station_id_call_back");
	        // Returns the last cell id cached in JalsaNoMain. No new lookup is made here.
	        cellLocation = JalsaNoMain.cellLocationId;
	        
	        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_base_station_id_call_back value= " + cellLocation + "END");
        }
        
        return cellLocation; 
    }
    
    // ***********************************************************************
    // Name: iprs_ui_get_device_detail_from_ui_call_back
    //
    // Parameters: none
    //
    // Return Values: always true
    //
    // Description: used to fetch device detail from UI to core to send to service
    // ***********************************************************************
    static public boolean iprs_ui_get_device_detail_from_ui_call_back() {
        if (theInst != null)
        {        	
        	Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_device_detail_from_ui_call_back");
            if( theInst.mChildHandler != null) 
            {
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 87;
                theInst.mChildHandler.sendMessage(msg);
            }	
	        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_device_detail_from_ui_call_back END");
        }

        return true;
    }

    // ***********************************************************************
    // Name: iprs_ui_get_imsi_call_back
    //
    // Parameters: none
    //
    // Return Values: IMSI number
    //
    // Description: get IMSI number from sim card
    // ***********************************************************************
    static public long iprs_ui_get_imsi_call_back() {
    	return JalsaNoMain.getImsi();
    }
    
    // ***********************************************************************
    // Name: iprs_ui_check_storage_permission_call_back
    //
    // Parameters: none
    //
    // Return Values: true if storage permission is granted
    // ***********************************************************************
    static public boolean iprs_ui_check_storage_permission_call_back() {
        return MTPermissionManager.INSTANCE.checkStoragePermission();
    }
    
    // ***********************************************************************
    // Name: iprs_ui_detail_log_message_cb
    //
    // Parameters: sting -> log message
    //
    // Return Values: none
    //
    // Description: This message receive from core thread for all status and logging
	// ***********************************************************************
    
    static public void iprs_ui_detail_log_message_cb(String message) {
    	// Works like the audio log but writes _detailLog files, and starts no new file while
    	// FileLogManager reports one under creation. Lines containing Tx Size: are written as they
    	// are, with the local IP appended. All other lines are prefixed with the timestamp, the
    	// network type, the signal strength and the cell location.
    	try
    	{     		
            boolean isEnable = UserAccessRightsProvider.getDebugLog().getActivateDebugLog();
    		if(!isEnable)      			
    			return;
    		
    		final String sPackage = "com.PushTelcel.Main";
    		JalsaNoMain.packageName.equalsIgnoreCase(sPackage);

    		Calendar today = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH-mm-ss.SSS", Locale.US);
            String currentTime = formatter.format(today.getTime());

    		if(theInst == null){
                Log.e("PTT", "FileLog MTService Instance is Null");
                return;
            }

            String nwStrength = JalsaNoMain.getNetworkStrength(theInst);
            String  sFilename = theInst.preferences.getString("_detailLogFileName", null);
            File folder = null;
            if(FileLogManager.getInstance() != null) {
                if(FileLogManager.getInstance().isAvailableFreeStorage()) {
                    folder = FileLogManager.getInstance().getStorageDir(theInst, "FileLog");
                    if( (!FileLogManager.getInstance().isLogDirectoryCreated()) || sFilename == null ||
                            !FileLogManager.getInstance().isLogFileCreated(sFilename + ".txt") ||
                            FileLogManager.getInstance().deleteLargeFile(folder.toString(), sFilename, ".txt") ){

                        if(!FileLogManager.getInstance().isFileUnderCreation) {
                            sFilename = Build.MODEL + "(" + currentTime + ")" + "_detailLog";
                            SharedPreferences.Editor editor = theInst.preferences.edit();
                            editor.putString("_detailLogFileName", sFilename );
                            editor.commit();
                            FileLogManager.getInstance().createFileLogWithDirectory(theInst,sFilename, 0);
                        }
                    }

                    if(folder != null){
                        if(message.contains("Tx Size:"))
                            FileLogManager.getInstance().setDetailFileLog(folder.toString(), sFilename, ".txt",
                                    "", message + "IP: " + getLocalIpAddress(), true);
                        else
                            FileLogManager.getInstance().setDetailFileLog(folder.toString(), sFilename, ".txt",
                                    "", currentTime + ": N/W: " +
                                            nwStrength + " (" + JalsaNoMain.signalStrength + ") (CellLocation: " +
                                            JalsaNoMain.cellLocationChange + ")" + message, true);
                    }
                } else {
                    folder = FileLogManager.getInstance().getStorageDir(theInst.getApplicationContext(), "FileLog");
                    if(folder != null) {

                        FileLogManager.getInstance().deleteTextToFile(folder.toString(), sFilename, ".txt");
                    }
                }
            }
            // The current mobile byte totals become the baselines for
            // iprs_ui_print_speed_call_back.
            boostSamples[0] = TrafficStats.getMobileRxBytes();// Downloaded bytes
            boostSamplesCopy[0] = TrafficStats.getMobileTxBytes();// Uploaded bytes
            
    	} catch (Exception e) {
    		e.printStackTrace();
    		Log.e("PTT", "iprs_ui_detail_log_message_cb exception occur : " + e.getMessage());
    	}
    }
    // ***********************************************************************
    // Name: iprs_ui_favorite_added_callback
    //
    // Parameters: favorite type, ordinal and id
    //
    // Return Values: none
    // ***********************************************************************
    
    static public void iprs_ui_favorite_added_callback(int favType, int ordinal, long id){
    	// Message 73 carries an MTJavaFavorite built from the arguments; it is posted only while
    	// the activity is alive and sign-in has succeeded.
    	if(theInst == null){
    		Log.e("PTT", "theInst is null!!");
    		return;
    	}
    	Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_favorite_added_callback, ID: " + id + " type: " + favType + " ordinal: " + ordinal);
    	if (MTService.isMainTabsUIAlive && MTService.isCoreSigninSuccess == true) 
        {
    	    if( theInst.mChildHandler != null) 
    	    {
    	        Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 73;
                MTJavaFavorite fav = new MTJavaFavorite();
                fav.favoriteType = favType;
                fav.id = id;
                fav.ordinal = ordinal;        
                msg.obj = fav;
                theInst.mChildHandler.sendMessage(msg);
    	    }
        }
    }
    
    // ***********************************************************************
    // Name: iprs_ui_favorite_updated_callback
    //
    // Parameters: favorite type, ordinal and id
    //
    // Return Values: none
    // ***********************************************************************
    static public void iprs_ui_favorite_updated_callback(int favType, int ordinal, long id){
        // Message 75, with the same gate and payload as the add callback.
        if(theInst == null){
            Log.e("PTT", "theInst is null!!");
            return;
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_favorite_updated_callback, ID: " + id + " type: " + favType + " ordinal: " + ordinal);
        if (MTService.isMainTabsUIAlive && MTService.isCoreSigninSuccess == true) 
        {
            if( theInst.mChildHandler != null) 
            {
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 75;
                MTJavaFavorite fav = new MTJavaFavorite();
                fav.favoriteType = favType;
                fav.id = id;
                fav.ordinal = ordinal;       
                msg.obj = fav;
                theInst.mChildHandler.sendMessage(msg);
            }
        }
    }
    
    // ***********************************************************************
    // Name: iprs_ui_favorite_removed_callback
    //
    // Parameters: favorite type, ordinal and id
    //
    // Return Values: none
    // ***********************************************************************
    static public void iprs_ui_favorite_removed_callback(int favType, int ordinal, long id){
        // Message 74, with the same gate and payload as the add callback.
        if(theInst == null){
            Log.e("PTT", "theInst is null!!");
            return;
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_favorite_removed_callback, ID: " + id + " type: " + favType + " ordinal: " + ordinal);
        if (MTService.isMainTabsUIAlive && MTService.isCoreSigninSuccess == true) 
        {
            if( theInst.mChildHandler != null) 
            {
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 74;
                MTJavaFavorite fav = new MTJavaFavorite();
                fav.favoriteType = favType;
                fav.id = id;
                fav.ordinal = ordinal;         
                msg.obj = fav;
                theInst.mChildHandler.sendMessage(msg);
            }
        }
    }
    /**
     * Message 52 carries the active group in arg1 and the contact in arg2, under the activity and
     * sign-in gate.
     */
    static public void iprs_ui_contact_group_call_changed_call_back(int active_group_index, int ContactIndex){

        if (theInst != null) {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_contact_group_call_changed_call_back active_group_index=" + active_group_index
            		+" Contact index = "+ContactIndex);
            
            if (MTService.isMainTabsUIAlive && MTService.isCoreSigninSuccess == true) 
            {
	            if( theInst.mChildHandler != null) 
	            {
	                Message msg = theInst.mChildHandler.obtainMessage();
	                msg.what = 52;  
	                msg.arg1 = active_group_index;
	                msg.arg2 = ContactIndex;
	                theInst.mChildHandler.sendMessage(msg);
	            }
	            
            }

            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_set_active_group_call_back END");
        }
    }

	/**
	 * Presence last read from or written to the psps preference.
	 */
	static int storedPresence; 

	/**
	 * Initial presence for the core. It is 3 when there is no activity or the core's initial state
	 * is already 3. Otherwise silent and vibrate give 2. A normal ringer gives 2 only when the
	 * core state is 2 and the ringer-mode flag is off, and 1 otherwise; any other ringer mode
	 * gives -1. Example: a normal ringer, core state 2, and the flag set earlier by
	 * loginBasedOnDeviceProfile give 1.
	 */
	public static int iprs_ui_get_initial_state_call_back() {
		if (theInst== null) {
			Log.v("PTT", "theInst is null!!");
			return 0;
		} else {
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_initial_state_call_back");
			JalsaNoMain jalsaNoMain = JalsaNoMain.getInstance();
			int value =3;
			if(jalsaNoMain!=null&&JalsaNoMain.getInstance().coreGetInitialUserState()!=3){
				
				int state = -1;
				AudioManager audio = (AudioManager) theInst.getSystemService(Context.AUDIO_SERVICE);
				switch( audio.getRingerMode() ) {
					  case AudioManager.RINGER_MODE_SILENT:
						  value = 2;
					   break;
					  case AudioManager.RINGER_MODE_VIBRATE:
						  value = 2;
						   break;
					  case AudioManager.RINGER_MODE_NORMAL:
						if(JalsaNoMain.getInstance()!=null){
							   state = JalsaNoMain.getInstance().coreGetInitialUserState();
						}

						   Log.v("PTT", theInst.getClass().getSimpleName()+"coreInitialState - "+state);
						   
						 if( state == 2 &&  !JalsaNoMain.getInstance().getPrefByRingerMode()) {
							 Log.v("PTT", theInst.getClass().getSimpleName()+ "changing presence as it was done intentionally");
							 value = state;
							}else {
								value = 1;
							}
						   break;
					  default:
						  value = -1;
						  break;
				}
			}
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_initial_state_call_back value= " + value + "END");
			return value;
		}
	}
	

	/**
	 * Answers the core's device-management queries by type code using the MDM helpers; codes not
	 * listed give -1.
	 */
	public static int iprs_ui_get_mdm_int_value_call_back(int type) {
		Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_mdm_int_value_call_back");
		int ret = -1;
		switch (type) {
		case 130:
			ret = MDM.getBlockPttRemainTimeMinutes();

			break;
		case 131:
			ret = MDM.getSpeakerVol();
		
			break;
		case 132:
			ret = MDM.getBatteryLevel();
			break;
		case 158:
			ret = MDM.getAllowSettingRemainTimeMinutes();
			break;
		case 135:
			ret = MDM.isWIFIEnable();
			break;
		case 136:
			ret  = MDM.isMobileDataNetEnable();
			break;
		case 141:
			ret  = MDM.isGPSOn();
			break;	
		case 142:
			ret = MDM.isBluetoothEnable();
			break;
		case 143:
			ret = MDM.isNFCEnable();
			break;
		case 159:
			ret = MDM.getDrawerPermission();
			break;
		case 157:
			ret = MDM.getKioskMode();
			break;
		}
		
		return ret;
	}
	
	
	/**
	 * String version of the integer query; codes not listed give null.
	 */
	public static String iprs_ui_get_mdm_string_value_call_back(int type) {
		Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_mdm_string_value_call_back");
		String ret = null;
		switch (type) {
		case 145:
			ret = MDM.getFreeMemory();
			break;
		case 146:
			ret = MDM.getDeviceName();
			break;
		case 147:
			ret = MDM.getBuildNumber();
			break;
		case 144:
			ret = MDM.getAndroidVersion();
			break;
		
		case 148:
			ret = MDM.getNetworkType();
			break;
		
		case 149:
			ret = MDM.getSimState();
			break;
		case 150:
			ret = MDM.getAndroidIMEI();
			break;
		
		case 137:
			ret = MDM.getWIFINetworkName(); 
			break;  
			
		case 151:
			ret = MDM.getMobileNetworkConnectedName();
			break;
			
		case 153:
			ret = Bluetooth.getBT().getBluetoothConnectedDeviceName();
			break;
		}
		
		return ret;
	}

	/**
	 * Signal strength cached in JalsaNoMain, returned without its sign, so -85 becomes 85; 0
	 * without a service instance.
	 */
	public static int iprs_ui_get_network_strength_call_back() {
		if (theInst== null) {
			Log.v("PTT", "theInst is null!!");
			return 0;
		} else {
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_network_strength_call_back");
			int value = 0;
			value = JalsaNoMain.signalStrength;
  		
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_network_strength_call_back value= " + value + "END");
			return Math.abs(value);
		}
	}
	
	/**
	 * Network type value that JalsaNoMain computes for the core.
	 */
	public static int iprs_ui_get_network_type_call_back() {
		if (theInst== null) {
			Log.v("PTT", "theInst is null!!");
			return 0;
		} else {
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_network_type_call_back");
			int value = JalsaNoMain.getNetworkStrengthForCore();
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_network_type_call_back value= " + value + "END");
			return value;
		}
	}
	
	/**
	 * getNextServerIp already hands the new address to the core, so its returned text is not
	 * needed here.
	 */
	public static void iprs_ui_get_next_Server_ip_call_back() {
		getNextServerIp();
	}

	/**
	 * Returns the number of location changes and resets it to 0, so each change is reported once.
	 */
	public static int iprs_ui_get_num_locations_changed_call_back() {
		if (theInst== null) {
			Log.v("PTT", "theInst is null!!");
			return 0;
		} else {
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_num_locations_changed_call_back");
			int value = 0;
			value = JalsaNoMain.numOfLocationsChanged;
			JalsaNoMain.numOfLocationsChanged = 0;
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_num_locations_changed_call_back value= " + value + "END");
			return value;
		}
	}
	/**
	 * Finds the last call-log entry of the kind stored in sessionToRepeat (default 3) and returns
	 * its id, or 0 when there is none. When the activity is gone, the database is opened with the
	 * service as context.
	 */
	public static long iprs_ui_get_session_to_repeat_call_back() { 
		if (theInst == null) {
			Log.v("PTT", "theInst is null!!");
			return 0;
		} else {
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_session_to_repeat");
			long value = 0;			
			if (callLogDbAdapter == null) {
				if(JalsaNoMain.getInstance()==null)
					callLogDbAdapter = new CallLogDbAdapter(theInst,   // passing service context if MTUI got destroy
							String.valueOf(TCPKeekAliveService.theTCPConnectionInfo.getID()));
				else
					callLogDbAdapter = new CallLogDbAdapter(JalsaNoMain.getInstance(),
							String.valueOf(TCPKeekAliveService.theTCPConnectionInfo.getID()));
					callLogDbAdapter.open();
				}		
			
			CallLogRowData promptClr = callLogDbAdapter.getLastPttForTypeForSessionToRepeat(theInst.preferences.getInt("sessionToRepeat", 3));
			if(promptClr==null)
				value  =  0;
			else
				value = promptClr.id;
			
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_session_to_repeat value= " + value + "END");
			
			return value;
		}
	}

	
	
	/**
	 * Returns the psps preference, -1 when nothing was stored, and logs at most once every 3
	 * seconds. The local variable shadows theInst and is typed as Service.
	 */
	public static int iprs_ui_get_stored_presence_call_back() { 
		Service theInst = MTService.theInst;
		if (theInst == null ) {
			Log.v("PTT", "theInst is null!!");
			return 0;
		} else {
			if(mSharedPreferences == null)
				mSharedPreferences = theInst.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);
						
			storedPresence = mSharedPreferences.getInt("psps", -1);
			if( (System.currentTimeMillis()-current)>3000){
	            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_stored_presence_call_back value= " + storedPresence + "END"+current);
	            current = System.currentTimeMillis();
			}
			return storedPresence;
		}
	}
	
	/**
	 * Message 22 uses the activity and sign-in gate.
	 */
	public static void iprs_ui_group_added_call_back(int group_index, int active_group_index) {
		if (theInst== null) {
			Log.e("PTT", "theInst is null!!");
			return;
		} else {
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_group_added_call_back "
					+ "groupIndex="+group_index + " activeGroupIndex="+active_group_index);
			
			MTService mtService = theInst;
			if(isMainTabsUIAlive && isCoreSigninSuccess){
				if (mtService.mChildHandler != null) {        				
					Message msg = mtService.mChildHandler.obtainMessage();
					msg.what = 22;
					msg.arg1 = group_index;
					theInst.mChildHandler.sendMessage(msg);
				} 
			}
			
			
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_group_added_call_back END");
		} 
	}
	
	/**
	 * Cleans up after a group is removed. For session type 0 it clears the group's call log and
	 * chat history; if the group was the default PTT contact, it also clears that preference and,
	 * in session type 0, the PTT button. A repeated session aimed at this group is stopped, and
	 * slot 1 goes back to the default radio channel. The group's MuteGroup entry is removed, and
	 * message 23 with the index and id is posted once signed in.
	 */
	public static void iprs_ui_group_removed_call_back(int group_index, int active_group_index, long groupId, int sessionType) {
		if (theInst== null) {
			Log.e("PTT", "theInst is null!!");
			return;
		} else {
			if (sessionType == 0) {
				if (callLogDbAdapter == null) {
					callLogDbAdapter = new CallLogDbAdapter(JalsaNoMain.getInstance(), String
							.valueOf(TCPKeekAliveService.theTCPConnectionInfo
									.getID()));
					callLogDbAdapter.open();
				}
				callLogDbAdapter.clearAllCallLogOfId(groupId);
				DbAdapter dbAdapter = new DbAdapter(
						JalsaNoApplication.Companion.getAppContext(),
						JalsaNoMain.getInstance());
				dbAdapter.open();
				if(groupId!=-1)
					dbAdapter.eraseChatHistory(groupId);

				if (JalsaNoMain.getInstance() != null) {

					if (groupId == JalsaNoMain.getDefaultPTTContactId()) {
						mSharedPreferences.edit()
								.putLong("defaultPTTContact_new", -1)
								.commit();

						if (JalsaNoMain.mCurrentSessionType == 0) {
							JalsaNoMain.getInstance().setPTTButton(false);
						}

					}
				}
				
			}
			// Slot 1 is the target of the repeated session.
			if(isSessionToRepeatOngoing && groupId ==nextPTTCallVector[1].getId())
			{
				theInst.coreStopSessionToRepeat();
				if(JalsaNoMain.getInstance().mCurrentSessionType != 0)
				{
					String tabName = JalsaNoMain.getInstance().getNameFromId(DefaultRadioChannelID);
					nextPTTCallVector[1] = new NextPTTCallRowData(DefaultRadioChannelID,
							tabName, 2, 0,
							new Date(0), true, true);
				}
			}
			String muteGroup = "MuteGroup";
			String groupData = "";
			// The TypeToken keeps the generic Vector<RowData> type so Gson builds RowData entries.
			Type collectionType = new TypeToken<Vector<RowData>>() {
			}.getType();
			groupData = mSharedPreferences.getString(muteGroup, "");
			Vector<RowData> muteGroupVector = (Vector<RowData>) new Gson()
					.fromJson(groupData, collectionType);
			if(muteGroupVector!=null &&muteGroupVector.size()>0){
				for(int count = 0; count <muteGroupVector.size();count++){
					RowData rowData = muteGroupVector.get(count);
					if(rowData.contactId ==groupId) {
						muteGroupVector.removeElementAt(count);
						mSharedPreferences.edit().putString(muteGroup, new Gson().toJson(muteGroupVector)).commit();
						break;
					}
				}
			}
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_group_removed_call_back "
					+ "group_index="+group_index + " active_group_index="+active_group_index);
			
			MTService mtService = theInst;
			if( isCoreSigninSuccess){
				if (mtService.mChildHandler != null) {        				
					Message msg = mtService.mChildHandler.obtainMessage();
					msg.arg1 = group_index;
					msg.obj = groupId;
					msg.what = 23;
					theInst.mChildHandler.sendMessage(msg);
				} 
			}
			
			
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_group_removed_call_back END");
		}
	}
	
	
	/**
	 * Message 27 is posted without the sign-in gate.
	 */
	public static void iprs_ui_group_select_changed_call_back(int group_index) {
		if (theInst== null) {
			Log.v("PTT", "theInst is null!!");
			return;
		} else {
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_group_select_changed_call_back "
					+ "group_index="+group_index);

			if (theInst.mChildHandler != null) {        				
				Message msg = theInst.mChildHandler.obtainMessage();
				msg.what = 27;
				msg.arg1 = group_index;
				theInst.mChildHandler.sendMessage(msg);
			} 
			
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_group_select_changed_call_back END");
		}
	}
	
	
	/**
	 * Message 57 is posted only while the activity has focus and sign-in has succeeded, with the
	 * group index boxed in obj.
	 */
	public static void iprs_ui_group_session_info_changed_call_back(int group_index,int session_type,int state) {
		if (theInst== null) {
			Log.v("PTT", "theInst is null!!");
			return;
		} else {
			
			if(JalsaNoMain.getInstance()!=null && JalsaNoMain.bHaveFocus ){
				MTService mtService = theInst;
				if(isCoreSigninSuccess ){
					if (mtService.mChildHandler != null) {        				
						Message msg = mtService.mChildHandler.obtainMessage();
						msg.arg1 = session_type;
						msg.arg2 = state;
						msg.obj = group_index;
						msg.what = 57;
						theInst.mChildHandler.sendMessage(msg);
					} 
				}
			} 
		}
	}
	
	/**
	 * Message 58 tells the activity that the group count changed; the size itself is not sent.
	 */
	public static void iprs_ui_group_size_changed_call_back(int size){
		if (theInst== null) {
			Log.v("PTT", "theInst is null!!");
			return;
		} else {
			MTService mtService = theInst;
			if(isMainTabsUIAlive && isCoreSigninSuccess){
				if (mtService.mChildHandler != null) {        				
					Message msg = mtService.mChildHandler.obtainMessage();
					msg.what = 58;
					theInst.mChildHandler.sendMessage(msg);
				} 
			}
		}
	}
	
	
	/**
	 * The catch block also covers the case where no service instance exists. Message 29 carries
	 * the group index.
	 */
	public static void iprs_ui_group_state_changed_call_back(int group_index) {
		try{
			
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_group_state_changed_call_back "
					+ "group_index="+group_index );
			
			if (theInst.mChildHandler != null) {        				
				Message msg = theInst.mChildHandler.obtainMessage();
				msg.what = 29;
				msg.arg1 = group_index;
				theInst.mChildHandler.sendMessage(msg);
			}
			
			
		Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_group_state_changed_call_back END");
		}catch(Exception e){};
	}
	
	/**
	 * Message 25 is posted under the activity and sign-in gate; the index is only logged.
	 */
	public static void iprs_ui_groups_reordered_call_back(int active_group_index) {
		
		if (theInst== null) {
			Log.e("PTT", "theInst is null!!");
			return;
		} else {
			Log.v("PTT", theInst.getClass().getSimpleName() + "iprs_ui_groups_reordered_call_back active_group_index=" + active_group_index );
			
			MTService mtService = theInst;
			if(isMainTabsUIAlive && isCoreSigninSuccess){
				if (mtService.mChildHandler != null) {        				
					Message msg = mtService.mChildHandler.obtainMessage();
					msg.what = 25;
					theInst.mChildHandler.sendMessage(msg);
				} 
			}
			

			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_groups_reordered_call_back END active_group_index=" + active_group_index );
			
		}
	}

	/**
	 * Message 3 makes the child thread call moveActivityToBack.
	 */
	public static void iprs_ui_hide_call_back() {
		if (theInst== null) {
			Log.v("PTT", "theInst is null!!");
			return;
		} else {
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_hide_call_back");
			
			if (theInst.mChildHandler != null) {        				
				Message msg = theInst.mChildHandler.obtainMessage();
				msg.what = 3;
				theInst.mChildHandler.sendMessage(msg);
			} 
			
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_hide_call_back END");
		}
	}
	/**
	 * Message 43 makes the child thread send 25 to this service's own messenger, so
	 * IncomingHandler then runs its sign-in decision on the main thread.
	 */
	public static void iprs_ui_init_call_back() {
		
			
			if (theInst!= null) {
				
				Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_init_call_back");
				
				if (theInst.mChildHandler != null) {        				
					Message msg = theInst.mChildHandler.obtainMessage();
					msg.what = 43;
					theInst.mChildHandler.sendMessage(msg);
				} 
				
				Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_init_call_back END");
		}	
	}
	

	/**
	 * Message 65 carries the flag as 1 or 0.
	 */
	public static void iprs_ui_is_block_group_selection_call_back(boolean value) {
		if (theInst== null) {
			Log.v("PTT", "theInst is null!!");
			return;
		} else {
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_is_block_group_selection_call_back");
			
			if (theInst.mChildHandler != null) {        				
				Message msg = theInst.mChildHandler.obtainMessage();
				msg.what = 65;
				msg.arg1 = value ? 1 : 0;
				theInst.mChildHandler.sendMessage(msg);
			} 
			
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_is_block_group_selection_call_back END");
		}
	}
	

	/**
	 * Same result as isGoodNetwork.
	 */
	public static boolean iprs_ui_is_good_network() {
		return isGoodNetwork();
	}
	
	public static boolean iprs_ui_is_no_auto_dormant_set_call_back() {
		return UserAccessRightsProvider.getAlwaysOnTop().shouldClientNeedToBeAlwaysOnTop();
	}

	
	/**
	 * Message 64 carries the flag as 1 or 0 and reaches the main handler without arg2.
	 */
	public static void iprs_ui_is_session_to_repeat_call_back(boolean value) {
		if (theInst== null) {
			Log.v("PTT", "theInst is null!!");
			return;
		} else {
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_is_session_to_repeat_call_back");
			
			if (theInst.mChildHandler != null) {        				
				Message msg = theInst.mChildHandler.obtainMessage();
				msg.what = 64;
				msg.arg1 = value ? 1 : 0;
				theInst.mChildHandler.sendMessage(msg);
			} 
			
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_is_session_to_repeat_call_back END");
		}
	}
	
	
	/**
	 * Defaults to true, as every read of sign_in_with_imsi in this class does.
	 */
	public static boolean iprs_ui_is_sign_in_with_imsi() {
		return JalsaNoMain.sharedPreferences.getBoolean("sign_in_with_imsi", true);
	}
	
	
	/**
	 * Any exception from the call-state check gives false.
	 */
	public static boolean iprs_ui_is_voicecall_ongoing_call_back() {
		boolean isGSmCallInProgress = false;
		try
		{
		isGSmCallInProgress = MTUtil.isGSmCallInProgress(theInst);
		if(isGSmCallInProgress)
			Log.i("PTT", "isGSmCallInProgress : "+ isGSmCallInProgress );
		}
		catch(Exception ex) 
		{
			Log.d("PTT", "Inside iprs_ui_is_voicecall_ongoing_call_back "+ "Exception:" + ex.getMessage());
			return false;
		}
			
		return isGSmCallInProgress;
	}
	
	
	public static boolean iprs_ui_is_voicecall_ringing_call_back() {
		boolean isGSmCallRinging = MTUtil.isGSmCallRinging(theInst);
		Log.i("PTT", "isGSmCallRinging : " + isGSmCallRinging );
		return isGSmCallRinging;
	}
	
	/**
	 * Message 69.
	 */
	public static void iprs_ui_join_radio_based_on_knob_call_back() {
		if (theInst== null) {
			Log.e("PTT", "theInst is null!!");
			return;
		} else {
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_join_radio_based_on_knob_call_back");
			
			if (theInst.mChildHandler != null) {        				
				Message msg = theInst.mChildHandler.obtainMessage();
				msg.what = 69;
				theInst.mChildHandler.sendMessage(msg);
			} 
			
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_join_radio_based_on_knob_call_back END");
		}
	}

	/**
	 * Returns 0 without a service instance.
	 */
	public static int iprs_ui_load_nonce() {
		if ( theInst== null ) {
			Log.v("PTT", "theInst is null!!");
			return 0;
		} else {
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_load_nonce");
			int value = JalsaNoMain.GetNonceFromSharedPrefs();
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_load_nonce nonce= " + value + "END");
			return value;
		}
	}

    int counter = 0;

    /** Handler call backs */
    public static void iprs_ui_set_archiver_URL(String url) {
        // The URL is checked with API.testUrl first. An invalid URL leaves the base URL unchanged
        // and posts nothing. A valid one becomes the base URL, and message 84 is posted with
        // subject and type 0.
        if (theInst == null) {
            Log.e("PTT", "theInst is null!!");
            return;
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_set_archiver_URL: " + url);

        boolean  success = API.testUrl(url);
        if (success) {
            API.setBaseUrl(url);
        } else {
            // Set Archiver API with URL fail, reason: bad url
            // Set API base url is SKIP!!! because is notValid
            Log.v("PTT", "failed set Archiver url, reason: bad url");
            return;
        }

        if (theInst.mChildHandler != null) {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.arg1 = 0;
            msg.arg2 = 0;
            msg.what = 84;
            theInst.mChildHandler.sendMessage(msg);
        }

        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_set_archiver_URL END");
    }

    /**
     * Adds or removes one group-to-contact mapping in the local database.
     */
    public static void iprs_ui_send_groupid_and_contactid_from_core_ui_call_back(boolean add,long groupID, long contactID) {
        if(theInst == null) {
            Log.e("PTT", "iprs_ui_send_groupid_and_contactid_from_core_ui_call_back theInst is null!!");
            return;
        }
        Log.e("AAAA111", "AAAA111 isAddMember = " + add + " ,groupID =" + groupID + ", contact id = " + contactID);
        if(contactDBAdapter == null) {
            contactDBAdapter = new ContactDBAdapter(theInst.getApplicationContext());
            contactDBAdapter.open();
        }
        contactDBAdapter.addContactGroupMappingObjectonchanged(add, groupID,contactID);
    }

    /**
     * Message 90 is posted only for a non-empty contact array.
     */
    public static void iprs_ui_send_contact_from_core_ui(Object[] contacts) {
        if(theInst == null){
            Log.e("PTT", "theInst is null!!");
            return;
        }
        if(contacts != null && contacts.length > 0){
            if(theInst.mChildHandler != null){
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 90;
                msg.obj = contacts;
                theInst.mChildHandler.sendMessage(msg);
            }
        }
    }

    public static void iprs_ui_send_gps_data_callback(long lat, long longit, long userId, String name) {
        Log.v("PTT", "map_ptt  iprs_ui_send_gps_data_callback Dummy audio java  lati = " + lat + " longi = " + longit + " userid =" + userId + " name=" + name);
        if (theInst == null) {
            Log.e("PTT", "theInst is null!!");
            return;
        }
        if (isMainTabsUIAlive && isCoreSigninSuccess) {
            if (theInst.mChildHandler != null) {
                Bundle mBundle = new Bundle();
                mBundle.putLong("USERS_LATITUDE", lat);
                mBundle.putLong("USERS_LONGITUDE", longit);
                mBundle.putLong("USERS_ID", userId);
                mBundle.putString("USERS_NAME", name);
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 89;
                msg.obj = mBundle;
                theInst.mChildHandler.sendMessage(msg);
            }
        }

        Log.v("PTT", "map_ptt iprs_ui_send_gps_data_callback Dummy audio java size = " + gpsDataList.size());
    }

    public static void iprs_ui_set_active_group_call_back(int index) {
        if (theInst == null) return;
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_set_active_group_call_back active_group_index=" + index);

        if (isMainTabsUIAlive && isCoreSigninSuccess) {
            if (theInst.mChildHandler != null) {
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 32;
                msg.arg1 = index;
                theInst.mChildHandler.sendMessage(msg);
            }
        }

        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_set_active_group_call_back END");
    }

    public static void iprs_ui_save_nonce(int nonce) {
        if (theInst == null) {
            Log.v("PTT", "theInst is null!!");
            return;
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_save_nonce nonce= " + nonce);
        JalsaNoMain.SaveNonceToSharedPrefs(nonce);

        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_save_nonce nonce= " + nonce + "END");
    }

    public static void iprs_ui_on_radio_group_members_received() {
        if (theInst.mChildHandler != null) {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.arg1 = 0;
            msg.what = 85;
            theInst.mChildHandler.sendMessage(msg);
        }
    }
       public static void iprs_ui_on_site_list_received(Object[] ServerIpList) {
        Log.v("PTT", "iprs_ui_on_site_list_received, numOfIps: " + ServerIpList.length);

        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArrayip = new JSONArray();
            for (int i = 0; i < ServerIpList.length; i++) {
                JSONObject siteInfoInJsonFormate = new JSONObject();

                boolean primary = i == 0; // only first server in list should be Primary
                int serverIp = (int) ((MTJavaGroup) ServerIpList[i]).GroupId;

                siteInfoInJsonFormate.put(((MTJavaGroup) ServerIpList[i]).DisplayName, MTUtil.intToIpv4(serverIp));
                siteInfoInJsonFormate.put("Isprimary", primary);

                jsonArrayip.put(i, siteInfoInJsonFormate);
                Log.v("PTT", "Server Ip : " + MTUtil.intToIpv4(serverIp)
                        + " Server Name :" + ((MTJavaGroup) ServerIpList[i]).DisplayName);
            }

            jsonObject.put("serverInfo", jsonArrayip);

            //shared pref to string
            String serversShared = jsonObject.toString();
            if (mSharedPreferences == null) {
                mSharedPreferences = theInst.getSharedPreferences("PTT_PREFS", 0);
            }
            mSharedPreferences.edit().putString("server_ips", serversShared).commit();

            if (JalsaNoMain.getInstance() == null)
                return;
            JalsaNoMain.getInstance().setNameOnActionBar();

        } catch (Exception e) {
            e.printStackTrace();
            Log.v("PTT","Fail to Copied Server Ip's to File...");

        }
    }

    public static void iprs_ui_private_call_idle_timeout_call_back(int value,int retry_timeout) {
        if(theInst == null){
            Log.v("PTT", "theInst is null!!");
            return;
        }else {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_private_call_idle_timeout_call_back");
        }
        privateCallTimeOutMax = value;
        privateCallTimeOutMin = retry_timeout * 2;
        if(privateCallTimeOutMin >= privateCallTimeOutMax){
            privateCallTimeOutMin = 3;
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_private_call_idle_timeout_call_back " + "value= " + value + " retry_timeout :" + retry_timeout + " END");

    }

    public static void iprs_ui_send_is_pab_sync_done_from_core_to_ui_callback(boolean state) {
        Log.d("System out","isPabSyncCompleted test "+ state);
        if(theInst == null) return;
        if (theInst.mChildHandler != null) {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.arg1 = state ? 1 : 0;
            msg.what = 888;
            theInst.mChildHandler.sendMessage(msg);
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_send_is_pab_sync_done_from_core_to_ui_callback END" + " state=" + state);
    }

    public static void iprs_ui_set_client_gps_license_call_back(boolean license) {
        if(theInst== null){
            Log.v("PTT", "theInst is null!!");
            return;
        }else {
            Log.v("PTT","Current Client GPS license: " + license);
            theInst.preferences.edit().putBoolean("gps_license", license).apply();
        }
        LocationManager service = (LocationManager) theInst.getSystemService(LOCATION_SERVICE);
        boolean enabled = service
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        int GpsState = enabled ? 1 : 0;
        if (GpsState == 1) {
            Log.v("PTT", "GPS On");
        } else {
            Log.v("PTT", "GPS Off");
        }
        if(PositionProvider.checkAllLocationPermissions()) {
            updateGPSCapabilities(true);
        } else {
            boolean locationPermission = false;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                locationPermission = MTPermissionManager.INSTANCE.checkLocationPermissionQ();
            }
            if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? !MTPermissionManager.INSTANCE.checkLocationPermission() : !locationPermission)
                    || !theInst.preferences.getBoolean("allowGpsTracking", BrandingManager.getBranding().defaultAllowGpsTrackingValue()))
                updateGPSCapabilities(false);
            PositionProvider.getPositionProvider().close();
        }
        if (GpsState == 1 && license && PositionProvider.checkAllLocationPermissions()) {
            coreshouldSendGPS(true);
        } else {
            coreshouldSendGPS(false);
        }
    }

    public static void iprs_ui_save_single_group_in_scanList_call_back(long resultCode, boolean isInScanList) {
        Log.v("PTT", MTService.class.getSimpleName() + "iprs_ui_save_single_group_in_scanList_call_back: " + resultCode + " : " + isInScanList);
        if(theInst == null){
            Log.v("PTT", "theInst is null!!");
            return;
        }
        if (theInst.mChildHandler != null) {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.what = 82;
            msg.arg1 = isInScanList ? 1 : 0;
            msg.obj = resultCode;
            theInst.mChildHandler.sendMessage(msg);
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_save_single_group_in_scanList_call_back END");
    }

    public static void iprs_ui_resume_call_back(int mNetReason) {
        if (theInst == null) return;

        if (isMainTabsUIShown == false) {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_resume_call_back UI !visible");
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_resume_call_back");
        if (theInst == null) return;

        if (theInst.mChildHandler != null) {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.what = 42;
            msg.arg1 = mNetReason;
            theInst.mChildHandler.sendMessage(msg);
        }

        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_resume_call_back END");
    }

    public static void iprs_ui_remove_groups_from_scanList_call_back(long[] arrGroupId, int resultCode, boolean isSuccess) {
        Log.v("PTT", MTService.class.getSimpleName() + "iprs_ui_remove_groups_from_scanList_call_back: " + resultCode + " : " + Arrays.toString(arrGroupId) + " , " + isSuccess);
        if(theInst == null){
            Log.v("PTT", "theInst is null!!");
            return;
        }

        if (theInst.mChildHandler != null) {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.what = 81;
            msg.arg1 = resultCode;
            msg.arg2 = isSuccess ? 1 : 0;
            msg.obj = arrGroupId;
            theInst.mChildHandler.sendMessage(msg);
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_remove_groups_from_scanList_call_back END");
    }

    public static void iprs_ui_originating_call_connected_call_back() {
        if (theInst == null) {
                Log.e("PTT", "theInst is null!!");
            return;
        }

        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_originating_call_connected_call_back");
        if (theInst.mChildHandler != null) {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.what = 50;
            theInst.mChildHandler.sendMessage(msg);
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_originating_call_connected_call_back END");
    }

    public static void iprs_ui_originating_call_failed_call_back(int failureReason, long failedID) {
        if (theInst == null) {
            Log.e("PTT", "theInst is null!!");
            return;
        }
        Log.v("PTT","iprs_ui_originating_call_failed_call_back : resone" + failureReason + "mCurrentCallId :-" + mCurrentCallId + "FailedID:-" + failedID);
        if (mCurrentCallId == failedID || failedID == 0)
            mCurrentCallId = -1;

        if (theInst.mChildHandler != null) {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.what = 18;
            msg.arg1 = failureReason;
            theInst.mChildHandler.sendMessage(msg);
        }

        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_set_originating_call_call_back END");
    }

    public static void iprs_ui_query_incoming_call_call_back(long callId, int callType, String name) {
        if (theInst == null) {
            Log.e("PTT", "theInst is null!!");
            return;
        }

        Log.v("PTT",theInst.getClass().getSimpleName() + " iprs_ui_query_incoming_call_call_back callType=" + callType + " callName=" + name);
        if (theInst.mChildHandler != null) {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.what = 33;
            msg.obj = name;
            msg.arg1 = callType;
            theInst.mChildHandler.sendMessage(msg);


        }

        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_query_incoming_call_call_back END");
    }

    public static void iprs_ui_query_incoming_contact_request_call_back(int contactType, long contactId) {
        if (theInst == null) {
            Log.e("PTT", "theInst is null!!");
            return;
        }
        Log.v("PTT",theInst.getClass().getSimpleName() + " iprs_ui_query_incoming_contact_request_call_back=" + String.valueOf(contactId));
        if (theInst.mChildHandler != null) {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.what = 51;
            msg.obj = String.valueOf(contactId);
            theInst.mChildHandler.sendMessage(msg);
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_query_incoming_contact_request_call_back END");
    }

    public static void iprs_ui_query_incoming_alert_call_back(String name) {
        if (theInst == null) {
            Log.e("PTT", "theInst is null!!");
            return;
        }
        Log.v("PTT",theInst.getClass().getSimpleName() + " iprs_ui_query_incoming_alert_call_back name=" + name);

        if (theInst.mChildHandler != null) {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.what = 35;
            msg.obj = name;
            theInst.mChildHandler.sendMessage(msg);
            boolean vibrate = theInst.preferences.getBoolean("vibrateOnCall", BrandingManager.getBranding().canVibrateOnPTTIncoming());
            if (vibrate) {
                theInst.vibrate();
            }
        }
        Log.v("PTT",theInst.getClass().getSimpleName() + " iprs_ui_query_incoming_alert_call_back END");
    }

    public static void iprs_ui_move_client_site(String IPRS_address) {
        if (theInst == null) {
            Log.v("PTT", "theInst is null!!");
            return;
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_move_client_site, iprs fqdn-> " + IPRS_address);

        JalsaNoMain.changeFqdnIfNeed(IPRS_address);

    }

    public static boolean iprs_ui_on_net_unavailable_call_back(int i) {
        Log.v("PTT", "Status i = " + i);
        return true;
    }

    public static void iprs_ui_on_device_overheat_ack_call_back(int i) {
        if (theInst == null) {
            Log.e("PTT", "theInst is null!!");
            return;
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_on_device_overheat_ack_call_back with acion =" + i + " END");
        String temperatureTypeName = "";
        if (i == 6) {
            temperatureTypeName = "cpu";
        } else if(i == 7) {
            temperatureTypeName = "battery";
        }
        String temperature = "";
        String date = MDM.getDateInPattern("yyyy-MM-dd'T'HH:mm:ss", new Date());
        temperature = date + " : server receive " + temperatureTypeName + " overheat";
        Log.v("PTT", theInst.getClass().getSimpleName() + " " + temperature);
        MDM.writeTemperatureToFile(JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(null).getAbsolutePath() + "/" + FileLogManager.APP_FOLDER_NAME + "/Temperature", ".txt", temperature);
    }

    public static void iprs_ui_log_message_cb(String message) {

    }
    public static void iprs_ui_reset_network_strength() {
        if (networkStrength == null)
            networkStrength = new ArrayList<>();
        else
            networkStrength.clear();
    }
    public static boolean iprs_ui_print_speed_call_back() {
        if (theInst == null) {
            Log.v("PTT", "MTService iprs_ui_set_active_group_call_back active_group_index=");
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process process;
                try {
                    process = Runtime.getRuntime().exec("ping -c 1 google.com");
                    initDone = process.waitFor() == 0;
                    if (networkStrength == null)
                        networkStrength = new ArrayList<>();

                    if (networkStrength != null && networkStrength.size() == 10){
                        networkStrength.clear();
                    }

                    networkStrength.add("" + initDone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        if (JalsaNoMain.sDebug == false) return false;
        final double receivedMBytes = TrafficStats.getMobileRxBytes();
        final double transmittedMBytes = TrafficStats.getMobileTxBytes();
        double downloadSpeed = receivedMBytes - boostSamples[0];
        double UploadSpeed = transmittedMBytes - boostSamplesCopy[0];
        boostSamples[0] = receivedMBytes;
        boostSamplesCopy[0] = transmittedMBytes;
        Log.v("PTT", "Internet Speed : Download Speed = " + downloadSpeed + " , Upload Speed = " + UploadSpeed + " hasBandWidth = " + initDone);
        iprs_ui_detail_log_message_cb("Internet Speed : Download Speed = " + downloadSpeed + " , " + "Upload Speed = " + UploadSpeed + " hasBandWidth = " + initDone);
        return true;
    }

    public static void iprs_ui_replay_message(String message) {
        Log.e("TestLooog", "inside of return message function!!" + message);

    }


    public static void iprs_ui_send_multiple_groupid_and_contactid_from_core_ui_call_back(long groupID,int contactType,long[] contactID) {
        if(theInst == null) {
            Log.e("PTT", "group theInst is null!!");
            return;
        }
        List<Long> listofContacts = new ArrayList<>();
        if(contactDBAdapter == null) {
            contactDBAdapter = new ContactDBAdapter(theInst.getApplicationContext());
            contactDBAdapter.open();
        }
        for (int i = 0; i < contactID.length;i++){
            listofContacts.add(contactID[i]);
        }

        Log.v("PTT", theInst.getClass().getSimpleName() + "iprs_ui_send_groupid_and_contactid_from_core_ui groupID =" + groupID + "size=" + contactID.length);
        contactDBAdapter.addMultipleContactGroupMappingObject(groupID,listofContacts);

    }

    /** End Handler callbacks */

	public static void iprs_ui_set_state_call_back(final int state)
	{
		if (theInst == null)
		{
			return;
		}
		final MTService mtService = theInst;
		Log.v("PTT",mtService.getClass().getSimpleName() + " iprs_ui_set_state_call_back state=" + state);
		MTService inst = theInst;
		if (inst != null)
		{
			if(inst.mChildHandler!=null)
			{
				Message msg = inst.mChildHandler.obtainMessage();
				msg.what = 16;
				msg.arg1 = state;
				if(null!=theInst)
				{
					theInst.mChildHandler.sendMessage(msg);
				}
			}
		}
		Log.v("PTT",mtService.getClass().getSimpleName() + " iprs_ui_set_state_call_back END state=" + state);
	}

	public static void iprs_ui_set_my_id_call_back(final long id)
	{
		iprs_ui_detail_log_message_cb("*** User Logged In Id:: " + id + "***");
		if (id != 0)
		{
			if (theInst != null)
			{
				if (theInst.preferences.getLong("userId", 0) != id)
				{
					if (JalsaNoMain.getInstance() != null)
					{
						JalsaNoMain.getInstance().clearChatOnUserSwitch();
					}
					long uId = theInst.preferences.getLong("userId", 0);
					if (uId != 0)
					{
						JalsaNoMain.packageName.equalsIgnoreCase("com.PushCarrier.Main");
						createNewFileForNewUser(id);
					}
					SharedPreferences.Editor editor = theInst.preferences.edit();
					editor.putLong("userId", id);
					editor.commit();
				}
			}
		}
		TCPKeekAliveService.theTCPConnectionInfo.setID(id);
	}

	public static void iprs_ui_set_my_name_call_back(final String name)
	{
		if (theInst == null)
		{
			Log.e("PTT", "theInst is null!!");
			return;
		}
		final MTService mtService = theInst;
		Log.v("PTT", mtService.getClass().getSimpleName() + " iprs_ui_set_my_name_call_back name=" + name);
		MTService inst = theInst;
		if (isCoreSigninSuccess && inst != null)
		{
			if (inst.mChildHandler != null)
			{
				Message msg = inst.mChildHandler.obtainMessage();
				msg.what = 2;
				msg.obj = name;
				if (null != theInst)
				{
					theInst.mChildHandler.sendMessage(msg);
				}
			}
		}
		Log.v("PTT", mtService.getClass().getSimpleName() + " iprs_ui_set_my_name_call_back END");
	}

	public static void iprs_ui_show_call_back()
	{
		if (theInst == null)
		{
			return;
		}
		Log.v("PTT",theInst.getClass().getSimpleName() + " iprs_ui_show_call_back");
		if(theInst.mChildHandler!=null)
		{
			JalsaNoMain.isActivityStateFinishing = JalsaNoMain.isActivityFinishing();
			
			android.os.Message msg = theInst.mChildHandler.obtainMessage();
			msg.what = 4;
			theInst.mChildHandler.sendMessage(msg);
		}
		
		Log.v("PTT",theInst.getClass().getSimpleName() + " iprs_ui_show_call_back END");
	}
	public static void iprs_ui_set_stored_presence_call_back(int presenceValue)
	{
		if (theInst == null)
		{
			Log.v("PTT","theInst is null!!");
			return;
		}
		Log.v("PTT",theInst.getClass().getSimpleName() + " iprs_ui_set_stored_presence_call_back");
				
		if(mSharedPreferences == null)
		{
			mSharedPreferences = theInst.getSharedPreferences(
					"PTT_PREFS", Context.MODE_PRIVATE);
		}
		mSharedPreferences.edit().putInt("psps", presenceValue).commit();
		storedPresence = presenceValue;
		
		Log.v("PTT",theInst.getClass().getSimpleName() + " iprs_ui_set_stored_presence_call_back value= " + storedPresence + "END");
	}

	public static void iprs_ui_set_client_services_call_back(int val)
	{
		// Client service bit flags reported by the core
		int pushToTalkFlag = val & 0x1;
		int sessionFlag = val & 0x400;
		int imPermissionAvailibility = val & 0x20;
		int sosPermissionAvailibility = val & 0x80;
		
		Log.v("PTT","Current Client Service are: "+val);
		
		{
			Log.v("PTT","PUSH Talk Supported");
			if(pushToTalkFlag!=0)
			{
				mPUSHTOTALKPermissionAvailable = true;
			}			
			else
			{
				mPUSHTOTALKPermissionAvailable = false;
			}
			
			Log.v("PTT","Session Messages Supported");
			if(sessionFlag!=0)
			{
				mSESSIONIMPermissionAvailible = true;
			}			
			else
			{
				mSESSIONIMPermissionAvailible = false;
			}
			if(sosPermissionAvailibility!=0 && UserAccessRightsProvider.getCallSos().canCallSos())
			{
				Log.v("PTT","SOS Supported");
				mSOSPermissionAvailable = true;
			}
			else
			{
				Log.v("PTT","SOS not Supported");
				mSOSPermissionAvailable = false;
			}
			if(imPermissionAvailibility!=0)
			{
				Log.v("PTT","send IM Supported");
				mIMPermissionAvailible = true;
			}
			else
			{
				Log.v("PTT","send IM not Supported");
				mIMPermissionAvailible = false;
			}
			{
				MTService mtService = theInst;
				if (mtService != null)
				{
					int[] TCPAddrNbo = MTService.coreGetTCPKeepAliveServerAddressNBO();
					Log.v("PTT","TCPAddr: " + TCPAddrNbo);
					
					try
					{
						if (MTUtil.isIpEmpty(TCPAddrNbo))
						{
							throw new Exception("no defined");
						}
		
						TCPKeekAliveService.theTCPConnectionInfo.setConnectionInfo(MTUtil.intToIpv6(TCPAddrNbo), MTService.coreGetTCPKeepAliveServerPortNBO());
						
						theInst.preferences.edit().putBoolean("IPRSWasStarted", true).commit();
		
						TCPKeekAliveService.actionStart(theInst.getBaseContext());
					}
					catch (Exception e)
					{
						e.printStackTrace();
						TCPKeekAliveService.theTCPConnectionInfo.setConnectionInfo("", (short) 0);
		
						theInst.preferences.edit().putBoolean("IPRSWasStarted", false).commit();
		
						TCPKeekAliveService.actionStop(theInst.getBaseContext());
					}
					if(theInst.mChildHandler!=null)
					{
						Message msg = theInst.mChildHandler.obtainMessage();
						msg.what = 68;
						if(null!=theInst)
						{
							theInst.mChildHandler.sendMessage(msg);
						}
					}
				}
			}
		}
	}

	public static void iprs_ui_set_originating_call_call_back(final long callId, final int callType,final String destination)
	{
		if (theInst == null)
		{
			Log.v("PTT", "theInst is null!!");
			return;
		}

		Log.e("PTT", "iprs_ui_set_originating_call_call_back UtilFunation Size:  " + callId);
		final MTService mtService = theInst;
		MTService.mCurrentCallId =callId;
		Log.v("PTT", mtService.getClass().getSimpleName() + " iprs_ui_set_originating_call_call_back callType="+ callType + " callName=" + destination);
		if(JalsaNoMain.getInstance()!= null)
		{
			if(JalsaNoMain.getInstance().getIsGroupMuted_doUnmuted(callId))
			{
				Log.v("PTT", mtService.getClass().getSimpleName() + " iprs_ui_set_originating_call_call_back callType="+ callType + " callName=" + destination + "id =" + callId + " dounmuted");
			}
			else
			{
				Log.v("PTT", mtService.getClass().getSimpleName() + " iprs_ui_set_originating_call_call_back callType="+ callType + " callName=" + destination + "id =" + callId + "alredy unmuted");
			}
		}
		MTService inst = theInst;
		if (inst != null)
		{			
			if(inst.mChildHandler!=null)
			{
				Message msg = inst.mChildHandler.obtainMessage();
				msg.what = 17;
				msg.obj = destination;
				sessionName = destination;
				isIncoming = false;

				if(BrandingManager.getBranding().allowBurstRecording())
				{
					inst.burstOperations.setSessionName(destination);
				}

				msg.arg1 = callType;
				if(null!=(inst))
				{
					(inst).mChildHandler.sendMessage(msg);
				}
			}
		}
		Log.v("PTT", mtService.getClass().getSimpleName() + " iprs_ui_set_originating_call_call_back END");
	}

	public static boolean iprs_ui_shall_send_dummy_header_on_keepAlive_call_back()
	{
		if (theInst != null)
			if(BrandingManager.getBranding() instanceof Orange){
				final MTService mtService = theInst;
				TelephonyManager cellManager = (TelephonyManager) theInst.getApplicationContext().getSystemService(
				Context.TELEPHONY_SERVICE);
				boolean mIsInGPRS = (cellManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS) | (cellManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE);
				Log.v("PTT",mtService.getClass().getSimpleName() + " iprs_ui_shall_send_dummy_header_on_keepAlive_call_back " + !mIsInGPRS);
				return !mIsInGPRS;
			}

		return false;
	}

	public  static void iprs_ui_set_current_talker_call_back(boolean isfloorTaker, long current_talker_id, String current_talker_display_name, long current_call_id, long initiator_id, String call_name, boolean is_emergency_call, boolean current_call_running)
	{
		if (theInst == null)
		{
			Log.v("PTT", "theInst is null!!");
			return;
		}

		mCurrentTalkerId = current_talker_id;
		String name;
		if (current_talker_display_name == null)
			name = "";
		else
			name = current_talker_display_name;
		if(mCurrentTalkerId != 0)
		{
			isCurrentCallRunning = true;
		}
		else
		{
			isCurrentCallRunning = false;
		}
		Log.v("PTT calllogssssss==","current call running=="+current_call_running +"------talkerId=="+ mCurrentTalkerId);
		if ((mCurrentTalkerId != 0 || !TextUtils.isEmpty(name)) && TCPKeekAliveService.theTCPConnectionInfo != null)
		{
			Log.v("[PTT]", theInst.getClass().getSimpleName() + " DT=Current talker = "
					+ ((TCPKeekAliveService.theTCPConnectionInfo.getID()==current_talker_id)?"ME":(TextUtils.isEmpty(name)?current_talker_id:name))
			);
		}

		RowData rowData = new  RowData(0,0, mCurrentTalkerId, name, 0, false,0,0);
		CurrentTalkerRowData currentTalkerRowData = new CurrentTalkerRowData(rowData, current_call_id, initiator_id, call_name, is_emergency_call,current_call_running);

		MTService inst = theInst;
		if (inst != null)
		{
			if (inst.mChildHandler != null)
			{
				Message msg = inst.mChildHandler.obtainMessage();
				msg.what = 1;
				msg.obj = currentTalkerRowData;
				msg.arg1 = isfloorTaker ? 1 : 0;
				if (null != (inst))
				{
					(inst).mChildHandler.sendMessage(msg);
				}
			}
		}
		Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_set_current_talker_call_back END");
	}

	public static void iprs_ui_set_initiator_id_call_back(long id)
	{
		if (theInst == null)
		{
			return;
		}
		mCurrentinitiatorId = id;
		Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_set_initiator_id_call_back" + id);
	}

	public static void iprs_ui_set_incoming_call_call_back(final long callId, final int callType,final String destination)
	{
		if (theInst == null)
		{
			Log.v("PTT","theInst is null!!");
			return;
		}
		Log.e("PTT","iprs_ui_set_incoming_call_call_back UtilFunation Size:  " + callId + "typr:" + callType);
		MTService.mCurrentCallId = callId;
		final MTService mtService = theInst;
		mtService.initializeBurstOperations();
		Log.v("PTT",mtService.getClass().getSimpleName() + " iprs_ui_set_incoming_call_call_back callType="+ callType
				+ " callName=" + destination);
		String name = destination;
		if (callType == 10)
		{
			name = theInst.getResources().getString(R.string.group_broadcast);
		}
		if (JalsaNoMain.isEmptyString(name))
		{
			name = String.valueOf(callId);
		}
		if (theInst.mChildHandler != null)
		{
			Message msg = theInst.mChildHandler.obtainMessage();
			msg.what = 9;
			msg.obj = name;
			sessionName = name;
			msg.arg1 = callType;
			isIncoming = true;
			if (BrandingManager.getBranding().allowBurstRecording())
			{
				theInst.burstOperations.setSessionName(name);
			}
			
			if (mSharedPreferences == null)
			{
				mSharedPreferences = theInst.getSharedPreferences(
						"PTT_PREFS", Context.MODE_PRIVATE);
			}
			if (mSharedPreferences.getBoolean("PREFS_SYNC_CALLING", true))
			{
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean("syncDone", false);
				editor.commit();
			}
			else
			{
				theInst.vibrate();
			}

			theInst.mChildHandler.sendMessage(msg);
		}
		Log.v("PTT",mtService.getClass().getSimpleName() + " iprs_ui_set_incoming_call_call_back END");
	}

	public static void iprs_ui_set_default_chatroom_id_call_back(final long chatRoomId)
	{
		if (theInst == null)
		{
			return;
		}
		Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_set_default_chatroom_id_call_back");
		NextPTTCallRowData rowData = new NextPTTCallRowData(chatRoomId, JalsaNoMain.getInstance() != null ? JalsaNoMain.getInstance().getNameFromId(chatRoomId) : "", 2, 0, null,false,false);

		Log.v("PTT", "Set default chat room: " + rowData.getDisplayName());
		MTService.nextPTTCallVector[1] = rowData;
		MTService.DefaultRadioChannelID = chatRoomId;
		if (JalsaNoMain.getInstance() != null)
		{
			if (chatRoomId > 0)
			{
				if(JalsaNoMain.scanListVectorData.scanListVector != null
						&& (JalsaNoMain.scanListVectorData.scanListVector.size()==0
						|| JalsaNoMain.scanListVectorData.scanListVector.get(0).remoteScanListId <= 0))
				{
					JalsaNoMain.getInstance().saveSingleRadioChannelInScanList(chatRoomId,1,false);
				}
				JalsaNoMain.getInstance().setOrResetDefaultContactFromIM(MTService.DefaultRadioChannelID, String.valueOf(MTService.DefaultRadioChannelID).length());
			}
			else
			{
				JalsaNoMain.mCurrentSessionType = 0;
			}
		}
		Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_set_default_chatroom_id_call_back END");
	}

	public static void iprs_ui_show_add_member_groups_call_back(Object[] object)
	{
		if (theInst == null)
		{
			Log.e("PTT", "theInst is null!!");
			return;
		}
		Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_show_add_member_groups_call_back");
		if (theInst.mChildHandler != null)
		{
			Message msg = theInst.mChildHandler.obtainMessage();
			msg.what = 30;
			msg.obj = object;
			if (null != (theInst))
			{
				(theInst).mChildHandler.sendMessage(msg);
			}
		}
		Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_show_add_member_groups_call_back END");

	}

	public static void iprs_ui_set_talker_priority_call_back(final int currentTalkerPriority)
	{
		if (MTService.theInst == null)
		{
			Log.v("PTT", "theInst is null!!");
			return;
		}
		Log.v("PTT", theInst.getClass().getSimpleName() + "iprs_ui_set_talker_priority_call_back : " +currentTalkerPriority);
		talkerPriority = currentTalkerPriority;
		Log.v("PTT",MTService.theInst.getClass().getSimpleName() + "User priority : "+UserAccessRightsProvider.getUserPriorityInSession().getUser_priority_in_session()+ ", talkerPriority : "+ MTService.talkerPriority);
		Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_set_talker_priority_call_back END");
	}

	public static void iprs_ui_set_network_strength()
	{
		MTService.setNetworkStrength();
		synchronized (MTService.networkStrength)
		{
			for (int i = 0; i < MTService.networkStrength.size(); i++)
			{
				Log.e(i + "", MTService.networkStrength.get(i) + "");
			}
		}
	}

	public static void iprs_ui_set_userInemergency_call_back(final long userId)
	{
		if (theInst == null)
		{
			Log.e("PTT", "theInst is null!!");
			return;
		}
		Log.v("PTT",theInst.getClass().getSimpleName() + " iprs_ui_set_userInemergency_call_back"+userId);
		MTService.emergancyUserName = ""+ userId;
		MTJavaContact contact = null;
		contact = (MTJavaContact) JalsaNoMain.getInstance().coreGetContactFromId(userId,JalsaNoMain.isArtSupported);
		if (contact != null)
		{
			MTService.emergancyUserName = contact.DisplayName;
		}

		MTService.takerIsInEmergancy = true;
		Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_set_userInemergency_call_back END");
	}


	public static void iprs_ui_show_brief_message_call_back(final int messageID)
	{
		if (theInst == null)
		{
			Log.e("PTT", "theInst is null!!");
			return;
		}
		final MTService mtService = theInst;
		Log.v("PTT", mtService.getClass().getSimpleName() + " iprs_ui_show_brief_message_call_back " + messageID);
		MTService inst = theInst;
		if (inst != null)
		{
			if (inst.mChildHandler != null)
			{
				Message msg = inst.mChildHandler.obtainMessage();
				msg.arg1 = messageID;
				msg.what = 15;
				if (null != (inst))
				{
					(inst).mChildHandler.sendMessage(msg);
				}
			}
		}
		Log.v("PTT", mtService.getClass().getSimpleName() + " iprs_ui_show_brief_message_call_back END");
	}

	public static void iprs_ui_set_mdm_value_call_back(final int mdmType, final long mdmValue)
	{
		Log.v("PTT",theInst.getClass().getSimpleName() + " iprs_ui_set_mdm_pair_call_back");
		
		switch (mdmType)
		{
			case 131:
			{
				MDM.setSpeakerVol((int) mdmValue);
			}
			break;
			case 135:
			{
				MDM.setWIFIEnable((int) mdmValue);
			}
			break;
			case 142:
			{
				MDM.setBluetoothKey((int) mdmValue);
			}
			break;
			case 140:
			{
				if (JalsaNoMain.getInstance() != null)
				{
					JalsaNoMain.getInstance().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							JalsaNoMain.getInstance().signOutApp();
						}
					});
				}
			}
			break;
			case 138:
			{
				if (JalsaNoMain.getInstance() != null)
				{
					JalsaNoMain.getInstance().runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							JalsaNoMain.getInstance().restart();
						}
					});
				}
			}
			break;

			case 139:
			{
				if (JalsaNoMain.getInstance() != null)
				{
					JalsaNoMain.getInstance().runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							JalsaNoMain.getInstance().exitApp();
						}
					});
				}
			}
			break;

			case 158:
			{
				MDM.setAllowSettingRemainTimeMinutes(mdmValue);
			}
			break;
		}
		
	
	}

    public static void iprs_ui_show_toast_call_back(String message)
    {

        logBuilder = new StringBuilder();
        logBuilder.append(message);

        if (initDone == false)
            logBuilder.append(" \n[" + JalsaNoMain.getNetworkStrength(theInst) + ", " +
                              JalsaNoMain.signalStrength + ", Low BandWidth]");
        else
            logBuilder.append(" \n[" + JalsaNoMain.getNetworkStrength(theInst) + ", " +
                              JalsaNoMain.signalStrength + "]");

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    new MTToast(theInst).setMessage(logBuilder).setDuration(5000).build().show();
                }
            });

    }

    public static boolean isAlive()
    {
        Log.v("PTT", "isAlive = " + (theInst != null && true));
        return (theInst != null && true);
    }

    public static boolean isUserSpeaking()
    {
        return (audioRecorder != null ? audioRecorder.isRecording() : false);
    }

    public static void iprs_ui_start_ui_alarm_call_back(int alarmId, int alarmStepCount,
                                                        int alarmInterval, boolean repeat)
    {
        if (theInst == null)
        {
            Log.v("PTT", "iprs_ui_start_ui_alarm_call_back theInst is null!!");
            return;
        }
        Log.v("PTT", theInst.getClass().getSimpleName() +
                          " iprs_ui_start_ui_alarm_call_back for " + alarmId);
        theInst.startUIAlarm(alarmId, alarmStepCount, alarmInterval, repeat);

        // alarm 3 is the network service discovery alarm
        if(alarmId == 3)
        {
            isServiceDiscoveryON = true;
            Log.v("PTT", "iprs_ui_start_ui_alarm_call_back isServiceDiscoveryON = " + isServiceDiscoveryON);
        }


    }

    public static void iprs_ui_sos_acked_call_back(int SOSAction, int SOSID)
    {
        if (theInst == null)
        {
            Log.e("PTT", "theInst is null!!");
            return;
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_sos_action_acked =" + SOSAction+ "SOSID" +SOSID+ " END");

    }

    public static void iprs_ui_sos_received_call_back(int SOSID, long SOSKey)
    {
        if (theInst == null)
        {
            Log.e("PTT", "theInst is null!!");
            return;
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_sos_received =" + SOSKey+ "SOSID" +SOSID+ " END");

        if(theInst.mChildHandler != null)
        {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.what = 48;
            msg.obj = SOSKey;
            msg.arg1 = SOSID;
            msg.arg2 = (int) SOSKey;

            theInst.mChildHandler.sendMessage(msg);

        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_show_add_member_groups_call_back END");

    }


    public static void iprs_ui_sos_state_changed_call_back(int sosState)
    {
        if (theInst == null)
        {
            Log.e("PTT", "theInst is null!!");
            return;
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_sos_state_changed =" + sosState + " END");
        if(theInst!=null)
        {
            if(theInst.mChildHandler != null)
            {
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 49;
                msg.arg1 = sosState;
                theInst.mChildHandler.sendMessage(msg);

            }
        }


    }

    public static void iprs_ui_show_denial_call_back(final int deniedReason)
    {
        if (theInst == null)
        {
            Log.e("PTT", "theInst is null!!");
            return;
        }

        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_show_denial_call_back denial_reason=" + deniedReason);
        isCoreSigninSuccess = false;

        // on denial reason 7 during SMS login, retry with the original password if one is stored
        if (deniedReason == 7 && JalsaNoMain.LOGIN_STAGE == MTConstants.LoginStage.LOGIN_SMS)
        {
            final String lastUsedPassword = JalsaNoMain.sharedPreferences.getString("original_password", "");
            if (lastUsedPassword != null && lastUsedPassword.trim().length() > 0)
            {
                JalsaNoMain.getInstance().loginWithOriginalSMSPassword();
                return;
            }
        }

        if (theInst != null && theInst.mChildHandler != null)
        {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.what = 19;
            msg.arg1 = deniedReason;
            theInst.mChildHandler.sendMessage(msg);
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_show_denial_call_back denial_reason=" + deniedReason + " END");
    }

    public static void iprs_ui_suspend_call_back(int reason)
    {
        if (theInst == null)
        {
            Log.v("PTT", "theInst is null!!");
        }
        else
        {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_suspend_call_back reason=" + reason);

            if (theInst.mChildHandler != null)
            {
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 44;
                msg.arg1 = reason;
                theInst.mChildHandler.sendMessage(msg);
            }

            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_suspend_call_back END");
        }
    }

    public static void iprs_ui_terminate_call_back()
    {
        if (theInst != null)
        {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_terminate_call_back");

            if (theInst.mChildHandler != null)
            {
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 37;
                theInst.mChildHandler.sendMessage(msg);
            }
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_terminate_call_back END");
        }
    }

    public static void iprs_ui_sync_completed()
    {

        isPabSyncCompleted = true;

    }

    public static void iprs_ui_show_search_results_call_back(Object[] resultsArray)
    {
        if (theInst == null)
        {
            Log.e("PTT", "theInst is null!!");
            return;
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_show_search_results_call_back");
        if (theInst.mChildHandler != null)
        {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.what = 8;
            msg.obj = resultsArray;
            theInst.mChildHandler.sendMessage(msg);
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_show_search_results_call_back END");

    }

    public static void iprs_ui_text_message_delivered_call_back(long messageId)
    {
        if (theInst == null)
        {
            Log.v("PTT", "theInst is null!!");
        }

        else
        {

            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_text_message_delivered_call_back messageId=" + messageId);
            if (theInst.mChildHandler != null)
            {
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 61;
                msg.obj = messageId;
                theInst.mChildHandler.sendMessage(msg);
            }

            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_text_message_delivered_call_back END");
        }

    }

    public static void iprs_ui_text_message_sent_call_back(long messageId)
    {
        if (theInst == null)
        {
            Log.v("PTT", "theInst is null!!");
        }
        else
        {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_text_message_sent_call_back messageId=" + messageId);

            if (theInst.mChildHandler != null)
            {
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 59;
                msg.obj = messageId;
                theInst.mChildHandler.sendMessage(msg);
            }

            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_text_message_sent_call_back END");
        }

    }

    public static void iprs_ui_text_message_read_call_back(long messageId)
    {
        if (theInst == null)
        {
            Log.v("PTT", "theInst is null!!");
        }
        else
        {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_text_message_read_call_back messageId=" + messageId);

            if (theInst.mChildHandler != null)
            {
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 62;
                msg.obj = messageId;
                theInst.mChildHandler.sendMessage(msg);
            }
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_text_message_read_call_back END");

        }

    }

    public static void iprs_ui_text_message_bulk_read_call_back(int[] messageId, int readState)
    {
        if (theInst == null)
        {
            Log.v("PTT", "theInst is null!!");
        }
        else
        {

            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_text_message_bulk_read_call_back messageId size=" + messageId.length);
            if (theInst.mChildHandler != null)
            {
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.obj = messageId;
                msg.arg1 = readState;
                msg.what = 63;
                theInst.mChildHandler.sendMessage(msg);
            }
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_text_message_bulk_read_call_back END");

        }

    }

    public static void iprs_ui_text_message_failed_call_back(long messageId)
    {
        if (theInst == null)
        {
            Log.v("PTT", "theInst is null!!");
        }
        else
        {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_text_message_failed_call_back messageId=" + messageId);

            if (theInst.mChildHandler != null)
            {
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 60;
                msg.obj = messageId;
                theInst.mChildHandler.sendMessage(msg);
            }
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_text_message_failed_call_back END");
        }

    }

    public static void iprs_ui_text_message_added_call_back(int textDialogId, long messageId,
                                                            long sourceNIMID, String sourceAlias, boolean isRead, long insertionTime,
                                                            int textMessageOption, String message)
    {
        if (theInst == null)
        {
            Log.e("PTT", "theInst is null!!");
            return;
        }
        Log.v("PTT", theInst.getClass().getSimpleName()
            + " iprs_ui_text_message_added_call_back textDialogID= " + textDialogId
            + " message_id= " + messageId);

        try
        {
            if (theInst.mChildHandler != null)
            {
                Message msg = theInst.mChildHandler.obtainMessage();
                MTJavaMessage tempMessage = new MTJavaMessage(sourceNIMID, sourceAlias, isRead,
                                                              insertionTime, textMessageOption, messageId, message);

                msg.arg1 = textDialogId;
                msg.obj = tempMessage;
                msg.what = 31;

                theInst.mChildHandler.sendMessage(msg);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("PTT", "error in iprs_ui_text_message_added_call_back: "
                + e.getMessage());
        }

        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_text_message_added_call_back END");

    }

    public static void iprs_ui_user_access_right_call_back(int[] accessRights, int size)
    {

        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_user_access_right_call_back");
        boolean isMultiChannelAllowed = UserAccessRightsProvider.getMultiChannel().isMultiChannelAllowed();

        UserAccessRightsProvider.setAllAccessRights(accessRights, size);

        boolean currentMultiChannelValue = UserAccessRightsProvider.getMultiChannel().isMultiChannelAllowed();

        if (theInst == null)
        {
            Log.v("PTT", "theInst is null!!");
        }
        else
        {

            if (theInst.mChildHandler != null)
            {
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 68;

                // arg1 tells whether the multi channel right changed after server approval
                msg.arg1 = (isApprovedByServer
                                && isMultiChannelAllowed != currentMultiChannelValue) ? 1 : 0;
                theInst.mChildHandler.sendMessage(msg);

            }

            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_user_access_right_call_back END");

        }

    }

    public static void iprs_ui_toggle_airplane_mode()
    {
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_toggle_airplane_mode");

        if(theInst != null && theInst.mChildHandler != null)
        {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.what = 80;
            theInst.mChildHandler.sendMessage(msg);

        }

        Log.v("PTT", theInst.getClass().getSimpleName() + "END iprs_ui_toggle_airplane_mode");
    }

    public static void iprs_ui_update_version_in_client(String VERSION, String URL)
    {

        String disectedURL = URL;

        Log.v("PTT", "iprs_ui_update_version_in_client" + "  apk version :- " + VERSION + " , URL :- " + URL);
        try
        {
            disectedURL = URL.trim();
            if (MTService.isDropboxSite(disectedURL))
            {
                // turn the trailing share flag into a direct download flag
                disectedURL = disectedURL.substring(0, disectedURL.length() - 1) + "1";
            }
            else
            {
                if (MTService.isGoogleDriveSite(disectedURL))
                {
                    String fileId = "";
                    String[] fileIdUrl = disectedURL.split("/");
                    int idx = 0;
                    for (idx = 0; idx < fileIdUrl.length; idx++)
                    {
                        if (fileIdUrl[idx].equals("d"))
                        {
                            idx++;
                            fileId = fileIdUrl[idx];
                            break;
                        }
                    }
                    Log.v("PTT", "update_version, fileId: " + fileId);
                    disectedURL = "https://drive.google.com/uc?export=download&id=" + fileId;
                }
            }

            SelfRegistration.downloadFromUrl(VERSION, disectedURL);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public static void iprs_ui_show_message_call_back(int message_id)
    {
        if (theInst == null)
        {
            Log.e("PTT", "theInst is null!!");
            return;
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_show_message_call_back " + message_id);


        if (theInst.mChildHandler != null)
        {

            Message msg = theInst.mChildHandler.obtainMessage();
            msg.arg1 = message_id;
            msg.what = 14;
            theInst.mChildHandler.sendMessage(msg);

        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_show_message_call_back END");

    }

    public static boolean isDropboxSite(String url)
    {
        return url.contains("www.dropbox.com");
    }

    public static boolean isGoogleDriveSite(String url)
    {
        return url.contains("drive.google");
    }

    public static boolean isGoodNetwork()
    {
        int lowcount = 0;
        int highcount = 0;

        if (networkStrength != null && networkStrength.size() > 0)
        {
            highcount = Collections.frequency(networkStrength, "true");
            lowcount = Collections.frequency(networkStrength, "false");

        }

        return highcount >= lowcount ? true : false;

    }

    public static boolean isNeedToSignInAfterConnected()
    {

        return needToSignInAfterConnected;
    }

    public static boolean isUserInEmergencyAndSpeaking()
    {
        // session types 6 and 7 are the emergency call sessions
        if(takerIsInEmergancy && (JalsaNoMain.mCurrentSessionType == 6 || JalsaNoMain.mCurrentSessionType == 7))
            return true;
        else
            return false;

    }

    public static void onBluetoothConnectListener()
    {
        if(theInst == null)
            return;

        theInst.isBluetoothConnected = true;

        Message msg = Message.obtain(null, 19, 0);

        try
        {
            if (theInst.mainTabsUIMessenger != null)
                theInst.mainTabsUIMessenger.send(msg);
        }
        catch (RemoteException e)
        {
            Log.e("PTT", "MTService " + theInst.getClass().getSimpleName() + " MSG_BLUETOOTH_CONNECTED " + "RemoteException " + e.getMessage());
        }

    }

    public static void onBluetoothDisconnectListener()
    {
        if(theInst == null)
            return;

        theInst.isBluetoothConnected = false;

        Message msg = Message.obtain(null, 20, 0);

        try
        {
            if (theInst.mainTabsUIMessenger != null)
                theInst.mainTabsUIMessenger.send(msg);
        }
        catch (RemoteException e)
        {
            Log.e("PTT", "MTService " + theInst.getClass().getSimpleName() + " MSG_BLUETOOTH_DISCONNECTED " + "RemoteException " + e.getMessage());
        }

    }

    private void performPostLoginOperations()
    {
        NullifyCallLogDbAdapter();
        if(JalsaNoMain.isAllScreenLessDevices())
            theInst.startUIAlarm(32, 0, 10*60*1000, true);

        Message msg = Message.obtain(null,
                                     31, 0);
        try
        {
            this.mainTabsUIMessenger.send(msg);
        }
        catch (RemoteException e)
        {
            Log.e("PTT", this.getClass().getSimpleName()
                + " DIALOG_SIGN_IN_ID - " + "RemoteException "
                + e.getMessage());
        }
    }

    private void loginBasedOnDeviceProfile()
    {
        if (preferences.getBoolean("setUserInDNDOnGSMCall", false))
        {
            if (!(JalsaNoMain.getInstance() != null && JalsaNoMain
                      .getInstance().coreGetInitialUserState() == 1))
                return;
        }
        try
        {
            if (JalsaNoMain.getInstance() != null && JalsaNoMain.getInstance().getPrefByRingerMode())
            {
                JalsaNoMain.getInstance().setPrefByRingerMode(false);
                JalsaNoMain.getInstance()
                .coreSetInitialUserState(1);
                JalsaNoMain.staticCallSetSpeakerOn(true, theInst.getApplicationContext());

            }
            AudioManager am = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);

            int ringerMode = am.getRingerMode();
            if (JalsaNoMain.getInstance() != null && (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE ))
            {
                JalsaNoMain.staticCallSetSpeakerOn(true, theInst.getApplicationContext());
                if (JalsaNoMain.getInstance() != null)
                    JalsaNoMain.getInstance().setPrefByRingerMode(true);
                JalsaNoMain
                .getInstance()
                .coreSetInitialUserState(
                    BrandingManager.getBranding().getSilentStatus());

            }
            else
            {
                Log.v("PTT", this.getClass().getSimpleName()+ "Updated initial user state not silent/vibrate");
                int initialState = JalsaNoMain.getInstance() != null ? JalsaNoMain.getInstance().coreGetInitialUserState() : -1;

                int presenceValueFromTheStoredPresence = preferences.getInt("psps",
                                -1);
                if (presenceValueFromTheStoredPresence != -1) {
                    if (!(initialState == presenceValueFromTheStoredPresence)) {
                        JalsaNoMain
                        .getInstance()
                        .coreSetInitialUserState(
                            presenceValueFromTheStoredPresence);
                        preferences.edit()
                        .putInt("psps", -1).commit();
                        Log.v("PTT",
                            this.getClass().getSimpleName()
                            + "Updated initial user state based on stored presence value with new presence :"
                            + presenceValueFromTheStoredPresence);
                    }
                }
            }

        }
        catch (NullPointerException e)
        {
            Log.e("PTT", this.getClass().getSimpleName() + " NullPointerException "
                + e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e)
        {
            Log.e("PTT", this.getClass().getSimpleName() + " Exception "
                + e.getMessage());
            e.printStackTrace();
        }

    }

	public static void sendSOSData(final int action, final String MicSosData)
	{
		if(MTService.isServiceDiscoveryON)
		{
			new MTToast(MTService.theInst)
					.setMessage("Trying to connect server...").setDuration(1500).build().show();
			return;
		}
		
		if (MTService.theInst == null)
		{
			return;
		}

		Log.v("PTT", "send sos packet with action " + action + " app using with app " + MicSosData);

		try
		{
			if(isCoreSigninSuccess)
				MTService.theInst.coreSendMicrophoneAlarm(action, MicSosData, MicSosData.length());
		} catch (Exception e)
		{
			Log.e("PTT", "sendSOSData " + e.getMessage());
		}
	}

	public static void startAlram(final int action, final int TimeInSecOne, final int TimeInSecCont, final boolean PageMeAlramPrivileg){
		MTService.theInst.startUIAlarm(action, TimeInSecOne, TimeInSecCont, PageMeAlramPrivileg);
	}
	public static void sendSos(final String messageToSend)
	{
		if (!isCoreSigninSuccess) return;
		
		
		if(MTService.isServiceDiscoveryON)
		{
			new MTToast(MTService.theInst)
					.setMessage("Trying to connect server...").setDuration(1500).build().show();
			return;
		}
		
		if(MTService.isCountDownManDownRunning)
		{
			Log.v("PTT", "sendSos return bcz already start ManDownCountDown : " + MTService.isCountDownManDownRunning);
			return;
		}
		if(JalsaNoMain.getInstance()!= null)
			JalsaNoMain.getInstance().coreSetOldSosFlow(JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main"));
		
		if (!MTService.mSOSPermissionAvailable)
		{
			MTService.iprs_ui_show_brief_message_call_back(37);
			return;
		}
		if (MTService.theInst == null) return;
			
		
		final Message message = MTService.theInst.mChildHandler.obtainMessage();
		message.what = 72;

		if (JalsaNoMain.getInstance()!= null && JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main"))
		{
			JalsaNoMain.getInstance().coreManDOwn(false);
			MTService.theInst.coreSendSos(3, 0, messageToSend, messageToSend.length());
			MTService.emergancyUserPriority = 29;
			message.obj = true;
			MTService.theInst.mChildHandler.sendMessage(message);
			return;
		}
		boolean IsCallTransDone = false;
		boolean DisableAdHocGroupForEmergency = UserAccessRightsProvider.getDisableAdHocForEmergencyGroup()
						.getDisableAdHocForEmergencyGroup();

		if (DisableAdHocGroupForEmergency == false)
		{
			if (BrandingManager.getBranding().isPrivateEmergencyNeeded()
					&& MTService.emergancyUserPriority != 29)
			{
				for (int i = 0; i < JalsaNoMain.groupList.size(); i++)
				{
					if (JalsaNoMain.groupList.get(i).groupType == 3
							&& JalsaNoMain.groupList.get(i).groupName.equalsIgnoreCase("Emergency"))
					{
						JalsaNoMain.getInstance().coreOriginateUnknownCall(JalsaNoMain.groupList.get(i).groupId,
									String.valueOf(JalsaNoMain.groupList.get(i).groupId).length(), false, true);
						IsCallTransDone = true;
						break;
					}
				}
			}

			if (IsCallTransDone == false)
			{
				if (MTService.mCurrentCallId <= 0 && MTService.emergancyUserPriority != 29)
				{
					for (int i = 0; i < JalsaNoMain.groupList.size(); i++)
					{
						if (JalsaNoMain.groupList.get(i).groupType == 1)
						{
							JalsaNoMain.getInstance().coreOriginateUnknownCall(JalsaNoMain.groupList.get(i).groupId,
										String.valueOf(JalsaNoMain.groupList.get(i).groupId).length(), false, true);
							break;
						}
					}
				}
			}
		}
		if (MTService.emergancyUserPriority == 29)
		{
			MTService.emergancyUserPriority = 0;
			message.obj = false;
		}
		else if (MTService.emergancyUserPriority != 29)
		{
			if(MTService.isManDownRaise == false)
				JalsaNoMain.getInstance().coreManDOwn(false);
			MTService.theInst.coreSendSos(3, 10, messageToSend, messageToSend.length());
			MTService.emergancyUserPriority = 29;
			message.obj = true;
		}
		MTService.theInst.mChildHandler.sendMessage(message);
	}

	private void startDormantKeepAliveTimer(final int timeInMs)
	{
		if (timeInMs > 0)
		{
			timer = new Timer();
			timer.schedule(new TimerTask()
					{
						@Override
						public void run()
						{
							long watchDockCount = coreGetWatchDockCount();
							Log.v("PTT", "coreGetWatchDockCount : " + watchDockCount + " mWatchDockCount : " + mWatchDockCount);
							if (watchDockCount > mWatchDockCount)
							{
								Log.v("PTT", "Dormant KeepAlive Timer trigger But not send mWatchDockCount : " + watchDockCount);
							}
							else
							{
								iprs_ui_detail_log_message_cb("Dormant KeepAlive Timer trigger");
								Log.v("PTT", "Dormant KeepAlive Timer trigger");
								sendDormantKAByTimer();
							}
							mWatchDockCount = watchDockCount;
						}
					}, 0, timeInMs);
		}
	}

	private void setForegroundNotification(final Notification not)
	{
		// If the not (notification) is supplied it calls
		// Service#startForeground(int, android.app.Notification).
		if (not != null)
		{
			startForeground(2, not);
		}
	}

	private void showNotification(int notificationID, String msg, int typeID, int callState)
	{
		Intent intent = new Intent(this, JalsaNoMain.class);
		// Spaces are stripped from the message to build a distinct action, for example "Call
		// Active" becomes "com.JalsaNo.Main.CallActive". PendingIntents that differ only in
		// extras would otherwise match each other, because all of them use request code 0.
		intent.setAction("com.JalsaNo.Main." + msg.replace(" ", ""));
		PendingIntent pendingIntent;

		if (Build.VERSION.SDK_INT >= 23) pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		else pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

		if (Build.VERSION.SDK_INT >= 26)
		{
			sendOreoNotification(typeID, notificationID, msg, callState, pendingIntent);
		}
		else
		{
			sendNormalNotification(typeID, notificationID, msg, callState, pendingIntent);
		}

	}

	private void stopDormantKeepAliveTimer()
	{
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	private void stopSendingKeepAlives()
	{
		if (tcpKAService != null)
		{
			tcpKAService.onDestroy();
		}
	}

	public static void updateGPSCapabilities(final boolean enableGPSTracking)
	{
		// 64 is the GPS capability
		MTService.coreUpdateCapability(64, enableGPSTracking ? 1 : 0);
	}

	public static void startActivity()
	{
		if (MTService.theInst != null)
		{
			Log.v("PTT", MTService.theInst.getClass().getSimpleName() + " startActivity");
			if (MTService.theInst.preferences == null) MTService.theInst.preferences = MTService.theInst.getSharedPreferences("PTT_PREFS",
							Context.MODE_PRIVATE);
			boolean bringToFront = MTService.theInst.preferences.getBoolean("bringAppToFGButton", true);

			if (MTService.theInst != null
						&& (!JalsaNoMain.bHaveFocus || !MTService.theInst.preferences.getBoolean("is_activity_active", false))
						&& bringToFront)
			{
				if(JalsaNoMain.getInstance() != null)
				{
					if(JalsaNoMain.isDeviceHomeLock())
					{
						Log.d("PTT", "startActivity() onKioskMode");
						handleWithStartActivityForKiosk();
					}
				}
				Log.v("PTT", MTService.theInst.getClass().getSimpleName() + " MainTabUI is not alive");
				Intent mIntent = new Intent();
				mIntent.setClass(MTService.theInst, JalsaNoMain.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MTService.theInst.startActivity(mIntent);

				MTService.isMainTabsUIAlive = true;
				MTService.isMainTabsUIShown = true;
			}
		}
	}

	private void vibrate()
	{
		final long[] seq = new long[]
		{
				0, 150, 100, 150
		};
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(seq, -1);
	}
	
	public static void setNeedToSignInAfterConnected(final boolean needToSignIn)
	{
		Log.i("PTT", " set needToSignInAfterConnected : " + needToSignIn);
		needToSignInAfterConnected = needToSignIn;
	}
	
	public static void setNetworkStrength()
	{
		new Thread(new Runnable()
			{
				public void run()
				{
					try
					{

						MTService.initDone = Runtime.getRuntime().exec("ping -c 1 google.com").waitFor() == 0;
						synchronized (MTService.networkStrength)
						{
							if (MTService.networkStrength.size() == 10)
							{
								MTService.networkStrength.clear();
							}
							MTService.networkStrength.add(MTService.initDone + "");
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}).start();
	}

	public static void set_client_gps_callback(final boolean enableGPS)
	{
		if (MTService.theInst == null)
		{
			Log.v("PTT", "theInst is null!!");
			return;
		}
		boolean hasGpsLicense = MTService.theInst.preferences.contains("allowGpsTracking");
		if (isCoreSigninSuccess)
		{
			boolean allowGpsTracking = false;
			if (hasGpsLicense) allowGpsTracking = MTService.theInst.preferences.getBoolean("allowGpsTracking", false);
			Log.v("PTT", "Current Client GPS license= " + allowGpsTracking);
			MTService.coreshouldSendGPS(enableGPS && allowGpsTracking && PositionProvider.checkAllLocationPermissions());
		}
	}

	public static void resetScanListToDRC()
	{
		Log.v("PTT", MTService.class.getSimpleName() + " resetScanListToDRC");
		if (MTService.theInst == null)
		{
			Log.e("PTT", "theInst is null!!");
			return;
		}
		if (MTService.theInst.mChildHandler != null)
		{
			final Message message = MTService.theInst.mChildHandler.obtainMessage();
			message.what = 83;
			MTService.theInst.mChildHandler.sendMessage(message);
		}
	}

	public static void startRestart()
	{
		Log.v("PTT", MTService.class.getSimpleName() + " startRestart");
		if (MTService.theInst == null)
		{
			Log.e("PTT", "theInst is null!!");
			return;
		}
		if (MTService.theInst.mChildHandler != null)
		{
			final Message message = MTService.theInst.mChildHandler.obtainMessage();
			message.what = 999;
			MTService.theInst.mChildHandler.sendMessage(message);
		}
	}

	public static void playEmergencyPressTone()
	{
		MTService.theInst.PlaySoundFromRes(17);
	}

	public static void playEmergencyReleaseTone()
	{
		MTService.theInst.PlaySoundFromRes(18);
	}


	/**
	 * Plays the network disconnected tone unless the last disconnect alarm was less than 2 minutes ago.
	 */
	public static void playDisconnectTone()
	{
		Log.v("PTT", "MTService Network : playDisconnectTone");
		long currTime = System.currentTimeMillis();
		if(MTService.theInst != null)
		{
			if(currTime - MTService.theInst.networkDisConnectAlarmTrigerTime < 2 * 60 * 1000)
			{
				Log.v("PTT",MTService.theInst.getClass().getSimpleName() 
						+ "Network : playDisconnectTone 2 min is not over so ignore playing this sound");
				return;
			}
			MTService.theInst.PlaySoundFromRes(20);
		}
	}
	
	// Only checks and logs the 2 minute window; no tone is played here.
	public static void playNetworkConnectTone()
	{
		Log.v("PTT",MTService.theInst.getClass().getSimpleName() + "Network : playNetworkConnectTone");
		long currTime = System.currentTimeMillis();
		if(currTime - MTService.theInst.networkConnectAlarmTrigerTime < 2 * 60 * 1000)
		{
			Log.v("PTT",MTService.theInst.getClass().getSimpleName() 
					+ "Network : playNetworkConnectTone 2 min is not over so ignore playing this sound");
			return;
		}
	}

	private void soundPoolLoad(boolean isSpeaker)
	{
		if (this.m_SoundPool != null)
		{
			this.m_SoundPool.stop(this.mPlayingStreamID);
			this.m_SoundPool.release();
			this.m_SoundPool = null;
		}

		if (this.m_SoundPool == null)
		{
			theAudioManager.getAudioManager();

			if (JalsaNoMain.IsFlipNonTouchKeypadDevice()) this.m_SoundPool = new MTSoundPool(1, 5, 0);
			else
			{
				Log.v("PTT", "creating soundpool for BT : " + Bluetooth.getBT().isAvailable());
				// 6 is the Bluetooth SCO stream
				if (Bluetooth.getBT().isAvailable())this.m_SoundPool = new MTSoundPool(5, 6, 0);
				else if(isSpeaker)this.m_SoundPool = new MTSoundPool(5, AudioManager.STREAM_MUSIC, 0);
				else this.m_SoundPool = new MTSoundPool(5, theAudioManager.GetStreamType(), 0);
			}

			if (this.m_SoundPool == null) return;
			PTTGroupCall = this.m_SoundPool.load(getApplicationContext(), R.raw.pttgroupcall, 1);
			PTTGroupCallDuration = getSoundDuration(R.raw.pttgroupcall);

			if (JalsaNoMain.isScreenLessDevices() || JalsaNoMain.isInricoScreenLessDevices())
			PTTBeginID = this.m_SoundPool.load(getApplicationContext(), R.raw.pttbegin_scrennles, 1);
			else PTTBeginID = this.m_SoundPool.load(getApplicationContext(), R.raw.pttbegin_new, 1);
			if (JalsaNoMain.isScreenLessDevices() || JalsaNoMain.isInricoScreenLessDevices())
			PTTBeginIDDuration = getSoundDuration(R.raw.pttbegin_scrennles);
			else PTTBeginIDDuration = getSoundDuration(R.raw.pttbegin_new);

			if (!JalsaNoMain.isScreenLessDevices() && !JalsaNoMain.isInricoScreenLessDevices())
			{
				PTTEnd = this.m_SoundPool.load(getApplicationContext(), R.raw.pttend, 1);
			}
			else
			{
				PTTEnd = this.m_SoundPool.load(getApplicationContext(), R.raw.pttend_screenless, 1);
			}
			if (JalsaNoMain.isScreenLessDevices() || JalsaNoMain.isInricoScreenLessDevices())
			PTTEndDuration = getSoundDuration(R.raw.pttend_screenless);
			else PTTEndDuration = getSoundDuration(R.raw.pttend);

			PTTError = this.m_SoundPool.load(getApplicationContext(), R.raw.ptterror, 1);
			PTTErrorDuration = getSoundDuration(R.raw.ptterror);

			PTTDormant = this.m_SoundPool.load(getApplicationContext(), R.raw.pttdormantcall, 1);
			PTTDormantDuration = getSoundDuration(R.raw.pttdormantcall);

			if (JalsaNoMain.isScreenLessDevices() || JalsaNoMain.isInricoScreenLessDevices())
			PTTBeginShort = this.m_SoundPool.load(getApplicationContext(), R.raw.pttbeginshort_screenless, 1);
			else PTTBeginShort = this.m_SoundPool.load(getApplicationContext(), R.raw.pttbeginshort, 1);

			if (JalsaNoMain.isScreenLessDevices() || JalsaNoMain.isInricoScreenLessDevices())
			PTTBeginShortDuration = getSoundDuration(R.raw.pttbeginshort_screenless);
			else PTTBeginShortDuration = getSoundDuration(R.raw.pttbeginshort);

			PTTUserInEmergency = this.m_SoundPool.load(this.getApplicationContext(), R.raw.in_emergancy_tone, 1);
			PTTUserInEmergencyDuration = this.getSoundDuration(R.raw.in_emergancy_tone);

			PTTNetworkConnected = this.m_SoundPool.load(this.getApplicationContext(), R.raw.network_connected, 1);
			PTTNetworkConnectedDuration = this.getSoundDuration(R.raw.network_connected);

			PTTNetworkDisConnected = this.m_SoundPool.load(this.getApplicationContext(), R.raw.dis_connect_tone, 1);
			PTTNetworkDisConnectedDuration = this.getSoundDuration(R.raw.dis_connect_tone);


			pttRequestCallback = this.m_SoundPool.load(getApplicationContext(), R.raw.pttrequestcallback, 1);
			PTTRequestCallbackDuration = getSoundDuration(R.raw.pttrequestcallback);
			pttPageMeAlert = this.m_SoundPool.load(getApplicationContext(), R.raw.pttpagemealert, 1);
			PTTPageMeAlertDuration = getSoundDuration(R.raw.pttpagemealert);
			PTTSosIncoming = this.m_SoundPool.load(getApplicationContext(), R.raw.incomingsos, 1);
			PTTSosIncomingDuration = getSoundDuration(R.raw.incomingsos);
			this.emergency_press = this.m_SoundPool.load(getApplicationContext(), R.raw.emergency_press, 1);
			this.emergency_press_duration = getSoundDuration(R.raw.emergency_press);
			this.emergency_release = this.m_SoundPool.load(getApplicationContext(), R.raw.emergency_release, 1);
			this.emergency_release_duration = getSoundDuration(R.raw.emergency_release);
			this.sos_start_tone = this.m_SoundPool.load(getApplicationContext(), R.raw.sos_start, 1);
			this.sos_start_duration = getSoundDuration(R.raw.sos_start);
			this.sos_end_tone = this.m_SoundPool.load(getApplicationContext(), R.raw.sos_end, 1);
			this.sos_end_duration = getSoundDuration(R.raw.sos_end);
			PTTBroadcast = this.m_SoundPool.load(getApplicationContext(), R.raw.pttbroadcast, 1);
			PTTBroadcastDuration = getSoundDuration(R.raw.pttbroadcast);
			this.im_receive = this.m_SoundPool.load(getApplicationContext(), R.raw.im_receive, 1);
			this.im_receiveDuration = getSoundDuration(R.raw.im_receive);
			this.low_battery = this.m_SoundPool.load(getApplicationContext(), R.raw.low_battery, 1);
			this.low_battery_duration = getSoundDuration(R.raw.low_battery);
			this.end_session = this.m_SoundPool.load(getApplicationContext(), R.raw.end_session, 1);
			this.end_session_duration = getSoundDuration(R.raw.end_session);
		}
	}

	public static void speakerOn(final boolean yes)
	{
		if (MTService.theInst != null)
		{
			MTService.theInst.soundPoolLoad(yes);

		}
	}
	int playCount = 0;

	public native int AudioStatInit();

	public native int AudioStatUpdate();

	public native void PositionReady();

    public void VibrateForDisablePTT() {
        long vibrateDuration = 0;
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (JalsaNoMain.mCurrentSessionType == 6 ||
                JalsaNoMain.mCurrentSessionType == 7) {
            if (UserAccessRightsProvider.getVibrateOnCall().needToVibrateOnCall()) {
                vibrateDuration = 300;
            } else {
                return;
            }
        } else {
            if (UserAccessRightsProvider.getVibrateOnGroup().canVibrateOnGroup()) {
                long pttCurrentTime = System.currentTimeMillis();
                if (pttCurrentTime - lastDisablePTTVibrate <= 10000) {
                    return;
                }
                if (JalsaNoMain.mCurrentSessionType == 6 ||
                        JalsaNoMain.mCurrentSessionType == 7) {
                    return;
                }
                lastDisablePTTVibrate = pttCurrentTime;
                vibrateDuration = 500;
            } else {
                return;
            }
        }
        v.vibrate(vibrateDuration);
    }

    public void cancelUIAlarm(int requestCode) {
        Intent intent = new Intent(this, AlarmManagerUI.class);
        intent.putExtra("requestCode", requestCode);
        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        ui_alarm.cancel(pendingIntent);

        Log.v("PTT", "UI Alarm cancelled for " + requestCode);
    }

    public void checkForBattery() {
        int batteryLevel = MDM.getBatteryLevel();
        batteryBeepCount = 0;
        theInst.cancelUIAlarm(32);

        if (batteryLevel < 10) {
            if (JalsaNoMain.isAllScreenLessDevices()) {
                theInst.startUIAlarm(32, 5 * 60 * 1000, 5 * 60 * 1000, true);
            }
            batteryBeepCount = 4;
        } else if (batteryLevel >= 10 && batteryLevel < 31) {
            if (JalsaNoMain.isAllScreenLessDevices()) {
                theInst.startUIAlarm(32, 10 * 60 * 1000, 10 * 60 * 1000, true);
            }
            batteryBeepCount = 2;
        }

        if (batteryBeepCount != 0) {
            batteryTimer = new Timer(true);
            batteryTimer.scheduleAtFixedRate(new TimerTask() {
                                                 @Override
                                                 public void run() {
                                                     theInst.PlaySoundFromRes(22);

                                                     batteryBeepCount--;
                                                     if (batteryBeepCount <= 0) {
                                                         if (batteryTimer != null) {
                                                             batteryTimer.cancel();
                                                         }
                                                         batteryTimer = null;
                                                     }
                                                 }
                                             }
                    , 0, 500);
        }
    }

    public void clearAllNotificationofService() {
        try {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            Log.v("PTT", " MMMM MTService clearAllNotificationofService ");
            notificationManager.cancelAll();
        } catch (Exception e) {
            Log.e("PTT", "Exception :" + e.getMessage());
        }
    }

    public void createBurstFile(boolean status) {
        initializeBurstOperations();
        burstOperations.createBurstFile(status);
        outFile = burstOperations.getOutFile();
    }

    /**
     * The burst just talked (outgoing) or heard goes into the burst log; the next one starts a new
     * burst file.
     */
    private void keepBurst(boolean outgoing) {
        if (!BrandingManager.getBranding().allowBurstRecording() || (outgoing ? outFile == null : audioDataByte == null))
            return;
        initializeBurstOperations();
        if (!outgoing)
            burstOperations.write(audioDataByte, false, sessionName);
        burstOperations.keepBurst(outgoing, sessionName);
        outFile = null;
        audioDataByte = null;
    }

    public void deActiveAllServer() {
        for (int index = 0; index < serverIps.size(); index++) {
            serverIps.get(index).isActive = false;
        }
    }

    public void doSignIn() {

        final Thread t = new Thread() {
            public void run() {
                super.run();
                if (JalsaNoMain.getInstance() != null) {
                    JalsaNoMain.getInstance().coreIsTelcel(JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main"));
                    JalsaNoMain.getInstance().coreUseGeo(JalsaNoMain.getInstance().isGeoClient());
                }
                com.JalsaNo.Util.Log.v("PTT", getClass().getSimpleName() + " doSignIn");
                if (JalsaNoMain.getInstance() != null) {
                    JalsaNoMain.getInstance().setMediaVolume();
                }
                TelephonyManager tMgr;
                tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                if (preferences == null) {
                    preferences = getSharedPreferences("PTT_PREFS", MODE_PRIVATE);
                }

                String subscriberID = null;
                String currentSubscriberID = null;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        String imsi = MTUtil.getAndroidIDInsteadIMSI(JalsaNoMain.getInstance());
                        subscriberID = JalsaNoMain.convertFromStringToLong(imsi);
                    } else {
                        subscriberID = preferences.getString("subscriberID", tMgr.getSubscriberId());
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        String imsi = MTUtil.getAndroidIDInsteadIMSI(JalsaNoMain.getInstance());
                        currentSubscriberID = JalsaNoMain.convertFromStringToLong(imsi);
                    } else {
                        currentSubscriberID = tMgr.getSubscriberId();
                    }
                } catch (SecurityException se) {
                    Log.v("crash", "yes");
                }

                if (currentSubscriberID == null) {
                    if (subscriberID != null)
                        currentSubscriberID = subscriberID;
                    else
                        currentSubscriberID = "";
                }
                if (currentSubscriberID != null && !currentSubscriberID.equals(subscriberID))
                    preferences.edit().putString("subscriberID", currentSubscriberID).apply();
                Log.v("PTT", getClass().getSimpleName() + " currentSubscriberID=" + currentSubscriberID + " savedSubscriberID=" + subscriberID);

                boolean canLoginAutomatically = preferences.getBoolean("canLoginAutomatically", BrandingManager.getBranding().getLoginLevel() == LoginLevel.AUTOMATIC_LOGIN);
                if (JalsaNoMain.getInstance() != null)
                    JalsaNoMain.getInstance().coreSetDNDPersistance(preferences.getBoolean("setUserInDNDOnGSMCall", false));

                long old_password_crc = preferences.getLong("PasswordValidator", 0);
                String svr_name = "";
                String userName = preferences.getString("userName", "");
                String password = preferences.getString("password", "");
                svr_name = preferences.getString("ip", "");
                svr_name = svr_name.trim();
                if (svr_name.equals(""))
                    svr_name = JalsaNoMain.getServerIP();
                int[] ip_address = {0};

                com.JalsaNo.Util.Log.i("PTT", "SMS doLogin userName" + userName + " password :****" + " svr_name" + svr_name);

                MTService.iprs_ui_detail_log_message_cb("doLogin userName" + userName +
                        " password :****" +
                        " svr_name" + svr_name);

                long password_crc = SelfRegistration.getCRC(userName + password + svr_name);
                boolean should_force_download_zone = false;
                if (password_crc != old_password_crc) {
                    should_force_download_zone = true;
                }

                if (!should_force_download_zone && subscriberID != null && !subscriberID.equals(currentSubscriberID)) {
                    should_force_download_zone = true;
                }

                // Sign-in mode changed since the last sign-in: force a zone download and reset archiver_time_stamp_token
                if (JalsaNoMain.last_sign_in == JalsaNoMain.SIGN_IN_STATE.IMSI) {
                    if (!preferences.getBoolean("sign_in_with_imsi", true)) {
                        should_force_download_zone = true;
                        theInst.preferences.edit().putLong("archiver_time_stamp_token", 0).commit();
                    }
                } else {
                    if (preferences.getBoolean("sign_in_with_imsi", true)) {
                        should_force_download_zone = true;
                        theInst.preferences.edit().putLong("archiver_time_stamp_token", 0).commit();
                    }
                }
                if (preferences.getBoolean("sign_in_with_imsi", true)) {
                    JalsaNoMain.last_sign_in = JalsaNoMain.SIGN_IN_STATE.IMSI;
                } else {
                    JalsaNoMain.last_sign_in = JalsaNoMain.SIGN_IN_STATE.SIP;
                }

                theInst.preferences.edit().putLong("PasswordValidator", password_crc).commit();

                String secondary_server = null;
                try {
                    if (BrandingManager.getBranding().isDualServerAvailable()) {
                        if (BrandingManager.getBranding().getAppName().equalsIgnoreCase("TELUS Link"))
                            secondary_server = preferences.getString("ip_sec", svr_name);
                        else
                            secondary_server = preferences.getString("ip_sec", "");
                        secondary_server = secondary_server.trim();
                    }
                    int natInterval = preferences.getInt("natInterval", 0);
                    // The secondary server is used only when no primary server is set
                    if (!JalsaNoMain.isEmptyString(svr_name) || JalsaNoMain.isEmptyString(secondary_server))
                        secondary_server = svr_name;
                    if (userName != null && !password.equalsIgnoreCase("") && !secondary_server.equalsIgnoreCase("") || (JalsaNoMain.packageName.equalsIgnoreCase("com.JalsaNo.Main.claroColombia") ? JalsaNoMain.LOGIN_TYPE_SET != 2 && preferences.getBoolean("sign_in_with_imsi", true) : preferences.getBoolean("sign_in_with_imsi", true))) {

                        int coreSignInResult = -1;
                        if (JalsaNoMain.getIsWifiOffRequired()) {
                            if (theInst != null)
                                theInst.showSignInProgress(true, false, true);
                            String server_ips = preferences.getString("server_ips", "");
                            if (JalsaNoMain.getInstance().isGeoClient() && !server_ips.equals("")) {
                                Log.i("PTT", "get Primary server IP from Json file sss");
                                if (serverIps.size() <= 0) {
                                    serverIps = JalsaNoMain.readServerFromJson();
                                }

                                if (serverIps.size() > 0) {
                                    for (int index = 0; index < serverIps.size(); index++) {
                                        if (serverIps.get(index).isPrimary == true) {
                                            ip_address = serverIps.get(index).ip;
                                            serverIps.get(index).isActive = true;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                if( !preferences.getString("resolved_hostServer", "").equalsIgnoreCase(secondary_server)) {
                                    String serverName = secondary_server;
                                    if (MTUtil.isptxcloudServer(secondary_server)) {
                                        serverName = "203.0.113.21";
                                    }
                                    int try_resolve = 0;
                                    while (try_resolve < 5 && MTUtil.isIpEmpty(ip_address)) {
                                        Log.i("PTT", "trying to get host address " + try_resolve);
                                        if (try_resolve > 0)
                                            Thread.sleep(500);
                                        ip_address = MTUtil.ipToIntSync(serverName);
                                        try_resolve++;
                                    }
                                    if (!MTUtil.isIpEmpty(ip_address)) {
                                        Resolved_IP = Arrays.toString(ip_address);
                                        Resolved_ServerName = secondary_server;
                                        Log.i("PTT", "host address resolved");
                                    }
                                } else {
                                    Resolved_IP = preferences.getString("resolved_hostIP", "");
                                    Resolved_ServerName = secondary_server;
                                    String[] split_ip = Resolved_IP.replaceAll("\\[|\\]", "").split(",");
                                    ip_address = new int[split_ip.length];
                                    for (int i = 0; i < split_ip.length; i++) {
                                        ip_address[i] = Integer.parseInt(split_ip[i].trim());
                                    }
                                    Log.i("PTT", "use already resolved host address");
                                }
                            }

                            loginBasedOnDeviceProfile();
                            if (JalsaNoMain.getInstance() != null) {
                                long contactID = preferences.getLong("defaultPTTContact", 0);
                                int contactType = preferences.getInt("defaultPTTContactLength", 1);
                                JalsaNoMain.getInstance().setOrResetDefaultContact(contactID, contactType);
                            }

                            if (!MTUtil.isIpEmpty(ip_address)) {
                                coreSetAppVersion(getAppVersionArray());
                                long imsi = JalsaNoMain.getImsi();
                                coreSetDeviceType(getCurrentBuildType());

                                boolean fcmSupport = BrandingManager.getBranding().isFCMRequired() && preferences.getBoolean("prefsFcmSupport", false);

                                coreSignInResult = coreSignIn(userName, password, secondary_server, ip_address, null, new int[]{0, 0, 0, 0}, natInterval, JalsaNoMain.isArtSupported, should_force_download_zone, !JalsaNoMain.isScreenLessDevices() && !JalsaNoMain.isInricoScreenLessDevices(), fcmSupport, JalsaNoMain.getInstance() != null ? JalsaNoMain.getInstance().isGoogleApiSupported() : false, imsi);
                            }
                            if (theInst != null)
                                theInst.showSignInProgress(true, false, false);

                        }
                        Log.v("PTT", getClass().getSimpleName() + " coreSignInResult=" + coreSignInResult + "userName=" + userName);

                        isWakerShouldNotSigned = false;
                        if (!preferences.getString("last_login_user_name", "").equalsIgnoreCase(preferences.getString("userName", ""))) {
                            Log.e("login", "loginxxx new");
                            preferences.edit().putString("last_login_user_name", userName).apply();
                        } else {
                            Log.e("login", "loginxxx old");
                        }

                        if (coreSignInResult == 0) {
                            isCoreSigninSuccess = true;
                            setNeedToSignInAfterConnected(false);

                            performPostLoginOperations();
                            return;
                        } else if (coreSignInResult == 5) {
                            isCoreSigninSuccess = true;
                            setNeedToSignInAfterConnected(false);
                            return;
                        } else if (coreSignInResult == -1) {
                            isCoreSigninSuccess = false;
                            if (preferences.getBoolean("canLoginAutomatically", false) == true) {
                                setNeedToSignInAfterConnected(true);
                            }
                            if (JalsaNoMain.getInstance() != null)
                                JalsaNoMain.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (MTService.theInst.mChildHandler != null) {
                                            Message msg = MTService.theInst.mChildHandler.obtainMessage();
                                            msg.what = 77;
                                            msg.arg1 = 1;
                                            MTService.theInst.mChildHandler.sendMessage(msg);
                                        }
                                        JalsaNoMain.getInstance().makeText(R.string.EDenialReason_edrHostUnknown, Toast.LENGTH_SHORT);
                                        if (JalsaNoMain.isAllScreenLessDevices() && JalsaNoMain.isScreenLessWithLCDDevices()) {
                                            JalsaNoMain.getInstance().drawTextForLcdScreen(MTService.theInst, 0, 20, 128, 20, 20, getString(R.string.EDenialReason_edrHostUnknown), 0xFFFFFF, 1, 0);
                                        }

                                        try {
                                            SelfRegistration.getInst().cancelEarlierTimer();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            if (theInst != null)
                                theInst.showSignInProgress(false, false, false);
                            return;

                        } else {
                            if (JalsaNoMain.getInstance() != null)
                                JalsaNoMain.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (JalsaNoMain.LOGIN_STAGE == MTConstants.LoginStage.LOGIN_SMS) {
                                            String originalPassword = JalsaNoMain.sharedPreferences.getString("original_password", "");
                                            if (originalPassword != null && originalPassword.trim().length() > 0) {
                                                JalsaNoMain.getInstance().loginWithOriginalSMSPassword();
                                                return;
                                            }
                                        } else {
                                            JalsaNoMain.getInstance().makeText(R.string.EDenialReason_edrInvalidParams, Toast.LENGTH_SHORT);
                                        }


                                    }
                                });
                        }
                        isCoreSigninSuccess = false;
                        showSignIn();
                    } else {
                        isCoreSigninSuccess = false;
                        showSignIn();
                    }
                } catch (Exception e) {
                    com.JalsaNo.Util.Log.v("PTT", "Login exception:" + e.toString());
                    showSignIn();
                }
            }
        };

        t.start();
    }

    public long generateTone(int tone) {
        initializeBurstOperations();

        // No tone while a voice call is ongoing
        boolean isVoiceCallOngoing = coreIsVoiceCallOngoing();

        if (isVoiceCallOngoing) {
            return 0;
        }

        long duration = 0;
        if (preferences.getBoolean("deviceRebooted", false) && tone == 21) {
            duration = PlaySoundFromRes(tone);
            JalsaNoMain.sharedPreferences.edit().putLong("PREFS_NETWORK_LOSS_TIMESTAMP_RADIO", 0).apply();
            SharedPreferences.Editor ed = preferences.edit();
            ed.putBoolean("deviceRebooted", false);
            ed.commit();
        } else if (theInst.preferences.getLong("PREFS_NETWORK_LOSS_TIMESTAMP_RADIO", 0) != 0 && tone == 21 && JalsaNoMain.mCurrentSessionType == 2 &&
                Math.abs(theInst.preferences.getLong("PREFS_NETWORK_LOSS_TIMESTAMP_RADIO", 0) - System.currentTimeMillis()) < 10 * 60 * 1000) { //10 min
            JalsaNoMain.sharedPreferences.edit().putLong("PREFS_NETWORK_LOSS_TIMESTAMP_RADIO", 0).apply();
        } else {
            duration = PlaySoundFromRes(tone);
            JalsaNoMain.sharedPreferences.edit().putLong("PREFS_NETWORK_LOSS_TIMESTAMP_RADIO", 0).apply();
        }
        if (BrandingManager.getBranding().allowBurstRecording()
                && tone != 1
                && tone != 2
                && tone != 6) {
            if (tone == 3 || tone == 7) {
                try {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return duration;
    }

    public ManDownSimulation getManDownSimulation() {
        return mManDownSimulation;
    }

    public SensorManager getSensorManager() {
        return senSensorManager;
    }

    public void moveActivityToBack() {
        com.JalsaNo.Util.Log.v("PTT", getClass().getSimpleName() + " moveActivityToBack");
        Message msgObj = Message.obtain(null, 26, 0);
        try {
            if (mainTabsUIMessenger != null)
                mainTabsUIMessenger.send(msgObj);
        } catch (RemoteException e) {
            com.JalsaNo.Util.Log.e("PTT", "MTService " + getClass().getSimpleName() + " RemoteException " + e.getMessage());
        }
        isMainTabsUIShown = false;
    }

    public native int coreAsyncCBFunc(int ptt_id, boolean press);

    public native int coreNextServerIPAddress(int[] ip_address);

    public native int coreSetDeviceType(int device_type);

    public native int coreSetAppVersion(int[] appVersion);

    public native int coreStopSessionToRepeat();

    public native int coreChangeState(int state);

    public native int coreRecordCBFunc(byte[] data, int sample_rate, int elapsed_time, boolean call_back_status);

    public native int coreIPAddressChanged(int[] ip_address);

    public native int coreInitAndCreate(String unique_id, boolean server_can_hash_passwords,
                                        boolean server_can_location_battery_alarms,
                                        boolean should_use_polygons);

    public native int coreSignIn(String user_name, String password, String server_name,
                                 int[] ip_addr, String natDetectAddr, int[] port_nums, int sign_in_flags,
                                 boolean server_supports_microphone_alarms,
                                 boolean server_supports_muting, boolean sendOfflineScreenOnData,
                                 boolean is_FCM_supported, boolean is_google_api_supported, long imsi);

    public native int coreTerminate();

    public native boolean coreAllowSettingDevice(int newDevice);

    public native boolean coreIsVoiceCallOngoing();

    public native boolean coreVoiceCallStarted();

    public native boolean coreVoiceCallEnded();

    public native boolean coreUpdateRestoreState(int sessionState);

    public native boolean coreSendAlarmCallback(int alarmId);

    public native boolean coreBlockPtt(int ptt_id);

    public native long coreGetWatchDockCount();

    protected native void coreSendMicrophoneAlarm(int muted_microphone_audio_count,
                                                  String dummy_parameter,
                                                  int microphone_alarm_time);

    protected native void coreSendSos(int sender, int pre_alarm_time_to_send, String dummy_parameter,
                                      int sos_time_start_ms);

	static StringBuilder stringBuilder;

	Timer serviceTimer;
	
	// API to trigger action to available Activity in Service Layer
	public void moveActivityToFront() {
		Log.v("PTT", getClass().getSimpleName() + " moveActivityToFront");
		Message msg = Message.obtain(null, 27, 0);
		try {
			if(mainTabsUIMessenger != null)
				mainTabsUIMessenger.send(msg);
		}
		catch (RemoteException e) {
			Log.e("PTT", "MTService " + getClass().getSimpleName() + " RemoteException " + e.getMessage());
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.v("PTT", getClass().getSimpleName() + " onBind()");
		return mMessenger.getBinder(); // module returns an object that allows two-way communication between modules
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v("PTT", getClass().getSimpleName() + " onCreate()");

		if(theInst != null)
			return; // service has already been created before

		//Initialize AudioManager
		theAudioManager.getAudioManager().Init((AudioManager)getSystemService(AUDIO_SERVICE));
		// A wired headset switches the speaker; the phone's signal, cells and service feed the core.
		registerReceiver(wiredHeadsetHandler, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		try {
			phoneStateInfo = new PhoneStateInfo(this);
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateInfo, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
					| PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_SERVICE_STATE);
		} catch (SecurityException e) {
			Log.e("PTT", "MTService PhoneStateInfo " + e.getMessage());
		}
		PositionProvider.getPositionProvider().Init((LocationManager) getSystemService(LOCATION_SERVICE), this);

		theInst = this;

		burstOperations = new BurstOperations(this);

		if (!JalsaNoMain.isAllScreenLessDevices()) {
			if (settingsObserver == null) {
				try {
					Uri settings = Uri.parse("content://settings/system/volume_music_speaker");
					settingsObserver = new SettingsContentObserver(this, theInst, new Handler());
					getApplicationContext().getContentResolver().registerContentObserver(settings, true, settingsObserver);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if(tcpKAService == null) {
			tcpKAService = new TCPKeekAliveService(this);
		}
		tcpKAService.onCreate();

		ui_alarm = (AlarmManager)getSystemService(ALARM_SERVICE);

		senSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		mManDownSimulation = new ManDownSimulation(this,senSensorManager);

		preferences = getSharedPreferences("PTT_PREFS", 0);

		if(mBluetoothConnectReceiver==null){
			mBluetoothConnectReceiver = new BluetoothConnectReceiver();
		}
		if(MTPermissionManager.INSTANCE.checkBlueToothPermission())
			connectBluetoothSCO();

		if(mBluetoothDisconnectReceiver==null){
			mBluetoothDisconnectReceiver = new BluetoothDisconnectReceiver();
		}
		IntentFilter disconnectFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		if (MTPermissionManager.INSTANCE.checkBlueToothPermission())
			registerReceiver(mBluetoothDisconnectReceiver, disconnectFilter);
		if(!mManDownSimulation.hasSensorListInTheDevice()){
			preferences.edit().putBoolean("man_down_no_sensor",true).commit();
		}
		Log.d("PTT","get all device sensor list " + senSensorManager.getSensorList(Sensor.TYPE_ALL) +
				" has sensor " + preferences.getBoolean("man_down_no_sensor",false));

		//Initialize Audioplayer for Voicecall and Music
		try {
			if (Build.DEVICE.equalsIgnoreCase("TC55")) {
				audioPlayerVoiceCall = new AudioPlayer(AudioManager.STREAM_MUSIC);
			}
			else {
				audioPlayerVoiceCall = new AudioPlayer(AudioManager.STREAM_VOICE_CALL);
			}
			audioPlayerMusic = new AudioPlayer(AudioManager.STREAM_MUSIC);
			
			if(JalsaNoMain.IsFlipNonTouchKeypadDevice()) {
				audioPlayerVoiceCall = new AudioPlayer(AudioManager.STREAM_VOICE_CALL);
				audioPlayerMusic = new AudioPlayer(AudioManager.STREAM_NOTIFICATION);
			}
			audioRecorder = new AudioRecorder(); // create audio recorder object
		}
		catch(Exception ex) {
			Log.e("PTT", getClass().getSimpleName() + " " + ex.getMessage());
		}

		//Load the sound pool for the current speaker setting
		soundPoolLoad(preferences.getBoolean("isSpeakerOn",true));

		keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		childThread = new ChildThread(); // instantiate it
		childThread.start(); // start child thread
		mConnectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); // used for notification manager
		HandleCrashedService(); // make sure service is where it's supposed to be

		if (JalsaNoMain.isScreenLessWithLCDDevices() && JalsaNoMain.getInstance() == null) {
			Log.d("PTT", "app crash and start activity in telo390");
			try {
				Intent in = new Intent();
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.setClass(theInst, com.JalsaNo.Main.JalsaNoMain.class); // get MainTabsUI class for specified service
				theInst.startActivity(in);
				isMainTabsUIAlive = true;
				isMainTabsUIShown = true;
			} catch (RuntimeException runtimeException) {
				Log.d("PTT", runtimeException.getMessage());
				runtimeException.getMessage();
			}
		}

		UserAccessRightsProvider.setAccessRightsDefaultValues();
        if (JalsaNoMain.getInstance() == null && !PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
                getBoolean("isAppSwipe", false)) {
            startActivity();
        }
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("isAppSwipe", false).commit();
    }


	@Override
	public void onDestroy() {
		Log.v("PTT", getClass().getSimpleName() + " onDestroy()");

		if(!preferences.getBoolean("man_down_no_sensor",false)){
			if (mManDownSimulation != null) {
				mManDownSimulation.stopSimulation();
			}
		}
		stopSendingKeepAlives();
		stopDormantKeepAliveTimer();

		if (settingsObserver != null) {
			getApplicationContext().getContentResolver().unregisterContentObserver(settingsObserver);
		}

		if(mChildHandler != null)
			mChildHandler.getLooper().quit(); // kill child thread to prevent memory leak

		mChildHandler = null;
		childThread = null;
		theInst = null;

		if(audioRecorder != null) {
			audioRecorder.Terminate();
			audioRecorder = null;
		}

		if(m_SoundPool != null){
			m_SoundPool.release();
			m_SoundPool = null;
		}

		clearAllNotificationofService();

		try {
			if(mBluetoothConnectReceiver != null && MTPermissionManager.INSTANCE.checkBlueToothPermission())
				unregisterReceiver(mBluetoothConnectReceiver);

			if(mBluetoothDisconnectReceiver != null && MTPermissionManager.INSTANCE.checkBlueToothPermission())
				unregisterReceiver(mBluetoothDisconnectReceiver);

			if (phoneStateInfo != null)
				((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateInfo, PhoneStateListener.LISTEN_NONE);
			unregisterReceiver(wiredHeadsetHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLowMemory() {
		Log.e("PTT", getClass().getSimpleName() + " onLowMemory()");
	}
	
	@Override
	public void onRebind(Intent intent) {
		Log.v("PTT", getClass().getSimpleName() + " onRebind()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v("PTT", getClass().getSimpleName() + " onStartCommand() " + ((intent != null) ? intent.getAction() : "-"));

		if(tcpKAService != null && isApprovedByServer)
			tcpKAService.onStart(intent, startId);

		return START_STICKY; // service runs till it's killed explicitly
	}

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("[PTT]", getClass().getSimpleName() + " : onTaskRemoved : isCoreSigninSuccess -> " + isCoreSigninSuccess);
        String deviceModel = android.os.Build.MODEL;

        if (deviceModel.toLowerCase().equalsIgnoreCase("rg500") || deviceModel.toLowerCase().equalsIgnoreCase("kyocera-e4710t") ||
                deviceModel.toLowerCase().equalsIgnoreCase("rg730") || deviceModel.toLowerCase().contains("tk1000") ||
                deviceModel.toLowerCase().contains("telo_te580") || deviceModel.toLowerCase().contains("telo_te580_ish")||
                deviceModel.toLowerCase().contains("te580_mt") || deviceModel.toLowerCase().contains("e880") ||
                deviceModel.toLowerCase().contains("e980") || deviceModel.toLowerCase().contains("887") ||
                deviceModel.toLowerCase().contains("rg740")) {
            Intent mainUIIntent = new Intent(MTService.this, JalsaNoMain.class);
            mainUIIntent.putExtra("isKill", true);
            mainUIIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainUIIntent);
        }
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("isAppSwipe", true).commit();
    }

    public native int sendDormantKAByTimer();


	public void sendNormalNotification(int nID, int ID, String Text, int FLAGS, PendingIntent contentIntent) { // display notification at top system bar
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,"M_CH_ID");
		Notification notification = new Notification();
		mBuilder.setContentTitle(BrandingManager.getBranding().getNotificationTitle())
				.setContentText(Text)
				.setSmallIcon(ID)
				.setContentIntent(contentIntent);
		notification = mBuilder.build();
		notification.flags |= FLAGS;
		notification.ledARGB = 0xFFFF0000;
		notification.ledOnMS = 100;
		notification.ledOffMS = 1000;
		notification.vibrate = new long[] {};
		notificationManager.notify(nID, notification);
	}

    @TargetApi(26)
    public void sendOreoNotification(int nID, int ID, String Text, int FLAGS, PendingIntent contentIntent) { // display notification at top system bar
        String mChannelId = getApplicationContext().getResources().getString(R.string.app_name);
        String mChannelName= getApplicationContext().getResources().getString(R.string.app_name);
        if (notificationManager.getNotificationChannel(mChannelId) == null) {
            NotificationChannel mChannel = null;
            mChannel = new NotificationChannel(mChannelId, mChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(true);
            notificationManager.createNotificationChannel(mChannel);
        }
            Notification.Builder mBuilder = new Notification.Builder(MTService.this);
            mBuilder.setChannelId(mChannelId)
                    .setContentText(Text)
                    .setSmallIcon(ID);
            if (contentIntent != null) {
                mBuilder.setContentIntent(contentIntent);
            }
            Notification notification = mBuilder.build();
            notification.flags |= FLAGS;
            notification.ledARGB = 0xFFFF0000;
            notification.ledOnMS = 100;
            notification.ledOffMS = 1000;
            notification.vibrate = new long[]{};

            notificationManager.notify(nID, notification);
    }

	public void setAudioGainParameters(float maxGain, float preGain, float postGain) { 
		if(audioPlayer == null) {
			initAudioPlayer();
		}
		
		audioPlayer.setLimiterParams(maxGain, postGain, preGain);
	}
	
	public void setSpeaker() {
		if(audioPlayer == null) {
			initAudioPlayer();
		}
		
		if (!MTUtil.isGSmCallInProgress(theInst)) {
			boolean isSpeakeron =  theInst.preferences.getBoolean("isSpeakerOn",true);
			theAudioManager.getAudioManager().SetSpeaker(isSpeakeron);
			audioPlayer = (JalsaNoMain.IsFlipNonTouchKeypadDevice() || !isSpeakeron) ? audioPlayerVoiceCall : audioPlayerMusic;
			if (isSpeakeron) {
				float gainVal = ((float) (((AudioManager) this.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC)) * ((float) preferences.getInt("volumecontrol;", 100))) / 1000.0f;
				audioPlayer.setStereoVolume(gainVal, gainVal);
			}
		}
		else {
			audioPlayer = audioPlayerVoiceCall;
		}
	}


	public void setVolumeChange() {
		float gainVal = ((float) (((AudioManager) this.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC)) * ((float) preferences.getInt("volumecontrol;", 100))) / 1000.0f;
		if (audioPlayer != null) {
			audioPlayer.setStereoVolume(gainVal, gainVal);
		}
	}
	public void setVolumeText(int vol) {
		if(theInst==null){
            Log.e("PTT", "theInst is null!!");
        }
		else {
			if (theInst.mChildHandler != null) {
				Message msg = theInst.mChildHandler.obtainMessage();
				msg.what = 118;
				msg.arg1 = vol;
				theInst.mChildHandler.sendMessage(msg);
			}
		}
	}

	public void showSignIn() { // sends message to the UI to display sign in screen
		Log.v("PTT", getClass().getSimpleName() + " showSignIn");

		try {
			Message msg = Message.obtain(null, 10, 0);
			msg.replyTo = mMessenger;
			if(mainTabsUIMessenger != null)
				mainTabsUIMessenger.send(msg);
		}
		catch (RemoteException e) {
			Log.e("PTT", "MTService " + getClass().getSimpleName() + " RemoteException " + e.getMessage());
		}
		catch (Exception e) {
			Log.e("PTT", "MTService " + getClass().getSimpleName() + " Exception " + e.getMessage());
		}
	}
	
	public void showSignInOptions() { // sends message to the UI to display sign in options
		Log.v("PTT", getClass().getSimpleName() + " showSignInOptions");
		
		try {
			Message msg = Message.obtain(null, 701, 0);
			msg.replyTo = mMessenger;
			if(mainTabsUIMessenger != null)
				mainTabsUIMessenger.send(msg);
		}
		catch (RemoteException e) {
			Log.e("PTT", "MTService " + getClass().getSimpleName() + " RemoteException " + e.getMessage());
		}
	}
	
	public void showSignInProgress(boolean isProgress, boolean isLogged, boolean isError) { // sends message to the UI to display sign in progress
		Log.v("PTT", getClass().getSimpleName() + " showSignInProgress");
		try {
			Message msg = Message.obtain(null, 35, new boolean[]{isProgress, isLogged, isError});
			msg.replyTo = mMessenger;
			if(mainTabsUIMessenger != null)
				mainTabsUIMessenger.send(msg);
		}
		catch (RemoteException e) {
			Log.e("PTT", "MTService " + getClass().getSimpleName() + " RemoteException " + e.getMessage());
		}
		catch (Exception e) {
			Log.e("PTT", "MTService " + getClass().getSimpleName() + " Exception " + e.getMessage());
		}
	}

	public void startMediaPlayerFromResource(int resID, boolean isLooping) {
		mPlayer = MediaPlayer.create(getBaseContext(), resID);
		activeGroupState = MDM.getSpeakerVol();
		MDM.setSpeakerVol(15);
		try {
			if(!mPlayer.isPlaying()) mPlayer.prepare();
		} catch (IllegalStateException e) {
			Log.e("PTT", "startMediaPlayerFromResource ILE" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("PTT", "startMediaPlayerFromResource IO" + e.getMessage());
			e.printStackTrace();
		}
		mPlayer.start();
		mPlayer.setLooping(isLooping);
		mPlayer.setOnCompletionListener(onCompletionListener);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void startUIAlarm(int requestCode, int time_interval, int repeatInterval, boolean doesRepeat) {
		Intent in = new Intent(MTService.this, AlarmManagerUI.class);
		in.putExtra("requestCode", requestCode);
		in.putExtra("repeatAlarm", doesRepeat);
		in.putExtra("pid", android.os.Process.myPid());

		if (requestCode == DORMANT_HOUSE_KEEPING_TIMER && this.preferences.getBoolean("WatchDock", false)) {
			Log.v("PTT", "Start Dormant Keep Alive Timer DORMANT_HOUSE_KEEPING_TIMER : 2 time_interval : " + repeatInterval);
			if (timer == null) {
				startDormantKeepAliveTimer(repeatInterval);
			}
		}

		if (requestCode == BLOCK_PTT_PUNISHMENT_TIMER) {
			coreLeaveAllActiveSessions();
			if (JalsaNoMain.getInstance() != null) {
				JalsaNoMain.getInstance().setPttDrawables(false);
			}
			long pttBlock = System.currentTimeMillis() + time_interval;
			SharedPreferences.Editor editor = MTService.theInst.preferences.edit();
			editor.putLong("pttblocktimeraspunishment", pttBlock);
			editor.commit();
		}

		if(requestCode == SETTING_ALLOW_TIMER)
		{
			long openSettings = System.currentTimeMillis() + time_interval;
			SharedPreferences.Editor editor = MTService.theInst.preferences.edit();
			editor.putLong("kioskModeOpenTimerForSettingsDevice",openSettings);
			editor.commit();
			if (JalsaNoMain.getInstance() != null) {
				JalsaNoMain.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JalsaNoMain.enableSetting = true;
						JalsaNoMain.getInstance().setKioskModeStatusBar();
						AirplaneMode.clearPasswordFromSettingForEtera980(theInst);
					}
				});
			}
		}

		if (doesRepeat) {
			in.putExtra("repeatInterval", repeatInterval);
		}

		int FLAGS =
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
		PendingIntent p_intent = PendingIntent.getService(MTService.this, requestCode, in, FLAGS);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			if (ui_alarm.canScheduleExactAlarms()) {
				ui_alarm.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + time_interval, null), p_intent);
			}
		}else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				ui_alarm.setExact(0, System.currentTimeMillis() + time_interval, p_intent);
			} else {
				ui_alarm.set(0, System.currentTimeMillis() + time_interval, p_intent);
			}
		} else {
			ui_alarm.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + time_interval, null), p_intent);
		}
	}

	public void stopActivity() { // send message to activity to quit
		Log.v("PTT", getClass().getSimpleName() + " stopActivity");
		Message msg = Message.obtain(null, 12, 0);
		try {
			if(mainTabsUIMessenger != null)
				mainTabsUIMessenger.send(msg); 
		} 
		catch (RemoteException e) {
			Log.e("PTT", "MTService " + getClass().getSimpleName() + " HANDLER_ID_TERMINATE RemoteException " + e.getMessage());
		}
		isMainTabsUIAlive = false;
		isMainTabsUIShown = false;
	}

	public void stopMediaPlayer() {

		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			MDM.setSpeakerVol(activeGroupState);
		}
	}

	public void updateDialog() { // asks the child thread to refresh the dialog
		if(theInst==null)
			Log.e("PTT", "theInst is null!!");

		else if(theInst.mChildHandler != null) {
			Message msg = theInst.mChildHandler.obtainMessage();
			msg.what = 119;
			theInst.mChildHandler.sendMessage(msg);
		}
	}

	public void writeBurstInBuffer(byte[] data)	{
		
		if(outFile == null)
			createBurstFile(false);

		try {
			outFile.write(data);
		} catch (IOException e) {
			Log.e("Files", "Files: IOE while writing array OG" + e);
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("Files", "Files: Exception while writing array OG" + e.getMessage());
			e.printStackTrace();
			createBurstFile(false);
		}
	}

    
	class ChildThread extends Thread
	{

		@Override
		public void run()
		{
			setName("child");
			Looper.prepare();

			mChildHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
						case 43: // HANDLER_ID_INIT
						{
							Log.v("PTT", theInst.getClass().getSimpleName() + " handleMessage HANDLER_ID_INIT");
							Message msgTerminate = Message.obtain(null, 25, 0);
							try
							{
								if (MTService.this.mMessenger != null)
								{
									MTService.this.mMessenger.send(msgTerminate);
								}
							}
							catch (RemoteException e)
							{
								Log.e("PTT", "MTService " + this.getClass().getSimpleName() + ""
										+ " SERVICE_MSG_TERMINATE_CALL_BACK RemoteException " + e.getMessage());
								return;
							}
							break;
						}
						case 37: // HANDLER_ID_TERMINATE
						{
							Log.v("PTT", theInst.getClass().getSimpleName() + " handleMessage HANDLER_ID_TERMINATE");
							Message msgTerminate = Message.obtain(null, 24, 0);
							try
							{
								if (MTService.this.mMessenger != null)
								{
									MTService.this.mMessenger.send(msgTerminate);
								}
							}
							catch (RemoteException e)
							{
								Log.e("PTT", "MTService " + this.getClass().getSimpleName() + ""
										+ " SERVICE_MSG_TERMINATE_CALL_BACK RemoteException " + e.getMessage());
								return;
							}
							break;
						}
						case 4: // HANDLER_ID_SHOW
						{
							Log.v("PTT", theInst.getClass().getSimpleName() + " handleMessage HANDLER_ID_SHOW");
							MTService.startActivity();
							break;
						}
						case 3: // HANDLER_ID_HIDE
						{
							Log.v("PTT", theInst.getClass().getSimpleName() + " handleMessage HANDLER_ID_HIDE");
							MTService.this.moveActivityToBack();
							break;
						}
						case 2: // HANDLER_ID_SET_MY_NAME
						{
							Log.v("PTT", theInst.getClass().getSimpleName()
									+ " handleMessage HANDLER_ID_SET_MY_NAME name as = "
									+ (String) msg.obj);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("nick_name", (String) msg.obj);
							editor.commit();
							return;
						}
						case 48:
						case 49:
						{
							// Forwarded to the main handler
							Message msgMainMsg = MTService.this.mMainHandler.obtainMessage();
							msgMainMsg.obj = msg.obj;
							msgMainMsg.what = msg.what;
							msgMainMsg.arg1 = msg.arg1;
							msgMainMsg.arg2 = msg.arg2;
							MTService.this.mMainHandler.sendMessage(msgMainMsg);
							return;
						}

						case 19: // HANDLER_ID_SHOW_DENIAL_REASON
						{
							Log.v("PTT", theInst.getClass().getSimpleName() + " handleMessage HANDLER_ID_SHOW_DENIAL_REASON");
							Message msgMainMsg;
							msgMainMsg = MTService.this.mMainHandler.obtainMessage();
							msgMainMsg.obj = msg.obj;
							msgMainMsg.what = msg.what;
							msgMainMsg.arg1 = msg.arg1;
							msgMainMsg.arg2 = msg.arg2;
							MTService.this.mMainHandler.sendMessage(msgMainMsg);

							MTService.isCoreSigninSuccess = false;

							if(!BrandingManager.getBranding().wipeCredentialsOnDenialPacket()){
								Log.v("PTT", this.getClass().getSimpleName() +" MTConstants.HANDLER_ID_SHOW_DENIAL_REASON :"+msg.arg1+" : wipeCredentials disabled");
								
								if(BrandingManager.getBranding().clearAllOnDenial()){
									
									if(Integer.parseInt(preferences.getString("logintype", BrandingManager.getBranding().getDefaultLoginMode()+""))==1||
											Integer.parseInt(preferences.getString("logintype", BrandingManager.getBranding().getDefaultLoginMode()+""))==2||
											 BrandingManager.getBranding().allowManualLoginOnProvFailed()){
										
										// Wipe all settings but keep the login credentials and server address
										try{
											// These are read before the clear, because the clear
											// removes them. ip falls back to
											// JalsaNoMain.getServerIP().
											String username = preferences.getString("userName","");
											String password = preferences.getString("password","");
											String serverip = preferences.getString("ip", JalsaNoMain.getServerIP());
											
											SharedPreferences.Editor editor = preferences.edit();
											 editor.clear();
											 editor.commit();
											 
											 editor.putString("userName", username);
											 editor.putString("password", password);
											 editor.putString("ip", serverip);
											 editor.commit();
											 
											 showSignIn();
										}catch(Exception exc){
											Log.e("PTT", this.getClass().getSimpleName() +" MTConstants.HANDLER_ID_SHOW_DENIAL_REASON exc:"+exc.toString());
										}
									}
								}
								return;
							}

							if((JalsaNoMain.LOGIN_TYPE_SET==0)){
								if(preferences==null)
									preferences = getSharedPreferences("PTT_PREFS", 0);
								
								Log.v("PTT", this.getClass().getSimpleName() +" MTConstants.HANDLER_ID_SHOW_DENIAL_REASON 01");
								
								try{
									SharedPreferences.Editor editor = preferences.edit();
									 editor.clear();
									 editor.commit();

									 if (msg.arg1 != 2) {
										 return;
									 }
									 try{
									     showSignIn();
									 }catch(Exception exc){
									 }
								}catch(Exception exc){
								}
							}else{
								try {
									Log.v("PTT", this.getClass().getSimpleName() +" MTConstants.HANDLER_ID_SHOW_DENIAL_REASON 02");
									if (!(msg.arg1 == 2)) {
										return;
									}
									SharedPreferences.Editor editor = preferences.edit();
									editor.clear();
									editor.commit();
									showSignIn();
								} catch (Exception exc) {
								}
							}
							break;
						}

						case 64:
						case 76:
						{
							// Forwarded to the main handler without arg2
							Message msgMainMsg = MTService.this.mMainHandler.obtainMessage();
							msgMainMsg.obj = msg.obj;
							msgMainMsg.what = msg.what;
							msgMainMsg.arg1 = msg.arg1;
							MTService.this.mMainHandler.sendMessage(msgMainMsg);
							break;
						}
						case 7: // HANDLER_ID_PLAY_BUFFER
                        {
							initializeBurstOperations();
							byte[] buf = (byte[]) msg.obj;
							int decoded = DecodeBuffer(buf, buf.length, audioBuffer, audioBuffer.length);

							if (Bluetooth.getBT().isBluetoothHeadsetConnected()) {
								if (audioBT == null)
									audioBT = new AudioPlayer(6); // Bluetooth SCO stream
								audioPlayer = audioBT;
							} else if (MTUtil.isGSmCallInProgress(MTService.theInst)) {
								if (audioPlayer == null)
									audioPlayer = audioPlayerVoiceCall;
							} else {
								boolean isSpeakerOn = preferences.getBoolean("isSpeakerOn",true); 
								if(audioPlayer == null) {
									try{
                                    if(audioPlayerMusic == null)
                                        audioPlayerMusic = new AudioPlayer(AudioManager.STREAM_MUSIC);
                                    if(audioPlayerVoiceCall == null)
                                    {
                                        audioPlayerVoiceCall = Build.DEVICE.equalsIgnoreCase("TC55")? 
                                             new AudioPlayer(AudioManager.STREAM_MUSIC): new AudioPlayer(AudioManager.STREAM_VOICE_CALL);
	                                 }	
	                                audioPlayer = isSpeakerOn ? audioPlayerMusic : audioPlayerVoiceCall;
	                                if(com.JalsaNo.Main.JalsaNoMain.IsFlipNonTouchKeypadDevice())
	                                {
	                                	if(audioPlayerMusic == null)
	                                    audioPlayerMusic = new AudioPlayer(AudioManager.STREAM_NOTIFICATION);
	                                if(audioPlayerVoiceCall == null)
	                                    audioPlayerVoiceCall = new AudioPlayer(AudioManager.STREAM_VOICE_CALL);
	                                    audioPlayer = audioPlayerVoiceCall;
	                                }
									}catch(Exception e){
										e.printStackTrace();
									}
	                            }
							}
							
							boolean startAudioBoost = preferences.getBoolean("AudioBoost",false);
							
							mSharedPreferences = theInst.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);
							String deviceModel = Build.MODEL;
							int currentVolume = 0;

							if(deviceModel.toLowerCase().contains("g390")) {
								currentVolume = JalsaNoMain.sharedPreferences.getInt("speakerVol", 4);
							} else if(deviceModel.toLowerCase().contains("soten_xl01a") || JalsaNoMain.isSonimXp5Device()) {
								currentVolume = JalsaNoMain.sharedPreferences.getInt("speakerVol", 2);
							} else {
								currentVolume = JalsaNoMain.sharedPreferences.getInt("speakerVol", 0);
							}
                                try{
                                    audioPlayer.writeData(theInst, audioBuffer , 0, decoded ,startAudioBoost,currentVolume);
								}catch(Exception e){
                                    Log.e("PTT", "Inside HANDLER_ID_PLAY_BUFFER Exception : "+e.getMessage());
								}
							long userId = preferences.getLong( "userId",0 );

							// Keep a copy of the received burst from other talkers
							if (BrandingManager.getBranding().allowBurstRecording()
									&& JalsaNoMain.getInstance().mCurrentSessionType != 2) {
								if (mCurrentTalkerId != 0 && mCurrentTalkerId != userId) {

									byte[] tempByteArray = null;
									if (audioDataByte == null)
										audioDataByte = new byte[0];
									tempByteArray = new byte[audioDataByte.length + buf.length];
									Log.e("PTT", "Inside PlayBuffer playing before audioDataByte.length: "
											+ audioDataByte.length);
									System.arraycopy(audioDataByte, 0, tempByteArray, 0, audioDataByte.length);
									System.arraycopy(buf, 0, tempByteArray, audioDataByte.length, buf.length);
									audioDataByte = new byte[audioDataByte.length + buf.length];
									audioDataByte = tempByteArray;
								}
							}
								
                            break;
                            }
						case 5: // HANDLER_ID_START_PLAY
						{
							Log.v("PTT", theInst.getClass().getSimpleName() + " handleMessage HANDLER_ID_START_PLAY");
							if(Bluetooth.getBT().isBluetoothHeadsetConnected()){
								if(audioBT == null)
									audioBT = new AudioPlayer(6); // Bluetooth SCO stream
								audioPlayer = audioBT;
							}else if (MTUtil.isGSmCallInProgress(theInst) ) {
								audioPlayer = audioPlayerVoiceCall;
							}else {
								boolean isSpeakerOn = preferences.getBoolean("isSpeakerOn",true);
								theAudioManager.getAudioManager().SetSpeaker(isSpeakerOn);	
						        if(!JalsaNoMain.IsFlipNonTouchKeypadDevice())
								audioPlayer = isSpeakerOn ? audioPlayerMusic : audioPlayerVoiceCall;
						        else
						        	audioPlayer = audioPlayerVoiceCall;
							}
							if(audioPlayer == null)
								initAudioPlayer();

							if ( currentAudioVolume < 5 )
								setVolumeText(currentAudioVolume);

							{
								try{
									audioPlayer.playTrack();
								}catch( NullPointerException ne ){
									Log.e("PTT", this.getClass().getSimpleName()+" Invalid Audio Player - recreating...");
								}
							}
							if (mTg != null)
							{
								mTg.stopTone();

							}
							long userId = preferences.getLong( "userId", 0 );
							if (BrandingManager.getBranding().allowBurstRecording() && JalsaNoMain.getInstance().mCurrentSessionType != 2) {
								if (mCurrentTalkerId != 0 && mCurrentTalkerId != userId) {
									Log.e("PTT", "Inside PlayBuffer Start playing ");
									audioDataByte = null;
								}
							}
							break;
						}
						case 6: // HANDLER_ID_STOP_PLAY
						{
							Log.v("PTT", theInst.getClass().getSimpleName() + " HANDLER_ID_STOP_PLAY");
							boolean isDrain = msg.arg1 == 1 ? true : false;
							if (Bluetooth.getBT().isAvailable()) {
								if (audioPlayerVoiceCall == null)
									audioPlayerVoiceCall = 
									 Build.DEVICE.equalsIgnoreCase("TC55")? new AudioPlayer(
											 AudioManager.STREAM_MUSIC) : new AudioPlayer(
													 AudioManager.STREAM_VOICE_CALL);
								audioPlayer = audioPlayerVoiceCall;
							}
							else if (MTUtil.isGSmCallInProgress(MTService.theInst)) {
								
								if (audioPlayerVoiceCall == null)

									audioPlayerVoiceCall = 
									 Build.DEVICE.equalsIgnoreCase("TC55")? new AudioPlayer(
											 AudioManager.STREAM_MUSIC) : new AudioPlayer(
													 AudioManager.STREAM_VOICE_CALL);
								if(audioPlayer == null)
									audioPlayer = audioPlayerVoiceCall;
								
							} else {
								boolean isSpeakerOn = preferences.getBoolean("isSpeakerOn",true);
								if(audioPlayer == null) {
						        	if(!JalsaNoMain.IsFlipNonTouchKeypadDevice())
									audioPlayer = (isSpeakerOn ? audioPlayerMusic : audioPlayerVoiceCall);										
						        	else
						        		audioPlayer = audioPlayerVoiceCall;
								}
							}
							audioPlayer.stopTrack(isDrain);
							keepBurst(false);
							if (MTUtil.isGSmCallInProgress(MTService.theInst))
								theAudioManager.getAudioManager().SetSpeaker(false);
							if ( currentAudioVolume < 5 )
								setVolumeText(10);
							break;
						}
						case 40: // HANDLER_ID_START_RECORD
						{
							Log.v("PTT", theInst.getClass().getSimpleName() + " handleMessage HANDLER_ID_START_RECORD");
							if (audioRecorder == null)
								audioRecorder = new AudioRecorder();
							if (audioRecorder != null)
							{
								if( BrandingManager.getBranding().allowBurstRecording() && outFile == null )
									createBurstFile(false);

								TelephonyManager mTelephonyMgr = ((TelephonyManager) MTService.this.getSystemService(Context.TELEPHONY_SERVICE));
								boolean isGprs = false;
								if (mTelephonyMgr != null)
								{
									if (mTelephonyMgr.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS
											|| mTelephonyMgr.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE)
									{
										isGprs = true;
									}
									else
									{
										isGprs = false;
									}
								}

								Log.v("PTT", "MTService " + this.getClass().getSimpleName()
										+ " HANDLER_ID_START_RECORD GPRS==" + isGprs);

								audioRecorder.StartRecord( outFile, isGprs );
							}
							else
							{
								Log.v("PTT", "MTService " + this.getClass().getSimpleName()
										+ " HANDLER_ID_START_RECORD audioRecorder==null");
							}
							break;
						}
						case 41: // HANDLER_ID_STOP_RECORD
						{
							Log.v("PTT", theInst.getClass().getSimpleName() + " handleMessage HANDLER_ID_STOP_RECORD");
							if (audioRecorder != null)
							{
								audioRecorder.StopRecord();
								keepBurst(true);
							}
							else
							{
								Log.e("PTT", "MTService " + this.getClass().getSimpleName()
										+ " HANDLER_ID_START_RECORD audioRecorder==null");
							}
							break;
						}
						
						case 45: // HANDLER_ID_TRACK_POSITION
						{
							// arg1 is the client, arg2 the interval in seconds
							PositionProvider.getPositionProvider().TrackPosition(msg.arg2, msg.arg1);
							break;
						}
						case 46: // HANDLER_ID_RETRIEVE_IMMEDIATE_POSITION
						{
							PositionProvider.getPositionProvider().RetrieveImmediatePosition();
							break;
						}
						case 47: // HANDLER_ID_STOP_TRACK_POSITION
						{
							PositionProvider.getPositionProvider().Stop( msg.arg1 == 0 ? false : true );
							break;
						}
						case 38: // HANDLER_ID_PLAY_SOUND
						{
							Log.v("PTT", theInst.getClass().getSimpleName() + " handleMessage HANDLER_ID_PLAY_SOUND msg.arg1="+msg.arg1);
								try
							{
								if(11 == msg.arg1){
								    Thread.sleep(150);
								}
								
									if (JalsaNoMain.IsFlipNonTouchKeypadDevice()) {
										{
											if(preferences == null)
												preferences = getSharedPreferences("PTT_PREFS", 0);

											if (!preferences.getBoolean("isSpeakerOn", true)) {
											final int soundType = msg.arg1;
												// With the speaker off these tones are played from a separate thread
												if(1 == soundType || 2 == soundType
												) {
											new Thread(new Runnable(){
												@Override
												public void run() {	
														try {
															Thread.sleep(50); 
														} catch (InterruptedException e) {
															e.printStackTrace();											}
													long sleepms = generateTone(soundType);	
														 
														if (sleepms > 100)	{
															{
																final Timer toneTimer = new Timer();
																toneTimer.schedule(new TimerTask() {
																@Override
																public void run() {
																	coreAsyncCBFuncStaticCall(4, true);
																	toneTimer.cancel();
																	}
																}, sleepms - 100);
															}

														} else
															coreAsyncCBFuncStaticCall(4, true);	}}).start();
											
											break;
										}
									}
								}
								}	
								long sleepms = generateTone(msg.arg1);
								
								// Notify the core once the tone has finished playing
								if (sleepms > 100)
								{
									Log.v("PTT", theInst.getClass().getSimpleName() + " handleMessage HANDLER_ID_PLAY_SOUND sleepms="+sleepms);
									final Timer toneTimer = new Timer();
									toneTimer.schedule(new TimerTask()
									{
										@Override
										public void run()
										{
											coreAsyncCBFuncStaticCall(4, true);
											toneTimer.cancel();
										}
									}, sleepms - 100);
								}
								else
									coreAsyncCBFuncStaticCall(4, true);

							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							break;
						}
						case 39: // HANDLER_ID_SHOW_NOTIFICATION_MISSED
                        {
                            if(msg.arg1==2){
								MTService.theInst.showNotification(R.drawable.missed_notification, getString(R.string.missed_call), 97, 17);
								vibrate();
                             }
							// Also forwarded to the main handler
							Message msgMainMsg = MTService.this.mMainHandler.obtainMessage();
							msgMainMsg.obj = msg.obj;
							msgMainMsg.what = msg.what;
							msgMainMsg.arg1 = msg.arg1;
							msgMainMsg.arg2 = msg.arg2;
							MTService.this.mMainHandler.sendMessage(msgMainMsg);
                            break;
                        }
						default:
						{
							if (mMainHandler == null)
								break;
							Message msgMainMsg;
							msgMainMsg = MTService.this.mMainHandler.obtainMessage();
							msgMainMsg.obj = msg.obj;
							msgMainMsg.what = msg.what;
							msgMainMsg.arg1 = msg.arg1;
							msgMainMsg.arg2 = msg.arg2;
							MTService.this.mMainHandler.sendMessage(msgMainMsg);
							break;
						}
					}
			
				}
			};

			Log.i("PTT", this.getClass().getSimpleName() + " Child handler is bound to - " + mChildHandler.getLooper().getThread().getName());

			Looper.loop();

		}
	}

    /**
     * Handler of incoming messages from clients.
     */
    class IncomingHandler extends Handler
    {
        private boolean isAuthorized;

        @Override
        public void handleMessage(final Message msg)
        {
            Log.v("PTT", "MTService " + this.getClass().getSimpleName() + " handleMessage msg.what=" + msg.what);
            switch (msg.what)
            {
                case 6:
                    Log.v("PTT", "MTService " + this.getClass().getSimpleName() + " MSG_AUTH_CHECK_COMPLETE");

                    isAuthorized = (msg.arg1 == 1) ? true : false;
                    if (!isAuthorized) {

                        Log.d("PTT", this.getClass().getSimpleName() + " IncomingHandle inMsg.arg1: " + msg.arg1);
                        try
                        {
                            Message stateUpdate = Message.obtain(null, 9, Integer.valueOf(0));
                            stateUpdate.replyTo = mMessenger;
                            switch (msg.arg1) {
                                case 2:
                                    stateUpdate.arg1 = R.string.bad_imei;
                                    break;
                                case 3:
                                    stateUpdate.arg1 = R.string.bad_apn;
                                    break;
                                case 4:
                                    Log.d("PTT", this.getClass().getSimpleName() + " IncomingHandler -> NETWORK_CHECK_FAILED");
                                    stateUpdate.arg1 = R.string.UI_STATE_ERROR_NO_NETWORK;
                                    break;
                                case 5:
                                    stateUpdate.arg1 = R.string.bad_model;
                                    break;
                                case 6:
                                    stateUpdate.arg1 = R.string.bad_operator;
                                    break;
                                default:
                                    stateUpdate.arg1 = R.string.core_init_failed;
                            }

                            msg.replyTo.send(stateUpdate);
                        } catch (RemoteException e) {
                            Log.e("PTT", "MTService " + this.getClass().getSimpleName() + " MSG_SHOW_ERROR_AND_EXIT RemoteException " + e.getMessage());
                        }

                        return;
                    }
                    if (!isCoreInitSuccess) {

                        String cachePath;
                        try
                        {
                            cachePath = getCacheDir().getCanonicalPath();
                        } catch (IOException e) {
                            Log.e("PTT", "MTService " + this.getClass().getSimpleName() + e.getMessage());
                            cachePath = getCacheDir().getPath();
                        }
                        boolean hasFCMService = BrandingManager.getBranding().isFCMRequired() & TCPKeekAliveService.hasFCM();
                        int res = coreInitAndCreate( cachePath.trim(),
                                JalsaNoMain.isArtSupported, BrandingManager.getBranding().isKeepAliveDivisionNeeded() & !Build.MODEL.toLowerCase().contains("ur7"), hasFCMService);
                        if (res != 0)
                        {
                            isCoreInitSuccess = false;
                            Log.e("PTT", "MTService " + this.getClass().getSimpleName() + " coreInitAndCreate failed " + res);
                            try
                            {
                                Message stateUpdate = Message.obtain(null, 9, Integer.valueOf(0));
                                stateUpdate.replyTo = mMessenger;
                                stateUpdate.arg1 = R.string.core_init_failed;

                                msg.replyTo.send(stateUpdate);
                            } catch (RemoteException e) {
                                Log.e("PTT", "MTService " + this.getClass().getSimpleName() + " MSG_SHOW_ERROR_AND_EXIT RemoteException " + e.getMessage());
                            }
                        } else {
                            isCoreInitSuccess = true;
                        }

                        boolean isDeviceRebootedFlag = preferences.getBoolean("deviceRebooted", false);

                        if (Build.MANUFACTURER.equalsIgnoreCase("voyager"))
                        {
                            if (isDeviceRebootedFlag)
                            {
                                Log.v("PTT",
                                        "MTService " + this.getClass().getSimpleName() + " voyager device was rebooted and we want to keep it in background");

                                controller.moveTaskToBack(true);
                                controller.onUIEvent(3, 0);
                                isMainTabsUIShown = false;
                                SharedPreferences.Editor edit = preferences.edit();
                                edit.putBoolean("deviceRebooted", false);
                                edit.commit();
                            } else
                            {
                                Log.v(
                                        "PTT",
                                        "MTService "
                                                + this.getClass().getSimpleName()
                                                + " voyager device was not rebooted but restarting due to some other reason");
                            }
                        }
                    } else
                    {
                        Log.v("PTT", "MTService " + this.getClass().getSimpleName() + " Already Initialized");

                        // Already signed in: a screen built again gets the state the core is in.
                        if(isCoreSigninSuccess)
                        {
                            Log.v("PTT", "MTService " + this.getClass().getSimpleName() + " Already Signed In");
                            iprs_ui_set_state_call_back(iprs_ui.state);
                            break;
                        }

                        if (!JalsaNoMain.getInstance().isNetworkAvailable()) {
                            JalsaNoMain.getInstance().makeText(R.string.UI_STATE_ERROR_NO_NETWORK, 0);
                            if (JalsaNoMain.isAllScreenLessDevices())
                            {
                                JalsaNoMain.speakOut(
                                        getString(R.string.UI_STATE_ERROR_NO_NETWORK), true);

                                if(JalsaNoMain.isScreenLessWithLCDDevices())
                                    JalsaNoMain.getInstance().drawTextForLcdScreen(
                                        MTService.theInst, 0, 20, 128, 20, 20, getString(R.string.UI_STATE_ERROR_NO_NETWORK),
                                        0xffffff, 1, 0);
                            }

                            if(preferences.getBoolean("canLoginAutomatically", false)) {
                                setNeedToSignInAfterConnected(true);
                            }

                            return;
                        }

                        LoginLevel loginLevel = BrandingManager.getBranding().getLoginLevel();
                        boolean canLoginAutomatically = preferences.getBoolean("canLoginAutomatically", (loginLevel == LoginLevel.AUTOMATIC_LOGIN) ? true : false);
                        boolean isAutomaticLogin = (loginLevel == LoginLevel.AUTOMATIC_LOGIN) ? true : false;

                        if (isAutomaticLogin && canLoginAutomatically)
                        {
                            if (retryCount < 3)
                            {
                                retryCount ++;
                                MTPermissionManager mtPermissionManager = MTPermissionManager.INSTANCE;
                                if(mtPermissionManager.checkMandatoryPermissions()){
                                    if(JalsaNoMain.isAllScreenLessDevices() || canLoginAutomatically){
                                        doSignIn();
                                    } else {
                                        showSignIn();
                                    }
                                }
                                else{
                                    mtPermissionManager.callPermissionManager(JalsaNoMain.getInstance().permissionlistener, new MTAction() {
                                        @Override
                                        public Object perform() {
                                            if(JalsaNoMain.isAllScreenLessDevices() || canLoginAutomatically){
                                                doSignIn();
                                            } else {
                                                showSignIn();
                                            }
                                            return null;
                                        }
                                    }, mtPermissionManager.requestMandatoryPermissions());

                                }
                            } else {
                                Log.e("PTT", "MTService " + this.getClass().getSimpleName() + " too many trials");
                                iprs_ui_show_denial_call_back(0);
                            }
                        }else {
                            showSignIn();
                        }
                    }
                    break;
                case 11: {
                    // sign in once the mandatory permissions are granted
                    MTPermissionManager mtPermissionManager = MTPermissionManager.INSTANCE;
                    if(mtPermissionManager.checkMandatoryPermissions()){
                        doSignIn();
                    }
                    else{
                        mtPermissionManager.callPermissionManager(JalsaNoMain.getInstance().permissionlistener, new MTAction() {
                            @Override
                            public Object perform() {
                                doSignIn();
                                return null;
                            }
                        }, mtPermissionManager.requestMandatoryPermissions());

                    }

                    break;
                }
                case 36:
                    // sign in without a permission check
                    doSignIn();
                    break;
                case 29:
                    Log.v("PTT", "MTService " + this.getClass().getSimpleName() + " MSG_PERFORM_SIGN_OUT");
                    stopSendingKeepAlives();
                    NullifyCallLogDbAdapter();
                    break;
                case 16:
                    Log.v("PTT", "MTService " + this.getClass().getSimpleName() + " MSG_MAIN_TABS_UI_STARTED");
                    isMainTabsUIAlive = true;
                    isMainTabsUIShown = true;
                    mainTabsUIMessenger = msg.replyTo;
                    controller = (MTController) msg.obj;
                    if (BrandingManager.getBranding().allowBurstRecording())
                    {
                        burstOperations.setController(controller);
                    }
                    mMainHandler = new MTUIHandler(controller);
                    try
                    {
                        Message stateUpdate = Message.obtain(null, 5, Integer.valueOf(0));
                        stateUpdate.replyTo = mMessenger;
                        msg.replyTo.send(stateUpdate);
                    } catch (RemoteException e) {
                        Log.e("PTT", "MTService " + this.getClass().getSimpleName() + " handleMessage RemoteException " + e.getMessage());
                    }
                    break;
                case 17:
                    Log.v("PTT", "MTService " + this.getClass().getSimpleName() + " MSG_MAIN_TABS_UI_STOPPED");
                    isMainTabsUIAlive = false;
                    isMainTabsUIShown = false;
                    mainTabsUIMessenger = null;
                    break;
                case 25:
                    Log.v("PTT", "MTService " + this.getClass().getSimpleName() + " SERVICE_MSG_HANDLER_ID_INIT");

                    try
                    {
                        Message stateUpdate = Message.obtain(null, 22, Integer.valueOf(0));
                        if (mainTabsUIMessenger != null)
                        {
                            mainTabsUIMessenger.send(stateUpdate);
                        }
                    } catch (RemoteException e) {
                        Log.e("PTT", "MTService " + this.getClass().getSimpleName() + " RemoteException " + e.getMessage());
                    }
                    if (!JalsaNoMain.getInstance().isNetworkAvailable())
                    {
                        JalsaNoMain.getInstance().makeText(R.string.UI_STATE_ERROR_NO_NETWORK, 0);

                        if (JalsaNoMain.isAllScreenLessDevices())
                        {
                            JalsaNoMain.speakOut(
                                    getString(R.string.UI_STATE_ERROR_NO_NETWORK), true);
                            if(JalsaNoMain.isScreenLessWithLCDDevices())
                                JalsaNoMain.getInstance().drawTextForLcdScreen(
                                        MTService.theInst, 0, 20, 128, 20, 20, getString(R.string.UI_STATE_ERROR_NO_NETWORK),
                                        0xffffff, 1, 0);
                        }

                        boolean flag = (AirplaneMode.isWithAirplaneAndInstaller() || AirplaneMode.isWithAirplaneForSonimDevices() || AirplaneMode.isCyrusHasFW(MTService.theInst)) ? true : false;
                        if(flag){
                            if(JalsaNoMain.getInstance().airplaneMode.IsAirModeOn(MTService.theInst)) {
                                JalsaNoMain.getInstance().toggleAirplaneMode();
                            }

                            JalsaNoMain.getInstance().toggleDataMode(JalsaNoMain.getInstance().getBaseContext());
                        }

                        if(preferences.getBoolean("canLoginAutomatically", false)) {
                            setNeedToSignInAfterConnected(true);
                        }
                        return;
                    }
                    LoginLevel loginLevel = BrandingManager.getBranding().getLoginLevel();
                    boolean canLoginAutomatically = preferences.getBoolean("canLoginAutomatically", (loginLevel == LoginLevel.AUTOMATIC_LOGIN) ? true : false);
                    boolean isAutomaticLogin = loginLevel == LoginLevel.AUTOMATIC_LOGIN ? true : false;

                    boolean isServiceReStarted = preferences.getBoolean("IPRSWasStarted", false);

                    if (isServiceReStarted)
                    {
                        MTPermissionManager mtPermission = MTPermissionManager.INSTANCE;
                        if(mtPermission.checkMandatoryPermissions()){
                            if(JalsaNoMain.isAllScreenLessDevices() || canLoginAutomatically){
                                doSignIn();
                            } else {
                                showSignIn();
                            }
                        }
                        else{
                            mtPermission.callPermissionManager(JalsaNoMain.getInstance().permissionlistener, new MTAction() {
                                @Override
                                public Object perform() {
                                    if(canLoginAutomatically){
                                        doSignIn();
                                    } else {
                                        showSignIn();
                                    }
                                    return null;
                                }
                            }, mtPermission.requestMandatoryPermissions());

                        }
                        SharedPreferences.Editor edit = preferences.edit().putBoolean("IPRSWasStarted", false);
                        edit.commit();
                    } else {

                        Log.e("PTT", " SERVICE_MSG_HANDLER_ID_INIT : isAutomaticLogin - " + isAutomaticLogin + " , canLoginAutomatically - " +canLoginAutomatically);
                        if (isAutomaticLogin && canLoginAutomatically)
                        {
                            if (retryCount < 3)
                            {
                                retryCount ++;
                                MTPermissionManager mtPermissionManager = MTPermissionManager.INSTANCE;
                                if(mtPermissionManager.checkMandatoryPermissions()){
                                    if(JalsaNoMain.isAllScreenLessDevices() || canLoginAutomatically){
                                        doSignIn();
                                    } else {
                                        showSignIn();
                                    }
                                }
                                else{
                                    mtPermissionManager.callPermissionManager(JalsaNoMain.getInstance().permissionlistener, new MTAction() {
                                        @Override
                                        public Object perform() {
                                            if(canLoginAutomatically){
                                                doSignIn();
                                            } else {
                                                showSignIn();
                                            }
                                            return null;
                                        }
                                    }, mtPermissionManager.requestMandatoryPermissions());

                                }

                            } else {
                                Log.e("PTT", "MTService " + this.getClass().getSimpleName() + " too many trials");
                                iprs_ui_show_denial_call_back(0);
                            }
                        }else  {
                            showSignIn();
                        }
                    }
                    break;
                case 24:
                    Log.v("PTT", "MTService " + this.getClass().getSimpleName() + " SERVICE_MSG_TERMINATE_CALL_BACK");


                    isCoreInitSuccess = false;
                    isCoreSigninSuccess = false;
                    coreTerminate();
                    NullifyCallLogDbAdapter();
                    if (!JalsaNoMain.isDeviceHomeLock())
                    {
                        stopActivity();
                    }

                    final Handler handler = new Handler();

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                stopSelf();
                            } catch (Exception e) {}
                        }
                    };
                    handler.postDelayed(runnable, 500);
                    break;
                case 13:
                    Log.v("PTT", "MTService " + this.getClass().getSimpleName() + " MSG_FINISH_SERVICE");

                    if (isCoreInitSuccess)
                    {
                        try
                        {
                            coreTerminate();
                        } catch (Throwable e){

                        }

                    }
                    isCoreSigninSuccess = false;
                    isCoreInitSuccess = false;
                    stopActivity();


                    try
                    {
                        Intent intent = new Intent(theInst, AlarmManagerUI.class);
                        stopService(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    final Handler handler2 = new Handler();

                    Runnable runnable2 = new Runnable() {
                        @Override
                        public void run()
                        {
                            try
                            {
                                stopSelf();
                                stopActivity();
                            } catch (Exception e) {
                            }
                        }
                    };
                    handler2.postDelayed(runnable2, 500);
                    break;
                case 30:
                    Log.d("PTT", this.getClass().getSimpleName(), "IncomingHandler -> MSG_NO_NETWORK");

                    iprs_ui_set_state_call_back(9);
                    try
                    {
                        Message stateUpdate = Message.obtain(null, 9, Integer.valueOf(0));
                        stateUpdate.replyTo = mMessenger;
                        stateUpdate.arg1 = msg.arg1;
                        mainTabsUIMessenger.send(stateUpdate);

                    } catch (RemoteException e) {
                    e.printStackTrace();
                    } catch (Exception e) {
                    e.printStackTrace();
                    }
                    break;
                case 23:
                    Log.v("PTT", "MTService " + this.getClass().getSimpleName() + " SERVICE_MSG_LOGIN_CANCELED");
                    if (!JalsaNoMain.isDeviceHomeLock())
                    {
                        stopActivity();
                    }
                    break;
                case 18:
                    Log.v("PTT", "MTService " + this.getClass().getSimpleName() + " MSG_CORE_CHANGE_STATE");
                    coreChangeState(msg.arg1);
                    break;
                case 34:
                    // update the foreground notification and refresh the tray text after a language change

                    Notification notification = (Notification)msg.obj;
                    setForegroundNotification(notification);

                    if (JalsaNoMain.getInstance() != null
                            && preferences != null && !Locale.getDefault().getLanguage().equals(preferences.getString("Mobile_Language", "")))
                    {
                        preferences.edit().putString("Mobile_Language", Locale.getDefault().getLanguage()).apply();

                        if(iprs_ui.state == 0)
                                JalsaNoMain.getInstance().notificationBarTemp(           //show text in tray
                                        98,
                                        R.drawable.offline_notification, 						//icon
                                        getString(R.string.UI_STATE_OFFLINE), 			        //text on tray
                                        Notification.FLAG_ONGOING_EVENT);
                        else if(iprs_ui.state == 6)
                                JalsaNoMain.getInstance().notificationBarTemp(           //show text in tray
                                        98,
                                        R.drawable.online_notification, 						//icon
                                        getString(R.string.UI_STATE_CONNECTED_ONLINE), 			//text on tray
                                        Notification.FLAG_ONGOING_EVENT);
                        else if(iprs_ui.state == 7)
                            JalsaNoMain.getInstance().notificationBarTemp(           //show text in tray
                                    98,
                                    R.drawable.pageme_notification, 						//icon
                                    getString(R.string.UI_STATE_CONNECTED_PAGE_ME), 			//text on tray
                                    Notification.FLAG_ONGOING_EVENT);
                        else if(iprs_ui.state == 8)
                            JalsaNoMain.getInstance().notificationBarTemp(           //show text in tray
                                    98,
                                    R.drawable.busy_notification, 						//icon
                                    getString(R.string.UI_STATE_CONNECTED_DND), 			//text on tray
                                    Notification.FLAG_ONGOING_EVENT);

                    }

                    break;

                case 100:
                    // connect the Bluetooth SCO audio link
                    connectBluetoothSCO();
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

}
