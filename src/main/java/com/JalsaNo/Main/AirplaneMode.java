/*
 * Switches airplane mode and mobile data and triggers device-specific actions, mostly by sending
 * vendor broadcasts whose action and extra names must match what the device firmware listens for.
 * Build.MODEL substrings, hidden system properties read by reflection, and the dialer's resources
 * decide which devices take which path. ApkInstaller uses isWithAirplaneAndInstaller to pick its
 * install route. The toggles send a change, then one second later read the airplane setting
 * through IsAirModeOn and send a follow-up. isDataConnected needs the Context constructor, and the
 * private broadcast helpers send through JalsaNoMain.getInstance().
 */
package com.JalsaNo.Main;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.Util.Log;

import java.lang.reflect.Method;

public class AirplaneMode 
{
	private Context mContext = null;
	
	/**
	 * Int values 1 and 0 are sent as broadcast extras and used as the default when reading the
	 * airplane setting. toggleDataForEtera reuses them for data on and off.
	 */
	private final int AIRPLANE_MODE_ON = 1;
	private final int AIRPLANE_MODE_OFF = 0;
	private final boolean DATA_MODE_ON = true;
	private final boolean DATA_MODE_OFF = false;
	
	public AirplaneMode(Context context)
	{
		mContext = context;
	}
	public AirplaneMode()
	{
	}

