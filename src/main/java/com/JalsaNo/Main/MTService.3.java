package com.JalsaNo.Main;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.Audio.AudioPlayer;
import com.JalsaNo.DB.ContactDBAdapter;
import com.JalsaNo.Model.ServerIps;
import com.JalsaNo.Util.Log;
import com.JalsaNo.kiosk.KioskKt;
import com.JalsaNo.kiosk.KioskManager;
import com.JalsaNo.kiosk.manager.AppManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import org.apache.http.conn.util.InetAddressUtils;

public class MTService extends Service
{
    private AudioPlayer audioPlayer = null;
    private AudioPlayer audioPlayerMusic, audioPlayerVoiceCall;

    private MTController controller;

    public Handler mChildHandler;

    public static boolean isMainTabsUIAlive = false;

    public static boolean isMainTabsUIShown = false;

    SharedPreferences preferences = null;
    private BurstOperations burstOperations;
    private static SharedPreferences mSharedPreferences;

    public static MTService theInst;
    private static ContactDBAdapter contactDBAdapter;

    static Vector<RowGPSData> gpsDataList = new Vector<RowGPSData>();

    static short currentMicGain;
    static short micGain;
    static long lastUpdateTime;
    static short[] maxMicGainTable;

    SettingsContentObserver settingsObserver;

    Timer timer = null;

    public static ArrayList<ServerIps> serverIps = new ArrayList<>();

    /**
     * Returns the first non-loopback IPv4 address in enumeration order, or "" when there is none
     * or on error.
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
     * Pushes the stored groups, then the contacts, then each group's contact IDs to the core, in
     * that order.
     */
    public static void fillAddressBookFromDatabase() {
        String vmVersion;

        vmVersion = System.getProperty("java.vm.version");
        // True when java.vm.version starts with "2". The same flag is passed unchanged to every
        // core call below.
        boolean isDalvik = (vmVersion != null && vmVersion.startsWith("2"));


        Vector<RowData> grpListData = contactDBAdapter.getAllGroupsFromDb();
        long[] groupIDS = new long[grpListData.size()];
        String[] groupNames = new String[grpListData.size()];
        int[] groupstate = new int[grpListData.size()];
        int[] groupIsLarge = new int[grpListData.size()];
        int[] groupTypes = new int[grpListData.size()];

        int groupIndex = 0;

        if (grpListData != null && grpListData.size() > 0) {
            for (RowData r : grpListData) {
                groupIDS[groupIndex] = r.getID();
                // String concatenation turns a null name into the text "null" instead of passing
                // null.
                groupNames[groupIndex] = "" + r.getName();
                groupstate[groupIndex] = r.getStatus();
                groupIsLarge[groupIndex] = r.getIsLarge();
                groupTypes[groupIndex] = r.getIsType();
                groupIndex++;
            }
            JalsaNoMain.getInstance().coreSendGroupsListFromDB(grpListData.size(), groupIDS, groupNames, groupstate, groupIsLarge, groupTypes, isDalvik);
            Log.d("[PTT]", "DB LOGS coreSendGroupsListFromDB" + " groupListFromDb size " + grpListData.size() + ", groupIdS " + groupIDS.length + " groupState " + groupstate + ", groupIsLarge " + groupIsLarge + " groupTypes " + groupTypes);
        }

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
            // An exact multiple of 100 leaves the count at 0 here, so no empty trailing packet
            // follows the last full one.
            if (contactsCount > 0) {

                try {
                    JalsaNoMain.getInstance().coreSendContactListFromDB(contactsCount, contactIdS, contactDisplayName, contactState, isDalvik);
                    Log.d("[PTT]", "DB LOGS coreSendContactListFromDB" + " contactData " + contactData.size() + ", contactIdS " + contactIdS.length + " DisplayName " + contactDisplayName + ", State " + contactState);
                } catch (Exception Ex) {
                    Ex.printStackTrace();
                }
            }
        } else {
            // With no stored contacts, one packet with a count of 0 is still sent.
            Log.d("[PTT]", "DB LOGS coreSendContactListFromDB" + " manually sending contactIdS " + contactIdS.length + ", DisplayName " + contactDisplayName + ", State " + contactState);
            JalsaNoMain.getInstance().coreSendContactListFromDB(0, contactIdS, contactDisplayName, contactState, isDalvik);
        }

        Vector<Long> groupListID = contactDBAdapter.getAllGroupsListIDFromDb();
        int groupListSizeLoop = 0;

