package com.JalsaNo.Main;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Messenger;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import com.JalsaNo.Audio.AudioFocusManager;
import com.JalsaNo.Audio.AudioPlayer;
import com.JalsaNo.Audio.AudioRecorder;
import com.JalsaNo.Audio.MTSoundPool;
import com.JalsaNo.Bluetooth.BluetoothConnectReceiver;
import com.JalsaNo.Bluetooth.BluetoothDisconnectReceiver;
import com.JalsaNo.DB.CallLogDbAdapter;
import com.JalsaNo.DB.ContactDBAdapter;
import com.JalsaNo.KeepAlive.TCPKeekAliveService;
import com.JalsaNo.Model.ServerIps;
import com.JalsaNo.Util.Log;
import com.JalsaNo.Util.MTJavaMessage;
import com.JalsaNo.branding.BrandingManager;
import com.JalsaNo.permission.MTPermissionManager;

import io.reactivex.disposables.Disposable;

import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.Vector;

public class MTService extends Service  {

    public static final int MSG_SHOW_NOTIFICATION = 32;
    public static final int MSG_CANCEL_NOTIFICATION  = 33;
    public static final int MSG_SET_FOREGROUND_NOTIFICATION = 34;
    public static final int MSG_SHOW_SIGNIN_PRGRESS = 35;
    public static final int MSG_APPROVED_LOGIN = 36;
    public static final int MSG_CORE_CHANGE_STATE = 18;
    public static final int MSG_BLUETOOTH_CONNECTED = 19;
    public static final int MSG_BLUETOOTH_DISCONNECTED = 20;
    public static final int MSG_BLUETOOTH_PERMISSION_POSITIVE_CALLBACK = 100;

    public static MTService theInst;

    private AudioPlayer audioPlayerVoiceCall;
    private AudioPlayer audioPlayerMusic;
    private BurstOperations burstOperations;
    private File burstFile = null;
    private AudioPlayer audioBT;

    //Audio starting --

    private MTSoundPool m_SoundPool = null;

    public static byte[] audioDataByte;
    private AudioPlayer audioPlayer = null;
    SettingsContentObserver settingsObserver;
    private boolean fileAppend;
    private DataOutputStream outFile;
    private int numOfBytesWritten = 0;
    private int mPlayingStreamID = 0 ;
    //Audio Ends --


    private static final int BLOCK_PTT_PUNISHMENT_TIMER = 29;
    private static final int DORMANT_HOUSE_KEEPING_TIMER = 2;
    public static final int SETTING_ALLOW_TIMER = 31;
    public static final int DEVICE_TEMPERATURE_TIMER = 30;
    public static int gid;
    public static CallLogDbAdapter callLogDbAdapter;
    private static ContactDBAdapter contactDBAdapter;
    private static SharedPreferences mSharedPreferences;
    public static int index;
    public static int coreindex;
    private Messenger mainTabsUIMessenger = null;
    /**
     * Created when the service object is built, so clients can be handed it as soon as the service
     * exists.
     */
    public final Messenger mMessenger = new Messenger(new IncomingHandler());
    public static final int SERVICE_MSG_MOVE_ACTIVITY_TO_FRONT = 27;
    static StringBuilder logBuilder;
    private static AudioRecorder audioRecorder;

    public AlarmManager ui_alarm;
    private KeyguardManager keyguardManager;
    NotificationManager notificationManager;

    static Vector<RowGPSData> gpsDataList = new Vector<>();
    SharedPreferences preferences=null;

    private static long LastPositionRetrieveTime = 0;
    
    /**
     * -1 means no call is current.
     */
    public static long mCurrentCallId = -1;
    public static long mCurrentinitiatorId = -1;

    public static long mCurrentTalkerId = -1;
    private Handler mMainHandler;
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
    /**
     * Shares the value 31 with SETTING_ALLOW_TIMER, so the two can only be told apart by which
     * handler receives them.
     */
    public static final int SERVICE_MSG_PERFORM_POST_LOGIN_OPERATIONS = 31;
    /**
     * Shares the value 30 with DEVICE_TEMPERATURE_TIMER.
     */
    public static final int MSG_NO_NETWORK = 30;

