/*
 * Drives an app's sync with a remote archiver service through Retrofit calls and publishes the
 * results through LiveData. A caller passes a map from remote action type to JSON arguments to
 * startArchiver; start checks whether the cached token is stale or the user's identity changed,
 * and either asks Authorization for a new token first or dispatches each action at once through
 * fetchMethodsList. Authorization reports back through onAuthSucceed or onAuthFailure, and
 * failures with auto-refresh are retried after growing delays. Results land in four LiveData
 * holders, and media work is delegated to MediaModel. init must run before anything else, because
 * it creates the preferences, LiveData, event bus and models that every other method uses.
 */
package com.JalsaNo.Main.ArchiverPackage.ViewModel;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.JalsaNo.Main.ArchiverPackage.API;
import com.JalsaNo.Main.ArchiverPackage.ArchiverResponse;
import com.JalsaNo.Main.ArchiverPackage.ERemoteActions;
import com.JalsaNo.Main.ArchiverPackage.ErrorType;
import com.JalsaNo.Main.ArchiverPackage.Event;
import com.JalsaNo.Main.ArchiverPackage.Model.ApplicationInformation;
import com.JalsaNo.Main.ArchiverPackage.Model.Authorization;
import com.JalsaNo.Main.ArchiverPackage.Model.ClientInfo;
import com.JalsaNo.Main.ArchiverPackage.Model.IMMessage;
import com.JalsaNo.Main.ArchiverPackage.Model.MediaModel;
import com.JalsaNo.Main.ArchiverPackage.SimpleEventBus;
import com.JalsaNo.Main.DownloadService;
import com.JalsaNo.Main.MTBranding;
import com.JalsaNo.Main.MTService;
import com.JalsaNo.Main.JalsaNoMain;
import com.JalsaNo.Manager.FileLogManager;
import com.JalsaNo.Security.Crypt;
import com.JalsaNo.Security.UtilCrypt;
import com.JalsaNo.Util.Log;
import com.JalsaNo.kiosk.manager.AppManager;
import com.JalsaNo.permission.MTPermissionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the Authorization callback, so a token fetch started in start resumes the same action
 * map here once it finishes.
 */
public class ArchiverVM implements Authorization.IAuthResponse {
    /**
     * Static, so every instance reads and writes the same preferences once any instance has called
     * init.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * The next three fields are the identity that the last isNeedRefreshToken call saw;
     * isUserChangeCradentials compares the current preferences against them. Being static, they
     * are shared by all instances, and until the first check they hold these starting values.
     */
    private static String userSIPName = "default";
    private static String imsi = "";
    private static String site = "";
    private Application application;
    private final String TAG = "PTT " + getClass().getCanonicalName();
    private final String TAG_ANONYMOUS = "PTT " + getClass().getName();
    /**
     * Token age in minutes at or above which isNeedRefreshToken forces a new token.
     */
    private final int TIME_TO_REFRESH = 19; // minutes
    /**
     * JSON key that deleteChatIM reads for the chat id to delete.
     */
    public static final String CHAT_ID_TBD = "CHAT_ID_TBD";

    /**
     * The four LiveData holders stay null until init creates them, so the getters return null
     * before that.
     */
    private MutableLiveData<Event<ClientInfo>> clientInfo = null;
    private MutableLiveData<List<ApplicationInformation.AppList>> applicationInfo = null;
    private MutableLiveData<Event<ErrorType>> errorMessage;
    private MutableLiveData<Event<List<IMMessage>>> imMessage = null;

    private Authorization authorization;
    private MediaModel mediaModel;
    private SimpleEventBus eventBus;

    /**
     * Retry backoff bounds: each auto-refresh auth failure waits authDelayTime, then adds
     * TIME_INTERVAL, and retries stop once the delay reaches MAX_DELAY_TIME.
     */
    private final long MAX_DELAY_TIME = 30000; // 30 seconds
    private final long TIME_INTERVAL = 10000; // 10 seconds
    private long authDelayTime = 0;
    /**
     * Scratch copy of the kiosk whitelist built by fetchAppInfo and handed to AppManager.
     */
    private ArrayList<ApplicationInformation.AppList> applicatonWithWhitelist = new ArrayList<>();
    private ArrayList<ApplicationInformation.AppList> jsonLocal = new ArrayList<>();
    /**
     * Start of the time window, in epoch milliseconds, for the next IM message fetch;
     * fetchGetMessagesByUserID resets it to 1 after each request.
     */
    private long lastStartTime = 1l;

