/*
 * Reacts to connectivity broadcasts by sorting the mobile and Wi-Fi state into one of four
 * outcomes: report a network loss to JalsaNoMain, resume the network, ignore a transitional state,
 * or start login. A loss can be deferred: doNetworkLoss(true) stores a timestamp and schedules a
 * timer that later calls doNetworkLoss(false), and every new broadcast cancels that pending timer
 * first, so a broadcast arriving within the wait window drops the pending loss. The static timer,
 * wake counter and isCheckForUpdateMissed flag are shared by all receiver instances. Only the
 * Wi-Fi-connected and cellular-connected branches of onReceive go on to startActivityToLogin.
 */
package com.JalsaNo.Net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.JalsaNo.Main.AccessRight.UserAccessRightsProvider;
import com.JalsaNo.Main.MTConstants;
import com.JalsaNo.Main.MTService;
import com.JalsaNo.Main.JalsaNoMain;
import com.JalsaNo.Manager.FileLogManager;
import com.JalsaNo.UI.iprs_ui;
import com.JalsaNo.Util.Log;
import com.JalsaNo.Util.MTUtil;
import com.JalsaNo.branding.BrandingManager;
import com.JalsaNo.branding.Orange;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.util.InetAddressUtils;

public class ConnectivityReceiver extends BroadcastReceiver {

	private String lastIP = null;
	/**
	 * Refreshed at the start of every onReceive and read again later in the same call, when the
	 * Wi-Fi state is queried a second time.
	 */
	private ConnectivityManager mConnectivityManager;
 	/**
 	 * Public flag that other code sets; the next resume from state 9 or 10 clears it and calls
 	 * checkAndStartUpdate once.
 	 */
 	public static boolean isCheckForUpdateMissed = false;
	/**
	 * Thirty seconds in milliseconds, passed as the repeat interval of the wake alarm with id 250.
	 */
	private static final int WAKE_INTERVAL = (30 * 1000);
	private static final int MAX_WAKE_COUNT = 2;
	/**
	 * Reset to 0 each time the wake alarm starts and counted up by handleNetworkLossTimerElapse.
	 */
	private static int wake_count = 0;
	/**
	 * Replaced by a fresh Timer on each deferred loss; onReceive cancels it and sets it to null
	 * before it handles anything.
	 */
	private static Timer timer = new Timer();
	private String className = getClass().getSimpleName() + " ";
	

	
	
	static {
		 
		// Loaded once, when the class is initialised; if the library can't be loaded, class
		// initialisation throws UnsatisfiedLinkError.
		System.loadLibrary("mt_core");
	}


	/**
	 * Returns true only when the SIM is ready and the data state is anything but
	 * DATA_DISCONNECTED.
	 */
	private boolean checkMobileDataIsEnabled(Context context)
	{
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		switch (tel.getSimState()) {
		    case TelephonyManager.SIM_STATE_READY: {
		        
		        int dataState = tel.getDataState();
		        Log.v("PTT", className + "tel.getDataState() : " + dataState);
		        // any state other than disconnected counts as enabled
		        switch (dataState )
		        {  
		                case TelephonyManager.DATA_DISCONNECTED:   return false;   
		                case TelephonyManager.DATA_CONNECTING  :   return true;             
		                case TelephonyManager.DATA_CONNECTED   :   return true;    
		                case TelephonyManager.DATA_SUSPENDED   :   return true;  
		                default:	return true;  
		        }
		        
		    }

		}
		
		// Reached for every SIM state other than SIM_STATE_READY, such as absent or locked.
		return false;
	}
	

