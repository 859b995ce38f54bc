package com.JalsaNo.branding;

/** Which ways a brand offers to add a contact. */
public enum ContactAddingOptions {
    BOTH
}
