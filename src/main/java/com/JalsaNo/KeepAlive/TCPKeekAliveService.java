/*
 * Keeps a long-lived TCP connection open to a configured server, sends alarm-driven keep-alives on
 * it, and reconnects with growing delays when the connection drops. Intents sent to MTService
 * reach onStart, which hands them to start, stop, keepAlive or reconnectIfNecessary. start saves
 * the ID and a started flag in SharedPreferences, registers a connectivity receiver and launches a
 * ConnectionThread. That thread connects, writes the 8-byte ID, then runs one of two reader loops
 * that answer server bytes and notify the core through MTService. onCreate must run first, because
 * it sets mPrefs and mConnMan, which wasStarted and ConnectionThread.run use without a null check.
 */
package com.JalsaNo.KeepAlive;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.JalsaNo.KeepAlive.Entity.AppInfo;
import com.JalsaNo.KeepAlive.Socket.SessionReader;
import com.JalsaNo.KeepAlive.Socket.SessionWriter;
import com.JalsaNo.KeepAlive.Socket.SocketResult;
import com.JalsaNo.Main.AccessRight.UserAccessRightsProvider;
import com.JalsaNo.Main.MTService;
import com.JalsaNo.Main.JalsaNoMain;
import com.JalsaNo.Main.R;
import com.JalsaNo.Net.ConnectivityReceiver;
import com.JalsaNo.Util.Log;
import com.JalsaNo.branding.Brand;
import com.JalsaNo.branding.BrandingManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Not a Service subclass: onCreate, onStart and onDestroy are plain methods for a host to call,
 * and the static action helpers send intents to MTService.
 */
public class TCPKeekAliveService {

	public static final String TAG = "TCPKeekAliveService";

	/**
	 * Preference key for the last computed reconnect delay. scheduleReconnect reads it and then
	 * overwrites it with a freshly computed value.
	 */
	private static final String RETRY_INTERVAL = "retryInterval";
	/**
	 * Preference key for the saved keep-alive ID. sendIdToKeepAlive falls back to it when the
	 * in-memory ID is unset.
	 */
	private static final String PREF_KEEPALIVE_ID = "lKeepAliveID";
	/**
	 * Preference key for the persisted started flag. handleCrashedService reads it to resume after
	 * the process restarts.
	 */
	private static final String PREF_STARTED = "isStarted";

	/**
	 * Preference key for the count of reconnect attempts in a row. run resets it to 1 after a
	 * successful connect, and scheduleReconnect increases it by one per schedule.
	 */
	private static final String TCP_RETRY = "TCPRetry";

	private static final int NOTIF_CONNECTED = 0;

	private static final String PREF_SETTINGS_NAME = "TCPKeekAliveService";
	private static final String ACTION_STOP = "com.JalsaNo.TCPKeekAlive.STOP";
	private static final String ACTION_START = "com.JalsaNo.TCPKeekAlive.START";
	private static final String ACTION_KEEPALIVE = "com.JalsaNo.TCPKeekAlive.KEEP_ALIVE";
	private static final String ACTION_RECONNECT = "com.JalsaNo.TCPKeekAlive.RECONNECT";
	/**
	 * Process-wide endpoint and ID. It must pass isValid before start or reconnectIfNecessary will
	 * open a connection.
	 */
	public static ConnectionInfo theTCPConnectionInfo = new ConnectionInfo();
	private String message;
	SessionReader sessionReader;
	SessionWriter sessionWriter;

	/**
	 * getID reports an unset ID as 0, but isValid only rejects a null ID, so an explicitly set 0
	 * still counts as valid.
	 */
	public static class ConnectionInfo {

		private String mTCPServerIP = null;
		private short mTCPServerPort = 0;
		private Long mID = null;

		public void setID(Long ID) {
			mID = ID;
		}

		public Long getID() {
			return mID == null ? 0 : mID;
		}

		public void setConnectionInfo(String serverIP, short serverPort) {

			Log.v("PTT", "TCP server Ip: " + serverIP + " & Port : " + serverPort);

			mTCPServerIP = serverIP;
			mTCPServerPort = serverPort;
		}

		public String getConnectionAddress() {
			return mTCPServerIP;
		}

		public short getConnectionPort() {
			return mTCPServerPort;
		}

		public boolean isValid() {
			return (mTCPServerIP != null) && (mTCPServerPort != 0) && (mID != null);
		}

	}

