/*
 * Saves a Retrofit media response to disk on a background thread and reports the outcome on the
 * main thread. doInBackground returns a Throwable instead of throwing it. Null means the file was
 * saved, a CancelRequestException means the call was cancelled, and anything else is the failure;
 * onPostExecute branches on that one value. Percentages go from publishProgress to
 * onProgressUpdate, which passes them to the ArchiverResponse. Any percentage published before
 * setArchiverResponse is called is not passed on.
 */
package com.JalsaNo.Main.ArchiverPackage;

import android.os.AsyncTask;

import com.JalsaNo.Main.ArchiverPackage.Model.MediaModel;
import com.JalsaNo.Util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Writes the streamed body of a media download to its target file off the main thread. A 206
 * answer is written from the start its Content-Range gives, so an interrupted download resumes;
 * any other answer replaces the file. Reading the body drives the progress events that
 * ProgressInterceptor posts.
 * <p>
 * When done, on the main thread, it tells the DownloadTaskResponse first, then closes the media
 * identifier's stream on the event bus (complete, error, or CancelRequestException when the call
 * was cancelled) and reports to the ArchiverResponse, if one is set.
 */
public class DownloadMediaAsyncTask extends AsyncTask<Response<ResponseBody>, Integer, Throwable> {
    private final String TAG = "PTT " + getClass().getCanonicalName();
    private final String targetFilePath;
    private final SimpleEventBus eventBus;
    private final JSONObject json;
    private final String mediaId;
    private final DownloadTaskResponse taskResponse;
    private ArchiverResponse archiverResponse;

    public interface DownloadTaskResponse {
        void onTaskFinished();
    }

    public DownloadMediaAsyncTask(String targetFilePath, SimpleEventBus eventBus, JSONObject json, String mediaId, DownloadTaskResponse taskResponse) {
        this.targetFilePath = targetFilePath;
        this.eventBus = eventBus;
        this.json = json;
        this.mediaId = mediaId;
        this.taskResponse = taskResponse;
    }

    public void setArchiverResponse(ArchiverResponse archiverResponse) {
        this.archiverResponse = archiverResponse;
    }

    @SafeVarargs
    @Override
    protected final Throwable doInBackground(Response<ResponseBody>... responses) {
        // Only the first response is read, so execute is given one.
        Response<ResponseBody> response = responses[0];
        ResponseBody body = response.body();
        if (body == null) {
            return new IOException("empty media body");
        }

        // For a 206, writing starts at the offset MediaModel parses from Content-Range; any other
        // code rewrites from 0. The body length is only what remains, so the total adds start. For
        // example, start 1000 with 4000 remaining gives a total of 5000. An unknown length (-1)
        // keeps total at -1, and no progress is published.
        long start = response.code() == 206 ? MediaModel.extractStartServerRange(response.headers().get(MediaModel.CONTENT_RANGE)) : 0;
        long remaining = body.contentLength();
        long total = remaining < 0 ? -1 : start + remaining;
        File targetFile = new File(targetFilePath);
        File parent = targetFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            // The body is closed by hand here because the try-with-resources that would close its
            // stream is never reached.
            body.close();
            return new IOException("can't create folder " + parent);
        }

        try (InputStream in = body.byteStream(); RandomAccessFile out = new RandomAccessFile(targetFile, "rw")) {
            // setLength(start) cuts off anything past the resume point, and truncates to empty
            // when start is 0, so a stale longer file cannot leave old bytes after the new end.
            out.setLength(start);
            out.seek(start);
            byte[] buffer = new byte[8 * 1024];
            long written = start;
            int lastPercent = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                if (total > 0) {
                    // A new value is published only when the whole percent changes, which keeps
                    // the 8 KB read loop from flooding the main thread. With start 1000, total
                    // 5000 and a first read of 4000, written becomes 5000 and 100 is published.
                    int percent = (int) (written * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        publishProgress(percent);
                    }
                }
            }
            Log.v(TAG, "media " + mediaId + " saved, " + written + " bytes");
            return null;
        } catch (IOException e) {
            // From the stream alone, a cancelled call fails like any broken one; the Call that
            // ProgressInterceptor tags on media requests tells them apart. A request with no tag
            // gives null, and the error is returned as it is.
            Call call = response.raw().request().tag(Call.class);
            if (call != null && call.isCanceled()) {
                return new CancelRequestException();
            }
            return e;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (archiverResponse != null) {
            archiverResponse.onProcessProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Throwable error) {
        if (taskResponse != null) {
            // Runs first, whatever the outcome.
            taskResponse.onTaskFinished();
        }
        if (error == null) {
            // onComplete and onError both remove the id from the bus, so any later post under this
            // media id is dropped.
            eventBus.onComplete(mediaId);
            if (archiverResponse != null) {
                archiverResponse.onProcessSuccess(json);
            }
        } else {
            Log.e(TAG, "error while saving IM media " + mediaId + ": " + error.getMessage());
            eventBus.onError(error, mediaId);
            if (archiverResponse != null) {
                if (error instanceof CancelRequestException) {
                    // The default onProcessCanceled also calls onFailureProcess unless the
                    // listener overrides it.
                    archiverResponse.onProcessCanceled(mediaId);
                } else {
                    archiverResponse.onFailureProcess();
                }
            }
        }
    }
}