    Timer batteryTimer;

    public static boolean isWakerShouldNotSigned=false;

    private static float mBoostMicrophone = 1F;
    public static boolean needToStopPTT = false;

    public static final int MSG_SHOW_ERROR = 8;
    public Handler mChildHandler;
    /**
     * Fixed 12800-byte buffer, allocated once when the class loads and shared by every user.
     */
    static byte[] audioBuffer = new byte[12800];

    /**
     * Native; bound to the library loaded in the static block below.
     */
    public static native int DecodeBuffer(byte[] audioStream, int inBufSize, byte audioData[], int outBufSize);

    /**
     * The array reference is final but its two entries are replaced in place, so its length stays
     * 2 and callers must not index past 1.
     */
    public static final NextPTTCallRowData[] nextPTTCallVector = new NextPTTCallRowData[2];


    public static long lastOpenedIMTextDialogID = 0; // store the last open IM dialog id
    public static long recentChatReceiverId = 0; //store the chatreceiverid of recent message
    public static int recentIMTextDialogID;
    public static MTJavaMessage recentIMmessage;
    public static final int MSG_SHOW_LOGIN_OPTIONS = 701;
    public static long DefaultRadioChannelID = 0;

    public static long lastDisablePTTVibrate = 0;

    int batteryBeepCount = 0;

    private Runnable SoundResourcePlayRunnable = new Runnable()
    {
        public void run()
        {
            Log.i("PTT", " playsoundfromRes stopBluetoothSCO");
            // Stops Bluetooth SCO only while the permission check passes; without it the runnable
            // does nothing.
            if(MTPermissionManager.INSTANCE.checkBlueToothPermission())
            {
                AudioFocusManager.getInstance(getApplication()).stopBluetoothSCO();
            }
        }
    };

    Timer timer = null;
    public static boolean mAudioFocused = false;



    int retryCount = 0;

    public static boolean isPabSyncCompleted = false;
    /**
     * Set when the network-connect alarm is triggered; 0 until then.
     */
    public long networkConnectAlarmTrigerTime=0;
    public long networkDisConnectAlarmTrigerTime=0;
    private static String sessionName;
    public static boolean sosIniteator=false;
    public static boolean isIncoming=false;

    private ManDownSimulation mManDownSimulation;

    public static ArrayList<String> networkStrength = new ArrayList<String>();
    public static ArrayList<ServerIps> serverIps = new ArrayList<ServerIps>();

    int activeGroupState = 0;
    public static long mWatchDockCount = 0;

    private Disposable fileWritingDisposable;

    public static boolean isServiceDiscoveryON = false;
    public static boolean needToShowServiceAlert = false;
    public static boolean needToShowOneTimeDialogs = false;
    public static boolean needToSignInAfterConnected = false;
    public static boolean isSessionToRepeatOngoing = false;
    private static long current = 0;

    public static boolean receivedManDown = false;
    public static boolean isContactSelected;
    private ChildThread childThread;
    private ConnectivityManager mConnectivityManager;

    private MTController controller;

