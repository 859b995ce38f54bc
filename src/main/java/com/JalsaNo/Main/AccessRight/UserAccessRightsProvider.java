/*
 * Keeps one shared, mutable access-right object per right inside a private enum and hands each one
 * out through a typed static getter. The setters walk every enum constant: setAllAccessRights
 * copies values from an int array, choosing each right's slot by that right's own getCppIndexRole,
 * and setAccessRightsDefaultValues writes each right's getDefaultValue back into it. Every getter
 * returns the same instance the setters mutate, so a reference obtained once sees all later
 * updates. getAllDataString reads those same instances to build a text listing of the rights
 * flagged for display, with labels resolved through an Android Context.
 */
package com.JalsaNo.Main.AccessRight;

import android.content.Context;

import com.JalsaNo.Main.R;
import com.JalsaNo.Util.Log;

/**
 * Holds no instance state; every member is static and the enum constants are the only storage, so
 * all callers in the process share a single set of right values.
 */
public class UserAccessRightsProvider {

    /**
     * Each constant wraps exactly one UserAccessRightType subclass instance, created once when the
     * enum class is initialized. The getters below depend on each constant's instance being of the
     * subclass they cast to.
     */
    private enum AccessRightTypeEnum {

        /**
         * Each constant pairs a label string resource with numeric settings and a display flag;
         * what the middle integers mean is decided inside UserAccessRightType. Declaration order
         * does not follow the fourth constructor argument (76 sits between 49 and 50, and 55 comes
         * after 57). That is harmless because setAllAccessRights indexes the array by
         * getCppIndexRole, not by position; declaration order only sets the order of log lines and
         * of the getAllDataString output.
         */
        LOG_OFF_AND_EXIT(new UserAccessRightType.LogOffAndExit(R.string.access_logoffandexit, 3, 0, 1, true)),
        CONNECTIVITY(new UserAccessRightType.Connectivity(R.string.access_connectivity, 1, 1, 2, false)),
        PERSONAL_GROUP(new UserAccessRightType.PersonalGroup(R.string.access_personal_group, 1, 1, 3, true)),
        ADHOC_GROUP(new UserAccessRightType.AdhocGroup(R.string.access_adhoc_group, 1, 1, 4, true)),
        RADIO_CHANNEL(new UserAccessRightType.RadioChannelGroup(R.string.access_radiochannelgroup, 1, 1, 5, true)),
        PRESENCE(new UserAccessRightType.Presence(R.string.access_presence, 3, 1, 6, true)),
        PHONE_CALL_PRESENCE(new UserAccessRightType.PhoneCallPresence(R.string.access_phone_call_presence, 3, 0, 7, false)),
        PTT_CALL_PREEMPTION(new UserAccessRightType.PTTCallPreemption(R.string.access_ptt_call_preemption, 3, 1, 8, true)),
        IM_CAPABILITY(new UserAccessRightType.IMCapability(R.string.access_im_capability, 7, 4, 9, true)),
        LOCATION_DISABLE(new UserAccessRightType.Location(R.string.access_location, 1, 1, 10, true)),
        SOFT_PTT_BUTTON(new UserAccessRightType.SoftPTTButton(R.string.access_softpttbutton, 3, 1, 11, true)),
        /**
         * The constant is ONE_TO_ONE_CALL while the stored type is OneToOneCallSpare;
         * getOneToOneCallSpare reaches it through this constant.
         */
        ONE_TO_ONE_CALL(new UserAccessRightType.OneToOneCallSpare(R.string.access_one_to_one, 1, 1, 12, true)),
        QUICK_DIAL(new UserAccessRightType.QuickDial(R.string.access_quick_dial_str, 1, 0, 13, false)),
        CALL_ALERT(new UserAccessRightType.CallAlert(R.string.access_initiate_call_alert, 1, 1, 14, true)),
        ENABLE_SOS(new UserAccessRightType.CallSOS(R.string.access_call_sos, 1, 1, 15, true)),
        ENABLE_PRIORITY_CALL(new UserAccessRightType.EnablePriorityCall(R.string.access_enable_priority_call, 1, 1, 16, false)),
        VIBRATE_ON_CALL(new UserAccessRightType.VibrateOnCall(R.string.access_vibrate_on_call, 1, 1, 17, true)),
        HIDE_SOFT_PTT_KEY(new UserAccessRightType.HideSoftPTTKey(R.string.access_hide_soft_ptt_key, 1, 1, 18, false)),
        MORE_ACCURTE_LOCATION(new UserAccessRightType.MoreAccurteLocation(R.string.access_more_accurate_location, 1, 0, 19, true)),
        FORGROUND_IN_SESSION(new UserAccessRightType.ForegroundInSession(R.string.access_foreground_in_session, 1, 0, 20, true)),
        PTT_TONES(new UserAccessRightType.PTTTones(R.string.access_ptt_tones, 1, 1, 21, false)),
        SESSION_PTT_TONE_PRESS_(new UserAccessRightType.InSessionPTTTonePress(R.string.access_ptt_tone_on_press, 1, 1, 22, true)),
        SESSION_PTT_TONE_RECEIVE(new UserAccessRightType.InSessionPTTToneReceive(R.string.access_ptt_tone_on_receive, 1, 1, 23, true)),
        RADIO_CHANNEL_JOIN_TONE(new UserAccessRightType.RadioChannelJoinTone(R.string.access_radiochanneljointone, 1, 1, 24, true)),
        EDIT_SERVER_IP(new UserAccessRightType.EditServerIP(R.string.access_edit_server_ip, 1, 1, 25, false)),
        MAX_GROUP_SIZE(new UserAccessRightType.MaxGroupSize(R.string.access_group_size, 3, 1, 26, true)),
        ALWAYS_ON_TOP(new UserAccessRightType.AlwaysOnTop(R.string.access_alwaysontop, 1, 0, 27, true)),
        /**
         * The constant name AUDIO_CODEC_IN_USE and the stored type SpeakerBoost differ;
         * getSpeakerBoost is the only getter that reads this constant, so trace this right by its
         * type rather than its constant name.
         */
        AUDIO_CODEC_IN_USE(new UserAccessRightType.SpeakerBoost(R.string.access_speakerboost, 7, 1, 28, true)),
        USER_PRIORITY(new UserAccessRightType.UserPriorityInSession(R.string.access_user_priority, 15, 0, 29, true)),
        PAB_MANAGE(new UserAccessRightType.PABManage(R.string.access_pab_manage, 1, 1, 30, true)),
        SPEAKER_TURN_ON_OFF(new UserAccessRightType.Speaker_Turn_On_Off(R.string.access_speaker_turn_on_off, 1, 1, 31, true)),
        BROADCAST_MOBILE(new UserAccessRightType.BroadcastCapabilities(R.string.access_broadcast_capabilities, 7, 0, 32, true)),
        HARD_PTT_BUTTON(new UserAccessRightType.HardPttButton(R.string.access_hard_ptt_button, 7, 0, 33, true)),
        HARD_PTT_BUTTON_MENU(new UserAccessRightType.HardPttButtonMenu(R.string.access_hard_ptt_button_menu, 1, 1, 34, false)),
        AUTO_CHECK_FOR_UPDATE(new UserAccessRightType.AutoCheckForUpdate(R.string.access_auto_check_for_update, 1, 0, 35, false)),
        AUTO_RECOVERY(new UserAccessRightType.AutoRecovery(R.string.access_auto_recovery, 1, 0, 36, true)),
        ACTIVATE_DEBUG_LOG(new UserAccessRightType.ActivateDebugLog(R.string.access_active_debug_log, 1, 1, 37, true)),
        ACTIVE_IN_ROAMING(new UserAccessRightType.ActiveDataInRoaming(R.string.access_active_in_roaming, 1, 0, 38, false)),
        AUTO_SIGN_IN(new UserAccessRightType.AutoSignIn(R.string.access_auto_sign_in, 1, 0, 39, false)),
        QUICK_DIAL_IS_DEFAULT(new UserAccessRightType.QuickDialIsDefault(R.string.access_quick_dial_default, 1, 0, 40, true)),
        RADIO_TONE_AFTER_DISCONNECT(new UserAccessRightType.DisconnectionTone(R.string.access_disconnection_tone, 1, 1, 41, true)),
        ENCRYPTION_MODE(new UserAccessRightType.EncryptionMode(R.string.access_encryptionmode, 1, 1, 42, true)),
        MULTI_CHANNAL(new UserAccessRightType.MultiChannel(R.string.access_multichannel, 1, 1, 43, true)),
        ENABLE_RECORDING(new UserAccessRightType.EnableRecording(R.string.access_enableRecording, 1, 1, 44, true)),
        MUTE_EMERGENCY_INCOMING_PTT_TONE(new UserAccessRightType.MuteEmergencyIncomingPttTone(R.string.access_mute_emergency_incoming_ptt_tone, 1, 0, 45, true)),
        EMERGENCY_MODE_RING(new UserAccessRightType.EmergencyModeRing(R.string.access_enable_emergency_mode_ring, 1, 0, 46, true)),
        EMERGENCY_TONE_DURATION(new UserAccessRightType.EmergencyToneDuration(R.string.access_emergency_tone_duration, 1, 0, 47, true)),
        SEND_EMERGENCY_ALERT_SHORT_PRESS(new UserAccessRightType.SendEmergencyAlertShortPress(R.string.access_send_emergency_alert_short_press, 1, 0, 48, true)),
        DISABLE_INCOMING_EMERGENCY_SOUND(new UserAccessRightType.DisableIncomingEmergencySound(R.string.access_disable_incoming_emergency_sound, 1, 0, 49, true)),
        /**
         * This entry is declared among the 40s and 50s but carries 76. Moving it would change only
         * the order of log and display output, not which array slot it reads.
         */
        SESSION_TO_REPEAT(new UserAccessRightType.SessionToRepeat(R.string.access_session_to_repeat, 7, 0, 76, true)),
        ENABLE_EDIT_GROUPS(new UserAccessRightType.EnableEditGroups(R.string.access_enableeditGroups, 1, 0, 50, true)),
        ENABLE_SECURITY_MICROPHONE(new UserAccessRightType.EnableMicrophoneMonitor(R.string.Security_enable_microphone_monitoring, 1, 0, 51, true)),
        ENABLE_SECURITY_MICROPHONE_MONITORING_ON_PTT(new UserAccessRightType.EnableMicrophoneMonitoringOnPTT(R.string.Security_enable_microphone_monitoring_, 1, 0, 52, true)),
        ENABLE_SECURITY_MICROPHONE_USE_SELECTED_APPS(new UserAccessRightType.EnableMicrophoneUseSelected(R.string.Security_enable_microphone_use_selected_apps, 1, 0, 53, true)),
        VIBRATE_ON_GROUPS(new UserAccessRightType.VibrateOnGroup(R.string.access_VibrateOnGroup, 1, 0, 54, true)),
        MEDIA_ENABLE(new UserAccessRightType.MediaEnable(R.string.access_media, 1, 1, 56, true)),
        BLOCK_RADIO_GROUP_POPUP(new UserAccessRightType.BlockRadioGroupPopup(R.string.block_radio_group_popup, 1, 0, 57, true)),
        MAN_DOWN(new UserAccessRightType.ManDown(R.string.access_man_down, 1, 0, 55, true)),
        ENABLE_CALLWAITPOPUP(new UserAccessRightType.EnableCallWaitPopup(R.string.access_enablecallwaitpopup, 1, 0, 59, true)),
        ENABLE_VIEW_GROUP_MEMBERS(new UserAccessRightType.EnableViewGroupMembers(R.string.access_view_group_members, 1, 1, 60, true)),
        MAN_DOWN_TIMER(new UserAccessRightType.ManDownGraceTime(R.string.access_man_down_grace, 7, 0, 67, true)),
        MAN_DOWN_SENSITIVITY(new UserAccessRightType.ManDownSensitivity(R.string.access_man_down_sensitivity, 2, 0, 71, true)),
        WAKEUP_SERVICE(new UserAccessRightType.WakeupService(R.string.access_wake_up_service, 3, 0, 69, true)),
        JITTER_BUFFER(new UserAccessRightType.JitterBufferAudio(R.string.access_jitter_buffer, 3, 0, 70, true)),
        DISABLE_AD_HOC_FOR_EMERGENCY_GROUP(new UserAccessRightType.DisableAdHocForEmergencyGroup(R.string.disable_adhoc_for_emergency_group, 1, 0, 58, true)),
        /**
         * A new constant is picked up by all three loops below without further changes. It still
         * needs its own getter to be reachable by callers, and its getCppIndexRole must fall
         * inside any array later passed to setAllAccessRights.
         */
        ENABLE_SHOW_MAP(new UserAccessRightType.EnableShowMap(R.string.show_map, 1, 0, 62, true));


