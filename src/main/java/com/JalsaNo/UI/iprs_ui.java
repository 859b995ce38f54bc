/*
 * Turns numbered events from the calling core (connection state, incoming and outgoing calls,
 * talker changes, message status and error codes) into effects on the MTController: status-bar
 * notifications, dialogs, toasts, current-call names, audio start and stop, and spoken or LCD
 * output on screen-less devices. Most callbacks are independent switches from a code to a string
 * resource and a controller call. iprs_ui_set_current_talker is the stateful one: the public
 * static fields remember the last talker, session and insert time between its calls, so a later
 * "nobody talking" call can still show who spoke, and repeated call-log rows are suppressed. The
 * shared MTService.callLogDbAdapter is opened lazily on the first talker event and closed again
 * when the state drops to 0.
 */
package com.JalsaNo.UI;

import android.app.Notification;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.JalsaNo.DB.CallLogDbAdapter;
import com.JalsaNo.KeepAlive.TCPKeekAliveService;
import com.JalsaNo.Main.AccessRight.UserAccessRightsProvider;
import com.JalsaNo.Main.AirplaneMode;
import com.JalsaNo.Main.CurrentTalkerRowData;
import com.JalsaNo.Main.MTConstants;
import com.JalsaNo.Main.MTController;
import com.JalsaNo.Main.MTService;
import com.JalsaNo.Main.JalsaNoMain;
import com.JalsaNo.Main.R;
import com.JalsaNo.Main.RowData;
import com.JalsaNo.Util.Log;
import com.JalsaNo.Util.MTJavaDialogInfo;
import com.JalsaNo.Util.MTJavaMessage;
import com.JalsaNo.Util.MTUtil;

/**
 * Instance fields hold per-object naming, while the public static fields are shared by every
 * instance and keep their values across callbacks until a later callback or onCallEnded overwrites
 * them.
 */
public class iprs_ui implements Iiprs_ui
{
	/**
	 * Set once by the constructor; every visible effect in this class is routed through it.
	 */
	MTController controller;
	/**
	 * Written only by iprs_ui_set_my_name, which leaves the previous value in place when given a
	 * null or empty name.
	 */
	private String myName;
	/**
	 * Holds the remote talker's id; iprs_ui_set_current_talker sets it to null while the local
	 * user talks, and onCallEnded also sets it to null.
	 */
	public static Long 		LastTalkerId =null;
	/**
	 * Empty string while the local user talks, null after onCallEnded, otherwise the last remote
	 * talker's name; the idle branch of iprs_ui_set_current_talker checks both null and length.
	 */
	public static String	LastTalker= null;
	/**
	 * Assigned before the switch in iprs_ui_set_state, so codes that make that method return false
	 * are still recorded here.
	 */
	public static int 		state; //State of the service
	private String callName;
	/**
	 * Display text for the last remote talker, possibly with a "[session]" suffix; it is preferred
	 * over LastTalker when talking stops and LastCallSessionType is 2.
	 */
	public static String LastCallTalkerName = null;
	public static Long LastCallSessionType = null;
	/**
	 * Rebuilt from an empty string by iprs_ui_call_modified and iprs_ui_set_incoming_call, then
	 * used as the text of notification 99.
	 */
	private String sessionTitle;
	/**
	 * Lets notification 99 be posted only on the first remote-talker event of a burst; the idle
	 * branch of iprs_ui_set_current_talker resets it to false.
	 */
	public static boolean isSomeoneTalking = false;
	/**
	 * LastSessionID, LastSessionTalkerID and LastinsertTime together suppress repeated call-log
	 * rows. A row is written only when the session or talker changed or at least 60000 ms passed
	 * since the last insert.
	 */
	public static long LastSessionID;
	public static long LastSessionTalkerID;
	public static long LastinsertTime=0;
	/**
	 * The constructor needs no other setup: the object only forwards to the controller, apart from
	 * the service flag set below.
	 */
	public iprs_ui(MTController controller){
		this.controller = controller;

		MTService.isServiceBindComplete = true;

	}
	
	/**
	 * Closes and drops the shared adapter, so the next talker event reopens it with whatever
	 * connection id is current at that time.
	 */
	private void NullifyCallLogDbAdapter(){
		if(MTService.callLogDbAdapter != null){
			MTService.callLogDbAdapter.close();
		}
		
		MTService.callLogDbAdapter = null;
	}
	
