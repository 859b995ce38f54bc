package com.JalsaNo.Main;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import com.JalsaNo.KeepAlive.AlarmManagerUI;
import com.JalsaNo.KeepAlive.TCPKeekAliveService;
import com.JalsaNo.UI.MTUIHandler;
import com.JalsaNo.UI.iprs_ui;
import com.JalsaNo.Util.Log;
import com.JalsaNo.branding.BrandingManager;
import com.JalsaNo.branding.LoginLevel;
import com.JalsaNo.permission.MTAction;
import com.JalsaNo.permission.MTPermissionManager;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.Vector;

/**
 * Background service that receives Messenger requests from the UI and drives core init, sign-in,
 * sign-out and termination. The static flags below are shared by every instance in the process.
 */
public class MTService extends Service
{
    private BurstOperations burstOperations;
    private Handler mMainHandler;
    private MTController controller;

    private Messenger mainTabsUIMessenger = null;
    public final Messenger mMessenger = new Messenger(new IncomingHandler());

    SharedPreferences preferences = null;
    /**
     * Counts automatic sign-in attempts for this instance. It is checked against the limit of 3.
     */
    int retryCount = 0;
    Timer timer = null;
    /**
     * Used below as the Context for LCD drawing, airplane mode checks and the AlarmManagerUI
     * intent.
     */
    public static MTService theInst = null;

    static Vector<RowGPSData> gpsDataList = new Vector<RowGPSData>();
    public static boolean isMainTabsUIAlive = false;

    public static boolean isMainTabsUIShown = false;

    /**
     * Set to true only when coreInitAndCreate returns 0. Reset by messages 24 and 13.
     */
    public static boolean isCoreInitSuccess = false;

    /**
     * Reset by messages 24 and 13. When true, message 6 stops without signing in again.
     */
    public static boolean isCoreSigninSuccess = false;

    NotificationManager notificationManager;

    /**
     * Handler of incoming messages from clients.
     */
    class IncomingHandler extends Handler
    {
        /**
         * Holds the result of the latest authorization check, message 6 only.
         */
        private boolean isAuthorized;