        /**
         * Assigned only in the constructor. The object it points to is what changes over time,
         * through setValue in the two setters.
         */
        UserAccessRightType.AccessRightsData rightsData;

        /**
         * Runs once per constant during enum class initialization, so each right has exactly one
         * data object for the life of the process.
         */
        AccessRightTypeEnum(UserAccessRightType.AccessRightsData rightsData) {
            this.rightsData = rightsData;
        }
    }

    /**
     * Every getter below follows the same pattern: it reads a constant's rightsData and downcasts
     * it. The cast succeeds only while the constant is built with that subclass. Changing the
     * constructor call on a constant without changing its getter compiles, but throws
     * ClassCastException when the getter runs.
     */
    public static UserAccessRightType.LogOffAndExit getLogOffAndExit() {
        return (UserAccessRightType.LogOffAndExit) AccessRightTypeEnum.LOG_OFF_AND_EXIT.rightsData;
    }

    /**
     * Reads the constant FORGROUND_IN_SESSION, whose spelling differs from the returned type
     * ForegroundInSession.
     */
    public static UserAccessRightType.ForegroundInSession getForegroundInSession() {
        return (UserAccessRightType.ForegroundInSession) AccessRightTypeEnum.FORGROUND_IN_SESSION.rightsData;
    }

    public static UserAccessRightType.UserPriorityInSession getUserPriorityInSession() {
        return (UserAccessRightType.UserPriorityInSession) AccessRightTypeEnum.USER_PRIORITY.rightsData;
    }

