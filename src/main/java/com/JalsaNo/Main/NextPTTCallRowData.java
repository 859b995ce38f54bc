package com.JalsaNo.Main;

import java.util.Date;

/**
 * A session the next PTT press can go to. MTService keeps two of them in nextPTTCallVector:
 * slot 1 holds the default chat room or the session to repeat.
 */
public class NextPTTCallRowData {
    private final long id;
    private final String displayName;
    public final int sessionType;
    public final int callType;
    /** May be null when the session has no time yet (the default chat room). */
    public final Date date;
    public final boolean isSessionToRepeat;
    public final boolean isDefaultRadioChannel;

    public NextPTTCallRowData(long id, String displayName, int sessionType, int callType, Date date,
                              boolean isSessionToRepeat, boolean isDefaultRadioChannel) {
        this.id = id;
        this.displayName = displayName;
        this.sessionType = sessionType;
        this.callType = callType;
        this.date = date;
        this.isSessionToRepeat = isSessionToRepeat;
        this.isDefaultRadioChannel = isDefaultRadioChannel;
    }

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
