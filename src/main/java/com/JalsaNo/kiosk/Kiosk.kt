/*
 * Keeps the app's activity in front of the lock screen and other tasks. turnDeviceOnLock sets
 * show-when-locked and turn-screen-on, using window flags below API 27 and, from 27, activity
 * methods plus a keyguard dismiss request, storing the KeyguardManager in keyguardManager.
 * turnDeviceOffLock undoes both forms, and releaseKeyguard drops the stored reference. The
 * remaining functions check service and lock state, or start the HOME intent.
 */
package com.JalsaNo.kiosk

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.JalsaNo.Application.JalsaNoApplication
import com.JalsaNo.Main.JalsaNoMain
import com.JalsaNo.Util.Log
import java.io.File
import com.JalsaNo.Main.MTConstants


/**
 * Set only by turnDeviceOnLock on API 27 and above, and cleared by releaseKeyguard.
 */
var keyguardManager: KeyguardManager? = null

internal fun isMyServiceRunning(): Boolean{
    val manager  = JalsaNoApplication.appContext?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Int.MAX_VALUE asks for every running service the system reports; the match is an exact class
    // name string.
    for (service in manager.getRunningServices(Int.MAX_VALUE)) {
        if ("com.JalsaNo.Main.MTService" == service.service.className) {
            return true
        }
    }
    return false
}


internal fun lockOtherApplication(activity: AppCompatActivity){
    val activityManager  = activity.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Option flag 0 brings forward only the activity's own task.
    activityManager.moveTaskToFront(activity.taskId, 0)

}

/**
 * The device is locked to the kiosk while the organisation's application list is kept
 * (kiosk_scure.json, written and deleted by ArchiverVM). JalsaNoMain.isDeviceHomeLock reads it here.
 */
internal fun isDeviceHomeLock(): Boolean{
    return File(JalsaNoApplication.appContext.filesDir, MTConstants.FILE_NAME_KIOSK_SECURE_RESTRECTION).exists()
}



internal fun AppCompatActivity.turnDeviceOnLock() {
    val activity = this
    Log.d("PTT", "turnDeviceOn")

    // Posted to the UI thread because the window and lock-screen settings change the activity's
    // window; nothing changes when isDeviceLock is false.
    activity.runOnUiThread(Runnable {
        if (! JalsaNoMain.isDeviceLock()) {
            Log.d("PTT", "turnDeviceOn return already on")
            return@Runnable
        }
        // Below API 27 (O_MR1), only the window flags apply; from 27 on, the activity methods are
        // used and the dismiss is requested with no callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            Log.v("PTT", "in turnDeviceOnLock")
            try {
                activity.window.addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                )
            } catch (ex: Exception) {
                Log.e("PTT", "turnDeviceOnLock Exception:" + ex.message)
            } finally {
            }
            Log.v("PTT", "in turnDeviceOnLock end")
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true)
            activity.setTurnScreenOn(true)
            keyguardManager = activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager!!.requestDismissKeyguard(activity, null)

        }
    })
}


internal fun turnDeviceOffLock(activity :AppCompatActivity){
    Log.d("PTT", "turnDeviceOff")
    // Clears the flags on every API level and, from 27 on, also resets the activity settings, so
    // either path taken by turnDeviceOnLock is undone.
    activity.window.clearFlags(
        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
    )
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        activity.setShowWhenLocked(false)
        activity.setTurnScreenOn(false)
    }
}

@SuppressLint("InvalidWakeLockTag")
fun releaseKeyguard() {
    // Only the stored reference is dropped; no keyguard call is made.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        if (keyguardManager != null) {
            keyguardManager = null
        }
    }
}



 internal fun openOurHomeActivity(kill:Boolean) {
    val intent = Intent(Intent.ACTION_MAIN)
    intent.addCategory(Intent.CATEGORY_HOME)
    if(kill)
    intent.putExtra("isKill",true)
    // NEW_TASK is required because the start comes from the application context rather than an
    // activity.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
     JalsaNoApplication.appContext?.startActivity(intent)


}
