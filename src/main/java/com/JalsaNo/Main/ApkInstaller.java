/*
 * Starts installing an APK from Downloads/APP_FOLDER_NAME/apkName by one of three routes.
 * Screenless, LCD or airplane-installer models get a vendor installer broadcast. Cyrus devices get
 * a silent-install broadcast. All other devices get the system package installer activity. Every
 * route builds the same path and none checks that the file exists, so the download must be
 * complete before installApk is called.
 */
package com.JalsaNo.Main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.JalsaNo.Manager.FileLogManager;

import java.io.File;
import java.util.List;

public class ApkInstaller 
{ 
    public static void installApk(Context context, String apkName) 
    {
    	// The checks run in order, so a device matching the first test never reaches the Cyrus
    	// branch.
    	if(JalsaNoMain.isScreenLessWithLCDDevices() || AirplaneMode.isWithAirplaneAndInstaller())
    		sendBroadcastToScreenLessDevice(context, apkName);
    	else if(JalsaNoMain.isCyrusDevice())
    		sendBroadToCyrusDevices(context, apkName);
    	else
    		runInstaller(context, apkName);
    }
    
    private static void runInstaller(Context context, String apkName)
    {
    	try
    	{
    		// For example, apkName app.apk gives the app.apk file inside APP_FOLDER_NAME under
    		// public Downloads.
    		String libFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + FileLogManager.APP_FOLDER_NAME + "/" + apkName;
	        File file = new File(libFolder);
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        
	        Uri uri;
	        int apiVersion = Build.VERSION.SDK_INT;
	        // From API 24, file URIs cannot be handed to other apps, so a FileProvider content URI
	        // is used. Its authority, APPLICATION_ID plus .provider, must match a provider
	        // declared for the app, or getUriForFile throws.
	        if(apiVersion >= Build.VERSION_CODES.N)
	    	{
	        	uri = FileProvider.getUriForFile(context, BuildConfig.APPLICATION_ID + ".provider", file); 
	        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    	}
	    	else
	    	{
	    		uri = Uri.fromFile(file); 
	    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	}
	        
	        intent.setDataAndType(uri, "application/vnd.android.package-archive"); 
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	        {
	            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE,true);
	        } 

	        // Besides the flag on the intent, the URI permission is granted explicitly to every
	        // activity that resolves the install intent.
	        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	        for (ResolveInfo resolveInfo : resInfoList)
	        {
	        	context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	        }
	        
	        // The isAppReInit flag is committed synchronously before the installer starts, since
	        // installing over the running app can end this process.
	        JalsaNoMain.sharedPreferences.edit().putBoolean("isAppReInit", true).commit();
	        context.startActivity(intent);
	        Log.v("PTT", "update version runInstaller() finished");
    	}
    	catch(Exception e)
    	{
    		// Any failure, including no activity to handle the intent, is only logged; the caller
    		// gets no signal.
    		Log.e("PTT", "update version runInstaller() with exception " + e.getMessage());
    		e.printStackTrace();
    	}
    }
    
	private static void sendBroadToCyrusDevices(Context context, String apkName)
    {
		String libFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + FileLogManager.APP_FOLDER_NAME + "/" + apkName;
		Intent i = new Intent("com.tripod.settings.action.SLIENT_INSTALL_APK");
    	// apkName is sent twice, as the last segment of path and as the packagename extra.
    	i.putExtra("path", libFolder);
    	i.putExtra("packagename", apkName);
    	context.sendBroadcast(i);
    }


	@SuppressLint("WrongConstant")
	private static void sendBroadcastToScreenLessDevice(Context context, String apkName)
    {
    	try 
    	{
    		com.JalsaNo.Util.Log.d("PTT", "sendBroadcastToScreenLessDevice()");
			Intent intent = new Intent("com.rich.action_INSTALLER_APK_INTERFACE_SET");
			if(Build.VERSION.SDK_INT >= 26)
				intent.addFlags(16777216); // FLAG_RECEIVER_INCLUDE_BACKGROUND
			String libFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + FileLogManager.APP_FOLDER_NAME + "/" + apkName;
			// The full file path is the only extra this broadcast carries.
			intent.putExtra("com.rich.extra_INSTALLER_INTERFACE_SET_STATE", libFolder);
			context.sendBroadcast(intent);
		} 
    	catch (Exception e)
    	{
    		com.JalsaNo.Util.Log.v("PTT", "sendBroadcastToScreenLessDevice apk error!");
    		e.printStackTrace();
		}
    }
}
