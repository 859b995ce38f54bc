/*
 * Stand-in for the "Archiver", the HTTP server of the PTT service that keeps media, message
 * history, the organisation's branding and the kiosk application list, written for this project.
 * The app's Retrofit client (API.ArchiverAPI) talks to it; the core stand-in hands its address to
 * the app (the "archiver" address of stubs/mt_core/server.json, on 127.0.0.1). The same server is
 * the app's download site (/download, for the download_url setting). Its data is a plain
 * folder (stubs/archiver: archiver.json and the files it names); its users and groups are those of
 * the core stand-in's server.json.
 */
package archiver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The Archiver. A token comes from /auth/{sip}/{password} or /auth/{imsi} for the users its data
 * lists; every other request carries it as api_key. Client info, the application list and the
 * branding image answer 304 to a request that names their current ETag. The message history
 * answers 204 when the window holds none, and so does the application list when it is empty.
 * Uploaded media are kept in memory under a media_key and served back with Range.
 */
public final class Archiver {

    private final String folder;
    private final JSONObject data, ptt;
    private final HttpServer server;
    /** Token to the login it was given to. */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private final JSONArray messages;
    /** What the app asked, "METHOD path", oldest first. */
    private final List<String> requests = new ArrayList<>();
    private int nextMessageId;