    public static UserAccessRightType.Connectivity getConnectivity() {
        return (UserAccessRightType.Connectivity) AccessRightTypeEnum.CONNECTIVITY.rightsData;
    }

    /**
     * The constant is LOCATION_DISABLE while the returned type is Location. Both names refer to
     * the same single entry.
     */
    public static UserAccessRightType.Location getLocation() {
        return (UserAccessRightType.Location) AccessRightTypeEnum.LOCATION_DISABLE.rightsData;
    }


    public static UserAccessRightType.OneToOneCallSpare getOneToOneCallSpare() {
        return (UserAccessRightType.OneToOneCallSpare) AccessRightTypeEnum.ONE_TO_ONE_CALL.rightsData;
    }

    public static UserAccessRightType.PersonalGroup getPersonalGroup() {
        return (UserAccessRightType.PersonalGroup) AccessRightTypeEnum.PERSONAL_GROUP.rightsData;
    }


    public static UserAccessRightType.Presence getPresence() {
        return (UserAccessRightType.Presence) AccessRightTypeEnum.PRESENCE.rightsData;
    }

    /**
     * Both this getter and getChangePresenceOnCall return the same PhoneCallPresence object, so a
     * value set through one is seen through the other.
     */
    public static UserAccessRightType.PhoneCallPresence getPhoneCallPresence() {
        return (UserAccessRightType.PhoneCallPresence) AccessRightTypeEnum.PHONE_CALL_PRESENCE.rightsData;
    }

