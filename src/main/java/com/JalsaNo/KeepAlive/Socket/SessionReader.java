package com.JalsaNo.KeepAlive.Socket;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the frames SessionWriter writes (a 4-byte big-endian byte count, then the payload) from
 * the keep-alive socket, and gives each back as a UTF-8 string.
 */
public class SessionReader {

    /** A longer frame means the stream is out of step; it is refused rather than allocated. */
    private static final int MAX_FRAME_BYTES = 1024 * 1024;

    private final DataInputStream in;
    private volatile boolean accepting = true;

    public SessionReader(InputStream inputStream) {
        in = new DataInputStream(inputStream);
    }

    /**
     * After this, readStringMessage returns null without reading.
     */
    public void stopAcceptingMessages() {
        accepting = false;
    }

    /**
     * The next message, or null once stopAcceptingMessages was called or when the peer closed the
     * stream between two frames. A stream that ends inside a frame, or a negative or oversized
     * length, throws IOException.
     */
    public String readStringMessage() throws IOException {
        if (!accepting) {
            return null;
        }
        int length;
        try {
            length = in.readInt();
        } catch (EOFException e) {
            return null;
        }
        if (length < 0 || length > MAX_FRAME_BYTES) {
            throw new IOException("Bad frame length " + length);
        }
        byte[] payload = new byte[length];
        in.readFully(payload);
        return new String(payload, StandardCharsets.UTF_8);
    }
}