    public ArchiverVM(@NonNull Application application) {
        this.application = application;
    }

    /**
     * private method
     */

    private void fetchApk(String version) {

        // Starts the download only with storage permission; otherwise the new version is skipped
        // until a later client info response triggers it again.
        if (MTPermissionManager.INSTANCE.checkStoragePermission()) {
            Intent intent = new Intent(application, DownloadService.class);
            // The archiver token travels as the api_key query parameter, so the log line below
            // prints only the base path and not the full URL.
            String apkUrl = String.format("%s/downloadAPK?api_key=%s", API.getBaseUrl(), sharedPreferences.getString("archiver_token", ""));
            Log.v(TAG_ANONYMOUS, "start fetching apk in DownloadService class url: " + API.getBaseUrl() + "/downloadAPK");
            intent.setData(Uri.parse(apkUrl));
            // DownloadService receives the version with ".apk" appended, for example "2.1.0"
            // becomes "2.1.0.apk".
            intent.putExtra("version", version + ".apk");
            application.startService(intent);
        } else {
            Log.v(TAG_ANONYMOUS, "storage permission is missing");
        }
    }

    /**
     * Fetches the kiosk app whitelist and applies it to AppManager, to the stored kiosk_scure.json
     * file and to applicationInfo; remoteActionType decides whether a body is applied.
     */
    private void fetchAppInfo(ERemoteActions.ERemoteActionType remoteActionType) {

        Callback<ApplicationInformation> callback = new Callback<ApplicationInformation>() {

            @Override
            public void onResponse(Call<ApplicationInformation> call, Response<ApplicationInformation> response) {
                Log.v(TAG_ANONYMOUS, "app info response success = " + response.isSuccessful() + " networks Resposnsed " + response.raw().networkResponse());
                // The local list is emptied on every response, including 304, but AppManager and
                // applicationInfo only change on the paths below.
                applicatonWithWhitelist.clear();
                if (response.isSuccessful()) {
                    if (response.raw().networkResponse() != null) {
                        // 304 means the server list is unchanged, so AppManager and the stored
                        // file keep their previous contents.
                        if (response.raw().networkResponse().code() == 304) {
                            Log.v(TAG_ANONYMOUS, "app info not modified -> do nothing");
                            return;
                        }
                        // 204 means the server has no whitelist: AppManager is reset with an empty
                        // list, observers get null and the stored file is deleted.
                        if (response.raw().networkResponse().code() == 204) {
                            Log.v(TAG_ANONYMOUS, "app info not have any content -> do nothing");
                            applicatonWithWhitelist.clear();
                            AppManager.getInstance(application).init();
                            AppManager.getInstance(application).setApplicationListFromITO(applicatonWithWhitelist);
                            applicationInfo.setValue(null);
                            if (FileLogManager.getInstance() != null)
                                FileLogManager.getInstance().deleteFromInternaStorage(application, "kiosk_scure.json");
                            return;
                        }
                    }
                    ApplicationInformation applicationInformation = response.body();
                    // ALL_DATA always goes on to apply the result; BRANDING_APPLICATION_LIST goes
                    // on only with a body; any other action type leaves AppManager untouched.
                    if (remoteActionType == ERemoteActions.ERemoteActionType.ALL_DATA || (remoteActionType == ERemoteActions.ERemoteActionType.BRANDING_APPLICATION_LIST && applicationInformation != null)) {
                        // A non-empty list is handed to AppManager right away, before the null
                        // check below and the copy loop.
                        if (applicationInformation != null && !applicationInformation.whiteAppForKisokList.isEmpty()) {
                            AppManager.getInstance(application).setApplicationListFromITO(applicationInformation.whiteAppForKisokList);
                        }
                        // Reached only for ALL_DATA with no body, and treated the same as a 204:
                        // the whitelist is cleared and the stored file removed.
                        if (applicationInformation == null) {
                            applicatonWithWhitelist.clear();
                            AppManager.getInstance(application).init();
                            AppManager.getInstance(application).setApplicationListFromITO(applicatonWithWhitelist);
                            applicationInfo.setValue(null);
                            FileLogManager.getInstance().deleteFromInternaStorage(application, "kiosk_scure.json");
                            return;
                        }

                        Log.d("PTT", "app info Get Response + " + applicationInformation.whiteAppForKisokList + " type " + remoteActionType);

                        // Copies each entry into applicatonWithWhitelist, which is then set on
                        // AppManager before init is called on it.
                        for (int i = 0; i < applicationInformation.whiteAppForKisokList.size(); i++) {

                            Log.d(TAG_ANONYMOUS, "app info from customs apps: i " + i + " " + applicationInformation.whiteAppForKisokList.get(i).name + " " + applicationInformation.whiteAppForKisokList.get(i).packageName);
                            applicatonWithWhitelist.add(applicationInformation.whiteAppForKisokList.get(i));
                        }

                        AppManager.getInstance(application).setApplicationListFromITO(applicatonWithWhitelist);
                        AppManager.getInstance(application).init();
                        // The list's string form is passed to Crypt, and the file is written from
                        // what UtilCrypt.getData returns for the application.
                        Crypt crypt = new Crypt();
                        crypt.startEncrypt(application, applicationInformation.whiteAppForKisokList.toString());
                        FileLogManager.getInstance().writeFileOnInternalStorage(application, "kiosk_scure.json", UtilCrypt.getData(application).toString());
                        applicationInfo.setValue(applicationInformation.whiteAppForKisokList);
                    }
                } else {
                    // Any non-2xx status, like a transport failure below, is reported to observers
                    // as CLIENT_INFO_ERROR.
                    errorMessage.setValue(new Event<ErrorType>(ErrorType.CLIENT_INFO_ERROR));
                    Log.v(TAG_ANONYMOUS, "app info  onFailure when fetching appInfo, client info error " + errorMessage);
                }
            }

            @Override
            public void onFailure(Call<ApplicationInformation> call, Throwable t) {
                Log.v(TAG_ANONYMOUS, "app info  onFailure when fetching appInfo, reason: " + t.getMessage());
                errorMessage.setValue(new Event<ErrorType>(ErrorType.CLIENT_INFO_ERROR));
            }
        };

        API.getApi(application, eventBus).getAppInfo(sharedPreferences.getString("archiver_token", ""), 0).enqueue(callback);
    }

