/*
 * On a shutdown broadcast, releases the sub-LCD on screenless devices, saves the current volume to
 * PTT_PREFS, then exits the app. With a Bluetooth device available it stores the Bluetooth volume,
 * which is the real volume only on models matched by needToStoreBTVol and 0 elsewhere. Otherwise
 * it stores the phone volume. It also sets the callBrandingArchiver flag before
 * performExitStaticCall.
 */
package com.JalsaNo.Main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.JalsaNo.Audio.Bluetooth;
import com.JalsaNo.Audio.theAudioManager;
import com.JalsaNo.Util.Log;

public class ShutDownReceiver extends BroadcastReceiver {
    SharedPreferences sharedPrefs = null;

    public static boolean needToStoreBTVol() {

        // Case-insensitive substring match of Build.MODEL against a fixed list of model names.
        return Build.MODEL.toLowerCase().contains("telo_te580") || Build.MODEL.toLowerCase().contains("te580_mt") || Build.MODEL.toLowerCase().contains("telo_te580_ish") || Build.MODEL.toLowerCase().contains("te390_mt") || Build.MODEL.toLowerCase().contains("telo_te390") || Build.MODEL.toLowerCase().contains("e880") || Build.MODEL.toLowerCase().contains("e980");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isBluetoothHeadsetConnected = false;
        // A failure releasing the LCD is logged so the volume save and exit still happen.
        try {
            if (JalsaNoMain.isScreenLessWithLCDDevices()) {
                Log.d("PTT", "ShutDownReceiver for scrennless");
                JalsaNoMain.releaseSublcd();
            }

        } catch (Exception e) {
            Log.e("PTT", "onDestroy " + e.getMessage());
        }

        MTService.iprs_ui_detail_log_message_cb("************ Device ShutDown ************");
        // Loaded lazily because a manifest receiver can be created fresh for each broadcast.
        if (sharedPrefs == null) sharedPrefs = context.getSharedPreferences("PTT_PREFS", 0);

        int tempVolume;

        if (Bluetooth.getBT().isAvailable()) {
            isBluetoothHeadsetConnected = true;
        }
        if (isBluetoothHeadsetConnected) {
            tempVolume = 0;
            if (needToStoreBTVol()) {
                tempVolume = theAudioManager.getAudioManager().GetVolume();
            }
            sharedPrefs.edit().putInt("PREFS_LOCAL_BLUTOOTH_VOLUME", tempVolume).apply();

        } else {
            sharedPrefs.edit().putInt("PREFS_LOCAL_PHONE_VOLUME", theAudioManager.getAudioManager().GetVolume()).apply();
        }
        sharedPrefs.edit().putBoolean("callBrandingArchiver", true).apply();
        Log.d("[PTT]", "bluetooth onshutdown" + sharedPrefs.getInt("PREFS_LOCAL_BLUTOOTH_VOLUME", 0));

        JalsaNoMain.performExitStaticCall();

    }



}