    private Archiver(String folder, JSONObject data, JSONObject ptt) throws IOException, JSONException {
        this.folder = folder;
        this.data = data;
        this.ptt = ptt;
        // Message times in the data are minutes before the start of the stand-in.
        messages = data.optJSONArray("messages") == null ? new JSONArray() : data.getJSONArray("messages");
        long now = System.currentTimeMillis();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            m.put("timestamp", now - m.optLong("ageMinutes") * 60_000L);
            nextMessageId = Math.max(nextMessageId, m.getInt("message_id"));
        }
        int port = URI.create(ptt.getString("archiver")).getPort();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Reads archiver.json from the folder named by the system property archiver.data, or else from
     * archiver/ on the class path, and the PTT server's data (mtcore/server.json), and starts on
     * 127.0.0.1 at the port of the latter's "archiver" address.
     */
    public static Archiver start() throws IOException {
        String dir = System.getProperty("archiver.data");
        try {
            return new Archiver(dir, new JSONObject(text(open(dir, "archiver.json"))),
                    new JSONObject(text(Archiver.class.getResourceAsStream("/mtcore/server.json"))));
        } catch (JSONException e) {
            throw new IOException("bad data: " + e.getMessage(), e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests the app made so far, "METHOD path", oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The bytes uploaded under a media key, or null. */
    public synchronized byte[] media(String mediaKey) {
        return media.get(mediaKey);
    }

    /** The organisation changes its kiosk application list. */
    public synchronized void setApplications(JSONArray applications) throws JSONException {
        data.put("applications", applications);
    }

    /** Publishes a new app version: the client info names it, and /downloadAPK serves the "apk" file for it. */
    public synchronized void setLatestVersion(String version) throws JSONException {
        data.getJSONObject("clientInfo").put("latest_android_version", version);
    }

    /** Publishes a version code on the download site. */
    public synchronized void setDownloadVersion(int versionCode) throws JSONException {
        data.getJSONObject("downloadSite").put("versionCode", versionCode);
    }

    /** The download site's address, for the app's download_url setting. */
    public String downloadUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/download";
    }

    /** Keeps a file as if a member had uploaded it, and returns its media key. */
    public synchronized String putMedia(byte[] bytes) {
        String key = UUID.randomUUID().toString();
        media.put(key, bytes.clone());
        return key;
    }

    private static InputStream open(String dir, String name) throws IOException {
        InputStream in = dir != null ? new FileInputStream(dir + "/" + name) : Archiver.class.getResourceAsStream("/archiver/" + name);
        if (in == null)
            throw new IOException("no " + name + ": set -Darchiver.data or put archiver/ on the class path");
        return in;
    }

    private static byte[] bytes(InputStream in) throws IOException {
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }

    private static String text(InputStream in) throws IOException {
        return new String(bytes(in), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        Reply reply;
        synchronized (this) {
            requests.add(method + " " + path);
            try {
                reply = answer(ex, method, path, query);
            } catch (JSONException e) {
                reply = new Reply(500, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
            }
        }
        if (reply.etag != null)
            ex.getResponseHeaders().set("ETag", reply.etag);
        if (reply.range != null)
            ex.getResponseHeaders().set("Content-Range", reply.range);
        if (reply.type != null)
            ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(reply.body);
        }
    }

    private Reply answer(HttpExchange ex, String method, String path, Map<String, String> query) throws IOException, JSONException {
        if (path.equals("/download") || path.startsWith("/download/"))
            return downloadSite(path.substring(9));
        if (path.startsWith("/auth/")) {
            String[] parts = path.substring(6).split("/");
            JSONObject user = parts.length == 2 ? user("login", parts[0]) : user("imsi", parts[0]);
            if (user == null || parts.length == 2 && !user.getString("password").equals(parts[1]) || !served(user.getString("login")))
                return new Reply(401, null, new byte[0]);
            String token = UUID.randomUUID().toString();
            tokens.put(token, user.getString("login"));
            return json(new JSONObject().put("token", token), null, null);
        }
        String login = tokens.get(query.get("api_key"));
        if (login == null)
            return new Reply(401, null, new byte[0]);
        switch (method + " " + path) {
            case "GET /getClientInfo": {
                JSONObject info = data.getJSONObject("clientInfo");
                return json(info, ex, etag(info.toString().hashCode()));
            }
            case "GET /getApplicationList": {
                JSONArray apps = data.optJSONArray("applications");
                if (apps == null || apps.length() == 0)
                    return new Reply(204, null, new byte[0]);
                return json(new JSONObject().put("whiteAppForKisokList", apps), ex, etag(apps.toString().hashCode()));
            }
            case "GET /getBrandingImage": {
                byte[] image = bytes(open(folder, data.getString("brandingImage")));
                return cached(new Reply(200, "image/png", image), ex, etag(java.util.Arrays.hashCode(image)));
            }
            case "GET /getMessagesByUserID":
                return history(login, Long.parseLong(query.get("user_id")), Long.parseLong(query.get("start_time")), Long.parseLong(query.get("end_time")));
            case "DELETE /deleteChat": {
                long sender = Long.parseLong(query.get("sender_id"));
                String receiver = query.get("receiver_id");
                for (int i = messages.length() - 1; i >= 0; i--) {
                    JSONObject m = messages.getJSONObject(i);
                    boolean mine = m.getLong("senderId") == sender || m.getLong("recipientId") == sender;
                    if (mine && (receiver == null || m.getLong("senderId") == Long.parseLong(receiver) || m.getLong("recipientId") == Long.parseLong(receiver)))
                        messages.remove(i);
                }
                return new Reply(200, null, new byte[0]);
            }
            case "POST /uploadMedia": {
                String[] name = new String[1];
                byte[] file = filePart(ex, name);
                if (file == null)
                    return new Reply(400, null, new byte[0]);
                String key = putMedia(file);
                return json(new JSONObject().put("media_key", key).put("file_name", name[0]).put("ResultCode", "0")
                        .put("ServerMessageId", String.valueOf(++nextMessageId)), null, null);
            }
            case "GET /downloadMedia": {
                byte[] file = media.get(query.get("media_key"));
                if (file == null)
                    return new Reply(404, null, new byte[0]);
                String range = ex.getRequestHeaders().getFirst("Range");
                long from = range != null && range.startsWith("bytes=") ? Long.parseLong(range.substring(6, range.indexOf('-'))) : 0;
                if (from <= 0 || from >= file.length)
                    return new Reply(200, "application/octet-stream", file);
                Reply part = new Reply(206, "application/octet-stream", java.util.Arrays.copyOfRange(file, (int) from, file.length));
                part.range = "bytes " + from + "-" + (file.length - 1) + "/" + file.length;
                return part;
            }
            case "GET /downloadAPK":
                return new Reply(200, "application/vnd.android.package-archive", bytes(open(folder, data.getString("apk"))));
            default:
                return new Reply(404, null, new byte[0]);
        }
    }

    /**
     * The app's download site, open to all: "/ver" answers the newest version code in brackets, the
     * site's page names the APK in its "var arr" list, and "/" + that name is the APK.
     */
    private Reply downloadSite(String path) throws IOException, JSONException {
        JSONObject site = data.getJSONObject("downloadSite");
        if (path.equals("/ver"))
            return new Reply(200, "text/plain", ("[" + site.getInt("versionCode") + "]").getBytes(StandardCharsets.UTF_8));
        if (path.isEmpty() || path.equals("/"))
            return new Reply(200, "text/html", ("<html><script>\nvar arr = [\"" + site.getString("apkName") + "\"];\n</script></html>\n").getBytes(StandardCharsets.UTF_8));
        if (path.equals("/" + site.getString("apkName")))
            return new Reply(200, "application/vnd.android.package-archive", bytes(open(folder, data.getString("apk"))));
        return new Reply(404, null, new byte[0]);
    }

    /** The messages to or from the user, or to a group of the user's, sent within the window. */
    private Reply history(String login, long userId, long start, long end) throws JSONException {
        JSONObject user = user("login", login);
        if (user == null || user.getLong("id") != userId)
            return new Reply(403, null, new byte[0]);
        JSONArray out = new JSONArray();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            long t = m.getLong("timestamp"), to = m.getLong("recipientId");
            if (t >= start && t <= end && (m.getLong("senderId") == userId || to == userId || member(to, userId)))
                out.put(m);
        }
        return out.length() == 0 ? new Reply(204, null, new byte[0]) : new Reply(200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private boolean served(String login) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++)
            if (users.getString(i).equals(login))
                return true;
        return false;
    }

    private JSONObject user(String key, String value) throws JSONException {
        JSONArray users = ptt.getJSONArray("users");
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).optString(key).equals(value))
                return users.getJSONObject(i);
        return null;
    }