    public static UserAccessRightType.PhoneCallPresence getChangePresenceOnCall() {
        return (UserAccessRightType.PhoneCallPresence) AccessRightTypeEnum.PHONE_CALL_PRESENCE.rightsData;
    }


    public static UserAccessRightType.PTTCallPreemption getPttCallPreemption() {
        return (UserAccessRightType.PTTCallPreemption) AccessRightTypeEnum.PTT_CALL_PREEMPTION.rightsData;
    }

    public static UserAccessRightType.IMCapability getIMCapability() {
        return (UserAccessRightType.IMCapability) AccessRightTypeEnum.IM_CAPABILITY.rightsData;
    }

    public static UserAccessRightType.BroadcastCapabilities getBroadcastCapabilities() {
        return (UserAccessRightType.BroadcastCapabilities) AccessRightTypeEnum.BROADCAST_MOBILE.rightsData;
    }

    /**
     * getGroupSize returns the MaxGroupSize object held by MAX_GROUP_SIZE.
     */
    public static UserAccessRightType.MaxGroupSize getGroupSize() {
        return (UserAccessRightType.MaxGroupSize) AccessRightTypeEnum.MAX_GROUP_SIZE.rightsData;
    }

    public static UserAccessRightType.Speaker_Turn_On_Off getSpeaker_turn_on_off() {
        return (UserAccessRightType.Speaker_Turn_On_Off) AccessRightTypeEnum.SPEAKER_TURN_ON_OFF.rightsData;
    }


