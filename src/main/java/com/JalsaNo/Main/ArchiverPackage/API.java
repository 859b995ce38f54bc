/*
 * Keeps one process-wide Retrofit client for the archiver server, built lazily from a static base
 * address. setBaseUrl and changeAPIProtocol rewrite the address and drop the cached client, so the
 * next getApi call rebuilds it against the new address. The OkHttp disk cache is created once and
 * reused across rebuilds. getApi needs an address to be set first, because Retrofit rejects an
 * empty base URL. The mutating methods are synchronized on the class, while getBaseUrl,
 * isApiAvailable and testUrl read or write the fields without that lock.
 */
package com.JalsaNo.Main.ArchiverPackage;

import android.content.Context;

import com.JalsaNo.Main.ArchiverPackage.Model.ApplicationInformation;
import com.JalsaNo.Main.ArchiverPackage.Model.ClientInfo;
import com.JalsaNo.Main.ArchiverPackage.Model.IMMessage;
import com.JalsaNo.Main.ArchiverPackage.Model.Token;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

@SuppressWarnings("NullableProblems")
public class API {

    /**
     * Cached service; null means the next getApi call must build a new client.
     */
    private static ArchiverAPI api = null;
    /**
     * Empty means no server address is known yet, which is exactly what isApiAvailable tests.
     */
    private static String base_url = "";
    private static final long CACHE_SIZE_BYTES = 10 * 1024 * 1024;
    /**
     * Set by addressHasChanged: it turns false once a caller supplies an address with its own
     * scheme, and that then stops changeAPIProtocol from rewriting it.
     */
    private static boolean allowChangeUrl = true;
    private static Cache cache = null;

    private static boolean addressHasChanged(@NotNull String url) {
        if (url.startsWith("http")) {
            allowChangeUrl = false;
            return !base_url.equals(url);
        } else {
            allowChangeUrl = true;
            return !base_url.contains(url);
        }
    }

    public static synchronized void changeAPIProtocol() {
        if (allowChangeUrl) {
            // Dropping the client here makes getApi rebuild it with whatever address this method
            // leaves, even when that address stays the same.
            api = null;
            if (base_url.startsWith("https")) {
                // A secure address stays secure: the token request carries the password in its path.
                return;
            } else if (base_url.startsWith("http")) {
                base_url = base_url.replace("http", "https");
            } else {
                return;
            }
        }
    }

    public interface ArchiverAPI {

        /**
         * no-cache makes OkHttp send these requests to the server rather than answer them from the
         * disk cache; endpoints without it, such as getKeys and getBrandingImage, can go through
         * the shared cache.
         */
        @Headers("Cache-Control: no-cache")
        @Multipart
        @POST("/uploadMedia")
        Call<JsonElement> uploadMedia(
                @Header("file-path") String path,
                @Query("receiver_id") long receiverId,
                @Part MultipartBody.Part file
        );

        /**
         * Streaming leaves the body unbuffered so the caller can write it to disk as it arrives;
         * the Range header lets a partial file resume from its current length.
         */
        @Streaming
        @Headers("Cache-Control: no-cache")
        @GET("/downloadMedia")
        Call<ResponseBody> downloadMedia(
                @Header("Range") String range,
                @Header("identifier") String identifier,
                @Query("media_key") String media_key,
                @Query("full_size") boolean full_size
        );

        @Headers("Cache-Control: no-cache")
        @GET("/getApplicationList")
        Call<ApplicationInformation> getAppInfo(
                @Query("api_key") String apiKey,
                @Query("type") int type
        );

        @Headers("Cache-Control: no-cache")
        @GET("/getClientInfo")
        Call<ClientInfo> getClientInfo();

        @Headers("Cache-Control: no-cache")
        @GET("/auth/{imsi}")
        Call<Token> getUserToken(
                @Path("imsi") String imsi
        );

        /**
         * This overload authenticates with a SIP name and a password as path segments instead of a
         * single IMSI.
         */
        @Headers("Cache-Control: no-cache")
        @GET("/auth/{sip}/{password}")
        Call<Token> getUserToken(
                @Path("sip") String sip,
                @Path("password") String password
        );

        @GET("/getKeys")
        Call<ResponseBody> getKeys();

        @GET("/getMessagesByUserID")
        Call<List<IMMessage>> getMessagesByUserID(
                @Query("user_id") String userId,
                @Query("start_time") String startTimestamp,
                @Query("end_time") String endTimestamp
        );

        @DELETE("/deleteChat")
        Call<ResponseBody> deleteChat(
                @Query("sender_id") long sender_id,
                @Query("receiver_id") long receiver_id
        );

        /**
         * This overload sends only the sender filter, with no receiver_id.
         */
        @DELETE("/deleteChat")
        Call<ResponseBody> deleteChat(
                @Query("sender_id") long sender_id
        );

        @GET("/getBrandingImage")
        Call<ResponseBody> getBrandingImage();
    }

    /**
     * Builds the client once and returns that same instance until setBaseUrl or changeAPIProtocol
     * clears it. The context and event bus passed on the building call are captured by the
     * interceptors, and later calls with other arguments get the existing client.
     */
    public static synchronized ArchiverAPI getApi(Context context, SimpleEventBus eventBus) {
        if (API.api == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The cache outlives client rebuilds, so every client shares one 10 MiB (10,485,760
            // byte) cache in the app cache directory.
            if (cache == null) {
                cache = new Cache(context.getCacheDir(), CACHE_SIZE_BYTES);
            }

            ProgressInterceptor progressInterceptor = new ProgressInterceptor(eventBus);
            // Application interceptors run in the order they are added, so QueryInterceptor sees
            // each request before ProgressInterceptor does.
            final OkHttpClient okHttpClient = builder
                    .cache(cache)
                    .addInterceptor(new QueryInterceptor(context))
                    .addInterceptor(progressInterceptor)
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(100, TimeUnit.SECONDS)
                    .build();

            // Lenient parsing lets Gson accept JSON that strict mode would reject.
            final Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(base_url)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();

            api = retrofit.create(ArchiverAPI.class);
        }

        return api;
    }

    public static String getBaseUrl() {
        return base_url;
    }

    public static boolean isApiAvailable() {
        return !base_url.equals("");
    }

    public static synchronized void setBaseUrl(String base_url) {
        // The check also updates allowChangeUrl, even when the address turns out unchanged.
        if (API.addressHasChanged(base_url)) {
            api = null;
            if (!base_url.startsWith("http")) {
                if (API.base_url.equals("") || API.base_url.startsWith("https://")) {
                    base_url = "https://" + base_url;
                } else if (API.base_url.startsWith("http://")) {
                    base_url = "http://" + base_url;
                } else {
                    return;
                }
            }
            API.base_url = base_url;
        }
    }

    public static boolean testUrl(@NotNull String url) {
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }

        HttpUrl httpURL = HttpUrl.parse(url);

        if (httpURL == null) {
            base_url = "";
            return false;
        } else {
            return true;
        }
    }
}