    private void fetchBrandingImage() {
        if (MTPermissionManager.INSTANCE.checkStoragePermission() && MTBranding.allowBranding)
            mediaModel.fetchBrandingImage();
    }

    /**
     * Fetches client info and acts on it according to the action type, so one endpoint serves the
     * version check, the branding info and the full refresh.
     */
    private void fetchClientInfo(ERemoteActions.ERemoteActionType remoteActionType) {

        Callback<ClientInfo> callback = new Callback<ClientInfo>() {

            @Override
            public void onResponse(Call<ClientInfo> call, Response<ClientInfo> response) {
                Log.v(TAG_ANONYMOUS, "client info response success = " + response.isSuccessful() + " type " + remoteActionType);
                if (response.isSuccessful()) {
                    if (response.raw().networkResponse() != null) {
                        if (response.raw().networkResponse().code() == 304) {
                            Log.v(TAG_ANONYMOUS, "client info not modified -> do nothing");
                            return;
                        }
                    }
                    Log.v(TAG_ANONYMOUS, "client info response success = " + response.isSuccessful());
                    ClientInfo clientInfoResponse = response.body();
                    if (clientInfoResponse == null) {
                        Log.v(TAG_ANONYMOUS, "client info has no body -> do nothing");
                        return;
                    }
                    // BRANDING_ANDROID_VERSION only checks for a newer APK and publishes nothing
                    // to clientInfo.
                    if (remoteActionType == ERemoteActions.ERemoteActionType.BRANDING_ANDROID_VERSION) {
                        if (clientInfoResponse.latest_android_version != null && JalsaNoMain.isNewerVersion(clientInfoResponse.latest_android_version)) {
                            fetchApk(clientInfoResponse.latest_android_version);
                        }
                    } else if (remoteActionType == ERemoteActions.ERemoteActionType.ALL_DATA) {
                        // ALL_DATA applies the server address, the version check and both time
                        // windows before it publishes the response.
                        if (clientInfoResponse.fqdn != null) {
                            JalsaNoMain.changeFqdnIfNeed(clientInfoResponse.fqdn);
                        }
                        if (clientInfoResponse.latest_android_version != null && JalsaNoMain.isNewerVersion(clientInfoResponse.latest_android_version)) {
                            fetchApk(clientInfoResponse.latest_android_version);
                        }
                        // The server sends seconds, converted here to milliseconds; for example
                        // end_block_time 1,700,000,000 becomes 1,700,000,000,000 ms and is acted
                        // on only if that moment is still in the future.
                        if (clientInfoResponse.end_block_time * 1000L > System.currentTimeMillis())
                            JalsaNoMain.handleBlockPttArchiverTime(clientInfoResponse.end_block_time * 1000L);
                        // The open-settings window uses the same seconds-to-milliseconds
                        // conversion and takes effect only if it ends in the future.
                        if (clientInfoResponse.open_settings_time * 1000L > System.currentTimeMillis())
                            JalsaNoMain.handleAllowSettingDeiveceArchiverTime(clientInfoResponse.open_settings_time * 1000L);
                        clientInfo.setValue(new Event<>(clientInfoResponse));
                    } else if (remoteActionType == ERemoteActions.ERemoteActionType.BRANDING_INFO) {
                        clientInfo.setValue(new Event<>(clientInfoResponse));
                    }
                } else {
                    errorMessage.setValue(new Event<ErrorType>(ErrorType.CLIENT_INFO_ERROR));
                }
            }

            @Override
            public void onFailure(Call<ClientInfo> call, Throwable t) {
                Log.v(TAG_ANONYMOUS, "onFailure when fetching clientInfo, reason: " + t.getMessage());
                errorMessage.setValue(new Event<ErrorType>(ErrorType.CLIENT_INFO_ERROR));
            }
        };

        API.getApi(application, eventBus).getClientInfo().enqueue(callback);
    }

