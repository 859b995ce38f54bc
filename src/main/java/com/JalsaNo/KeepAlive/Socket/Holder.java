package com.JalsaNo.KeepAlive.Socket;

/**
 * A value that can go on the keep-alive socket as one frame: SessionWriter sends toBytes()
 * behind its byte count. getSize() is the holder's own measure of the value (for StringHolder,
 * characters), not necessarily the number of bytes.
 */
public interface Holder<T> {

    T getValue();

    byte[] toBytes();

    int getSize();
}
