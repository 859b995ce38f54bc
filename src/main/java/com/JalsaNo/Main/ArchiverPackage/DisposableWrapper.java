package com.JalsaNo.Main.ArchiverPackage;

import io.reactivex.disposables.Disposable;

/**
 * Keeps the subscription of a media transfer's progress observer together with the last
 * progress it reported, so a recycled chat row can show the current value and the transfer's
 * observer can be disposed by media identifier.
 */
public class DisposableWrapper {
    private final Disposable disposable;
    /**
     * True for an upload, false for a download.
     */
    private final boolean isUpload;
    private int progress = 0;

    public DisposableWrapper(Disposable disposable, boolean isUpload) {
        this.disposable = disposable;
        this.isUpload = isUpload;
    }

    public Disposable getDisposable() {
        return disposable;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
