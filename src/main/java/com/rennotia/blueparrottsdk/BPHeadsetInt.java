/*
 * Extends BPHeadset with button mode codes, a preference key and statistics event names, plus
 * methods for connection details, status reporting, mode switching and headset version info.
 */
package com.rennotia.blueparrottsdk;

import java.util.HashMap;

public interface BPHeadsetInt extends BPHeadset {

    /**
     * Interface fields are implicitly public, static and final, so these mode codes 0 to 3 are
     * public even without the modifier.
     */
    final static int BUTTON_MODE_MUTE                = 0;
    final static int BUTTON_MODE_SPEEDDIAL           = 1;
    final static int BUTTON_MODE_PARTNER_APPLICATION = 2;
    final static int BUTTON_MODE_LAUNCH_APPLICATION  = 3;

    public final static String PREF_OTA_EVENT = "PREF_OTA_EVENT";
    public final static String stat_event_headset_connect = "headset_connect";
    public final static String stat_event_headset_prox = "headset_prox";
    public final static String stat_event_headset_update = "headset_update";
    public final static String stat_event_headset_rating_start = "headset_rating_start";
    public final static String stat_event_headset_rating_complete = "headset_rating_complete";

    /**
     * The OTA event names share the headset_update prefix with stat_event_headset_update.
     */
    public final static String stat_event_ota_update_start = "headset_update_ota_start";
    public final static String stat_event_ota_update_complete = "headset_update_ota_complete";


    /**
     * Takes an event name and a map of string key/value data.
     */
    public void addStatNew(String eventName, HashMap<String, String> data);

    public int getConnectedState();

    public String getModeCaption();

    public int getConnectedMethod();

    public String getMacAddress();

    public int getBondable();

    void statusUpdate(int status);

    void whatsHappening(String message);

    String getDeviceName();

    String getSelectedDescription();

    void setMuteMode();


    void setLaunchAppMode();


    public String getHeadsetModel();

    public String getHeadsetPBVersion();

}
