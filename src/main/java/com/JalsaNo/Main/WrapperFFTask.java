package com.JalsaNo.Main;

import com.arthenica.ffmpegkit.FFmpegSession;

import java.io.File;

/**
 * One running media compression: the FFmpeg session and the file it writes, with whether the
 * user cancelled it (a cancelled compression fails without an error toast).
 */
public class WrapperFFTask {
    private final FFmpegSession ffmpegSession;
    private final File targetPath;
    private volatile boolean canceledByUser = false;

    public WrapperFFTask(FFmpegSession ffmpegSession, File targetPath) {
        this.ffmpegSession = ffmpegSession;
        this.targetPath = targetPath;
    }

    public FFmpegSession getFfmpegSession() {
        return ffmpegSession;
    }

    public File getTargetPath() {
        return targetPath;
    }

    public boolean isCanceledByUser() {
        return canceledByUser;
    }

    public void setCanceledByUser(boolean canceledByUser) {
        this.canceledByUser = canceledByUser;
    }

    /**
     * Removes the partly written output. True when it is gone, also when it was never created.
     */
    public boolean deleteTargetFile() {
        return !targetPath.exists() || targetPath.delete();
    }
}
