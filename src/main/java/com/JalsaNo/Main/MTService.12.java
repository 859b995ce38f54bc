package com.JalsaNo.Main;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import com.JalsaNo.Audio.AudioPlayer;
import com.JalsaNo.Audio.AudioRecorder;
import com.JalsaNo.Audio.MTSoundPool;
import com.JalsaNo.Audio.theAudioManager;
import com.JalsaNo.Bluetooth.BluetoothConnectReceiver;
import com.JalsaNo.Bluetooth.BluetoothDisconnectReceiver;
import com.JalsaNo.KeepAlive.AlarmManagerUI;
import com.JalsaNo.KeepAlive.TCPKeekAliveService;
import com.JalsaNo.Main.AccessRight.UserAccessRightsProvider;
import com.JalsaNo.Util.Log;
import com.JalsaNo.Util.MTUtil;
import com.JalsaNo.branding.BrandingManager;
import com.JalsaNo.permission.MTPermissionManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;

public class MTService extends Service {

	static StringBuilder stringBuilder;

	/**
	 * Static handle to the running service. It is set in onCreate and cleared in onDestroy, so
	 * callers must expect null before creation and after destruction.
	 */
	public static MTService theInst;

	private NotificationManager notificationManager;

	public static boolean isCoreSigninSuccess = false;
	
	public static boolean isApprovedByServer = false;
	
	public static boolean isMainTabsUIAlive = false; // is MainTabsUI object instantiated?
	public static boolean isMainTabsUIShown = false; // is MainTabsUI visible on screen?

	public Handler mChildHandler; // child thread's handler for handling incoming messages

	private ChildThread childThread;

	private KeyguardManager keyguardManager; // needed for screen lock/unlock

	public AlarmManager ui_alarm; // schedules the UI alarms

	private SensorManager senSensorManager = null;
	private ManDownSimulation mManDownSimulation = null; 

	private AudioPlayer audioPlayer = null;
	private AudioPlayer audioPlayerMusic;
	private AudioPlayer audioPlayerVoiceCall;

	private MTSoundPool m_SoundPool = null;
	
	private Messenger mainTabsUIMessenger = null; // used by MTService to send messages back to MainTabsUI
	public final Messenger mMessenger = new Messenger(new IncomingHandler()); // gets messages from MainTabsUI

	private BurstOperations burstOperations;
	
	SharedPreferences preferences = null;

	SettingsContentObserver settingsObserver;

	Timer serviceTimer;

	int counter = 0;

	Timer timer = null;

	int activeGroupState = 0;

	private static  AudioRecorder audioRecorder;  // audio recorder object
	
	private ConnectivityManager mConnectivityManager;	//To check Connection status
	
	private TCPKeekAliveService tcpKAService = null;
	
	private BluetoothConnectReceiver mBluetoothConnectReceiver = null;
	private BluetoothDisconnectReceiver mBluetoothDisconnectReceiver = null;
	
