package com.JalsaNo.Main.ArchiverPackage;

/**
 * Progress of one media transfer, posted on the event bus under the media identifier.
 */
public class ProgressEvent {
    private final String identifier;
    private final long contentLength;
    private final long bytesRead;

    public ProgressEvent(String identifier, long contentLength, long bytesRead) {
        this.identifier = identifier;
        this.contentLength = contentLength;
        this.bytesRead = bytesRead;
    }

    /**
     * Percentage from 0 to 100. An unknown length (0 or negative) gives 0.
     */
    public int getProgress() {
        if (contentLength <= 0) {
            return 0;
        }
        return (int) Math.min(100, bytesRead * 100 / contentLength);
    }
}
