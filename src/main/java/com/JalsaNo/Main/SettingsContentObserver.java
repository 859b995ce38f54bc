/*
 * Watches for content changes and tracks the music stream volume, copying it into
 * MTService.currentAudioVolume at construction and on every callback. When the volume differs from
 * the last seen value, it notifies the service and refreshes the main screen's dialog and
 * low-volume text.
 */
package com.JalsaNo.Main;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;

import com.JalsaNo.Util.Log;

public class SettingsContentObserver extends ContentObserver {
    Context context;
    /**
     * Music stream volume from the previous callback, used to detect a real change.
     */
    int      lastVolume;
    MTService service;

    public SettingsContentObserver (Context context, MTService service, Handler handler) {
        super (handler);
        this.context= context;
        this.service = service;
        AudioManager audio = (AudioManager) context.getSystemService (Context.AUDIO_SERVICE);
        lastVolume = audio.getStreamVolume (AudioManager.STREAM_MUSIC);
        service.currentAudioVolume = lastVolume;
    }

    @Override
    public boolean deliverSelfNotifications () {
        return super.deliverSelfNotifications ();
    }

    @Override
    public void onChange (boolean selfChange, Uri uri) {
        super.onChange (selfChange);
        AudioManager audio = (AudioManager) context.getSystemService (Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume (AudioManager.STREAM_MUSIC);
        service.currentAudioVolume = currentVolume;

        // A positive delta means the volume went down, e.g. 7 to 5 gives delta 2.
        int delta = lastVolume - currentVolume;
        if (delta>0) {
             Log.d("PTT","Vol Decreased");
        } else {
            Log.d("PTT","Vol Increased");
        }

        // Callbacks that leave the music volume unchanged trigger no updates.
        if(lastVolume != currentVolume){
            service.setVolumeChange();
            if (JalsaNoMain.getInstance() != null){
                JalsaNoMain.getInstance().updateDialog();
                JalsaNoMain.getInstance().displayLowVolumeText(currentVolume);
            }
        }
        lastVolume = currentVolume;
    }
}