	public enum INTERVAL {
		KEEPALIVE, INITIAL_RETRY, MAX_RETRY;
		/**
		 * Values are seconds times 1000: KEEPALIVE gives 235000 ms, INITIAL_RETRY gives 10000 ms
		 * and MAX_RETRY gives 1800000 ms. Any other input gives 0.
		 */
		static long getIntervalMillis(INTERVAL interval) {
			long delay = 0;
			if (interval == KEEPALIVE) {
				delay = 235;
			} else if (interval == INITIAL_RETRY) {
				delay = 10;
			} else if (interval == MAX_RETRY) {
				delay = 30 * 60;
			}

			return delay * 1000;
		}
	}

	private Brand brand;
	private boolean mAbort;
	/**
	 * Limits the device-token message to one per connection. run clears it on every new
	 * connection, and the FCM reader loop sets it after the first send.
	 */
	private boolean noNeedToSendAgain = false;
	/**
	 * The live connection thread, or null when there is none. reconnectIfNecessary only builds a
	 * new thread while this is null and the service is started.
	 */
	private ConnectionThread mConnection;
	private Context mContext;
	private SharedPreferences mPrefs;
	private boolean mStarted;
	private ConnectivityManager mConnMan;
	private ConnectivityReceiver connectivityReceiver = null;

	/**
	 * Registered by start and unregistered by stop. Regaining connectivity triggers
	 * reconnectIfNecessary, which does nothing while a connection thread still exists.
	 */
	private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			boolean hasConnectivity = (info != null && info.isConnected()) ? true : false;