    public static UserAccessRightType.AdhocGroup getAdhocGroup() {
        return (UserAccessRightType.AdhocGroup) AccessRightTypeEnum.ADHOC_GROUP.rightsData;
    }

    public static UserAccessRightType.RadioChannelGroup getRadioChannel() {
        return (UserAccessRightType.RadioChannelGroup) AccessRightTypeEnum.RADIO_CHANNEL.rightsData;
    }

    public static UserAccessRightType.RadioChannelJoinTone getRadioChannelJoinTone() {
        return (UserAccessRightType.RadioChannelJoinTone) AccessRightTypeEnum.RADIO_CHANNEL_JOIN_TONE.rightsData;
    }

    public static UserAccessRightType.EditServerIP getEditServerIP() {
        return (UserAccessRightType.EditServerIP) AccessRightTypeEnum.EDIT_SERVER_IP.rightsData;
    }

    public static UserAccessRightType.CallAlert getCallAlert() {
        return (UserAccessRightType.CallAlert) AccessRightTypeEnum.CALL_ALERT.rightsData;
    }

    public static UserAccessRightType.CallSOS getCallSos() {
        return (UserAccessRightType.CallSOS) AccessRightTypeEnum.ENABLE_SOS.rightsData;
    }

    public static UserAccessRightType.EnablePriorityCall getEnablePriorityCall() {
        return (UserAccessRightType.EnablePriorityCall) AccessRightTypeEnum.ENABLE_PRIORITY_CALL.rightsData;
    }

    public static UserAccessRightType.VibrateOnCall getVibrateOnCall() {
        return (UserAccessRightType.VibrateOnCall) AccessRightTypeEnum.VIBRATE_ON_CALL.rightsData;
    }

    public static UserAccessRightType.QuickDial getQuickDial() {
        return (UserAccessRightType.QuickDial) AccessRightTypeEnum.QUICK_DIAL.rightsData;
    }

    public static UserAccessRightType.PABManage getPabManage() {
        return (UserAccessRightType.PABManage) AccessRightTypeEnum.PAB_MANAGE.rightsData;
    }

    public static UserAccessRightType.AlwaysOnTop getAlwaysOnTop() {
        return (UserAccessRightType.AlwaysOnTop) AccessRightTypeEnum.ALWAYS_ON_TOP.rightsData;
    }

    public static UserAccessRightType.EmergencyToneDuration getEmergencyToneDuration() {
        return (UserAccessRightType.EmergencyToneDuration) AccessRightTypeEnum.EMERGENCY_TONE_DURATION.rightsData;
    }

    /**
     * getDebugLog returns the ActivateDebugLog object held by ACTIVATE_DEBUG_LOG.
     */
    public static UserAccessRightType.ActivateDebugLog getDebugLog() {
        return (UserAccessRightType.ActivateDebugLog) AccessRightTypeEnum.ACTIVATE_DEBUG_LOG.rightsData;
    }

    /**
     * getWakerAction returns the WakeupService object held by WAKEUP_SERVICE; the method name
     * matches neither the constant nor the type.
     */
    public static UserAccessRightType.WakeupService getWakerAction() {
        return (UserAccessRightType.WakeupService) AccessRightTypeEnum.WAKEUP_SERVICE.rightsData;
    }

