package com.JalsaNo.Main;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.Audio.Bluetooth;
import com.JalsaNo.DB.CallLogDbAdapter;
import com.JalsaNo.DB.DbAdapter;
import com.JalsaNo.KeepAlive.TCPKeekAliveService;
import com.JalsaNo.Main.AccessRight.UserAccessRightsProvider;
import com.JalsaNo.Util.Log;
import com.JalsaNo.Util.MTUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.Timer;
import java.util.Vector;

/**
 * Bridges static iprs_ui_* callbacks to the running service through the static theInst. Most
 * callbacks return 0 or do nothing while theInst is null. UI work is posted to mChildHandler as a
 * Message whose what code identifies the event.
 */
public class MTService extends Service {

	static int storedPresence; 
	private static SharedPreferences mSharedPreferences; 
	/**
	 * Holds exactly two slots. Slot 1 is the session-to-repeat target that the group-removed
	 * callback compares and replaces.
	 */
	public static final NextPTTCallRowData nextPTTCallVector[] = new NextPTTCallRowData[2];
	public static long DefaultRadioChannelID = 0;
	public static CallLogDbAdapter callLogDbAdapter;
	
	public static MTService theInst;
	public static boolean isMainTabsUIAlive;
	public static boolean isCoreSigninSuccess;
	
	public static boolean isSessionToRepeatOngoing = false;
	
	public Handler mChildHandler;

	SharedPreferences preferences = null; 
	Timer timer = null;
	int batteryBeepCount = 0;

	private static long current = 0;