	// API to trigger action to available Activity in Service Layer
	public void moveActivityToFront() {
		Log.v("PTT", getClass().getSimpleName() + " moveActivityToFront");
		Message msg = Message.obtain(null, 27, 0);
		try {
			// Messages to the UI are sent only after it has provided a messenger. Until then they
			// are dropped.
			if(mainTabsUIMessenger != null)
				mainTabsUIMessenger.send(msg);
		}
		catch (RemoteException e) {
			Log.e("PTT", "MTService " + getClass().getSimpleName() + " RemoteException " + e.getMessage());
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.v("PTT", getClass().getSimpleName() + " onBind()");
		return mMessenger.getBinder(); // module returns an object that allows two-way communication between modules
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v("PTT", getClass().getSimpleName() + " onCreate()");

		// Only the first instance initialises. A second onCreate while theInst is still set
		// returns after super.onCreate and leaves every field of the new object null.
		if(theInst != null)
			return; // service has already been created before

		//Initialize AudioManager
		theAudioManager.getAudioManager().Init((AudioManager)getSystemService(AUDIO_SERVICE));

		// Set before the settings observer is built, because theInst is passed into it.
		theInst = this;

		burstOperations = new BurstOperations(this);

		if (!JalsaNoMain.isAllScreenLessDevices()) {
			if (settingsObserver == null) {
				try {
					Uri settings = Uri.parse("content://settings/system/volume_music_speaker");
					settingsObserver = new SettingsContentObserver(this, theInst, new Handler());
					getApplicationContext().getContentResolver().registerContentObserver(settings, true, settingsObserver);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if(tcpKAService == null) {
			tcpKAService = new TCPKeekAliveService(this);
		}
		// The keep-alive helper is a plain object, not a system service, so its onCreate has to be
		// called by hand here.
		tcpKAService.onCreate();

		ui_alarm = (AlarmManager)getSystemService(ALARM_SERVICE);

		senSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		mManDownSimulation = new ManDownSimulation(this,senSensorManager);

		preferences = getSharedPreferences("PTT_PREFS", 0);

		if(mBluetoothConnectReceiver==null){
			mBluetoothConnectReceiver = new BluetoothConnectReceiver();
		}
		// Bluetooth work happens only when the permission is granted. onDestroy repeats the same
		// check before unregistering, so registering and unregistering stay in step.
		if(MTPermissionManager.INSTANCE.checkBlueToothPermission())
			connectBluetoothSCO();

		if(mBluetoothDisconnectReceiver==null){
			mBluetoothDisconnectReceiver = new BluetoothDisconnectReceiver();
		}
		IntentFilter disconnectFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		if (MTPermissionManager.INSTANCE.checkBlueToothPermission())
			registerReceiver(mBluetoothDisconnectReceiver, disconnectFilter);
		if(!mManDownSimulation.hasSensorListInTheDevice()){
			// The flag is only ever set to true here and is never cleared in this class. Once set,
			// onDestroy skips stopping the man-down simulation.
			preferences.edit().putBoolean("man_down_no_sensor",true).commit();
		}
		Log.d("PTT","get all device sensor list " + senSensorManager.getSensorList(Sensor.TYPE_ALL) +
				" has sensor " + preferences.getBoolean("man_down_no_sensor",false));

		//Initialize Audioplayer for Voicecall and Music
		try {
			// On TC55 the voice-call player uses the music stream instead of the voice-call
			// stream.
			if (Build.DEVICE.equalsIgnoreCase("TC55")) {
				audioPlayerVoiceCall = new AudioPlayer(AudioManager.STREAM_MUSIC);
			}
			else {
				audioPlayerVoiceCall = new AudioPlayer(AudioManager.STREAM_VOICE_CALL);
			}
			audioPlayerMusic = new AudioPlayer(AudioManager.STREAM_MUSIC);
			
			// This runs after the device checks above so that flip devices override both players:
			// voice call goes back to the voice-call stream and music moves to the notification
			// stream.
			if(JalsaNoMain.IsFlipNonTouchKeypadDevice()) {
				audioPlayerVoiceCall = new AudioPlayer(AudioManager.STREAM_VOICE_CALL);
				audioPlayerMusic = new AudioPlayer(AudioManager.STREAM_NOTIFICATION);
			}
			// If any constructor above throws, the players and the recorder created after it stay
			// null. setSpeaker depends on these players.
			audioRecorder = new AudioRecorder(); // create audio recorder object
		}
		catch(Exception ex) {
			Log.e("PTT", getClass().getSimpleName() + " " + ex.getMessage());
		}

		//Load the sound pool for the current speaker setting
		soundPoolLoad(preferences.getBoolean("isSpeakerOn",true));

		keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		childThread = new ChildThread(); // instantiate it
		childThread.start(); // start child thread
		mConnectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); // used for notification manager
		HandleCrashedService(); // make sure service is where it's supposed to be

		// On screen-less LCD devices with no live activity, the main activity is relaunched. Both
		// UI flags are set as soon as startActivity returns, not when the activity actually
		// appears.
		if (JalsaNoMain.isScreenLessWithLCDDevices() && JalsaNoMain.getInstance() == null) {
			Log.d("PTT", "app crash and start activity in telo390");
			try {
				Intent in = new Intent();
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.setClass(theInst, com.JalsaNo.Main.JalsaNoMain.class); // get MainTabsUI class for specified service
				theInst.startActivity(in);
				isMainTabsUIAlive = true;
				isMainTabsUIShown = true;
			} catch (RuntimeException runtimeException) {
				Log.d("PTT", runtimeException.getMessage());
				runtimeException.getMessage();
			}
		}

		UserAccessRightsProvider.setAccessRightsDefaultValues();
        // isAppSwipe is written as true by onTaskRemoved. If it is set, the activity is not
        // auto-started. The flag must be read here before it is reset below, so only the first
        // creation after a swipe skips the launch.
        if (JalsaNoMain.getInstance() == null && !PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
                getBoolean("isAppSwipe", false)) {
            startActivity();
        }
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("isAppSwipe", false).commit();
    }


	@Override
	public void onDestroy() {
		Log.v("PTT", getClass().getSimpleName() + " onDestroy()");

		if(!preferences.getBoolean("man_down_no_sensor",false)){
			if (mManDownSimulation != null) {
				mManDownSimulation.stopSimulation();
			}
		}
		// The keep-alive stop and observer removal come before theInst is cleared, so code that
		// runs during the stop can still reach the instance.
		stopSendingKeepAlives();

		if (settingsObserver != null) {
			getApplicationContext().getContentResolver().unregisterContentObserver(settingsObserver);
		}

		// Quitting the looper ends the child thread's loop. Messages posted to it after this are
		// dropped.
		if(mChildHandler != null)
			mChildHandler.getLooper().quit(); // kill child thread to prevent memory leak

		mChildHandler = null;
		childThread = null;
		// Clearing theInst lets a later onCreate run full initialisation again.
		theInst = null;

		if(audioRecorder != null) {
			audioRecorder.Terminate();
			audioRecorder = null;
		}

		if(m_SoundPool != null){
			m_SoundPool.release();
			m_SoundPool = null;
		}

		clearAllNotificationofService();

		try {
			if(mBluetoothConnectReceiver != null && MTPermissionManager.INSTANCE.checkBlueToothPermission())
				unregisterReceiver(mBluetoothConnectReceiver);

			if(mBluetoothDisconnectReceiver != null && MTPermissionManager.INSTANCE.checkBlueToothPermission())
				unregisterReceiver(mBluetoothDisconnectReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLowMemory() {
		Log.e("PTT", getClass().getSimpleName() + " onLowMemory()");
	}
	
	@Override
	public void onRebind(Intent intent) {
		Log.v("PTT", getClass().getSimpleName() + " onRebind()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v("PTT", getClass().getSimpleName() + " onStartCommand() " + ((intent != null) ? intent.getAction() : "-"));

		// Keep-alive start requests are passed on only after server approval. Before that they are
		// ignored.
		if(tcpKAService != null && isApprovedByServer)
			tcpKAService.onStart(intent, startId);

		// With START_STICKY the system may restart the service with a null intent, which is why
		// the log line checks intent for null.
		return START_STICKY; // service runs till it's killed explicitly
	}

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("[PTT]", getClass().getSimpleName() + " : onTaskRemoved : isCoreSigninSuccess -> " + isCoreSigninSuccess);
        String deviceModel = android.os.Build.MODEL;

        // The model is lower-cased before comparing. Listed models get the main activity
        // relaunched with isKill=true when the task is swiped away.
        if (deviceModel.toLowerCase().equalsIgnoreCase("rg500") || deviceModel.toLowerCase().equalsIgnoreCase("kyocera-e4710t") ||
                deviceModel.toLowerCase().equalsIgnoreCase("rg730") || deviceModel.toLowerCase().contains("tk1000") ||
                deviceModel.toLowerCase().contains("telo_te580") || deviceModel.toLowerCase().contains("telo_te580_ish")||
                deviceModel.toLowerCase().contains("te580_mt") || deviceModel.toLowerCase().contains("e880") ||
                deviceModel.toLowerCase().contains("e980") || deviceModel.toLowerCase().contains("887") ||
                deviceModel.toLowerCase().contains("rg740")) {
            Intent mainUIIntent = new Intent(MTService.this, JalsaNoMain.class);
            mainUIIntent.putExtra("isKill", true);
            mainUIIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainUIIntent);
        }
        // Read and reset by the next onCreate to suppress the automatic activity launch.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("isAppSwipe", true).commit();
    }

    public native int sendDormantKAByTimer();


	/**
	 * Requires onCreate to have run, because notificationManager is only set there. The caller's
	 * FLAGS are OR-ed into the flags set by the builder.
	 */
	public void sendNormalNotification(int nID, int ID, String Text, int FLAGS, PendingIntent contentIntent) { // display notification at top system bar
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,"M_CH_ID");
		Notification notification = new Notification();
		mBuilder.setContentTitle(BrandingManager.getBranding().getNotificationTitle())
				.setContentText(Text)
				.setSmallIcon(ID)
				.setContentIntent(contentIntent);
		notification = mBuilder.build();
		notification.flags |= FLAGS;
		// Red LED, 100 ms on and 1000 ms off. The vibration pattern is empty.
		notification.ledARGB = 0xFFFF0000;
		notification.ledOnMS = 100;
		notification.ledOffMS = 1000;
		notification.vibrate = new long[] {};
		notificationManager.notify(nID, notification);
	}

    @TargetApi(26)
    public void sendOreoNotification(int nID, int ID, String Text, int FLAGS, PendingIntent contentIntent) { // display notification at top system bar
        // The channel id and name are both the app name. The channel is created only once, so
        // later changes to its settings here do not affect an existing channel.
        String mChannelId = getApplicationContext().getResources().getString(R.string.app_name);
        String mChannelName= getApplicationContext().getResources().getString(R.string.app_name);
        if (notificationManager.getNotificationChannel(mChannelId) == null) {
            NotificationChannel mChannel = null;
            mChannel = new NotificationChannel(mChannelId, mChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(true);
            notificationManager.createNotificationChannel(mChannel);
        }
            Notification.Builder mBuilder = new Notification.Builder(MTService.this);
            mBuilder.setChannelId(mChannelId)
                    .setContentText(Text)
                    .setSmallIcon(ID);
            // contentIntent may be null, in which case tapping the notification has no action.
            if (contentIntent != null) {
                mBuilder.setContentIntent(contentIntent);
            }
            Notification notification = mBuilder.build();
            notification.flags |= FLAGS;
            notification.ledARGB = 0xFFFF0000;
            notification.ledOnMS = 100;
            notification.ledOffMS = 1000;
            notification.vibrate = new long[]{};

            notificationManager.notify(nID, notification);
    }

	public void setAudioGainParameters(float maxGain, float preGain, float postGain) { 
		// The player is set up lazily on first use.
		if(audioPlayer == null) {
			initAudioPlayer();
		}
		
		audioPlayer.setLimiterParams(maxGain, postGain, preGain);
	}
	
	public void setSpeaker() {
		if(audioPlayer == null) {
			initAudioPlayer();
		}
		
		// During a GSM call the voice-call player is always used and the speaker setting is not
		// applied.
		if (!MTUtil.isGSmCallInProgress(theInst)) {
			boolean isSpeakeron =  theInst.preferences.getBoolean("isSpeakerOn",true);
			theAudioManager.getAudioManager().SetSpeaker(isSpeakeron);
			// Flip devices and speaker-off both route playback through the voice-call player.
			audioPlayer = (JalsaNoMain.IsFlipNonTouchKeypadDevice() || !isSpeakeron) ? audioPlayerVoiceCall : audioPlayerMusic;
			if (isSpeakeron) {
				// Gain is the music stream volume times the "volumecontrol;" preference divided by
				// 1000. For example, volume 10 with the default of 100 gives 1.0, and volume 15
				// gives 1.5. The key must match its writer exactly, including the semicolon.
				float gainVal = ((float) (((AudioManager) this.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC)) * ((float) preferences.getInt("volumecontrol;", 100))) / 1000.0f;
				audioPlayer.setStereoVolume(gainVal, gainVal);
			}
		}
		else {
			audioPlayer = audioPlayerVoiceCall;
		}
	}


	public void setVolumeChange() {
		// Uses the same gain formula as setSpeaker. Nothing happens until a player has been
		// selected.
		float gainVal = ((float) (((AudioManager) this.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC)) * ((float) preferences.getInt("volumecontrol;", 100))) / 1000.0f;
		if (audioPlayer != null) {
			audioPlayer.setStereoVolume(gainVal, gainVal);
		}
	}
	public void setVolumeText(int vol) {
		if(theInst==null){
            Log.e("PTT", "theInst is null!!");
        }
		else {
			// The volume is passed to the child thread in arg1. If the thread's handler is not
			// ready, the update is silently dropped.
			if (theInst.mChildHandler != null) {
				Message msg = theInst.mChildHandler.obtainMessage();
				msg.what = 118;
				msg.arg1 = vol;
				theInst.mChildHandler.sendMessage(msg);
			}
		}
	}

	public void showSignIn() { // sends message to the UI to display sign in screen
		Log.v("PTT", getClass().getSimpleName() + " showSignIn");

		try {
			Message msg = Message.obtain(null, 10, 0);
			// replyTo lets the UI answer this service.
			msg.replyTo = mMessenger;
			if(mainTabsUIMessenger != null)
				mainTabsUIMessenger.send(msg);
		}
		catch (RemoteException e) {
			Log.e("PTT", "MTService " + getClass().getSimpleName() + " RemoteException " + e.getMessage());
		}
		catch (Exception e) {
			Log.e("PTT", "MTService " + getClass().getSimpleName() + " Exception " + e.getMessage());
		}
	}
	
	public void showSignInOptions() { // sends message to the UI to display sign in options
		Log.v("PTT", getClass().getSimpleName() + " showSignInOptions");
		
		try {
			Message msg = Message.obtain(null, 701, 0);
			msg.replyTo = mMessenger;
			if(mainTabsUIMessenger != null)
				mainTabsUIMessenger.send(msg);
		}
		catch (RemoteException e) {
			Log.e("PTT", "MTService " + getClass().getSimpleName() + " RemoteException " + e.getMessage());
		}
	}
	
	public void showSignInProgress(boolean isProgress, boolean isLogged, boolean isError) { // sends message to the UI to display sign in progress
		Log.v("PTT", getClass().getSimpleName() + " showSignInProgress");
		try {
			// The obj is ordered as progress, logged, error.
			Message msg = Message.obtain(null, 35, new boolean[]{isProgress, isLogged, isError});
			msg.replyTo = mMessenger;
			if(mainTabsUIMessenger != null)
				mainTabsUIMessenger.send(msg);
		}
		catch (RemoteException e) {
			Log.e("PTT", "MTService " + getClass().getSimpleName() + " RemoteException " + e.getMessage());
		}
		catch (Exception e) {
			Log.e("PTT", "MTService " + getClass().getSimpleName() + " Exception " + e.getMessage());
		}
	}

	private MediaPlayer mPlayer;

	public void startMediaPlayerFromResource(int resID, boolean isLooping) {
		// MediaPlayer.create returns an already prepared player, so prepare here may throw
		// IllegalStateException. That exception is logged and playback still starts.
		mPlayer = MediaPlayer.create(getBaseContext(), resID);
		// The current speaker volume is saved before forcing it to 15. stopMediaPlayer restores
		// the saved value.
		activeGroupState = MDM.getSpeakerVol();
		MDM.setSpeakerVol(15);
		try {
			if(!mPlayer.isPlaying()) mPlayer.prepare();
		} catch (IllegalStateException e) {
			Log.e("PTT", "startMediaPlayerFromResource ILE" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("PTT", "startMediaPlayerFromResource IO" + e.getMessage());
			e.printStackTrace();
		}
		mPlayer.start();
		mPlayer.setLooping(isLooping);
		mPlayer.setOnCompletionListener(onCompletionListener);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void startUIAlarm(int requestCode, int time_interval, int repeatInterval, boolean doesRepeat) {
		Intent in = new Intent(MTService.this, AlarmManagerUI.class);
		// requestCode doubles as the PendingIntent request code. Scheduling the same code again
		// replaces the earlier alarm, and FLAG_UPDATE_CURRENT refreshes its extras.
		in.putExtra("requestCode", requestCode);
		in.putExtra("repeatAlarm", doesRepeat);
		in.putExtra("pid", android.os.Process.myPid());

		if (requestCode == 2 && this.preferences.getBoolean("WatchDock", false)) {
			Log.v("PTT", "Start Dormant Keep Alive Timer DORMANT_HOUSE_KEEPING_TIMER : 2 time_interval : " + repeatInterval);
			// The dormant timer is started only if none is already running.
			if (timer == null) {
				startDormantKeepAliveTimer(repeatInterval);
			}
		}

		if (requestCode == 29) {
			coreLeaveAllActiveSessions();
			if (JalsaNoMain.getInstance() != null) {
				JalsaNoMain.getInstance().setPttDrawables(false);
			}
			// Stores an absolute wall-clock deadline in milliseconds, for example now + 60000 for
			// a 60 s interval.
			long pttBlock = System.currentTimeMillis() + time_interval;
			SharedPreferences.Editor editor = MTService.theInst.preferences.edit();
			editor.putLong("pttblocktimeraspunishment", pttBlock);
			editor.commit();
		}

		if(requestCode == 31)
		{
			long openSettings = System.currentTimeMillis() + time_interval;
			SharedPreferences.Editor editor = MTService.theInst.preferences.edit();
			editor.putLong("kioskModeOpenTimerForSettingsDevice",openSettings);
			editor.commit();
			if (JalsaNoMain.getInstance() != null) {
				// The kiosk settings change touches the activity, so it is posted to the UI
				// thread. It is skipped if no activity exists.
				JalsaNoMain.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JalsaNoMain.enableSetting = true;
						JalsaNoMain.getInstance().setKioskModeStatusBar();
						AirplaneMode.clearPasswordFromSettingForEtera980(theInst);
					}
				});
			}
		}

		if (doesRepeat) {
			in.putExtra("repeatInterval", repeatInterval);
		}

		// FLAG_IMMUTABLE is applied only from API 23, where it exists.
		int FLAGS =
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
		PendingIntent p_intent = PendingIntent.getService(MTService.this, requestCode, in, FLAGS);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			// On API 31+ without exact-alarm permission, no alarm is scheduled at all.
			if (ui_alarm.canScheduleExactAlarms()) {
				ui_alarm.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + time_interval, null), p_intent);
			}
		}else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				// Type 0 is RTC_WAKEUP, so the trigger time is wall-clock based. setExact is
				// available only from KitKat.
				ui_alarm.setExact(0, System.currentTimeMillis() + time_interval, p_intent);
			} else {
				ui_alarm.set(0, System.currentTimeMillis() + time_interval, p_intent);
			}
		} else {
			ui_alarm.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + time_interval, null), p_intent);
		}
	}

	public void stopActivity() { // send message to activity to quit
		Log.v("PTT", getClass().getSimpleName() + " stopActivity");
		Message msg = Message.obtain(null, 12, 0);
		try {
			if(mainTabsUIMessenger != null)
				mainTabsUIMessenger.send(msg); 
		} 
		catch (RemoteException e) {
			Log.e("PTT", "MTService " + getClass().getSimpleName() + " HANDLER_ID_TERMINATE RemoteException " + e.getMessage());
		}
		// Both UI flags are cleared even if the quit message could not be delivered.
		isMainTabsUIAlive = false;
		isMainTabsUIShown = false;
	}

	public void stopMediaPlayer() {

		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			// Restores the volume saved in startMediaPlayerFromResource. Nothing is restored if no
			// player exists.
			MDM.setSpeakerVol(activeGroupState);
		}
	}

	public void updateDialog() { // asks the child thread to refresh the dialog
		if(theInst==null)
			Log.e("PTT", "theInst is null!!");

		else if(theInst.mChildHandler != null) {
			Message msg = theInst.mChildHandler.obtainMessage();
			msg.what = 119;
			theInst.mChildHandler.sendMessage(msg);
		}
	}

	private DataOutputStream outFile;

	public void writeBurstInBuffer(byte[] data)	{
		
		// The burst file is created on the first write.
		if(outFile == null)
			createBurstFile(false);

		try {
			outFile.write(data);
		} catch (IOException e) {
			Log.e("Files", "Files: IOE while writing array OG" + e);
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("Files", "Files: Exception while writing array OG" + e.getMessage());
			e.printStackTrace();
			// After an unexpected failure the file is recreated. The data from this call is not
			// written again, whereas an IOException leaves the stream unchanged.
			createBurstFile(false);
		}
	}

}
