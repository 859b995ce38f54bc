/*
 * Wraps an OkHttp response body so that each read reports the running byte count to a
 * ProgressListener under a fixed identifier. The count starts from the value given to the
 * constructor. The counting source is made on the first source() call and reused after that.
 * Content type and length come straight from the wrapped body.
 */
package com.JalsaNo.Main.ArchiverPackage;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class DownloadProgressResponseBody extends ResponseBody {
    private final String TAG = "PTT " + getClass().getCanonicalName();
    private ResponseBody responseBody;
    private ProgressListener progressListener;
    private BufferedSource bufferedSource;
    private String id;
    private long totalBytesRead;

    /**
     * totalBytesRead seeds the running count, so a resumed download can count on from the bytes it
     * already holds instead of from zero.
     */
    @SuppressWarnings("unused")
    public DownloadProgressResponseBody(String id, ResponseBody responseBody, ProgressListener progressListener, long totalBytesRead) {
        this.id = id;
        this.responseBody = responseBody;
        this.progressListener = progressListener;
        this.totalBytesRead = totalBytesRead;
    }

    private Source source(final Source source) {
        return new ForwardingSource(source) {

            @Override
            public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);

                try {
                    // -1 marks the end of the stream; it is not added to the count, and the same
                    // call reports done=true.
                    if (bytesRead != -1) {
                        totalBytesRead += bytesRead;
                    }

                    if (progressListener != null) {
                        progressListener.update(id, totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    }
                } catch (Exception e) {
                    // Listener errors are only printed, so the read still hands its bytes to the
                    // consumer.
                    e.printStackTrace();
                }

                return bytesRead;
            }
        };
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public BufferedSource source() {
        // Built only once, so bytes pass through a single counting wrapper and repeated calls
        // return the same buffered source.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }
}
