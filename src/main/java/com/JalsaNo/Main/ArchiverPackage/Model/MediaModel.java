/*
 * Runs media uploads and downloads against the archiver server and tracks what is in flight: any
 * number of uploads keyed by message id, and at most one download. Work must be reserved first
 * through addDummyCall, which stores a placeholder with no call. uploadMedia and fetchMedia start
 * a request only when that placeholder exists; otherwise they post a CancelRequestException on the
 * event bus. Progress, completion and errors go out on the SimpleEventBus under the media
 * identifier, with the caller's Observer subscribed on the main thread. Downloads resume from the
 * length of the existing target file, and DownloadMediaAsyncTask writes the body and frees the
 * download slot through onTaskFinished.
 */
package com.JalsaNo.Main.ArchiverPackage.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.Main.ArchiverPackage.API;
import com.JalsaNo.Main.ArchiverPackage.ArchiverResponse;
import com.JalsaNo.Main.ArchiverPackage.CancelRequestException;
import com.JalsaNo.Main.ArchiverPackage.DownloadMediaAsyncTask;
import com.JalsaNo.Main.ArchiverPackage.ERemoteActions;
import com.JalsaNo.Main.ArchiverPackage.ProgressEvent;
import com.JalsaNo.Main.ArchiverPackage.ProgressListener;
import com.JalsaNo.Main.ArchiverPackage.SimpleEventBus;
import com.JalsaNo.Main.ArchiverPackage.UploadProgressRequestBody;
import com.JalsaNo.Main.MediaUtils;
import com.JalsaNo.Main.ui.SplashImageView;
import com.JalsaNo.Manager.FileLogManager;
import com.JalsaNo.Util.Log;
import com.google.gson.JsonElement;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MediaModel implements DownloadMediaAsyncTask.DownloadTaskResponse {
    public static final String SRC_FILE_PATH = "upload_file_path";
    public static final String FILE_TYPE = "file_type";
    public static final String MEDIA_KEY = "media_key";
    public static final String FULL_SIZE = "full_size";
    public static final String MEDIA_IDENTIFIER = "media_identifier";
    public static final String MSG_ID = "msg_id";
    public static final String TARGET_FILE_PATH = "target_file_path";
    public static final String PROGRESS_CALLBACK = "progressCallback";
    public static final String CONTENT_RANGE = "Content-Range";
    private final String TAG = "PTT " + getClass().getCanonicalName();
    private final String TAG_ANONYMOUS = "PTT " + getClass().getName();
    private SimpleEventBus eventBus;
    /**
     * Maps a message id to its upload call. A null value is a reservation whose request has not
     * started yet; isItemUploading and getNumUploadingItems count those as well.
     */
    private HashMap<Long, Call<JsonElement>> uploadingItemsMap;
    /**
     * Media identifier and call of the single download. null means the slot is free, and a null
     * call means it is reserved but not started.
     */
    private Pair<String, Call<ResponseBody>> downloadingItem;
    private Context context;
    private SharedPreferences sharedPreferences;

    public MediaModel(@NonNull Context context,
                      @NonNull SimpleEventBus eventBus) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);
        this.eventBus = eventBus;
        this.uploadingItemsMap = new HashMap<>();
    }

    /**
     * Reads the start offset from a Content-Range value, giving 0 for null, empty or unparsable
     * input. For "bytes 200-999/1000", the whitespace split gives "200-999/1000", the dash split
     * gives "200", so the result is 200.
     */
    public static long extractStartServerRange(@Nullable String rangeStart) {
        long start = 0;
        try {
            if (rangeStart != null && !rangeStart.equals("")) {
                String parts = rangeStart.split("\\s+")[1];
                parts = parts.split("-")[0];
                start = Long.parseLong(parts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return start;
    }

    /**
     * Reserves a slot for one pending action; when both keys are present, only the upload is
     * reserved. A missing msg_id becomes -1 and a missing identifier becomes "", and the reserve
     * methods refuse both.
     */
    public void addDummyCall(Map<ERemoteActions.ERemoteActionType, JSONObject> data) {
        try {
            if (data.containsKey(ERemoteActions.ERemoteActionType.UPLOAD_MEDIA)) {
                addDummyUploadCall(data.get(ERemoteActions.ERemoteActionType.UPLOAD_MEDIA).optLong(MSG_ID, -1));
            } else if (data.containsKey(ERemoteActions.ERemoteActionType.GET_MEDIA)) {
                addDummyDownloadCall(data.get(ERemoteActions.ERemoteActionType.GET_MEDIA).optString(MEDIA_IDENTIFIER, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelAllRequests() {
        for (Map.Entry<Long, Call<JsonElement>> item : uploadingItemsMap.entrySet()) {
            // dummy upload entries have no call yet
            if (item.getValue() == null) {
                continue;
            }
            if (!item.getValue().isCanceled()) {
                item.getValue().cancel();
            } else {
                Log.v(TAG, "uploading item already canceled");
            }
        }
        // Clearing the map also drops reservations. The callbacks of the cancelled calls later
        // remove keys that are already gone, which does nothing.
        uploadingItemsMap.clear();
        cancelDownloadingRequest();
    }

    /**
     * Returns true only when a live call was cancelled. The slot then stays set until the failure
     * callback, which uses it to report a CancelRequestException. A bare reservation or an already
     * cancelled call is simply dropped, and false is returned.
     */
    public boolean cancelDownloadingRequest() {
        if (downloadingItem != null) {
            if (downloadingItem.second != null && !downloadingItem.second.isCanceled()) {
                Log.v(TAG, "download request canceled. mediaId = " + downloadingItem.first);
                downloadingItem.second.cancel();
                return true;
            } else {
                downloadingItem = null;
            }
        }
        return false;
    }

    /**
     * Same pattern for uploads: a live call is cancelled and left in the map for its callback to
     * remove, while a reservation or an already cancelled call is removed at once.
     */
    public boolean cancelUploadingRequest(long mediaId) {
        if (uploadingItemsMap.containsKey(mediaId)) {
            Call<JsonElement> UploadingInfo = uploadingItemsMap.get(mediaId);
            if (UploadingInfo != null && !UploadingInfo.isCanceled()) {
                UploadingInfo.cancel();
                return true;
            } else {
                uploadingItemsMap.remove(mediaId);
            }
        }
        return false;
    }

    /**
     * This request has no no-cache header, so the shared HTTP cache can serve or revalidate it.
     */
    public void fetchBrandingImage() {
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        // A 304 network response means OkHttp is returning the cached image
                        // unchanged, so the file on disk is kept and the body is only closed.
                        if (response.raw().networkResponse() != null && response.raw().networkResponse().code() == 304) {
                            Log.v(TAG_ANONYMOUS, "splash image not modified -> do nothing");
                            if (response.body() != null) {
                                response.body().close();
                            }
                        } else if (response.body() != null) {
                            Log.v(TAG_ANONYMOUS, "fetching splash image");
                            // The new image overwrites splash.png in the app's external files
                            // folder before the splash view is told that it changed.
                            String imagePath = JalsaNoApplication.Companion.getAppContext().getExternalFilesDir(FileLogManager.APP_FOLDER_NAME.toString()).getPath() + "/splash.png";
                            MediaUtils.fromBytesToFile(response.body().bytes(), imagePath);
                            SplashImageView.onSplashImageChanged();
                        }
                    } else {
                        Log.e(TAG_ANONYMOUS, "error while downloading branding image: " + response.errorBody().string());
                    }
                } catch (IOException e) {
                    Log.e(TAG_ANONYMOUS, "exception parsing when trying read branding image: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Log.e(TAG_ANONYMOUS, "onFailure when trying get branding image: " + t.getMessage() + ", url: " + call.request().url());
            }
        };

        Call<ResponseBody> responseBodyCall = API.getApi(context, eventBus).getBrandingImage();
        responseBodyCall.enqueue(callback);
    }

    /**
     * Starts the reserved download for the media identifier in json and writes it to
     * TARGET_FILE_PATH. Progress is subscribed only for full-size requests.
     */
    public void fetchMedia(final JSONObject json, @Nullable final ArchiverResponse archiverResponse) {
        final String mediaId = json.optString(MEDIA_IDENTIFIER, "");
        try {
            boolean isFullSize = json.optBoolean(FULL_SIZE, false);
            if (isFullSize) {
                // PROGRESS_CALLBACK must hold an Observer object. If it is absent or of another
                // type, the exception is printed and the download goes on without progress
                // updates.
                Observer callback = (Observer) json.get(PROGRESS_CALLBACK);
                String regex = mediaId;
                eventBus.createObservable(mediaId).
                        filteredObservable(ProgressEvent.class, regex)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Callback<ResponseBody> callback = new Callback<ResponseBody>() {

            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        String targetFilePath = json.optString(TARGET_FILE_PATH);
                        // Writing the body moves to a thread-pool task, which calls onTaskFinished
                        // to free the slot, so on this path the slot stays held.
                        DownloadMediaAsyncTask downloadMediaAsyncTask = new DownloadMediaAsyncTask(targetFilePath, eventBus, json, mediaId, MediaModel.this);
                        if (archiverResponse != null) {
                            downloadMediaAsyncTask.setArchiverResponse(archiverResponse);
                        }

                        downloadMediaAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
                    } else {
                        // Error paths free the download slot here, because no task will run to do
                        // it.
                        downloadingItem = null;
                        String errorDescription = "error code = " + response.code();
                        if (response.errorBody() != null) {
                            errorDescription += ", " + response.errorBody().string();
                        }
                        Log.e(TAG_ANONYMOUS, "error while downloading IM media: " + errorDescription);
                        eventBus.onError(new Exception("error while downloading IM media:" + errorDescription), mediaId);
                    }
                } catch (IOException e) {
                    downloadingItem = null;
                    Log.e(TAG_ANONYMOUS, "exception parsing when trying read IM media: " + e.getMessage());
                    eventBus.onError(new Exception("error while downloading IM media"), mediaId);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Log.e(TAG_ANONYMOUS, "onFailure when trying get IM media: " + t.getMessage() + ", url: " + call.request().url());
                // cancelDownloadingRequest leaves the cancelled call in the slot, which is how a
                // cancel is told apart from a network failure.
                eventBus.onError((downloadingItem != null && downloadingItem.second.isCanceled()) ? new CancelRequestException() : t, mediaId);
                downloadingItem = null;
            }
        };

        String targetFilePath = json.optString(TARGET_FILE_PATH);
        long fileLength = 0;
        File targetFile = new File(targetFilePath);
        if (targetFile.exists()) {
            fileLength = targetFile.length();
            Log.v(TAG, "file length: " + fileLength);
        }
        // Requests only the bytes not yet on disk: a 4096-byte partial file gives "bytes=4096-",
        // and a missing file gives "bytes=0-".
        String rangeStart = "bytes=" + fileLength + "-";
        // The request starts only from a reserved, not yet started slot. With no reservation, or
        // with a download already running, the caller gets a CancelRequestException instead.
        if (downloadingItem != null && downloadingItem.second == null) {
            Call<ResponseBody> mediaCall = API.getApi(context, eventBus).
                    downloadMedia(rangeStart, mediaId, json.optString(MEDIA_KEY), json.optBoolean(FULL_SIZE));
            //noinspection SuspiciousNameCombination
            downloadingItem = new Pair<>(mediaId, mediaCall);
            mediaCall.enqueue(callback);
        } else {
            eventBus.onError(new CancelRequestException(), mediaId);
        }
    }

    /**
     * Reserves the single download slot; refused for an empty identifier or when the slot is
     * already taken.
     */
    void addDummyDownloadCall(String mediaId) {
        if (!mediaId.equals("") && downloadingItem == null) {
            //noinspection SuspiciousNameCombination
            downloadingItem = new Pair<>(mediaId, null);
        } else {
            Log.e(TAG, "error, can't add dummy download call for media_identifier " + mediaId + " probably there is downloading item");
        }
    }

    /**
     * Reservations count here too, not only running uploads.
     */
    public int getNumUploadingItems() {
        return uploadingItemsMap.size();
    }

    /**
     * -1 is what addDummyCall passes for an absent msg_id, so it is refused, as is a second
     * reservation for the same id.
     */
    void addDummyUploadCall(long mediaId) {
        if (mediaId != -1 && !uploadingItemsMap.containsKey(mediaId)) {
            uploadingItemsMap.put(mediaId, null);
        } else {
            Log.e(TAG, "error, can't add dummy upload call. mediaId " + mediaId + " probably exist");
        }
    }

    /**
     * Frees the slot only when it belongs to mediaId; any call it holds is dropped without being
     * cancelled.
     */
    void removeDummyDownloadCall(String mediaId) {
        if (downloadingItem != null && downloadingItem.first.equals(mediaId)) {
            downloadingItem = null;
        } else {
            Log.e(TAG, "error, can't remove dummy download call for mediaId " + mediaId + " probably there is downloading item");
        }
    }

    public boolean isAnyItemDownloading() {
        return downloadingItem != null;
    }

    public boolean isItemDownloading(String mediaId) {
        //noinspection SimplifiableIfStatement
        if (downloadingItem != null && downloadingItem.first.equals(mediaId))
            return true;
        else
            return false;
    }

    public boolean isItemUploading (long mediaId) {
        return uploadingItemsMap.containsKey(mediaId);
    }

    void removeDummyUploadCall(long mediaId) {
        if (mediaId != -1 && uploadingItemsMap.containsKey(mediaId)) {
            uploadingItemsMap.remove(mediaId);
        } else {
            Log.e(TAG, "error, can't remove dummy upload call. mediaId " + mediaId + " probably doesn't exist");
        }
    }

    /**
     * Callback from DownloadMediaAsyncTask through DownloadTaskResponse; it frees the download
     * slot for the next reservation.
     */
    @Override
    public void onTaskFinished() {
        downloadingItem = null;
    }

    /**
     * Undoes addDummyCall with the same key preference and the same defaults.
     */
    public void removeDummyCall(Map<ERemoteActions.ERemoteActionType, JSONObject> data) {
        try {
            if (data.containsKey(ERemoteActions.ERemoteActionType.UPLOAD_MEDIA)) {
                removeDummyUploadCall(data.get(ERemoteActions.ERemoteActionType.UPLOAD_MEDIA).optLong(MSG_ID, -1));
            } else if (data.containsKey(ERemoteActions.ERemoteActionType.GET_MEDIA)) {
                removeDummyDownloadCall(data.get(ERemoteActions.ERemoteActionType.GET_MEDIA).optString(MEDIA_IDENTIFIER, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the reserved upload for msg_id as a multipart request. Unlike fetchMedia, it
     * subscribes progress whatever the size.
     */
    public void uploadMedia(final JSONObject data, final ArchiverResponse archiverResponse) {
        final long msgId = data.optLong(MSG_ID, -1);
        final String mediaId = data.optString(MEDIA_IDENTIFIER, "");
        try {
            Observer callback = (Observer) data.get(PROGRESS_CALLBACK);
            String regex = mediaId;
            eventBus.createObservable(mediaId).
                    filteredObservable(ProgressEvent.class, regex)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // get last chat partner
        long receiverId = sharedPreferences.getLong("last_chat_receiver_id", 0);
        final File file = new File(data.optString(SRC_FILE_PATH));
        Log.v(TAG, "file uploading.. media_identifier = " + mediaId + ", msg_id = " + msgId);
        // The MIME type joins FILE_TYPE and the file's extension, so a type of "image" with an
        // extension of jpg gives "image/jpg".
        String fileType = data.optString(FILE_TYPE) + "/" + MediaUtils.getFileExtension(file);
        UploadProgressRequestBody requestFile = new UploadProgressRequestBody(mediaId, fileType, file, new ProgressListener() {
            @Override
            public void update(String identifier, long bytesRead, long contentLength, boolean done) {
                // Progress events are posted only before the end; completion is signalled by
                // onComplete in the response callback, not here.
                if (!done) {
                    eventBus.post(new ProgressEvent(identifier, contentLength, bytesRead), identifier);
                } else {
                    Log.v(TAG,"progress upload done: bytesRead=" + bytesRead + ", content-length=" + contentLength + ", identifier=" + identifier);
                }
            }
        });

        // The server receives the file under the form field "file", with its own file name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        Log.v(TAG, "Uploading media.... path:" + file.getAbsolutePath());

        Callback<JsonElement> callback = new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                // The entry is removed first, here and in onFailure, so a finished upload never
                // keeps its msg_id in the map.
                uploadingItemsMap.remove(msgId);
                if (response.isSuccessful() && response.body() != null) {
                    eventBus.onComplete(mediaId);
                    // The result reaches archiverResponse only when the server returned a
                    // media_key.
                    if(archiverResponse != null && response.body().getAsJsonObject().get(MEDIA_KEY) != null){
                        // The answer goes to the message it was uploaded for
                        response.body().getAsJsonObject().addProperty(MSG_ID, String.valueOf(msgId));
                        archiverResponse.onProcessSuccess(response.body().getAsJsonObject());
                    }
                } else {
                    String errorDescription = "error while uploading Media for msg_id " + msgId + ": statusCode=" + response.code() + " ";
                    try {
                        errorDescription += response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG_ANONYMOUS, errorDescription);
                    eventBus.onError(new Exception(errorDescription), mediaId);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable t) {
                Log.e(TAG_ANONYMOUS, "onFailure when trying upload media for msg_id " + msgId + ": " + t.getMessage() + ", url: " + call.request().url());
                t.printStackTrace();
                uploadingItemsMap.remove(msgId);
                // The cancel methods cancel the call, so isCanceled separates a cancel from a
                // network failure.
                eventBus.onError(call.isCanceled() ? new CancelRequestException() : t, mediaId);
            }
        };

        // An empty identifier is only logged; no error is posted on the bus.
        if (!mediaId.equals("")) {
            // The reservation from addDummyUploadCall is replaced by the live call so the cancel
            // methods can reach it. Without a reservation, the caller gets a
            // CancelRequestException.
            if (uploadingItemsMap.containsKey(msgId)) {
                Call<JsonElement> mediaCall = API.getApi(context, eventBus).
                        uploadMedia(file.getAbsolutePath(), receiverId, body);
                uploadingItemsMap.put(msgId, mediaCall);
                mediaCall.enqueue(callback);
            } else {
                eventBus.onError(new CancelRequestException(), mediaId);
            }
        } else {
            Log.e(TAG, "missing media id");
        }
    }

}
