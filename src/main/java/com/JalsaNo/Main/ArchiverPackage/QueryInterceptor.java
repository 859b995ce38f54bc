package com.JalsaNo.Main.ArchiverPackage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the archiver token (pref archiver_token, written by Authorization) as the api_key query
 * parameter of every archiver request that does not carry one yet. The token requests under
 * /auth/ are sent without it.
 */
public class QueryInterceptor implements Interceptor {
    private static final String API_KEY = "api_key";
    private final SharedPreferences sharedPreferences;

    public QueryInterceptor(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String token = sharedPreferences.getString("archiver_token", "");
        HttpUrl url = request.url();
        if (token != null && !token.isEmpty() && url.queryParameter(API_KEY) == null && !url.encodedPath().startsWith("/auth/")) {
            request = request.newBuilder()
                    .url(url.newBuilder().addQueryParameter(API_KEY, token).build())
                    .build();
        }
        return chain.proceed(request);
    }
}