    /**
     * Requests IM messages for the stored user between lastStartTime and now, and publishes them
     * to imMessage.
     */
    private void fetchGetMessagesByUserID(JSONObject jsonObject) {
        Callback<List<IMMessage>> callback = new Callback<List<IMMessage>>() {

            @Override
            public void onResponse(Call<List<IMMessage>> call, Response<List<IMMessage>> response) {
                Log.v(TAG_ANONYMOUS, "GetMessagesByUserID response success = " + response.isSuccessful() + ", code= " + response.code() + ", net call= " + response.raw().networkResponse());

                // 204 also counts as successful, so it is checked first; otherwise an empty body
                // would be published as a null list.
                if (response.code() == 204) return;

                if (response.isSuccessful()) {
                    List<IMMessage> imMessages = response.body();
                    imMessage.setValue(new Event(imMessages));
                } else {
                    errorMessage.setValue(new Event<ErrorType>(ErrorType.IM_MESSAGES));
                }
            }

            @Override
            public void onFailure(Call<List<IMMessage>> call, Throwable t) {
                Log.v(TAG_ANONYMOUS, "onFailure when fetching GetMessagesByUserID, reason: " + t.getMessage());
                errorMessage.setValue(new Event<ErrorType>(ErrorType.IM_MESSAGES));
            }
        };

        long startTime = lastStartTime;
        long endTime = System.currentTimeMillis();

        // Limits the window to 30 days, which is 2,592,000,000 ms. With the default lastStartTime
        // of 1 the window would span about the whole epoch, so it is clipped to now minus 30 days.
        if ((endTime - startTime) > 1000l * 3600l * 24l * 30l) {
            startTime = endTime - 1000l * 3600l * 24l * 30l;
        }
        // A missing userId is sent as "0".
        String userId = String.valueOf(sharedPreferences.getLong("userId", 0l));
        Log.v(TAG_ANONYMOUS, "fetch GetMessagesByUserID req");
        API.getApi(application, eventBus).getMessagesByUserID(userId, String.valueOf(startTime), String.valueOf(endTime)).enqueue(callback);
        // Resets the window start, so the next call falls back to the 30-day window unless
        // setTimesForIMMessagesApi sets a new start first.
        lastStartTime = 1;
    }