	// when waitFlag is set, the actual network loss is handled later by a timer
	private void doNetworkLoss(boolean waitFlag)
	{
		// With no preferences, the loss is dropped completely: no timestamp, no timer, no core
		// notification.
		final SharedPreferences sharedPreferences = JalsaNoMain.sharedPreferences;
		if (sharedPreferences == null) 
			return;
		
		long currentTime = System.currentTimeMillis();
		// Written on both passes, so a deferred loss stores the time once when deferred and again
		// when the timer fires.
		sharedPreferences.edit().putLong("PREFS_NETWORK_LOSS_TIMESTAMP_RADIO", currentTime).apply();
		
		if (waitFlag)
		{
			int secondsToWaitForNoNetwrork = BrandingManager.getBranding().secondsToWaitForNoNetwrork();
			// The branding value is in seconds; 0 gives a default of 3000 ms and 5 gives 5000 ms.
			// Most callers pass waitFlag false when the value is 0, but the mobile-data-enabled
			// path always waits, so it gets the 3000 ms default.
			if(secondsToWaitForNoNetwrork == 0) {
				secondsToWaitForNoNetwrork = 3000;
			} 
			else {
				secondsToWaitForNoNetwrork = secondsToWaitForNoNetwrork * 1000;
			}
	
			Log.v("PTT", className + "waiting " + secondsToWaitForNoNetwrork + " milli-seconds before actual network Loss");
			// A new Timer for each deferral; because onReceive cancels the static reference, any
			// broadcast before the delay elapses stops this loss from being reported.
			timer = new Timer();  
			timer.schedule(new TimerTask(){
				public void run()
				{
					Log.v("PTT", className + "running actual network Loss");
					// Runs on the Timer's background thread, not the main thread.
					doNetworkLoss(false);
				}

			}, secondsToWaitForNoNetwrork);
		}
		else
		{
			// In state 9 the loss is not reported again; onReceive treats state 9 as one of the
			// two states to resume from.
			if (iprs_ui.state == 9)
			{
				Log.v("PTT", className + "already in no network, so ignoring this one");
				return;
			}
			
			// these devices get a wake timer so the client is brought back to the front
			if(JalsaNoMain.isRuggedDevice() || JalsaNoMain.isRugGearPremiumDevice() || JalsaNoMain.isRuggear725() || JalsaNoMain.isManufacturerCertificate() || JalsaNoMain.isAllScreenLessDevices()|| JalsaNoMain.isCatDevice() || JalsaNoMain.getWidthBiggerThanHeight() || JalsaNoMain.isMobileCar()) {
				Log.v("PTT", className + "starting wake timer");
				wake_count = 0;
				// wake_count is reset first so each loss gets a full set of wakes;
				// handleNetworkLossTimerElapse cancels the alarm by the same id, 250.
				MTService.iprs_ui_start_ui_alarm_call_back(250, WAKE_INTERVAL, 30000, true);
			}
			JalsaNoMain.staticcoreNetworkLoss();
		}
		
	}
	
	/**
	 * Trace: with count 0 it may start the activity, counts to 1 and returns; with count 1 it may
	 * start it, counts to 2 and falls through to cancel alarm 250; any later call cancels at once.
	 */
	public static void handleNetworkLossTimerElapse()
	{
		
		Log.v("PTT", "ConnectivityReceiver we need to wake the device");
		
		if (wake_count < MAX_WAKE_COUNT)
		{
			// When the client must stay on top, no activity is started, but the wake is still
			// counted.
			if(UserAccessRightsProvider.getAlwaysOnTop().shouldClientNeedToBeAlwaysOnTop() == false)
				MTService.startActivity();
	
			wake_count++;
			if (wake_count < MAX_WAKE_COUNT)
				return;
		}
		

		Log.v("PTT", "ConnectivityReceiver Maximum wakes already done");
		MTService.iprs_ui_cancel_ui_alarm_call_back(250);
		
	}
	
	

	private void resumeNetwork()
	{
		JalsaNoMain.staticcoreNetworkResume();
	}
	
