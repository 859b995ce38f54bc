/*
 * Reads PTT_PREFS when the broadcast arrives and, unless the exit flag is set, arranges a delayed
 * launch of JalsaNoMain through AlarmManager, choosing the alarm call by API level. It then
 * records the reboot flag with a synchronous commit and starts SdkConnectionService. If that plain
 * start throws on Oreo or above, it retries as a foreground service.
 */
package com.JalsaNo.Main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.JalsaNo.Util.Log;

/**
 * Unless the user exited the app ("isAppExit"), it schedules JalsaNoMain about 10000 ms from
 * now, sets "deviceRebooted", and starts SdkConnectionService.
 */
public class MTStartupIntentReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		
		Log.v("PTT", " device boot");
		SharedPreferences sharedPreferences = context.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);

		// When the user exited the app, nothing is scheduled or started and no flag is written.
		if (sharedPreferences.getBoolean("isAppExit", false)) {
			Log.v("PTT", "MTStartupIntentReceiver device boot App bcz Exit by user!!!! IS_APP_EXIT");
		} else {
			Intent startActivityIntent = new Intent(context, JalsaNoMain.class);
			startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent;
			int SDK_INT = Build.VERSION.SDK_INT;

			if (SDK_INT >= Build.VERSION_CODES.M) {
				// Android 12 and above require PendingIntents to declare mutability;
				// FLAG_IMMUTABLE is passed from M, where the flag first exists.
				pendingIntent = PendingIntent.getActivity(context, 0, startActivityIntent, PendingIntent.FLAG_IMMUTABLE);
			} else {
				pendingIntent = PendingIntent.getActivity(context, 0, startActivityIntent, 0);
			}
			AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			if (mgr != null) {
				// On API 31 and above the alarm clock is set only when exact alarms are allowed;
				// otherwise JalsaNoMain is neither scheduled nor started here. APIs 19 and 20 use
				// setExact, older releases use set, and APIs 21 to 30 use setAlarmClock.
				if(android.os.Build.VERSION.SDK_INT >= 31){
					if(mgr.canScheduleExactAlarms()) {
						AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + 10000, null);
						mgr.setAlarmClock(alarmClockInfo,pendingIntent);
					}
				} else  if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						mgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10000, pendingIntent);
					}
					else
					{
						mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10000, pendingIntent);
					}
				}
				else {
					AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + 10000, null);
					mgr.setAlarmClock(alarmClockInfo,pendingIntent);
				}
			} else {
				// Without an AlarmManager the activity starts at once instead of after the delay.
				context.startActivity(startActivityIntent);
			}

			SharedPreferences.Editor edit = (SharedPreferences.Editor)sharedPreferences.edit();
            edit.putBoolean("deviceRebooted", true);
            // commit writes synchronously, so the flag is stored before the service below starts.
            edit.commit();
			Log.d("PTT",MTStartupIntentReceiver.class.getSimpleName()+" Boot and start connection to SDK");

			Intent activityIntent = new Intent(context,
					SdkConnectionService.class);

			// Starting a service from the background can throw on Oreo and above, so the catch
			// retries with startForegroundService there and with startService again on older
			// releases.
			try {
				context.startService(activityIntent);
			} catch (Exception ex) {
				Log.e("PTT", "MTStartupIntentReceiver line75"	+ ex.getMessage());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					context.startForegroundService(activityIntent);
				} else
					context.startService(activityIntent);
			}
		}


		
	}

}