    private void fetchMedia(JSONObject jsonObject, @Nullable ArchiverResponse archiverResponse) {
        mediaModel.fetchMedia(jsonObject, archiverResponse);
    }

    /**
     * Dispatches each action in the map to its fetcher; the calls are enqueued, so responses can
     * arrive in any order.
     */
    private void fetchMethodsList(@Nullable ArchiverResponse archiverResponse, Map<ERemoteActions.ERemoteActionType, JSONObject> methodsList) {
        Log.d(TAG_ANONYMOUS, "fetchMethodsList() " + methodsList.entrySet());
        for (Map.Entry<ERemoteActions.ERemoteActionType, JSONObject> entry : methodsList.entrySet()) {
            switch (entry.getKey()) {
                // A full refresh covers client info, the branding image, the app whitelist and,
                // with IM permission, messages.
                case ALL_DATA:
                    fetchClientInfo(entry.getKey());
                    fetchBrandingImage();
                    fetchAppInfo(entry.getKey());

                    if (MTService.mIMPermissionAvailible) {
                        fetchGetMessagesByUserID(entry.getValue());
                    } else {
                        Log.v(TAG, "no license to send & receive IM");
                    }

                    break;
                case BRANDING_CLIENT_IMAGE:
                    fetchBrandingImage();
                    break;
                case BRANDING_INFO:
                // Both action types share fetchClientInfo, which tells them apart by the key it
                // receives.
                case BRANDING_ANDROID_VERSION:
                    fetchClientInfo(entry.getKey());
                    break;
                case GET_MEDIA:
                    fetchMedia(entry.getValue(), archiverResponse);
                    break;
                case UPLOAD_MEDIA:
                    uploadMedia(entry.getValue(), archiverResponse);
                    break;
                case BRANDING_APPLICATION_LIST:
                    Log.d(TAG_ANONYMOUS, "app info fetchMethodsList()");
                    if (methodsList.entrySet() != null) {
                        fetchAppInfo(entry.getKey());
                    }
                    break;
                case DELETE_IM:
                    deleteChatIM(entry.getValue());
                    break;
            }
        }
    }

    /**
     * Synchronized so that concurrent starts see and reset the token timestamp consistently. A
     * timestamp of 0 makes the elapsed time huge, so a cleared or never-set timestamp always
     * forces a refresh.
     */
    private synchronized boolean isNeedRefreshToken() {
        boolean isDifferentSettings = false;
        long lastTokenTimeFull = sharedPreferences.getLong("archiver_time_stamp_token", 0);
        long timePasial = System.currentTimeMillis() - lastTokenTimeFull;
        long minutePasial = TimeUnit.MILLISECONDS.toMinutes(timePasial);

        if (minutePasial >= TIME_TO_REFRESH) {
            // Resetting the stored timestamp to 0 keeps later checks demanding a refresh until the
            // token fetch stores a new time.
            sharedPreferences.edit().putLong("archiver_time_stamp_token", 0).apply();
            isDifferentSettings = true;
        } else if (isUserChangeCradentials()) {
            sharedPreferences.edit().putLong("archiver_time_stamp_token", 0).apply();
            isDifferentSettings = true;
        }
        // Records the current identity, which isUserChangeCradentials compares against on the next
        // call.
        userSIPName = sharedPreferences.getString("userName", "");
        imsi = JalsaNoMain.getImsiString();
        site = sharedPreferences.getString("ip", "");

        return isDifferentSettings;
    }

