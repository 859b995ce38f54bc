/*
 * Gets the archiver token that QueryInterceptor adds to later requests, and hands the pending
 * action map back to the IAuthResponse callback together with the outcome. fetchToken picks
 * credentials from the prefs and enqueues the Retrofit call. On success it writes the token and
 * its timestamp before calling onAuthSucceed, and every failure goes through reportFailure.
 * fetchTokenAfterDelay posts the same fetch on a main-looper Handler, and cancelHandlerCallbacks
 * removes those posts. With no callback set, outcomes are dropped, although a fetched token is
 * still stored.
 */
package com.JalsaNo.Main.ArchiverPackage.Model;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.JalsaNo.Main.ArchiverPackage.API;
import com.JalsaNo.Main.ArchiverPackage.ArchiverResponse;
import com.JalsaNo.Main.ArchiverPackage.ERemoteActions;
import com.JalsaNo.Main.ArchiverPackage.SimpleEventBus;
import com.JalsaNo.Main.JalsaNoMain;
import com.JalsaNo.Util.Log;

import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the archiver token: with the IMSI (/auth/{imsi}) when the user signs in with the IMSI
 * (pref sign_in_with_imsi), with the SIP user name and password (/auth/{sip}/{password})
 * otherwise. A token is stored in the prefs archiver_token and archiver_time_stamp_token, the
 * latter being the time it was fetched, and the callback then gets onAuthSucceed with the
 * pending actions.
 * <p>
 * A failure is reported with isAutoRefresh true when trying again may help (no answer, or a
 * server error) and false when the archiver refused the credentials or none are stored. A TLS
 * failure on a scheme-less archiver address switches it between https and http first.
 */
public class Authorization {
    private final String TAG = "PTT " + getClass().getCanonicalName();
    private final Application application;
    private final SimpleEventBus eventBus;
    private final SharedPreferences sharedPreferences;
    /**
     * Bound to the main looper, so delayed fetches start on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set after construction and read only when a fetch ends; while it is null, results reach no
     * one.
     */
    private IAuthResponse callback;

    public interface IAuthResponse {
        void onAuthFailure(@Nullable ArchiverResponse archiverResponse, Map<ERemoteActions.ERemoteActionType, JSONObject> methodsList, boolean isAutoRefresh);

        void onAuthSucceed(ArchiverResponse archiverResponse, Map<ERemoteActions.ERemoteActionType, JSONObject> methodsList);
    }

    public Authorization(Application application, SimpleEventBus eventBus) {
        this.application = application;
        this.eventBus = eventBus;
        this.sharedPreferences = application.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);
    }

    /**
     * Drops the delayed fetches not yet run.
     */
    public void cancelHandlerCallbacks() {
        // A null token matches every callback and message of this handler, so all pending delayed
        // fetches go. A call already enqueued on the network still reports.
        handler.removeCallbacksAndMessages(null);
    }

    public void setCallback(IAuthResponse callback) {
        this.callback = callback;
    }

    public void fetchTokenAfterDelay(long delayMillis, @Nullable final ArchiverResponse archiverResponse, final Map<ERemoteActions.ERemoteActionType, JSONObject> methodsList) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchToken(archiverResponse, methodsList);
            }
        }, delayMillis);
    }

    public void fetchToken(@Nullable final ArchiverResponse archiverResponse, final Map<ERemoteActions.ERemoteActionType, JSONObject> methodsList) {
        // A missing archiver address is reported with isAutoRefresh true, unlike missing
        // credentials below, which give false.
        if (!API.isApiAvailable()) {
            Log.e(TAG, "no archiver address, can't fetch token");
            reportFailure(archiverResponse, methodsList, true);
            return;
        }

        Call<Token> tokenCall;
        // The pref defaults to true, so when no choice is stored the IMSI path is taken.
        if (sharedPreferences.getBoolean("sign_in_with_imsi", true)) {
            String imsi = JalsaNoMain.getImsiString();
            if (imsi == null || imsi.isEmpty()) {
                Log.e(TAG, "no IMSI, can't fetch token");
                reportFailure(archiverResponse, methodsList, false);
                return;
            }
            tokenCall = API.getApi(application, eventBus).getUserToken(imsi);
        } else {
            // Missing prefs read as "", which the empty check below treats as absent.
            String userName = sharedPreferences.getString("userName", "");
            String password = sharedPreferences.getString("password", "");
            if (userName.isEmpty() || password.isEmpty()) {
                Log.e(TAG, "no user name or password, can't fetch token");
                reportFailure(archiverResponse, methodsList, false);
                return;
            }
            tokenCall = API.getApi(application, eventBus).getUserToken(userName, password);
        }

        tokenCall.enqueue(new Callback<Token>() {
            @Override
            public void onResponse(@NonNull Call<Token> call, @NonNull Response<Token> response) {
                Token token = response.body();
                // A 2xx answer with no body, or with a null or empty token field, counts as
                // refused.
                if (response.isSuccessful() && token != null && token.token != null && !token.token.isEmpty()) {
                    Log.v(TAG, "archiver token received");
                    // apply writes to disk later, but the in-memory prefs hold the token at once.
                    // QueryInterceptor reads the same PTT_PREFS file, so the next request already
                    // carries it.
                    sharedPreferences.edit()
                            .putString("archiver_token", token.token)
                            .putLong("archiver_time_stamp_token", System.currentTimeMillis())
                            .apply();
                    if (callback != null) {
                        callback.onAuthSucceed(archiverResponse, methodsList);
                    }
                } else {
                    Log.e(TAG, "archiver token refused, code = " + response.code());
                    // Only a 5xx code is retryable: 503 gives true, while 401 or 404 gives false.
                    reportFailure(archiverResponse, methodsList, response.code() >= 500);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Token> call, @NonNull Throwable t) {
                Log.e(TAG, "onFailure when fetching archiver token: " + t.getMessage());
                if (t instanceof SSLException) {
                    // The protocol is switched before the failure is reported, so a retry started
                    // from onAuthFailure already uses the other scheme.
                    API.changeAPIProtocol();
                }
                reportFailure(archiverResponse, methodsList, true);
            }
        });
    }

    private void reportFailure(@Nullable ArchiverResponse archiverResponse, Map<ERemoteActions.ERemoteActionType, JSONObject> methodsList, boolean isAutoRefresh) {
        // Every failure path ends here; without a callback the failure is dropped.
        if (callback != null) {
            callback.onAuthFailure(archiverResponse, methodsList, isAutoRefresh);
        }
    }
}
