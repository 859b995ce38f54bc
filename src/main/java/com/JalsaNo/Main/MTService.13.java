package com.JalsaNo.Main;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import com.JalsaNo.Audio.AudioPlayer;
import com.JalsaNo.Audio.AudioRecorder;
import com.JalsaNo.Audio.Bluetooth;
import com.JalsaNo.Audio.theAudioManager;
import com.JalsaNo.Position.PositionProvider;
import com.JalsaNo.Util.Log;
import com.JalsaNo.Util.MTUtil;
import com.JalsaNo.branding.BrandingManager;

import java.io.DataOutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * This service runs audio playback, recording, tones and position tracking. ChildThread handles
 * core messages on its own looper and forwards UI messages to mMainHandler.
 */
public class MTService extends Service
{
	public static MTService theInst = null;
	private DataOutputStream			outFile;
	private ToneGenerator				mTg;
	private AudioPlayer audioPlayer = null;
	private AudioPlayer audioPlayerMusic;
	private AudioPlayer audioPlayerVoiceCall;
	private AudioPlayer audioBT;
	private Handler						mMainHandler;
	private static AudioRecorder		audioRecorder;
	public Handler						mChildHandler;
	private static SharedPreferences	mSharedPreferences;
	/**
	 * -1 until a talker is known. A talker id of 0 is treated as no talker when recording bursts.
	 */
	public static long					mCurrentTalkerId	= -1L;
	static Vector<RowGPSData>			gpsDataList			= new Vector<RowGPSData>();

	public static boolean isCoreSigninSuccess = false;

	public final Messenger		mMessenger			= new Messenger(new IncomingHandler());

	NotificationManager notificationManager;

	SharedPreferences preferences = null;

	/**
	 * This holds a copy of the current burst from another talker. It is reset at start of play and
	 * grown by each played buffer.
	 */
	public static byte[] audioDataByte = null;
	static long lastUpdateTime=0;
	public int currentAudioVolume = 0;
	Timer timer = null;
	static byte[] audioBuffer;
	static StringBuilder logBuilder;

    
	class ChildThread extends Thread
	{

