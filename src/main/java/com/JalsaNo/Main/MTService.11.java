package com.JalsaNo.Main;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.Toast;
import com.JalsaNo.KeepAlive.AlarmManagerUI;
import com.JalsaNo.Main.AccessRight.UserAccessRightsProvider;
import com.JalsaNo.Model.ServerIps;
import com.JalsaNo.SelfRegister.SelfRegistration;
import com.JalsaNo.Util.Log;
import com.JalsaNo.Util.MTUtil;
import com.JalsaNo.branding.BrandingManager;
import com.JalsaNo.branding.LoginLevel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MTService extends Service {
    public static boolean isCoreSigninSuccess = false;
    public static boolean isMainTabsUIShown = false;
    /**
     * The list is static and shared. doSignIn fills it only when it is empty and marks the primary
     * entry active.
     */
    public static ArrayList<ServerIps> serverIps = new ArrayList<>();
    public static String Resolved_IP;
    public static String Resolved_ServerName;
    public static long lastDisablePTTVibrate = 0;
    static Vector<RowGPSData> gpsDataList= new Vector<RowGPSData>();
    static long lastUpdateTime=0;
    Timer batteryTimer;
    Timer timer = null;
    int batteryBeepCount = 0;
    SharedPreferences preferences = null;
    private ManDownSimulation mManDownSimulation;
    private Messenger mainTabsUIMessenger = null;
    private SensorManager senSensorManager;
    public AlarmManager ui_alarm;

    /**
     * doSignIn and checkForBattery dereference theInst without a null check, so it must be set
     * before they run.
     */
    public static MTService theInst = null;
    public Handler mChildHandler;
    static StringBuilder logBuilder;
    public static boolean isWakerShouldNotSigned=false;

    NotificationManager notificationManager;

    public void VibrateForDisablePTT() {
        long vibrateDuration = 0;
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Session types 6 and 7 follow the call rule: a 300 ms pulse with no rate limit. All other
        // types follow the group rule with 500 ms.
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
                // Group vibration is rate-limited to one pulse per 10000 ms. For example, with the
                // last pulse at t=1000 a call at t=9000 returns without vibrating.
                if (pttCurrentTime - lastDisablePTTVibrate <= 10000) {
                    return;
                }
                if (JalsaNoMain.mCurrentSessionType == 6 ||
                        JalsaNoMain.mCurrentSessionType == 7) {
                    return;
                }
                // The timestamp moves only when a pulse actually happens, so suppressed calls do
                // not extend the quiet window.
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
        // The request code and intent must match the ones the alarm was scheduled with, or a
        // different PendingIntent is built and cancel removes nothing.
        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        ui_alarm.cancel(pendingIntent);

        Log.v("PTT", "UI Alarm cancelled for " + requestCode);
    }

    /**
     * Levels below 10 give 4 beeps, 10 to 30 give 2 beeps, and 31 or more give none. On screenless
     * devices, alarm 32 repeats every 5 or 10 minutes respectively.
     */
    public void checkForBattery() {
        int batteryLevel = MDM.getBatteryLevel();
        batteryBeepCount = 0;
        // Alarm 32 is cancelled first so that repeated checks do not stack alarms. A level of 31
        // or more leaves no alarm at all.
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
            // The timer runs as a daemon. It beeps at 0 ms and then every 500 ms, so a count of 4
            // beeps at 0, 500, 1000 and 1500 ms and then cancels itself.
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
            // The manager is fetched lazily. Any failure is only logged.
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
    }

    /**
     * This clears every isActive flag but leaves the list itself unchanged.
     */
    public void deActiveAllServer() {
        for (int index = 0; index < serverIps.size(); index++) {
            serverIps.get(index).isActive = false;
        }
    }

    /**
     * The whole sign-in runs on a new thread because it can block on host lookup retries and on
     * the native coreSignIn call.
     */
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
                    // On Q and later, the saved and current IDs both come from the same
                    // Android-ID-based call, not from the subscriber ID.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        String imsi = MTUtil.getAndroidIDInsteadIMSI(JalsaNoMain.getInstance());
                        subscriberID = JalsaNoMain.convertFromStringToLong(imsi);
                    } else {
                        // Below Q, the current subscriber ID is the default, so on a first run the
                        // saved and current values compare equal.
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

                // From here on currentSubscriberID is never null: it falls back to the saved ID,
                // then to an empty string.
                if (currentSubscriberID == null) {
                    if (subscriberID != null)
                        currentSubscriberID = subscriberID;
                    else
                        currentSubscriberID = "";
                }
                // The ID is written only when it changed, so the next sign-in compares against
                // this value.
                if (currentSubscriberID != null && !currentSubscriberID.equals(subscriberID))
                    preferences.edit().putString("subscriberID", currentSubscriberID).apply();
                Log.v("PTT", getClass().getSimpleName() + " currentSubscriberID=" + currentSubscriberID + " savedSubscriberID=" + subscriberID);

                boolean canLoginAutomatically = preferences.getBoolean("canLoginAutomatically", BrandingManager.getBranding().getLoginLevel() == LoginLevel.AUTOMATIC_LOGIN);
                if (JalsaNoMain.getInstance() != null)
                    JalsaNoMain.getInstance().coreSetDNDPersistance(preferences.getBoolean("setUserInDNDOnGSMCall", false));

                // The default of 0 means a first sign-in forces a zone download, unless the
                // computed CRC also happens to be 0.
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

                // The CRC covers user name, password and server together, so changing any one of
                // the three forces a zone download on this sign-in.
                long password_crc = SelfRegistration.getCRC(userName + password + svr_name);
                boolean should_force_download_zone = false;
                if (password_crc != old_password_crc) {
                    should_force_download_zone = true;
                }

                // A different subscriber ID also forces a zone download, even when the credentials
                // are unchanged.
                if (!should_force_download_zone && subscriberID != null && !subscriberID.equals(currentSubscriberID)) {
                    should_force_download_zone = true;
                }

                // Sign-in mode changed since the last sign-in: force a zone download and reset archiver_time_stamp_token
                if (JalsaNoMain.last_sign_in == JalsaNoMain.SIGN_IN_STATE.IMSI) {
                    if (!preferences.getBoolean("sign_in_with_imsi", true)) {
                        should_force_download_zone = true;
                        // commit() is synchronous, so the token is already 0 before coreSignIn
                        // runs.
                        theInst.preferences.edit().putLong("archiver_time_stamp_token", 0).commit();
                    }
                } else {
                    if (preferences.getBoolean("sign_in_with_imsi", true)) {
                        should_force_download_zone = true;
                        theInst.preferences.edit().putLong("archiver_time_stamp_token", 0).commit();
                    }
                }
                // The current mode is recorded only after the comparison above, so this step must
                // stay after it or a mode change would never be detected.
                if (preferences.getBoolean("sign_in_with_imsi", true)) {
                    JalsaNoMain.last_sign_in = JalsaNoMain.SIGN_IN_STATE.IMSI;
                } else {
                    JalsaNoMain.last_sign_in = JalsaNoMain.SIGN_IN_STATE.SIP;
                }

                // The new CRC is stored before the sign-in result is known, so a failed attempt
                // still becomes the baseline that the next attempt is compared against.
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
                    // && binds tighter than ||. Sign-in proceeds when a password and server are
                    // present, or when IMSI sign-in is enabled. For one package name, IMSI sign-in
                    // also requires LOGIN_TYPE_SET other than 2.
                    if (userName != null && !password.equalsIgnoreCase("") && !secondary_server.equalsIgnoreCase("") || (JalsaNoMain.packageName.equalsIgnoreCase("com.JalsaNo.Main.claroColombia") ? JalsaNoMain.LOGIN_TYPE_SET != 2 && preferences.getBoolean("sign_in_with_imsi", true) : preferences.getBoolean("sign_in_with_imsi", true))) {

                        // -1 also means "not attempted". If the Wi-Fi-off branch is skipped or no
                        // address resolves, the result stays -1 and is reported as an unknown
                        // host.
                        int coreSignInResult = -1;
                        if (JalsaNoMain.getIsWifiOffRequired()) {
                            if (theInst != null)
                                theInst.showSignInProgress(true, false, true);
                            String server_ips = preferences.getString("server_ips", "");
                            if (JalsaNoMain.getInstance().isGeoClient() && !server_ips.equals("")) {
                                Log.i("PTT", "get Primary server IP from Json file sss");
                                // The static list is read from JSON only while it is empty. The
                                // first entry with isPrimary is used and marked active. If none is
                                // primary, ip_address stays {0} and coreSignIn is skipped.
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
                                // The host is resolved again only when the server differs from the
                                // last resolved one. Otherwise the stored address is reused
                                // without a lookup.
                                if( !preferences.getString("resolved_hostServer", "").equalsIgnoreCase(secondary_server)) {
                                    String serverName = secondary_server;
                                    if (MTUtil.isptxcloudServer(secondary_server)) {
                                        serverName = "203.0.113.21";
                                    }
                                    int try_resolve = 0;
                                    // The loop makes up to 5 attempts with no wait before the
                                    // first one and 500 ms between the others. That is at most
                                    // 2000 ms of sleeping plus the lookup time.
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
                                    // The stored address is in Arrays.toString form. For example,
                                    // "[10, 0, 0, 1]" is parsed back to {10, 0, 0, 1}. An empty or
                                    // malformed value throws NumberFormatException, which the
                                    // outer catch turns into showSignIn.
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

                                // The screen-on flag is false on both kinds of screenless device.
                                // The port numbers are always passed as zeros.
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

                        // Both 0 and 5 count as success, but only 0 runs the post-login
                        // operations.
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
                            // The default here is false. That differs from the branding-based
                            // default read into canLoginAutomatically above.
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
                            // The -1 path returns without calling showSignIn. It only hides the
                            // progress indicator.
                            if (theInst != null)
                                theInst.showSignInProgress(false, false, false);
                            return;

                        } else {
                            if (JalsaNoMain.getInstance() != null)
                                JalsaNoMain.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The runnable runs later on the UI thread, so
                                        // isCoreSigninSuccess and showSignIn below still run even
                                        // when the original SMS password is retried.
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

    /**
     * Returns the duration reported by PlaySoundFromRes. It returns 0 when a voice call is ongoing
     * or the tone is suppressed.
     */
    public long generateTone(int tone) {
        initializeBurstOperations();

        // No tone while a voice call is ongoing
        boolean isVoiceCallOngoing = coreIsVoiceCallOngoing();

        if (isVoiceCallOngoing) {
            return 0;
        }

        long duration = 0;
        // After a reboot, tone 21 always plays once and clears deviceRebooted, so later calls
        // follow the other rules.
        if (preferences.getBoolean("deviceRebooted", false) && tone == 21) {
            duration = PlaySoundFromRes(tone);
            JalsaNoMain.sharedPreferences.edit().putLong("PREFS_NETWORK_LOSS_TIMESTAMP_RADIO", 0).apply();
            SharedPreferences.Editor ed = preferences.edit();
            ed.putBoolean("deviceRebooted", false);
            ed.commit();
        } else if (theInst.preferences.getLong("PREFS_NETWORK_LOSS_TIMESTAMP_RADIO", 0) != 0 && tone == 21 && JalsaNoMain.mCurrentSessionType == 2 &&
                Math.abs(theInst.preferences.getLong("PREFS_NETWORK_LOSS_TIMESTAMP_RADIO", 0) - System.currentTimeMillis()) < 10 * 60 * 1000) { //10 min
            // Tone 21 is suppressed once when the session type is 2 and a stored network loss time
            // lies within 10 minutes of now, in either direction. For example, a loss 4 minutes
            // ago gives silence and a duration of 0.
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
        // isMainTabsUIShown is cleared even when there is no messenger or the send fails.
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

}