        @Override
        public void handleMessage(final Message msg)
        {
            Log.v("PTT", "MTService " + this.getClass().getSimpleName() + " handleMessage msg.what=" + msg.what);
            switch (msg.what)
            {
                case 6:
                    Log.v("PTT", "MTService " + this.getClass().getSimpleName() + " MSG_AUTH_CHECK_COMPLETE");

                    // arg1 == 1 means the authorization check passed. Any other value is treated
                    // as a failure and mapped to an error string below.
                    isAuthorized = (msg.arg1 == 1) ? true : false;
                    if (!isAuthorized) {

                        Log.d("PTT", this.getClass().getSimpleName() + " IncomingHandle inMsg.arg1: " + msg.arg1);
                        try
                        {
                            // The reply uses what 9 with arg1 carrying a string resource id, not a
                            // code. replyTo is set so the receiver can answer this service.
                            Message stateUpdate = Message.obtain(null, 9, Integer.valueOf(0));
                            stateUpdate.replyTo = mMessenger;
                            // This switch is on arg1, not msg.what, so its case 6 is unrelated to
                            // the outer case 6. Values outside 2..6 fall back to core_init_failed.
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

                            // The error goes back to whoever sent the check, through msg.replyTo,
                            // and not through mainTabsUIMessenger.
                            msg.replyTo.send(stateUpdate);
                        } catch (RemoteException e) {
                            Log.e("PTT", "MTService " + this.getClass().getSimpleName() + " MSG_SHOW_ERROR_AND_EXIT RemoteException " + e.getMessage());
                        }

                        // Stop here so core initialization and sign-in never run after a failed
                        // authorization check.
                        return;
                    }
                    // isCoreInitSuccess is static, so it survives a new service instance in the
                    // same process and initialization is skipped if it already succeeded.
                    if (!isCoreInitSuccess) {

                        String cachePath;
                        try
                        {
                            // Try the canonical path first and fall back to the plain path if
                            // resolving it throws.
                            cachePath = getCacheDir().getCanonicalPath();
                        } catch (IOException e) {
                            Log.e("PTT", "MTService " + this.getClass().getSimpleName() + e.getMessage());
                            cachePath = getCacheDir().getPath();
                        }
                        // The single & evaluates both sides, so hasFCM() is called even when the
                        // branding does not require FCM.
                        boolean hasFCMService = BrandingManager.getBranding().isFCMRequired() & TCPKeekAliveService.hasFCM();
                        // Keep-alive division is turned off on models whose lowercased name
                        // contains "ur7", whatever the branding says.
                        int res = coreInitAndCreate( cachePath.trim(),
                                JalsaNoMain.isArtSupported, BrandingManager.getBranding().isKeepAliveDivisionNeeded() & !Build.MODEL.toLowerCase().contains("ur7"), hasFCMService);
                        // Any nonzero result is a failure. The reboot check below still runs in
                        // both cases.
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

                        // The reboot flag is read only for manufacturer "voyager", compared
                        // case-insensitively. It is cleared with a synchronous commit so the next
                        // restart is not also pushed to the background.
                        boolean isDeviceRebootedFlag = preferences.getBoolean("deviceRebooted", false);

                        if (Build.MANUFACTURER.equalsIgnoreCase("voyager"))
                        {
                            if (isDeviceRebootedFlag)
                            {
                                Log.v("PTT",
                                        "MTService " + this.getClass().getSimpleName() + " voyager device was rebooted and we want to keep it in background");

                                // controller is assigned only by message 16, so this relies on the
                                // UI having registered first.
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

                        // Already signed in, so nothing more to do for this message.
                        if(isCoreSigninSuccess)
                        {
                            Log.v("PTT", "MTService " + this.getClass().getSimpleName() + " Already Signed In");
                            break;
                        }

                        // Without a network the user is told through a toast and, on screenless
                        // devices, by speech and on the LCD. A pending sign-in is recorded only if
                        // automatic login is allowed.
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

                            // A missing preference counts as false here. Below, the default
                            // follows the branding login level instead.
                            if(preferences.getBoolean("canLoginAutomatically", false)) {
                                setNeedToSignInAfterConnected(true);
                            }

                            return;
                        }

                        LoginLevel loginLevel = BrandingManager.getBranding().getLoginLevel();
                        // When the preference was never stored, automatic login is allowed exactly
                        // when the branding login level is AUTOMATIC_LOGIN.
                        boolean canLoginAutomatically = preferences.getBoolean("canLoginAutomatically", (loginLevel == LoginLevel.AUTOMATIC_LOGIN) ? true : false);
                        boolean isAutomaticLogin = (loginLevel == LoginLevel.AUTOMATIC_LOGIN) ? true : false;

                        if (isAutomaticLogin && canLoginAutomatically)
                        {
                            // At most three automatic attempts per service instance. After that,
                            // every further request goes to the denial callback with 0.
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
                                    // Sign-in is deferred until the permission manager runs the
                                    // action. The captured canLoginAutomatically keeps the value
                                    // it had when this message arrived.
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
                // Sign-out stops keep-alives and drops the call log adapter, but leaves the core
                // initialized.
                case 29:
                    Log.v("PTT", "MTService " + this.getClass().getSimpleName() + " MSG_PERFORM_SIGN_OUT");
                    stopSendingKeepAlives();
                    NullifyCallLogDbAdapter();
                    break;
                // Registers the UI. msg.obj must be an MTController, or the cast throws.
                case 16:
                    Log.v("PTT", "MTService " + this.getClass().getSimpleName() + " MSG_MAIN_TABS_UI_STARTED");
                    isMainTabsUIAlive = true;
                    isMainTabsUIShown = true;
                    mainTabsUIMessenger = msg.replyTo;
                    controller = (MTController) msg.obj;
                    // The burst operations only receive the controller when the branding allows
                    // burst recording.
                    if (BrandingManager.getBranding().allowBurstRecording())
                    {
                        burstOperations.setController(controller);
                    }
                    mMainHandler = new MTUIHandler(controller);
                    try
                    {
                        // Acknowledges the registration to the sender with what 5.
                        Message stateUpdate = Message.obtain(null, 5, Integer.valueOf(0));
                        stateUpdate.replyTo = mMessenger;
                        msg.replyTo.send(stateUpdate);
                    } catch (RemoteException e) {
                        Log.e("PTT", "MTService " + this.getClass().getSimpleName() + " handleMessage RemoteException " + e.getMessage());
                    }
                    break;
                // After this, mainTabsUIMessenger is null until the UI registers again with
                // message 16.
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
                        // Tells the UI, with what 22, that init began. It is skipped silently when
                        // no UI is registered.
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

                        // On the device types these checks select, airplane mode is switched off
                        // if it is on, and data mode is toggled in both cases.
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

                    // A service restart marked by IPRSWasStarted skips both the retry limit and
                    // the login-level check.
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
                            // The deferred action here decides on canLoginAutomatically alone,
                            // without the screenless-device check used just above.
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
                        // The restart flag is cleared right away, before any deferred permission
                        // action runs. That action does not read it.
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
                // Full termination: both static flags are reset before coreTerminate, so other
                // code sees the core as down from this point.
                case 24:
                    Log.v("PTT", "MTService " + this.getClass().getSimpleName() + " SERVICE_MSG_TERMINATE_CALL_BACK");


                    isCoreInitSuccess = false;
                    isCoreSigninSuccess = false;
                    coreTerminate();
                    NullifyCallLogDbAdapter();
                    // On home-lock devices the activity is left running.
                    if (!JalsaNoMain.isDeviceHomeLock())
                    {
                        stopActivity();
                    }

                    // The handler binds to the looper of the thread handling this message.
                    // stopSelf is delayed 500 ms and any exception from it is ignored.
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
                // coreTerminate runs only if initialization succeeded, and any Throwable it raises
                // is swallowed so the shutdown continues.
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
                        // Also stops AlarmManagerUI. A failure there is only printed.
                        Intent intent = new Intent(theInst, AlarmManagerUI.class);
                        stopService(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    final Handler handler2 = new Handler();

                    // stopActivity runs again after the 500 ms delay, together with stopSelf.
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
                // Sets the UI state to 9, then forwards msg.arg1 unchanged as arg1 of a what 9
                // message to the registered UI.
                case 30:
                    Log.d("PTT", this.getClass().getSimpleName(), "IncomingHandler -> MSG_NO_NETWORK");

                    iprs_ui_set_state_call_back(9);
                    try
                    {
                        Message stateUpdate = Message.obtain(null, 9, Integer.valueOf(0));
                        stateUpdate.replyTo = mMessenger;
                        stateUpdate.arg1 = msg.arg1;
                        // If no UI is registered, mainTabsUIMessenger is null and the generic
                        // catch only prints the trace.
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
                // Passes msg.arg1 straight to the core as the new state.
                case 18:
                    Log.v("PTT", "MTService " + this.getClass().getSimpleName() + " MSG_CORE_CHANGE_STATE");
                    coreChangeState(msg.arg1);
                    break;
                case 34:
                    // update the foreground notification and refresh the tray text after a language change

                    Notification notification = (Notification)msg.obj;
                    // msg.obj must be a Notification, or the cast throws.
                    setForegroundNotification(notification);

                    // The tray text is refreshed only when the current locale language differs
                    // from the stored one. The new language is stored with apply, which writes
                    // asynchronously.
                    if (JalsaNoMain.getInstance() != null
                            && preferences != null && !Locale.getDefault().getLanguage().equals(preferences.getString("Mobile_Language", "")))
                    {
                        preferences.edit().putString("Mobile_Language", Locale.getDefault().getLanguage()).apply();

                        // Only states 0, 6, 7 and 8 have tray text. Any other state leaves the
                        // tray unchanged. All four use id 98, so each replaces the previous entry.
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

                // Unknown codes go to the default Handler handling.
                default:
                    super.handleMessage(msg);
            }
        }
    }

    class ChildThread extends Thread
    {
    }

}
