/*
 * Stand-in for the TCP keep-alive ("waker") peer of the PTT service, written for this project.
 * TCPKeekAliveService connects to it at the address the core hands over (keepAlive in
 * stubs/mt_core/server.json, on 127.0.0.1), sends its user id and answers the peer's pings.
 */
package keepalive;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The keep-alive peer. A client opens with its user id (8 bytes, big-endian). A ping is one byte,
 * "k", which a client without push echoes; with push, the peer asks "ka" (answered "p") and sends
 * "p", and the client answers with its device token once, as a frame (a 4-byte length, then
 * JSON). Anything else the client writes ("ab" from its keep-alive alarm) is recorded as it comes.
 */
public final class KeepAlivePeer {
    private final ServerSocket server;
    private final List<Long> ids = new ArrayList<>();
    private final List<String> heard = new ArrayList<>();
    private Socket client;
    private int connections;

    private KeepAlivePeer(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "keep-alive peer");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts on 127.0.0.1 at the keepAlive port of the PTT server's data (mtcore/server.json). */
    public static KeepAlivePeer start() throws IOException {
        try (InputStream in = KeepAlivePeer.class.getResourceAsStream("/mtcore/server.json")) {
            if (in == null)
                throw new IOException("no mtcore/server.json on the class path");
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return new KeepAlivePeer(data.getJSONObject("keepAlive").getInt("port"));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    public void stop() throws IOException {
        drop();
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                DataInputStream in = new DataInputStream(s.getInputStream());
                long id = in.readLong();
                synchronized (this) {
                    client = s;
                    connections++;
                    ids.add(id);
                    notifyAll();
                }
                read(s, in);
            } catch (IOException e) {
                // the client went away, or the peer stopped
            }
        }
    }

    /** Records what the client writes until it or the peer closes the connection. */
    private void read(Socket s, DataInputStream in) throws IOException {
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            String got = new String(buf, 0, n, StandardCharsets.ISO_8859_1);
            if (n > 4 && buf[0] == 0) { // a frame: length, then JSON
                got = new String(buf, 4, n - 4, StandardCharsets.UTF_8);
            }
            synchronized (this) {
                heard.add(got);
                notifyAll();
            }
        }
        synchronized (this) {
            if (client == s)
                client = null;
            notifyAll();
        }
    }

    private synchronized void send(String bytes) throws IOException {
        if (client == null)
            throw new IOException("no client connected");
        OutputStream out = client.getOutputStream();
        out.write(bytes.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /** A ping to a client without push; it echoes "k". */
    public void ping() throws IOException {
        send("k");
    }

    /** The push handshake: "ka", then "p", after which the client sends its device token. */
    public void pushHandshake() throws IOException, InterruptedException {
        send("ka");
        waitFor("p", 5000);
        send("p");
    }

    /** Closes the client's connection, as a dropped network would. */
    public void drop() throws IOException {
        Socket s;
        synchronized (this) {
            s = client;
            client = null;
        }
        if (s != null)
            s.close();
    }

    /** Waits until the client has written text (or a frame containing it); false on time-out. */
    public boolean waitFor(String text, long millis) throws InterruptedException {
        return await(() -> heard.stream().anyMatch(h -> h.contains(text)), millis);
    }

    /** Waits until a client is connected; false on time-out. */
    public boolean waitForClient(long millis) throws InterruptedException {
        return await(() -> client != null, millis);
    }

    private synchronized boolean await(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                return false;
            wait(left);
        }
        return true;
    }

    public synchronized boolean connected() {
        return client != null;
    }

    public synchronized int connections() {
        return connections;
    }

    /** The user ids the clients opened with, oldest first. */
    public synchronized List<Long> ids() {
        return new ArrayList<>(ids);
    }

    /** What the clients wrote after their ids, oldest first. */
    public synchronized List<String> heard() {
        return new ArrayList<>(heard);
    }
}
