// Stand-in for the ffmpeg-kit library (com.arthenica:ffmpeg-kit), which no registry serves any
// more. Only the members the app calls are here.
package com.arthenica.ffmpegkit;

/**
 * Where an FFmpeg session is in its life.
 */
public enum SessionState {
    CREATED,
    RUNNING,
    FAILED,
    COMPLETED
}