	/**
	 * Returns 0 with no instance. Returns 3 when the main instance is absent or its core state is
	 * 3. Otherwise the value depends on the ringer mode: silent or vibrate give 2, normal gives 1
	 * or a kept 2, and any other mode gives -1.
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
						   
						 // A core state of 2 survives normal ringer mode only when
						 // getPrefByRingerMode() is false. Otherwise normal mode forces 1.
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
	 * Maps numeric type codes to MDM getters. A code not listed returns -1.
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
	 * A code not listed returns null, so callers must accept null.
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

	public static int iprs_ui_get_network_strength_call_back() {
		if (theInst== null) {
			Log.v("PTT", "theInst is null!!");
			return 0;
		} else {
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_network_strength_call_back");
			int value = 0;
			value = JalsaNoMain.signalStrength;
  		
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_network_strength_call_back value= " + value + "END");
			// Only the magnitude is returned, so a reading of -85 becomes 85. Integer.MIN_VALUE
			// would stay negative under Math.abs.
			return Math.abs(value);
		}
	}
	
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
	
	public static void iprs_ui_get_next_Server_ip_call_back() {
		getNextServerIp();
	}

	public static int iprs_ui_get_num_locations_changed_call_back() {
		if (theInst== null) {
			Log.v("PTT", "theInst is null!!");
			return 0;
		} else {
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_num_locations_changed_call_back");
			int value = 0;
			// Read-and-reset: the counter goes back to 0 after it is read. Each change is reported
			// once, and a second call with no new changes returns 0.
			value = JalsaNoMain.numOfLocationsChanged;
			JalsaNoMain.numOfLocationsChanged = 0;
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_num_locations_changed_call_back value= " + value + "END");
			return value;
		}
	}
	public static long iprs_ui_get_session_to_repeat_call_back() { 
		if (theInst == null) {
			Log.v("PTT", "theInst is null!!");
			return 0;
		} else {
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_session_to_repeat");
			long value = 0;			
			// The adapter is created lazily and kept in a static field. The service context is
			// used when the main instance is gone.
			if (callLogDbAdapter == null) {
				if(JalsaNoMain.getInstance()==null)
					callLogDbAdapter = new CallLogDbAdapter(theInst,   // passing service context if MTUI got destroy
							String.valueOf(TCPKeekAliveService.theTCPConnectionInfo.getID()));
				else
					callLogDbAdapter = new CallLogDbAdapter(JalsaNoMain.getInstance(),
							String.valueOf(TCPKeekAliveService.theTCPConnectionInfo.getID()));
					// This runs after either constructor branch, so a newly created adapter is
					// always opened.
					callLogDbAdapter.open();
				}		
			
			// "sessionToRepeat" defaults to 3 when it has never been stored.
			CallLogRowData promptClr = callLogDbAdapter.getLastPttForTypeForSessionToRepeat(theInst.preferences.getInt("sessionToRepeat", 3));
			// No matching call-log row is reported as id 0.
			if(promptClr==null)
				value  =  0;
			else
				value = promptClr.id;
			
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_session_to_repeat value= " + value + "END");
			
			return value;
		}
	}

	
	
	public static int iprs_ui_get_stored_presence_call_back() { 
		Service theInst = MTService.theInst;
		if (theInst == null ) {
			Log.v("PTT", "theInst is null!!");
			return 0;
		} else {
			if(mSharedPreferences == null)
				mSharedPreferences = theInst.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);
						
			// Returns -1 when "psps" has never been stored.
			storedPresence = mSharedPreferences.getInt("psps", -1);
			// Logs at most once per 3000 ms. The timestamp is static, so the throttle applies
			// across all calls.
			if( (System.currentTimeMillis()-current)>3000){
	            Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_get_stored_presence_call_back value= " + storedPresence + "END"+current);
	            current = System.currentTimeMillis();
			}
			return storedPresence;
		}
	}
	
	public static void iprs_ui_group_added_call_back(int group_index, int active_group_index) {
		if (theInst== null) {
			Log.e("PTT", "theInst is null!!");
			return;
		} else {
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_group_added_call_back "
					+ "groupIndex="+group_index + " activeGroupIndex="+active_group_index);
			
			MTService mtService = theInst;
			// The event is dropped, not queued, unless the tabs UI is alive and core sign-in has
			// succeeded.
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
	
	public static void iprs_ui_group_removed_call_back(int group_index, int active_group_index, long groupId, int sessionType) {
		if (theInst== null) {
			Log.e("PTT", "theInst is null!!");
			return;
		} else {
			// Only session type 0 clears the group's call log and chat history. Other types skip
			// straight to the session-to-repeat and mute-list handling.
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
				// A groupId of -1 keeps the chat history and still clears the call log.
				if(groupId!=-1)
					dbAdapter.eraseChatHistory(groupId);

				if (JalsaNoMain.getInstance() != null) {

					// Removing the default PTT contact resets "defaultPTTContact_new" to -1. This
					// relies on mSharedPreferences having been set by the stored-presence
					// callback. commit() writes synchronously before the PTT button is disabled.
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
			// If the repeat target is the removed group, the repeat is stopped. With a non-zero
			// session type, slot 1 is then pointed at the default radio channel with a Date(0)
			// timestamp.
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
			Type collectionType = new TypeToken<Vector<RowData>>() {
			}.getType();
			// The mute list is stored as a JSON Vector<RowData> under "MuteGroup". An empty string
			// makes Gson return null, which the null check covers.
			groupData = mSharedPreferences.getString(muteGroup, "");
			Vector<RowData> muteGroupVector = (Vector<RowData>) new Gson()
					.fromJson(groupData, collectionType);
			if(muteGroupVector!=null &&muteGroupVector.size()>0){
				// Removes only the first entry whose contactId matches, then persists the list.
				// The break also avoids iterating past a shifted index.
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
			// Unlike group added, this only requires sign-in, not a live tabs UI. groupId travels
			// in obj as a boxed Long.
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
	
	
	public static void iprs_ui_group_session_info_changed_call_back(int group_index,int session_type,int state) {
		if (theInst== null) {
			Log.v("PTT", "theInst is null!!");
			return;
		} else {
			
			// Forwarded only while the main instance exists and has focus. group_index goes in obj
			// because arg1 and arg2 carry session type and state.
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
	 * There is no null check here; the catch swallows any exception, including one from a null
	 * theInst, so the call silently does nothing.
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
	 * With no instance this returns without logging.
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
	

	public static void iprs_ui_is_block_group_selection_call_back(boolean value) {
		if (theInst== null) {
			Log.v("PTT", "theInst is null!!");
			return;
		} else {
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_is_block_group_selection_call_back");
			
			if (theInst.mChildHandler != null) {        				
				Message msg = theInst.mChildHandler.obtainMessage();
				msg.what = 65;
				// The boolean is encoded in arg1 as 1 for true and 0 for false.
				msg.arg1 = value ? 1 : 0;
				theInst.mChildHandler.sendMessage(msg);
			} 
			
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_is_block_group_selection_call_back END");
		}
	}
	

	public static boolean iprs_ui_is_good_network() {
		return isGoodNetwork();
	}
	
	public static boolean iprs_ui_is_no_auto_dormant_set_call_back() {
		return UserAccessRightsProvider.getAlwaysOnTop().shouldClientNeedToBeAlwaysOnTop();
	}

	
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
	
	
	public static boolean iprs_ui_is_sign_in_with_imsi() {
		// Signing in with IMSI defaults to true when the key is absent.
		boolean result = JalsaNoMain.sharedPreferences.getBoolean("sign_in_with_imsi", true);
		return result;
	}
	
	
	/**
	 * Any exception while checking the call state is reported as no call in progress.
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

	public static int iprs_ui_load_nonce() {
		if ( theInst== null ) {
			Log.v("PTT", "theInst is null!!");
			return 0;
		} else {
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_load_nonce");
			// The nonce comes from shared preferences through the main class. 0 is returned when
			// the service instance is null.
			int value = JalsaNoMain.GetNonceFromSharedPrefs();
			Log.v("PTT", theInst.getClass().getSimpleName() + " iprs_ui_load_nonce nonce= " + value + "END");
			return value;
		}
	}
}