    public static UserAccessRightType.HardPttButton getHardPttButton() {
        return (UserAccessRightType.HardPttButton) AccessRightTypeEnum.HARD_PTT_BUTTON.rightsData;

    }

    public static UserAccessRightType.HardPttButtonMenu getHardPttButtonMenu() {
        return (UserAccessRightType.HardPttButtonMenu) AccessRightTypeEnum.HARD_PTT_BUTTON_MENU.rightsData;

    }

    public static UserAccessRightType.PTTTones getPTTTones() {
        return (UserAccessRightType.PTTTones) AccessRightTypeEnum.PTT_TONES.rightsData;

    }

    public static UserAccessRightType.DisconnectionTone getDisconnectionTone() {
        return (UserAccessRightType.DisconnectionTone) AccessRightTypeEnum.RADIO_TONE_AFTER_DISCONNECT.rightsData;
    }

    public static UserAccessRightType.MediaEnable getMediaEnable() {
        return (UserAccessRightType.MediaEnable) AccessRightTypeEnum.MEDIA_ENABLE.rightsData;
    }

    /**
     * Reads the constant spelled MULTI_CHANNAL, which holds a MultiChannel.
     */
    public static UserAccessRightType.MultiChannel getMultiChannel() {
        return (UserAccessRightType.MultiChannel) AccessRightTypeEnum.MULTI_CHANNAL.rightsData;
    }

    public static UserAccessRightType.MuteEmergencyIncomingPttTone getMuteEmergencyIncomingPttTone() {
        return (UserAccessRightType.MuteEmergencyIncomingPttTone) AccessRightTypeEnum.MUTE_EMERGENCY_INCOMING_PTT_TONE.rightsData;
    }

    /**
     * getEmergencyMode returns the EmergencyModeRing object held by EMERGENCY_MODE_RING. It is a
     * separate object from the one returned by getEmergencyToneDuration.
     */
    public static UserAccessRightType.EmergencyModeRing getEmergencyMode() {
        return (UserAccessRightType.EmergencyModeRing) AccessRightTypeEnum.EMERGENCY_MODE_RING.rightsData;
    }


    public static UserAccessRightType.SendEmergencyAlertShortPress getSendEmergencyAlertShortPress() {
        return (UserAccessRightType.SendEmergencyAlertShortPress) AccessRightTypeEnum.SEND_EMERGENCY_ALERT_SHORT_PRESS.rightsData;
    }

    public static UserAccessRightType.DisableIncomingEmergencySound getDisableIncomingEmergencySound() {
        return (UserAccessRightType.DisableIncomingEmergencySound) AccessRightTypeEnum.DISABLE_INCOMING_EMERGENCY_SOUND.rightsData;
    }


    public static UserAccessRightType.InSessionPTTTonePress getInSessionPTTTonePress() {
        // Reads SESSION_PTT_TONE_PRESS_, whose trailing underscore is part of the constant name.
        return (UserAccessRightType.InSessionPTTTonePress) AccessRightTypeEnum.SESSION_PTT_TONE_PRESS_.rightsData;
    }


    public static UserAccessRightType.InSessionPTTToneReceive getInSessionPTTToneReceive() {
        return (UserAccessRightType.InSessionPTTToneReceive) AccessRightTypeEnum.SESSION_PTT_TONE_RECEIVE.rightsData;

    }

    public static UserAccessRightType.SoftPTTButton getSoftPTTButton() {
        return (UserAccessRightType.SoftPTTButton) AccessRightTypeEnum.SOFT_PTT_BUTTON.rightsData;
    }

    public static UserAccessRightType.HideSoftPTTKey getHideSoftPTTKey() {
        return (UserAccessRightType.HideSoftPTTKey) AccessRightTypeEnum.HIDE_SOFT_PTT_KEY.rightsData;

    }

    public static UserAccessRightType.QuickDialIsDefault getQuickDialIsDefault() {
        return (UserAccessRightType.QuickDialIsDefault) AccessRightTypeEnum.QUICK_DIAL_IS_DEFAULT.rightsData;
    }

