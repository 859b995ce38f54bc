/*
 * Streams a file into the request in 8 KB reads and counts the bytes as they are written so a
 * listener can follow the upload. The total comes from file.length(), the same value contentLength
 * gives, so the file is expected to keep its size while it is sent.
 */
package com.JalsaNo.Main.ArchiverPackage;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Multipart file body of a media upload that reports its progress to a ProgressListener: once
 * for each whole percent sent, and a last time with done set.
 */
public class UploadProgressRequestBody extends RequestBody {
    private static final long SEGMENT_SIZE = 8 * 1024;
    private final String mediaId;
    private final String mimeType;
    private final File file;
    private final ProgressListener progressListener;

    public UploadProgressRequestBody(String mediaId, String mimeType, File file, ProgressListener progressListener) {
        this.mediaId = mediaId;
        this.mimeType = mimeType;
        this.file = file;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        // MediaType.parse gives null for a string it cannot parse, and the body then has no
        // content type.
        return MediaType.parse(mimeType);
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(@NonNull BufferedSink sink) throws IOException {
        long total = contentLength();
        long uploaded = 0;
        int lastPercent = -1;
        Buffer buffer = new Buffer();
        try (Source source = Okio.source(file)) {
            long read;
            while ((read = source.read(buffer, SEGMENT_SIZE)) != -1) {
                sink.write(buffer, read);
                uploaded += read;
                // With total 20000, the reads give 40, 81 and then 100. An empty file is never
                // read, so only the final done update is sent.
                int percent = total > 0 ? (int) (uploaded * 100 / total) : 0;
                if (percent != lastPercent && progressListener != null) {
                    lastPercent = percent;
                    progressListener.update(mediaId, uploaded, total, false);
                }
            }
        }
        // The done update is sent after the source is closed, even when no bytes were read.
        if (progressListener != null) {
            progressListener.update(mediaId, uploaded, total, true);
        }
    }
}
