package com.JalsaNo.Main;

/**
 * Told when a message row has been written to the message store, so the chat list can be
 * refreshed.
 */
public interface InsertMessageCallback {
    void onCompleted();
}
