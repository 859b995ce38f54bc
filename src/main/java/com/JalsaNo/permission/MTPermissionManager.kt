/*
 * Checks and requests runtime permissions using the application context. callPermissionManager
 * passes a listener, an optional MTAction and permission names to the Permission builder, along
 * with a denial message. Each check method reports whether one or two of the constants below are
 * granted. The fine and background location checks return true at once for one fixed package name,
 * and the Bluetooth and storage checks return true on API levels where those permissions are not
 * requested.
 */
package com.JalsaNo.permission

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.JalsaNo.Application.JalsaNoApplication
import com.JalsaNo.Main.JalsaNoMain
import com.JalsaNo.Main.R

object MTPermissionManager {


    fun callPermissionManager(listener: PermissionListener?, mAction: MTAction<*>?, vararg permissions: String) {


        // check() is called last, after the listener, message, permissions and action are set.
        Permission.with(JalsaNoApplication.appContext)
            .setPermissionListener(listener)
            .setDeniedMessage(R.string.denied_message)
            .setPermissions(*permissions)
            .setAction(mAction)
            .check()
    }
   fun  checkLocationPermission():Boolean {
       var pkg: String? = JalsaNoMain.packageName
       // equals on a nullable receiver returns false for null, so a null package name falls
       // through to the real check.
       if (pkg.equals("com.PushTelcel.Main", ignoreCase = true)) {
           return true
       }
       // Compares the Int results, so this is true only for PERMISSION_GRANTED (0) and not for
       // PERMISSION_DENIED (-1).
       return ContextCompat.checkSelfPermission(JalsaNoApplication.appContext, LOCATION_PERMISSION) ===
               PackageManager.PERMISSION_GRANTED
   }
    /**
     * Callable only on API 29 (Q) and above, where background location is a separate permission;
     * the same package bypass applies.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun  checkLocationPermissionQ():Boolean {
        var pkg: String? = JalsaNoMain.packageName
        if (pkg.equals("com.PushTelcel.Main", ignoreCase = true)) {
            return true
        }
        return ContextCompat.checkSelfPermission(JalsaNoApplication.appContext, BACKGROUND_LOCATION_PERMISSION) ===
                PackageManager.PERMISSION_GRANTED
    }


    /**
     * Unlike the fine and background checks, this one has no package bypass.
     */
    fun  checkAccessCoarseLocation():Boolean {

        return ContextCompat.checkSelfPermission(JalsaNoApplication.appContext, ACCESS_COARSE_LOCATION) ===
                PackageManager.PERMISSION_GRANTED
    }


    fun checkAudioPermission(): Boolean {
        return ContextCompat.checkSelfPermission(JalsaNoApplication.appContext, AUDIO_PERMISSION) === PackageManager.PERMISSION_GRANTED
    }

    fun checkSMSPermission(): Boolean {
        return ContextCompat.checkSelfPermission(JalsaNoApplication.appContext, SMS_PERMISSION) === PackageManager.PERMISSION_GRANTED
    }

    fun checkCallPhonePermission(): Boolean {
        return ContextCompat.checkSelfPermission(JalsaNoApplication.appContext, CALL_PHONE) === PackageManager.PERMISSION_GRANTED
    }


    fun checkContactPermission(): Boolean {
        return ContextCompat.checkSelfPermission(JalsaNoApplication.appContext, CONTACT_PERMISSION) === PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns a new array on each call for a permission request; it holds only phone state,
     * matching checkMandatoryPermissions.
     */
    fun requestMandatoryPermissions(): Array<String> {
        return arrayOf<String>(PHONE_STATE_PERMISSION)
    }

    fun checkPhoneStatePermission(): Boolean {
        return ContextCompat.checkSelfPermission(JalsaNoApplication.appContext, MTPermissionManager.PHONE_STATE_PERMISSION) === PackageManager.PERMISSION_GRANTED
    }

fun checkBlueToothPermission(): Boolean {
    // From API 31 (S), both connect and scan must be granted; below that these runtime permissions
    // do not exist, so the result is true.
    return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            ContextCompat.checkSelfPermission(JalsaNoApplication.appContext, BLUETOOTH_CONNECT) === PackageManager.PERMISSION_GRANTED &&  ContextCompat.checkSelfPermission(JalsaNoApplication.appContext, BLUETOOTH_SCAN)  ===PackageManager.PERMISSION_GRANTED
    }
    else true
}
    fun checkStoragePermission(): Boolean {
        // Up to and including API 29 (Q), the write-storage grant decides the result; above that
        // the method returns true without checking.
        return if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q){
            val pkg: String? = JalsaNoMain.packageName
            // The package comparison has no effect on the result
            pkg.equals("com.PushTelcel.Main", ignoreCase = true)
            ContextCompat.checkSelfPermission(JalsaNoApplication.appContext, STORAGE_PERMISSION) === PackageManager.PERMISSION_GRANTED
        }
        else true

    }


    /**
     * Must stay in step with the array from requestMandatoryPermissions.
     */
    fun checkMandatoryPermissions():Boolean{
    return  checkPhoneStatePermission()
}


    const val  SMS_PERMISSION: String = Manifest.permission.READ_SMS
    const val  CONTACT_PERMISSION: String = Manifest.permission.READ_CONTACTS
    const val  AUDIO_PERMISSION: String = Manifest.permission.RECORD_AUDIO
    /**
     * This constant exists only from API 29, so callers need the same level guard.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    const val  BACKGROUND_LOCATION_PERMISSION: String = Manifest.permission.ACCESS_BACKGROUND_LOCATION
    const val  LOCATION_PERMISSION: String = Manifest.permission.ACCESS_FINE_LOCATION
    const val  ACCESS_COARSE_LOCATION: String = Manifest.permission.ACCESS_COARSE_LOCATION
    const val  STORAGE_PERMISSION: String = Manifest.permission.WRITE_EXTERNAL_STORAGE
    const val  PHONE_STATE_PERMISSION: String = Manifest.permission.READ_PHONE_STATE
    const val  CALL_PHONE = Manifest.permission.CALL_PHONE
    @RequiresApi(Build.VERSION_CODES.S)
    const val  BLUETOOTH_CONNECT = Manifest.permission.BLUETOOTH_CONNECT
    @RequiresApi(Build.VERSION_CODES.S)
    const val  BLUETOOTH_SCAN = Manifest.permission.BLUETOOTH_SCAN


}
