package com.JalsaNo.KeepAlive.Socket;

import com.JalsaNo.KeepAlive.DeviceTokenMessage;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes framed messages to the keep-alive socket. A frame is the payload's byte count as a
 * 4-byte big-endian int followed by the payload; strings are UTF-8. SessionReader reads the same
 * frames.
 */
public class SessionWriter {

    private final DataOutputStream out;

    public SessionWriter(OutputStream outputStream) {
        out = new DataOutputStream(outputStream);
    }

    /**
     * Sends the message as one frame holding its JSON text.
     */
    public void writeMessage(DeviceTokenMessage message) throws IOException {
        write(new StringHolder(message.toJson(), 0, false));
    }

    public synchronized void write(Holder<?> holder) throws IOException {
        byte[] payload = holder.toBytes();
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }
}
