package com.JalsaNo.Main.ArchiverPackage;

/**
 * Reported through the event bus in place of the transport error when an archiver media request
 * ends because it was cancelled, so observers can tell a user cancel from a failure.
 */
public class CancelRequestException extends Exception {

    public CancelRequestException() {
        super("archiver request canceled");
    }
}
