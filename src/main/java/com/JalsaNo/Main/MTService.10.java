package com.JalsaNo.Main;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import com.JalsaNo.Audio.Bluetooth;
import com.JalsaNo.Audio.MTSoundPool;
import com.JalsaNo.Audio.theAudioManager;
import com.JalsaNo.KeepAlive.TCPKeekAliveService;
import com.JalsaNo.Main.AccessRight.UserAccessRightsProvider;
import com.JalsaNo.Position.PositionProvider;
import com.JalsaNo.Util.Log;
import com.JalsaNo.Util.MTToast;
import com.JalsaNo.branding.BrandingManager;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MTService extends Service
{
	/**
	 * -1 means there is no call. sendSos treats any value of 0 or below as no current call.
	 */
	public static long mCurrentCallId = -1; //remember the current call id regardless what the pos is... 

	private MTSoundPool m_SoundPool = null;
	private int mPlayingStreamID = 0;
	public Handler mChildHandler = null;
	SharedPreferences preferences = null;
	NotificationManager notificationManager;

	private int PTTBeginID;
	private long PTTBeginIDDuration;
	private int PTTBeginShort;
	private long PTTBeginShortDuration;
	private int PTTBroadcast;
	private long PTTBroadcastDuration;
	private int PTTDormant;
	private long PTTDormantDuration;
	private int PTTEnd;
	private long PTTEndDuration;
	private int PTTError;
	private long PTTErrorDuration;
	private int PTTGroupCall;
	private long PTTGroupCallDuration;
	private int PTTNetworkConnected;
	private long PTTNetworkConnectedDuration;
	private int PTTNetworkDisConnected;
	private long PTTNetworkDisConnectedDuration;
	private long PTTPageMeAlertDuration;
	private long PTTRequestCallbackDuration;
	private int PTTSosIncoming;
	private long PTTSosIncomingDuration;
	private int PTTUserInEmergency;
	private long PTTUserInEmergencyDuration;
	private int emergency_press;
	private long emergency_press_duration;
	private int emergency_release;
	private long emergency_release_duration;
	private int end_session;
	private long end_session_duration;
	private int im_receive;
	private long im_receiveDuration;
	private int low_battery;
	private long low_battery_duration;
	private int pttPageMeAlert;
	private int pttRequestCallback;
	private long sos_end_duration;
	private int sos_end_tone;
	private long sos_start_duration;
	private int sos_start_tone;

	static boolean initDone;
	public static ArrayList<String> networkStrength = new ArrayList<String>();
	public static long mWatchDockCount = 0;
	public static MTService theInst = null; //ugly static instance... 
	private TCPKeekAliveService tcpKAService = null;
	public static boolean isServiceDiscoveryON = false;

	public static void sendSOSData(final int action, final String MicSosData)
	{
		if(MTService.isServiceDiscoveryON)
		{
			new MTToast(MTService.theInst)
					.setMessage("Trying to connect server...").setDuration(1500).build().show();
			return;
		}
		
		if (MTService.theInst == null)
		{
			return;
		}

		Log.v("PTT", "send sos packet with action " + action + " app using with app " + MicSosData);

		try
		{
			// Data is sent only after a core sign-in. A failure is logged and goes no further.
			if(isCoreSigninSuccess)
				MTService.theInst.coreSendMicrophoneAlarm(action, MicSosData, MicSosData.length());
		} catch (Exception e)
		{
			Log.e("PTT", "sendSOSData " + e.getMessage());
		}
	}

	public static void startAlram(final int action, final int TimeInSecOne, final int TimeInSecCont, final boolean PageMeAlramPrivileg){
		MTService.theInst.startUIAlarm(action, TimeInSecOne, TimeInSecCont, PageMeAlramPrivileg);
	}
	
	public long networkDisConnectAlarmTrigerTime = 0;

	public static long emergancyUserPriority = 0; //29 while an SOS sent from here is active
	public static void sendSos(final String messageToSend)
	{
		// The order of these early returns matters. A signed-out client does nothing. Service
		// discovery shows a toast. A running man-down countdown blocks the SOS. A missing
		// permission shows brief message 37 before the instance is touched.
		if (!isCoreSigninSuccess) return;
		
		
		if(MTService.isServiceDiscoveryON)
		{
			new MTToast(MTService.theInst)
					.setMessage("Trying to connect server...").setDuration(1500).build().show();
			return;
		}
		
		if(MTService.isCountDownManDownRunning)
		{
			Log.v("PTT", "sendSos return bcz already start ManDownCountDown : " + MTService.isCountDownManDownRunning);
			return;
		}
		if(JalsaNoMain.getInstance()!= null)
			JalsaNoMain.getInstance().coreSetOldSosFlow(JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main"));
		
		if (!MTService.mSOSPermissionAvailable)
		{
			MTService.iprs_ui_show_brief_message_call_back(37);
			return;
		}
		if (MTService.theInst == null) return;
			
		
		final Message message = MTService.theInst.mChildHandler.obtainMessage();
		message.what = 72;

		// For this package name the toggle is skipped. The SOS is sent, priority is set to 29 and
		// true is posted every time, so a second call does not end it.
		if (JalsaNoMain.getInstance()!= null && JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main"))
		{
			JalsaNoMain.getInstance().coreManDOwn(false);
			MTService.theInst.coreSendSos(3, 0, messageToSend, messageToSend.length());
			MTService.emergancyUserPriority = 29;
			message.obj = true;
			MTService.theInst.mChildHandler.sendMessage(message);
			return;
		}
		boolean IsCallTransDone = false;
		boolean DisableAdHocGroupForEmergency = UserAccessRightsProvider.getDisableAdHocForEmergencyGroup()
						.getDisableAdHocForEmergencyGroup();

		if (DisableAdHocGroupForEmergency == false)
		{
			// The private emergency group is only dialled when no SOS from here is active. The
			// first group of type 3 named "Emergency" (any case) is used.
			if (BrandingManager.getBranding().isPrivateEmergencyNeeded()
					&& MTService.emergancyUserPriority != 29)
			{
				for (int i = 0; i < JalsaNoMain.groupList.size(); i++)
				{
					if (JalsaNoMain.groupList.get(i).groupType == 3
							&& JalsaNoMain.groupList.get(i).groupName.equalsIgnoreCase("Emergency"))
					{
						JalsaNoMain.getInstance().coreOriginateUnknownCall(JalsaNoMain.groupList.get(i).groupId,
									String.valueOf(JalsaNoMain.groupList.get(i).groupId).length(), false, true);
						IsCallTransDone = true;
						break;
					}
				}
			}

			// The fallback to the first group of type 1 runs only when no Emergency group was
			// dialled, there is no current call (id -1 or 0), and no SOS is active.
			if (IsCallTransDone == false)
			{
				if (MTService.mCurrentCallId <= 0 && MTService.emergancyUserPriority != 29)
				{
					for (int i = 0; i < JalsaNoMain.groupList.size(); i++)
					{
						if (JalsaNoMain.groupList.get(i).groupType == 1)
						{
							JalsaNoMain.getInstance().coreOriginateUnknownCall(JalsaNoMain.groupList.get(i).groupId,
										String.valueOf(JalsaNoMain.groupList.get(i).groupId).length(), false, true);
							break;
						}
					}
				}
			}
		}
		// The SOS path works as a toggle on emergancyUserPriority. If it is already 29, this call
		// ends the SOS by resetting it to 0 and posting false. Otherwise it sends the SOS, sets it
		// to 29 and posts true. Message 72 always goes out, carrying that flag.
		if (MTService.emergancyUserPriority == 29)
		{
			MTService.emergancyUserPriority = 0;
			message.obj = false;
		}
		else if (MTService.emergancyUserPriority != 29)
		{
			if(MTService.isManDownRaise == false)
				JalsaNoMain.getInstance().coreManDOwn(false);
			MTService.theInst.coreSendSos(3, 10, messageToSend, messageToSend.length());
			MTService.emergancyUserPriority = 29;
			message.obj = true;
		}
		MTService.theInst.mChildHandler.sendMessage(message);
	}

	private void startDormantKeepAliveTimer(final int timeInMs)
	{
		if (timeInMs > 0)
		{
			timer = new Timer();
			timer.schedule(new TimerTask()
					{
						@Override
						public void run()
						{
							// A native watch count higher than the last tick means there was
							// traffic in between, so the dormant keep-alive is skipped for this
							// tick. The count is stored after each tick either way, so the next
							// comparison covers only one period.
							long watchDockCount = coreGetWatchDockCount();
							Log.v("PTT", "coreGetWatchDockCount : " + watchDockCount + " mWatchDockCount : " + mWatchDockCount);
							if (watchDockCount > mWatchDockCount)
							{
								Log.v("PTT", "Dormant KeepAlive Timer trigger But not send mWatchDockCount : " + watchDockCount);
							}
							else
							{
								iprs_ui_detail_log_message_cb("Dormant KeepAlive Timer trigger");
								Log.v("PTT", "Dormant KeepAlive Timer trigger");
								sendDormantKAByTimer();
							}
							mWatchDockCount = watchDockCount;
						}
					}, 0, timeInMs);
		}
	}

	private void setForegroundNotification(final Notification not)
	{
		// If the not (notification) is supplied it calls
		// Service#startForeground(int, android.app.Notification).
		if (not != null)
		{
			// Id 2 is the foreground notification id. With a null notification the service is not
			// promoted.
			startForeground(2, not);
		}
	}

	private void showNotification(int notificationID, String msg, int typeID, int callState)
	{
		Intent intent = new Intent(this, JalsaNoMain.class);
		// Spaces are stripped from the message to build a distinct action, for example "Call
		// Active" becomes "com.JalsaNo.Main.CallActive". PendingIntents that differ only in
		// extras would otherwise match each other, because all of them use request code 0.
		intent.setAction("com.JalsaNo.Main." + msg.replace(" ", ""));
		PendingIntent pendingIntent;

		// FLAG_IMMUTABLE exists only from API 23. Older releases get no flags.
		if (Build.VERSION.SDK_INT >= 23) pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		else pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

		// From API 26, notifications must be posted to a channel, so that path is split out.
		if (Build.VERSION.SDK_INT >= 26)
		{
			sendOreoNotification(typeID, notificationID, msg, callState, pendingIntent);
		}
		else
		{
			sendNormalNotification(typeID, notificationID, msg, callState, pendingIntent);
		}

	}

	private void stopDormantKeepAliveTimer()
	{
		if(timer != null)
		{
			// A cancelled Timer cannot be scheduled again. Setting it to null lets the next start
			// create a new one and makes a repeat stop a no-op.
			timer.cancel();
			timer = null;
		}
	}

	private void stopSendingKeepAlives()
	{
		if (tcpKAService != null)
		{
			tcpKAService.onDestroy();
		}
	}

	public static void updateGPSCapabilities(final boolean enableGPSTracking)
	{
		// 64 is the GPS capability
		MTService.coreUpdateCapability(64, enableGPSTracking ? 1 : 0);
	}

	public static void startActivity()
	{
		if (MTService.theInst != null)
		{
			Log.v("PTT", MTService.theInst.getClass().getSimpleName() + " startActivity");
			// The preferences are loaded lazily, because this static entry can run before anything
			// else has set them.
			if (MTService.theInst.preferences == null) MTService.theInst.preferences = MTService.theInst.getSharedPreferences("PTT_PREFS",
							Context.MODE_PRIVATE);
			// If the setting was never saved it defaults to true, so the app is brought to the
			// front.
			boolean bringToFront = MTService.theInst.preferences.getBoolean("bringAppToFGButton", true);

			// The activity is launched when it lacks focus or is not marked active in the
			// preferences, and only if bringing it to the front is allowed.
			if (MTService.theInst != null
						&& (!JalsaNoMain.bHaveFocus || !MTService.theInst.preferences.getBoolean("is_activity_active", false))
						&& bringToFront)
			{
				if(JalsaNoMain.getInstance() != null)
				{
					if(JalsaNoMain.isDeviceHomeLock())
					{
						Log.d("PTT", "startActivity() onKioskMode");
						handleWithStartActivityForKiosk();
					}
				}
				Log.v("PTT", MTService.theInst.getClass().getSimpleName() + " MainTabUI is not alive");
				Intent mIntent = new Intent();
				mIntent.setClass(MTService.theInst, JalsaNoMain.class);
				// A start from a Service context has no task to join, so NEW_TASK is required.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MTService.theInst.startActivity(mIntent);

				// Both flags are set as soon as the launch is requested, not when the activity
				// actually appears.
				MTService.isMainTabsUIAlive = true;
				MTService.isMainTabsUIShown = true;
			}
		}
	}

	private void vibrate()
	{
		// Timings in ms: wait 0, vibrate 150, pause 100, vibrate 150. A repeat index of -1 plays
		// the pattern once.
		final long[] seq = new long[]
		{
				0, 150, 100, 150
		};
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(seq, -1);
	}

	public static boolean needToSignInAfterConnected = false;
	static Vector<RowGPSData> gpsDataList = new Vector<RowGPSData>();
	
	public static void setNeedToSignInAfterConnected(final boolean needToSignIn)
	{
		Log.i("PTT", " set needToSignInAfterConnected : " + needToSignIn);
		needToSignInAfterConnected = needToSignIn;
	}
	
	public static void setNetworkStrength()
	{
		new Thread(new Runnable()
			{
				public void run()
				{
					try
					{

						// Ping blocks until it exits, so it runs off the calling thread. Exit code
						// 0 is taken as reachable.
						MTService.initDone = Runtime.getRuntime().exec("ping -c 1 google.com").waitFor() == 0;
						// The history keeps at most 10 entries. At 10 it is emptied and the new
						// result starts a fresh list, so it always holds between 1 and 10 values
						// of "true" or "false".
						if (MTService.networkStrength.size() == 10)
						{
							MTService.networkStrength.clear();
						}
						MTService.networkStrength.add(MTService.initDone + "");
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}).start();
	}

	public static void set_client_gps_callback(final boolean enableGPS)
	{
		if (MTService.theInst == null)
		{
			Log.v("PTT", "theInst is null!!");
			return;
		}
		// GPS is sent only when all of these hold: the client is signed in, the "allowGpsTracking"
		// key exists and is true, GPS was requested, and every location permission is granted.
		// Without sign-in nothing is sent, not even a disable.
		boolean hasGpsLicense = MTService.theInst.preferences.contains("allowGpsTracking");
		if (isCoreSigninSuccess)
		{
			boolean allowGpsTracking = false;
			if (hasGpsLicense) allowGpsTracking = MTService.theInst.preferences.getBoolean("allowGpsTracking", false);
			Log.v("PTT", "Current Client GPS license= " + allowGpsTracking);
			MTService.coreshouldSendGPS(enableGPS && allowGpsTracking && PositionProvider.checkAllLocationPermissions());
		}
	}

	public static void resetScanListToDRC()
	{
		Log.v("PTT", MTService.class.getSimpleName() + " resetScanListToDRC");
		if (MTService.theInst == null)
		{
			Log.e("PTT", "theInst is null!!");
			return;
		}
		// If the handler has not been created yet, the request is dropped without notice.
		if (MTService.theInst.mChildHandler != null)
		{
			final Message message = MTService.theInst.mChildHandler.obtainMessage();
			message.what = 83;
			MTService.theInst.mChildHandler.sendMessage(message);
		}
	}

	public static void startRestart()
	{
		Log.v("PTT", MTService.class.getSimpleName() + " startRestart");
		if (MTService.theInst == null)
		{
			Log.e("PTT", "theInst is null!!");
			return;
		}
		if (MTService.theInst.mChildHandler != null)
		{
			final Message message = MTService.theInst.mChildHandler.obtainMessage();
			message.what = 999;
			MTService.theInst.mChildHandler.sendMessage(message);
		}
	}

	public static void playEmergencyPressTone()
	{
		MTService.theInst.PlaySoundFromRes(17);
	}

	public static void playEmergencyReleaseTone()
	{
		MTService.theInst.PlaySoundFromRes(18);
	}

	public static boolean isManDownRaise = false;
	public static boolean isCountDownManDownRunning = false;


	/**
	 * Plays the network disconnected tone unless the last disconnect alarm was less than 2 minutes ago.
	 */
	public static void playDisconnectTone()
	{
		Log.v("PTT", "MTService Network : playDisconnectTone");
		long currTime = System.currentTimeMillis();
		if(MTService.theInst != null)
		{
			// 2 * 60 * 1000 = 120000 ms. While the stored trigger time is still 0, any current
			// clock is far past it, so the tone plays. This method reads the timestamp but does
			// not write it.
			if(currTime - MTService.theInst.networkDisConnectAlarmTrigerTime < 2 * 60 * 1000)
			{
				Log.v("PTT",MTService.theInst.getClass().getSimpleName() 
						+ "Network : playDisconnectTone 2 min is not over so ignore playing this sound");
				return;
			}
			MTService.theInst.PlaySoundFromRes(20);
		}
	}
	
	// Only checks and logs the 2 minute window; no tone is played here.
	public static void playNetworkConnectTone()
	{
		Log.v("PTT",MTService.theInst.getClass().getSimpleName() + "Network : playNetworkConnectTone");
		long currTime = System.currentTimeMillis();
		if(currTime - MTService.theInst.networkConnectAlarmTrigerTime < 2 * 60 * 1000)
		{
			Log.v("PTT",MTService.theInst.getClass().getSimpleName() 
					+ "Network : playNetworkConnectTone 2 min is not over so ignore playing this sound");
			return;
		}
	}

	public static boolean mSOSPermissionAvailable = false;
	public static boolean isMainTabsUIAlive;
	public static boolean isMainTabsUIShown;

	public static boolean isCoreSigninSuccess = false;

	private void soundPoolLoad(boolean isSpeaker)
	{
		// The playing stream is stopped and the old pool released before a new one is built, so no
		// pool is left holding its loaded sounds. After this block the pool is always null, so the
		// rebuild below always runs.
		if (this.m_SoundPool != null)
		{
			this.m_SoundPool.stop(this.mPlayingStreamID);
			this.m_SoundPool.release();
			this.m_SoundPool = null;
		}

		if (this.m_SoundPool == null)
		{
			theAudioManager.getAudioManager();

			if (JalsaNoMain.IsFlipNonTouchKeypadDevice()) this.m_SoundPool = new MTSoundPool(1, 5, 0);
			else
			{
				Log.v("PTT", "creating soundpool for BT : " + Bluetooth.getBT().isAvailable());
				// 6 is the Bluetooth SCO stream
				if (Bluetooth.getBT().isAvailable())this.m_SoundPool = new MTSoundPool(5, 6, 0);
				else if(isSpeaker)this.m_SoundPool = new MTSoundPool(5, AudioManager.STREAM_MUSIC, 0);
				else this.m_SoundPool = new MTSoundPool(5, theAudioManager.GetStreamType(), 0);
			}

			if (this.m_SoundPool == null) return;
			PTTGroupCall = this.m_SoundPool.load(getApplicationContext(), R.raw.pttgroupcall, 1);
			PTTGroupCallDuration = getSoundDuration(R.raw.pttgroupcall);

			// Screenless devices get their own begin, short begin and end tones. Each duration
			// must be read from the same file as the sound loaded with it, so the two checks have
			// to stay in step.
			if (JalsaNoMain.isScreenLessDevices() || JalsaNoMain.isInricoScreenLessDevices())
			PTTBeginID = this.m_SoundPool.load(getApplicationContext(), R.raw.pttbegin_scrennles, 1);
			else PTTBeginID = this.m_SoundPool.load(getApplicationContext(), R.raw.pttbegin_new, 1);
			if (JalsaNoMain.isScreenLessDevices() || JalsaNoMain.isInricoScreenLessDevices())
			PTTBeginIDDuration = getSoundDuration(R.raw.pttbegin_scrennles);
			else PTTBeginIDDuration = getSoundDuration(R.raw.pttbegin_new);

			if (!JalsaNoMain.isScreenLessDevices() && !JalsaNoMain.isInricoScreenLessDevices())
			{
				PTTEnd = this.m_SoundPool.load(getApplicationContext(), R.raw.pttend, 1);
			}
			else
			{
				PTTEnd = this.m_SoundPool.load(getApplicationContext(), R.raw.pttend_screenless, 1);
			}
			if (JalsaNoMain.isScreenLessDevices() || JalsaNoMain.isInricoScreenLessDevices())
			PTTEndDuration = getSoundDuration(R.raw.pttend_screenless);
			else PTTEndDuration = getSoundDuration(R.raw.pttend);

			PTTError = this.m_SoundPool.load(getApplicationContext(), R.raw.ptterror, 1);
			PTTErrorDuration = getSoundDuration(R.raw.ptterror);

			PTTDormant = this.m_SoundPool.load(getApplicationContext(), R.raw.pttdormantcall, 1);
			PTTDormantDuration = getSoundDuration(R.raw.pttdormantcall);

			if (JalsaNoMain.isScreenLessDevices() || JalsaNoMain.isInricoScreenLessDevices())
			PTTBeginShort = this.m_SoundPool.load(getApplicationContext(), R.raw.pttbeginshort_screenless, 1);
			else PTTBeginShort = this.m_SoundPool.load(getApplicationContext(), R.raw.pttbeginshort, 1);

			if (JalsaNoMain.isScreenLessDevices() || JalsaNoMain.isInricoScreenLessDevices())
			PTTBeginShortDuration = getSoundDuration(R.raw.pttbeginshort_screenless);
			else PTTBeginShortDuration = getSoundDuration(R.raw.pttbeginshort);

			PTTUserInEmergency = this.m_SoundPool.load(this.getApplicationContext(), R.raw.in_emergancy_tone, 1);
			PTTUserInEmergencyDuration = this.getSoundDuration(R.raw.in_emergancy_tone);

			PTTNetworkConnected = this.m_SoundPool.load(this.getApplicationContext(), R.raw.network_connected, 1);
			PTTNetworkConnectedDuration = this.getSoundDuration(R.raw.network_connected);

			PTTNetworkDisConnected = this.m_SoundPool.load(this.getApplicationContext(), R.raw.dis_connect_tone, 1);
			PTTNetworkDisConnectedDuration = this.getSoundDuration(R.raw.dis_connect_tone);


			pttRequestCallback = this.m_SoundPool.load(getApplicationContext(), R.raw.pttrequestcallback, 1);
			PTTRequestCallbackDuration = getSoundDuration(R.raw.pttrequestcallback);
			pttPageMeAlert = this.m_SoundPool.load(getApplicationContext(), R.raw.pttpagemealert, 1);
			PTTPageMeAlertDuration = getSoundDuration(R.raw.pttpagemealert);
			PTTSosIncoming = this.m_SoundPool.load(getApplicationContext(), R.raw.incomingsos, 1);
			PTTSosIncomingDuration = getSoundDuration(R.raw.incomingsos);
			this.emergency_press = this.m_SoundPool.load(getApplicationContext(), R.raw.emergency_press, 1);
			this.emergency_press_duration = getSoundDuration(R.raw.emergency_press);
			this.emergency_release = this.m_SoundPool.load(getApplicationContext(), R.raw.emergency_release, 1);
			this.emergency_release_duration = getSoundDuration(R.raw.emergency_release);
			this.sos_start_tone = this.m_SoundPool.load(getApplicationContext(), R.raw.sos_start, 1);
			this.sos_start_duration = getSoundDuration(R.raw.sos_start);
			this.sos_end_tone = this.m_SoundPool.load(getApplicationContext(), R.raw.sos_end, 1);
			this.sos_end_duration = getSoundDuration(R.raw.sos_end);
			PTTBroadcast = this.m_SoundPool.load(getApplicationContext(), R.raw.pttbroadcast, 1);
			PTTBroadcastDuration = getSoundDuration(R.raw.pttbroadcast);
			this.im_receive = this.m_SoundPool.load(getApplicationContext(), R.raw.im_receive, 1);
			this.im_receiveDuration = getSoundDuration(R.raw.im_receive);
			this.low_battery = this.m_SoundPool.load(getApplicationContext(), R.raw.low_battery, 1);
			this.low_battery_duration = getSoundDuration(R.raw.low_battery);
			this.end_session = this.m_SoundPool.load(getApplicationContext(), R.raw.end_session, 1);
			this.end_session_duration = getSoundDuration(R.raw.end_session);
		}
	}

	public static void speakerOn(final boolean yes)
	{
		if (MTService.theInst != null)
		{
			// Switching the speaker rebuilds the whole sound pool on the new stream and reloads
			// every tone.
			MTService.theInst.soundPoolLoad(yes);

		}
	}

	int retryCount = 0;
	Timer timer = null;
	int activeGroupState = 0;
	int playCount = 0;

	public native int AudioStatInit();

	public native int AudioStatUpdate();

	public native void PositionReady();
}
