/*
 * Stand-in for the missing native core library mt_core and the PTT server behind it, written for
 * this project. This class is the server side: its users, groups and addresses, read from a plain
 * data file (stubs/mt_core/server.json) and changed at run time by the calls Core offers to runs.
 */
package mtcore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The stand-in PTT server's data: users with passwords, groups with their members, the keep-alive
 * and Archiver addresses, the client services and the access rights it hands out at sign-in.
 */
final class Server {

    /** Access rights are sent as an array read at role index - 1; the highest role index is 76. */
    static final int RIGHTS = 77;

    static final class User {
        final long id;
        final String login, password;
        final long imsi;
        final boolean gpsLicense;
        final int services;
        final int[] rights;
        String name;
        /** The presence other users see, an EUserState: 0 offline, 1 online, 2 page-me, 3 DND. */
        int state;

        User(long id, String login, String password, String name, long imsi, boolean gpsLicense,
             int services, int[] rights, int state) {
            this.id = id;
            this.login = login;
            this.password = password;
            this.name = name;
            this.imsi = imsi;
            this.gpsLicense = gpsLicense;
            this.services = services;
            this.rights = rights;
            this.state = state;
        }
    }

    static final class Group {
        final long id;
        final String name;
        /** EGroupType: 1 conference, 2 chatroom (radio channel), 3 personal. */
        final int type;
        final List<Long> members = new ArrayList<>();

        Group(long id, String name, int type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }
    }

    final String address;
    final String keepAliveHost;
    final int keepAlivePort;
    final String archiver;
    final int roundTripMs;
    final List<User> users = new ArrayList<>();
    final List<Group> groups = new ArrayList<>();

    private Server(JSONObject o) throws Exception {
        address = o.optString("address", "");
        JSONObject ka = o.optJSONObject("keepAlive");
        keepAliveHost = ka == null ? "" : ka.optString("host", "");
        keepAlivePort = ka == null ? 0 : ka.optInt("port", 0);
        archiver = o.optString("archiver", "");
        roundTripMs = o.optInt("roundTripMs", 0);
        int services = o.optInt("clientServices", 0);
        int[] rights = rights(new int[RIGHTS], o.optJSONObject("accessRights"));

        JSONArray us = o.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject u = us.getJSONObject(i);
            users.add(new User(u.getLong("id"), u.optString("login", ""), u.getString("password"),
                    u.getString("name"), u.optLong("imsi", 0), u.optBoolean("gpsLicense", false),
                    u.optInt("clientServices", services),
                    rights(rights.clone(), u.optJSONObject("accessRights")), u.optInt("state", 1)));
        }
        JSONArray gs = o.getJSONArray("groups");
        for (int i = 0; i < gs.length(); i++) {
            JSONObject g = gs.getJSONObject(i);
            Group group = new Group(g.getLong("id"), g.getString("name"), g.optInt("type", 1));
            JSONArray ms = g.getJSONArray("members");
            for (int m = 0; m < ms.length(); m++)
                group.members.add(ms.getLong(m));
            groups.add(group);
        }
    }

    /** Sets the rights the map names, keyed by role index (1 to 77). */
    private static int[] rights(int[] into, JSONObject map) {
        if (map == null)
            return into;
        for (Iterator<String> k = map.keys(); k.hasNext(); ) {
            String key = k.next();
            into[Integer.parseInt(key) - 1] = map.optInt(key);
        }
        return into;
    }

    /**
     * Reads the data file named by the system property mtcore.data, or else mtcore/server.json on
     * the class path.
     */
    static Server load() throws Exception {
        String path = System.getProperty("mtcore.data");
        try (InputStream in = path != null ? new FileInputStream(path)
                : Server.class.getResourceAsStream("/mtcore/server.json")) {
            if (in == null)
                throw new IOException("no server data: set -Dmtcore.data or put mtcore/server.json on the class path");
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                all.write(buf, 0, n);
            return new Server(new JSONObject(new String(all.toByteArray(), StandardCharsets.UTF_8)));
        }
    }

    User user(long id) {
        for (User u : users)
            if (u.id == id)
                return u;
        return null;
    }

    /** The user a sign-in names: by login or id, or by IMSI when no name is given. */
    User signingIn(String name, long imsi) {
        for (User u : users) {
            if (name != null && !name.isEmpty() ? name.equals(u.login) || name.equals(String.valueOf(u.id))
                    : imsi != 0 && imsi == u.imsi)
                return u;
        }
        return null;
    }

    Group group(long id) {
        for (Group g : groups)
            if (g.id == id)
                return g;
        return null;
    }

    /**
     * An IPv4 address as the core hands addresses to the app: four ints of an IPv4-mapped IPv6
     * address, {0, 0, 0xffff, address}. An empty host gives all zeros.
     */
    static int[] nbo(String host) {
        int[] ip = new int[4];
        if (host == null || host.isEmpty())
            return ip;
        try {
            ip[2] = 0xffff;
            ip[3] = ByteBuffer.wrap(InetAddress.getByName(host).getAddress()).getInt();
        } catch (IOException | RuntimeException e) {
            return new int[4];
        }
        return ip;
    }
}
