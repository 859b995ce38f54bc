package com.JalsaNo.Main;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import com.JalsaNo.Main.AccessRight.UserAccessRightsProvider;
import com.JalsaNo.Manager.FileLogManager;
import com.JalsaNo.Util.Log;
import com.JalsaNo.Util.MTJavaFavorite;
import com.JalsaNo.kiosk.KioskManager;
import com.JalsaNo.permission.MTPermissionManager;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;

/**
 * Bridge from the core to the UI. Core callbacks arrive as static methods, find the running
 * service through theInst, and post a Message whose what code tells mChildHandler which UI action
 * to take.
 */
public class MTService extends Service {

    public static ArrayList<String> networkStrength = new ArrayList<String>();;
    /**
     * Every callback reads this static. Most of them log and drop the event while it is null, so
     * anything the core reports before it is set is lost, not queued.
     */
    public static MTService theInst = null;
    SharedPreferences preferences = null;
    
    public static boolean isServiceDiscoveryON = false;
    
    public static boolean isMainTabsUIAlive = false;
    public static boolean isMainTabsUIShown = false;
    public static boolean isCoreSigninSuccess = false;
    int retryCount = 0;

    public Handler mChildHandler;
    Timer timer = null;
    
    // Latest mobile received / transmitted byte counts
    static final double[] boostSamples;
    /**
     * Only index 0 of each array is written here: boostSamples gets received mobile bytes and
     * boostSamplesCopy gets transmitted mobile bytes, both read in the detail-log callback.
     */
    static final double[] boostSamplesCopy;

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
        if (theInst == null)
            Log.e("PTT", "theInst is null!!");
        else {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_close_service_discovery_dialog ");
            // With no handler the event is dropped silently. The same rule holds for every
            // callback below.
            if (theInst.mChildHandler != null){
                Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_close_service_discovery_dialog IN IF Condition");
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.arg1 = 0;
                // what 66 closes the discovery dialog. arg1 is always 0 here.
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
        if (theInst == null) {
            Log.v("PTT", "iprs_ui_cancel_ui_alarm_call_back theInst is null!!");
        }
        else {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_cancel_ui_alarm_call_back for " + timerId);
            // Timer 2 is not 29 or 31, so it also reaches the final else. Both
            // stopDormantKeepAliveTimer and cancelUIAlarm run for it.
            if(timerId == 2){
                Log.v("PTT", "Stop Dormant Keep Alive Timer");
	            theInst.stopDormantKeepAliveTimer();
            }

            // Timer 29 ends the PTT block. Drawables are restored first, then the stored block
            // time is cleared so it is not re-applied, then the alarm is cancelled and the scan
            // list is refreshed.
            if (timerId == 29) {

                if (JalsaNoMain.getInstance() != null)
                    if (JalsaNoMain.getInstance().coreIsPttEnabled()){
                        JalsaNoMain.getInstance().setPttDrawables(true);
                    }

                SharedPreferences.Editor editor = theInst.preferences.edit();
                editor.putLong("pttblocktimeraspunishment", 0); // clear blocked timer
                // commit writes synchronously, so the cleared value is on disk before the alarm is
                // cancelled.
                editor.commit();

                theInst.cancelUIAlarm(timerId);
                
                JalsaNoMain.getInstance().callScanListRadio(true, true);
            } else if(timerId == 31) {
                if (JalsaNoMain.isDeviceHomeLock()) {
                    SharedPreferences.Editor editor = theInst.preferences.edit();
                    long blockTime = 0;
                    // Storing 0 clears the saved open time for the settings window, the same way
                    // timer 29 clears its block time.
                    editor.putLong("kioskModeOpenTimerForSettingsDevice", blockTime);
                    Log.d("PTT", " iprs_ui_cancel_ui_alarm_call_back() blockTime " + blockTime + "");
                    editor.commit();

                    theInst.cancelUIAlarm(timerId);
                    
                    // The callback runs on a core thread, so activity and view work is posted to
                    // the main activity's UI thread.
                    JalsaNoMain.getInstance().runOnUiThread( new Runnable() {
                        
                        @Override
                        public void run() {

                            // The app is brought back to the front only when the main activity has
                            // lost focus. The settings flag and status bar below are reset in
                            // either case.
                            if (!JalsaNoMain.bHaveFocus) {
                                KioskManager kiosk = new KioskManager(theInst);
                                // If this app is the default launcher, its home screen is opened.
                                // Otherwise the main activity is started directly.
                                if (kiosk.isMyLauncherDefault())
                                    kiosk.getKioskManager().openOurHomeApplication(theInst);
                                else {
                                    Intent intent = new Intent();
                                    intent.setClass(theInst, JalsaNoMain.class);
                                    // NEW_TASK is required to start an activity from a Service
                                    // context. REORDER_TO_FRONT raises an existing instance
                                    // instead of stacking a new one.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                    theInst.startActivity(intent);
                                }
                                // Both flags are set only on the relaunch path, because that is
                                // when the tabs UI is known to be coming up.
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
            	// Timer 3 is service discovery. The flag is cleared before the alarm is cancelled,
            	// so a reader never sees discovery still on after its timer is gone.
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
    if (theInst == null)
            Log.v("PTT", "theInst is null!!");
        else {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_clear_current_group_contact_call_back");
            
            // what 67 clears the contact or group of the current call.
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
                // what 84 asks the UI to connect to the archiver. subject goes in arg1 and type in
                // arg2.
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
        
        if (theInst == null)
            Log.e("PTT", "theInst is null!!");
        else 
        {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_contact_added_call_back groupIndex=" + group_index
                + " contactIndex=" + contact_index);
                
            // Contact list changes are forwarded only once the tabs UI is alive and sign-in has
            // succeeded. Events before that are dropped.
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
        
        // Unlike add and remove, a reorder is forwarded without the UI-alive and sign-in check.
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
        
        if (theInst == null)
            Log.v("PTT", "theInst is null!!");
        else
        {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_contact_select_changed_call_back group_index=" + group_index
                    + " contact_index=" + contact_index );
            
            // Selection changes are forwarded whatever the UI or sign-in state.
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
    	try{
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_contact_state_changed_call_back contact_index=" + contact_index
                    + " new state=" + new_state );

            if( theInst.mChildHandler != null) 
            {
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 28;
                // state is autoboxed to an Integer in obj because arg1 and arg2 carry the contact
                // index and new state. The handler must unbox it from obj.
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
    	Log.v("PTT", "Name is :" + ContactSystemName);
    	
    	if (theInst == null)
            Log.v("PTT", "theInst is null!!");
    	else {
    		Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_contact_system_name_call_back contactId=" + ContactID
                    + " ContactSystemName=" + ContactSystemName );
            if( theInst.mChildHandler != null) {
                Message msg = theInst.mChildHandler.obtainMessage();
                // Only the name travels in the message. ContactID is logged but not forwarded.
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
        
        if (theInst == null)
            Log.v("PTT", "theInst is null!!");
        else
        {
            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_enable_ptt_button_call_back enable=" + enable);
            if( theInst.mChildHandler != null) {
                Message msg = theInst.mChildHandler.obtainMessage();
                msg.what = 12;   
                // enable is autoboxed to a Boolean in obj, not sent as an int arg. The same
                // applies to the end-call button below.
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
        // 0 is returned when the service is not running.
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

        // Always true, even when nothing was posted. The details reach the core later through the
        // handler's what 87 path.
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
    	try
    	{     		
            // With debug logging off the method returns before any file work, and the traffic
            // counters are not sampled either.
            boolean isEnable = UserAccessRightsProvider.getDebugLog().getActivateDebugLog();
    		if(!isEnable)      			
    			return;
    		
    		final String sPackage = "com.PushTelcel.Main";
    		JalsaNoMain.packageName.equalsIgnoreCase(sPackage);

    		Calendar today = Calendar.getInstance();
            // Locale.US keeps the month abbreviation fixed across device languages. The time uses
            // hyphens rather than colons because this string also becomes part of the log file
            // name.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH-mm-ss.SSS", Locale.US);
            String currentTime = formatter.format(today.getTime());

    		if(theInst == null){
                Log.e("PTT", "FileLog MTService Instance is Null");
                return;
            }

            String nwStrength = JalsaNoMain.getNetworkStrength(theInst);
            // The file name is persisted so later lines, even after a restart, append to the same
            // file until a new one is created.
            String  sFilename = theInst.preferences.getString("_detailLogFileName", null);
            File folder = null;
            if(FileLogManager.getInstance() != null) {
                if(FileLogManager.getInstance().isAvailableFreeStorage()) {
                    folder = FileLogManager.getInstance().getStorageDir(theInst, "FileLog");
                    // A new file is started when the directory is missing, no name is stored, the
                    // file is missing, or deleteLargeFile returns true. Because of
                    // short-circuiting, deleteLargeFile is only called when the first three checks
                    // pass.
                    if( (!FileLogManager.getInstance().isLogDirectoryCreated()) || sFilename == null ||
                            !FileLogManager.getInstance().isLogFileCreated(sFilename + ".txt") ||
                            FileLogManager.getInstance().deleteLargeFile(folder.toString(), sFilename, ".txt") ){

                        // If another file is already being created, sFilename keeps the stored
                        // value, so this line goes to the old name.
                        if(!FileLogManager.getInstance().isFileUnderCreation) {
                            // Produces "<model>(<timestamp>)_detailLog". The ".txt" extension is
                            // added by the calls that use it.
                            sFilename = Build.MODEL + "(" + currentTime + ")" + "_detailLog";
                            SharedPreferences.Editor editor = theInst.preferences.edit();
                            editor.putString("_detailLogFileName", sFilename );
                            // The name is committed before the file is created, so concurrent
                            // callbacks read the new name.
                            editor.commit();
                            FileLogManager.getInstance().createFileLogWithDirectory(theInst,sFilename, 0);
                        }
                    }

                    if(folder != null){
                        // "Tx Size:" lines are written with the local IP appended, without the
                        // timestamp and network prefix that other lines get.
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
                    // When free storage is low, no line is written and the log file is deleted
                    // instead.
                    folder = FileLogManager.getInstance().getStorageDir(theInst.getApplicationContext(), "FileLog");
                    if(folder != null) {

                        FileLogManager.getInstance().deleteTextToFile(folder.toString(), sFilename, ".txt");
                    }
                }
            }
            // The counters are overwritten on every enabled log call, even when FileLogManager is
            // unavailable.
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
    	if(theInst == null){
    		Log.e("PTT", "theInst is null!!");
    		return;
    	}
    	Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_favorite_added_callback, ID: " + id + " type: " + favType + " ordinal: " + ordinal);
    	// Favorite changes follow the same UI-alive and sign-in gate as contact changes.
    	if (MTService.isMainTabsUIAlive && MTService.isCoreSigninSuccess == true) 
        {
    	    if( theInst.mChildHandler != null) 
    	    {
    	        Message msg = theInst.mChildHandler.obtainMessage();
                // Favorite codes are 73 for added, 75 for updated and 74 for removed.
                msg.what = 73;
                // Three values, including a long id that cannot fit in arg1 or arg2, are packed
                // into one MTJavaFavorite sent as obj.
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
     * Forwards a change of the active group call, gated like contact changes. what 52 carries the
     * group index in arg1 and the contact index in arg2.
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
}