		@Override
		public void run()
		{
			setName("child");
			// The no-argument Handler binds to the calling thread's Looper, so prepare must run
			// before mChildHandler is built. mChildHandler stays null until this thread has
			// started.
			Looper.prepare();

			mChildHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					// No code follows the switch, so return and break have the same effect in
					// every case.
					switch (msg.what)
					{
						case 43: // HANDLER_ID_INIT
						{
							Log.v("PTT", theInst.getClass().getSimpleName() + " handleMessage HANDLER_ID_INIT");
							// Code 25 is posted to this service's own Messenger, which wraps an
							// IncomingHandler. A RemoteException ends handling after logging.
							Message msgTerminate = Message.obtain(null, 25, 0);
							try
							{
								if (MTService.this.mMessenger != null)
								{
									MTService.this.mMessenger.send(msgTerminate);
								}
							}
							catch (RemoteException e)
							{
								Log.e("PTT", "MTService " + this.getClass().getSimpleName() + ""
										+ " SERVICE_MSG_TERMINATE_CALL_BACK RemoteException " + e.getMessage());
								return;
							}
							break;
						}
						case 37: // HANDLER_ID_TERMINATE
						{
							Log.v("PTT", theInst.getClass().getSimpleName() + " handleMessage HANDLER_ID_TERMINATE");
							// Code 24 is posted to the same Messenger on terminate.
							Message msgTerminate = Message.obtain(null, 24, 0);
							try
							{
								if (MTService.this.mMessenger != null)
								{
									MTService.this.mMessenger.send(msgTerminate);
								}
							}
							catch (RemoteException e)
							{
								Log.e("PTT", "MTService " + this.getClass().getSimpleName() + ""
										+ " SERVICE_MSG_TERMINATE_CALL_BACK RemoteException " + e.getMessage());
								return;
							}
							break;
						}
						case 4: // HANDLER_ID_SHOW
						{
							Log.v("PTT", theInst.getClass().getSimpleName() + " handleMessage HANDLER_ID_SHOW");
							MTService.startActivity();
							break;
						}
						case 3: // HANDLER_ID_HIDE
						{
							Log.v("PTT", theInst.getClass().getSimpleName() + " handleMessage HANDLER_ID_HIDE");
							MTService.this.moveActivityToBack();
							break;
						}
						case 2: // HANDLER_ID_SET_MY_NAME
						{
							Log.v("PTT", theInst.getClass().getSimpleName()
									+ " handleMessage HANDLER_ID_SET_MY_NAME name as = "
									+ (String) msg.obj);
							// Unlike cases 19 and 38, this case does not load preferences if they
							// are missing. They must already be loaded when this runs.
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("nick_name", (String) msg.obj);
							editor.commit();
							return;
						}
						case 48:
						case 49:
						{
							// Forwarded to the main handler
							Message msgMainMsg = MTService.this.mMainHandler.obtainMessage();
							msgMainMsg.obj = msg.obj;
							msgMainMsg.what = msg.what;
							msgMainMsg.arg1 = msg.arg1;
							msgMainMsg.arg2 = msg.arg2;
							MTService.this.mMainHandler.sendMessage(msgMainMsg);
							return;
						}

						case 19: // HANDLER_ID_SHOW_DENIAL_REASON
						{
							Log.v("PTT", theInst.getClass().getSimpleName() + " handleMessage HANDLER_ID_SHOW_DENIAL_REASON");
							Message msgMainMsg;
							msgMainMsg = MTService.this.mMainHandler.obtainMessage();
							msgMainMsg.obj = msg.obj;
							msgMainMsg.what = msg.what;
							msgMainMsg.arg1 = msg.arg1;
							msgMainMsg.arg2 = msg.arg2;
							// The denial goes to the main handler first, so it reaches it
							// whichever wipe branch follows.
							MTService.this.mMainHandler.sendMessage(msgMainMsg);

							// Every denial marks the core as signed out, before any branch can
							// return.
							MTService.isCoreSigninSuccess = false;

							// With credential wiping off, settings are cleared only under
							// clearAllOnDenial. Even then userName, password and ip are kept. This
							// path always returns, so the wipe below never runs for it.
							if(!BrandingManager.getBranding().wipeCredentialsOnDenialPacket()){
								Log.v("PTT", this.getClass().getSimpleName() +" MTConstants.HANDLER_ID_SHOW_DENIAL_REASON :"+msg.arg1+" : wipeCredentials disabled");
								
								if(BrandingManager.getBranding().clearAllOnDenial()){
									
									// logintype is stored as a string. Its default is the
									// branding's default login mode turned into text.
									if(Integer.parseInt(preferences.getString("logintype", BrandingManager.getBranding().getDefaultLoginMode()+""))==1||
											Integer.parseInt(preferences.getString("logintype", BrandingManager.getBranding().getDefaultLoginMode()+""))==2||
											 BrandingManager.getBranding().allowManualLoginOnProvFailed()){
										
										// Wipe all settings but keep the login credentials and server address
										try{
											// These are read before the clear, because the clear
											// removes them. ip falls back to
											// JalsaNoMain.getServerIP().
											String username = preferences.getString("userName","");
											String password = preferences.getString("password","");
											String serverip = preferences.getString("ip", JalsaNoMain.getServerIP());
											
											SharedPreferences.Editor editor = preferences.edit();
											 // The clear is committed first. Only the three saved
											 // keys are then written back.
											 editor.clear();
											 editor.commit();
											 
											 editor.putString("userName", username);
											 editor.putString("password", password);
											 editor.putString("ip", serverip);
											 editor.commit();
											 
											 showSignIn();
										}catch(Exception exc){
											Log.e("PTT", this.getClass().getSimpleName() +" MTConstants.HANDLER_ID_SHOW_DENIAL_REASON exc:"+exc.toString());
										}
									}
								}
								return;
							}

							// When LOGIN_TYPE_SET is 0, every denial wipes all preferences, and
							// sign-in is shown only for reason 2. In the other branch, only reason
							// 2 wipes and shows sign-in; other reasons leave preferences as they
							// are.
							if((JalsaNoMain.LOGIN_TYPE_SET==0)){
								if(preferences==null)
									preferences = getSharedPreferences("PTT_PREFS", 0);
								
								Log.v("PTT", this.getClass().getSimpleName() +" MTConstants.HANDLER_ID_SHOW_DENIAL_REASON 01");
								
								try{
									SharedPreferences.Editor editor = preferences.edit();
									 editor.clear();
									 editor.commit();

									 if (msg.arg1 != 2) {
										 return;
									 }
									 try{
									     showSignIn();
									 }catch(Exception exc){
									 }
								}catch(Exception exc){
								}
							}else{
								try {
									Log.v("PTT", this.getClass().getSimpleName() +" MTConstants.HANDLER_ID_SHOW_DENIAL_REASON 02");
									if (!(msg.arg1 == 2)) {
										return;
									}
									SharedPreferences.Editor editor = preferences.edit();
									editor.clear();
									editor.commit();
									showSignIn();
								} catch (Exception exc) {
								}
							}
							break;
						}

						case 64:
						case 76:
						{
							// Forwarded to the main handler without arg2
							Message msgMainMsg = MTService.this.mMainHandler.obtainMessage();
							msgMainMsg.obj = msg.obj;
							msgMainMsg.what = msg.what;
							msgMainMsg.arg1 = msg.arg1;
							MTService.this.mMainHandler.sendMessage(msgMainMsg);
							break;
						}
						case 7: // HANDLER_ID_PLAY_BUFFER
                        {
							initializeBurstOperations();
							byte[] buf = (byte[]) msg.obj;
							// Only the first decoded bytes of audioBuffer are passed on for
							// playing.
							int decoded = DecodeBuffer(buf, buf.length, audioBuffer, audioBuffer.length);

							// The output is chosen in priority order: Bluetooth headset, then a
							// GSM call, then the speaker preference. Players are cached in fields
							// and reused across buffers.
							if (Bluetooth.getBT().isBluetoothHeadsetConnected()) {
								if (audioBT == null)
									audioBT = new AudioPlayer(6); // Bluetooth SCO stream
								audioPlayer = audioBT;
							} else if (MTUtil.isGSmCallInProgress(MTService.theInst)) {
								if (audioPlayer == null)
									audioPlayer = audioPlayerVoiceCall;
							} else {
								boolean isSpeakerOn = preferences.getBoolean("isSpeakerOn",true); 
								if(audioPlayer == null) {
									try{
                                    if(audioPlayerMusic == null)
                                        audioPlayerMusic = new AudioPlayer(AudioManager.STREAM_MUSIC);
                                    if(audioPlayerVoiceCall == null)
                                    {
                                        // On TC55 devices the voice-call player uses the music
                                        // stream.
                                        audioPlayerVoiceCall = Build.DEVICE.equalsIgnoreCase("TC55")? 
                                             new AudioPlayer(AudioManager.STREAM_MUSIC): new AudioPlayer(AudioManager.STREAM_VOICE_CALL);
	                                 }	
	                                audioPlayer = isSpeakerOn ? audioPlayerMusic : audioPlayerVoiceCall;
	                                // Flip keypad devices always play through the voice-call
	                                // player, whatever the speaker setting.
	                                if(com.JalsaNo.Main.JalsaNoMain.IsFlipNonTouchKeypadDevice())
	                                {
	                                	if(audioPlayerMusic == null)
	                                    audioPlayerMusic = new AudioPlayer(AudioManager.STREAM_NOTIFICATION);
	                                if(audioPlayerVoiceCall == null)
	                                    audioPlayerVoiceCall = new AudioPlayer(AudioManager.STREAM_VOICE_CALL);
	                                    audioPlayer = audioPlayerVoiceCall;
	                                }
									}catch(Exception e){
										e.printStackTrace();
									}
	                            }
							}
							
							boolean startAudioBoost = preferences.getBoolean("AudioBoost",false);
							
							mSharedPreferences = theInst.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);
							String deviceModel = Build.MODEL;
							int currentVolume = 0;

							// The default speaker volume depends on the model: 4 for g390, 2 for
							// soten_xl01a or when isSonimXp5Device() holds, and 0 otherwise. A
							// stored speakerVol always wins.
							if(deviceModel.toLowerCase().contains("g390")) {
								currentVolume = JalsaNoMain.sharedPreferences.getInt("speakerVol", 4);
							} else if(deviceModel.toLowerCase().contains("soten_xl01a") || JalsaNoMain.isSonimXp5Device()) {
								currentVolume = JalsaNoMain.sharedPreferences.getInt("speakerVol", 2);
							} else {
								currentVolume = JalsaNoMain.sharedPreferences.getInt("speakerVol", 0);
							}
                                try{
                                    // A write failure is logged and this buffer is dropped, but
                                    // the recording copy below still happens.
                                    audioPlayer.writeData(theInst, audioBuffer , 0, decoded ,startAudioBoost,currentVolume);
								}catch(Exception e){
                                    Log.e("PTT", "Inside HANDLER_ID_PLAY_BUFFER Exception : "+e.getMessage());
								}
							long userId = preferences.getLong( "userId",0 );

							// Keep a copy of the received burst from other talkers
							if (BrandingManager.getBranding().allowBurstRecording()
									&& JalsaNoMain.getInstance().mCurrentSessionType != 2) {
								// Only bursts from another talker are kept. A talker id of 0 or
								// the user's own id is skipped, and session type 2 records
								// nothing.
								if (mCurrentTalkerId != 0 && mCurrentTalkerId != userId) {

									byte[] tempByteArray = null;
									if (audioDataByte == null)
										audioDataByte = new byte[0];
									// Appending allocates a fresh array of the combined length and
									// copies both parts. Every buffer therefore recopies the whole
									// burst so far: three 160-byte buffers copy 160, then 320,
									// then 480 bytes.
									tempByteArray = new byte[audioDataByte.length + buf.length];
									Log.e("PTT", "Inside PlayBuffer playing before audioDataByte.length: "
											+ audioDataByte.length);
									System.arraycopy(audioDataByte, 0, tempByteArray, 0, audioDataByte.length);
									System.arraycopy(buf, 0, tempByteArray, audioDataByte.length, buf.length);
									audioDataByte = new byte[audioDataByte.length + buf.length];
									audioDataByte = tempByteArray;
								}
							}
								
                            break;
                            }
						case 5: // HANDLER_ID_START_PLAY
						{
							Log.v("PTT", theInst.getClass().getSimpleName() + " handleMessage HANDLER_ID_START_PLAY");
							if(Bluetooth.getBT().isBluetoothHeadsetConnected()){
								if(audioBT == null)
									audioBT = new AudioPlayer(6); // Bluetooth SCO stream
								audioPlayer = audioBT;
							}else if (MTUtil.isGSmCallInProgress(theInst) ) {
								audioPlayer = audioPlayerVoiceCall;
							}else {
								boolean isSpeakerOn = preferences.getBoolean("isSpeakerOn",true);
								theAudioManager.getAudioManager().SetSpeaker(isSpeakerOn);	
						        if(!JalsaNoMain.IsFlipNonTouchKeypadDevice())
								audioPlayer = isSpeakerOn ? audioPlayerMusic : audioPlayerVoiceCall;
						        else
						        	audioPlayer = audioPlayerVoiceCall;
							}
							// The selected player may not exist yet, so initAudioPlayer builds
							// one.
							if(audioPlayer == null)
								initAudioPlayer();

							// A volume below 5 is shown at start. Stop shows 10 in its place.
							if ( currentAudioVolume < 5 )
								setVolumeText(currentAudioVolume);

							{
								try{
									audioPlayer.playTrack();
								}catch( NullPointerException ne ){
									Log.e("PTT", this.getClass().getSimpleName()+" Invalid Audio Player - recreating...");
								}
							}
							// Any tone still sounding is stopped before voice plays.
							if (mTg != null)
							{
								mTg.stopTone();

							}
							long userId = preferences.getLong( "userId", 0 );
							if (BrandingManager.getBranding().allowBurstRecording() && JalsaNoMain.getInstance().mCurrentSessionType != 2) {
								if (mCurrentTalkerId != 0 && mCurrentTalkerId != userId) {
									Log.e("PTT", "Inside PlayBuffer Start playing ");
									// Starting playback from another talker discards the previous
									// copy, so each burst is recorded fresh.
									audioDataByte = null;
								}
							}
							break;
						}
						case 6: // HANDLER_ID_STOP_PLAY
						{
							Log.v("PTT", theInst.getClass().getSimpleName() + " HANDLER_ID_STOP_PLAY");
							// Only arg1 == 1 asks for a drain; any other value stops without one.
							boolean isDrain = msg.arg1 == 1 ? true : false;
							// While Bluetooth is available, stop always goes to the voice-call
							// player, which is created here if needed.
							if (Bluetooth.getBT().isAvailable()) {
								if (audioPlayerVoiceCall == null)
									audioPlayerVoiceCall = 
									 Build.DEVICE.equalsIgnoreCase("TC55")? new AudioPlayer(
											 AudioManager.STREAM_MUSIC) : new AudioPlayer(
													 AudioManager.STREAM_VOICE_CALL);
								audioPlayer = audioPlayerVoiceCall;
							}
							else if (MTUtil.isGSmCallInProgress(MTService.theInst)) {
								
								if (audioPlayerVoiceCall == null)

									audioPlayerVoiceCall = 
									 Build.DEVICE.equalsIgnoreCase("TC55")? new AudioPlayer(
											 AudioManager.STREAM_MUSIC) : new AudioPlayer(
													 AudioManager.STREAM_VOICE_CALL);
								if(audioPlayer == null)
									audioPlayer = audioPlayerVoiceCall;
								
							} else {
								boolean isSpeakerOn = preferences.getBoolean("isSpeakerOn",true);
								if(audioPlayer == null) {
						        	if(!JalsaNoMain.IsFlipNonTouchKeypadDevice())
									audioPlayer = (isSpeakerOn ? audioPlayerMusic : audioPlayerVoiceCall);										
						        	else
						        		audioPlayer = audioPlayerVoiceCall;
								}
							}
							audioPlayer.stopTrack(isDrain);
							// After a stop during a GSM call, the speaker is switched off.
							if (MTUtil.isGSmCallInProgress(MTService.theInst))
								theAudioManager.getAudioManager().SetSpeaker(false);
							if ( currentAudioVolume < 5 )
								setVolumeText(10);
							break;
						}
						case 40: // HANDLER_ID_START_RECORD
						{
							Log.v("PTT", theInst.getClass().getSimpleName() + " handleMessage HANDLER_ID_START_RECORD");
							if (audioRecorder == null)
								audioRecorder = new AudioRecorder();
							if (audioRecorder != null)
							{
								// A burst file is opened only when recording is allowed and none
								// is open. Otherwise outFile may be null when passed to
								// StartRecord.
								if( BrandingManager.getBranding().allowBurstRecording() && outFile == null )
									createBurstFile(false);

								TelephonyManager mTelephonyMgr = ((TelephonyManager) MTService.this.getSystemService(Context.TELEPHONY_SERVICE));
								boolean isGprs = false;
								if (mTelephonyMgr != null)
								{
									// GPRS and EDGE both count as the slow network flag passed to
									// StartRecord.
									if (mTelephonyMgr.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS
											|| mTelephonyMgr.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE)
									{
										isGprs = true;
									}
									else
									{
										isGprs = false;
									}
								}

								Log.v("PTT", "MTService " + this.getClass().getSimpleName()
										+ " HANDLER_ID_START_RECORD GPRS==" + isGprs);

								audioRecorder.StartRecord( outFile, isGprs );
							}
							else
							{
								Log.v("PTT", "MTService " + this.getClass().getSimpleName()
										+ " HANDLER_ID_START_RECORD audioRecorder==null");
							}
							break;
						}
						case 41: // HANDLER_ID_STOP_RECORD
						{
							Log.v("PTT", theInst.getClass().getSimpleName() + " handleMessage HANDLER_ID_STOP_RECORD");
							if (audioRecorder != null)
							{
								audioRecorder.StopRecord();
							}
							else
							{
								Log.e("PTT", "MTService " + this.getClass().getSimpleName()
										+ " HANDLER_ID_START_RECORD audioRecorder==null");
							}
							break;
						}
						
						case 45: // HANDLER_ID_TRACK_POSITION
						{
							PositionProvider.getPositionProvider().TrackPosition(msg.arg1, msg.arg2);
							break;
						}
						case 46: // HANDLER_ID_RETRIEVE_IMMEDIATE_POSITION
						{
							PositionProvider.getPositionProvider().RetrieveImmediatePosition();
							break;
						}
						case 47: // HANDLER_ID_STOP_TRACK_POSITION
						{
							// Any nonzero arg1 passes true.
							PositionProvider.getPositionProvider().Stop( msg.arg1 == 0 ? false : true );
							break;
						}
						case 38: // HANDLER_ID_PLAY_SOUND
						{
							Log.v("PTT", theInst.getClass().getSimpleName() + " handleMessage HANDLER_ID_PLAY_SOUND msg.arg1="+msg.arg1);
								try
							{
								// Sound 11 starts after a 150 ms delay.
								if(11 == msg.arg1){
								    Thread.sleep(150);
								}
								
									if (JalsaNoMain.IsFlipNonTouchKeypadDevice()) {
										{
											if(preferences == null)
												preferences = getSharedPreferences("PTT_PREFS", 0);

											// On flip keypad devices with the speaker off, tones 1
											// and 2 are generated on a new thread after a 50 ms
											// pause, so this looper returns at once. The break
											// skips the synchronous path below.
											if (!preferences.getBoolean("isSpeakerOn", true)) {
											final int soundType = msg.arg1;
												// With the speaker off these tones are played from a separate thread
												if(1 == soundType || 2 == soundType
												) {
											new Thread(new Runnable(){
												@Override
												public void run() {	
														try {
															Thread.sleep(50); 
														} catch (InterruptedException e) {
															e.printStackTrace();											}
													long sleepms = generateTone(soundType);	
														 
														if (sleepms > 100)	{
															{
																new Timer().schedule(new TimerTask() {
																@Override
																public void run() {
																	coreAsyncCBFuncStaticCall(4, true);
																	}
																}, sleepms - 100);
															}

														} else
															coreAsyncCBFuncStaticCall(4, true);	}}).start();
											
											break;
										}
									}
								}
								}	
								// generateTone returns the tone length in milliseconds. Callback 4
								// fires 100 ms before that end, or at once for tones of 100 ms or
								// less. For example, 400 gives a callback after 300 ms.
								long sleepms = generateTone(msg.arg1);
								
								// Notify the core once the tone has finished playing
								if (sleepms > 100)
								{
									Log.v("PTT", theInst.getClass().getSimpleName() + " handleMessage HANDLER_ID_PLAY_SOUND sleepms="+sleepms);
									new Timer().schedule(new TimerTask()
									{
										@Override
										public void run()
										{
											coreAsyncCBFuncStaticCall(4, true);
										}
									}, sleepms - 100);
								}
								else
									coreAsyncCBFuncStaticCall(4, true);

							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							break;
						}
						case 39: // HANDLER_ID_SHOW_NOTIFICATION_MISSED
                        {
                            // Only arg1 == 2 raises the missed-call notification and vibration.
                            // Every value is still forwarded.
                            if(msg.arg1==2){
								MTService.theInst.showNotification(R.drawable.missed_notification, getString(R.string.missed_call), 97, 17);
								vibrate();
                             }
							// Also forwarded to the main handler
							Message msgMainMsg = MTService.this.mMainHandler.obtainMessage();
							msgMainMsg.obj = msg.obj;
							msgMainMsg.what = msg.what;
							msgMainMsg.arg1 = msg.arg1;
							msgMainMsg.arg2 = msg.arg2;
							MTService.this.mMainHandler.sendMessage(msgMainMsg);
                            break;
                        }
						default:
						{
							// Codes without a case go to the main handler. If that handler does
							// not exist yet, the message is dropped.
							if (mMainHandler == null)
								break;
							Message msgMainMsg;
							msgMainMsg = MTService.this.mMainHandler.obtainMessage();
							msgMainMsg.obj = msg.obj;
							msgMainMsg.what = msg.what;
							msgMainMsg.arg1 = msg.arg1;
							msgMainMsg.arg2 = msg.arg2;
							MTService.this.mMainHandler.sendMessage(msgMainMsg);
							break;
						}
					}
			
				}
			};

			Log.i("PTT", this.getClass().getSimpleName() + " Child handler is bound to - " + mChildHandler.getLooper().getThread().getName());

			// loop blocks for the life of this thread, and every message here is handled one at a
			// time on it. Nothing after this call runs until the looper quits.
			Looper.loop();

		}
	}

}