    /**
     * Reads a hidden android.os.SystemProperties value by reflection. Any Throwable, such as a
     * missing class or method, is printed and the default is returned instead.
     */
    @SuppressLint("PrivateApi")
	static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class, String.class);
            value = (String) (get.invoke(null, key, defaultValue));
        } catch (Throwable e) {
        e.printStackTrace();
    }
        return value;
    }
	
	@SuppressLint("WrongConstant")
	private void changeAirplaneModeTello(int status)
	{
		Log.d("PTT", "change airplaneMode " + status);
		Intent intent = new Intent("com.rich.action_AIR_MODE_INTERFACE_SET");
		// Added from API 26 so that receivers declared only in a manifest still get this implicit
		// broadcast.
		if(Build.VERSION.SDK_INT >= 26)
			intent.addFlags(16777216); // FLAG_RECEIVER_INCLUDE_BACKGROUND
		intent.putExtra("com.rich.extra_AIR_MODE_INTERFACE_SET", status);
		JalsaNoMain.getInstance().sendBroadcast(intent);
	}
	
	@SuppressLint("WrongConstant")
	private void changeDataForEtera(int status)
	{
		Log.d("PTT", "change Data mode " + status);
		Intent intent = new Intent();
		intent.setAction("com.rich.action_MOBILE_DATA_INTERFACE_SET");
		if(Build.VERSION.SDK_INT >= 26)
			intent.addFlags(16777216); // FLAG_RECEIVER_INCLUDE_BACKGROUND
		intent.putExtra("com.rich.extra_MOBILE_DATA_INTERFACE_SET", status);
		JalsaNoMain.getInstance().sendBroadcast(intent);
	}
	
	@SuppressLint("WrongConstant")
	private void changeDataTello(boolean dataMode)
	{
		Log.d("PTT", "change Data mode " + dataMode);
		Intent intent = new Intent("com.rich.action_MOBLIE_DATA_INTERFACE_SET");
		if(Build.VERSION.SDK_INT >= 26)
			intent.addFlags(16777216); // FLAG_RECEIVER_INCLUDE_BACKGROUND
		intent.putExtra("com.rich.extra_MOBLIE_DATA_INTERFACE_SET", dataMode);
		JalsaNoMain.getInstance().sendBroadcast(intent);
	}
	
	public static void clearPasswordFromSettingForEtera980(Context context)
	{
		// Acts only when the lower-cased model contains e980; other devices get no broadcast and
		// no log line.
		if(Build.MODEL.toLowerCase().contains("e980"))
		{
			Log.d("PTT", AirplaneMode.class.getSimpleName() + " clearPasswordFromSettingForEtera980");
			Intent intent = new Intent("com.android.action_MT_PASSWORD_CLEAR");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Returns true only for a Cyrus device whose dialer package exposes a version_info string
	 * containing cm17_mt. A missing package or resource gives false.
	 */
	public static boolean isCyrusHasFW(Context context){

		Resources appResources = null;
        if (!JalsaNoMain.isCyrusDevice()){
        	return false;
		}else{
        	try {
				appResources =  context.getPackageManager().getResourcesForApplication("com.android.dialer");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (appResources != null) {
				int appVersionCodeResource = appResources.getIdentifier("version_info", "string", "com.android.dialer");
				if (appVersionCodeResource == 0) {
					Log.d("PTT","FW of this device isn't supported ");
					return false;
				}
				String appVersionCodeHardCasted = appResources.getString(appVersionCodeResource);
			    return appVersionCodeHardCasted.toLowerCase().contains("cm17_mt");
			}else{
				return false;
			}
		}
	}

	private static boolean isTeloHasFW()
	{
		String splitter = "te580_telo_v";
		String osver = getSystemProperty("ro.custom.build.version","");
		if(osver.toLowerCase().contains(splitter))
		{
			// Any version starting with 9 is rejected here, before parsing.
			if(osver.toLowerCase().contains(splitter + "9"))
				return false;
			// Takes the digits between te580_telo_v and _mt. For example, te580_telo_v12_mt_x
			// yields 12, which passes the >= 5 check, while v4 fails it.
			int firmwareVer = Integer.parseInt(osver.toLowerCase().split(splitter)[1].split("_mt")[0]);
			return Integer.valueOf(firmwareVer) >= 5;
		}
		return false;
	}

	private static boolean isTeloLCDHasFW()
	{
		return getSystemProperty("ro.custom.build.version","").toLowerCase().contains("telo_te390_mt5");
	}
	
	/**
	 * Matches lower-cased Build.MODEL substrings or either firmware check. Any match sends
	 * ApkInstaller down the screenless installer broadcast route.
	 */
	public static boolean isWithAirplaneAndInstaller()
	{
		return Build.MODEL.toLowerCase().contains("te580_b28_mt") ||
				isTeloHasFW() ||
				Build.MODEL.toLowerCase().contains("telo_te580p") ||
				isTeloLCDHasFW() ||
				Build.MODEL.toLowerCase().contains("tvx887+") ||
				Build.MODEL.toLowerCase().contains("e880") ||
				Build.MODEL.toLowerCase().contains("e980") ||
				Build.MODEL.toLowerCase().contains("tvx80m") ||
				Build.MODEL.toLowerCase().contains("m5_mt");
	}
	
	/**
	 * Case-insensitive model check for xp58 or xp8000 only.
	 */
	public static boolean isWithAirplaneForSonimDevices()
	{
		return Build.MODEL.toLowerCase().contains("xp58") ||
			   Build.MODEL.toLowerCase().contains("xp8000");
	}
	
	public static void resetPasswordFromSettingForEtera980(Context context)
	{
		// Logs on every call, but broadcasts the set action only on e980 models.
		Log.d("PTT", AirplaneMode.class.getSimpleName() + " resetPasswordFromSettingForEtera980");
		if(Build.MODEL.toLowerCase().contains("e980"))
		{
			Intent intent = new Intent("com.android.action_MT_PASSWORD_SET");
			intent.putExtra("com.android.extra_MT_PASSWORD","5555");
			context.sendBroadcast(intent);
		}
	}
	
	public boolean IsAirModeOn(Context context)
	{
		boolean isAirModeOn = true;
		int apiVersion = Build.VERSION.SDK_INT;
		ContentResolver contentResolver = context.getContentResolver();
		
		// The global setting, used from API 17, counts any nonzero value as on. The older system
		// setting counts only exactly 1 as on. A missing setting reads as AIRPLANE_MODE_OFF, which
		// means off.
		if(apiVersion>= Build.VERSION_CODES.JELLY_BEAN_MR1)
			isAirModeOn = (Settings.Global.getInt( contentResolver, Settings.Global.AIRPLANE_MODE_ON, AIRPLANE_MODE_OFF ) == 0 ? false : true);
		else
			isAirModeOn = (Settings.System.getInt( contentResolver, Settings.System.AIRPLANE_MODE_ON, AIRPLANE_MODE_OFF ) != 1 ? false : true);

		return isAirModeOn;
	}
	
	
	protected boolean isDataConnected()
	{
		// Returns false when built without a Context. Otherwise it returns true only for
		// DATA_CONNECTED, so connecting or suspended states count as not connected.
		boolean isConnected = false;
		if (mContext != null)
		{
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			Log.d("PTT", "data is  " + tm.getDataState());
			if (tm != null)
				if(tm.getDataState() == TelephonyManager.DATA_CONNECTED)
					isConnected = true;
		}
		return isConnected;
	}
	
	protected void toggleAirplaneMode()
	{
		// Flips airplane mode through the control manager, then one second later turns it off if
		// it reads on. Starting from off, this gives on then off. Starting from on, it gives off
		// with no second change.
		if(IsAirModeOn(JalsaNoApplication.Companion.getInstance().getBaseContext()))
		{
			Log.d("PTT", "toggleAirplaneMode turn off");
			JalsaNoApplication.Companion.getInstance().getCtrlManager().setAirplaneModeState(false);
		}
		else
		{
			Log.d("PTT", "toggleAirplaneMode turn on");
			JalsaNoApplication.Companion.getInstance().getCtrlManager().setAirplaneModeState(true);
		}
		
		// new Handler() binds to the calling thread's Looper, so these toggles must be called on a
		// thread that has one, such as the main thread.
		Handler handler = new Handler(); 
		handler.postDelayed(new Runnable() { 
        @Override 
        public void run() { 
    		try 
    		{ 
               if(IsAirModeOn(JalsaNoApplication.Companion.getInstance())){
            	   Log.d("PTT", "close AirplaneMode");
            	   JalsaNoApplication.Companion.getInstance().getCtrlManager().setAirplaneModeState(false);
               }
    		} 
    		catch(RuntimeException e) 
    		{
    			e.printStackTrace();
    			Log.e("PTT", JalsaNoMain.class.getSimpleName() + " " + e.getMessage());
    		}
        } 
     }, 1000);
	}
	
	protected void toggleAirplaneModeTello()
	{
		// Always sends on first. After one second it sends 0 if the setting reads on, or 1 again
		// otherwise, so the outcome depends on whether the firmware applied the first broadcast
		// within that second.
		changeAirplaneModeTello(AIRPLANE_MODE_ON);
		
		Handler handler = new Handler(); 
		handler.postDelayed(new Runnable() { 
        	@Override 
        	public void run() { 
        		try 
        		{ 
        			if(IsAirModeOn(JalsaNoApplication.Companion.getInstance())){
        				Log.d("PTT", "close AirplaneMode");
        				changeAirplaneModeTello(0);
        			}
        			else
        			{
        				changeAirplaneModeTello(1);
        				Log.d("PTT", "open AirplaneMode");
        			}
        		} 
        		catch(RuntimeException e) 
        		{
        			e.printStackTrace();
        			Log.e("PTT", JalsaNoMain.class.getSimpleName() + " " + e.getMessage());
        		}
        	} 
        }, 1000);
	}
	
	protected void toggleDataForEtera(boolean isOn)
	{
		// isOn is the current state and is inverted: true sends 0 to close data, and false sends 1
		// to open it.
		if(isOn)
		{
			Log.d("PTT", "close Data Mode");
			changeDataForEtera(AIRPLANE_MODE_OFF);
		}
		else
		{
			Log.d("PTT", "open Data Mode");
			changeDataForEtera(AIRPLANE_MODE_ON);
		}
	}

	protected void toggleDataTello(boolean isOn)
	{
		// Same inversion as toggleDataForEtera, but sent as a boolean extra.
		if(isOn)
		{
			Log.d("PTT", "close Data Mode");
			changeDataTello(DATA_MODE_OFF);
		}
		else
		{
			Log.d("PTT", "open Data Mode");
			changeDataTello(DATA_MODE_ON);
		}
	}
	
	public void toggleAirplaneForCyrus(Context context){
		// Both Cyrus toggles send the same action and differ only in the demand extra,
		// airplanemode or data. No target state is sent.
		Intent i = new Intent("tripod.intent.action.ISRAEL_CONNECTIVITY");
		i.putExtra("demand", "airplanemode"); // payload
		context.sendBroadcast(i);
	}
	
	public void toggleDataModeCyrus(Context context){
		Intent i = new Intent("tripod.intent.action.ISRAEL_CONNECTIVITY");
		i.putExtra("demand", "data"); // payload
		context.sendBroadcast(i);
	}

	
}
