/*
 * Reacts to wired-headset plug broadcasts by recording availability in JalsaNoMain and, only when
 * no Bluetooth headset is connected, calling setSpeakerDisableAndOff with the plug state as its
 * first argument.
 */
package com.JalsaNo.Main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.JalsaNo.Audio.Bluetooth;
import com.JalsaNo.Util.Log;

public class WiredHeadsetHandler extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            // A missing state extra defaults to 0, which lands in the unplugged branch.
            int state = intent.getIntExtra("state", 0);
            Log.v("PTT", " name: " + intent.getStringExtra("name"));
            switch (state) {
                // Every value except 1 counts as unplugged, including 0.
                default:
                    JalsaNoMain.isWiredHeadsetAvailable = false;
                    if (Bluetooth.getBT().isBluetoothHeadsetConnected() == false)
                        JalsaNoMain.setSpeakerDisableAndOff(false, false, context);
                    break;
                case 1:
                    JalsaNoMain.isWiredHeadsetAvailable = true;
                    if (Bluetooth.getBT().isBluetoothHeadsetConnected() == false)
                        JalsaNoMain.setSpeakerDisableAndOff(true, false, context);
                    break;
            }
        }
    }
}
