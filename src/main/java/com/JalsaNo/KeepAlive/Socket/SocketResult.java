package com.JalsaNo.KeepAlive.Socket;

/**
 * The outcome of one exchange on the keep-alive socket: the bytes it brought back, empty when the
 * exchange returns nothing.
 */
public class SocketResult {

    private final byte[] data;

    public SocketResult(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public static SocketResult withEmptyData() {
        return new SocketResult(new byte[0]);
    }

    public byte[] getData() {
        return data;
    }
}
