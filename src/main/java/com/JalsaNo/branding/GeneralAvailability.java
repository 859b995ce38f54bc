/*
 * Supplies the default branding profile: a Brand whose methods answer feature, UI and device
 * questions, mostly with fixed values, while a few inspect Build.MODEL, Build.MANUFACTURER or
 * JalsaNoMain device helpers at call time. Several answers are built from other methods of the
 * same object: getInvitationText, isCheckForUpdatesAvailable and the Check4Update menu entry all
 * go through getDownloadUrl, getAppTitle goes through getAppName, and getDefaultLoginMode goes
 * through defaultSMSProvisioningValue. Because those inner calls are virtual, a subclass that
 * overrides only the inner method changes every answer built on it. The only mutable state is
 * serverAddress, which getDefaultServerAddress reads and may rewrite.
 */
package com.JalsaNo.branding;

import android.content.Context;
import android.os.Build;

import com.JalsaNo.Main.JalsaNoMain;
import com.JalsaNo.Main.R;

/**
 * Base brand that Partner and TeamVOX extend, each overriding only the answers that differ.
 */
public class GeneralAvailability implements Brand {


    /**
     * Per-instance default host returned by getDefaultServerAddress; once that method sees a geo
     * client it overwrites this field, and the geo host then stays for all later calls on this
     * instance.
     */
    String serverAddress = "ptt-primary.cloud.example";

    @Override
    public boolean isMuteGroupNeeded() {
        return true;
    }

    @Override
    public boolean isSessionToRepeatAlways() {
        return false;
    }

    @Override
    public int countryCode() {
        return 235;
    }

    @Override
    public boolean isCountryCodeFromList() {
        return false;
    }

    @Override
    public boolean hasNeedToAddPrefix() {
        return false;
    }

    @Override
    public String getPhoneNumValidationDefaultPrefix() {
        return "";
    }

    /**
     * Returns null rather than a string, so callers need a null check before using it;
     * hasNeedToAddPrefix answers false in this brand.
     */
    @Override
    public String getPhoneNumValidationPrefix() {
        return null;
    }

    @Override
    public boolean isOpenLockScreenPTT() {
        return true;
    }

    @Override
    public LoginLevel getLoginLevel() {
        return LoginLevel.AUTOMATIC_LOGIN;
    }

    @Override
    public boolean needToChangeIconsOnHome() {
        return true;
    }

    @Override
    public boolean isSilentSoSShown() {
        return false;
    }

    @Override
    public boolean isSilentSoS() {
        return true;
    }

    @Override
    public boolean isSignoutVisible() {
        return false;
    }

    @Override
    public int secondsToWaitForNoNetwrork() {
        return 0;
    }

    @Override
    public boolean isPTTDebounceRequired() {
        return true;
    }

    /**
     * The whole || chain is the condition of the ternary, because ?: binds more loosely than ||,
     * so the result is just its negation. It is false when the lower-cased model contains any
     * listed substring or the manufacturer matches the listed name ignoring case, and true
     * otherwise. Example: a model "RG310" lowercases to "rg310", matches the first term and yields
     * false; an unlisted model yields true.
     */
    @Override
    public boolean canSetSosShortcut() {
        return (Build.MODEL.toLowerCase().contains("rg310")) || (Build.MODEL.toLowerCase().contains("t298s"))
                || (Build.MODEL.toLowerCase().contains("t320") || Build.MODEL.toLowerCase().contains("tk1000")
                || (Build.MODEL.toLowerCase().contains("telo_te580")) || (Build.MODEL.toLowerCase().contains("telo_te580_ish"))
                || (Build.MODEL.toLowerCase().contains("te580_mt")) || (Build.MODEL.toLowerCase().contains("te580_b28_mt")))
                || (Build.MODEL.toLowerCase().contains("soten_xl01a")) || (Build.MODEL.toLowerCase().contains("telo_te385")) || (Build.MODEL.toLowerCase().contains("telo_te390")) || (Build.MODEL.toLowerCase().contains("te390_mt"))
                || Build.MANUFACTURER.equalsIgnoreCase("voyager") ? false : true;
    }