	/**
	 * Abort user alert.
	 */
	public void iprs_ui_abort_query_incoming_alert()
    {
		// Only IllegalArgumentException is caught; once one is thrown, the remaining cancel,
		// notify and lock steps are skipped.
		try{
			// The repeat tone is cancelled here only when the main singleton exists and its
			// call-log tab is open, or on the device class checked next, which also clears the
			// flag that iprs_ui_query_incoming_call(String) set to true.
			if (JalsaNoMain.getInstance() != null &&  JalsaNoMain.getInstance().isCalllogTabOpen())
				controller.cancelRepeatAlertTone();
			if (JalsaNoMain.isInricoScreenLessDevices()){
				controller.cancelRepeatAlertTone();
				controller.sendFlag(false);
			}

			controller.cancelVibrate();
			// The incoming-alert notification was posted under a different id on API 26 (O) and
			// later than on older releases, so the matching id must be cancelled.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
				controller.notificationBarCancel(108);
			} else {
				controller.notificationBarCancel(93);
			}
	        // The incoming notification is replaced by a missed-alert notification under id 97.
	        controller.notificationBar(97, R.drawable.missed_alert_notification, controller.getString(R.string.missed_alert), 17);

	        // Dialog 11 is the one opened by iprs_ui_query_incoming_call(String).
	        controller.removeDialog(11);

	        controller.lockScreen();
		}catch(IllegalArgumentException e){
			Log.e("PTT", iprs_ui.class.getSimpleName() + " " + e.getMessage());
		} 

    }
    
    /**
     * Unlike the alert variant, this one always cancels the repeat tone, posts a missed-call
     * notification and removes dialog 10, which iprs_ui_query_incoming_call(int, String) opens.
     */
    public void iprs_ui_abort_query_incoming_call()
    {
    	try{
    		controller.cancelRepeatAlertTone();
    		controller.cancelVibrate();
    		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
    			controller.notificationBarCancel(107);
    		} else {
    			controller.notificationBarCancel(93);
    		}
    		controller.notificationBar(97, R.drawable.missed_notification, controller.getString(R.string.missed_call), 17);
    		controller.removeDialog(10);
    		// Errors here are logged. Steps after the failing one are skipped.
    		controller.lockScreen();
    	}catch(IllegalArgumentException e){
    		Log.e("PTT", iprs_ui.class.getSimpleName() + " " + e.getMessage());
    		
    	}
    }
    
    /**
     * The VectorType argument is ignored; every history change triggers the same refresh with
     * false.
     */
    public void iprs_ui_call_history_changed(final int VectorType)
    {
        controller.refreshCallLog(false);    
    }

    /**
     * Session types 1, 2, 4, 6 and 7 show "<in_call_with> <name>" and store the name as the
     * current call text. Type 3 ignores the name and uses the ad hoc label with the text "adhoc".
     * Any other type leaves strCurrentCallText unchanged and shows the generic incoming text.
     * Example: type 2 with name "Ops" gives "<in_call_with> Ops".
     */
    public boolean iprs_ui_call_modified(int sessionType, String name)
    {
        sessionTitle = "";
        
        switch (sessionType) {
		case 1:
			JalsaNoMain.strCurrentCallText = name;
			sessionTitle = controller.getString(R.string.in_call_with)+" "+name;
			break;
		case 2:
			JalsaNoMain.strCurrentCallText = name;
			sessionTitle = controller.getString(R.string.in_call_with)+" "+name;
			break;
		case 3:
			JalsaNoMain.strCurrentCallText = "adhoc";
			sessionTitle = controller.getString(R.string.in_call_with)+" "+controller.getString(R.string.ESessionType_EST_ADHOC);
			break;
		case 4:
		    JalsaNoMain.strCurrentCallText = name;
			sessionTitle = controller.getString(R.string.in_call_with)+" "+name;
			break;
		case 6:
		case 7:
			JalsaNoMain.strCurrentCallText = name;
			sessionTitle = controller.getString(R.string.in_call_with)+" "+name;
			break;
		default:
			sessionTitle = controller.getString(R.string.incoming_call);
			break;
		}
               
        // Notification 99 is also rewritten by talker updates and cancelled by call failure and by
        // idle talker events.
        controller.UpdateCurrentCallName(sessionType, name);
        controller.notificationBar(99, R.drawable.active_call, sessionTitle ,0);
        	
		// Returns true for every session type.
		return true;
    }
    /**
     * Iprs_ui_close_service_discovery_alert.
     */
    public void iprs_ui_close_service_discovery_alert(){
    	// Clears the flag that iprs_ui_show_message sets for code 5 when the window has no focus,
    	// so a deferred service alert is dropped.
    	MTService.needToShowServiceAlert = false;
    	// Removes the dialog only when dialog 110, the one code 5 of iprs_ui_show_message opens,
    	// is the active one.
    	if(JalsaNoMain.getInstance() != null  && JalsaNoMain.getInstance().activeDialogID == 110 )
    	JalsaNoMain.getInstance().removeDialog(JalsaNoMain.getInstance().activeDialogID );
    }

	/**
	 * Ignores all four arguments and always returns false.
	 */
	@Override
	public boolean iprs_ui_contact_state_changed(int reason, int presence, int status, int privacy)
	{
		return false;
	}
	
	public void iprs_ui_contact_system_name(String oldName)
	{
        // The old name goes to the controller's temporary object before dialog 38 is opened; the
        // incoming-call dialogs use the same hand-off.
        controller.setTempObject(oldName);
		controller.showDialog(38);
	}
	
	public void iprs_ui_message_added(int messageType, final MTJavaMessage message)
	{
		// The lookup result must be a non-null MTJavaDialogInfo, otherwise the cast or the field
		// reads throw before the message reaches the controller.
		MTJavaDialogInfo dialogInfo = (MTJavaDialogInfo) controller.coreGetDialogInfo(messageType, JalsaNoMain.isArtSupported);
		message.dialogId = dialogInfo.mId;
		message.dialogName = dialogInfo.mDialogName;
		controller.message_added(messageType, message);
	}
	
	public void iprs_ui_message_bulk_read(int[] messageindexlist,int messageindexListCount)
	{
		// Bulk reads pass status 5 with the whole index array and its count.
		Log.v("PTT", "iprs_ui_message_bulk_read " + messageindexListCount + " : " + "Read");
		
		controller.updateMsgBulkStatus(5, messageindexlist, messageindexListCount);
	}
	
	/**
	 * The single-message callbacks differ only in the status code they pass: failed 1, sent 2,
	 * delivered 3, read 4.
	 */
	public void iprs_ui_message_delivered(final long messageIdx)
	{
		Log.v("PTT", messageIdx + " : " + "Delivered");
		controller.updateMsgStatus(3, messageIdx);
	}
	
	public void iprs_ui_message_failed(final long messageIdx)
	{
		Log.v("PTT", messageIdx + " : " + "Failed");
		controller.updateMsgStatus(1, messageIdx);
	}

	public void iprs_ui_message_read(final long messageIdx)
	{
		Log.v("PTT", messageIdx + " : " + "Read");
		controller.updateMsgStatus(4, messageIdx);
	}
	
	public void iprs_ui_message_sent(final long messageIdx)
	{
		Log.v("PTT", messageIdx + " : " + "Sent");
		controller.updateMsgStatus(2, messageIdx);
	}
	
	/**
	 * Session type 3 always uses the ad hoc group label and ignores the name. For other types a
	 * null or empty name falls back to the group label. Example: type 1 with name "" becomes
	 * "<query_incoming_call> <group label>?".
	 */
	public void iprs_ui_query_incoming_call(final int sessionType, String name)
	{
		if (sessionType  == 3){
			name= controller.getString(R.string.adhoc_group); 
		}else{
		    if (name == null ||name.equalsIgnoreCase("")){
		    	name= controller.getString(R.string.EGroupType_EGT_GROUP);
		    }
		}
		name = controller.getString(R.string.query_incoming_call)+" "+name+"?";
		
		boolean wasDialogClosed = false;
		// If another dialog was dismissed, dialog 10 is opened through a Handler on the calling
		// thread, which must have a Looper, instead of being opened immediately.
		wasDialogClosed = controller.cancelActiveDialog() ; 
		// The prompt text is stored before either path runs, so the delayed runnable sees the same
		// text.
		controller.setTempObject(name);
        if (wasDialogClosed)
        {
        		 	// Posting with a 50 ms delay makes the show run in a later message, after the
        		 	// dismissal above instead of in the same step.
        		 	new Handler().postDelayed(new Runnable() { 
        		 	public void run() { 
	        			controller.showDialog(10);
        		    }  
        		    }, 50L); 
       			
        }
        else
          {
        		 controller.showDialog(10);
          }
	}
	
	/**
	 * Shows the incoming alert query for the given sender.
	 * 
	 * @param name
	 *            String
	 */
	public void iprs_ui_query_incoming_call(String name)
	{
		 // This overload handles incoming alerts. Its prompt uses dialog 11, or tone, LED and flag
		 // output, instead of dialog 10.
		 Log.v("PTT", "iprs_ui_query_incoming_call is not finishing");
		 
		String alertText = controller.getString(R.string.query_incoming_alert)+" "+name+"?";
		
		// On the screen-less device classes and the model-string match, the sender's name is
		// spoken when the TTS preference is on, which defaults to true here.
		if (JalsaNoMain.isScreenLessDevices() || android.os.Build.MODEL.toLowerCase().contains("e880") || JalsaNoMain.isScreenLessWithLCDDevices() || JalsaNoMain.isInricoScreenLessDevices())
		{
			JalsaNoMain.speakOut(name, JalsaNoMain.sharedPreferences.getBoolean("text_to_speech_enable", true)); //If TTS is on, voice out the incoming sender name
			
			// The name is drawn on the LCD only if it passes the MTUtil checks; a name that fails
			// all three is only spoken.
			if (JalsaNoMain.isScreenLessWithLCDDevices() && (MTUtil.isValidNummbers(name) || MTUtil.isValid(name) || !MTUtil.isContainHebrew(name))) {
				
				controller.drawTextForLcdScreenWithDelay(JalsaNoMain.getInstance().getBaseContext(), 0, 20, 128, 20, 20,
						name, 16777215, 1, 0, 5000);
				
			}
		}
		boolean wasDialogClosed = false;
		wasDialogClosed = controller.cancelActiveDialog() ; 
		
		 controller.setTempObject(alertText);
	        // When a dialog was dismissed, the delayed path sends screen-less devices to
	        // avoidAlertMEFromScreenlessUI and opens dialog 11 for all other devices; its device
	        // test does not include the isInricoScreenLessDevices check.
	        if (wasDialogClosed)
	        	    new Handler().postDelayed(new Runnable() { 
	        		 	public void run() { 
	        		 		if(JalsaNoMain.isScreenLessDevices() || android.os.Build.MODEL.toLowerCase().contains("e880") || JalsaNoMain.isScreenLessWithLCDDevices()){
	        		 			if (JalsaNoMain.getInstance() != null)
	        		 				JalsaNoMain.getInstance().avoidAlertMEFromScreenlessUI();
    					}else{
    			        	controller.showDialog(11);
	        		 		}
	        		    }  
	        		    }, 50L); 
	        else
	        { 
				// On the immediate path these two device classes get no dialog; they get the flag,
				// repeat tone 9 and LED 108 instead, and iprs_ui_abort_query_incoming_alert undoes
				// the flag and tone for one of them.
				if(JalsaNoMain.isInricoScreenLessDevices() || JalsaNoMain.isScreenLessWithLCDDevices())
				{
					controller.sendFlag(true);
					JalsaNoMain.getInstance().repeatAlertTone(9);
					JalsaNoMain.getInstance().notificationLed(108, R.drawable.incoming_alert_notification);
				}
				else {
					controller.showDialog(11);
				}
	        }
	}
	 
	public void iprs_ui_query_incoming_contact_request(String name)
	{
		// The request is stored with the controller first, then shown as a notification built from
		// the name and the contactRequest text.
		controller.addContactRequest(name);
		controller.showCRNotification(R.drawable.active_call, name+" "+controller.getString(R.string.contactRequest) ,97, 10);
	}
	
	public void iprs_ui_resume(final int reason)
	{
		// Clears the PTT status text and rebuilds the tabs; only reason 0 also ends
		// synchronization.
		controller.setPTTStatusBar("");
		
		controller.initTabs();
		if (reason == 0)
			controller.EndSynchronization();
	}
	
	/**
	 * Handles four cases: the local user talking (isMe), a remote talker with a name, a remote
	 * talker known only by a positive id, and nobody talking. The first three update notification
	 * 99 and audio. The last stops audio and shows the most recent remembered talker name. When
	 * arg.isPttDisable is set, a call-log row is also written, subject to the 60-second
	 * de-duplication.
	 */
	public void iprs_ui_set_current_talker(final CurrentTalkerRowData arg, final boolean isMe)
	{
		Long talker_id = arg.getID();
		String talker_name = arg.getName();
		final String you_are_talking;
		// The adapter is opened lazily, using the main singleton as context or the service
		// instance if it is null, and keyed by the current TCP connection id as a string.
		if (MTService.callLogDbAdapter == null)
		{
			MTService.callLogDbAdapter = new CallLogDbAdapter((JalsaNoMain.getInstance()==null?MTService.theInst:JalsaNoMain.getInstance()), String.valueOf(TCPKeekAliveService.theTCPConnectionInfo.getID()));
			MTService.callLogDbAdapter.open();
		}
		if(MTService.isUserInEmergencyAndSpeaking())
		{
			controller.UpdateCurrentTalkerListenerAnimation(isMe);
		}
		// Local-user branch: the label gets a "[session]" suffix only for session type 2 with a
		// non-empty session name. Example: session "Ops" gives "<you_are_talking>[Ops]".
		if(isMe) //is me talking
		{
			you_are_talking=controller.getString(R.string.you_are_talking);
			if(arg.currentSessionType!=0 && arg.currentSessionType==2 && !TextUtils.isEmpty(arg.currentSessionName)){

				talker_name= you_are_talking+"[" + arg.currentSessionName + "]";
			}else{

				talker_name=you_are_talking;
			}

			controller.notificationBar(99, R.drawable.active_call, talker_name ,0);
			// LastTalkerId is set to null and LastTalker to "", so a later idle event finds no
			// remembered name and cancels notification 99 instead of showing an old talker.
			LastTalkerId = null;
			controller.ShowTalker(talker_name, arg.isAudioPacketEncrypted,true);
			// Cancel the pending scan list reselect alarm
			if (UserAccessRightsProvider.getMultiChannel().isMultiChannelAllowed()) {
				 MTService.iprs_ui_cancel_ui_alarm_call_back(28) ;
			}
			LastTalker = "";
			
			// For the local user the call id is 0 for type 3. For types 4, 6 and 7 it is the
			// talker id when that differs from the connection id, otherwise
			// MTService.mCurrentCallId. Every other type uses the session id. The row uses value 3
			// as its second argument, where remote rows use 1.
			if(arg.isPttDisable){
				long cid=0;
			              
				int sessionType=(int)arg.currentSessionType;
				Log.e("PTT", "call sessiontype isME:-"+sessionType);
				long TalkerID=TCPKeekAliveService.theTCPConnectionInfo.getID();
				long my=(long)talker_id;
				String cnametmp=JalsaNoMain.getInstance().getString(R.string.you_are_talking);
			 
				switch(sessionType)
				{
				case 3:
					cid=0;
					break;
				case 6:
				case 7:
				case 4:
					if(TalkerID!=(long)talker_id)
						cid=my;
					else
						cid=MTService.mCurrentCallId;
					break;
				default:
					cid=arg.currentSessionId;
					break;
				}
				// Example: a second event in the same session from the same talker 20000 ms later
				// writes nothing; the same event after 60000 ms writes a new row and resets the
				// timer.
				if(arg.currentSessionId != LastSessionID || LastSessionTalkerID!=TalkerID || (System.currentTimeMillis()-LastinsertTime)>=1*60*1000)
				{
					LastSessionID=arg.currentSessionId;
					LastSessionTalkerID=TalkerID;
					LastinsertTime=System.currentTimeMillis();
					MTService.callLogDbAdapter.insertCallLog(cid, 3, (int)arg.currentSessionType, cnametmp, TalkerID,-1, 2);
					controller.refreshCallLog(false);
				}
			}
		}
		else
		{//me is not talking
			String eztalkerName = null;
	
			// Named remote talker: LastTalker, LastTalkerId, LastCallSessionType and
			// LastCallTalkerName are all refreshed here for use by the idle branch.
			if (talker_name.length() > 0)
			{
				if (UserAccessRightsProvider.getMultiChannel().isMultiChannelAllowed()) {
					 MTService.iprs_ui_cancel_ui_alarm_call_back(28) ;
				}
				eztalkerName = talker_name;
				// Session types 1, 2 and 4 with a session name add a "[session]" suffix to both
				// the displayed and the remembered name, and select that session in the scan list.
				if (arg.currentSessionType!=0 && (arg.currentSessionType==2 || arg.currentSessionType==1 || arg.currentSessionType==4)&& !TextUtils.isEmpty(arg.currentSessionName)){
					eztalkerName = talker_name+"[" + arg.currentSessionName + "]";
					controller.setCurrentSelectedRadioInScanList(arg.currentSessionId);
					LastCallTalkerName=eztalkerName;
				}else if (arg.currentSessionType == 10){
		               LastCallTalkerName = talker_name+"[ "+ JalsaNoMain.getInstance().getResources().getString(R.string.group_broadcast)+"]";
		               eztalkerName =talker_name;
				}else if (arg.currentSessionType == 11){
		               LastCallTalkerName = talker_name+"[ "+ JalsaNoMain.getInstance().getResources().getString(R.string.organization_broadcast)+"]";
		               eztalkerName =talker_name;
				}
				else
				{
					LastCallTalkerName = talker_name;
				}
				// Only the first remote event while isSomeoneTalking is false posts notification
				// 99; later events in the same burst leave it as it is.
				if(!isSomeoneTalking){
					controller.notificationBar(99, R.drawable.active_call, LastCallTalkerName ,0);
				}
				LastCallSessionType = arg.currentSessionType;
				LastTalkerId = talker_id;
				LastTalker = talker_name;
				isSomeoneTalking = true;
				
				controller.clearSelectionForAccessRight(false);
				controller.startAudioPlay();
				if(!JalsaNoMain.isSonimXp5Device())
					controller.showPriorityButton(true);
				// The LCD shows the talker only when PTT is not enabled in the core and the name
				// passes the MTUtil checks.
				if (JalsaNoMain.isScreenLessWithLCDDevices() && (MTUtil.isValidNummbers(LastTalker) || MTUtil.isValid(LastTalker) || !MTUtil.isContainHebrew(LastTalker)) && !JalsaNoMain.getInstance().coreIsPttEnabled()){
					
					controller.drawTextForLcdScreenWithDelay(JalsaNoMain.getInstance().getBaseContext(), 0, 20, 128, 20, 20,
							LastTalker, 16777215, 1, 0, 5000);
				}
				// Remote rows choose the call id differently from the local-user branch: 0 for
				// type 3, the talker id for types 6 and 7, MTService.mCurrentCallId for type 4,
				// otherwise the session id.
				if(arg.isPttDisable){
					long cid=0;        
					int sessionType=(int)arg.currentSessionType;		              
					Log.e("sss", "call sessiontype :-"+sessionType);
					      
					switch(sessionType)
					{
					case 3:
						// For type 3 the talker id is removed and appended again, so it appears
						// once, at the end of callprio.
						if(JalsaNoMain.callprio.contains(talker_id))
							JalsaNoMain.callprio.remove(talker_id); 
						JalsaNoMain.callprio.add(talker_id);   // To avoid duplicate call IDs
						cid=0;
						break;
					case 6:
					case 7:
						cid=talker_id;
						break;
					case 4:
						cid=MTService.mCurrentCallId;
						break;
					default: 
						cid=arg.currentSessionId;
						break;
					}
					if(arg.currentSessionId != LastSessionID || LastSessionTalkerID!=talker_id || (System.currentTimeMillis()-LastinsertTime)>=1*60*1000)
					{
						LastSessionID=arg.currentSessionId;
						LastSessionTalkerID=talker_id;
						LastinsertTime=System.currentTimeMillis();
						MTService.callLogDbAdapter.insertCallLog(cid, 1, (int)arg.currentSessionType, talker_name, talker_id,-1, 2);
						controller.refreshCallLog(false);  
					}
				}  
		
			}
			else if(talker_id != null && talker_id > 0)
			{
				// Id-only talker: notification 99 is posted with null text and LastTalker is not
				// changed, so the LCD shows the name remembered from an earlier event.
				if (UserAccessRightsProvider.getMultiChannel().isMultiChannelAllowed()) {
					 MTService.iprs_ui_cancel_ui_alarm_call_back(28) ;
				}
				if(!isSomeoneTalking){
					controller.notificationBar(99, R.drawable.active_call, null,0);
				}
				LastTalkerId = talker_id;
				isSomeoneTalking = true;
				controller.clearSelectionForAccessRight(false);
				controller.startAudioPlay();
				if (JalsaNoMain.isScreenLessWithLCDDevices() && (MTUtil.isValidNummbers(LastTalker) || MTUtil.isValid(LastTalker) || !MTUtil.isContainHebrew(LastTalker))){
					
					controller.drawTextForLcdScreenWithDelay(JalsaNoMain.getInstance().getBaseContext(), 0, 20, 128, 20, 20,
							LastTalker, 16777215, 1, 0, 5000);
				}
			}
			else
			{
				// Idle branch: when multi-channel is allowed and the server approved the session,
				// alarm 28 is started with the preference value in seconds times 1000. Example: 30
				// gives 30000 ms. The same alarm is cancelled again by the next talker event.
				controller.notificationBarCancel(99);
				isSomeoneTalking = false;
				if (JalsaNoMain.getInstance() != null
						&& JalsaNoMain.sharedPreferences != null
						&& UserAccessRightsProvider.getMultiChannel()
								.isMultiChannelAllowed()
						&& MTService.isApprovedByServer) {
					int reselectDrcInScanlistInterval = JalsaNoMain.sharedPreferences
							.getInt("privateIdleTOWithinInterval",
									MTService.privateCallTimeOutMax);
					Log.v("PTT", "reselectDrcInScanlistInterval : "
							+ reselectDrcInScanlistInterval);
					MTService.iprs_ui_start_ui_alarm_call_back(
							28,
							reselectDrcInScanlistInterval * 1000, 0, false);
				}
				// The name to show is chosen in this order: the suffixed name for a type-2
				// session, then LastTalker, then the contact name or numeric text for
				// LastTalkerId. If none of these exist, the notification is cancelled and an empty
				// name is shown.
				if (LastTalker != null && LastTalker.length() > 0 && LastCallSessionType != null &&LastCallSessionType == 2 && LastCallTalkerName != null  && LastCallTalkerName.length() > 0 )
					eztalkerName = LastCallTalkerName;
				else if (LastTalker != null && LastTalker.length() > 0)
					eztalkerName = LastTalker;
				else if (LastTalkerId != null && LastTalkerId > 0)
					eztalkerName = LastTalkerId > 0 && controller.getContactNameFromId(LastTalkerId)!=null?
							controller.getContactNameFromId(LastTalkerId): String.valueOf(LastTalkerId);
				else
					controller.notificationBarCancel(99);
		
				controller.stopAudioPlay();
			}
			// A null name becomes "" before it is passed on, with isMe false for every non-local
			// case.
			controller.ShowTalker(eztalkerName==null?"":eztalkerName, arg.isAudioPacketEncrypted,false);
		}
	}
	
	/**
	 * Types 6 and 7 show "<in_call_with>:<name>", type 3 shows the ad hoc label and sets "adhoc",
	 * types 1, 2 and 4 show "<name> <group label>", and any other type shows the generic incoming
	 * text.
	 */
	public boolean iprs_ui_set_incoming_call(int sessionType, String name)
	{		
		sessionTitle = "";
		
		switch (sessionType) {
		case 6:
		case 7:
			sessionTitle = controller.getString(R.string.in_call_with) +":" + name;
			break;
		case 3:
			sessionTitle = controller.getString(R.string.in_call_with) +" "+controller.getString(R.string.ESessionType_EST_ADHOC);
			JalsaNoMain.strCurrentCallText = "adhoc";
			break;
		case 1:
		case 2:
		case 4:
			sessionTitle = name +" "+controller.getString(R.string.EGroupType_EGT_GROUP);
			break;
		default:
			sessionTitle = controller.getString(R.string.incoming_call);
			break;
		}
		// Bring to FG
		
		if(JalsaNoMain.getInstance() != null && !MTUtil.isGSmCallInProgress(JalsaNoMain.getInstance()) 
				&& !MTUtil.isGSmCallRinging(JalsaNoMain.getInstance()))
		
		if(JalsaNoMain.sharedPreferences!=null && JalsaNoMain.sharedPreferences.getBoolean("bringAppToFGButton", true) && sessionType!= 2) {
			// Foreground logic runs only when the main singleton exists and no GSM call is in
			// progress or ringing. With the preference on, which defaults to true, every type
			// except 2 is brought forward; otherwise only types 6 and 7 are. Example: preference
			// off and type 7 brings the app to the foreground, preference on and type 2 does not.
			Log.v("PTT", "IPRS_UI->Set Incoming Call bring to FG when session type" +sessionType);
			controller.bringToForeground();
		}
		else if (sessionType == 7  || sessionType == 6     ){
			Log.v("PTT", "IPRS_UI->Set Incoming Call bring to FG when session type" +sessionType);
			controller.bringToForeground();
		}
		
		controller.UpdateCurrentCallName(sessionType, name);
		// Type 2 never posts notification 99 from this method.
		if(sessionType != 2)
			controller.notificationBar(99, R.drawable.active_call, sessionTitle ,0);      
		
		controller.onCallStarted(sessionType, false);
		return true;
	}
	
	@Override
	public boolean iprs_ui_set_my_name(String name)
	{
		// Accepts only non-null, non-empty names and reports through the return value whether the
		// name was stored.
		if (name != null && name.length() > 0)
		{
			myName = name;
			return true;
		}
		return false;
	}
	
	public boolean iprs_ui_set_originate_call(int callType, String name)
	{
		callName = name;
		boolean isDefaultGroup = false;
		// The comparison ignores case, so "<DEFAULT>" also counts as the default group; a null
		// name throws here before any controller call.
		if (name.equalsIgnoreCase("<default>"))
			isDefaultGroup = true;
		
		
		controller.UpdateCurrentCallName(callType, name);
		
		
		controller.onCallStarted(callType, isDefaultGroup);
		
		return true;
	}
	
	public boolean iprs_ui_set_originate_call_failed(int reason)
	{
		// Reasons 0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 11 and 13 map to a toast and UI event 9. Any
		// other reason, such as 4 or 12, shows nothing, yet the cleanup below still ends the call.
		Log.v("PTT", "iprs_ui_set_originate_call_failed with"+reason);
		int resId = -1;
		switch(reason)
		{
		case 0:
			// Reason 0 is spoken on screen-less devices and on the model match, and on LCD devices
			// only when the network is available and the radio-group list is non-empty.
			if (JalsaNoMain.getRadioGroupsVector() != null 
					&& (JalsaNoMain.isScreenLessDevices() || android.os.Build.MODEL.toLowerCase().contains("e880")
							|| (JalsaNoMain.isScreenLessWithLCDDevices() && JalsaNoMain.getInstance().isNetworkAvailable() && !JalsaNoMain.getRadioGroupsVector().isEmpty()))){
				JalsaNoMain.speakOut(controller.getString(R.string.ECallFailReason_CALL_FAILED_UNKNOWN_REASON), JalsaNoMain.sharedPreferences.getBoolean("text_to_speech_enable", false));
				if (JalsaNoMain.isScreenLessWithLCDDevices() && JalsaNoMain.getRadioGroupsVector().isEmpty()){
					JalsaNoMain.getInstance();
					JalsaNoMain.drawTextForLcdScreen(JalsaNoMain.getInstance(), 0, 20, 128, 20, 20,
							controller.getString(R.string.ECallFailReason_CALL_FAILED_UNKNOWN_REASON), 16777215, 1, 0);				
				}
			}
					
			resId = R.string.ECallFailReason_CALL_FAILED_UNKNOWN_REASON;
			break;            
		case 7:
			// Reason 7 is spoken on all three screen-less checks and also drawn on the LCD for
			// that device class.
			if (JalsaNoMain.isScreenLessDevices() || android.os.Build.MODEL.toLowerCase().contains("e880") || JalsaNoMain.isScreenLessWithLCDDevices())
			{
				JalsaNoMain.speakOut(controller.getString(R.string.ECallFailReason_CALL_FAILED_USER_UNAVAILABLE), JalsaNoMain.sharedPreferences.getBoolean("text_to_speech_enable", false));
				if (JalsaNoMain.isScreenLessWithLCDDevices()){
					
					controller.drawTextForLcdScreenWithDelay(JalsaNoMain.getInstance().getBaseContext(), 0, 20, 128, 20, 20,
							controller.getString(R.string.ECallFailReason_CALL_FAILED_USER_UNAVAILABLE), 16777215, 1, 0, 5000);
				}
			}
			
			resId = R.string.ECallFailReason_CALL_FAILED_USER_UNAVAILABLE;
			break;
		case 1:
			resId = R.string.ECallFailReason_CALL_FAILED_ORIGINATION_ABORTED;
			break;
		case 2:
			resId = R.string.ECallFailReason_CALL_FAILED_INVALID_NUMBER;
			break;
		case 3:
			resId = R.string.ECallFailReason_CALL_FAILED_OWN_NUMBER;
			break;
		case 5:
			resId = R.string.ECallFailReason_CALL_FAILED_NO_PERMISSION;
			break;
		case 6:
			resId = R.string.ECallFailReason_CALL_FAILED_NO_CREDIT;
			break;
		case 8:
			resId = R.string.ECallFailReason_CALL_FAILED_GROUP_UNAVAILABLE;
			break;
		case 9:
			resId = R.string.ECallFailReason_CALL_FAILED_SERVER_CONFIG;
			break;
		case 10:
			resId = R.string.ECallFailReason_CALL_FAILED_NO_VOCODER;
			break;
		case 13:
			resId = R.string.ECallFailReason_CALL_FAILED_NOT_A_MEMBER;
			break;
		case 11:
			resId = R.string.UIM_CONTACT_IN_ANOTHER_CALL;
			break;
		default:
			break;
		}
		if (resId != -1)
		{
			controller.makeText(resId, Toast.LENGTH_LONG);
			controller.onUIEvent(9, 0);
		}
		
		// Cleanup runs for every reason: clear the call name, end the call, reset the displayed
		// call name and status text, and cancel notification 99.
		callName = null;
		
		controller.onCallEnded(reason);
		controller.UpdateCurrentCallName(R.string.UIM_NO_SESSION);
		controller.setPTTStatusBar("");
		controller.notificationBarCancel(99);
  		return true;
	}
	
	 @Override
	 public boolean iprs_ui_set_state(int state)
	    {  	 
	    	// Every handled state ends by posting notification 98 with the chosen icon and text as
	    	// an ongoing event. State 2 returns true early and cancels that notification instead;
	    	// unknown states return false with the progress hidden.
	    	Log.v("PTT", this.getClass().getSimpleName()+" iprs_ui_set_state state="+state);
	    	iprs_ui.state = state;
	    	int resId = R.string.UI_STATE_CONNECTED_SYNC;
			int icon;
			// Both progress flags are reset before the switch; only state 5 sets the connection
			// flag back to true.
			JalsaNoMain.isConnectionInProgress = false;
			// Created on the calling thread, so that thread needs a Looper. States 3, 4 and 5 use
			// it to delay their progress update by 100 ms on devices where isDeviceReuireDelay is
			// true.
			Handler handle = new Handler();
			JalsaNoMain.isPresenceChangeinProgress = false;
			
			switch (state) {
			case 0:
				resId = R.string.UI_STATE_OFFLINE;
				icon  =  R.drawable.offline_notification;
				controller.restartOnOffline();				
				// Going offline closes the shared call-log adapter, so the next talker event
				// reopens it for the connection id that is current then.
				NullifyCallLogDbAdapter();
				break;
			case 8:
				
				controller.showSignInProgress(false,true);
				icon = R.drawable.busy_notification;
				resId = R.string.UI_STATE_CONNECTED_DND;	
				controller.restoreUIState();
				break;
				
			case 1:
				// Any exception from cancelling the tone or vibration is logged, and the
				// disconnecting text and icon are still applied.
				try {
					controller.cancelRepeatAlertTone();
					controller.cancelVibrate();
				} catch (Exception e) {
					Log.e("PTT", iprs_ui.class.getSimpleName() + " " + e.getMessage());
				}
				if (JalsaNoMain.isScreenLessDevices() || android.os.Build.MODEL.toLowerCase().contains("e880") || JalsaNoMain.isScreenLessWithLCDDevices()){ 
					
					// The disconnecting text is spoken only at login stage NO_LOGIN or
					// LOGIN_COMPLETED, but the LCD line is drawn whatever the stage.
					if ((JalsaNoMain.LOGIN_STAGE == MTConstants.LoginStage.NO_LOGIN) 
							|| (JalsaNoMain.LOGIN_STAGE== MTConstants.LoginStage.LOGIN_COMPLETED)){
						    JalsaNoMain.speakOut(controller.getString(R.string.UI_STATE_DISCONNECTING), JalsaNoMain.sharedPreferences.getBoolean("text_to_speech_enable", false));
					}
			    if (JalsaNoMain.isScreenLessWithLCDDevices()){
					    JalsaNoMain.drawTextForLcdScreen(JalsaNoMain.getInstance().getBaseContext(), 0, 20, 128, 20, 20,
						controller.getString(R.string.UI_STATE_DISCONNECTING), 16777215, 1, 0);				
			            } 
				  }
				resId = R.string.UI_STATE_DISCONNECTING;
				icon  = R.drawable.disconnecting;
				break;
			case 2:
                controller.showSignInProgress(false,false);
                controller.notificationBarCancel(98);			
				return true;
				
			case 3:
				resId = R.string.UI_STATE_ACQUIRING_NETWORK;
					
					// On devices where isDeviceReuireDelay is false the progress is shown at once;
					// otherwise the same call is posted 100 ms later.
					if(!JalsaNoMain.isDeviceReuireDelay())
					{
						controller.showSignInProgress(true,false);
					}
					else
					{
					handle.postDelayed(new Runnable(){
						public void run() {
							controller.showSignInProgress(true,false);
						}				
					
				},100);
			}
					icon = R.drawable.connecting;
				break;
				
			case 7:
	            controller.showSignInProgress(false,true);
	            controller.restoreUIState();
				if(JalsaNoMain.isScreenLessWithLCDDevices())
				{
					JalsaNoMain.speakOut((controller.getString(R.string.UI_STATE_CONNECTED_PAGE_ME)), JalsaNoMain.sharedPreferences.getBoolean("text_to_speech_enable", false));
					controller.drawTextForLcdScreenWithDelay(JalsaNoMain.getInstance().getBaseContext(), 0, 20, 128, 20, 20,
							 controller.getString(R.string.UI_STATE_CONNECTED_PAGE_ME), 16777215, 1, 0,5000);
				}
				resId = R.string.UI_STATE_CONNECTED_PAGE_ME;
				icon = R.drawable.pageme_notification;
				break;
			case 6:
				controller.showSignInProgress(false, true);
				icon =  R.drawable.online_notification;
				
						controller.restoreUIState();
						if(JalsaNoMain.isScreenLessWithLCDDevices())
						{
							try
							{
							if (JalsaNoMain.getRadioGroupsVector() != null 
									&& !JalsaNoMain.getRadioGroupsVector().isEmpty())
							{
							// A slot of -1 falls back to the first group. The line is the 1-based
							// position and the group name, so slot 2 is drawn as "3 <name>". A
							// slot past the end of the list throws, and the catch below logs it.
							int pos = JalsaNoMain.getSelectedSlot(JalsaNoMain.getInstance().getBaseContext());
							//If group is not selected, selected group will be of first position
							if (pos == -1)
								pos = 0;

							JalsaNoMain.getInstance();
							JalsaNoMain.drawTextForLcdScreen(JalsaNoMain.getInstance().getBaseContext(), 0, 20, 128, 20, 20,
									String.valueOf(pos+1)+" "+((RowData)JalsaNoMain.getRadioGroupsVector().get(pos)).getName(),
									16777215, 1, 0);	
							}
							else
							{
								Log.d("PTT", "UI state Online, group is null");
								JalsaNoMain.getInstance();
								JalsaNoMain.drawTextForLcdScreen(JalsaNoMain.getInstance().getBaseContext(), 0, 20, 128, 20, 20,
												controller.getString(R.string.no_groups), 
												16777215, 1, 0);
							}
							}
							catch(Exception e)
							{
								Log.e("PTT", e.getMessage());
							}
					}
					    resId = R.string.UI_STATE_CONNECTED_ONLINE;
				break;
			case 5:
				icon = R.drawable.sync;
				// Only this state sets isConnectionInProgress back to true, and it marks core
				// sign-in as successful so no new sign-in is requested after the connection.
				JalsaNoMain.isConnectionInProgress = true;//Core Signin Completed

				resId =R.string.UI_STATE_CONNECTED_SYNC;
				MTService.isCoreSigninSuccess = true;
				MTService.setNeedToSignInAfterConnected(false);
				if(!JalsaNoMain.isDeviceReuireDelay())
				{
					controller.showSignInProgress(false,false);
				}
				else
				{
				handle.postDelayed(new Runnable(){
					public void run() {
						controller.showSignInProgress(false,false);
					}				
				
			},100);
		}
			break;
			case 4:	
					if(!JalsaNoMain.isDeviceReuireDelay())
					{
						controller.showSignInProgress(true,false);
					}
					else
					{
					handle.postDelayed(new Runnable(){
						public void run() {
							controller.showSignInProgress(true,false);
						}				
					
				},100);
			}
					
				if (JalsaNoMain.isScreenLessWithLCDDevices()){
					 
					  Log.d("PTT", "UI State, conection to server");
					    JalsaNoMain.drawTextForLcdScreen(JalsaNoMain.getInstance().getBaseContext(), 0, 20, 128, 20, 20,
						controller.getString(R.string.UI_STATE_CONNECTED_SYNC), 16777215, 1, 0);				
			            }  		
				resId = R.string.UI_STATE_CONNECTING;
				icon = R.drawable.connecting;
				break;
			case 9:
				controller.showSignInProgress(false,false);
					
				if (JalsaNoMain.isScreenLessDevices() || android.os.Build.MODEL.toLowerCase().contains("e880") || JalsaNoMain.isScreenLessWithLCDDevices())
				{

					// Unlike the other states, this speech uses a TTS default of true.
					JalsaNoMain.speakOut(controller.getString(R.string.UI_STATE_ERROR_NO_NETWORK), JalsaNoMain.sharedPreferences.getBoolean("text_to_speech_enable", true));
						
					if (JalsaNoMain.isScreenLessWithLCDDevices() ){
			                JalsaNoMain.drawTextForLcdScreen(JalsaNoMain.getInstance().getBaseContext(), 0, 20, 128, 20, 20,
							controller.getString(R.string.UI_STATE_ERROR_NO_NETWORK), 16777215, 1, 0);				
						    }
				          }	
				
			
				resId = R.string.UI_STATE_ERROR_NO_NETWORK;
				icon = R.drawable.no_network;
				
				
				 // When any of the three airplane checks passes and airplane mode is on, only
				 // airplane mode is toggled and the UI is not forced offline. With airplane mode
				 // off, data mode is toggled and the UI is forced offline. Without any of the
				 // checks, the UI is just forced offline.
				 if(AirplaneMode.isWithAirplaneAndInstaller() || AirplaneMode.isWithAirplaneForSonimDevices() || AirplaneMode.isCyrusHasFW(JalsaNoMain.getInstance().getBaseContext()))
					{
					 AirplaneMode Obj = new AirplaneMode(); 
					 Log.d("PTT", "No NetWork is Airplane mode status? ");
					 if(Obj.IsAirModeOn(JalsaNoMain.getInstance().getBaseContext()))
 					 {
					   JalsaNoMain.getInstance().toggleAirplaneMode();
			         }
 				 
				     else
				     {
					
					   JalsaNoMain.getInstance().toggleDataMode(JalsaNoMain.getInstance().getBaseContext());
					   Log.d("PTT", "No NetWork, change Data");
					    controller.forceUIOffline();
				      }
 				 
					}
					 
					
				else
				   {
					controller.forceUIOffline();
			        }
			
				break;
			case 10:
                // No-service hides the progress, voices or draws the text on screen-less devices,
                // then always forces the UI offline.
                controller.showSignInProgress(false,false);				
				if (JalsaNoMain.isScreenLessDevices() || android.os.Build.MODEL.toLowerCase().contains("e880") || JalsaNoMain.isScreenLessWithLCDDevices())
				{ 
					JalsaNoMain.speakOut(controller.getString(R.string.UI_STATE_ERROR_NO_SERVICE), JalsaNoMain.sharedPreferences.getBoolean("text_to_speech_enable", false));
					if (JalsaNoMain.isScreenLessWithLCDDevices()){
		                JalsaNoMain.drawTextForLcdScreen(JalsaNoMain.getInstance().getBaseContext(), 0, 20, 128, 20, 20,
						controller.getString(R.string.UI_STATE_ERROR_NO_SERVICE), 16777215, 1, 0);				
					    }
				 }
				
				controller.forceUIOffline();
				resId = R.string.UI_STATE_ERROR_NO_SERVICE;
				icon = R.drawable.no_service;
			
				break;	
			default:
                controller.showSignInProgress(false,false);				
				return false;
			}
			// FLAG_ONGOING_EVENT keeps the state notification from being swiped away by the user.
			controller.notificationBar(98, icon, controller.getString(resId), Notification.FLAG_ONGOING_EVENT);
			return true;
			
	    }

	/**
	 * 
	 * @param messageCode
	 *            int
	 * @return boolean
	 */
	@Override
	public boolean iprs_ui_show_brief_message(final int messageCode)
	{
		// Every listed case overwrites this initial value; unknown codes return false with no
		// toast. Codes 32 to 35 get an "<access text> <not_allowed>" toast, code 30 handles its
		// own output, and all other known codes get a long toast of their string.
		int resId = R.string.UIM_CONTACT_UNAVAILABLE;
		switch (messageCode)
		{
		case 0:
			resId = R.string.UIM_GENERAL_ERROR;
			break;
		case 1:
			resId = R.string.UIM_BAD_DEFAULT_GROUP;
			break;

		case 2:
			resId = R.string.UIM_CONTACT_OFFLINE;
			break;
		case 3:
			resId = R.string.UIM_BAD_PTT;
			break;
		case 4:
			resId = R.string.UIM_NO_ADD_CONTACT;
			break;
		case 5:
			resId = R.string.UIM_NO_EDIT_CONTACT;
			break;
		case 6:
			resId = R.string.UIM_NO_REMOVE_CONTACT;
			break;
		case 7:
			resId = R.string.UIM_CONTACT_NOT_FOUND;
			break;
		case 8:
			resId = R.string.UIM_ADD_OWN_ID;
			break;
			case 9:
				resId = R.string.UIM_CONTACT_ALREADY_EXISTS;
				break;
		case 10:
			resId = R.string.UIM_NO_ADD_GROUP;
			break;
		case 11:
			resId = R.string.UIM_NO_EDIT_GROUP;
			break;
		case 12:

			resId = R.string.UIM_NO_REMOVE_GROUP;
			break;
			case 13:
				// Resets the flag on the main class before the "group already exists" toast.
				JalsaNoMain.isGroupAddedMessageShown=false;
				resId = R.string.UIM_GROUP_ALREADY_EXISTS;
				break;
		case 14:
			resId = R.string.UIM_INVALID_ID_ENTERED;
			break;
		case 15:
			resId = R.string.UIM_NO_CREDIT;
			break;
		case 16:
			resId = R.string.UIM_INVALID_CHARACTERS;
			break;
		case 17:
			// Marks that no session is active before showing the no-session toast.
			JalsaNoMain.isNoSessionActive = true;
			resId = R.string.UIM_NO_SESSION;
			break;
		case 18:
			resId = R.string.UIM_NO_PERMISSION;
			break;
		case 19:
			resId = R.string.UIM_NOT_SUPPORTED;
			break;
		case 21:
		case 41:
			resId = R.string.UIM_NO_SEND_TEXT_MESSAGE;
			break;
		case 20:
		{
			// Voice out "contact unavailable" on screen-less devices
			if (JalsaNoMain.isScreenLessDevices() || android.os.Build.MODEL.toLowerCase().contains("e880") || JalsaNoMain.isScreenLessWithLCDDevices()) 
			{
				// Code 20 is also spoken on screen-less devices and drawn on the LCD only when the
				// string passes the MTUtil checks.
				JalsaNoMain.speakOut(controller.getString(R.string.UIM_CONTACT_UNAVAILABLE), JalsaNoMain.sharedPreferences.getBoolean("text_to_speech_enable", false));
				
				if (JalsaNoMain.isScreenLessWithLCDDevices() && (MTUtil.isValidNummbers(controller.getString(R.string.UIM_CONTACT_UNAVAILABLE)) || MTUtil.isValid(controller.getString(R.string.UIM_CONTACT_UNAVAILABLE))))
				{
					
					controller.drawTextForLcdScreenWithDelay(JalsaNoMain.getInstance().getBaseContext(), 0, 20, 128, 20, 20,
							controller.getString(R.string.UIM_CONTACT_UNAVAILABLE), 16777215, 1, 0, 5000);
					
				}
			}

			resId = R.string.UIM_CONTACT_UNAVAILABLE;
		}
			break;
		case 22:
			resId = R.string.UIM_NOT_SUPPORTED_BY_RECIPIENTS;
			break;
		case 24:
           resId = R.string.UIM_NO_ADD_GROUP_MAX_LIMIT;
           break;
         case 25:
           resId = R.string.UIM_NO_ADD_MEMBER_MAX_LIMIT;
           break;      
         case 26:
           resId = R.string.UIM_SELECT_CONTACT_MAX_LIMIT;
           break;
         case 27:
          resId = R.string.UIM_NO_PERMISSION_OCL_CONTACT;
          break;           
         case 28:
           // The contact list is refreshed before the success toast, and only when the main
           // singleton exists.
           if (JalsaNoMain.getInstance() != null)
             JalsaNoMain.getInstance().updateContactVector();
           resId = R.string.add_new_contact_success_msg;
           break;
         case 29:
			resId = R.string.UIM_NO_CALL_TO_REPEAT;
			break;
		case 30:
			controller.showSignInProgress(false, false);
			controller.makeText(controller.getString(R.string.web_service_error), 10000);
			// Each web-service error raises MTService.SigninRetrive. Example: the third error
			// (counter 3) stops retrying and opens dialog 121 if the user logged in before, or
			// resets the counter to 0 and returns to login. Errors one and two move to the next
			// server address, sign in again and change the login.
			MTService.SigninRetrive++;
			if (MTService.SigninRetrive > 2) {
				if (JalsaNoMain.isPreviouslyLogedIn()) {
					controller.showDialog(121);

				} else {
					MTService.SigninRetrive = 0;
					controller.changeLogin();
				}
				return true;
			}
			MTService.getNextServerIp();
			MTService.theInst.doSignIn();
			controller.changeLogin();
			return true;
		case 31:
			resId = R.string.group_permission_denied;
			// Codes 31 to 35 clear the access-right selection with true; 32 to 35 then leave
			// through the second switch.
			controller.clearSelectionForAccessRight(true);
			break;
		case 32:
			resId = R.string.access_denied_adhoc;
			controller.clearSelectionForAccessRight(true);
			break;
     case 33:
      resId = R.string.access_denied_radio;
			controller.clearSelectionForAccessRight(true);
			break;
     case 34:
      resId = R.string.access_denied_private;
			controller.clearSelectionForAccessRight(true);
			break;
     case 35:
      resId = R.string.access_denied_pgroup;
			controller.clearSelectionForAccessRight(true);
			break;	
     case 37:
			resId = R.string.sos_not_supported;
			break;
         case 38:
           resId = R.string.UIM_GROUP_EDITED_SUCCESSFULLY;
           break;
         case 39:
           resId = R.string.UIM_TOO_MANY_GROUPS_FOR_USER;
           break;
         case 40:
           resId = R.string.UIM_TOO_MANY_USERS_IN_GROUP;
           break;  
		default:
			
			return false;
			
		}
		switch (messageCode) {
			case 34:
			case 35:
			case 32:
			case 33:
				// Example: code 33 shows "<access_denied_radio> <not_allowed>" and returns before
				// the generic toast.
				String toast  = controller.getString(resId)
						+" " + controller.getString(R.string.not_allowed);
				controller.makeText(toast, Toast.LENGTH_LONG);
				return true;
		}
		
		// Only the cancelDialogForPending call depends on code 2; the toast on the next line runs
		// for every code that reaches this point.
		if (messageCode == 2) 
			controller.cancelDialogForPending();
			
			controller.makeText(controller.getString(resId), Toast.LENGTH_LONG);
			
		return true;
	}

	/**
	 * Iprs_ui_show_denial_reason.
	 * 
	 * @param reason
	 *            int
	 * @return boolean
	 */
	public boolean iprs_ui_show_denial_reason(final int reason)
	{
		// Reasons 0, 11, 12 and any unlisted value fall back to the "none" text.
		int message = R.string.EDenialReason_edrNone;

		// Reason 13 is only shown when sign in was started with the sign in button
		switch (reason)
		{
		case 1:
			message = R.string.EDenialReason_edrWrongVersion;
			break;
		case 2:
			message = R.string.EDenialReason_edrUnrecognized;
			break;
		case 3:
			message = R.string.EDenialReason_edrUnknownNetwork;
			break;
		case 4:
			message = R.string.EDenialReason_edrOutOfSync;
			break;
		case 5:
			message = R.string.EDenialReason_edrInvalidParams;
			break;
		case 6:
			message = R.string.EDenialReason_edrTransientAuthError;
			break;
		case 7:
			message = R.string.EDenialReason_edrAuthError;
			break;
		case 8:
			message = R.string.EDenialReason_edrCreditError;
			break;
		case 9:
			message = R.string.EDenialReason_edrServerError;
			break;
		case 10:
			message = R.string.EDenialReason_edrNatAddress;
			break;
		case 13:
			message = R.string.EDenialReason_edrWrongIMSI;
			break;
		default:
			message = R.string.EDenialReason_edrNone;
			break;
		}

	
		// Reason 13 shows its toast only when isSignInButtonPress is true; all other reasons
		// always show theirs, and progress is hidden in every case.
		if (!(JalsaNoMain.isSignInButtonPress == false && reason == 13))		
			controller.makeText(controller.getString(message), Toast.LENGTH_LONG);
		controller.showSignInProgress(false, false);
		return true;
	}

	/**
	 * Iprs_ui_show_message.
	 * 
	 * @param messageCode
	 *            int
	 * @return boolean
	 */
	@Override
	public boolean iprs_ui_show_message(final int messageCode)
	{
		// Codes 1 to 4 pick a logout or socket-error text and fall through to the dialog-or-toast
		// step below; codes 5 and 6 return true on their own, and unknown codes return false.
		int resId = R.string.UIM_LOGGED_OUT_LOGGED_IN_ELSEWHERE;
		switch (messageCode)
		{
		case 1:
			if (JalsaNoMain.isScreenLessDevices() || android.os.Build.MODEL.toLowerCase().contains("e880") || JalsaNoMain.isScreenLessWithLCDDevices())
			{
				
					
					JalsaNoMain.speakOut(controller.getString(R.string.UIM_LOGGED_OUT_LOGGED_IN_ELSEWHERE), JalsaNoMain.sharedPreferences.getBoolean("text_to_speech_enable", false));
					if (JalsaNoMain.isScreenLessWithLCDDevices())
					{
					    JalsaNoMain.getInstance();	        
				        JalsaNoMain.drawTextForLcdScreen(JalsaNoMain.getInstance(), 0, 20, 128, 20, 20,
									 controller.getString(R.string.UIM_LOGGED_OUT_LOGGED_IN_ELSEWHERE),16777215, 1, 0);
					}
			}
			resId = R.string.UIM_LOGGED_OUT_LOGGED_IN_ELSEWHERE;
			
			// Code 1 also sets MTService.isWakerShouldNotSigned before falling through to the
			// shared dialog step.
			MTService.isWakerShouldNotSigned  = true;
			break;
		case 2:
			resId = R.string.UIM_LOGGED_OUT_SUSPENDED_OR_DELETED;
			// Code 2 also cancels tones through cancelTonesOnFroceSignout.
			MTService.cancelTonesOnFroceSignout();
			break;
		case 3:
			resId = R.string.UIM_LOGGED_OUT_NO_CREDIT;
			break;
		case 4:
			resId = R.string.UIM_ERROR_BINDING_SOCKET;
			break;
		case 5:
			// Without focus, the service dialog is deferred by setting the flag;
			// iprs_ui_close_service_discovery_alert clears it again.
			if(JalsaNoMain.bHaveFocus)
			{
				controller.showDialog(110);
				MTService.needToShowServiceAlert = false;
			}
			else
				MTService.needToShowServiceAlert = true;
			return true;
		case 6:
			Log.v("PTT",
					"start login with imsi. reason: imsi filed is set by admin in ITO");
			controller.startLoginWithIMSIAfterDelay();
			return true;
		default:
			return false;
			
		}
		// If the activity is not finishing, the string id is stored as the temporary object and
		// dialog 33 is opened. If it is finishing, a toast of "<general error>: <text>" is shown
		// instead and the finishing flag is reset.
		if(!JalsaNoMain.isActivityFinishing()){
			controller.setTempObject(resId);
			JalsaNoMain.show_Sign_In_Progress(false, false);	
			controller.showDialog(33);
		}else{
			JalsaNoMain.isActivityStateFinishing = false;
			controller.makeText(controller.getString(R.string.UIM_GENERAL_ERROR) + ": " + controller.getString(resId), Toast.LENGTH_LONG);
		}
		return true;
	}

	public void iprs_ui_suspend(final int arg)
	{
		Log.v("PTT", this.getClass().getSimpleName()+" iprs_ui_suspend reason="+arg);
		// Only reason 1 changes the UI, setting the please-wait status text; other reasons are
		// logged, and because of the entry log they are logged twice.
		switch (arg)
		{
		case 1:
			controller.setPTTStatusBar(R.string.please_wait);
			break;
		default:
			Log.v("PTT", this.getClass().getSimpleName()+" iprs_ui_suspend reason="+arg);
			break;
		}
	}
	
	public void onCallEnded() 
	{
		// Clears the call name and the remembered talker, and shows an empty local-talker line, so
		// a later idle talker event cancels notification 99 instead of naming an old talker.
		callName = null;
		
		controller.UpdateCurrentCallName(R.string.UIM_NO_SESSION);
	    controller.unregisterProximitySensor();
	    
	    LastTalkerId = null;
	    LastTalker =null;
	    controller.ShowTalker("", false,true);
	}
}
