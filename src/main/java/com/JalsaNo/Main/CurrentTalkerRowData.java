package com.JalsaNo.Main;

/**
 * The talker the core reports for the running call, with the session it talks in. MTService
 * builds it in iprs_ui_set_current_talker_call_back and hands it to MTUIHandler as message 1.
 * The session type is the one the main screen holds for the current session when the talker is
 * reported.
 */
public class CurrentTalkerRowData {
    /** The talker: its id and display name. */
    public final RowData talker;
    public final long currentSessionId;
    public final long initiatorId;
    public final String currentSessionName;
    public final long currentSessionType;
    public final boolean isEmergencyCall;
    /** True while the call runs, so the floor is held and this side's PTT stays off. */
    public final boolean isPttDisable;
    /** The core's talker callback carries no encryption state, so this stays false. */
    public boolean isAudioPacketEncrypted = false;

    public CurrentTalkerRowData(RowData talker, long callId, long initiatorId, String callName, boolean isEmergency, boolean callRunning) {
        this.talker = talker;
        this.currentSessionId = callId;
        this.initiatorId = initiatorId;
        this.currentSessionName = callName;
        this.currentSessionType = JalsaNoMain.mCurrentSessionType;
        this.isEmergencyCall = isEmergency;
        this.isPttDisable = callRunning;
    }

    public long getID() {
        return talker.getID();
    }

    public String getName() {
        return talker.getName();
    }
}