    @Override
    public boolean canVibrateOnPTTIncoming() {
        return false;
    }

    /**
     * Enabled on every device except those whose lower-cased model contains the same first
     * substring that canSetSosShortcut excludes.
     */
    @Override
    public boolean isImSliderEnbaled() {
        return !(Build.MODEL.toLowerCase().contains("rg310"));
    }

    @Override
    public boolean isGroupImSliderEnbaled() {
        return false;
    }

    @Override
    public boolean isCallSliderEnabled() {
        return true;
    }

    @Override
    public int getSilentStatus() {
        return 2;
    }

    /**
     * Answers with whatever JalsaNoMain.isMobileCar() reports at call time; the if/else only
     * mirrors that boolean.
     */
    @Override
    public boolean isNoAutoDormantSet() {
        if (JalsaNoMain.isMobileCar()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isPrivateEmergencyNeeded() {
        return true;
    }

    @Override
    public boolean isOtherAppUsedStatsListener() {
        return false;
    }

    @Override
    public boolean keepPTTEnableForChatRoom() {
        return true;
    }

    @Override
    public boolean getStopAudioInPageMe() {
        return true;
    }

    @Override
    public boolean showLoginPopUpWithoutWarning() {
        return false;
    }

    @Override
    public boolean isEndCallOnLongPress() {
        return false;
    }

    @Override
    public boolean isGpsStatusAvaiable() {
        return true;
    }

    @Override
    public boolean isLoginPopupRequired() {
        return true;
    }

    @Override
    public boolean playTonesFromNotificationTone() {
        return false;
    }

    @Override
    public boolean isCredentialReadFromInbox() {
        return true;
    }

    @Override
    public boolean isKeepAliveDivisionNeeded() {
        return true;
    }

    @Override
    public boolean isMusicPlayerResumeOnCallEnd() {
        return false;
    }

    @Override
    public boolean clearAllOnDenial() {
        return false;
    }

    @Override
    public boolean wipeCredentialOnSIMChange() {
        return false;
    }

    @Override
    public boolean isProvisioningBoundToCellular() {
        return false;
    }

    @Override
    public boolean wipeCredentialsOnDenialPacket() {
        return false;
    }

    @Override
    public boolean isBackButtontextRequire() {
        return false;
    }

    /**
     * When the main instance exists and reports a geo client, the field is replaced with the geo
     * host before it is returned. The null check lets the call work before the main instance
     * exists, and in that case the current field value is returned. The field is never set back,
     * so a later call made without a geo client still returns the geo host.
     */
    @Override
    public String getDefaultServerAddress() {
        if (JalsaNoMain.getInstance() != null && JalsaNoMain.getInstance().isGeoClient()) {
            serverAddress = "ptt-geo.cloud.example";
        }
        return serverAddress;
    }

    @Override
    public boolean isEditNameSupported() {
        return false;
    }

    @Override
    public boolean isNormalizeRequiredForSearch() {
        return false;
    }

    @Override
    public boolean isDualServerAvailable() {
        return false;
    }

    @Override
    public boolean defaultUseAlsoGPS() {
        return false;
    }

    @Override
    public boolean isUpdateSOAPBased() {
        return false;
    }

    @Override
    public boolean isTcpRestrictedToWifi() {
        return false;
    }

    @Override
    public boolean isPriorityCallOn() {
        return true;
    }

    @Override
    public boolean isDNDVisible() {
        return true;
    }

    @Override
    public boolean isAutoLoginShown() {
        return true;
    }

    @Override
    public boolean isSosGroupSpecial() {
        return false;
    }

    @Override
    public boolean isCopyrightVisible() {
        return true;
    }

    /**
     * Appends getDownloadUrl() straight after the localized invitation string, with no separator,
     * so a subclass that overrides getDownloadUrl also changes the link in the invitation.
     */
    @Override
    public String getInvitationText(Context context) {
        return context.getString(R.string.invitation_text) + getDownloadUrl();
    }

    @Override
    public boolean isSpeakerNotificationVisible() {
        return true;
    }

    @Override
    public boolean isRoamingShown() {
        return false;
    }

    @Override
    public boolean isRoamingEnabled() {
        return true;
    }

    @Override
    public boolean isServerAddressEditable() {
        return true;
    }

    @Override
    public boolean isNatShown() {
        return false;
    }

    @Override
    public boolean isExitVisible() {
        return true;
    }

    @Override
    public boolean defaultAllowGpsTrackingValue() {
        return true;
    }

    @Override
    public boolean isGpsTrackingAllowed() {
        return false;
    }

    @Override
    public boolean getAutoLoginValue() {
        return true;
    }

    @Override
    public boolean isAutomaticLoginSet() {
        return true;
    }

    @Override
    public boolean isCanOnScreenPTTButtonDisable() {
        return true;
    }


    @Override
    public boolean allowSendDeviceDetailInfo() {
        return true;
    }

    @Override
    public boolean defaultInSessionFlagValue() {
        return true;
    }

    @Override
    public boolean inSessionEndTalkToneOn() {
        return false;
    }

    @Override
    public boolean inSessionEndToneOn() {
        return false;
    }

    @Override
    public boolean isAllowedToEditAutoLogin() {
        return true;
    }

    @Override
    public boolean isSpeakerStateBtSetManual() {
        return false;
    }

    @Override
    public boolean isSpeakerStateWiredSetManual() {
        return true;
    }

    @Override
    public boolean defaultSMSProvisioningValue() {
        return false;
    }

    @Override
    public boolean useAMRCodec122() {
        return false;
    }

    @Override
    public boolean isPttErrorToneWOContact() {
        return true;
    }

    @Override
    public int gpspermissiontext() {
        return R.string.gps_permission_text;
    }

    @Override
    public boolean enableDisclaimer() {
        return true;
    }

    @Override
    public int wificonnectedmessage() {
        return R.string.wifi_connected_message;
    }

    /**
     * Uses the same negated-condition pattern as canSetSosShortcut: false when any listed model
     * substring, manufacturer name or JalsaNoMain device check matches, and true otherwise.
     * Because && binds tighter than ||, the certificate term counts only when the model lacks
     * "cm17", and the manufacturer-name term counts only when IsFlipNonTouchKeypadDevice() is
     * false. Example: a certificate device whose model contains "cm17" skips that term and stays
     * true unless another term matches.
     */
    @Override
    public boolean isFCMRequired() {
        return (Build.MODEL.toLowerCase().contains("xp6700")) || (Build.MODEL.toLowerCase().contains("xp7700")) || (Build.MODEL.toLowerCase().contains("xp8"))
                || (Build.MODEL.toLowerCase().contains("smart-ex 01"))
                || (JalsaNoMain.isRugGearPremiumDevice())
                || (JalsaNoMain.isRuggear725()) || (JalsaNoMain.isManufacturerCertificate() && !Build.MODEL.toLowerCase().contains("cm17")) || (Build.MODEL.toLowerCase().contains("tvx")) || (Build.MANUFACTURER.equalsIgnoreCase("kyocera") && !JalsaNoMain.IsFlipNonTouchKeypadDevice())
                || (Build.MODEL.toLowerCase().contains("g390")) || (Build.MODEL.toLowerCase().contains("t298s"))
                || (Build.MODEL.toLowerCase().contains("t320")) || (Build.MODEL.toLowerCase().contains("s700")) || ((Build.MODEL.toLowerCase().contains("tvx588d")) || (JalsaNoMain.isCatDevice()) || (Build.MODEL.toLowerCase().contains("tc56"))) ? false : true;
    }

    @Override
    public int getInSessionPttVisibility() {
        return 0;
    }

    @Override
    public boolean isAddByName() {
        return true;
    }

    @Override
    public boolean isContactFilterAvailable() {
        return false;
    }

    @Override
    public boolean isSyncContactAvailabel() {
        return false;
    }

    @Override
    public boolean isDefaultContactAvailable() {
        return true;
    }

    @Override
    public ContactAddingOptions getContactAddOptions() {
        return ContactAddingOptions.BOTH;
    }

    /**
     * Fixed group-length limit of 12.
     */
    @Override
    public int getMaximumGroupLength() {
        return 12;
    }

    @Override
    public String getAppName() {
        return "VoiceLink PTT";
    }

    /**
     * In some cases if Provisioning Failed, no alert will be displayed.
     */
    @Override
    public boolean showErrorOnProvFailed() {
        return false;
    }

    /**
     * Derived from defaultSMSProvisioningValue(), which is false here, so this brand returns 1; a
     * subclass that returns true there gets 0 without overriding this method.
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
    public boolean showAutoLoginInSettings() {
        return true;
    }

    @Override
    public boolean showLegalNoticeForGPS() {
        return false;
    }

    /**
     * Delegates to getAppName(), so a subclass that overrides only the name also changes the
     * title.
     */
    @Override
    public String getAppTitle() {
        return getAppName();
    }

    @Override
    public String getNotificationTitle() {
        return "VoiceLink PTT";
    }

    @Override
    public boolean canCheckSimForServerAddress() {
        return true;
    }

    @Override
    public int newVersionAvailable() {
        return R.string.new_version_available;
    }

    @Override
    public boolean automaticCheckForUpdateSetting() {
        return false;
    }

    @Override
    public String getHeaderBrandName() {
        return "GA";
    }

    /**
     * Pairs with getMinimumIdLength, giving an id length range of 11 to 18.
     */
    @Override
    public int getMaximumIdLength() {
        return 18;
    }

    @Override
    public int getMinimumIdLength() {
        return 11;
    }


    /**
     * Builds this brand's base download path; when JalsaNoMain.isSonimXp5Device() is true a
     * device-specific subpath is appended, otherwise the base path itself is returned.
     */
    @Override
    public String getDownloadUrl() {
        String tempurl = "http://download.vendor.example/android/" + "GA";
        String downloadUrl = tempurl + "/kiosk";
        if (JalsaNoMain.isSonimXp5Device()) {
            return tempurl + "/Sonim";
        }
        return "http://download.vendor.example/android/" + "GA";
    }

    /**
     * Calls getDownloadUrl() twice and requires a non-null, non-empty result; both paths built in
     * this class are non-empty, so here it yields true. It also decides the Check4Update entry in
     * isMenuShown.
     */
    @Override
    public boolean isCheckForUpdatesAvailable() {
        return getDownloadUrl() != null && getDownloadUrl().length() > 0;
    }

    /**
     * Ignores defaultIcon and returns -1 for every input.
     */
    @Override
    public int getMenuIcons(int defaultIcon) {
        return -1;
    }

    /**
     * Maps a menu resource id to its visibility: the eight ids in the first group are hidden
     * outright, four ids defer to the matching feature method, and any other id is shown. The
     * deferred calls are virtual, so subclass overrides apply. For example, TeamVOX returns false
     * from allowPhoneBookSync, so syncContacts is hidden there but shown here.
     */
    @Override
    public boolean isMenuShown(int menuid) {

        boolean menu;
        switch (menuid) {

            case R.id.speaker:
            case R.id.subscriptionStatus:
            case R.id.deactivateSubscription:
            case R.id.ViewcontactRequests:
            case R.id.add_new_contact:
            case R.id.SendPasswordViaSMS:
            case R.id.my_sos:
            case R.id.inviteContacts: {
                menu = false;
            }
            break;
            // isContactFilterAvailable answers false in this class, so the filter entry is hidden
            // unless a subclass overrides that method.
            case R.id.filter_contact_menu: {
                menu = isContactFilterAvailable();
            }
            break;

            case R.id.syncContacts: {
                menu = allowPhoneBookSync();
            }
            break;
            case R.id.Check4Update: {
                menu = isCheckForUpdatesAvailable();
            }
            break;
            // allowPresenceSharing answers false here, so this entry is hidden by default.
            case R.id.send_presence_sharing_request: {
                menu = allowPresenceSharing();
            }
            break;
            // Any id not matched above, including ids this brand does not know about, is shown.
            default:
                menu = true;


        }

        return menu;


    }


    @Override
    public boolean showLastCallerName() {
        return true;
    }

    @Override
    public boolean getIgnoreRejectForward() {
        return true;
    }

    @Override
    public String getDisclaimerURL() {
        return "";
    }

    @Override
    public boolean allowCallByNumber() {

        return true;
    }

    @Override
    public boolean allowAddContactByName() {
        return true;
    }

    @Override
    public boolean callArchiverEveryTime() {
        return false;
    }

    @Override
    public boolean showCountryList() {
        return false;
    }

    @Override
    public boolean allowPresenceSharing() {
        return false;
    }

    @Override
    public boolean allowSubscription() {
        return false;
    }

    @Override
    public String getHolaUrl() {
        return "http://hola.vendor.example/Hola/service.asmx";
    }

    @Override
    public String getAutoGestionURL() {
        return "http://203.0.113.10:8080/WebService/AutoGestion.asmx";
    }

    @Override
    public boolean allowPhoneBookSync() {
        return true;
    }

    @Override
    public boolean allowPTTAddressBookSync() {
        return false;
    }

    @Override
    public boolean allowManualLoginOnProvFailed() {
        return true;
    }

    @Override
    public boolean canShowUsername() {
        return true;
    }


    @Override
    public boolean allowBurstRecording() {

        return true;
    }


    @Override
    public boolean allowlocaDbSync() {
        return true;
    }

    @Override
    public boolean isEnabledBringAppToForgroundOnCall() {
        return false;
    }

    @Override
    public int getNatValue() {
        return 0;
    }

    @Override
    public String registerationUrl() {
        return "";
    }

    @Override
    public int jitterPrefetchDefaultValue() {
        return 3;
    }

    @Override
    public int getMaxMsgLen() {
        return 167;
    }

    @Override
    public boolean showDisclaimer() {
        return true;
    }

    @Override
    public boolean useAudioBoost() {
        return false;
    }

    @Override
    public int defaultEmergencyToneMode() {
        return 0;
    }

    @Override
    public String getAboutData() {
        return "<b>Voice" + "</b><i>link</i>";
    }

    /**
     * Picks a default PTT button code from the device. It returns 2 when any model, manufacturer
     * or JalsaNoMain check in the first condition matches, 2 again for a model containing "titan"
     * or for the listed models of one manufacturer, and 0 for every other device. Most model
     * checks lower-case Build.MODEL before calling contains. The "rg500" check instead must equal
     * the whole model, ignoring case, and the "5690" and "7710" checks compare digits, so case
     * does not matter for them.
     */
    @Override
    public int defaultPttButton() {
        if (Build.MODEL.toLowerCase().contains("rg220")
                || Build.MANUFACTURER.equalsIgnoreCase("kyocera")
                || JalsaNoMain.isScreenLessDevices()
                || Build.MODEL.toLowerCase().contains("e880")
                || JalsaNoMain.isInricoScreenLessDevices()
                || Build.MODEL.equalsIgnoreCase("rg500")
                || Build.MODEL.toLowerCase().contains("s700")
                || Build.MODEL.toLowerCase().contains("tvx588d")
                || JalsaNoMain.isRugGearPremiumDevice()
                || (JalsaNoMain.isRuggedDevice() || (JalsaNoMain.isCatDevice()))
                || (JalsaNoMain.isCyrusDevice())
                || (JalsaNoMain.isScreenLessWithLCDDevices())
                || (Build.MODEL.toLowerCase().contains("inrico"))
                || (JalsaNoMain.isMobileCar())
                || (JalsaNoMain.isSonimDevice())
                || (JalsaNoMain.isManufacturerCertificate())) {
            return 2;
        } else if (Build.MODEL.toLowerCase().contains("titan")) {
            return 2;
        }else if(Build.MANUFACTURER.equalsIgnoreCase("samsung") && (Build.MODEL.toLowerCase().contains("i547") || Build.MODEL.contains("5690") ||
                Build.MODEL.contains("7710") || Build.MODEL.toLowerCase().contains("sm-g870w"))){
            return 2;
        } else {
            return 0;
        }

    }
}
