package com.JalsaNo.Main.ArchiverPackage;

import androidx.annotation.NonNull;

import com.JalsaNo.Main.ArchiverPackage.Model.MediaModel;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reports the download progress of media requests, the ones that carry an "identifier" header,
 * as ProgressEvents on the event bus under that identifier. A resumed download (206) counts the
 * bytes from the start given in Content-Range.
 * <p>
 * The request is tagged with its Call, so whoever reads the body can tell a cancelled call from a
 * broken one.
 */
public class ProgressInterceptor implements Interceptor {
    private static final String IDENTIFIER_HEADER = "identifier";
    private final SimpleEventBus eventBus;

    public ProgressInterceptor(SimpleEventBus eventBus) {
        this.eventBus = eventBus;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        final String identifier = request.header(IDENTIFIER_HEADER);
        if (identifier == null) {
            return chain.proceed(request);
        }

        Request taggedRequest = request.newBuilder().tag(Call.class, chain.call()).build();
        Response response = chain.proceed(taggedRequest);
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            return response;
        }

        final long start = response.code() == 206 ? MediaModel.extractStartServerRange(response.header(MediaModel.CONTENT_RANGE)) : 0;
        ProgressListener listener = new ProgressListener() {
            @Override
            public void update(String id, long bytesRead, long contentLength, boolean done) {
                if (!done) {
                    long total = contentLength < 0 ? -1 : start + contentLength;
                    eventBus.post(new ProgressEvent(id, total, bytesRead), id);
                }
            }
        };
        return response.newBuilder()
                .request(taggedRequest)
                .body(new DownloadProgressResponseBody(identifier, body, listener, start))
                .build();
    }
}