    private boolean isUserChangeCradentials() {
        // Because && binds tighter than ||, the IMSI comparison counts only when sign_in_with_imsi
        // is true, its default; a change of user name or site always counts.
        return !userSIPName.equals(sharedPreferences.getString("userName", "")) ||
                sharedPreferences.getBoolean("sign_in_with_imsi", true) &&
                !imsi.equals(JalsaNoMain.getImsiString()) ||
                !site.equals(sharedPreferences.getString("ip", ""));
    }

    /**
     * Does nothing when API.isApiAvailable is false, so no token fetch, callback or error event
     * happens in that case.
     */
    private void start(Map<ERemoteActions.ERemoteActionType, JSONObject> methodsList, @Nullable ArchiverResponse archiverResponse) {
        if (API.isApiAvailable()) {
            if (methodsList.containsKey(ERemoteActions.ERemoteActionType.UPLOAD_MEDIA) || methodsList.containsKey(ERemoteActions.ERemoteActionType.GET_MEDIA)) {
                // The dummy call added for media actions is removed again in onAuthFailure when
                // authorization gives up.
                mediaModel.addDummyCall(methodsList);
            }

            if (isNeedRefreshToken()) {
                // Pending delayed token fetches are cancelled and the backoff restarts at 0 before
                // a new fetch begins.
                authorization.cancelHandlerCallbacks();
                authDelayTime = 0;
                authorization.setCallback(this);
                authorization.fetchToken(archiverResponse, methodsList);
            } else {
                fetchMethodsList(archiverResponse, methodsList);
            }
        }
    }

    private void uploadMedia(JSONObject jsonObject, @Nullable ArchiverResponse archiverResponse) {
        mediaModel.uploadMedia(jsonObject, archiverResponse);
    }

    /**
     * public method
     */

    public void cancelAllMediaRequests() {
        mediaModel.cancelAllRequests();
    }

    public boolean cancelDownloadMediaRequest() {
        return mediaModel.cancelDownloadingRequest();
    }

    public boolean cancelUploadingMediaRequest(long tag) {
        return mediaModel.cancelUploadingRequest(tag);
    }

