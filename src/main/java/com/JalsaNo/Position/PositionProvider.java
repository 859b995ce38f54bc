/*
 * Supplies device position data to the push-to-talk service layer. It keeps one approved Location,
 * chosen from the last known GPS and network readings, plus satellite counts gathered from status
 * callbacks, and it answers numeric attribute queries about them. Init must run first: it stores
 * the LocationManager, registers the satellite listener, reads the SIM operator codes and loads
 * the static preferences that the permission checks read. TrackPosition starts a Timer that calls
 * RetrievePosition every interval and posts a request for fresh updates 30 seconds before each
 * following tick. RetrievePosition picks a location, and approveLocation stores it in m_loc and
 * notifies MTService. GetPositionData and AvailablePositionData then read m_loc, while Stop and
 * close tear down the timers and listeners.
 */
package com.JalsaNo.Position;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.JalsaNo.Main.MTService;
import com.JalsaNo.Main.JalsaNoMain;
import com.JalsaNo.Util.Log;
import com.JalsaNo.branding.BrandingManager;
import com.JalsaNo.branding.Orange;
import com.JalsaNo.permission.MTPermissionManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Normally reached through getPositionProvider as one shared instance, though the public
 * constructor also allows other instances; the static sharedPreferences is common to all of them.
 */
public class PositionProvider {

    /**
     * Equal to Integer.MAX_VALUE. GPS_AGE returns it when no location exists, and the LAC and
     * cell-id cases return it when a SecurityException hits before any value was cached, so
     * callers can tell "unknown" apart from a real zero.
     */
    public static final long	MAX_AGE_VALUE_1 		= 2147483647;

    private final static int LOCATION_UPDATE_BEFORE = 30*1000; // we will update the location this amount of time before the timer expiration occurs (30 sec)
    private final static int MIN_UPDATE_PERIOD = 90*1000; //90 sec

    /**
     * Attribute selectors passed to GetPositionData; a selector with no case returns 0. These
     * instance finals have constant initializers, so they count as compile-time constants, which
     * is what lets GetPositionData use them as case labels.
     */
    public final int GPS_NONE = 0 ;
    public final int	GPS_POSITIONING_METHOD 	= 1 ;
    public final int	GPS_LONGITUDE 			= 2 ;
    public final int	GPS_LATITUDE 			= 3 ;
    public final int	GPS_HORIZ_ACCURACY 		= 4 ;
    public final int	GPS_ALTITUDE 			= 5 ;
    public final int   GPS_ALTITUDE_ACCURACY 	= 6 ;
    public final int	GPS_AGE 				= 7 ;
    public final int	GPS_HEADING 			= 8 ;
    public final int	GPS_HEADING_ACCURACY 	= 9 ;
    public final int	GPS_COURSE 				= 10 ;
    /**
     * Satellite statistics rewritten on every status event, either by the GnssStatus callback or
     * by the legacy GpsStatus listener. GetPositionData reads them without a lock. snrSum totals
     * signal strength only over satellites marked usedInFix, and avgSnr is derived from it on
     * demand.
     */
    public int          numSatellite            = 0;
    public int          numSatelliteInUSe       = 0;
    float               snrSum                  = 0;
    float               avgSnr                  = 0;
    public final int	GPS_COURSE_ACCURACY 	= 11 ;

    public final int	GPS_VELOCITY 			= 12 ;

    public final int	GPS_HORIZONTAL_VELOCITY 	= 13 ;
    public final int	GPS_VERTICAL_VELOCITY 		= 14 ;
    public final int	GPS_VELOCITY_ACCURACY 		= 15 ;
    public final int	GPS_TIMESTAMP 				= 16 ;
    public final int	GPS_MCC 					= 17 ;
    public final int	GPS_MNC 					= 18 ;
    public final int	GPS_LAC 					= 19 ;
    public final int	GPS_CELL_ID 				= 20 ;
    public final int	GPS_LATITUDE_E6 			= 21 ;
    public final int	GPS_LONGITUDE_E6 			= 22 ;
    public final int	GPS_ENABLE_ON_DEVICE 		= 23 ;
    public final int	NET_ENABLE_ON_DEVICE 		= 24 ;
    public final int	NUM_OF_SATELLITE 		    = 25 ;
    public final int	NUM_OF_SATELLITE_IN_USE 	= 26 ;
    public final int	SATELLITE_AVG_SNR 	        = 27 ;


    /**
     * Bit flags that AvailablePositionData ORs together to report which attributes m_loc can
     * supply.
     */
    public final int	GPS_MASK_NONE 			= 0x0000; //Nothing.

    public final int	GPS_MASK_POSITIONING_METHOD     = 0x0001; //Positioning method Network/GPS
    public final int	GPS_MASK_LONGITUDE 				= 0x0002;
    public final int	GPS_MASK_LATITUDE 				= 0x0004;
    public final int	GPS_MASK_HORIZ_ACCURACY 		= 0x0008; // In METERS
    public final int	GPS_MASK_ALTITUDE 				= 0x0010;
    public final int	GPS_MASK_ALTITUDE_ACCURACY 		= 0x0020;
    public final int	GPS_MASK_AGE 					= 0x0040; //In SECONDS
    public final int	GPS_MASK_HEADING 				= 0x0080; //1E6 in DEGREES
    public final int	GPS_MASK_HEADING_ACCURACY 		= 0x0100;
    public final int	GPS_MASK_COURSE 				= 0x0200;
    public final int	GPS_MASK_COURSE_ACCURACY 		= 0x0400;
    public final int	GPS_MASK_VELOCITY 				= 0x0800;
    public final int	GPS_MASK_HORIZONTAL_VELOCITY 	= 0x1000;
    public final int	GPS_MASK_VERTICAL_VELOCITY 		= 0x2000;
    public final int	GPS_MASK_VELOCITY_ACCURACY 		= 0x4000;
    public final int	GPS_MASK_TIMESTAMP 				= 0x8000;

