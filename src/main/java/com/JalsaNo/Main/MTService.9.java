package com.JalsaNo.Main;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import com.JalsaNo.Audio.AudioRecorder;
import com.JalsaNo.Main.AccessRight.UserAccessRightsProvider;
import com.JalsaNo.SelfRegister.SelfRegistration;
import com.JalsaNo.Util.Log;
import com.JalsaNo.Util.MTJavaMessage;
import com.JalsaNo.Util.MTToast;
import com.JalsaNo.branding.BrandingManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.Vector;

public class MTService extends Service
{
    public static MTService theInst;

    static Vector<RowGPSData> gpsDataList = new Vector<RowGPSData>();
    SharedPreferences preferences = null;
    static boolean initDone;
    private boolean isBluetoothConnected;

    static StringBuilder logBuilder;
    public static boolean isPabSyncCompleted = false;

    public Handler mChildHandler;
    public static ArrayList<String> networkStrength = new ArrayList<String>();
    private static AudioRecorder audioRecorder = null;
    Timer timer = null;

    public static boolean isServiceDiscoveryON = false;
    public static boolean needToSignInAfterConnected = false;
    public static boolean isCoreSigninSuccess = false;
    public static boolean isApprovedByServer = false;
    public static boolean takerIsInEmergancy = false;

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
    private Messenger mainTabsUIMessenger = null;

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

}
