// Stand-in for the ffmpeg-kit library (com.arthenica:ffmpeg-kit), which no registry serves any
// more. Only the members the app calls are here.
package com.arthenica.ffmpegkit;

/**
 * Told once an asynchronous session has ended, on the session's worker thread.
 */
public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}
