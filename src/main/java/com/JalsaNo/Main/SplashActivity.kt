/*
 * Shows the splash layout, wakes and unlocks the device through turnDeviceOnLock, and after four
 * seconds opens the next screen and finishes itself. On API 23 and above, the permission screen
 * opens while the shared flag still has its default of true. Otherwise the flag is written as
 * false and the main screen opens. onDestroy drops the pending launch, so an activity destroyed
 * early starts nothing.
 */
package com.JalsaNo.Main

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.JalsaNo.Util.Log
import com.JalsaNo.kiosk.isDeviceHomeLock
import com.JalsaNo.kiosk.releaseKeyguard
import com.JalsaNo.kiosk.turnDeviceOnLock

class SplashActivity : AppCompatActivity() {

    private val CLASS_TAG = SplashActivity::class.java.simpleName
    private val splashHandler = Handler(Looper.getMainLooper())


    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("PTT", "${CLASS_TAG}onCreate ")
        // Read before super.onCreate; the delayed lambda captures this instance.
        val sharedPref = getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        Log.d("PTT", "turnDeviceOn inside SplashActivtiy onCreate 193")
        // call the function to turn on device from OFF
        this.turnDeviceOnLock()

        // Posted to the main looper, so the launch and finish run on the UI thread 4000 ms later.
        splashHandler.postDelayed({
            startActivity(

                // should be show permission screen first android M and higher versions
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    sharedPref.getBoolean(
                        "isPermissionActivityFirstTimeOpened",
                        true
                    )
                ) {
                    Intent(
                        this,
                        MTPermissionActivity::class.java
                    )
                } else {
                    with(sharedPref.edit()) {
                        putBoolean("isPermissionActivityFirstTimeOpened", false)
                        apply()
                    }
                    Intent(this, JalsaNoMain::class.java)
                }
            )
            finish()
        }, 4000)

    }

    override fun onDestroy() {
        Log.d("PTT", "${CLASS_TAG}onDestroy")
        // A null token removes every pending callback and message on this handler, including the
        // delayed launch.
        splashHandler.removeCallbacksAndMessages(null)
        releaseKeyguard()
        super.onDestroy()
    }

    override fun onPause() {
        if (isDeviceHomeLock()) {
            Log.d("PTT", "${CLASS_TAG}onPause() lock windows")
        }
        super.onPause()

    }



    override fun onUserLeaveHint()
    {
        Log.d("PTT", "${CLASS_TAG}onUserLeaveHint ")
        super.onUserLeaveHint()
    }
}
