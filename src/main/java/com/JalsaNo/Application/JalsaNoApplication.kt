/*
 * Sets up process-wide state once the app process starts. onCreate stores the context and instance
 * in the companion, starts file logging, registers this object for activity lifecycle callbacks,
 * turns on crash collection for most brandings, registers the exception handler, and on some
 * devices connects the SPCC control manager. Of the lifecycle callbacks, only pause and resume do
 * anything, and only for JalsaNoMain, where they set the visibility flag. The ctrlManager getter
 * uses appContext, so it relies on onCreate having run first.
 */
package com.JalsaNo.Application

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.speech.tts.TextToSpeech
import androidx.multidex.MultiDexApplication
import com.JalsaNo.DB.DbAdapter
import com.JalsaNo.Main.AirplaneMode
import com.JalsaNo.Main.JalsaNoMain
import com.JalsaNo.Manager.FileLogManager
import com.JalsaNo.Util.Log
import com.JalsaNo.branding.BrandingManager
import com.JalsaNo.branding.ClaroColombia
import com.JalsaNo.branding.ClaroEquador
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sonimtech.spcclib.SPCCServiceProvider
import com.sonimtech.spcclib.control.SPCCControlManager
import tracer.ExceptionHandler

class JalsaNoApplication : MultiDexApplication(), Application.ActivityLifecycleCallbacks {

    private var mTextToSpeech : TextToSpeech? = null

    override fun getApplicationContext(): Context {
        return super.getApplicationContext()
    }


    fun init() {
        ExceptionHandler.register()

    }


    companion object {
        /**
         * Assigned once in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
            private set
        lateinit var instance: JalsaNoApplication
            private set

        /**
         * Lives in the companion, so it is one flag for the process. Only JalsaNoMain's
         * resume and pause change it.
         */
        private var isInterestingActivityVisible = false

    }

    // Sonim control manager is created lazily on first access
    var ctrlManager : SPCCControlManager? = null
        get() {
            // While the field is still null, every read tries to connect again, so a provider that
            // keeps failing is asked again each time and the getter can still return null.
            if(field == null){
                initSonimManager( appContext )
            }
            return field
        }
        private set


    fun initSonimManager(context: Context? ) {

        Log.d("PTT", "InitSonim()")

        val mSpccServiceProvider: SPCCServiceProvider = SPCCServiceProvider.get(context)

        try {
            // If the call or the cast throws, ctrlManager keeps its previous value and the error
            // is only logged.
            ctrlManager  = mSpccServiceProvider.getSpccService( 7 ) as SPCCControlManager ;


        } catch (e: Exception) {
            e.printStackTrace()

            Log.e("PTT",e.message)
        }
    }



    /** The chat store; the media upload writes the server's answer for a sent message into it. */
    fun getMsgDatasource(): DbAdapter = DbAdapter(this, JalsaNoMain.getInstance()).open()

    fun isInterestingActivityVisible(): kotlin.Boolean {
        return isInterestingActivityVisible
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityPaused(activit: Activity) {
        // Other activities pass through here without changing the flag.
        if( activit is JalsaNoMain) {
            Log.d("PTT", "onActivityPaused activity $activit")
            isInterestingActivityVisible = false
        }
    }

    override fun onActivityResumed(activit: Activity) {
        if( activit is JalsaNoMain) {
            Log.d("PTT", "onActivityResumed activity $activit")
            isInterestingActivityVisible = true
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onCreate() {
        super.onCreate()
        // Set before anything below can reach the ctrlManager getter, which reads appContext.
        appContext = applicationContext
        instance = this
        FileLogManager.init(this)

        registerActivityLifecycleCallbacks(this)

        // Collection is switched on for every branding except these two, which keep the SDK's own
        // setting.
        if (BrandingManager.getBranding() !is ClaroEquador &&
            BrandingManager.getBranding() !is ClaroColombia
        ) {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        }

        init()

        // When this is false, nothing connects at startup, and the first read of ctrlManager makes
        // the attempt.
        if (AirplaneMode.isWithAirplaneForSonimDevices()) {
            initSonimManager(this)
        }
    }


}