    /**
     * The combined value is 0x0016 (0x0002 | 0x0004 | 0x0010).
     */
    public final int	GPS_MASK_POSITION 		= GPS_MASK_LONGITUDE | GPS_MASK_LATITUDE | GPS_MASK_ALTITUDE ;     //Longitude + Latitude + Altitude.
    /**
     * As an int, 0xFFFFFFFF is -1, with every bit set.
     */
    public final int	GPS_MASK_ALL 			= 0xFFFFFFFF;


    /**
     * Static, and assigned only in Init, yet the static checkAllLocationPermissions and
     * setAllowGpsTrackingPrefs dereference it. Init must therefore have run on some instance
     * before they are called; isAlsoGPSSelectedByUser is the only reader here that tolerates null.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * The approved location that every query reads. approveLocation replaces it only with a
     * non-null location, while setLocation replaces it unconditionally; most accesses hold the
     * instance lock.
     */
    private Location m_loc = null ;


    private TelephonyManager m_telManager = null ;
    /**
     * Mobile country and network codes parsed from the SIM operator string in Init. Both stay 0 if
     * that string is null or has three or fewer characters.
     */
    private long m_MCC =0 ;
    private long m_MNC =0 ;

    private LocationManager m_locationManager = null; //!< Control the GPS module

    // accuracy under which a network location is accepted
    private final float NET_ACCEPTABLE_LOC_ACCURACY = 100;
    // accuracy under which a GPS location is accepted
    private final float GPS_ACCEPTABLE_LOC_ACCURACY = 200;

    /**
     * Compared in RetrievePosition against ages in whole seconds. Those tests use strictly
     * greater, so a location exactly 300 s old still counts as fresh.
     */
    private final long ACCEPTABLE_AGE =  300; //5 MINUTES!!!!
    private final long TEN_MINUTE_AGE = 10*60;

    /**
     * Tracking period in milliseconds, 0 when not tracking. It is also the base of the freshness
     * threshold in GetPositionData, which compares a quarter of it with the position age.
     */
    private long m_trackingInterval = 0;
    /**
     * Minimum time in milliseconds and minimum distance in meters between updates; RequestNewFix
     * passes both to requestLocationUpdates for each provider.
     */
    private static final int MIN_LOC_UPD_PERIOD = 1*1000; //1 sec
    private static final float MIN_LOC_UPD_DISTANCE = 10; //10 mts.

    /**
     * Alarm id passed to MTService when close cancels the tracking alarm.
     */
    private final int  TRACKING_TIMER = 21 ;

    /**
     * Created by SchedulePeriodicTimer. Its task runs on the Timer's own background thread, not on
     * a Looper thread.
     */
    private Timer mIntervalTimer = null;

    private int m_Period = 0 ;
    private int m_LastLocTransmittedMs = 0 ;

    private boolean m_aborted = false;
    
    public PositionProvider() {
    }
    
    /**
     * Holds the lazily created shared instance handed out by getPositionProvider.
     */
    private static PositionProvider manager = null;

    /**
     * Synchronized on the instance and meant to run once, before any other call. On Android N and
     * later it registers satellite status through GnssStatus, and on older versions through the
     * deprecated GpsStatus listener. A SecurityException during registration is only printed, and
     * setup continues. Returns whether a LocationManager was supplied.
     */
    public synchronized boolean Init(LocationManager locationManager, Context context) {

        m_locationManager = locationManager;

        try {
            // Each path builds its listener object first, because the register call that follows
            // needs a non-null listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                initCallBack();
                m_locationManager.registerGnssStatusCallback(mStatusCallback);
            }else{
                getStelliteINfo();
                m_locationManager.addGpsStatusListener(gpsStatusListener);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        m_telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE) ;
        String networkOperator = m_telManager.getSimOperator() ;

        // The SIM operator string is the MCC followed by the MNC, and the MCC is three digits, so
        // "23415" splits into MCC 234 and MNC 15. The length test rejects strings that have no MNC
        // part.
        if ((networkOperator != null) && (networkOperator.length() > 3))
        {
            m_MCC = Long.parseLong(networkOperator.substring(0, 3)) ;
            m_MNC = Long.parseLong(networkOperator.substring(3)) ;
        }

        // This preference file also holds allowGpsTracking, gps_license, alsoGPS and the cached
        // cell values read elsewhere in this class.
        sharedPreferences = context.getSharedPreferences("PTT_PREFS",Context.MODE_PRIVATE);

        return (m_locationManager != null);
    }

