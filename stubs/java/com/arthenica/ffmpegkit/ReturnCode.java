// Stand-in for the ffmpeg-kit library (com.arthenica:ffmpeg-kit), which no registry serves any
// more. Only the members the app calls are here.
package com.arthenica.ffmpegkit;

/**
 * The exit code of an ffmpeg run: 0 for success, 255 when the session was cancelled.
 */
public class ReturnCode {
    public static final int SUCCESS = 0;
    public static final int CANCEL = 255;

    private final int value;

    public ReturnCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