    public static UserAccessRightType.ActiveDataInRoaming getDataInRoaming() {
        return (UserAccessRightType.ActiveDataInRoaming) AccessRightTypeEnum.ACTIVE_IN_ROAMING.rightsData;
    }

    /**
     * Returns the SpeakerBoost object stored under AUDIO_CODEC_IN_USE.
     */
    public static UserAccessRightType.SpeakerBoost getSpeakerBoost() {
        return (UserAccessRightType.SpeakerBoost) AccessRightTypeEnum.AUDIO_CODEC_IN_USE.rightsData;
    }

    public static UserAccessRightType.MoreAccurteLocation getMoreAccurteLocation() {
        return (UserAccessRightType.MoreAccurteLocation) AccessRightTypeEnum.MORE_ACCURTE_LOCATION.rightsData;
    }

    public static UserAccessRightType.AutoCheckForUpdate getAutoCheckForUpdate() {
        return (UserAccessRightType.AutoCheckForUpdate) AccessRightTypeEnum.AUTO_CHECK_FOR_UPDATE.rightsData;
    }

    public static UserAccessRightType.AutoRecovery getAutoRecovery() {
        return (UserAccessRightType.AutoRecovery) AccessRightTypeEnum.AUTO_RECOVERY.rightsData;
    }

    public static UserAccessRightType.AutoSignIn getAutoSignIn() {
        return (UserAccessRightType.AutoSignIn) AccessRightTypeEnum.AUTO_SIGN_IN.rightsData;
    }

    public static UserAccessRightType.SessionToRepeat getSessionToRepeat() {
        return (UserAccessRightType.SessionToRepeat) AccessRightTypeEnum.SESSION_TO_REPEAT.rightsData;
    }

    public static UserAccessRightType.EnableEditGroups getEnableEditGroups() {
        return (UserAccessRightType.EnableEditGroups) AccessRightTypeEnum.ENABLE_EDIT_GROUPS.rightsData;
    }

    public static UserAccessRightType.EnableMicrophoneMonitor getEnableMicrophoneMonitor() {
        return (UserAccessRightType.EnableMicrophoneMonitor) AccessRightTypeEnum.ENABLE_SECURITY_MICROPHONE.rightsData;
    }

    public static UserAccessRightType.EnableMicrophoneMonitoringOnPTT getEnableMicrophoneMonitoringOnPTT() {
        return (UserAccessRightType.EnableMicrophoneMonitoringOnPTT) AccessRightTypeEnum.ENABLE_SECURITY_MICROPHONE_MONITORING_ON_PTT.rightsData;
    }

    public static UserAccessRightType.EnableMicrophoneUseSelected getEnableMicrophoneUseSelected() {
        return (UserAccessRightType.EnableMicrophoneUseSelected) AccessRightTypeEnum.ENABLE_SECURITY_MICROPHONE_USE_SELECTED_APPS.rightsData;
    }

    public static UserAccessRightType.VibrateOnGroup getVibrateOnGroup() {
        return (UserAccessRightType.VibrateOnGroup) AccessRightTypeEnum.VIBRATE_ON_GROUPS.rightsData;
    }

    public static UserAccessRightType.ManDown getManDown() {
        return (UserAccessRightType.ManDown) AccessRightTypeEnum.MAN_DOWN.rightsData;
    }

    public static UserAccessRightType.EnableCallWaitPopup getEnableCallwaitPopup() {
        return (UserAccessRightType.EnableCallWaitPopup) AccessRightTypeEnum.ENABLE_CALLWAITPOPUP.rightsData;
    }

    public static UserAccessRightType.EnableViewGroupMembers getEnableViewGroupMembers() {
        return (UserAccessRightType.EnableViewGroupMembers) AccessRightTypeEnum.ENABLE_VIEW_GROUP_MEMBERS.rightsData;
    }


    /**
     * getManDownGraceTime returns the ManDownGraceTime object held by MAN_DOWN_TIMER.
     */
    public static UserAccessRightType.ManDownGraceTime getManDownGraceTime() {
        return (UserAccessRightType.ManDownGraceTime) AccessRightTypeEnum.MAN_DOWN_TIMER.rightsData;
    }

