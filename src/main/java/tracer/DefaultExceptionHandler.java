/*
 * Handles uncaught exceptions by saving a crash log and restarting the app. A crash log holds the
 * version name, version code and stack trace. It is written under Downloads/JalsaNo/Crash only
 * when write-storage permission is granted or the API level is above Q. The handler logs the
 * exception, starts the launch activity and schedules a second launch by alarm. It then finishes
 * the main activity and kills the process. When the permission and API check fails, the exception
 * goes straight to the wrapped handler.
 */
package tracer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.Main.MediaUtils;
import com.JalsaNo.Main.JalsaNoMain;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Handler that was installed before this one; it gets the exception as the last step of
	 * uncaughtException.
	 */
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;

	 //constructor
    public DefaultExceptionHandler(Thread.UncaughtExceptionHandler pDefaultExceptionHandler) {
    	defaultExceptionHandler = pDefaultExceptionHandler;
    }
    private static final String TAG = "UNHANDLED_EXCEPTION";
	/**
	 * Milliseconds added to the current wall-clock time for the restart alarm, so a crash at time
	 * T fires at T + 2000.
	 */
	private static final int WAIT_TO_RESTART = 2000;
	
    private void startThatAppAgain() {

        Intent intent = JalsaNoApplication.Companion.getAppContext().getPackageManager().getLaunchIntentForPackage(JalsaNoApplication.Companion.getAppContext().getPackageName());
        // Unlike mStartActivity, this intent also has CLEAR_TASK, so the alarm's launch starts a
        // fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Intent mStartActivity;
        String packageName = JalsaNoApplication.Companion.getAppContext().getPackageName();
        mStartActivity = JalsaNoApplication.Companion.getAppContext().getPackageManager()
                .getLaunchIntentForPackage(packageName);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        JalsaNoApplication.Companion.getAppContext().startActivity(mStartActivity);
        
        int mPendingIntentId = 0;
        // Request code 0 is used, with FLAG_IMMUTABLE on API 23 and up, otherwise FLAG_ONE_SHOT.
        PendingIntent mPendingIntent = PendingIntent.getActivity(
                JalsaNoApplication.Companion.getInstance().getBaseContext(), mPendingIntentId,    intent,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 
                		PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT));
        
        AlarmManager mgr = (AlarmManager) JalsaNoApplication.Companion.getInstance().getBaseContext().getSystemService(Context.ALARM_SERVICE);
        // The alarm lives in the system service, so it still fires after this process is gone; RTC
        // uses wall-clock time.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + WAIT_TO_RESTART, mPendingIntent);
        
        if(JalsaNoMain.getInstance() != null){
            JalsaNoMain.getInstance().finish();
        }
    	// Killing the process ends the crashed state, so nothing after startThatAppAgain's call
    	// site runs.
    	android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);

    }

    @Override
    public void uncaughtException(Thread pThread, Throwable pException) {

    	if ( (ContextCompat.checkSelfPermission(JalsaNoApplication.Companion.getAppContext(),
    			android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
    			|| Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {

	    	JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main");
	    	//we woud like to have a crash log so lets write it to an external file for later examination
	    	StringWriter stringWriter = new StringWriter();
	        PrintWriter printWriter = new PrintWriter(stringWriter);
	        // The trace is captured as text so the same content can go to either of the two write
	        // paths below.
	        pException.printStackTrace(printWriter);
	
	         try {
		            PackageInfo pinfo = JalsaNoApplication.Companion.getAppContext().getPackageManager().getPackageInfo(JalsaNoApplication.Companion.getAppContext().getPackageName(), 0);
		            int versionCode = pinfo.versionCode;
		            String versionName = pinfo.versionName;
		            Random rand = new Random();
		            // A suffix from 0 to 99998 keeps two crashes in the same second from sharing a
		            // file name.
		            int random = rand.nextInt(99999);
	
		
				    // Hour, minute and second are unpadded, so 9:05:07 formats as "9:5:7",
				    // followed by "_" and the random number.
				    String sDate = new SimpleDateFormat("dd_MM_yyyy_H:m:s", Locale.getDefault()).format(new Date())+"_"+ Integer.toString(random);
				    String crashFileUrl = Environment.getExternalStoragePublicDirectory(
					        Environment.DIRECTORY_DOWNLOADS+ File.separator + "JalsaNo/Crash").toString();
					    File crashFileFolder = new File(crashFileUrl);
					    if(!crashFileFolder.exists()){
					        // mkdirs also creates any missing parent folders.
					        crashFileFolder.mkdirs();
					    }
					// Target path is the crash folder, then "/", then sDate and ".txt".
					File crashFileDir = new File(
					    Environment.getExternalStoragePublicDirectory(
					        Environment.DIRECTORY_DOWNLOADS+ File.separator + "JalsaNo/Crash") +"/"+sDate+".txt");
					// From Q on, the log is written through the ContentResolver to a Uri. The Uri
					// comes from the existing file's path if it exists, otherwise from
					// MediaUtils.getStoragePath by name and folder.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
						Uri log;
						if(crashFileDir.exists()){
							log=MediaUtils.getUri(JalsaNoApplication.Companion.getAppContext().getContentResolver(), crashFileDir.getAbsolutePath());
						}else{
							log=MediaUtils.getStoragePath(JalsaNoApplication.Companion.getAppContext(), sDate+".txt", "Crash");
						}

						// Mode "wa" opens for writing in append mode.
						OutputStream outputStream = JalsaNoApplication.Companion.getAppContext().getContentResolver().openOutputStream(log,"wa");

						// openOutputStream can return null, in which case no log is written.
						if(null!=outputStream ){
							outputStream.write(("Version Name: "+ versionName + "\n").getBytes("UTF-8"));
							outputStream.write(("Version Code: "+ versionCode + "\n").getBytes("UtF-8"));
							outputStream.write((stringWriter.toString()).getBytes("UTF-8"));
						}
						if(null!=outputStream ) {
							outputStream.flush();
							outputStream.close();
						}
					}else{
						// Below Q, the file is written directly; FileWriter creates it or
						// overwrites it.
						BufferedWriter bos=new BufferedWriter(new FileWriter(crashFileDir));
						bos.write("Version Name: "+ versionName + "\n");
						bos.write("Version Code: "+ versionCode + "\n");
						bos.write(stringWriter.toString());
						bos.flush();
						bos.close();
					}
	   		} catch (Exception ex) {
	   			ex.printStackTrace();
			   Log.e(TAG,"Exception Starting Application again1 : "+ex.toString());
	   		}
	         
	    	pException.printStackTrace();
	        Log.e( TAG, "Exception Starting Application again : " + pException.toString() );
	        startThatAppAgain();
    	}
        defaultExceptionHandler.uncaughtException(pThread,pException);
    }
}