    private boolean member(long groupId, long userId) throws JSONException {
        JSONArray groups = ptt.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            if (g.getLong("id") != groupId)
                continue;
            JSONArray members = g.getJSONArray("members");
            for (int j = 0; j < members.length(); j++)
                if (members.getLong(j) == userId)
                    return true;
        }
        return false;
    }

    private static Reply json(JSONObject body, HttpExchange ex, String etag) {
        return cached(new Reply(200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8)), ex, etag);
    }

    private static String etag(int hash) {
        return "\"" + Integer.toHexString(hash) + "\"";
    }

    /** With an ETag, a request that names it gets 304 and no body. */
    private static Reply cached(Reply reply, HttpExchange ex, String etag) {
        if (etag == null)
            return reply;
        if (ex != null && etag.equals(ex.getRequestHeaders().getFirst("If-None-Match")))
            reply = new Reply(304, null, new byte[0]);
        reply.etag = etag;
        return reply;
    }

    /** The content of the multipart part named "file", and its file name in name[0]. */
    private static byte[] filePart(HttpExchange ex, String[] name) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary="))
            return null;
        byte[] body = bytes(ex.getRequestBody());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (int at = text.indexOf(boundary); at >= 0; ) {
            int next = text.indexOf(boundary, at + boundary.length());
            if (next < 0)
                break;
            String part = text.substring(at + boundary.length(), next);
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"file\"")) {
                name[0] = part.substring(0, head).replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                return part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
            at = next;
        }
        return null;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null)
            return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String etag, range;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }
}
