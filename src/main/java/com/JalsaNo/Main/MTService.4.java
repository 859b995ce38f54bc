package com.JalsaNo.Main;

import android.app.Service;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import com.JalsaNo.DB.CallLogDbAdapter;
import com.JalsaNo.DB.ContactDBAdapter;
import com.JalsaNo.KeepAlive.TCPKeekAliveService;
import com.JalsaNo.Main.AccessRight.UserAccessRightsProvider;
import com.JalsaNo.Manager.FileLogManager;
import com.JalsaNo.Position.PositionProvider;
import com.JalsaNo.Util.Log;
import com.JalsaNo.Util.MTJavaContact;
import com.JalsaNo.Util.UtilFunation;
import com.JalsaNo.branding.BrandingManager;
import com.JalsaNo.permission.MTPermissionManager;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.Vector;

/**
 * Service whose static callbacks reach the running instance through theInst and pass events on to
 * mChildHandler as Message codes. While theInst is null, most callbacks log and do nothing; while
 * the handler is null, no message is sent.
 */
public class MTService extends Service {

	private static SharedPreferences mSharedPreferences;
	static Vector<RowGPSData> gpsDataList = new Vector<RowGPSData>();

	private static ContactDBAdapter contactDBAdapter;
	private static long LastPositionRetrieveTime = 0;
	private static String sessionName;

	public static long mCurrentCallId = -1;
	public static long mCurrentinitiatorId = -1;
	public static long Call_InitiatorId = -1;
	public static boolean receivedManDown = false;
	public static boolean isManDownRaise;
	public static boolean isApprovedByServer = false;
	public static boolean isCurrentCallRunning = false;

	public static CallLogDbAdapter callLogDbAdapter;
	/**
	 * Static handle used by every callback below. Clearing it turns them into no-ops.
	 */
	public static MTService theInst = null;

	public Handler mChildHandler;
	SharedPreferences preferences = null;
	Timer timer = null;

    public static PowerManager.WakeLock sGlobalWakelock = null;

    /**
     * The lock is created only when the waker action is not 1 and no FCM is present. Once created,
     * it is reused and re-acquired whenever it is not held, even if those conditions change later.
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
     * Release uses the same gate as creation, so with waker action 1 or FCM present a held lock
     * stays held.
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


	public static long iprs_position_get_available_pos_mask() {
		if(theInst != null){
			Log.v("PTT",  theInst.getClass().getSimpleName() + "  iprs_position_get_available_pos_mask");
		}
		return PositionProvider.getPositionProvider().AvailablePositionData();
	}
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
			Log.v("PTT", "iprs_ui_Disable_PTT_ACK RetrievePosition");
			PositionProvider.getPositionProvider().RetrievePosition();
			LastPositionRetrieveTime = System.currentTimeMillis();
		}


	}
	public static boolean iprs_ui_Is_FCM_Needs_call_back()
	{
		boolean ret = TCPKeekAliveService.hasFCM();
		Log.d("PTT", theInst.getClass().getSimpleName() + "iprs_ui_Is_FCM_Needs_call_back " + ret);
		return ret;
	}

	public static boolean iprs_ui_Is_GPS_Allowed_call_back() {
		boolean ret = false;
		if (null != theInst) {
			boolean permissionGranted = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				permissionGranted = MTPermissionManager.INSTANCE.checkLocationPermissionQ();
			}
			// Both checks must pass: the location permission for this SDK level, and the
			// allowGpsTracking preference, whose default comes from branding.
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ?
					MTPermissionManager.INSTANCE.checkLocationPermission():
					permissionGranted)  && theInst.preferences.getBoolean("allowGpsTracking", BrandingManager.getBranding().defaultAllowGpsTrackingValue())
					)
			   ret = true;
		}
		return ret;
	}
	/**
	 * Always reports that no interactive action is running.
	 */
	public static boolean iprs_ui_Is_Interactive_Action_Going_call_back() {
		boolean ret = false;
		return ret;
	}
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
    public static String emergancyUserName;
    public static long emergancyUserPriority = 0;

