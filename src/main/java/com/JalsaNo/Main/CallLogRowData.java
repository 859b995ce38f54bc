package com.JalsaNo.Main;

import java.util.Date;

/**
 * One row of the call log as CallLogDbAdapter reads it back: sessionType comes from the CALLTYPE
 * column and logSessionType from the SESSIONTYPE column.
 */
public class CallLogRowData {
    public long id;
    public int index;
    public int sessionType;
    public int logSessionType;
    public Date date;
    public String displayName;
    public String talkerName;
    public long talkerid;
    public long callInitId;
    public int callbrustType;
}
