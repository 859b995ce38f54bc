package com.JalsaNo.Util;

/**
 * The id and name of a text dialog, as returned by the core's coreGetDialogInfo.
 */
public class MTJavaDialogInfo {

    public int mId;
    public String mDialogName;

    public MTJavaDialogInfo(int mId, String mDialogName) {
        this.mId = mId;
        this.mDialogName = mDialogName;
    }
}