    /**
     * The message is always sent, whatever the action. obj carries the boxed userId except on the
     * 72 path, where it becomes false. For actions 5 and 16 from the own user, for the 4 and 15
     * paths that fail the priority test, and for unknown actions, no what code is set. The message
     * then goes out with the value obtainMessage gave it.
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
                    // Only 12 marks a received man-down. Action 1 shares the same message code.
                    if (action == 12) {
                        receivedManDown = true;
                    }
                    m.what = 70;
                    break;
                }
                case 2:
                case 13:
                {
                    if (userId != TCPKeekAliveService.theTCPConnectionInfo.getID()) {
                        m.what = 71;
                        break;
                    }
                    m.what = 49;
                    // arg1 tells the handler which kind was raised: 15 while man-down is raised,
                    // otherwise 4.
                    m.arg1 = isManDownRaise ? 15 : 4;
                    break;
                }
                case 5:
                case 16:
                {
                    // This clears the local man-down flag for any user's action, not only the own
                    // user's.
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
                        // Only an own-user action at priority 29 resets the priority, so a repeat
                        // of the same action is ignored.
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
            // The id string is the fallback name when no contact is found for it, so 1234 shows as
            // "1234".
            emergancyUserName = userId +"";
            MTJavaContact mtJavaContact = (MTJavaContact) JalsaNoMain.getInstance().coreGetContactFromId(userId, JalsaNoMain.getInstance().isArtSupported);
            if(mtJavaContact != null){
                emergancyUserName = mtJavaContact.DisplayName;
            }
            theInst.mChildHandler.sendMessage(m);
        }
    }

 	public static void iprs_ui_call_modified_call_back(long id, int talkerType, String mDirectCallname) {
		if ( theInst == null ) {
			Log.v("PTT", "theInst is null!!");
			return;
		}
        // The id is kept even without a handler. iprs_ui_call_ended_call_back reads it and then
        // resets it to -1.
        mCurrentCallId = id;
		Log.e("PTT", "iprs_ui_call_modified_call_back UtilFunation Size:  " + id);
		Log.v("PTT",  theInst.getClass().getSimpleName() + " iprs_ui_set_incoming_call_call_back callType=" + talkerType + " callName=" + mDirectCallname);
		// An empty name falls back to the id text, for example 42 gives "42".
		if(JalsaNoMain.isEmptyString(mDirectCallname)) {
			mDirectCallname = id+"";
		}
		if( theInst.mChildHandler != null) {
			Message m = theInst.mChildHandler.obtainMessage();
	       	m.what = 56;
	       	m.obj = mDirectCallname;
			// sessionName changes only when a message is actually sent.
			sessionName = mDirectCallname;
	       	m.arg1 = talkerType;
			theInst.mChildHandler.sendMessage(m);
		}
		Log.v("PTT",  theInst.getClass().getSimpleName() + " iprs_ui_set_incoming_call_call_back END");
	}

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
		// The adapter is created and opened once, bound to the own connection ID as it was at that
		// moment. It prefers the main activity as context and falls back to this service.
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
		// Call_InitiatorId follows the resolved initiator unless the own user is talking, in which
		// case it is overwritten below.
		Call_InitiatorId = initiatorId;
		long mÍnitiatorId = id;
		// For talker types 3 and 5 the own user is logged as initiator under the "you are talking"
		// text. Otherwise, call type 3 is logged under call id 0.
		if ( talkerType == 3 || talkerType == 5){
			initiatorId = TCPKeekAliveService.theTCPConnectionInfo.getID();
			initiatorName = JalsaNoMain.getInstance().getString(R.string.you_are_talking);
			Call_InitiatorId = initiatorId;
		} else if (callType == 3) {
			mÍnitiatorId = 0;
		}
		callLogDbAdapter.insertCallLog(mÍnitiatorId, talkerType, callType,  initiatorName, initiatorId, initiatorId, 1);
		// Any existing entry for the id is removed before UtilFunation.AddPrioCall receives it.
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

	public static void iprs_ui_call_disconnecting_call_back() {
		if ( theInst == null ) {
	  		Log.e("PTT", "theInst is null!!");
	  		return;
		}
		Log.v("PTT",  theInst.getClass().getSimpleName() + " iprs_ui_call_disconnecting_call_back");
		if( theInst.mChildHandler != null) {
		    // Here the running flag is cleared only when a handler exists, unlike in
		    // iprs_ui_call_ended_call_back.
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
        // This must run before mCurrentCallId is reset below, or the test can never match.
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

	public static void iprs_ui_approved_from_server_call_back(boolean isApproved) {
		if (theInst != null) {
			Log.v("PTT", theInst.getClass().getSimpleName() + "iprs_ui_approved_from_server_call_back : " + isApproved);
			// The flag is stored for both outcomes, but only an approval is forwarded to the
			// handler.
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

	public static void iprs_ui_audio_log_message_cb(String message) {

		// Nothing is written unless debug logging is activated by access rights.
		if (!UserAccessRightsProvider.getDebugLog().getActivateDebugLog()) {
			return;
		}

		JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main");

		final Calendar c = Calendar.getInstance();
		// Hyphens instead of colons keep the timestamp usable in a file name. Locale.US fixes the
		// month abbreviation whatever the device locale.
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
						// commit writes synchronously, so the next call already reuses this name.
						pref.commit();
						FileLogManager.getInstance().createFileLogWithDirectory(MTService.theInst, fileName, 0L);
					}
					if (folderName != null) {
						FileLogManager.getInstance().setFileLog(folderName.toString(), fileName, ".txt", "", timestamp + ": " + message + " " + networkstrength + " " + JalsaNoMain.signalStrength + " " + JalsaNoMain.cellLocationChange, true);
					}
			} else {

				// Without free storage the current log's text is deleted and this message is
				// dropped.
				File folderName = FileLogManager.getInstance().getStorageDir(MTService.theInst.getApplicationContext(),"FileLog");
				if (folderName != null)
					FileLogManager.getInstance().deleteTextToFile(folderName.toString(),fileName,".txt");
				
			 }
		}

	}
	/**
	 * Returns true, meaning a sync packet may be sent, unless the local DB is kept, contact and
	 * group data exist, and the previous sync completed. In that case the address book is filled
	 * from the database instead. Without an instance it also returns true.
	 */
	public static boolean iprs_ui_can_send_pab_syncpacket_call_back() {
		boolean retvalue = true;
		
		
		if(theInst != null){
			// The adapter and preferences are opened lazily once and kept in static fields. Mode 0
			// opens PTT_PREFS as private.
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
						// Any case that cannot reuse local data clears pabsynccomplete, so the
						// next check sends a sync again.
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
	
}
