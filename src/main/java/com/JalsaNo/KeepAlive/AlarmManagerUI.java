/*
 * Serves as the target of the app's alarms. Each start carries a requestCode and the pid of the
 * process that scheduled it. onStartCommand drops alarms left by an earlier process, re-arms
 * repeating alarms one interval ahead, then dispatches on requestCode to MTService,
 * ConnectivityReceiver or StatsManager. cancelUIAlarm rebuilds the alarm's PendingIntent so
 * AlarmManager can remove it, because alarms are identified by that PendingIntent and not by their
 * extras.
 */
package com.JalsaNo.KeepAlive;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.JalsaNo.Main.MTService;
import com.JalsaNo.Main.JalsaNoMain;
import com.JalsaNo.Manager.StatsManager;
import com.JalsaNo.Net.ConnectivityReceiver;
import com.JalsaNo.Util.Log;
import com.JalsaNo.branding.BrandingManager;

public class AlarmManagerUI extends Service 
{
	/**
	 * Builds an Intent for this service with only the requestCode extra. PendingIntent identity
	 * ignores extras, so the same component and request code match the scheduled alarm, and
	 * am.cancel removes it.
	 */
	private void cancelUIAlarm(int requestCode)
	{
		Intent intentReceiver = new Intent(this, getClass());
        intentReceiver.putExtra("requestCode", requestCode);
        
        // FLAG_IMMUTABLE is only added from API 23; below that, only FLAG_UPDATE_CURRENT is
        // passed.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23)
        	flag |= PendingIntent.FLAG_IMMUTABLE;

        PendingIntent sender = PendingIntent.getService(this, requestCode, intentReceiver, flag);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        
        com.JalsaNo.Util.Log.v("PTT", "UI Alarm of old PID cancelled : " + requestCode);
	}

    @Override
    public void onCreate() 
    {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) 
    {
        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	// Intents without a requestCode extra do no work and just return START_STICKY. This
    	// includes the null intent a sticky restart delivers.
    	if(intent != null && intent.getExtras() != null && intent.getExtras().containsKey("requestCode"))
    	{
	    	int requestCode = intent.getExtras().getInt("requestCode");
	        int oldPID = intent.getExtras().getInt("pid");
	        int currentPID = android.os.Process.myPid();
	    	
	        // A missing pid extra reads as 0 and never equals a live pid, so those alarms are
	        // cancelled too. For example, oldPID 4120 against currentPID 5307 cancels the alarm
	        // and returns with no rescheduling or dispatch.
	        if(oldPID != currentPID)
	        {
	        	com.JalsaNo.Util.Log.v("PTT", getClass().getSimpleName() + " Alarm for: " + requestCode + " obtained for oldPid: " + oldPID + " and currentPid: " + currentPID);
	        	cancelUIAlarm(requestCode);
	        	return START_STICKY;
	        }
	        
    		// The next alarm is armed before the work below runs and is stamped with this
    		// process's pid, so it passes the pid check when it fires. repeatInterval is added to
    		// currentTimeMillis, so 60000 means 60 seconds from now.
    		if(intent.getExtras().getBoolean("repeatAlarm"))
    		{
    			int repeatInterval = intent.getExtras().getInt("repeatInterval");
    			
    			Intent intentReceiver = new Intent(this, getClass());
    			intentReceiver.putExtra("requestCode", requestCode);
    			intentReceiver.putExtra("repeatAlarm", true);
    			intentReceiver.putExtra("repeatInterval", repeatInterval);
    			intentReceiver.putExtra("pid", android.os.Process.myPid());
    			
    			try
    			{
    				int version = Build.VERSION.SDK_INT;
    				
    				PendingIntent sender = null;
    				
    				if (version >= 23)
    				{
    					sender = PendingIntent.getService(this, requestCode, intentReceiver, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    				}
    				else
    				{
    					sender = PendingIntent.getService(this, requestCode, intentReceiver, PendingIntent.FLAG_UPDATE_CURRENT);
    				}
    				
    				AlarmManager am = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
    				
    				// From API 31, setAlarmClock is used only when canScheduleExactAlarms() is
    				// true; otherwise no next alarm is set. APIs 21 to 30 always use
    				// setAlarmClock, 19 and 20 use setExact, and older versions use set.
    				if(version >= 31)
    				{
    					if(am.canScheduleExactAlarms())
        				{
    						AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + repeatInterval, sender);
    						am.setAlarmClock(alarmClockInfo, sender);
        				}
    				}
    				else
    				{
	    				if(version < 21)
						{
							if(version >= 19)
								am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + repeatInterval, sender);
							else
								am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + repeatInterval, sender);
						}
						else
						{
							AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + repeatInterval, sender);
							am.setAlarmClock(alarmClockInfo, sender);
						}
    				}
    			}
    			catch(Exception e)
    			{
    				// Scheduling errors are printed and swallowed, so the dispatch below still
    				// runs for this firing.
    				e.printStackTrace();
    			}
    		}
        
	        // Each listed code maps to one action, and 27 does nothing. Any unlisted code falls
	        // through to MTService.coreSendAlarmCallbackStaticCall.
	        if(requestCode == 25)
	        {
	        	MTService.playDisconnectTone();
	        }
	        else if(requestCode == 250)
			{
				ConnectivityReceiver.handleNetworkLossTimerElapse();
			}
	        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
	        		requestCode == 33 &&
	        		BrandingManager.getBranding().isOtherAppUsedStatsListener())
	        {
	        	// The stats checks run only on API 21+ and only with the branding flag set, the
	        	// main instance present and the app in the background. A failure in
	        	// checkKioskApplicationList is logged and does not stop the service.
	        	if(JalsaNoMain.getInstance() != null && !JalsaNoMain.getInstance().isAppOnForeground(this))
	        	{
		        	StatsManager statsManager = new StatsManager(this);
		        	statsManager.getStatsManager().checkingOnPermission();
		        	
					try 
					{
			        	statsManager.getStatsManager().checkKioskApplicationList();
					} 
					catch(Exception e) 
					{
						com.JalsaNo.Util.Log.e("PTT", this.getClass().getSimpleName() + " checkKisok " + e.getMessage());
						e.printStackTrace();
					}
	        	}
	        }
			else if(requestCode == 27)
			{
				// no action for this request code
			}
			else if(requestCode == 28)
			{
				MTService.resetScanListToDRC();
			}
	        else if(requestCode == 32)     
        	{
        		MTService.theInst.checkForBattery();
        	}
	        else if (requestCode == 34) // re-register
			{
				com.JalsaNo.Util.Log.e("PTT", "X:Re-Register called alram");
				MTService.startRestart();
			}
	        else if (requestCode == 30)
			{
				MTService.sendSos("Sos From UI");
				MTService.isManDownAlramStarted = false;
			}
	        else
			{
				MTService.coreSendAlarmCallbackStaticCall(requestCode);
			}
    	}
        
        return START_STICKY;
    }
}
