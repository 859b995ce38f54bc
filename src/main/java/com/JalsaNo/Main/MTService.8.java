package com.JalsaNo.Main;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import com.JalsaNo.KeepAlive.TCPKeekAliveService;
import com.JalsaNo.Main.AccessRight.UserAccessRightsProvider;
import com.JalsaNo.Util.Log;
import com.JalsaNo.Util.MTJavaContact;
import com.JalsaNo.Util.MTUtil;
import com.JalsaNo.branding.BrandingManager;
import com.JalsaNo.branding.Orange;
import java.util.ArrayList;
import java.util.Timer;
import java.util.Vector;

/**
 * Static entry points for the core's iprs_ui_* callbacks. Most hand their data to mChildHandler as
 * numbered messages through the running instance in theInst, and return early when it is null.
 */
public class MTService extends Service
{
	private BurstOperations burstOperations;
	public Handler mChildHandler;
	public static long mCurrentinitiatorId = -1L;
	public static long mCurrentTalkerId = -1L;
	private static SharedPreferences mSharedPreferences;
	/**
	 * Two slots; index 1 holds the default chat room.
	 */
	public static final NextPTTCallRowData[] nextPTTCallVector = new NextPTTCallRowData[2];
	public static long DefaultRadioChannelID = 0;
	public static ArrayList<String> networkStrength = new ArrayList<String>();
	SharedPreferences preferences = null;
	Timer timer = null;
	public static boolean isIncoming;
	static Vector<RowGPSData> gpsDataList = new Vector<RowGPSData>();

	public static boolean mPUSHTOTALKPermissionAvailable;
	public static boolean mSESSIONIMPermissionAvailible;
	public static boolean mSOSPermissionAvailable;
	public static boolean mIMPermissionAvailible;
	public static boolean isCoreSigninSuccess = false;
	public static String emergancyUserName;
	public static boolean takerIsInEmergancy = false;
	public static long talkerPriority;
	private static String sessionName = null;
	public static boolean isCurrentCallRunning;
	public static long mCurrentCallId = -1L;

	public static MTService theInst;

	/**
	 * The state goes to the handler as message 16 with the state in arg1. Nothing is sent when the
	 * service or its handler is missing.
	 */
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

	/**
	 * Chat is cleared whenever the reported id differs from the stored one. A new per-user file is
	 * created only when a nonzero id was stored before, so it happens on a user switch and not on
	 * the first login.
	 */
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
		// The keep-alive connection always takes the id, even when it is 0 or the service instance
		// is gone.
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
		// The name is forwarded only after core sign-in has succeeded. Earlier calls are only
		// logged.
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
			// The activity's finishing state is captured before message 4 is posted, so the
			// handler sees the state from that moment.
			JalsaNoMain.isActivityStateFinishing = JalsaNoMain.isActivityFinishing();
			
			android.os.Message msg = theInst.mChildHandler.obtainMessage();
			msg.what = 4;
			theInst.mChildHandler.sendMessage(msg);
		}
		
		Log.v("PTT",theInst.getClass().getSimpleName() + " iprs_ui_show_call_back END");
	}

	static int storedPresence;
	/**
	 * The presence value is kept both in memory and under "psps" in PTT_PREFS. commit writes it
	 * synchronously. The preferences are opened on first use.
	 */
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

	/**
	 * The core reports client services as bit flags: 0x1 push-to-talk, 0x400 session messages,
	 * 0x20 IM, 0x80 SOS. For example, val = 0x81 sets the push-to-talk and SOS bits. SOS is
	 * enabled only if the user's access rights also allow SOS calls.
	 */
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
						// An empty keep-alive address throws so that it takes the same path as any
						// other failure. That path clears the connection info, records
						// IPRSWasStarted as false and stops the keep-alive service.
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
					// Message 68 is posted whether the keep-alive service was started or stopped.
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

	/**
	 * callId becomes the current call id before the handler check, so it is set even when nothing
	 * is posted.
	 */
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
			// The returned flag only picks which log line is written.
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
				// sessionName and isIncoming are updated only when a handler exists to take the
				// message.
				sessionName = destination;
				isIncoming = false;

				// When branding allows burst recording, burstOperations must already be set up
				// before this point.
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

	/**
	 * Returns true only for Orange branding on a network that is neither GPRS nor EDGE. In every
	 * other case it returns false.
	 */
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

	/**
	 * isCurrentCallRunning follows the talker id (nonzero means running), not
	 * current_call_running. That flag only travels in the row data. A null display name becomes
	 * "".
	 */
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
			// The log shows "ME" when the talker id equals our own keep-alive id.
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
				// arg1 is 1 when we hold the floor and 0 otherwise.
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

	/**
	 * callId becomes the current call id before anything else. The burst helper is set up here
	 * before it is given the session name.
	 */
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
		// Call type 10 is shown under the group broadcast label instead of the destination. An
		// empty name then falls back to the call id in decimal.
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
			
			boolean sound = theInst.preferences.getBoolean("vibrateOnCall", BrandingManager.getBranding().canVibrateOnPTTIncoming());
			if (sound && mSharedPreferences == null)
			{
				mSharedPreferences = theInst.getSharedPreferences(
						"PTT_PREFS", Context.MODE_PRIVATE);
			}
			// With sync calling on (the default), nothing vibrates here and syncDone is reset to
			// false. With it off, the device vibrates right away.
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

	/**
	 * The default chat room always goes into slot 1 of nextPTTCallVector, even when the id is 0 or
	 * negative.
	 */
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
				// The channel is saved into the scan list only when the list is empty or its first
				// entry has no remote id (0 or less).
				if(JalsaNoMain.scanListVectorData.scanListVector != null
						&& (JalsaNoMain.scanListVectorData.scanListVector.size()==0
						|| JalsaNoMain.scanListVectorData.scanListVector.get(0).remoteScanListId <= 0))
				{
					JalsaNoMain.getInstance().saveSingleRadioChannelInScanList(chatRoomId,1,false);
				}
				// The second argument is the id's digit count, so id 12345 passes 5.
				JalsaNoMain.getInstance().setOrResetDefaultContactFromIM(MTService.DefaultRadioChannelID, String.valueOf(MTService.DefaultRadioChannelID).length());
			}
			else
			{
				// An id of 0 or less resets the session type to 0 instead.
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

	/**
	 * The priority is stored as a long and compared elsewhere with the user's own session
	 * priority, which is logged next to it.
	 */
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

	/**
	 * Each entry is logged under its index as the tag.
	 */
	public static void iprs_ui_set_network_strength()
	{
		MTService.setNetworkStrength();
		for (int i = 0; i < MTService.networkStrength.size(); i++)
		{
			Log.e(i + "", MTService.networkStrength.get(i) + "");
		}
	}

	/**
	 * The emergency name falls back to the user id in decimal when no contact is found for it.
	 */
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

	/**
	 * Each type code goes to the setter or app action its case names. Unknown types are ignored.
	 * Values are narrowed to int except for type 158, which keeps the long.
	 */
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
					// Sign-out, restart and exit run on the UI thread. They are skipped when the
					// main activity instance does not exist.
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
}
