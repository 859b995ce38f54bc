package com.JalsaNo.Main.ArchiverPackage;

/**
 * Receives the byte counts of an archiver media transfer. done is true once the transfer has no
 * more bytes to move.
 */
public interface ProgressListener {
    void update(String identifier, long bytesRead, long contentLength, boolean done);
}
