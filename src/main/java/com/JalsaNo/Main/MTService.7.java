package com.JalsaNo.Main;
import android.app.Service;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.DB.ContactDBAdapter;
import com.JalsaNo.Main.ArchiverPackage.API;
import com.JalsaNo.Manager.FileLogManager;
import com.JalsaNo.Position.PositionProvider;
import com.JalsaNo.Util.Log;
import com.JalsaNo.Util.MTJavaGroup;
import com.JalsaNo.Util.MTUtil;
import com.JalsaNo.branding.BrandingManager;
import com.JalsaNo.permission.MTPermissionManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONObject;

public class MTService extends Service {
    public static boolean isMainTabsUIShown = false;
    public static boolean isMainTabsUIAlive = false;
    public static boolean isCoreSigninSuccess = false;
    public static long mCurrentCallId = -1;
    /**
     * Static callbacks reach the running service only through this field; while it is null most of
     * them log and drop their event.
     */
    public static MTService theInst = null;
    public static ArrayList<String> networkStrength = new ArrayList<>();
    public Handler mChildHandler;
    int counter = 0;
    Timer timer = null;

    /** Handler call backs */
    public static void iprs_ui_set_archiver_URL(String url) {
        if (theInst == null) {
            Log.e("PTT", "theInst is null!!");
            return;
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_set_archiver_URL: " + url);

        // The URL is tested first; on failure the base URL stays as it was and message 84 is never
        // sent.
        boolean  success = API.testUrl(url);
        if (success) {
            API.setBaseUrl(url);
        } else {
            // Set Archiver API with URL fail, reason: bad url
            // Set API base url is SKIP!!! because is notValid
            Log.v("PTT", "failed set Archiver url, reason: bad url");
            return;
        }

        // Without a handler the new base URL is still applied; only the notification is dropped.
        if (theInst.mChildHandler != null) {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.arg1 = 0;
            msg.arg2 = 0;
            msg.what = 84;
            theInst.mChildHandler.sendMessage(msg);
        }

        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_set_archiver_URL END");
    }

    public static void iprs_ui_send_groupid_and_contactid_from_core_ui_call_back(boolean add,long groupID, long contactID) {
        if(theInst == null) {
            Log.e("PTT", "iprs_ui_send_groupid_and_contactid_from_core_ui_call_back theInst is null!!");
            return;
        }
        Log.e("AAAA111", "AAAA111 isAddMember = " + add + " ,groupID =" + groupID + ", contact id = " + contactID);
        // The adapter is created and opened once and then shared by both contact mapping
        // callbacks; the application context keeps it from holding this service.
        if(contactDBAdapter == null) {
            contactDBAdapter = new ContactDBAdapter(theInst.getApplicationContext());
            contactDBAdapter.open();
        }
        contactDBAdapter.addContactGroupMappingObjectonchanged(add, groupID,contactID);
    }

    public static void iprs_ui_send_contact_from_core_ui(Object[] contacts) {
        if(theInst == null){
            Log.e("PTT", "theInst is null!!");
            return;
        }
        // A null or empty contact array posts nothing.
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
        // Positions are forwarded only while the main tabs UI is alive and sign-in succeeded;
        // anything earlier is dropped, not queued.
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
        // A null list throws here, before the try block, so nothing below guards that case.
        Log.v("PTT", "iprs_ui_on_site_list_received, numOfIps: " + ServerIpList.length);

        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArrayip = new JSONArray();
            for (int i = 0; i < ServerIpList.length; i++) {
                JSONObject siteInfoInJsonFormate = new JSONObject();

                // List order matters: only index 0 is marked primary, so the caller must put the
                // primary site first.
                boolean primary = i == 0; // only first server in list should be Primary
                // Each element must be an MTJavaGroup whose GroupId carries the address as a
                // number; the cast to int keeps the low 32 bits for intToIpv4. Any other element
                // type throws, the catch below logs it, and nothing is saved.
                int serverIp = (int) ((MTJavaGroup) ServerIpList[i]).GroupId;

                // Each site becomes one object keyed by its display name, e.g.
                // {"<DisplayName>":"a.b.c.d","Isprimary":true}, and all of them go under
                // "serverInfo".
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
            // commit writes synchronously, so "server_ips" is stored before setNameOnActionBar
            // runs.
            mSharedPreferences.edit().putString("server_ips", serversShared).commit();

            // With no main instance the list is still saved; only the action bar refresh is
            // skipped.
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
        // Min is twice the retry timeout unless that reaches max, then it falls back to 3.
        // Example: value 10, retry 3 gives min 6; value 10, retry 5 gives 10 >= 10, so min becomes
        // 3.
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
            // The boolean travels as 1 or 0 in arg1.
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
            // The license is stored before the GPS checks below, so it persists even when sending
            // ends up disabled.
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
        // With every location permission granted, capabilities are set true. Otherwise they are
        // set false only when the version-specific permission check fails or "allowGpsTracking"
        // (default from branding) is off, and the position provider is closed in either case.
        if(PositionProvider.checkAllLocationPermissions()) {
            updateGPSCapabilities(true);
        } else {
            boolean locationPermission = false;
            // From Android Q on, the Q-specific permission check is used; below Q the older check
            // decides.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                locationPermission = MTPermissionManager.INSTANCE.checkLocationPermissionQ();
            }
            if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? !MTPermissionManager.INSTANCE.checkLocationPermission() : !locationPermission)
                    || !theInst.preferences.getBoolean("allowGpsTracking", BrandingManager.getBranding().defaultAllowGpsTrackingValue()))
                updateGPSCapabilities(false);
            PositionProvider.getPositionProvider().close();
        }
        // The core is told to send GPS only when the GPS provider is on, the license is granted
        // and all location permissions are held; missing any one sends false.
        if (GpsState == 1 && license && PositionProvider.checkAllLocationPermissions()) {
            coreshouldSendGPS(true);
        } else {
            coreshouldSendGPS(false);
        }
    }

    public static void iprs_ui_save_single_group_in_scanList_call_back(long resultCode, boolean isInScanList) {
        Log.v("PTT", theInst.getClass().getSimpleName() + "iprs_ui_save_single_group_in_scanList_call_back: " + resultCode + " : " + isInScanList);
        if(theInst == null){
            Log.v("PTT", "theInst is null!!");
            return;
        }
        if (theInst.mChildHandler != null) {
            Message msg = theInst.mChildHandler.obtainMessage();
            msg.what = 82;
            msg.arg1 = isInScanList ? 1 : 0;
            // resultCode is a long, so it travels boxed in obj because arg1 and arg2 are ints.
            msg.obj = resultCode;
            theInst.mChildHandler.sendMessage(msg);
        }
        Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_save_single_group_in_scanList_call_back END");
    }

    public static void iprs_ui_resume_call_back(int mNetReason) {
        if (theInst == null) return;

        // This only logs; the message below is still sent when the UI is hidden.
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
        Log.v("PTT", theInst.getClass().getSimpleName() + "iprs_ui_remove_groups_from_scanList_call_back: " + resultCode + " : " + Arrays.toString(arrGroupId) + " , " + isSuccess);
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
        // A failedID of 0 always clears the current call; any other id clears it only when it
        // matches, so a failure for another call leaves mCurrentCallId alone.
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
            // Only the id is forwarded, as a string in obj; contactType is logged nowhere and not
            // sent.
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
            // Vibration happens only when a handler exists; the preference default comes from
            // branding.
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

    /**
     * Always returns true whatever the status value.
     */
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
        // Action 6 names the cpu and 7 the battery; any other value leaves the name empty, but the
        // line is still written.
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

    private static SharedPreferences mSharedPreferences;
    static boolean initDone;
    static Vector<RowGPSData> gpsDataList = new Vector<>();
    private static ContactDBAdapter contactDBAdapter;
    static final double[] boostSamples;
    public static int privateCallTimeOutMax;
    static long lastUpdateTime = 0;
    public static int privateCallTimeOutMin;
    static final double[] boostSamplesCopy;
    public static void iprs_ui_reset_network_strength() {
        // An existing list is cleared in place rather than replaced.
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
        // The ping runs on its own thread so waitFor does not block the caller; the result lands
        // in initDone and networkStrength later, not before this method returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process process;
                try {
                    process = Runtime.getRuntime().exec("ping -c 1 google.com");
                    // Exit code 0 from ping means a reply came back; any other code or an
                    // exception leaves initDone false or unchanged.
                    initDone = process.waitFor() == 0;
                    if (networkStrength == null)
                        networkStrength = new ArrayList<>();

                    // The list is emptied once it holds 10 results, so it never holds more than
                    // 10, and after a reset it starts over from one entry.
                    if (networkStrength != null && networkStrength.size() == 10){
                        networkStrength.clear();
                    }

                    networkStrength.add("" + initDone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Speed sampling runs only in debug builds and the method then returns false, but the ping
        // thread above has already been started.
        if (JalsaNoMain.sDebug == false) return false;
        final double receivedMBytes = TrafficStats.getMobileRxBytes();
        final double transmittedMBytes = TrafficStats.getMobileTxBytes();
        // TrafficStats returns cumulative byte totals, so this is bytes since the previous call:
        // previous 1,000,000 and now 1,250,000 gives 250,000. Slot 0 of each array keeps the last
        // total for the next call.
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
        // Same lazily opened adapter as the single mapping callback; contactID must be non-null or
        // the loop below throws after the adapter is opened.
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
}