			log("tcp : Connecting changed: connected=" + hasConnectivity);
			if (hasConnectivity) {
				reconnectIfNecessary();
			}
		}
	};

	public TCPKeekAliveService(Context context) {
		mContext = context;

	}

	/**
	 * The three action helpers only differ by intent action. Each one lands in onStart through
	 * MTService.
	 */
	public static void actionPing(Context context) {
		Intent intent = new Intent(context, MTService.class);
		intent.setAction(ACTION_KEEPALIVE);
		context.startService(intent);
	}

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, MTService.class);
		intent.setAction(ACTION_START);
		context.startService(intent);
	}

	public static void actionStop(Context context) {
		Intent intent = new Intent(context, MTService.class);
		intent.setAction(ACTION_STOP);
		context.startService(intent);
	}

	/**
	 * Socket.isConnected stays true once a socket has connected, even after it is closed, so this
	 * reports whether the current thread's socket ever connected.
	 */
	public boolean isTcpSocketConnected() {
		return mConnection != null ? mConnection.isConnected() : false;
	}

	/**
	 * A fresh instance has mStarted false while the persisted flag may still be true from an
	 * earlier run. In that case it cancels the stale keep-alive alarm and calls start, which then
	 * proceeds because mStarted is false.
	 */
	private void handleCrashedService() {
		if (wasStarted() == true) {
			stopKeepAlives();
			start();
		}
	}

	/**
	 * Returns true only when both the saved "prefsFcmSupport" flag and the branding requirement
	 * are true. It loads the shared preferences lazily if they are not loaded yet.
	 */
	public static boolean hasFCM() {
		try {
			if (JalsaNoMain.sharedPreferences == null) {
				JalsaNoMain.sharedPreferences = JalsaNoMain.getInstance().getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean hasFCM = JalsaNoMain.sharedPreferences.getBoolean("prefsFcmSupport", false);
		boolean  isFCMRequried = BrandingManager.getBranding().isFCMRequired();

		if( hasFCM && isFCMRequried ){
			Log.d("PTT", "have FCM and it requried");
			return true;
		}
		else{
			Log.d("PTT", "FCM isn't requried or isn't have");
			return false;
		}

	}

	/**
	 * The write goes to the socket, so it runs in an AsyncTask rather than on the caller's thread.
	 * A write failure leads to reconnectIfNecessary.
	 */
	private synchronized void keepAlive() {
		new KeepAsync().execute();
	}

	private class KeepAsync extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... voids) {
				try {
					if (mStarted == true && mConnection != null) {
						mConnection.sendKeepAlive();
					}
				}
				catch (IOException e) {
					log("Sending TcpKeepAlive from sendIdToKeepAlive 03");
					reconnectIfNecessary();
				}

			return null;
		}
	}

	private void log(String message) {
		Log.v("PTT", "TCP " + message);
	}

	/**
	 * Used for the deferred token send. Write failures here are only printed, so a lost token
	 * message is not retried on this connection.
	 */
	private void sendDeviceTokenMessage(AppInfo appInfo) {
		try {
			sessionWriter.writeMessage(new DeviceTokenMessage(appInfo.getOptcode() , JalsaNoMain.getInstance().getToken(), appInfo.isDebug(), appInfo.getPushService(), appInfo.getPackageName(), appInfo.getOsName(),
					appInfo.getDeviceModel(), appInfo.getOsVersion()));
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Wi-Fi-only rule is checked first and cancels the keep-alive alarm. Otherwise it acts
	 * only when the service is started and no connection thread exists; invalid connection info
	 * stops the service instead of connecting.
	 */
	private synchronized void reconnectIfNecessary() {
		if (UserAccessRightsProvider.getConnectivity().need_To_Send_TCP_KA_Only_In_Wifi() && !isWifiNetworkAvailable()) {
			log("TCP KA ,we need to reconnect only in wifi but wifi not connected");
			stopKeepAlives();
			return;
		}
		if (mStarted == true && mConnection == null) {
			log("Reconnecting...");

			if (!theTCPConnectionInfo.isValid()) {
				// if connection info is not valid any more
				log("TCP Invalid configuration...");
				stop();
				return;
			}

			// The previous connection has broken down, destroy it.  See if you can create one.
			if (mConnection != null) {
				mConnection.abort();
				mConnection = null;
			}

			log("registerReceiver connectivityReceiver");
			// The receiver is registered only once for the life of this instance. Later reconnects
			// reuse it.
			if (connectivityReceiver == null) {
				connectivityReceiver = new ConnectivityReceiver();

				IntentFilter connectivityFilter = new IntentFilter();
				connectivityFilter.addAction("com.jalsano.CustomBroadcastFromTCP");
				connectivityFilter.setPriority(2147483642);
				mContext.registerReceiver(connectivityReceiver, connectivityFilter);
			}

			mConnection = new ConnectionThread(theTCPConnectionInfo.getConnectionAddress(), theTCPConnectionInfo.getConnectionPort());
			mConnection.start();
		}
	}

	/**
	 * Reader loop used when FCM is active. It ends when the socket reports end of stream, or on an
	 * IOException, which it prints and swallows. A 2-byte read is answered with "p". A 1-byte "p"
	 * triggers the token message the first time only, and every 1-byte read notifies the core. For
	 * example, receiving "p" twice sends the token once and notifies the core twice.
	 */
	private void sendIDToWakerViaFCM(InputStream inputStream, OutputStream outputStream){
		byte[] buf = new byte[1024];
		Log.d("PTT", "sendIDToWakerViaFCM()");
		Log.d("PTT", " read " + Arrays.toString(buf));
		try {
			while (true) {

				int bytesRead = inputStream.read(buf);

				if (bytesRead < 0) // sock is closed
					break;

				Log.d("PTT", "Send value to our waker");
				log("Sending TcpKeepAlive from sendIdToKeepAlive 01");
				log("!!Got " + bytesRead + " bytes ");

				// Any 2-byte read is answered regardless of its content, and the core is not
				// notified on this path.
				if (bytesRead == 2) {
					Log.d("PTT", " string value is: " + new String(buf, 0, bytesRead));
					outputStream.write("p".getBytes());
					log("TCP !!Send 'p");
				}
				else if (bytesRead == 1) {
					String val = new String(buf, 0, bytesRead);
					Log.d("PTT", " string value is3: " + val + " n " + bytesRead);
					if (val.equals("p") && !noNeedToSendAgain) {
						Log.d("PTT", "TCP GOT 1 bytes 'p'");

						sessionWriter = new SessionWriter(outputStream);
						AppInfo appInfo = JalsaNoMain.getInstance().appInfo;
						Log.d("PTT", appInfo.toString());
						// With an empty token, sending is deferred 50 ms to
						// sendDeviceTokenMessage, which logs and drops any IOException. This socket
						// thread has no Looper, so the deferred send runs on a thread of its own.
						if( JalsaNoMain.getInstance() != null && TextUtils.isEmpty( JalsaNoMain.getInstance().getToken())){
							new Thread(() -> {
								SystemClock.sleep(50);
								sendDeviceTokenMessage( appInfo);
							}).start();
						}
						else{
							sessionWriter.writeMessage(new DeviceTokenMessage(appInfo.getOptcode() , JalsaNoMain.getInstance().getToken(), appInfo.isDebug(), appInfo.getPushService(), appInfo.getPackageName(), appInfo.getOsName(), appInfo.getDeviceModel(), appInfo.getOsVersion()));

						}

						noNeedToSendAgain = true;

						SocketResult.withEmptyData();
					}
					// The core is notified for every 1-byte read, whether or not it was "p".
					if (mConnection != null) {
						mConnection.SendIPRSKeepAlive();
					}
					log(" !! notified to core by waker");
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reader loop used without FCM. It echoes each read back to the server and notifies the core.
	 * IOExceptions propagate to run, whose finally block schedules the reconnect.
	 */
	private void sendIDToWakerWithoutFCM(InputStream inputStream, OutputStream outputStream) throws IOException {
		byte[] buf = new byte[1024];

		while (true) {
			int bytesRead = inputStream.read(buf);

			if (bytesRead < 0) // sock is closed
				break;

			log("Sending TcpKeepAlive from sendIdToKeepAlive 01");
			log("!!Got " + bytesRead + " bytes ");

			// Example: "cx" is echoed and notified, while "ab" is dropped without an echo or a
			// core notification. Reads of other lengths are always echoed.
			if (bytesRead == 2) {
				if (((new String(buf, 0, 2)).charAt(0) != 'c'))
					continue; // ignore two-byte replies not starting with 'c'
			}

			outputStream.write(buf, 0, bytesRead);
			log(" !!Send " + bytesRead + " bytes ");

			// notify the core
			if (mConnection != null) {
				mConnection.SendIPRSKeepAlive();
			}
			log(" !! notified to core by waker");
		}
	}

	/**
	 * An in-memory ID of 0 means unset, so it falls back to the saved ID. The ID goes out as 8
	 * bytes in ByteBuffer's default big-endian order; for example, ID 5 becomes seven zero bytes
	 * followed by 5. If the ID is still 0, nothing is sent and the method returns, so run's
	 * cleanup schedules a reconnect.
	 */
	private void sendIdToKeepAlive(InputStream inputStream, OutputStream outputStream) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(8);

		if (theTCPConnectionInfo.getID() == 0) {
			if (mPrefs == null) {
				log("sendIdToKeepAlive() mPref is null: reinitialize");
				mPrefs = mContext.getSharedPreferences(PREF_SETTINGS_NAME, Context.MODE_PRIVATE);
			}

			theTCPConnectionInfo.setID(mPrefs.getLong(PREF_KEEPALIVE_ID, 0));
		}
		if (theTCPConnectionInfo.getID() != 0) {
			b.putLong(theTCPConnectionInfo.getID());
			log("TCP !!Send ID");
			outputStream.write(b.array());

			// The FCM loop is chosen only when the waker action is not 2 and hasFCM is true. Every
			// other case uses the echo loop.
			if (UserAccessRightsProvider.getWakerAction().getAction() != 2 && hasFCM()) {
				sendIDToWakerViaFCM(inputStream, outputStream);
			}
			else {
				sendIDToWakerWithoutFCM(inputStream, outputStream);
			}

		}

		// Reached when the reader loop returns. mAbort here is the outer field, not the thread's
		// own flag.
		if (!mAbort)
			log("Server closed connection unexpectedly.");
	}

	/**
	 * commit writes synchronously, so the saved flag is on disk before the in-memory flag changes.
	 */
	private void setStarted(boolean started) {
		if (mPrefs == null) {
			log("setStarted mPref is null: reinitialize");
			mPrefs = mContext.getSharedPreferences(PREF_SETTINGS_NAME, Context.MODE_PRIVATE);
		}
		mPrefs.edit().putBoolean(PREF_STARTED, started).commit();
		mStarted = started;
	}

	/**
	 * The order matters. The checks come first, then the ID is saved so a later restart can reuse
	 * it, then the receiver is registered. setStarted(true) must come before the thread starts,
	 * because run only sends the ID while mStarted is true.
	 */
	private synchronized void start() {
		if (UserAccessRightsProvider.getConnectivity().need_To_Send_TCP_KA_Only_In_Wifi() && !isWifiNetworkAvailable()) {
			log("TCP KA service,we need to start only in wifi but wifi not connected");
			stopKeepAlives();
			return;
		}
		if (mStarted) {
			log("Attempt to start connection that is already active");
			return;
		}

		if (!theTCPConnectionInfo.isValid()) {
			log("Invalid parameter mIdString- unable to start keep alive");
			stop();
			setStarted(false);
			return;
		}

		if (mPrefs == null) {
			log("start() mPref is null: reinitialize");
			mPrefs = mContext.getSharedPreferences(PREF_SETTINGS_NAME, Context.MODE_PRIVATE);
		}
		mPrefs.edit().putLong(PREF_KEEPALIVE_ID, theTCPConnectionInfo.getID()).commit();

		mContext.registerReceiver(mConnectivityChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		log("Connecting...");

		setStarted(true);

		// The previous connection has broken down, destroy it.  See if you can create one.
		if (mConnection != null) {
			mConnection.abort();
			mConnection = null;
		}

		mConnection = new ConnectionThread(theTCPConnectionInfo.getConnectionAddress(), theTCPConnectionInfo.getConnectionPort());
		mConnection.start();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void startKeepAlives() {
		Intent i = new Intent(mContext, MTService.class);
		i.setAction(ACTION_KEEPALIVE);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (android.os.Build.VERSION.SDK_INT >= 23)
			flags |= PendingIntent.FLAG_IMMUTABLE;
		PendingIntent pi = PendingIntent.getService(mContext, 0, i, flags);
		AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (!alarmMgr.canScheduleExactAlarms()) {
				return;
			}
			AlarmManager.AlarmClockInfo alarmInfo = new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + INTERVAL.getIntervalMillis(INTERVAL.KEEPALIVE), null);
			alarmMgr.setAlarmClock(alarmInfo, pi);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			AlarmManager.AlarmClockInfo alarmInfo = new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + INTERVAL.getIntervalMillis(INTERVAL.KEEPALIVE), null);
			alarmMgr.setAlarmClock(alarmInfo, pi);
		}
		else {
			if (Build.VERSION.SDK_INT >= 19) {
				alarmMgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL.getIntervalMillis(INTERVAL.KEEPALIVE), pi);
			}
			else {
				alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL.getIntervalMillis(INTERVAL.KEEPALIVE), pi);
			}
		}
	}

	/**
	 * The unregister step comes before the connection is aborted, because it writes on that
	 * connection. Then the flag is cleared, the receiver removed (failures are printed, for
	 * example if it was never registered), the pending reconnect alarm cancelled and the socket
	 * closed.
	 */
	private synchronized void stop() {
		if (!mStarted) {
			log("Attempt to stop connection not active.");
			return;
		}

		if (UserAccessRightsProvider.getWakerAction().getAction() != 2 && hasFCM()) {
			try {
				// The task sends "r" on the open connection, so that is aborted below only once the
				// task ends, or a second later while the task still waits for the server's answer.
				new UnRegisterPushTask().execute().get(1, TimeUnit.SECONDS);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		setStarted(false);

		try {
			mContext.unregisterReceiver(mConnectivityChanged);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		cancelReconnect(false);

		if (mConnection != null) {
			mConnection.abort();
			mConnection = null;
		}
	}

	/**
	 * Cancelling works because the PendingIntent matches the one from startKeepAlives on
	 * component, action and request code 0. Flag differences do not affect that match.
	 */
	private void stopKeepAlives() {
		Intent i = new Intent();
		i.setClass(mContext, MTService.class);
		i.setAction(ACTION_KEEPALIVE);

		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (android.os.Build.VERSION.SDK_INT >= 23)
			flags = PendingIntent.FLAG_IMMUTABLE;
		PendingIntent pi = PendingIntent.getService(mContext, 0, i, flags);

		AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}

	/**
	 * On the path that writes "r", it then blocks in read until the server sends data or the
	 * socket closes. That blocking read is the wait that stop bounds to one second.
	 */
	private void unRegisterPushNotification(InputStream inputStream, OutputStream outputStream) throws IOException {
		Log.d("PTT", "unRegisterPushNotification()");
		sessionReader = new SessionReader(inputStream);

		byte[] buf = new byte[1024];
		String input = new String(buf, 0, 2);

		Log.d("PTT", "Get String " + input + " length " + buf.length);
		if (input.equals("ka")) {

			if (message.equals("rs")) {
				Log.d("PTT", "Got rs");
				sessionReader.stopAcceptingMessages();
			}
			else if (message.equals("re")) {
				Log.d("PTT", "Got re " + message);
				sessionReader.stopAcceptingMessages();
			}
		}
		else {
			//send "r"
			outputStream.write("r".getBytes());
		}

		try {
			if (inputStream != null && inputStream.read(buf) >= 0) {
				String received = sessionReader.readStringMessage();
				if (received != null) {
					Log.d("PTT", "start to read ", received);
				}
			}
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Uses mPrefs without a null check, so onCreate must have run first.
	 */
	private boolean wasStarted() {
		return mPrefs.getBoolean(PREF_STARTED, false);
	}

	/**
	 * Cancels any pending ACTION_RECONNECT alarm by matching its intent. With openSettingsIntent
	 * true, it also sends what 30 with the no-network string id as arg1 to MTService's messenger
	 * and then tears down through onDestroy.
	 */
	public void cancelReconnect(boolean openSettingsIntent) {
		log("cancelReconnect");
		Intent i = new Intent();
		i.setClass(mContext, MTService.class);
		i.setAction(ACTION_RECONNECT);

		int flags = 0;
		if (android.os.Build.VERSION.SDK_INT >= 23)
			flags = PendingIntent.FLAG_IMMUTABLE;
		PendingIntent pi = PendingIntent.getService(mContext, 0, i, flags);
		AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pi);

		if (openSettingsIntent) {
			final Messenger msgHandler = MTService.theInst.mMessenger;
			final Message msg = Message.obtain(null, 30, Integer.valueOf(0));
			msg.replyTo = msgHandler;
			msg.arg1 = R.string.UI_STATE_ERROR_NO_NETWORK;
			try {
				msgHandler.send(msg);
			}
			catch (RemoteException re) {
				re.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			onDestroy();
		}
	}

	/**
	 * Delay = 10000 + 10000 × min(retry, 6). For example, retry 1 gives 20000 ms, retry 3 gives
	 * 40000 ms, and retry 6 or more caps at 70000 ms. The counter is saved as retry + 1 even when
	 * the alarm cannot be set.
	 */
	public void scheduleReconnect(long startTime) {
		if (mPrefs == null) {
			log("scheduleReconnect() mPref is null: reinitialize");
			mPrefs = mContext.getSharedPreferences(PREF_SETTINGS_NAME, Context.MODE_PRIVATE);
		}
		long interval = mPrefs.getLong(RETRY_INTERVAL, INTERVAL.getIntervalMillis(INTERVAL.INITIAL_RETRY));

		long retry = mPrefs.getLong(TCP_RETRY, 1L);

		long now = System.currentTimeMillis();

		long initialInterval = INTERVAL.getIntervalMillis(INTERVAL.INITIAL_RETRY);
		long attempts = retry > 6 ? 6 : retry;// waits 20 to 70 sec, growing with the attempt count

		interval = initialInterval + (initialInterval * attempts);

		log("Rescheduling connection ( Atpt L:" + retry + " " + theTCPConnectionInfo.getConnectionAddress() + ":" + theTCPConnectionInfo.getConnectionPort() + ") in " + interval + "ms.");

		mPrefs.edit().putLong(RETRY_INTERVAL, interval).commit();
		mPrefs.edit().putLong(TCP_RETRY, retry + 1).commit();

		Intent i = new Intent();
		i.setClass(mContext, MTService.class);
		i.setAction(ACTION_RECONNECT);

		PendingIntent pi;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pi = PendingIntent.getService(mContext, 0, i, PendingIntent.FLAG_IMMUTABLE);
		}
		else {
			pi = PendingIntent.getService(mContext, 0, i, 0);
		}
		AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

		// On Android 12 and later, missing exact-alarm permission means no reconnect is scheduled
		// at all. Only connectivity changes or another start can then recover.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (!alarmMgr.canScheduleExactAlarms()) {
				return;
			}
			AlarmManager.AlarmClockInfo alarmInfo = new AlarmManager.AlarmClockInfo(now + interval, null);
			alarmMgr.setAlarmClock(alarmInfo, pi);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			AlarmManager.AlarmClockInfo alarmInfo = new AlarmManager.AlarmClockInfo(now + interval, null);
			alarmMgr.setAlarmClock(alarmInfo, pi);
		}
		else {
			if (Build.VERSION.SDK_INT >= 19) {
				alarmMgr.setExact(AlarmManager.RTC_WAKEUP, now + interval, pi);
			}
			else {
				alarmMgr.set(AlarmManager.RTC_WAKEUP, now + interval, pi);
			}
		}
	}

	@SuppressLint("StaticFieldLeak")
	class UnRegisterPushTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				Log.d("PTT", "doinggBackground");
				if (mConnection == null) {
					mConnection = new ConnectionThread(theTCPConnectionInfo.getConnectionAddress(), theTCPConnectionInfo.getConnectionPort());
					mConnection.start();
				}

				Socket socket = mConnection.mSocket;

				try {
					socket.setTcpNoDelay(true);
					socket.setKeepAlive(true);
				}
				catch (SocketException e) {
					e.printStackTrace();
				}

				try {
					InputStream inputStream = socket.getInputStream();
					OutputStream outputStream = socket.getOutputStream();

					sessionWriter = new SessionWriter(outputStream);
					sessionReader = new SessionReader(inputStream);

					unRegisterPushNotification(inputStream, outputStream);

				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			catch (Exception ex) {
				Log.e("PTT", ex.getMessage());
			}
			return null;
		}
	}

	/**
	 * Handles one connection attempt with its own socket and is never reused. Each reconnect
	 * builds a new thread.
	 */
	private class ConnectionThread extends Thread {

		private final Socket mSocket;
		private final String mHost;
		private final int mPort;
		private volatile boolean mAbort = false;

		public ConnectionThread(String host, int port) {
			mHost = host;
			mPort = port;
			mSocket = new Socket();
		}

		/**
		 * The core call runs on a new thread so the socket thread keeps reading without waiting on
		 * it.
		 */
		private void SendIPRSKeepAlive() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					int[] ip = {0, 0, 0, 12345};
					MTService.coreIPAddressChangedStaticCall(ip);
				}
			}).start();
		}

		/**
		 * Depends on mConnMan, which only onCreate sets.
		 */
		private boolean isNetworkAvailable() {
			NetworkInfo info = mConnMan.getActiveNetworkInfo();
			if (info == null) {
				return false;
			}
			return info.isConnected();
		}

		/**
		 * mAbort is set before the socket is closed, so run's finally block sees it and skips
		 * scheduling a reconnect. Shutting down and closing the socket makes a blocked read return
		 * or throw.
		 */
		public void abort() {
			log("Connection aborting.");
			mAbort = true;
			try {
				mSocket.shutdownOutput();
			}
			catch (IOException ex) {
				// ignore
			}
			try {
				mSocket.shutdownInput();
			}
			catch (IOException ex) {
				// ignore
			}
			try {
				log(" socket close 3");
				mSocket.close();
			}
			catch (IOException ex) {
				// ignore
			}
			Thread.State state = mConnection.getState();
			Log.v("PTT", "Thread State : " + state);
			state = mConnection.getState();
			Log.v("PTT", "Thread State : " + state);

		}

		public boolean isConnected() {
			return mSocket.isConnected();
		}

		/**
		 * The connect attempt waits up to 20 s. Whatever happens, the finally block notifies the
		 * core and cancels the keep-alive alarm.
		 */
		@Override
		public void run() {
			Socket socket = mSocket;

			long startTime = System.currentTimeMillis();

			try {
				socket.connect(new InetSocketAddress(mHost, mPort), 20000 /* Timeout = 20 sec*/);

				if (isConnected()) {
					// A successful connect resets the attempt count to 1, so the next failure's
					// delay starts again at 20 s.
					mPrefs.edit().putLong(TCP_RETRY, 1L).commit();

					socket.setTcpNoDelay(true);
					socket.setKeepAlive(true);

					if (socket.getInetAddress() != null) {
						log("Connection established to " + socket.getInetAddress() + ":" + mPort);
					}

					// The periodic keep-alive alarm is armed only when the waker action is not 1
					// and FCM is off.
					if (UserAccessRightsProvider.getWakerAction().getAction() != 1 && !hasFCM()) {
						startKeepAlives();
					}
					InputStream inputStream = socket.getInputStream();
					OutputStream outputStream = socket.getOutputStream();
					noNeedToSendAgain = false;
					Log.d("PTT", " need to check mStart: " + mStarted + " mConnection " + mConnection);

					// Guards against stop having run while the connect was in progress.
					if (mStarted == true && mConnection != null) {
						sendIdToKeepAlive(inputStream, outputStream);
					}
				}
			}
			catch (IOException ex) {
				log("Unexpected I/O error: " + ex.getMessage());
			}
			catch (Exception ex) {
				log("Unexpected Exception error: " + ex.getMessage());
			}
			finally {
				SendIPRSKeepAlive();
				stopKeepAlives();
				// An aborted thread leaves clearing mConnection to whoever aborted it. Otherwise
				// the thread clears it under the service lock before scheduling, so
				// reconnectIfNecessary can build a new one.
				if (mAbort) {
					log("Connection aborted, shutting down.");
				}
				else {
					try {
						log(" socket close 1");
						socket.close();
					}
					catch (IOException ex) {
						// ignore
					}

					synchronized (TCPKeekAliveService.this) {
						mConnection = null;
					}

					scheduleReconnect(startTime);
				}
			}
		}

		/**
		 * Writes the two bytes "ab" and returns on success. On failure it closes the socket and
		 * schedules an immediate reconnect. It also sets mAbort, so when run's reader loop then
		 * ends, run does not schedule a second reconnect.
		 */
		public void sendKeepAlive() throws IOException {
			Socket keepAliveSocket = mConnection.mSocket;
			boolean abort = false;
			String extremelyShortMessage = new String("ab");
			try {
				log("Sending TcpKeepAlive from sendIdToKeepAlive 02");
				OutputStream outputStream = keepAliveSocket.getOutputStream();
				outputStream.write(extremelyShortMessage.getBytes());
				return;
			}
			catch (IOException ex) {
				abort = true;
				log("Unexpected I/O error: " + ex.getMessage());
			}
			catch (Exception ex) {
				abort = true;
				log("Unexpected I/O error: " + ex.getMessage());

			}
			finally {
				if (abort) {
					SendIPRSKeepAlive();
					stopKeepAlives();
					if (mAbort) {
						log("Connection aborted, shutting down.");
					}
					else {
						mAbort = true;
						try {
							log(" socket close 2");
							keepAliveSocket.close();
						}
						catch (IOException ex) {
							// ignore
						}

						synchronized (TCPKeekAliveService.this) {
							mConnection = null;
						}

						scheduleReconnect(0);
					}
				}
			}
			log("Keep-alive sent.");
		}
	}

	/**
	 * Must run before any other call. It sets mPrefs and mConnMan and then resumes a connection
	 * the saved flag says was running.
	 */
	public void onCreate() {
		mPrefs = mContext.getSharedPreferences(PREF_SETTINGS_NAME, Context.MODE_PRIVATE);
		mConnMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		handleCrashedService();
	}

	/**
	 * stop would also return early when not started; the check here only avoids its log line.
	 */
	public void onDestroy() {
		log("Service destroyed (started=" + mStarted + ")");

		// Stop the services, if it has been started.
		if (mStarted) {
			stop();
		}
	}

	/**
	 * Null intents and intents without an action are ignored. Unknown actions fall through with no
	 * effect.
	 */
	public void onStart(Intent intent, int startid) {
		if (intent == null)
			return;
		log("Service started with intent=" + intent);
		if (intent.getAction() == null)
			return;
		if (intent.getAction().equals(ACTION_STOP) == true) {
			stop();
		}
		else if (intent.getAction().equals(ACTION_START) == true) {
			start();
		}
		else if (intent.getAction().equals(ACTION_KEEPALIVE) == true) {
			keepAlive();
			// Re-arming here is what keeps the 235 s keep-alive alarms repeating.
			if (!hasFCM())
				startKeepAlives();
		}
		else if (intent.getAction().equals(ACTION_RECONNECT) == true) {
			reconnectIfNecessary();
		}

	}

	/**
	 * Returns true only when some network is active and the Wi-Fi network reports connected. Any
	 * exception gives false.
	 */
	public boolean isWifiNetworkAvailable() {

		try {
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				log(" Connectivity Manager is null!!");
				return false;
			}

			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork == null) {
				return false;
			}

			NetworkInfo currentNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (currentNetwork != null) {
				return currentNetwork.isConnected();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		return false;
	}

}
