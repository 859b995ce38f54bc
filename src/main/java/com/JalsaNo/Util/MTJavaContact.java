package com.JalsaNo.Util;

/**
 * A contact as the core hands it to the UI (coreGetContactFromId and the contact list sent
 * through iprs_ui_send_contact_from_core_ui). The fields are those the contact table keeps.
 */
public class MTJavaContact {

    public long ContactId;
    public String DisplayName;
    public int Status;
    public int CoreIndex;
    public int Type;

    public MTJavaContact(long ContactId, String DisplayName, int Status, int CoreIndex, int Type) {
        this.ContactId = ContactId;
        this.DisplayName = DisplayName;
        this.Status = Status;
        this.CoreIndex = CoreIndex;
        this.Type = Type;
    }
}