        for (groupListSizeLoop = 0; groupListSizeLoop < groupListID.size(); groupListSizeLoop++) {
            long data = groupListID.get(groupListSizeLoop);
            Vector<Long> groupMappingDataList = contactDBAdapter.getAllContactListIDFromDb(data);
            long[] groupContactMapID = new long[groupMappingDataList.size()];
            int groupContactMapIndex = 0;
            for (long m1 : groupMappingDataList) {
                groupContactMapID[groupContactMapIndex] = (long) m1;
                groupContactMapIndex++;
                // This is true only for the last element, so each group's whole mapping goes out
                // in one call. A group with no mapped contacts sends nothing.
                if (groupMappingDataList.size() == groupContactMapIndex) {
                    // Only the last group ID in the list sets isLastPacket. If that group has no
                    // mapped contacts, no call carries true.
                    boolean isLastPacket = groupListSizeLoop == groupListID.size() - 1;
                    JalsaNoMain.getInstance().coreSendGroupContactIDMapListFromDB(data, groupMappingDataList.size(), groupContactMapID, isDalvik, isLastPacket);
                    Log.d("[PTT]", "DB LOGS coreSendGroupContactIDMapListFromDB" + " groupID " + data + ", contactIdSMapping lenght " + groupContactMapID.length + ", isLastPacket " + isLastPacket);
                }
            }
        }
    }


    private static void gainMicrophone(short[] shortBuffer, int bufferRead) {
        int i;
        int delta1;
        short max = 0, min = 0;
        // Preferences are read again for every buffer. This also sets the static field that
        // iprs_get_is_group_muted_call_back reads.
        mSharedPreferences = theInst.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);
        int l = mSharedPreferences.getInt("microphoneVol", 0);
        // A volume setting of 0 or 1, or none stored, leaves the buffer untouched. It also skips
        // the gain tracking, including the timestamp.
        if (l <= 1) return;
        // A gap of more than two seconds since the previous buffer drops the gain by 10 before
        // this buffer is measured.
        if (System.currentTimeMillis() - lastUpdateTime > 2000) {
            dec_last_mic_gain(10);
        }
        lastUpdateTime = System.currentTimeMillis();

        for (i = 0; i < bufferRead; i++) {
            if (shortBuffer[i] > max) max = shortBuffer[i];
            if (shortBuffer[i] < min) min = shortBuffer[i];
        }
        // max and min start at 0, so delta1 is the peak-to-peak range plus one and is never below
        // 1. An all-zero or empty buffer gives 1, so the division below never divides by zero.
        delta1 = (max + 1) - min;

        // The target grows by 10000 per volume step. For example, l = 5 gives (5000 + 44000) * 10
        // = 490000, and a buffer with delta1 = 4900 then yields currentMicGain 100.
        int aaaa = ((l * 1000) + 44000) * 10;
        int bbb = aaaa / 200;

        currentMicGain = (short) (aaaa / delta1);


        // Above a tenth of the target (49000 for l = 5) the gain is lowered. Between 601 and that
        // limit it is raised or lowered against currentMicGain. A range of 600 or less leaves
        // micGain unchanged.
        if (delta1 > aaaa / 10) {
            dec_last_mic_gain(currentMicGain);
        } else if (delta1 > 600)
            if (currentMicGain >= micGain) {
                inc_last_mic_gain(l);
            } else {
                dec_last_mic_gain(currentMicGain);
            }

        // micGain is in tenths, so 10 is unity and only gains above it touch the samples. For
        // example, micGain 15 turns a sample of 1000 into 1500.
        if (micGain > 10) {
            min = 0;
            max = 0;

            for (i = 0; i < bufferRead; i++) {
                // The product is taken in int and the cast keeps its low 16 bits, so a sample of
                // 20000 at gain 20 gives 40000, which becomes -25536.
                shortBuffer[i] = (short) (((shortBuffer[i]) * micGain) / 10);

                if (min > shortBuffer[i]) min = shortBuffer[i];
                if (max < shortBuffer[i]) max = shortBuffer[i];
            }

            Log.v("PTT", " aaaa=" + aaaa + " delta=" + delta1 + " delta1=" + ((max + 1) - min) + " ll-gain=" + micGain + " Cur gain=" + currentMicGain + " max=" + max + " l=" + l);

        }
    }

    private static void inc_last_mic_gain(int l) {
        // A volume of 0 or 1 resets the gain to unity instead of raising it.
        if (l <= 1) {
            micGain = 10;
            return;
        }
        micGain++;
        // l indexes maxMicGainTable, so it must be below the table length. Each call raises the
        // gain by one tenth, up to that cap.
        if (micGain > maxMicGainTable[l]) {
            micGain = maxMicGainTable[l];
        }
        Log.v("PTT", "INC anInt=" + l + " ll-gain=" + micGain + " Cur gain=" + currentMicGain);
    }


    /**
     * Runs only while audioPlayer is null. Both players are kept so either can be chosen later.
     * With the speaker on (default true) the music-stream player is used; otherwise the voice-call
     * one.
     */
    private void initAudioPlayer() {

        boolean isSpeakerOn = preferences.getBoolean("isSpeakerOn", true);
        if (audioPlayer == null) {
            try {

                if (audioPlayerMusic == null) {
                    audioPlayerMusic = new AudioPlayer(AudioManager.STREAM_MUSIC);
                }
                if (audioPlayerVoiceCall == null) {
                    // On the TC55 device the voice-call player is also built on the music stream.
                    if (android.os.Build.DEVICE.equalsIgnoreCase("TC55")) {
                        audioPlayerVoiceCall = new AudioPlayer(AudioManager.STREAM_MUSIC);
                    } else {
                        audioPlayerVoiceCall = new AudioPlayer(AudioManager.STREAM_VOICE_CALL);
                    }
                }
                audioPlayer = (isSpeakerOn ? audioPlayerMusic : audioPlayerVoiceCall);
                // Flip keypad devices always use the voice-call player, whatever isSpeakerOn says.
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
     * Moves the active flag to the entry after the first active one, wrapping from last to first;
     * with three servers, an active index 2 moves to 0. It tells the core and returns the new IP
     * text. An empty list after reloading, or no active entry, returns null and changes nothing.
     */
    public static String getNextServerIp() {
        // The list is reloaded only when it is empty.
        if (serverIps.size() <= 0) {
            serverIps = JalsaNoMain.readServerFromJson();
        }

        for (int i = 0; i < serverIps.size(); i++) {
            if (serverIps.get(i).isActive) {
                if (i < serverIps.size() - 1) {
                    String ServerIP = serverIps.get(i).ipStr;
                    Log.v("PTT", "Active Server :" + ServerIP + "Ip Server Change to :" + serverIps.get(i + 1).ipStr);
                    String ServerIp = serverIps.get(i + 1).ipStr;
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
     * Each callback only posts to mChildHandler and returns without waiting. If the instance or
     * the handler is missing, the event is dropped. The what codes must match the cases the
     * handler dispatches on.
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

    public static void iprs_audio_play_buffer_call_back(byte[] buffer) {
        if (theInst == null) {
            Log.e("PTT", "theInst is null!!");
            return;
        }

        if (theInst.mChildHandler != null) {
            Message msg = theInst.mChildHandler.obtainMessage();
            // The caller's array itself is posted, so the caller must leave it untouched until the
            // handler has read it.
            msg.obj = buffer;
            msg.what = 7;
            theInst.mChildHandler.sendMessage(msg);
        }

    }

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

    public static void iprs_audio_stop_play_call_back(boolean gracefully) {
        if (theInst == null) {
            Log.e("PTT", "theInst is null!!");
            return;
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + "  iprs_audio_stop_play_call_back gracefully=" + gracefully);

        if (theInst.mChildHandler != null) {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.what = 6;
            // 1 means graceful, 0 means not.
            msg.arg1 = gracefully == true ? 1 : 0;
            theInst.mChildHandler.sendMessage(msg);
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + "  iprs_audio_stop_play_call_back END");
    }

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
     * The first stored entry whose g equals groupId decides. A missing or empty list, or no match,
     * means not muted. This reads the static mSharedPreferences, which stays null until it is
     * assigned.
     */
    public static boolean iprs_get_is_group_muted_call_back(long groupId)
    {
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
     * A three-part name such as "3.2.15" gives {3, 2, 15}. Any other shape, a non-numeric part, or
     * a failed lookup gives four zeros, so callers get either 3 or 4 elements.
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

    private int getCurrentBuildType() {
        Log.d("PTT", "getCurrentBuildType");
        // find current build type
        if (JalsaNoMain.isAllScreenLessDevices())
            return 2;

        return 7;
    }

    /**
     * Can be called repeatedly. The instance is created once, and the controller is attached only
     * while none is set, so a controller that is still null now is retried on the next call.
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
        Log.d("PTT", "handleWithStartActivityForKiosk");
        PowerManager pm = (PowerManager) JalsaNoApplication.Companion.getAppContext().getSystemService(Context.POWER_SERVICE);

        KioskManager kioskManager = new KioskManager(JalsaNoApplication.Companion.getAppContext());
        boolean screenStatus = false;

        // Below API 20, isInteractive is not called and the screen counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            screenStatus = pm.isInteractive();
        }

        boolean doBringAppToFG = false;
        if (JalsaNoMain.sharedPreferences.getBoolean("bringAppToForegroundButton", true)) {
            doBringAppToFG = true;
        }
        boolean bringAppToFG = false;
        if (JalsaNoMain.sharedPreferences.getBoolean("bringAppToFGButton", true)) {
            bringAppToFG = true;
        }

        if (JalsaNoMain.mCurrentSessionType == 2 && !doBringAppToFG) {
            Log.v("PTT", "handleWithStartActivityForKiosk return bcz bringAppToFGOnRadio is false");
            return;
        }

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
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from the application
                // context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                JalsaNoApplication.Companion.getAppContext().startActivity(i);
            }
            isMainTabsUIAlive = true;
            isMainTabsUIShown = true;
        } else {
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
     * Returns the length in milliseconds from a throwaway player that is released right away. If
     * create returns null, the exception path returns 0.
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
     * Uses reflection because StatusBarManager is not in the public SDK. API 17 and later expose
     * collapsePanels, earlier versions collapse. Failures are only printed.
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


}