	/**
	 * The two checks are independent, not else-if, so both can start the login activity in one
	 * call.
	 */
	private void startActivityToLogin(Context context)
	{
		Log.i("PTT", className + "starting activity : " + MTService.isCoreSigninSuccess + "," + MTService.isNeedToSignInAfterConnected());
		if (MTService.isCoreSigninSuccess == false && MTService.isNeedToSignInAfterConnected() == true)
		{
			Intent intent = new Intent(context, JalsaNoMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction("jalsano.action.login");
			context.startActivity(intent);
			
		}
		
		try {
			
			
			// Short-circuit order means getCredentialFromSms runs only when sign-in hasn't
			// succeeded, isn't pending, the stage is NO_LOGIN and an instance exists. The second
			// case needs a screenless device with config.json in the app files directory.
			if ((MTService.isCoreSigninSuccess == false && MTService.isNeedToSignInAfterConnected() == false && JalsaNoMain.LOGIN_STAGE.equals(MTConstants.LoginStage.NO_LOGIN) && JalsaNoMain.getInstance() != null && JalsaNoMain.getInstance().getCredentialFromSms(true)) ||
					(JalsaNoMain.isAllScreenLessDevices() && FileLogManager.init(context.getApplicationContext()).checkFileIsExists(new File(context.getFilesDir(),"config.json")))) {
				Log.d("PTT", "ConectivityReciver read SMS " + JalsaNoMain.LOGIN_STAGE);
				
				Intent intent = new Intent(context, JalsaNoMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("jalsano.action.login");
				context.startActivity(intent);
			} 	
		} catch (Exception e) {
			Log.e("PTT", e.getMessage());
		} 
	}

	
	
	/**
	 * Returns the first non-loopback IPv4 address, in interface enumeration order, or null when
	 * none is found or the lookup throws.
	 */
	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// IPv6 addresses are skipped, so a device with only IPv6 addresses yields
					// null.
					if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
						String hostAddress = inetAddress.getHostAddress().toString();
						Log.v("PTT", className + "found IP " + hostAddress);
						return hostAddress;
					}
				}

			}
		} catch (SocketException ex) {
			Log.e("PTT", className + ex.toString());
		} catch (Exception e) {
			Log.e("PTT", className + e.toString());
		}
		return null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("PTT", className + " onReceive...." + intent.toString());

		// Any broadcast, even another loss, cancels a pending deferred loss, so the wait restarts
		// from the new event.
		if (ConnectivityReceiver.timer != null) {
			ConnectivityReceiver.timer.cancel();
			ConnectivityReceiver.timer = null;
		}

		mConnectivityManager = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
		
		
		
		
		// Orange branding skips the custom broadcast handling and always enters the first branch
		// below.
		boolean isOrangeCountry = BrandingManager.getBranding() instanceof Orange;
		NetworkInfo netAllInfo = mConnectivityManager.getActiveNetworkInfo();
		NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo networkInfoWiFi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		Log.v("PTT", className + "netAllInfo : " + ((netAllInfo == null) ? "null": netAllInfo.toString()));
		Log.v("[PTT]", className + "netAllInfo detailed state: "+ ((netAllInfo == null) ? "null": netAllInfo.getDetailedState()));
		Log.v("PTT", className + "networkInfo : " + ((networkInfo == null) ? "null": networkInfo.toString()));
		Log.v("PTT", className + "networkInfo detailed state: "+ ((networkInfo == null) ? "null": networkInfo.getDetailedState()));
		Log.v("PTT", className + "networkInfoWifi : " + ((networkInfoWiFi == null) ? "null": networkInfoWiFi.toString()));
		Log.v("PTT", className + "networkInfoWifi detailed state: "+ ((networkInfoWiFi == null) ? "null": networkInfoWiFi.getDetailedState()));

		if( (JalsaNoMain.getInstance() != null))
		{
			// The preference defaults to true. When it is false and Wi-Fi is connected, the loss
			// is reported at once with no wait, and the method returns before any other check.
			if(!JalsaNoMain.sharedPreferences.getBoolean("workWithWifi", true))
			{
				if(networkInfoWiFi != null && networkInfoWiFi.isConnected()) {
					
					if( (JalsaNoMain.getInstance() != null) ){
						JalsaNoMain.getInstance().showWifiConnectedDialgo();
					}
						
					JalsaNoMain.staticcoreNetworkLoss();
					return;
				}
			}
		}
		
		
		// Zero means losses found below are reported at once instead of deferred.
		int secondsToWaitForNoNetwrork = BrandingManager.getBranding().secondsToWaitForNoNetwrork();
		if (isOrangeCountry == false) {
			// The InService action has no handling of its own; it goes on to the common
			// classification.
			if("com.jalsano.CustomBroadcastInService".equals(intent.getAction()))
			{
				Log.v("PTT", className + "com.jalsano.CustomBroadcastInService");
				// we let if fall down
			}
			else if("com.jalsano.CustomBroadcastNoService".equals(intent.getAction()))
			{
				Log.v("PTT", className + "com.jalsano.CustomBroadcastNoService");
				// we let if fall down								
				if ((netAllInfo == null) || (netAllInfo.isConnected() == false)) {
					Log.v("PTT", className + "Network disconnected by customBroadcast");
					doNetworkLoss((secondsToWaitForNoNetwrork == 0) ? false : true);
					return;
				}	
			}
		}


		
		// Entered for Orange or when mobile is absent or not connected; the final else handles a
		// connected mobile network.
		if ((isOrangeCountry == true) || (networkInfo == null) || (networkInfo.isConnected() == false)) 
		{
			
			// A mobile network that is still connecting is left for the next broadcast.
			if ((isOrangeCountry == false) && (networkInfo != null) && networkInfo.isConnectedOrConnecting()) {
				Log.v("PTT", className + "Cellular in transit");
				// either we are connecting or connected
				return;
			} else if ((isOrangeCountry == true) || (networkInfoWiFi == null) || (networkInfoWiFi.isConnected() == false)) 
			{
				// Same idea for Wi-Fi; the else branch of the enclosing if means Wi-Fi is
				// connected.
				if ((isOrangeCountry == false) && (networkInfoWiFi != null) && networkInfoWiFi.isConnectedOrConnecting()) {
					// either we are connecting or connected
					
					Log.v("PTT", className + "WiFi in transit");
					return;
				}
				else
				{
					if( (isOrangeCountry == false) && (networkInfo != null) &&  (networkInfo.isConnected() == false))
					{
						Log.v("PTT", className + "Cellular in disconnected");
						boolean isMobileDataEnabled = checkMobileDataIsEnabled(context);
						Log.v("PTT", className + "mobile data enabled? : " + isMobileDataEnabled);
						if (isMobileDataEnabled) 
						{
							Log.v("PTT",className + "Cellular enabled and is in connecting state so not giving network loss");					
							
							
							// Deferred even when the wait setting is 0, so data that is enabled
							// but not yet up gets time to connect.
							doNetworkLoss(true);
							return;
					    
						} 
						else 
						{
							Log.v("PTT", className + "Cellular not enabled");
							
							
							doNetworkLoss((secondsToWaitForNoNetwrork == 0) ? false : true);
							return;
						

						}
						
						
					}
					else if( (isOrangeCountry == false) && (networkInfoWiFi != null) &&  (networkInfoWiFi.isConnected() == false))
					{
						// we are disconnected from wifi
						
						Log.v("PTT", className + "WiFi in disconnected");
						
						// Wi-Fi known but disconnected: deferred or immediate loss, depending on
						// the branding wait.
						doNetworkLoss((secondsToWaitForNoNetwrork == 0) ? false : true);
						return;
	
					}

					// For non-Orange branding this is reached only when both the mobile and Wi-Fi
					// info are null, because the checks above return for every non-null case.
					NetworkInfo networkInfoWiFiTypeWIFI = this.mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (BrandingManager.getBranding() instanceof Orange ) {
						// For Orange, a connected Wi-Fi shows the dialog and returns without
						// resuming the network.
						if(networkInfoWiFiTypeWIFI != null && networkInfoWiFiTypeWIFI.isConnected()) {
							if( (JalsaNoMain.getInstance() != null) )
								JalsaNoMain.getInstance().showWifiConnectedDialgo();
							return;
						} else if(networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && (BrandingManager.getBranding() instanceof Orange) && (JalsaNoMain.getInstance() != null)) {
							JalsaNoMain.getInstance().ResumeWifiConnectedDialgo();
						}
					} else if ( networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) && (BrandingManager.getBranding() instanceof Orange) && (JalsaNoMain.getInstance() != null))
						JalsaNoMain.getInstance().ResumeWifiConnectedDialgo();

					// A non-loopback IPv4 address counts as having a network even without a usable
					// NetworkInfo.
					String int_addr = this.getLocalIpAddress();
					Log.v("PTT", className + "getLocalIpAddress() :" + int_addr);
					
					if (int_addr != null) {

						int[] ab = MTUtil.ipToInt(int_addr);
						Log.v("PTT", className + "int_addr" + ab);
						
						// Resume happens only from state 9 or 10; in other states an address is
						// found but nothing is done.
						if ((iprs_ui.state == 9) || (iprs_ui.state == 10))
						{
							resumeNetwork();
							if (ConnectivityReceiver.isCheckForUpdateMissed == true) {
								ConnectivityReceiver.isCheckForUpdateMissed = false;
								
								if( (JalsaNoMain.getInstance() != null) )
									JalsaNoMain.getInstance().checkAndStartUpdate();
							}
						}
					}
					return;
				}
			}
			else
			{
				// we are connected to wifi
		
				Log.v("PTT", className + "WiFi Connected");

				// A connected Wi-Fi clears the exit flag and isOutServiceRaised before resuming.
				UserAccessRightsProvider.getLogOffAndExit().setExit(false);
				JalsaNoMain.isOutServiceRaised = false;
										
				if ((iprs_ui.state == 9) || (iprs_ui.state == 10))
				{
					resumeNetwork();
					if (ConnectivityReceiver.isCheckForUpdateMissed == true) {
						ConnectivityReceiver.isCheckForUpdateMissed = false;
						if( (JalsaNoMain.getInstance() != null) )
							JalsaNoMain.getInstance().checkAndStartUpdate();
					}
				}
				
				
			}  
		}
		else
		{	
			// we are connected

			Log.v("PTT", className + "Cellular Connected");

			JalsaNoMain.isOutServiceRaised = false;
			
			if ((iprs_ui.state == 9) || (iprs_ui.state == 10))
			{
				resumeNetwork();
				if (ConnectivityReceiver.isCheckForUpdateMissed == true) {
					ConnectivityReceiver.isCheckForUpdateMissed = false;
					
					if( (JalsaNoMain.getInstance() != null) )
						JalsaNoMain.getInstance().checkAndStartUpdate();
				}
			}
			
			
			if( (JalsaNoMain.getInstance() != null))
			{			
				// Exit is set only when the dataRoamingEnabled preference (default false) is true
				// and the device is roaming; otherwise it is cleared.
				if(JalsaNoMain.sharedPreferences.getBoolean("dataRoamingEnabled", false) && JalsaNoMain.getInstance().isNetworkRoaming())
					UserAccessRightsProvider.getLogOffAndExit().setExit(true);
				else 
					UserAccessRightsProvider.getLogOffAndExit().setExit(false);
			}

		}
		
		
		
		// Reached only from the Wi-Fi-connected and cellular-connected branches; every other path
		// has returned already.
		startActivityToLogin(context);
		
	}

}