    public static boolean mPUSHTOTALKPermissionAvailable = false;
    public static boolean mSESSIONIMPermissionAvailible = false;
    public static boolean mSOSPermissionAvailable = false;
    public static boolean mIMPermissionAvailible = false;
    public static boolean isManDownAlramStarted = false;
    public static boolean isManDownRaise = false;
    public static boolean issostimerStart = false;
    public static boolean isCountDownManDownRunning = false;
    public static boolean isMainTabsUIAlive = false;
    public static boolean isMainTabsUIShown = false;
    public static boolean isServiceBindComplete = false;
    public static boolean isCoreInitSuccess = false;
    public static boolean isCoreSigninSuccess = false;
    public static boolean isApprovedByServer = false;
    public static long User_Priority = 0;
    public static String emergancyUserName = "";
    public static boolean takerIsInEmergancy = false;
    public static boolean issosstopbykeyPress = false;
    public static long emergancyUserPriority = 0;
    public static ArrayList<Long> arrEmergencyUserId = new ArrayList<>();
    public static ArrayList<Long> arrPrivateSelectedIds = new ArrayList<>();
    public static ArrayList<Long> temp_contactselcted = new ArrayList<>();
    public static long talkerPriority = -1;
    public static int privateCallTimeOutMax = 0;
    public static int privateCallTimeOutMin = 0;
    static final double[] firstDoubleOut = new double[1];
    static final double[] secondDoubleOut = new double[1];
    public static boolean isCurrentCallRunning = false;
    public static String audioFilepath = "";
    public static int SigninRetrive = 0;
    public static String Resolved_IP = "";
    public static String Resolved_ServerName = "";
    public static PowerManager.WakeLock sGlobalWakelock = null;
    static int tableStep = 1;
    /**
     * Starts at 10, the last valid index of valueTable.
     */
    public static short table_ix = 10;
    static short previousTableIndex = 10;
    static short nextTableIndex = 10;
    /**
     * Eleven steps from 10 to 25; an index of 10 selects the last entry, 25.
     */
    static short[] valueTable = new short[]{10, 11, 12, 13, 14, 16, 18, 20, 22, 24, 25};
    /**
     * Captured when the class loads, not each time the service is created.
     */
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
    private int PTTUserInEmergency;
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

    private boolean isBluetoothConnected;
    private ToneGenerator mTg;
    private SensorManager senSensorManager;


    public static void CallHangup(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        try {
            // Only an off-hook call is ended; a ringing or idle line is left alone.
            if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {

                // On O and later, endCall is looked up with getMethod, which finds only public
                // methods; below O, the hidden getITelephony is reached through getDeclaredMethod
                // and setAccessible. Any reflection failure lands in the catch, so the call is
                // left running and only a log line records it.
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
     * The library loads when the class initialises, before any static or instance member can run,
     * so the native DecodeBuffer is bound before its first call.
     */
    static
    {
        // Native core used by the service
        System.loadLibrary("mt_core");
        // Fills both slots of the two-element array (i = 0 and 1), so readers never meet a null
        // entry; each starts as a "NONE" row dated at the epoch (Date(0)).
        for (int i=0; i<=1; ++i)
        {
            Date date = new Date(0);
            nextPTTCallVector[i] = new NextPTTCallRowData(0, "NONE", 0, 0, date, false , false);
        }
    }

    static boolean initDone = false;


    private void HandleCrashedService() 
    {
        // A missing "IPRSWasStarted" key counts as not started.
        boolean wasStarted = preferences.getBoolean("IPRSWasStarted", false);
        
        if (wasStarted)
        {
            Log.v("PTT", getClass().getSimpleName()+" Restarting crashed service...");
            
        }
    }

    public static void NotifiyPositionReady()
    {
        // theInst is read into a local once so the null check and the preference lookup see the
        // same instance.
        MTService service = theInst;
        // Positions are forwarded only after both core init and sign-in have succeeded; before
        // that the call does nothing.
        if (service != null && isCoreInitSuccess && isCoreSigninSuccess)
        {
            try
            {
                // The stored "allowGpsTracking" setting wins; the branding default applies only
                // when it was never saved.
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

    private void NullifyCallLogDbAdapter()
    {
        // Closes through a local copy, then clears the static field, so a second call finds null
        // and skips the close.
        CallLogDbAdapter adapter = MTService.callLogDbAdapter;
        if (adapter != null)
        {
            adapter.close();
        }
        MTService.callLogDbAdapter = null;
    }
    
	private BluetoothConnectReceiver mBluetoothConnectReceiver= null;
	private BluetoothDisconnectReceiver mBluetoothDisconnectReceiver= null;
    private MediaPlayer mPlayer;

    private TCPKeekAliveService tcpKAService = null;

    public int currentAudioVolume = 0;



    /*
    OnCompletionListener that restores the speaker volume and releases the media player
     */
    private final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
             Log.d("PTT", "onCompletion setCurrent vol " + activeGroupState);
              // Restores the speaker volume from activeGroupState before the player is torn down.
              MDM.setSpeakerVol(activeGroupState);
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                // Cleared so later code sees no active player and a second completion skips the
                // release.
                mPlayer = null;
            }
        }
    };




}