    public static UserAccessRightType.ManDownSensitivity getManDownSensitivity() {
        return (UserAccessRightType.ManDownSensitivity) AccessRightTypeEnum.MAN_DOWN_SENSITIVITY.rightsData;
    }


    public static UserAccessRightType.JitterBufferAudio getJitterBufferAudio() {
        return (UserAccessRightType.JitterBufferAudio) AccessRightTypeEnum.JITTER_BUFFER.rightsData;
    }


    public static UserAccessRightType.DisableAdHocForEmergencyGroup getDisableAdHocForEmergencyGroup() {
        return (UserAccessRightType.DisableAdHocForEmergencyGroup) AccessRightTypeEnum.DISABLE_AD_HOC_FOR_EMERGENCY_GROUP.rightsData;
    }

    /**
     * Like every getter here, this returns a live shared object rather than a snapshot.
     */
    public static UserAccessRightType.BlockRadioGroupPopup getBlockRadioGroupPopup() {
        return (UserAccessRightType.BlockRadioGroupPopup) AccessRightTypeEnum.BLOCK_RADIO_GROUP_POPUP.rightsData;
    }


    // Each right reads its value from the array at its one-based C++ role index.
    public static void setAllAccessRights(int[] arrayA, int size) {
        // arrayA must hold at least as many entries as the largest getCppIndexRole among the
        // constants, and every role index must be at least 1. Otherwise the loop throws
        // ArrayIndexOutOfBoundsException partway through, leaving earlier rights updated and later
        // ones unchanged. A null arrayA throws NullPointerException on the first read.
        AccessRightTypeEnum[] values = AccessRightTypeEnum.values();
        for (int i = 0; i < values.length; i++) {
            // Subtracting 1 turns a one-based role index into an array offset. For example, a
            // right whose getCppIndexRole is 5 reads arrayA[4], and one whose index is 76 reads
            // arrayA[75]. The raw int is handed to setValue; any range handling is left to the
            // subclass.
            values[i].rightsData.setValue(arrayA[values[i].rightsData.getCppIndexRole() - 1]);
            // Logged right after setValue, so each line reflects the value the subclass actually
            // stored, one verbose line per right under the tag PTT.
            Log.v("PTT", "AccessRight : " + values[i].rightsData.toString());
        }
    }

    /**
     * Restores every right to its own default. Both this method and setAllAccessRights overwrite
     * every constant, so whichever of the two runs last decides what the getters expose.
     */
    public static void setAccessRightsDefaultValues() {
        Log.v("PTT", "setAccessRightsDefaultValues : ");
        AccessRightTypeEnum[] values = AccessRightTypeEnum.values();
        for (int i = 0; i < values.length; i++) {
            // No external array is involved, so this loop cannot run out of bounds the way
            // setAllAccessRights can.
            values[i].rightsData.setValue(values[i].rightsData.getDefaultValue());
        }
    }


    /**
     * Builds one line per right whose isShowInDialog is true, in enum declaration order, formatted
     * as label, a space, the value and a newline. For example, two displayed rights with values 1
     * and 0 give "LabelA 1\nLabelB 0\n", including the trailing newline. If no right is flagged,
     * the result is an empty string. context must be non-null because it resolves each label
     * resource.
     */
    public static String getAllDataString(Context context) {
        AccessRightTypeEnum[] values = AccessRightTypeEnum.values();
        StringBuffer buff = new StringBuffer();

        for (AccessRightTypeEnum accessRightTypeEnum : values) {
            // Rights with a false flag are still set by both setters; they are only left out of
            // this text.
            if (accessRightTypeEnum.rightsData.isShowInDialog()) {
                // getStringToDisplay supplies a string resource id, so the label follows the
                // device's current locale.
                buff.append(context.getString(accessRightTypeEnum.rightsData.getStringToDisplay()));
                buff.append(" ");
                buff.append(accessRightTypeEnum.rightsData.getValue());
                buff.append("\n");
            }
        }
        return buff.toString();
    }
}