    /**
     * Sends a position quickly. If neither provider is enabled, the cached choice is sent at once.
     * Otherwise it arms a RetrievePosition fallback for 2.5 s later, marks that the next listener
     * update should be sent immediately, and starts fresh updates on the UI thread. If an update
     * from either provider arrives first while the GPS flag is set, the listener cancels the
     * fallback and retrieves at once.
     */
    public void RetrieveImmediatePosition() {
        if (!isOn()) {
            RetrievePosition();
            return;
        }
        retPositionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RetrievePosition();
            }
        }, 2500);

        bSendImmediateNetPostion = true;

        // The listener's early send tests only this flag. On devices that use only the network
        // provider, the 2.5 s fallback is therefore what delivers the position.
        if (JalsaNoMain.isSonimXp5Device() || isAlsoGPSSelectedByUser()) {
            bSendImmediateGPSPostion = true;
        }

        // getInstance can be null when the main UI is not running. In that case no new updates are
        // requested, and the fallback sends whatever last-known location exists.
        if(JalsaNoMain.getInstance()!= null) {
            JalsaNoMain.getInstance().runOnUiThread(requestNewFixRunnable);
        }
    }

    /**
     * Set by RetrieveImmediatePosition and cleared together by the listener; only the GPS flag is
     * tested before sending early.
     */
    private boolean bSendImmediateNetPostion = false ;
    private boolean bSendImmediateGPSPostion = false ;
    /**
     * Both handlers use the no-argument constructor, so they bind to the Looper of the thread that
     * constructs this object, and that thread must have one. handler carries the requests posted
     * before each interval, retPositionHandler carries the 2.5 s fallback, and close clears both.
     */
    private Handler handler = new Handler();
    private Handler retPositionHandler = new Handler();


    /**
     * Chooses between the last known network and GPS locations and hands the choice to
     * approveLocation. Returns false when the permission or preference checks fail or when an
     * exception is caught and logged. Otherwise it returns true, even if no location was found.
     * After choosing, it requests new updates on the UI thread when the main instance exists, so
     * that later calls find fresher last-known data.
     */
    public boolean RetrievePosition()
    {
        if (!checkAllLocationPermissions()) {
            return false;
        }

        try
        {
            String s = "";

            Location locNetwork = null;
            Location locGPS = null;

            // Network readings are skipped on the device matched by isSonimXp5Device. GPS readings
            // are read only on that device or when the user enabled GPS, which matches the
            // providers RequestNewFix subscribes to.
            if (!JalsaNoMain.isSonimXp5Device()) {
                locNetwork = m_locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } else {
                Log.v("PTT", "GPS : device is xp5, so not getting network location");
            }

            if(isAlsoGPSSelectedByUser() || JalsaNoMain.isSonimXp5Device()) {
                locGPS = m_locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }


            if ( ( locGPS != null) && (locNetwork != null) )
            {
                Log.v("PTT","GPS : we have both locations");

                long gpsAge,netAge ;

                // Ages are in whole seconds. From API 17 they use the elapsed-realtime clock,
                // which wall-clock changes do not shift; older versions fall back to the
                // location's wall-clock time. For example, a reading stamped 125.9 s before now
                // gives an age of 125 after integer division.
                if (Build.VERSION.SDK_INT >= 17)
                {
                    gpsAge = ( SystemClock.elapsedRealtimeNanos() - locGPS.getElapsedRealtimeNanos() ) / 1000000000L ;
                    netAge = ( SystemClock.elapsedRealtimeNanos() - locNetwork.getElapsedRealtimeNanos() ) / 1000000000L ;
                }
                else
                {
                    gpsAge = ( System.currentTimeMillis() - locGPS.getTime()) / 1000 ;
                    netAge = ( System.currentTimeMillis() - locNetwork.getTime()) / 1000 ;
                }

                String gpsLog = "GPS : GPS     postion lat: " + locGPS.getLatitude() + "; lon: "+ locGPS.getLongitude() + "; Age: " + gpsAge + "; Accuracy: "+ locGPS.getAccuracy() ;
                String netLog = "GPS : Network postion lat: " + locNetwork.getLatitude() + "; lon: "+ locNetwork.getLongitude() + "; Age: " + netAge + "; Accuracy: "+ locNetwork.getAccuracy() ;
                Log.v("PTT", gpsLog);
                Log.v("PTT", netLog);

                MTService.iprs_ui_detail_log_message_cb(gpsLog);
                MTService.iprs_ui_detail_log_message_cb(netLog);

                // Examples with ACCEPTABLE_AGE at 300: gps 120 picks GPS whatever the network age;
                // gps 400 and net 60 picks network; gps 400 and net 350 are both stale, and the
                // newer network wins; gps 400 and net 400 tie, and the tie goes to GPS.
                if (gpsAge > ACCEPTABLE_AGE )
                {
                    if ( netAge > ACCEPTABLE_AGE )
                    {
                        //both locations are older than the acceptable age, send the more recent one
                        if ( netAge >= gpsAge )
                        {
                            s = "Approving GPS(is less then network location age)" ;
                            approveLocation(locGPS);
                        }
                        else
                        {
                            s = "Approving Network(is less then GPS location age)" ;
                            approveLocation(locNetwork);
                        }
                    }
                    else
                    {
                        //network is ready but the gps is not, we will send the network and not the old gps.
                        s = "Approving network location(under acceptable age)" ;
                        approveLocation(locNetwork);
                    }
                }
                else //gps age is below the acceptable age will send it
                {
                    s = "Approving GPS(under acceptable age)" ;
                    approveLocation(locGPS);
                }
                Log.v("PTT", "GPS:" + s);
            }
            //only GPS is available, will send it no matter what even if it is 2 days old.
            else if (locGPS != null)
            {
                s = "GPS : we have only gps location" ;
                approveLocation(locGPS);
            }
            //only network is available, will send it no matter what even if it is 2 days old.
            else if (locNetwork != null)
            {
                s = "GPS : we have only network location" ;
                approveLocation(locNetwork);
            }
            else //not network, not gpsLocation we will send m_loc or null if it is already null.
            {
                s = "GPS : we don't have any location , sending last known" ;
                // approveLocation ignores null, so m_loc keeps its previous value. If one exists,
                // it is logged and announced to MTService again; if not, nothing is sent.
                approveLocation(null);
            }
            if(JalsaNoMain.getInstance()!= null) {
                JalsaNoMain.getInstance().runOnUiThread(requestNewFixRunnable);
            }
            Log.v("PTT", s);
            MTService.iprs_ui_detail_log_message_cb(s);

            return true ;
        }
        catch (Exception e)
        {
            Log.v("PTT", getClass().getSimpleName() + "GPS Excep" + e.getMessage());
            e.printStackTrace();
        }

        return false ;
    }

    /**
     * Wraps RequestNewFix so it can be posted to the UI thread, and only prints any exception.
     * requestLocationUpdates without a Looper argument delivers callbacks on the calling thread's
     * Looper, so running it here gives the listener the main Looper.
     */
    public Runnable requestNewFixRunnable=new Runnable() {
        @Override
        public void run() {
            try {
                RequestNewFix();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Subscribes m_locationGPSListener to the providers selected for this device, both sharing one
     * listener with a 1 s minimum time and a 10 m minimum distance. Returns silently when neither
     * provider is enabled. SecurityException and any other exception are only logged.
     */
    private void RequestNewFix()
    {
        try
        {
            if (!isOn())
                return ;
            
            Log.v("PTT", "GPS RequestNewFix : ");

            //before asking for a new fix, remove the listener, otherwise it will be added more then once.     
            m_locationManager.removeUpdates(m_locationGPSListener);
            if(JalsaNoMain.isSonimXp5Device() || isAlsoGPSSelectedByUser()) {
                m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_LOC_UPD_PERIOD, MIN_LOC_UPD_DISTANCE, m_locationGPSListener);
            }


            if (!JalsaNoMain.isSonimXp5Device()) {
                m_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_LOC_UPD_PERIOD, MIN_LOC_UPD_DISTANCE, m_locationGPSListener);
            } else {
                Log.v("PTT", "GPS : device is xp5, so not requesting network location update");
            }
        }
        catch (SecurityException e)
        {
            Log.v("PTT", getClass().getSimpleName() + ".RequestNewFix() Excep" + e.getMessage());
        }
        catch (Exception e)
        {
        	Log.v("PTT", getClass().getSimpleName() + ".RequestNewFix() Excep" + e.getMessage());
        }      
    }

    /**
     * Restarts periodic tracking when the interval is positive. With 0 it does nothing and leaves
     * any running timer in place. The new Timer runs its first task at once (delay 0) and then
     * every interval; each tick retrieves a position and posts the next request for updates.
     * StartUpdateTimer also runs just before scheduling, so the first interval gets two posted
     * requests.
     */
    private void SchedulePeriodicTimer()
    {
        Log.v("PTT", "GPS SchedulePeriodicTimer with time interval :" + this.m_trackingInterval);

        if (this.m_trackingInterval > 0)
        {
            // Each schedule call creates a new Timer, so cancelling the old one first keeps at
            // most one alive.
            if (mIntervalTimer != null)
            {
                mIntervalTimer.cancel();
                mIntervalTimer = null;
            }
            
            StartUpdateTimer();

            mIntervalTimer = new Timer();
            mIntervalTimer.schedule(new TimerTask() 
            {
              @Override
              public void run() {
                  Log.v("PTT", "GPS SchedulePeriodicTimer timeout : getting location");
                  RetrievePosition();
                  StartUpdateTimer();
              }
            }, 0, this.m_trackingInterval);
        }
    }
    
    /**
     * Posts a request for updates to handler, delayed by the interval minus 30 s, so updates begin
     * before the next tick retrieves. For example, an interval of 120000 ms gives a delay of 90000
     * ms. The posted runnables are not tracked: Stop leaves them queued, and only close clears
     * handler.
     */
    private void StartUpdateTimer()
    {
        // request a new fix this amount of time before the tracking interval expires
        long timerInterval = this.m_trackingInterval - LOCATION_UPDATE_BEFORE;
            
        String msg = "GPS Location Update after : "  + (timerInterval/1000) + " sec";
        Log.v("PTT", msg);
        MTService.iprs_ui_detail_log_message_cb(msg);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(JalsaNoMain.getInstance()!= null) {
                    JalsaNoMain.getInstance().runOnUiThread(requestNewFixRunnable);
                }
            }
        } ,timerInterval);
    }

    /**
     * Static gate checked before any position is sent, and all three parts must hold. First,
     * runtime location permission through MTPermissionManager: the Q-specific check on Android 10
     * and later, the general one from 6.0, and assumed granted below that. Second, the
     * allowGpsTracking preference, defaulting to the branding value. Third, gps_license,
     * defaulting to true.
     */
    public static boolean checkAllLocationPermissions() {
        boolean locationPermissions = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            locationPermissions = MTPermissionManager.INSTANCE.checkLocationPermissionQ();
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            locationPermissions = MTPermissionManager.INSTANCE.checkLocationPermission();
        }
        return locationPermissions && sharedPreferences.getBoolean("allowGpsTracking", BrandingManager.getBranding().defaultAllowGpsTrackingValue())
                && sharedPreferences.getBoolean("gps_license", true);
    }

    /**
     * Lazily creates the shared instance with double-checked locking on the class object. The
     * first call decides which thread's Looper the handlers use.
     */
    public static PositionProvider getPositionProvider(){

        if(manager == null){
            synchronized (PositionProvider.class){
                if(manager == null){
                    manager = new PositionProvider();
                }
            }
        }
        return manager;
    }


    /**
     * Built by initCallBack and registered in Init on Android N and later.
     */
    private GnssStatus.Callback mStatusCallback;

    /**
     * Builds the callback without registering it. On each status event it counts visible
     * satellites and those marked usedInFix, and sums the Cn0 (carrier-to-noise density, dB-Hz) of
     * the used ones. The other callbacks do nothing.
     */
    private void initCallBack() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.mStatusCallback = new GnssStatus.Callback() {
                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    super.onSatelliteStatusChanged(status);
                    numSatellite = 0;
                    numSatelliteInUSe = 0;
                    snrSum = 0;
                    numSatellite = status.getSatelliteCount();
                    // Example: 8 visible satellites, 3 of them used at 30, 35 and 40 dB-Hz, give
                    // numSatellite 8, numSatelliteInUSe 3 and snrSum 105, which GetPositionData
                    // later averages to 35.
                    for(int i=0;i< numSatellite;i++){
                        if(status.usedInFix(i)) {
                            numSatelliteInUSe++;
                            snrSum += status.getCn0DbHz(i);
                        }
                    }
                }

                @Override
                public void onStarted() {
                }

                @Override
                public void onStopped() {
                }

                @Override
                public void onFirstFix(int i) {
                }
            };
        }
    }

    /**
     * True when either provider is enabled in device settings; it decides whether tracking
     * reschedules and whether new updates are requested.
     */
    private boolean isOn()
    {
        return isGPSOn() || isNetworkOn();
    }

    /**
     * Logs each received location with its provider and its age in whole seconds, computed the
     * same way as the ages in RetrievePosition.
     */
    private void saveLocationInLog(Location location)
    {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        long ageInSeconds = MAX_AGE_VALUE_1;

        synchronized (this)
        {
            if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                if (location != null)
                {
                    ageInSeconds = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000000;
                }
            }
            else
            {
                if (location != null)
                {
                    ageInSeconds = (System.currentTimeMillis() - location.getTime()) / 1000;
                }
            }
        }

        String msg = this.getClass().getSimpleName() + "onLocationChanged()" ;
        msg = msg + " Lat:" + location.getLatitude();
        msg = msg + " Lon:" + location.getLongitude();
        msg = msg + " Age : " + ageInSeconds;
        msg = msg + " Provider : " + location.getProvider() ;
        Log.v("PTT", msg);

        MTService.iprs_ui_detail_log_message_cb("onLocationChanged " + msg);
    }

    /**
     * The single listener that RequestNewFix registers for both providers. Every update is logged.
     * Only while an immediate GPS send is pending does it cancel the fallback, clear both flags
     * and run RetrievePosition. RetrievePosition then chooses among the last-known locations
     * rather than taking this argument directly.
     */
    private LocationListener m_locationGPSListener = new LocationListener()
    {
        public void onLocationChanged(Location location)
        {
            saveLocationInLog(location);

            if ( bSendImmediateGPSPostion )
            {
                // A null token removes every pending callback on retPositionHandler, which
                // includes all fallbacks armed by earlier immediate requests.
                retPositionHandler.removeCallbacksAndMessages(null);

                bSendImmediateGPSPostion = false ;
                bSendImmediateNetPostion = false ;

                RetrievePosition() ;
            }
        }

        public void onProviderDisabled(String arg0)
        {
            Log.v("PTT", getClass().getSimpleName() + "onProviderDisabled =" + arg0);
        }

        public void onProviderEnabled(String arg0)
        {
            Log.v("PTT", getClass().getSimpleName() + "onProviderEnabled =" + arg0);
        }

        public void onStatusChanged(String arg0, int arg1, Bundle arg2)
        {            
            Log.v("PTT", getClass().getSimpleName() + "onStatusChanged: Provider=" + arg0 + " :status= " + arg1);
        }
    };

    /**
     * Ends periodic tracking by cancelling the Timer and zeroing the interval. Unlike close, it
     * keeps the location updates subscribed and leaves already posted requests in handler. The
     * parameter shadows the field, hence this.m_aborted. Always returns true.
     */
    public boolean Stop(boolean m_aborted)
    {
        if (mIntervalTimer != null)
        {
            mIntervalTimer.cancel();
            mIntervalTimer = null;
        }

        this.m_aborted = m_aborted;
        m_trackingInterval = 0;
        return true;
    }

    /**
     * interval is in seconds. When no provider is enabled, the timer is always rescheduled.
     * Otherwise it is rescheduled only when the interval changes, so repeating TrackPosition(60,
     * p) while providers are on keeps the running timer. An interval of 0 is stored, but
     * SchedulePeriodicTimer then does nothing.
     */
    public boolean TrackPosition(int interval, int m_Period)
    {
	    if (!isOn())
	    {
            m_trackingInterval = interval * 1000;
            this.m_Period = m_Period;
        
            SchedulePeriodicTimer();
            return true;
	    }
	    
	    boolean isItSamePeriod = (m_trackingInterval == interval * 1000);
	    
        m_trackingInterval = interval * 1000;
        this.m_Period = m_Period;

        Log.v("PTT", getClass().getSimpleName() + "TrackPosition Int:" + m_trackingInterval);

        //change the period only in case the period is not the same.
        if (!isItSamePeriod)
        {                
            SchedulePeriodicTimer();
        }

        return true;
    }

    /**
     * Full shutdown: it unsubscribes the listener, cancels the Timer, drops every pending runnable
     * on both handlers, zeroes the interval and cancels the TRACKING_TIMER UI alarm. It does
     * nothing if Init never stored a LocationManager, and the satellite status callbacks stay
     * registered.
     */
    public synchronized void close()
    {
        if (m_locationManager != null )
        {
            if ( m_locationGPSListener != null )
            {
                m_locationManager.removeUpdates(m_locationGPSListener);
            }

            if (mIntervalTimer != null)
            {
                mIntervalTimer.cancel();
                mIntervalTimer = null;
            }

            handler.removeCallbacksAndMessages(null);
            if(retPositionHandler != null){
                retPositionHandler.removeCallbacksAndMessages(null);
            }
            m_trackingInterval = 0;
            MTService.iprs_ui_cancel_ui_alarm_call_back(TRACKING_TIMER);
        }
    }

    /**
     * Returns the approved location object itself, shared with later readers. When none has been
     * approved, it builds a new GPS-provider Location with fixed coordinates and altitude, stamped
     * with the current time so that its computed age is about zero.
     */
    public Location getLastKnownPosition()
    {
        synchronized (this)
        {
            if (m_loc != null)
            {
                return m_loc ;
            }

            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLongitude(-6692.0);
            location.setLatitude(51482315.0);
            location.setAltitude(130000000.0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            }
            else
            {
                location.setTime(System.currentTimeMillis());
            }

            return location ;
        }
    }

    /**
     * Legacy satellite listener, built by getStelliteINfo and registered in Init below Android N.
     */
    GpsStatus.Listener gpsStatusListener;

    /**
     * Builds the listener without registering it. On each satellite-status event it re-queries
     * GpsStatus and recounts the same way the GnssStatus callback does, using getSnr in place of
     * Cn0. Any exception is swallowed, which leaves whatever counts had been reached.
     */
    public void getStelliteINfo() {
        gpsStatusListener = new GpsStatus.Listener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onGpsStatusChanged(int event) {
                if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                    try {
                        numSatellite = 0;
                        numSatelliteInUSe = 0;
                        snrSum = 0;
                        GpsStatus status = m_locationManager.getGpsStatus(null);
                        Iterable<GpsSatellite> sats = status.getSatellites();
                        if(sats != null) {
                            for (GpsSatellite satellite : sats) {
                                numSatellite++;
                                if (satellite.usedInFix()) {
                                    numSatelliteInUSe++;
                                    snrSum += satellite.getSnr();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };

    }

    /**
     * Returns one numeric attribute chosen by attrToGet, or 0 when the checks fail, no case
     * matches or the data is missing. For the branding matched by the instanceof test, positionAge
     * is the age of m_loc in milliseconds; for every other branding it stays 0. Most position
     * cases answer only while a quarter of the interval is at least positionAge. For example, a 60
     * s interval gives a 15000 ms threshold, and a location 20000 ms old then yields 0 for
     * latitude, while MCC, MNC, LAC and cell id are returned.
     */
    @SuppressWarnings("deprecation")
	public long  GetPositionData (int attrToGet)
    {
        long retValue = 0 ;
        String s ="";

        if (!checkAllLocationPermissions()) {
            s = "user block GPS sending or no capabilities";
            Log.v("PTT", s);
            return 0 ;
        }

        long positionAge = 0;

        if (BrandingManager.getBranding() instanceof Orange)
        {
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            
            synchronized (this)
            {  
	            if (m_loc == null)
	            {
	                positionAge = 0 ;
	            }
	            else if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1)
	            {
	                positionAge = ( SystemClock.elapsedRealtimeNanos() - m_loc.getElapsedRealtimeNanos() ) / 1000000L ;
	            }
	            else
	            {
	            	positionAge = ( System.currentTimeMillis() - m_loc.getTime()) ;
	            }
            }

            // A location stamped ahead of the clock would give a negative age; it is clamped to 0
            // and counts as fresh.
            if ( positionAge < 0 )
            {
                positionAge = 0 ;
            }
        }

        switch (attrToGet)
        {
            // Maps the provider of m_loc to 2 for network and 1 for GPS. Any other provider, or no
            // location, leaves 0. Freshness is not checked.
            case GPS_POSITIONING_METHOD :
            {
                synchronized (this)
                {
                    if ( m_loc != null )
                    {
                        if(m_loc.getProvider().equalsIgnoreCase(LocationManager.NETWORK_PROVIDER))
                        {
                            Log.v("PTT", getClass().getSimpleName() + "GPS_POSITIONING_METHOD used NETWORK_PROVIDER ");
                            retValue =  2;
                        }
                        else if(m_loc.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER))
                        {
                        	Log.v("PTT", getClass().getSimpleName() + "GPS_POSITIONING_METHOD used GPS_PROVIDER ");
                            retValue =  1;
                        }
                        else
                        {
                        	s = this.getClass().getSimpleName() + "GPS_POSITIONING_METHOD used either NETWORK_PROVIDER/GPS_PROVIDER." ;
                            Log.v("PTT", s);
                        }
                    }
                    else
                    {
                    	s = this.getClass().getSimpleName() + "GPS_POSITIONING_METHOD: m_loc is null." ;
                        Log.v("PTT", s);
                    }
                }
                break;
            }
                
            // Degrees are scaled by 1e6 and truncated toward zero, so 48.8566 becomes 48856600.
            // With no approved location it returns 2147483647, while a stale location returns 0.
            case GPS_LATITUDE :
            {
                if ( m_trackingInterval * .25 >= positionAge )
                {
                    synchronized (this)
                    {
                        if (m_loc == null)
                        {
                            retValue = 2147483647;
                        }
                        else
                        {
                            retValue = (long) (m_loc.getLatitude() * 1000000);
                        }
                    }
                }

                s = this.getClass().getSimpleName() + "GPS_LATITUDE : " + retValue;
                Log.v("PTT", s);

                break;
            }
            // Uses the same scaling and the same no-location value as latitude, so -0.1278 becomes
            // -127800.
            case GPS_LONGITUDE :
            {
                if ( m_trackingInterval * .25 >= positionAge )
                {
                    synchronized (this)
                    {
                        if (m_loc == null)
                            retValue = 2147483647;
                        else
                        {
                            retValue = (long)(m_loc.getLongitude() * 1000000);
                        }
                    }
                }

                s = this.getClass().getSimpleName() + "GPS_LONGITUDE : " + retValue;
                Log.v("PTT", s);

                break;
            }
            // Horizontal accuracy in whole meters, truncated; 0 when the location is stale or
            // absent.
            case GPS_HORIZ_ACCURACY:
            {
                if ( m_trackingInterval * .25 < positionAge )
                {
                    break;
                }

                synchronized (this)
                {
                    if ( m_loc != null )
                    {
                        retValue = (long) m_loc.getAccuracy();
                    }
                }
                break;
            }
            // Altitude in meters scaled by 1e6. A missing location gives 0 here, not the latitude
            // and longitude marker.
            case GPS_ALTITUDE :
            {
                if ( m_trackingInterval * .25 >= positionAge )
                {
                    synchronized (this)
                    {
                        if ( m_loc != null )
                        {
                            retValue = (long) (m_loc.getAltitude() * 1000000);
                        }
                    }
                }

                s = this.getClass().getSimpleName() + "GPS_ALTITUDE : " + retValue;
                Log.v("PTT", s);

                break;
            }
            // Age in whole seconds when fresh, 0 when stale, and MAX_AGE_VALUE_1 when no location
            // exists. A negative computed age fails the >= 0 test and leaves 0.
            case GPS_AGE :
            {
                long ageValue = MAX_AGE_VALUE_1;

                if ( m_trackingInterval * .25 < positionAge )
                {
                    ageValue = 0;
                }
                else
                {
                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;

                    synchronized (this)
                    {
                        if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        {
                            if ( m_loc != null )
                            {
                                ageValue = ( SystemClock.elapsedRealtimeNanos() - m_loc.getElapsedRealtimeNanos() ) / 1000000000 ;
                            }
                        }
                        else if ( m_loc != null )
                        {
                            ageValue = ( System.currentTimeMillis() - m_loc.getTime()) / 1000 ;
                        }
                    }
                }

                if ( ageValue >= 0 )
                {
                    retValue = ageValue ;
                }

                s = this.getClass().getSimpleName() + "GPS_AGE : " + retValue;
                Log.v("PTT", s);

                break;
            }
            // Bearing in degrees times 1e6, truncated, so 90.5 becomes 90500000.
            case GPS_HEADING :
            {
                if ( m_trackingInterval * .25 >= positionAge )
                {
                    synchronized (this)
                    {
                        if ( m_loc != null )
                            retValue = (long) (m_loc.getBearing() * 1000000);
                    }
                }

                s = this.getClass().getSimpleName() + "GPS_HEADING : " + retValue;
                Log.v("PTT", s);

                break;
            }

            // Speed converted from m/s to cm/s by multiplying by 100 and truncating, so 12.345
            // becomes 1234.
            case GPS_VELOCITY :
            {
                if ( m_trackingInterval * .25 >= positionAge )
                {
                    synchronized (this)
                    {
                        if ( m_loc != null )
                            retValue = (long) (m_loc.getSpeed() * 100);
                    }
                }
                
                s = this.getClass().getSimpleName() + "GPS_VELOCITY : " + retValue;
                Log.v("PTT", s);
                break;
            }
            // 1 only when a location has been approved and the GPS provider is enabled; there is
            // no freshness check and no lock.
            case GPS_ENABLE_ON_DEVICE:
                if ( m_loc != null && isGPSOn() )
                {
                    retValue = 1 ;
                }

                s = this.getClass().getSimpleName() + "GPS_ENABLE_ON_DEVICE : " + retValue;
                Log.v("PTT", s);
                break;
            // These cases cast the raw degrees to long with no scaling, so only the whole-degree
            // part survives: 48.8566 becomes 48.
            case GPS_LATITUDE_E6:
            {
                if ( m_trackingInterval * .25 >= positionAge )
                {
                    synchronized (this)
                    {
                        if ( m_loc != null )
                            retValue = (long) (m_loc.getLatitude()) ;
                    }
                }

                s = this.getClass().getSimpleName() + "GPS_LATITUDE_E6 : " + retValue;
                Log.v("PTT", s);

                break;
            }
            case GPS_LONGITUDE_E6:
            {
                if ( m_trackingInterval * .25 >= positionAge )
                {
                    synchronized (this)
                    {
                        if ( m_loc != null )
                            retValue = (long) (m_loc.getLongitude()) ;
                    }
                }

                s = this.getClass().getSimpleName() + "GPS_LONGITUDE_E6 : " + retValue;
                Log.v("PTT", s);

                break;
            }
            // Same rule for the network provider; its log line reuses the GPS_ENABLE_ON_DEVICE
            // label.
            case NET_ENABLE_ON_DEVICE:
                if ( m_loc != null && isNetworkOn() )
                {
                    retValue = 1 ;
                }

                s = this.getClass().getSimpleName() + "GPS_ENABLE_ON_DEVICE : " + retValue;
                Log.v("PTT", s);
                break;

            // Unlike the position cases, the codes are returned only when the position is stale,
            // which needs the branding with a measured age. For every other branding positionAge
            // is 0, so any non-negative interval gives 0 here.
            case GPS_MCC:
            {
                if ( m_trackingInterval * .25 < positionAge )
                {
                    retValue = m_MCC ;
                }

                s = this.getClass().getSimpleName() + "GPS_MCC : " + retValue;
                Log.v("PTT", s);

                break;
            }
            case GPS_MNC:
            {
                if ( m_trackingInterval * .25 < positionAge )
                {
                    retValue = m_MNC ;
                }

                s = this.getClass().getSimpleName() + "GPS_MNC : " + retValue;
                Log.v("PTT", s);

                break;
            }                
            // Location area code of the serving GSM cell, under the same stale-only rule as MCC.
            // Each value read is cached with commit, which writes synchronously. A
            // SecurityException returns the cached value, or MAX_AGE_VALUE_1 if none is cached.
            // Any other failure, such as a non-GSM cell failing the cast, is printed and gives 0.
            case GPS_LAC:
            {
                try
                {
                    GsmCellLocation	gsmCellLocation	= null ;

                    gsmCellLocation = (GsmCellLocation) m_telManager.getCellLocation() ;

                    if ( m_trackingInterval * .25 < positionAge )
                    {
                    	retValue = gsmCellLocation.getLac();
                        sharedPreferences.edit().putLong("last_location_gsm_lac",retValue).commit();
                    }
                } catch (SecurityException e) {
                    retValue = sharedPreferences.getLong("last_location_gsm_lac",MAX_AGE_VALUE_1);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                s = this.getClass().getSimpleName() + "GPS_LAC : " + retValue;
                Log.v("PTT", s);

                break;
            }
            // Cell id, under the same rules and cache as LAC. The break statements inside try
            // leave the switch at once, so this case's own log line runs only after an exception;
            // the summary log after the switch still runs.
            case GPS_CELL_ID:
            {
                try
                {
                    GsmCellLocation	gsmCellLocation	= null ;

                    gsmCellLocation = (GsmCellLocation) m_telManager.getCellLocation() ;

                    if ( m_trackingInterval * .25 >= positionAge )
                    {
                        break;
                    }

                    retValue = gsmCellLocation.getCid();
                    sharedPreferences.edit().putLong("last_location_gsm_id",retValue).commit();
                    break;
                } catch (SecurityException e) {
                    retValue = sharedPreferences.getLong("last_location_gsm_id",MAX_AGE_VALUE_1);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                s = this.getClass().getSimpleName() + "GPS_CELL_ID : " + retValue;
                Log.v("PTT", s);
                break;
            }
            // The satellite cases answer only once a location has been approved, whatever its age,
            // and read the counters kept by the status listeners. This case also refreshes avgSnr
            // as a side effect.
            case NUM_OF_SATELLITE:
            {
                if (m_loc == null)
                {
                    break ;
                }
                avgSnr = 0.0f;
                if(numSatelliteInUSe > 0){
                    avgSnr = snrSum / numSatelliteInUSe;
                }

                retValue = numSatellite;

                Log.v("[PTT]" , "xxxx Number used satelites: " + numSatelliteInUSe + " SNR: "  + snrSum + "avg SNR: " + avgSnr );

                break ;
            }
            case NUM_OF_SATELLITE_IN_USE:
            {
                if (m_loc == null)
                {
                    break ;
                }

                retValue = numSatelliteInUSe;

                Log.v("[PTT]" , "xxxx Number used satelites: " + numSatelliteInUSe + " SNR: "  + snrSum + "avg SNR: " + avgSnr );

                break ;
            }
            // Average over satellites marked usedInFix, truncated, so 105 / 3 gives 35. With no
            // used satellites it yields 0 instead of dividing by zero.
            case SATELLITE_AVG_SNR:
            {
                if (m_loc == null)
                {
                    break ;
                }

                avgSnr = 0.0f;
                if(numSatelliteInUSe > 0){
                    avgSnr = snrSum / numSatelliteInUSe;
                }

                retValue = (long)avgSnr;

                Log.v("[PTT]" , "xxxx Number used satelites: " + numSatelliteInUSe + " SNR: "  + snrSum + "avg SNR: " + avgSnr );

                break ;
            }
            // Returns before the summary log that the other cases reach.
            default:
            {
                return 0;
            }
        }
        s = "GPS GetPositionData long: " + retValue + " Type: " + attrToGet;
        Log.v("PTT", s);
        return retValue ;
    }

    /**
     * Bit mask of the attributes m_loc can supply, 0 with no location. Latitude, longitude,
     * accuracy and age are always set: 0x0002|0x0004|0x0008|0x0040 is 0x004E. Altitude, bearing
     * and speed add their bits when Location reports them, so a location with altitude and speed
     * gives 0x085E.
     */
    public synchronized long AvailablePositionData()
    {
        if (m_loc == null)
        {
            return 0 ;
        }

        long retValue = GPS_MASK_HORIZ_ACCURACY | GPS_MASK_AGE | GPS_MASK_LONGITUDE | GPS_MASK_LATITUDE ;

        if (m_loc.hasAltitude())
        {
            retValue = retValue | GPS_MASK_ALTITUDE;
        }

        if (m_loc.hasBearing())
        {
            retValue = retValue | GPS_MASK_HEADING;
        }

        if (m_loc.hasSpeed())
        {
            retValue = retValue | GPS_MASK_VELOCITY;
        }

        return retValue ;
    }

    /**
     * Stores a non-null location, then logs it with its age and calls
     * MTService.NotifiyPositionReady whenever any location is held. Called with null, it announces
     * the previous location again.
     */
    protected void approveLocation (Location location)
    {
        synchronized (this)
        {
            if ( location != null )
            {
                m_loc = location;
            }
        }

        if ( m_loc != null)
        {
            long ageInSeconds;
            if (Build.VERSION.SDK_INT >= 17)
            {
                ageInSeconds = (SystemClock.elapsedRealtimeNanos() - m_loc.getElapsedRealtimeNanos()) / 1000000000 ;
            }
            else
            {
                ageInSeconds = ( System.currentTimeMillis() - m_loc.getTime()) / 1000 ;
            }

            String msg =
                "GPS" + " onNewLocationApproved lat : " +
                m_loc.getLatitude()  + " ; lon: " + m_loc.getLongitude() + " ; provider : " + m_loc.getProvider() + " ; Accuracy : " + m_loc.getAccuracy() + " ; Age : " + ageInSeconds;

            MTService.iprs_ui_detail_log_message_cb(msg);

            Log.v("PTT", msg);

            MTService.NotifiyPositionReady() ;
        }
    }

    /**
     * The alsoGPS preference, falling back to the branding default before Init has loaded the
     * preferences.
     */
    public boolean isAlsoGPSSelectedByUser() {
        if (sharedPreferences == null) {
            return BrandingManager.getBranding().defaultUseAlsoGPS();
        }
        return sharedPreferences.getBoolean("alsoGPS", BrandingManager.getBranding().defaultUseAlsoGPS());
    }

    /**
     * A missing LocationManager gives false, and any exception from the provider query is logged
     * and treated as disabled.
     */
    public boolean isGPSOn() {
        if (m_locationManager == null)
            return false;

        boolean gpsOn = false;
        try {
            gpsOn = m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        	Log.v("PTT", this.getClass().getSimpleName() + "->GPS_PROVIDER not available in location manager");
        }
        return gpsOn;
    }

    public boolean isNetworkOn() {
        if (m_locationManager == null)
            return false;

        boolean networkOn = false;
        try {
            networkOn = m_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        	Log.v("PTT", this.getClass().getSimpleName() + "->NETWORK_PROVIDER not available in location manager");
        }
        return networkOn;
    }

    /**
     * Stores allowGpsTracking and reports a change to MTService. Reading with the default
     * !isEnabled makes an absent key count as a change. Disabling closes the shared provider and
     * reports no capability. Enabling reports capability only if checkAllLocationPermissions
     * passes, and that check already sees the new value because apply updates the in-memory
     * preferences at once. An unchanged value is simply written again.
     */
    public static void setAllowGpsTrackingPrefs(boolean isEnabled) {
        if (isEnabled != sharedPreferences.getBoolean("allowGpsTracking", !isEnabled)) {
            sharedPreferences.edit().putBoolean("allowGpsTracking", isEnabled).apply();
            boolean hasCapabilities = true;

            if (!isEnabled) {
                getPositionProvider().close();
                hasCapabilities = false;
            } else if (!checkAllLocationPermissions()) {
                return;
            }
            MTService.updateGPSCapabilities(hasCapabilities);
        } else {
            sharedPreferences.edit().putBoolean("allowGpsTracking", isEnabled).apply();
        }
    }

    private void turnGPSOn() {
        isOn();
    }

    /**
     * Replaces m_loc unconditionally, null included, without the logging or notification that
     * approveLocation performs.
     */
    public synchronized void setLocation(Location mLoc) {
        this.m_loc = mLoc;
    }

    /**
     * Like isOn but without the null check: with no LocationManager, each query throws inside its
     * try and counts as disabled, so it returns false.
     */
    public boolean isProviderAvailable() {
        boolean gpsIsOn = false, networkIsOn;
        try {
            gpsIsOn = m_locationManager.isProviderEnabled (LocationManager.GPS_PROVIDER);
        }
        catch (Exception ex) {}
        try {
            networkIsOn = m_locationManager.isProviderEnabled (LocationManager.NETWORK_PROVIDER);
        }
        catch (Exception ex) {
            networkIsOn = false;
        }
        return gpsIsOn || networkIsOn;
    }
}
