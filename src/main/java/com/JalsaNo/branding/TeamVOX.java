/*
 * Defines another brand on top of GeneralAvailability, replacing the names, server host, download
 * and web links, timing values and some menu and sync flags. Everything else comes from the base
 * class. getAppTitle is not overridden here, so the inherited version returns this brand's
 * getAppName.
 */
package com.JalsaNo.branding;

import com.JalsaNo.Main.R;

public class TeamVOX extends GeneralAvailability {

    @Override
    public String getHeaderBrandName() {
        return "CREW";
    }


    @Override
    public String getDefaultServerAddress() {
        return "iprs.crew.example";
    }

    /**
     * Returns this brand's base path with no device-specific branch, unlike the base class.
     */
    @Override
    public String getDownloadUrl() {
        String tempurl = "http://download.vendor.example/android/" + "Crew";
        String downloadUrl = tempurl + "/kiosk";
        return "http://download.vendor.example/android/" + "Crew";
    }

    @Override
    public String getAutoGestionURL() {
        return "http://203.0.113.10:8080/WebService/AutoGestion.asmx";
    }

    @Override
    public String getDisclaimerURL() {
        return "https://crew.example/privacy-notice-app/";
    }

    @Override
    public String getAppName() {
        return "Crew PTT";
    }

    @Override
    public String getNotificationTitle() {
        return "PTT";
    }

    /**
     * Uses the same logic as the inherited method; defaultSMSProvisioningValue is overridden to
     * false here, so it returns 1.
     */
    @Override
    public int getDefaultLoginMode() {
        if (!defaultSMSProvisioningValue()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean needToChangeIconsOnHome() {
        return true;
    }

    @Override
    public boolean isSignoutVisible() {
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
    public int jitterPrefetchDefaultValue() {
        return 10;
    }

    @Override
    public boolean canCheckSimForServerAddress() {
        return false;
    }

    @Override
    public boolean allowBurstRecording() {
        return true;
    }

    @Override
    public boolean keepPTTEnableForChatRoom() {
        return true;
    }

    @Override
    public boolean allowPhoneBookSync() {
        return false;
    }

    /**
     * Hides adhocCall and exit, then passes every other id to the base mapping, which calls this
     * class's overrides. Because allowPhoneBookSync returns false here, syncContacts ends up
     * hidden, and Check4Update follows this class's download path.
     */
    @Override
    public boolean isMenuShown(int menuid) {

        boolean menu = true;
        switch (menuid) {

            case R.id.adhocCall:
            case R.id.exit: {
                menu = false;
            }
            break;

            default:
                menu = super.isMenuShown(menuid);


        }

        return menu;


    }

    @Override
    public boolean allowPTTAddressBookSync() {
        return true;
    }
    @Override
    public String registerationUrl()
    {
        return "http://crew.example/landingpage-licence/";
    }

    @Override
    public boolean allowlocaDbSync() {
        return true;
    }

    @Override
    public boolean defaultSMSProvisioningValue() {
        return false;
    }

    @Override
    public boolean allowManualLoginOnProvFailed() {
        return true;
    }

    @Override
    public boolean allowSendDeviceDetailInfo() {
        return true;
    }

}
