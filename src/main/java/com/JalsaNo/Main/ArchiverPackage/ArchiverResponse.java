package com.JalsaNo.Main.ArchiverPackage;

/**
 * Result listener of one ArchiverVM.startArchiver run.
 * <p>
 * onProcessSuccess gets the upload response (a Gson JsonObject holding media_key) or, for a
 * download, the request's JSONObject. onFailureProcess is called when the run fails, including
 * when no archiver token could be fetched.
 */
public interface ArchiverResponse {

    void onProcessSuccess(Object result);

    void onFailureProcess();

    /**
     * The transfer was cancelled by the user. By default this counts as a failure.
     */
    default void onProcessCanceled(Object canceledObj) {
        onFailureProcess();
    }

    /**
     * Percentage of a media download written so far.
     */
    default void onProcessProgress(Object progressPercent) {
    }
}
