package com.JalsaNo.Main.IM;

/**
 * One row of a chat dialog as MessagesAdapter shows it, read from the chat history table.
 * message is the display text "name (time): \n" followed by the text or, for a media row
 * (isFilePath), the file path or media name.
 */
public class RowIMData {
    public String message;
    public long msg_id;
    /**
     * Delivery status of an outgoing message: 0 waiting, 1 failed, 2 sent, 3 delivered, 4 read.
     */
    public int iMessageStatus;
    public boolean isResent;
    public boolean isIncoming;
    public boolean isFilePath;
    /**
     * One of the MediaUtils.MEDIA_* states.
     */
    public int media_status;
    public long timestamp;
    public int priority;
    public String senderId;

    public RowIMData(String message, long msg_id, int iMessageStatus, boolean isResent, boolean isIncoming, boolean isFilePath, int media_status, long timestamp, int priority, String senderId) {
        this.message = message;
        this.msg_id = msg_id;
        this.iMessageStatus = iMessageStatus;
        this.isResent = isResent;
        this.isIncoming = isIncoming;
        this.isFilePath = isFilePath;
        this.media_status = media_status;
        this.timestamp = timestamp;
        this.priority = priority;
        this.senderId = senderId;
    }

    /**
     * Identifier of the row's media transfer: the row's timestamp in decimal. MediaUtils reads it
     * back as a timestamp to find the row in the adapter.
     */
    public String getIdentifier() {
        return String.valueOf(timestamp);
    }
}
