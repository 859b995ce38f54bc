/*
 * Defines a brand variant that inherits every default answer from GeneralAvailability and
 * overrides the names, the default server host, the download path and several timing and update
 * flags. Because getDownloadUrl is overridden, the inherited getInvitationText,
 * isCheckForUpdatesAvailable and Check4Update menu check all use this brand's path.
 */
package com.JalsaNo.branding;

import com.JalsaNo.Main.JalsaNoMain;

public class Partner extends GeneralAvailability {
    @Override
    public String getAppName() {
        return "Carrier PTT";
    }

    @Override
    public boolean automaticCheckForUpdateSetting() {
        return true;
    }

    @Override
    public boolean needToChangeIconsOnHome() {
        return false;
    }

    @Override
    public int secondsToWaitForNoNetwrork() {
        return 10;
    }

    @Override
    public boolean isPTTDebounceRequired() {
        return false;
    }



    @Override
    public boolean canCheckSimForServerAddress() {
        return false;
    }

    @Override
    public String getAppTitle() {
        return "Carrier PTT";
    }

    @Override
    public String getNotificationTitle() {
        return "PTT";
    }


    @Override
    public boolean allowBurstRecording() {
        return true;
    }

    @Override
    public boolean isSessionToRepeatAlways() {
        return false;
    }

    /**
     * Returns a fixed host and skips the base class's geo-client check, so this brand never reads
     * or changes the inherited serverAddress field.
     */
    @Override
    public String getDefaultServerAddress() {
        return "ptt-carrier.cloud.example";
    }


    @Override
    public String getDownloadUrl() {
        String tempurl = "http://download.vendor.example/android/" + "Carrier";
        String downloadUrl = tempurl + "/kiosk";
        if (JalsaNoMain.isSonimXp5Device()) {
            return tempurl + "/Sonim";
        }
        return "http://download.vendor.example/android/" + "Carrier";
    }

}