    /**
     * Deletes one chat or uses the user-only overload, depending on the JSON; the outcome is only
     * logged and never reaches errorMessage.
     */
    public void deleteChatIM(JSONObject jsonObject) {
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.v(TAG_ANONYMOUS, "deleteChatIM response success = " + response.isSuccessful() + ", code= " + response.code() + ", net call= " + response.raw().networkResponse());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG_ANONYMOUS, "onFailure when fetching deleteChatIM, reason: " + t.getMessage());
            }
        };

        long userId = sharedPreferences.getLong("userId", 0l);
        // With no stored userId, which reads as 0, no request is sent.
        if (userId != 0) {
            // A missing CHAT_ID_TBD key reads as -1 and selects the deleteChat overload that takes
            // only the user id.
            long chatId = jsonObject.optLong(CHAT_ID_TBD, -1);
            Call<ResponseBody> call;
            if (chatId != -1) {
                call = API.getApi(application, eventBus).deleteChat(userId, chatId);
            } else {
                call = API.getApi(application, eventBus).deleteChat(userId);
            }
            call.enqueue(callback);
        }
    }

    public MutableLiveData<List<ApplicationInformation.AppList>> getApplicationInfo() {
        return applicationInfo;
    }

    public MutableLiveData<Event<ClientInfo>> getClientInfo() {
        return clientInfo;
    }

    public MutableLiveData<Event<ErrorType>> getErrorMessage() {
        return errorMessage;
    }

    public MutableLiveData<Event<List<IMMessage>>> getImMessage() {
        return imMessage;
    }

    public long getLastStartTime() {
        return lastStartTime;
    }

    public int getNumUploadingItems() {
        return mediaModel.getNumUploadingItems();
    }

    /**
     * Must be called before start or any getter, because every other method depends on the objects
     * created here.
     */
    public void init() {
        sharedPreferences = application.getSharedPreferences("PTT_PREFS", Application.MODE_PRIVATE);
        clientInfo = new MutableLiveData<>();
        applicationInfo = new MutableLiveData<>();
        errorMessage = new MutableLiveData<>();
        imMessage = new MutableLiveData<>();

        // Authorization, MediaModel and every API call share this one event bus.
        eventBus = new SimpleEventBus();
        authorization = new Authorization(application, eventBus);
        mediaModel = new MediaModel(application, eventBus);
    }

    public boolean isAnyItemDownloading() {
        return mediaModel.isAnyItemDownloading();
    }

    public boolean isItemDownloading(String hash) {
        return mediaModel.isItemDownloading(hash);
    }

    public boolean isItemUploading(long tag) {
        return mediaModel.isItemUploading(tag);
    }

    @Override
    public void onAuthFailure(@Nullable ArchiverResponse archiverResponse, Map<ERemoteActions.ERemoteActionType, JSONObject> methodsList, boolean isAutoRefresh) {
        // Auto-refresh failures retry after 0, 10,000 and 20,000 ms; after the third retry the
        // delay is 30,000, which is not below MAX_DELAY_TIME, so the next failure goes to the
        // error branch.
        if (isAutoRefresh && authDelayTime < MAX_DELAY_TIME) {
            authorization.fetchTokenAfterDelay(authDelayTime, archiverResponse, methodsList);
            synchronized (this) {
                authDelayTime += TIME_INTERVAL;
            }
        } else {
            // Giving up resets the backoff, reports AUTHORIZE_ERROR, removes the dummy media call
            // added in start and notifies the caller's response, if any.
            authDelayTime = 0;
            errorMessage.setValue(new Event<>(ErrorType.AUTHORIZE_ERROR));
            mediaModel.removeDummyCall(methodsList);
            if (archiverResponse != null) {
                archiverResponse.onFailureProcess();
            }
        }
    }

    @Override
    public void onAuthSucceed(ArchiverResponse archiverResponse, Map<ERemoteActions.ERemoteActionType, JSONObject> methodsList) {
        // Success resets the backoff so that a later failure starts again from no delay.
        authDelayTime = 0;
        fetchMethodsList(archiverResponse, methodsList);
    }

    /**
     * Sets the start of the next IM fetch window; fetchGetMessagesByUserID clips it to 30 days and
     * then resets it to 1.
     */
    public void setTimesForIMMessagesApi(long lastStartTime) {
        this.lastStartTime = lastStartTime;
    }

    /**
     * Starts without a response object, so media results and auth failures are not reported back
     * to a caller.
     */
    public void startArchiver(Map<ERemoteActions.ERemoteActionType, JSONObject> methodsList) {
        start(methodsList, null);
    }

    public void startArchiver(Map<ERemoteActions.ERemoteActionType, JSONObject> methodsList, @NonNull ArchiverResponse archiverResponse) {
        start(methodsList, archiverResponse);
    }

    /**
     * ArchiverResponse in media-transfer terms. A success result that is a Gson JSON object (the
     * upload answer) is handed on as an org.json JSONObject; other results are handed on as they
     * are.
     */
    public static abstract class ArchiverResult implements ArchiverResponse {

        public abstract void onDownloadCompleted(@Nullable Object... result);

        public abstract void onDownloadCanceled(@Nullable Object canceledObj);

        public abstract void onDownloadFailure(@Nullable Object failure);

        public abstract void onProgressDetected(@Nullable Object progressPrecent);

        @Override
        public void onProcessSuccess(Object result) {
            // If the Gson object cannot be parsed as org.json, the exception is printed and the
            // original Gson object is passed on unchanged.
            if (result instanceof com.google.gson.JsonObject) {
                try {
                    result = new JSONObject(result.toString());
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
            onDownloadCompleted(result);
        }

        @Override
        public void onFailureProcess() {
            // Failures carry no detail, so subclasses always receive null here.
            onDownloadFailure(null);
        }

        @Override
        public void onProcessCanceled(Object canceledObj) {
            onDownloadCanceled(canceledObj);
        }

        @Override
        public void onProcessProgress(Object progressPercent) {
            onProgressDetected(progressPercent);
        }
    }
}
