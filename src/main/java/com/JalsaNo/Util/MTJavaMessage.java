package com.JalsaNo.Util;

/**
 * One text message as the core reports it through iprs_ui_text_message_added_call_back. The
 * dialog id and name are filled in afterwards by iprs_ui from the core's MTJavaDialogInfo.
 */
public class MTJavaMessage {

    public long sourceNIMID;
    public String sourceAlias;
    public boolean isRead;
    public long insertionTime;
    public int textMessageOption;
    public long messageId;
    public String message;

    public int dialogId;
    public String dialogName;

    public MTJavaMessage(long sourceNIMID, String sourceAlias, boolean isRead, long insertionTime,
                         int textMessageOption, long messageId, String message) {
        this.sourceNIMID = sourceNIMID;
        this.sourceAlias = sourceAlias;
        this.isRead = isRead;
        this.insertionTime = insertionTime;
        this.textMessageOption = textMessageOption;
        this.messageId = messageId;
        this.message = message;
    }
}
