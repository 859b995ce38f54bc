/*
 * Stand-in for the missing native core library mt_core and the PTT server behind it, written for
 * this project. libmt_core.so (stubs/mt_core/mt_core.c) forwards every native of MTService and
 * JalsaNoMain to the static method of the same name here; this class answers as the core would,
 * calling MTService's iprs_ui_*, iprs_audio_* and iprs_position_* callbacks by reflection, and plays
 * the server from the data in Server.
 */
package mtcore;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The core and its server. The app's natives land in the first two sections, with the same names
 * and arguments; the last section holds the calls runs and tests use to play the other members
 * and to read what the server got.
 *
 * <p>Callbacks to the app run on one core thread, in the order the events happened; answers that
 * come from the server wait one round trip (roundTripMs in the data file) first, so that the app
 * has taken the native's return value before the answer arrives. {@link #drain()} waits until
 * every queued callback has run.
 *
 * <p>Indexes: after sign-in the core numbers the user's groups (group index, as in
 * iprs_ui_group_added_call_back and coreGetGroup) and the users it knows from them (contact index,
 * the CoreIndex of MTJavaContact). Contact callbacks pass (group index, contact index), and
 * iprs_ui_contact_state_changed_call_back passes (group index, contact index, new EUserState).
 * Calls use the group id, or the other user's id for a private call, as call id.
 */
public final class Core {

    private Core() {
    }

    // EUserState and EUIOverallState (MTConstants)
    private static final int OFFLINE = 0, ONLINE = 1, DND = 3;
    private static final int UI_OFFLINE = 0, UI_NO_NETWORK = 9;
    // Results (ECIERR_*): 5 means already signed in, which the app takes as success
    private static final int OK = 0, REFUSED = 1, NOT_INIT = 4, ALREADY_STARTED = 5;
    // EDenialReason
    private static final int UNRECOGNIZED = 2, AUTH_ERROR = 7, WRONG_IMSI = 13;
    // EIprsSounds
    private static final int SND_GRANTED = 1, SND_RELEASED_BY_ME = 3, SND_GRANTED_TO_OTHER = 6,
            SND_RELEASED_BY_OTHER = 7, SND_NOT_GRANTED = 8, SND_INCOMING_ALERT = 9, SND_TEXT = 12,
            SND_SOS = 14, SND_SOS_START = 15, SND_SOS_END = 16, SND_EMERGENCY_PRESS = 17, SND_EMERGENCY_RELEASE = 18;
    // ESosPriority of a raised SOS
    private static final int SOS_PRIORITY_HIGH = 3;
    // ECallLogRecordType
    private static final int LOG_INCOMING = 1, LOG_MISSED_CALL = 2, LOG_OUTGOING = 3,
            LOG_INCOMING_ALERT = 4, LOG_OUTGOING_ALERT = 5, LOG_MISSED_ALERT = 6;
    // ESessionType of a private call, ECallFailReason, EUIMessage, EUISuspendReason, EGS_*
    private static final int PRIVATE = 7, INVALID_NUMBER = 2, USER_UNAVAILABLE = 7,
            NO_SERVER_RESPONSE = 30, SUSPEND_NO_NETWORK = 2, EGS_AVAILABLE = 2, EGS_ACTIVE = 3,
            EGS_CURRENT_CALL = 4;
    // Position field bits of iprs_position_get_available_pos_mask
    private static final long MASK_LONGITUDE = 0x2, MASK_LATITUDE = 0x4, MASK_HORIZ_ACCURACY = 0x8;
    /** Audio goes to the app in frames of 20 ms of 8 kHz 16-bit mono PCM. */
    private static final int FRAME = 320;

    /** Something the server relayed from the signed-in user to another member. */
    public static final class Delivery {
        /** burst, sos, manDown, alarm, alert, alertAnswer, callAnswer, callBackRequest, position, text, read */
        public final String kind;
        public final long from;
        /** The group or user the user addressed (the call id for a burst). */
        public final long to;
        public final byte[] audio;
        public final String text;

        Delivery(String kind, long from, long to, byte[] audio, String text) {
            this.kind = kind;
            this.from = from;
            this.to = to;
            this.audio = audio;
            this.text = text;
        }

        @Override
        public String toString() {
            return kind + " from " + from + " to " + to + (audio != null ? " " + audio.length + " bytes" : "")
                    + (text != null ? " " + text : "");
        }
    }

    /** A call: a group call (group set) or a private call with peer. */
    private static final class Call {
        final long id, initiator;
        final String name;
        final int type;
        final Server.Group group;
        final boolean emergency;

        Call(long id, String name, int type, Server.Group group, long initiator, boolean emergency) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.group = group;
            this.initiator = initiator;
            this.emergency = emergency;
        }

        List<Long> members() {
            return group != null ? new ArrayList<>(group.members) : Collections.singletonList(id);
        }
    }

    private static final Object lock = new Object();
    private static Server server;
    private static boolean initialised, signingIn, networkLost, pttBlocked, voiceCall, sendGps, manDown;
    private static Server.User me;
    private static int state = ONLINE, initialState = ONLINE, capabilities;
    private static final List<Server.Group> groups = new ArrayList<>();
    private static final List<Server.User> contacts = new ArrayList<>();
    private static int activeGroup = -1;
    private static Call call;
    private static long talker, pendingCall, pendingAlert, positionRequester, watchCount;
    private static ByteArrayOutputStream burst;
    /** Message ids of the server; the Archiver's stored history (stubs/archiver) keeps ids below 10000. */
    private static int nextMessage = 10_000, nextSos, addressReports;
    private static final Map<Long, List<Delivery>> delivered = new HashMap<>();
    /** The user's messages (ids) each member has got and not read yet. */
    private static final Map<Long, List<Long>> unreadBy = new HashMap<>();
    private static final Map<Long, double[]> positions = new HashMap<>();
    private static final Map<Long, String> dbGroups = new LinkedHashMap<>(), dbContacts = new LinkedHashMap<>();
    private static final Map<Long, long[]> dbMembers = new LinkedHashMap<>();
    private static final List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
    private static final List<Integer> alarmsBack = new ArrayList<>();

    // ------------------------------------------------------------------------------------------
    // MTService natives

    public static int AudioStatInit() {
        return OK;
    }

    public static int AudioStatUpdate() {
        return OK;
    }

    /** The app has a position: the server reads it and passes it to the member who asked. */
    public static void PositionReady() {
        final Server.User u;
        synchronized (lock) {
            if (me == null || !sendGps)
                return;
            u = me;
        }
        post(() -> {
            // The mask's bits name the fields on offer: latitude and longitude are needed, the
            // horizontal accuracy is read when offered.
            long mask = asLong(cb("iprs_position_get_available_pos_mask"));
            if ((mask & (MASK_LATITUDE | MASK_LONGITUDE)) != (MASK_LATITUDE | MASK_LONGITUDE))
                return;
            long lat = asLong(cb("iprs_position_get_pos_data", 3)), lon = asLong(cb("iprs_position_get_pos_data", 2));
            double accuracy = (mask & MASK_HORIZ_ACCURACY) != 0 ? asLong(cb("iprs_position_get_pos_data", 4)) : Double.NaN;
            if (lat == Integer.MAX_VALUE || lon == Integer.MAX_VALUE)
                return;
            synchronized (lock) {
                positions.put(u.id, new double[]{lat / 1e6, lon / 1e6, accuracy});
                if (positionRequester != 0)
                    deliver(positionRequester, "position", u.id, u.id, null, lat / 1e6 + "," + lon / 1e6);
            }
        });
    }

    /** Audio events the app reports back (2 play started, 3 play stopped, 4 tone played). */
    public static int coreAsyncCBFunc(int event, boolean result) {
        log("audio event " + event + " " + result);
        return OK;
    }

    public static int coreNextServerIPAddress(int[] ip) {
        return OK;
    }

    public static int coreSetDeviceType(int type) {
        return OK;
    }

    public static int coreSetAppVersion(int[] version) {
        return OK;
    }

    public static int coreStopSessionToRepeat() {
        return OK;
    }

    public static int coreChangeState(int newState) {
        return changeState(newState);
    }

    /** Recorded audio while the user holds the floor; the burst goes to the members at release. */
    public static int coreRecordCBFunc(byte[] data, int size, int codec, boolean changed) {
        synchronized (lock) {
            if (burst == null || data == null)
                return REFUSED;
            burst.write(data, 0, Math.max(0, Math.min(size, data.length)));
            return OK;
        }
    }

    /** The app reports its address after each keep-alive ping (and when the connection ends). */
    public static int coreIPAddressChanged(int[] ip) {
        synchronized (lock) {
            addressReports++;
        }
        return OK;
    }

    /** How many address reports the app made. */
    public static int addressReports() {
        synchronized (lock) {
            return addressReports;
        }
    }

    public static int coreInitAndCreate(String cacheDir, boolean hashPasswords, boolean keepAliveDivision, boolean fcm) {
        synchronized (lock) {
            try {
                if (server == null)
                    server = Server.load();
            } catch (Exception e) {
                fail(e);
                return 1; // ECIERR_INTERNAL
            }
            signOut();
            initialised = true;
        }
        answer(() -> cb("iprs_ui_init_call_back"));
        return OK;
    }

    /**
     * Sends the sign-in to the server at ip_addr; the server's answer comes through the callbacks.
     * Without a user name the IMSI signs in.
     */
    public static int coreSignIn(String user, String password, String serverName, int[] ip, String natAddress,
                                 int[] ports, int flags, boolean b1, boolean b2, boolean b3, boolean b4, boolean b5,
                                 long imsi) {
        final boolean reached;
        synchronized (lock) {
            if (!initialised)
                return NOT_INIT;
            if (me != null || signingIn)
                return ALREADY_STARTED;
            signingIn = true;
            reached = server.address.isEmpty() || Arrays.equals(Server.nbo(server.address), ip);
        }
        answer(() -> {
            final Server.User u;
            final int denial;
            synchronized (lock) {
                u = reached ? server.signingIn(user, imsi) : null;
                denial = u == null ? (byImsi(user) ? WRONG_IMSI : UNRECOGNIZED)
                        : !byImsi(user) && !u.password.equals(password) ? AUTH_ERROR : 0;
                signingIn = denial == 0;
            }
            if (!reached)
                cb("iprs_ui_show_message_call_back", NO_SERVER_RESPONSE);
            else if (denial != 0)
                cb("iprs_ui_show_denial_call_back", denial);
            else
                signedIn(u);
        });
        return OK;
    }

    public static int coreTerminate() {
        synchronized (lock) {
            signOut();
            initialised = false;
        }
        return OK;
    }

    public static boolean coreAllowSettingDevice(int device) {
        return false;
    }

    public static boolean coreIsVoiceCallOngoing() {
        synchronized (lock) {
            return voiceCall;
        }
    }

    public static boolean coreVoiceCallStarted() {
        synchronized (lock) {
            voiceCall = true;
        }
        return true;
    }

    public static boolean coreVoiceCallEnded() {
        synchronized (lock) {
            voiceCall = false;
        }
        return true;
    }

    public static boolean coreUpdateRestoreState(int sessionState) {
        return false;
    }

    /** A UI alarm the core started (startUiAlarm) came due. */
    public static boolean coreSendAlarmCallback(int alarm) {
        synchronized (lock) {
            alarmsBack.add(alarm);
        }
        return true;
    }

    /** A blocked PTT is refused the floor until unblocked. */
    public static boolean coreBlockPtt(int block) {
        synchronized (lock) {
            pttBlocked = block != 0;
        }
        return true;
    }

    /** Counts the server's messages to this client; the app skips a dormant keep-alive when it grew. */
    public static long coreGetWatchDockCount() {
        synchronized (lock) {
            return watchCount;
        }
    }

    /** An alarm of the app (its kind, e.g. the kiosk watchdog's 8 to 11, and text) goes to the members. */
    public static void coreSendMicrophoneAlarm(int count, String text, int time) {
        synchronized (lock) {
            if (me != null)
                for (long m : knownMembers())
                    deliver(m, "alarm", me.id, m, null, count + " " + text);
        }
    }

    /** An SOS (a man-down one after coreManDOwn(true)) goes to every member of the user's groups. */
    public static void coreSendSos(int sender, int preAlarmTime, String text, int length) {
        final Server.User u;
        final boolean down;
        final int id;
        synchronized (lock) {
            if (me == null)
                return;
            u = me;
            down = manDown;
            id = ++nextSos;
            for (long m : knownMembers())
                deliver(m, down ? "manDown" : "sos", u.id, m, null, text);
        }
        post(() -> cb("iprs_audio_play_sound_call_back", SND_EMERGENCY_PRESS));
        answer(() -> {
            cb("iprs_ui_SOS_Action_Received_call_back", down ? 13 : 2, u.id);
            cb("iprs_ui_sos_acked_call_back", down ? 13 : 2, id);
            cb("iprs_ui_sos_state_changed_call_back", SOS_PRIORITY_HIGH);
            cb("iprs_audio_play_sound_call_back", SND_SOS_START);
        });
    }

    /** The server's dispatcher clears the user's SOS (a man-down one after coreManDOwn(true)). */
    public static boolean clearSos() {
        final long id;
        final boolean down;
        synchronized (lock) {
            if (me == null)
                return false;
            id = me.id;
            down = manDown;
            manDown = false;
        }
        answer(() -> {
            cb("iprs_ui_SOS_Action_Received_call_back", down ? 15 : 4, id);
            cb("iprs_ui_sos_state_changed_call_back", 0);
            cb("iprs_audio_play_sound_call_back", SND_SOS_END);
            cb("iprs_audio_play_sound_call_back", SND_EMERGENCY_RELEASE);
        });
        return true;
    }

    public static int sendDormantKAByTimer() {
        return OK;
    }

    public static int DecodeBuffer(byte[] in, int inSize, byte[] out, int outSize) {
        int n = Math.max(0, Math.min(Math.min(inSize, in.length), Math.min(outSize, out.length)));
        System.arraycopy(in, 0, out, 0, n);
        return n;
    }

    public static int[] coreGetTCPKeepAliveServerAddressNBO() {
        synchronized (lock) {
            return me == null ? new int[4] : Server.nbo(server.keepAliveHost);
        }
    }

    public static short coreGetTCPKeepAliveServerPortNBO() {
        synchronized (lock) {
            return me == null ? 0 : (short) server.keepAlivePort;
        }
    }

    public static boolean coreLeaveAllActiveSessions() {
        return leave();
    }

    public static void coreUpdateCapability(int capability, int on) {
        synchronized (lock) {
            capabilities = on != 0 ? capabilities | capability : capabilities & ~capability;
        }
    }

    /** Whether the app may send positions; the server asks for them only then. */
    public static int coreshouldSendGPS(boolean send) {
        synchronized (lock) {
            sendGps = send;
        }
        return OK;
    }

    // ------------------------------------------------------------------------------------------
    // JalsaNoMain natives

    /**
     * UI events (MTConstants.UIE_*): PTT down and up, leave, set active group (group index),
     * state change (EUserState), answers to call and alert queries, send alert (contact index) and
     * quit. Returns 0 when taken, 1 when refused; other events are taken without effect.
     */
    public static int coreonUIEvent(int event, int param) {
        switch (event) {
            case 8:
                return pttDown();
            case 9:
                return pttUp();
            case 10:
                return leave() ? OK : REFUSED;
            case 11:
                return setActiveGroup(param);
            case 13:
                return changeState(param);
            case 28:
            case 29:
            case 30:
                return answerCall(event);
            case 31:
                return sendAlert(param);
            case 32:
            case 33:
            case 34:
                return answerAlert(event);
            case 40:
                return quit();
            default:
                return OK;
        }
    }

    public static int coreGetCurrentCallGroupIndex() {
        synchronized (lock) {
            return call != null && call.group != null ? groups.indexOf(call.group) : -1;
        }
    }

    public static boolean coreIsEndEnabled() {
        synchronized (lock) {
            return call != null;
        }
    }

    public static boolean coreIsPttEnabled() {
        synchronized (lock) {
            return me != null && state != OFFLINE && !networkLost && !pttBlocked && (call != null || activeGroup >= 0);
        }
    }

    public static int coreGetInitialUserState() {
        synchronized (lock) {
            return initialState;
        }
    }

    public static void coreSetInitialUserState(int newState) {
        synchronized (lock) {
            initialState = newState;
        }
    }

    public static Object coreGetContactFromId(long userId, boolean isArtSupported) {
        synchronized (lock) {
            for (int i = 0; i < contacts.size(); i++)
                if (contacts.get(i).id == userId)
                    return contact(contacts.get(i), i);
            return me != null && me.id == userId ? contact(me, -1) : null;
        }
    }

    /** Operator and flow switches of the real core; the behaviour here doesn't depend on them. */
    public static void coreIsTelcel(boolean on) {
    }

    public static void coreUseGeo(boolean on) {
    }

    public static void coreSetDNDPersistance(boolean on) {
    }

    public static void coreSetOldSosFlow(boolean on) {
    }

    public static void coreManDOwn(boolean on) {
        synchronized (lock) {
            manDown = on;
        }
    }

    public static int coreOriginateUnknownCall(long id, int idDigitCount, boolean isPrivateCall, boolean isEmergency) {
        return originate(id, isEmergency) ? OK : REFUSED;
    }

    /** Network lost: the session is suspended until coreNetworkResume. */
    public static void coreNetworkLoss() {
        synchronized (lock) {
            if (networkLost)
                return;
            networkLost = true;
            if (me == null)
                return;
        }
        post(() -> {
            cb("iprs_ui_suspend_call_back", SUSPEND_NO_NETWORK);
            cb("iprs_ui_set_state_call_back", UI_NO_NETWORK);
        });
    }

    public static void coreNetworkResume() {
        final int st;
        synchronized (lock) {
            if (!networkLost)
                return;
            networkLost = false;
            if (me == null)
                return;
            st = state;
        }
        answer(() -> {
            cb("iprs_ui_resume_call_back", SUSPEND_NO_NETWORK);
            cb("iprs_ui_set_state_call_back", uiState(st));
        });
    }

    public static void coreSendGroupsListFromDB(int count, long[] ids, String[] names, int[] states, int[] isLarge,
                                                int[] types, boolean isDalvik) {
        synchronized (lock) {
            dbGroups.clear();
            for (int i = 0; i < count; i++)
                dbGroups.put(ids[i], names[i]);
        }
    }

    /** Contacts come in packets of up to 100; a packet adds to what came before. */
    public static void coreSendContactListFromDB(int count, long[] ids, String[] names, int[] states, boolean isDalvik) {
        synchronized (lock) {
            for (int i = 0; i < count; i++)
                dbContacts.put(ids[i], names[i]);
        }
    }

    public static void coreSendGroupContactIDMapListFromDB(long groupId, int count, long[] contactIds, boolean isDalvik,
                                                           boolean isLastPacket) {
        synchronized (lock) {
            dbMembers.put(groupId, Arrays.copyOf(contactIds, count));
        }
    }

    public static boolean coreOriginateCall(long sendTo, int ottType, boolean isArchiverEnabled, boolean isMonitorEnable,
                                            int triBrdGrpID) {
        return originate(sendTo, false);
    }

    /** The group at a group index, as an MTJavaGroup, or null. */
    public static Object coreGetGroup(int index, boolean isHearRadio) {
        synchronized (lock) {
            if (index < 0 || index >= groups.size())
                return null;
            Server.Group g = groups.get(index);
            int status = call != null && call.group == g ? EGS_CURRENT_CALL : index == activeGroup ? EGS_ACTIVE : EGS_AVAILABLE;
            return carrier("MTJavaGroup", g.id, g.name, status, index, 0, g.type);
        }
    }

    /** A text dialog is a group (its id) or a private chat (the other user's id). */
    public static Object coreGetDialogInfo(int id, boolean isHearRadioAlert) {
        synchronized (lock) {
            Server.Group g = server == null ? null : server.group(id);
            Server.User u = server == null ? null : server.user(id);
            return carrier("MTJavaDialogInfo", id, g != null ? g.name : u != null ? u.name : String.valueOf(id));
        }
    }

    public static boolean coreOnContactUIEvent(int contactId, int groupId, int action) {
        return false;
    }

    /** Asks another user to call back. */
    public static boolean coreRequestCallBack(long remoteUUID, int myAddress) {
        synchronized (lock) {
            if (me == null || server.user(remoteUUID) == null)
                return false;
            deliver(remoteUUID, "callBackRequest", me.id, remoteUUID, null, null);
            return true;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Sign-in, state and the user's own actions

    private static boolean byImsi(String user) {
        return user == null || user.isEmpty();
    }

    private static int uiState(int userState) {
        return userState == OFFLINE ? UI_OFFLINE : 5 + userState; // 6 online, 7 page-me, 8 DND
    }

    /** The server accepted the user: identity, services, rights, state, then the address book. */
    private static void signedIn(Server.User u) {
        final List<Server.Group> gs;
        final List<int[]> added = new ArrayList<>();
        final int active;
        synchronized (lock) {
            me = u;
            signingIn = false;
            watchCount++;
            groups.clear();
            contacts.clear();
            for (Server.Group g : server.groups)
                if (g.members.contains(u.id))
                    added.addAll(join(g));
            gs = new ArrayList<>(groups);
            active = activeGroup = groups.isEmpty() ? -1 : 0;
        }
        cb("iprs_ui_set_my_id_call_back", u.id);
        cb("iprs_ui_detail_log_message_cb", "Signed in: " + u.login + " (" + u.id + "), " + gs.size() + " groups");
        cb("iprs_ui_set_my_name_call_back", u.name);
        // The rights come first: the app decides on SOS from both when the services arrive.
        cb("iprs_ui_user_access_right_call_back", u.rights.clone(), u.rights.length);
        cb("iprs_ui_set_client_services_call_back", u.services);
        cb("iprs_ui_approved_from_server_call_back", true);
        int wanted = asInt(cb("iprs_ui_get_initial_state_call_back"));
        final int st;
        synchronized (lock) {
            st = wanted >= ONLINE && wanted <= DND ? wanted : initialState;
            state = u.state = st;
        }
        cb("iprs_ui_set_state_call_back", uiState(st));
        if (!server.archiver.isEmpty())
            cb("iprs_ui_set_archiver_URL", server.archiver);
        cb("iprs_ui_set_client_gps_license_call_back", u.gpsLicense);

        if (Boolean.TRUE.equals(cb("iprs_ui_can_send_pab_syncpacket_call_back"))) {
            Object[] all;
            synchronized (lock) {
                all = carriers("MTJavaContact", contacts.size());
                for (int i = 0; i < all.length; i++)
                    all[i] = contact(contacts.get(i), i);
            }
            cb("iprs_ui_send_contact_from_core_ui", (Object) all);
            for (Server.Group g : gs)
                cb("iprs_ui_send_multiple_groupid_and_contactid_from_core_ui_call_back", g.id, g.type, others(g, u.id));
            cb("iprs_ui_send_is_pab_sync_done_from_core_to_ui_callback", true);
        }
        cb("iprs_ui_sync_completed");
        announce(added, active);
        if (active >= 0)
            cb("iprs_ui_set_active_group_call_back", active);
        // With a group to talk to, the user may take the floor.
        cb("iprs_ui_enable_ptt_button_call_back", active >= 0);
    }

    /**
     * Adds a group to the user's list (under lock) and returns its (group index, contact index)
     * pairs, with group_added as (index, -1) first.
     */
    private static List<int[]> join(Server.Group g) {
        List<int[]> out = new ArrayList<>();
        int gi = groups.size();
        groups.add(g);
        out.add(new int[]{gi, -1});
        for (long id : others(g, me.id))
            out.add(new int[]{gi, contactIndex(server.user(id))});
        return out;
    }

    private static void announce(List<int[]> members, int active) {
        for (int[] p : members) {
            if (p[1] < 0)
                cb("iprs_ui_group_added_call_back", p[0], active);
            else
                cb("iprs_ui_contact_added_call_back", p[0], p[1]);
        }
    }

    private static int contactIndex(Server.User u) {
        int i = contacts.indexOf(u);
        if (i < 0) {
            contacts.add(u);
            i = contacts.size() - 1;
        }
        return i;
    }

    private static long[] others(Server.Group g, long self) {
        return g.members.stream().filter(id -> id != self && server.user(id) != null).mapToLong(Long::longValue).toArray();
    }

    /** Every other member of the user's groups (under lock). */
    private static Set<Long> knownMembers() {
        Set<Long> all = new LinkedHashSet<>();
        for (Server.Group g : groups)
            for (long id : others(g, me.id))
                all.add(id);
        return all;
    }

    /** Ends the session (under lock); others see the user offline. */
    private static void signOut() {
        if (me != null)
            me.state = OFFLINE;
        me = null;
        signingIn = false;
        groups.clear();
        contacts.clear();
        activeGroup = -1;
        call = null;
        talker = pendingCall = pendingAlert = positionRequester = 0;
        burst = null;
    }

    private static int changeState(int newState) {
        synchronized (lock) {
            if (me == null || newState < OFFLINE || newState > DND)
                return REFUSED;
            watchCount++;
            if (newState == OFFLINE)
                signOut();
            else
                state = me.state = newState;
        }
        answer(() -> cb("iprs_ui_set_state_call_back", uiState(newState)));
        return OK;
    }

    /** The user leaves: signed out, then the core asks the app to terminate. */
    private static int quit() {
        synchronized (lock) {
            signOut();
        }
        answer(() -> {
            cb("iprs_ui_set_state_call_back", UI_OFFLINE);
            cb("iprs_ui_terminate_call_back");
        });
        return OK;
    }

    private static int setActiveGroup(int index) {
        synchronized (lock) {
            if (me == null || index < 0 || index >= groups.size())
                return REFUSED;
            activeGroup = index;
        }
        post(() -> cb("iprs_ui_set_active_group_call_back", index));
        return OK;
    }

    private static Call groupCall(Server.Group g, long initiator, boolean emergency) {
        return new Call(g.id, g.name, g.type == 3 ? 4 : g.type, g, initiator, emergency);
    }

    private static Call privateCall(Server.User peer, long initiator, boolean emergency) {
        return new Call(peer.id, peer.name, PRIVATE, null, initiator, emergency);
    }

    /** The floor for the current call, or else for a call to the active group. */
    private static int pttDown() {
        final Call c;
        final Server.User u;
        final boolean originated;
        synchronized (lock) {
            if (me == null || state == OFFLINE || networkLost)
                return REFUSED;
            if (burst != null)
                return OK;
            Call target = call != null ? call : activeGroup >= 0 ? groupCall(groups.get(activeGroup), me.id, false) : null;
            if (pttBlocked || target == null || talker != 0) {
                answer(() -> cb("iprs_audio_play_sound_call_back", SND_NOT_GRANTED));
                return REFUSED;
            }
            originated = call == null;
            c = call = target;
            u = me;
            talker = me.id;
            burst = new ByteArrayOutputStream();
            watchCount++;
        }
        answer(() -> {
            if (originated)
                cb("iprs_ui_set_originating_call_call_back", c.id, c.type, c.name);
            cb("iprs_audio_play_sound_call_back", SND_GRANTED);
            cb("iprs_ui_detail_log_message_cb", "Floor granted in " + c.name + " (" + c.id + ")");
            cb("iprs_ui_set_current_talker_call_back", true, u.id, u.name, c.id, c.initiator, c.name, c.emergency, true);
            cb("iprs_audio_start_record_call_back");
        });
        return OK;
    }

    /** Releases the floor; the burst goes to the call's other members that are neither offline nor in DND. */
    private static int pttUp() {
        final Call c;
        final int sent;
        synchronized (lock) {
            if (burst == null)
                return REFUSED;
            byte[] audio = burst.toByteArray();
            sent = audio.length;
            burst = null;
            talker = 0;
            c = call;
            for (long m : c.members()) {
                Server.User to = server.user(m);
                if (to != null && to != me && to.state != OFFLINE && to.state != DND)
                    deliver(m, "burst", me.id, c.id, audio, null);
            }
        }
        answer(() -> {
            cb("iprs_audio_stop_record_call_back");
            cb("iprs_ui_audio_log_message_cb", "TX " + sent / FRAME + " frames (" + sent + " bytes) to " + c.name);
            cb("iprs_ui_set_current_talker_call_back", false, 0L, "", c.id, c.initiator, c.name, c.emergency, true);
            cb("iprs_audio_play_sound_call_back", SND_RELEASED_BY_ME);
            cb("iprs_ui_call_recorded_added_call_back", c.id, LOG_OUTGOING, c.type);
        });
        return OK;
    }

    /** Leaves the current call, stopping a recording under way. */
    private static boolean leave() {
        final Call c;
        final boolean recording;
        synchronized (lock) {
            if (call == null)
                return false;
            c = call;
            call = null;
            recording = burst != null;
            burst = null;
            talker = 0;
        }
        answer(() -> {
            if (recording)
                cb("iprs_audio_stop_record_call_back");
            ended();
        });
        return true;
    }

    private static void ended() {
        cb("iprs_ui_set_current_talker_call_back", false, 0L, "", 0L, 0L, "", false, false);
        cb("iprs_ui_call_ended_call_back", 0);
        cb("iprs_ui_enable_endcall_button_call_back", false);
    }

    /** Calls a group of the user's or another user by id. */
    private static boolean originate(long id, boolean emergency) {
        final Call c, previous;
        final int failure;
        synchronized (lock) {
            if (me == null || networkLost)
                return false;
            Server.Group g = null;
            for (Server.Group mine : groups)
                if (mine.id == id)
                    g = mine;
            Server.User peer = g == null && id != me.id ? server.user(id) : null;
            failure = g == null && peer == null ? INVALID_NUMBER : peer != null && peer.state == OFFLINE ? USER_UNAVAILABLE : 0;
            if (failure == 0 && call != null && call.id == id)
                return true;
            previous = failure == 0 ? call : null;
            c = failure != 0 ? null : g != null ? groupCall(g, me.id, emergency) : privateCall(peer, me.id, emergency);
            if (c != null)
                call = c;
        }
        answer(() -> {
            if (c == null) {
                cb("iprs_ui_originating_call_failed_call_back", failure, id);
                return;
            }
            if (previous != null)
                ended();
            cb("iprs_ui_set_originating_call_call_back", c.id, c.type, c.name);
            cb("iprs_ui_originating_call_connected_call_back");
            cb("iprs_ui_enable_endcall_button_call_back", true);
        });
        return c != null;
    }

    /** UIE_CALL_ACCEPTED, _REJECTED or _TIMED_OUT for the open incoming call query. */
    private static int answerCall(int event) {
        final Server.User peer;
        final Call c;
        synchronized (lock) {
            if (pendingCall == 0 || me == null)
                return REFUSED;
            peer = server.user(pendingCall);
            pendingCall = 0;
            deliver(peer.id, "callAnswer", me.id, peer.id, null, event == 28 ? "accepted" : event == 29 ? "rejected" : "timedOut");
            c = event == 28 && call == null ? call = privateCall(peer, peer.id, false) : null;
        }
        answer(() -> {
            if (c != null) {
                cb("iprs_ui_set_incoming_call_call_back", c.id, c.type, c.name);
                cb("iprs_ui_enable_endcall_button_call_back", true);
            } else if (event == 30)
                cb("iprs_ui_call_recorded_added_call_back", peer.id, LOG_MISSED_CALL, PRIVATE);
        });
        return OK;
    }

    /** UIE_ALERT_ACCEPTED, _REJECTED or _TIMED_OUT for the open incoming alert query. */
    private static int answerAlert(int event) {
        final Server.User peer;
        synchronized (lock) {
            if (pendingAlert == 0 || me == null)
                return REFUSED;
            peer = server.user(pendingAlert);
            pendingAlert = 0;
            deliver(peer.id, "alertAnswer", me.id, peer.id, null, event == 32 ? "accepted" : event == 33 ? "rejected" : "timedOut");
        }
        answer(() -> cb("iprs_ui_call_recorded_added_call_back", peer.id, event == 34 ? LOG_MISSED_ALERT : LOG_INCOMING_ALERT, PRIVATE));
        return OK;
    }

    /**
     * A text (or a media message's JSON) the user sends to a dialog, a group's members or one
     * user, under the id the app gave it. The server takes it (sent) and hands it to the
     * recipients who are online (delivered); with none online it fails. Returns 1 when signed out.
     */
    public static int coreSendIM(long dialogId, long messageId, String text) {
        final List<Long> online = new ArrayList<>();
        synchronized (lock) {
            if (me == null)
                return REFUSED;
            Server.Group g = server.group(dialogId);
            long[] to = g != null ? others(g, me.id) : server.user(dialogId) != null ? new long[]{dialogId} : new long[0];
            for (long m : to) {
                if (server.user(m).state != OFFLINE) {
                    online.add(m);
                    deliver(m, "text", me.id, dialogId, null, text);
                    unreadBy.computeIfAbsent(m, k -> new ArrayList<>()).add(messageId);
                }
            }
        }
        answer(() -> {
            if (online.isEmpty()) {
                cb("iprs_ui_text_message_failed_call_back", messageId);
                return;
            }
            cb("iprs_ui_text_message_sent_call_back", messageId);
            for (long m : online)
                cb("iprs_ui_text_message_delivered_call_back", messageId);
        });
        return OK;
    }

    /** The user read messages a member sent in a dialog: the server passes the read marks on. */
    public static void coreSendReadAck(long dialogId, long senderId, long[] messageIds) {
        synchronized (lock) {
            if (me != null)
                deliver(senderId, "read", me.id, dialogId, null, Arrays.toString(messageIds));
        }
    }

    /** Sends an alert to the contact at a contact index. */
    private static int sendAlert(int contactIndex) {
        final Server.User to;
        synchronized (lock) {
            if (me == null || contactIndex < 0 || contactIndex >= contacts.size())
                return REFUSED;
            to = contacts.get(contactIndex);
            deliver(to.id, "alert", me.id, to.id, null, null);
        }
        answer(() -> cb("iprs_ui_call_recorded_added_call_back", to.id, LOG_OUTGOING_ALERT, PRIVATE));
        return OK;
    }

    // ------------------------------------------------------------------------------------------
    // For runs and tests: other members' actions, server changes, and what the server got

    /** Waits up to 10 s until every queued callback has run; false on time-out. */
    public static boolean drain() {
        return drain(10_000);
    }

    public static boolean drain(long timeoutMs) {
        if (Thread.currentThread() == thread)
            return false;
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (queue) {
            while (pending > 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    return false;
                try {
                    queue.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return true;
    }

    /** Waits for queued callbacks, ends any session and reads the data file again. */
    public static void reset() throws Exception {
        drain();
        synchronized (lock) {
            signOut();
            server = Server.load();
            initialised = signingIn = networkLost = pttBlocked = voiceCall = sendGps = manDown = false;
            state = initialState = ONLINE;
            capabilities = nextSos = addressReports = 0;
            nextMessage = 10_000;
            watchCount = 0;
            delivered.clear();
            unreadBy.clear();
            positions.clear();
            dbGroups.clear();
            dbContacts.clear();
            dbMembers.clear();
            errors.clear();
            alarmsBack.clear();
        }
    }

    /**
     * A member talks where it is with the user: the current call, else the active group, else its
     * first group with the user, else privately.
     */
    public static boolean memberTalks(long memberId, byte[] pcm) {
        long to;
        synchronized (lock) {
            if (me == null)
                return false;
            to = me.id;
            for (int i = groups.size() - 1; i >= 0; i--)
                if (groups.get(i).members.contains(memberId))
                    to = groups.get(i).id;
            if (activeGroup >= 0 && groups.get(activeGroup).members.contains(memberId))
                to = groups.get(activeGroup).id;
            if (call != null && call.group != null && call.group.members.contains(memberId))
                to = call.id;
            if (call != null && call.group == null && call.id == memberId)
                to = me.id;
        }
        return memberTalks(memberId, to, pcm);
    }

    /**
     * A member talks to a group (its id) or to the user (the user's id): the app gets the call, the
     * talker, the audio in frames and the release. Refused while the floor is taken, while the user
     * is in DND or in another call.
     */
    public static boolean memberTalks(long memberId, long toId, byte[] pcm) {
        final Server.User from;
        final Call c;
        final boolean incoming;
        synchronized (lock) {
            from = member(memberId);
            if (from == null || state == DND || talker != 0)
                return false;
            Call target = null;
            if (toId == me.id)
                target = privateCall(from, from.id, false);
            for (Server.Group g : groups)
                if (g.id == toId && g.members.contains(memberId))
                    target = groupCall(g, from.id, false);
            if (target == null || call != null && call.id != target.id)
                return false;
            incoming = call == null;
            c = incoming ? call = target : call;
            talker = from.id;
            watchCount++;
        }
        final byte[] audio = pcm.clone();
        answer(() -> {
            if (incoming)
                cb("iprs_ui_set_incoming_call_call_back", c.id, c.type, c.name);
            cb("iprs_audio_play_sound_call_back", SND_GRANTED_TO_OTHER);
            cb("iprs_ui_set_current_talker_call_back", false, from.id, from.name, c.id, c.initiator, c.name, c.emergency, true);
            if (c.group == null || !Boolean.TRUE.equals(cb("iprs_get_is_group_muted_call_back", c.id))) {
                cb("iprs_audio_start_play_call_back");
                // The frames arrive as the member speaks them: 20 ms each.
                for (int off = 0; off < audio.length; off += FRAME) {
                    cb("iprs_audio_play_buffer_call_back", (Object) Arrays.copyOfRange(audio, off, Math.min(audio.length, off + FRAME)));
                    pause(20);
                }
                cb("iprs_audio_stop_play_call_back", true);
                cb("iprs_ui_audio_log_message_cb", "RX " + (audio.length + FRAME - 1) / FRAME + " frames from " + from.name + " in " + c.name);
            }
            cb("iprs_ui_set_current_talker_call_back", false, 0L, "", c.id, c.initiator, c.name, c.emergency, true);
            cb("iprs_audio_play_sound_call_back", SND_RELEASED_BY_OTHER);
            cb("iprs_ui_call_recorded_added_call_back", c.id, LOG_INCOMING, c.type);
            synchronized (lock) {
                if (talker == from.id)
                    talker = 0;
            }
        });
        return true;
    }

    /** The server tells the app to sync with the Archiver again (new data there). */
    public static boolean connectToArchiver() {
        synchronized (lock) {
            if (me == null)
                return false;
        }
        answer(() -> cb("iprs_ui_connect_to_archiver", 0, 0));
        return true;
    }

    /** The server offers the app a version to download from a site. */
    public static boolean offerUpdate(String version, String url) {
        synchronized (lock) {
            if (me == null)
                return false;
        }
        post(() -> cb("iprs_ui_update_version_in_client", version, url));
        return true;
    }

    /** A member reads the messages the user sent it; the app gets a read mark for each. */
    public static boolean memberReadsMessages(long memberId) {
        final List<Long> read;
        synchronized (lock) {
            read = member(memberId) == null ? null : unreadBy.remove(memberId);
        }
        if (read == null)
            return false;
        answer(() -> {
            for (long id : read)
                cb("iprs_ui_text_message_read_call_back", id);
        });
        return true;
    }

    /** A member writes to a group of the user's (its id) or to the user (the user's id). */
    public static boolean memberSendsText(long memberId, long toId, String text) {
        final Server.User from;
        final int dialog;
        final long id;
        synchronized (lock) {
            from = member(memberId);
            if (from == null)
                return false;
            boolean inGroup = false;
            for (Server.Group g : groups)
                inGroup |= g.id == toId && g.members.contains(memberId);
            if (!inGroup && toId != me.id)
                return false;
            dialog = (int) (inGroup ? toId : memberId);
            id = ++nextMessage;
            watchCount++;
        }
        answer(() -> {
            cb("iprs_ui_text_message_added_call_back", dialog, id, from.id, from.name, false, System.currentTimeMillis(), 0, text);
            cb("iprs_audio_play_sound_call_back", SND_TEXT);
        });
        return true;
    }

    /** A member raises an SOS. */
    public static boolean memberSendsSos(long memberId) {
        final Server.User from;
        final int id;
        synchronized (lock) {
            from = member(memberId);
            if (from == null)
                return false;
            id = ++nextSos;
        }
        answer(() -> {
            cb("iprs_ui_SOS_Action_Received_call_back", 1, from.id);
            cb("iprs_ui_set_userInemergency_call_back", from.id);
            cb("iprs_ui_sos_received_call_back", id, from.id);
            cb("iprs_audio_play_sound_call_back", SND_SOS);
        });
        return true;
    }

    /** A member ends its SOS. */
    public static boolean memberEndsSos(long memberId) {
        final Server.User from;
        synchronized (lock) {
            from = member(memberId);
            if (from == null)
                return false;
        }
        answer(() -> {
            cb("iprs_ui_SOS_Action_Received_call_back", 4, from.id);
            cb("iprs_audio_play_sound_call_back", SND_SOS_END);
        });
        return true;
    }

    /** A member alerts the user; the app answers with UIE_ALERT_ACCEPTED, _REJECTED or _TIMED_OUT. */
    public static boolean memberAlerts(long memberId) {
        final Server.User from;
        synchronized (lock) {
            from = member(memberId);
            if (from == null || pendingAlert != 0)
                return false;
            pendingAlert = from.id;
        }
        answer(() -> {
            cb("iprs_ui_query_incoming_alert_call_back", from.name);
            cb("iprs_audio_play_sound_call_back", SND_INCOMING_ALERT);
        });
        return true;
    }

    /** A member calls the user privately; the app answers with UIE_CALL_ACCEPTED, _REJECTED or _TIMED_OUT. */
    public static boolean memberCalls(long memberId) {
        final Server.User from;
        synchronized (lock) {
            from = member(memberId);
            if (from == null || pendingCall != 0 || call != null || state == DND)
                return false;
            pendingCall = from.id;
        }
        answer(() -> cb("iprs_ui_query_incoming_call_call_back", from.id, PRIVATE, from.name));
        return true;
    }

    /** The member who is calling the user gives up before an answer: the query ends as a missed call. */
    public static boolean memberStopsCalling(long memberId) {
        return stopQuery(memberId, false);
    }

    /** The member who alerts the user gives up before an answer: the query ends as a missed alert. */
    public static boolean memberStopsAlerting(long memberId) {
        return stopQuery(memberId, true);
    }

    private static boolean stopQuery(long memberId, boolean alert) {
        synchronized (lock) {
            if (me == null || (alert ? pendingAlert : pendingCall) != memberId)
                return false;
            if (alert)
                pendingAlert = 0;
            else
                pendingCall = 0;
        }
        answer(() -> {
            cb(alert ? "iprs_ui_abort_query_incoming_alert_call_back" : "iprs_ui_abort_query_incoming_call_call_back");
            cb("iprs_ui_call_recorded_added_call_back", memberId, alert ? LOG_MISSED_ALERT : LOG_MISSED_CALL, PRIVATE);
        });
        return true;
    }

    /**
     * A member asks for the user's position, once or every intervalSeconds. The server asks
     * whatever the user's GPS licence; the app decides what it sends.
     */
    public static boolean requestPosition(long memberId, boolean immediate, int intervalSeconds) {
        synchronized (lock) {
            if (member(memberId) == null)
                return false;
            positionRequester = memberId;
        }
        answer(() -> {
            if (immediate)
                cb("iprs_position_get_immediate_pos", (short) 1);
            else
                cb("iprs_position_start_tracking", (int) memberId, intervalSeconds);
        });
        return true;
    }

    public static boolean stopTracking() {
        synchronized (lock) {
            if (positionRequester == 0)
                return false;
            positionRequester = 0;
        }
        answer(() -> cb("iprs_position_stop_tracking", false));
        return true;
    }

    /** The server passes a member's position on to the user's map. */
    public static boolean memberPosition(long memberId, double latitude, double longitude) {
        final Server.User from;
        synchronized (lock) {
            from = member(memberId);
            if (from == null)
                return false;
        }
        answer(() -> cb("iprs_ui_send_gps_data_callback", (long) (latitude * 1e6), (long) (longitude * 1e6), from.id, from.name));
        return true;
    }

    /** The server ends the current call. */
    public static boolean endCall() {
        return leave();
    }

    public static boolean addGroup(long id, String name, int type, long... members) {
        final List<int[]> added;
        final long[] others;
        final int active;
        final boolean activated;
        synchronized (lock) {
            if (server().group(id) != null)
                return false;
            Server.Group g = new Server.Group(id, name, type);
            for (long m : members)
                g.members.add(m);
            server.groups.add(g);
            if (me == null || !g.members.contains(me.id))
                return true;
            added = join(g);
            others = others(g, me.id);
            activated = activeGroup < 0;
            active = activated ? activeGroup = 0 : activeGroup;
        }
        answer(() -> {
            announce(added, active);
            cb("iprs_ui_send_multiple_groupid_and_contactid_from_core_ui_call_back", id, type, others);
            if (activated)
                cb("iprs_ui_set_active_group_call_back", active);
        });
        return true;
    }

    public static boolean removeGroup(long id) {
        synchronized (lock) {
            Server.Group g = server().group(id);
            if (g == null)
                return false;
            server.groups.remove(g);
            dropGroup(g);
            return true;
        }
    }

    public static boolean addMember(long groupId, long userId) {
        synchronized (lock) {
            Server.Group g = server().group(groupId);
            Server.User u = server.user(userId);
            if (g == null || u == null || g.members.contains(userId))
                return false;
            g.members.add(userId);
            if (me == null)
                return true;
            if (u == me) {
                final List<int[]> added = join(g);
                final long[] others = others(g, me.id);
                final boolean activated = activeGroup < 0;
                final int active = activated ? activeGroup = 0 : activeGroup;
                answer(() -> {
                    announce(added, active);
                    cb("iprs_ui_send_multiple_groupid_and_contactid_from_core_ui_call_back", g.id, g.type, others);
                    if (activated)
                        cb("iprs_ui_set_active_group_call_back", active);
                });
            } else if (groups.contains(g)) {
                final int gi = groups.indexOf(g), ci = contactIndex(u), size = g.members.size();
                answer(() -> {
                    cb("iprs_ui_contact_added_call_back", gi, ci);
                    cb("iprs_ui_send_groupid_and_contactid_from_core_ui_call_back", true, g.id, u.id);
                    cb("iprs_ui_group_size_changed_call_back", size);
                });
            }
            return true;
        }
    }

    public static boolean removeMember(long groupId, long userId) {
        synchronized (lock) {
            Server.Group g = server().group(groupId);
            Server.User u = server.user(userId);
            if (g == null || u == null || !g.members.remove(userId))
                return false;
            if (me == null || !groups.contains(g))
                return true;
            if (u == me) {
                dropGroup(g);
            } else {
                final int gi = groups.indexOf(g), ci = contacts.indexOf(u), size = g.members.size();
                answer(() -> {
                    cb("iprs_ui_contact_removed_call_back", gi, ci);
                    cb("iprs_ui_send_groupid_and_contactid_from_core_ui_call_back", false, g.id, u.id);
                    cb("iprs_ui_group_size_changed_call_back", size);
                });
            }
            return true;
        }
    }

    /** A user's presence (EUserState) changes; the app hears of it for each group they share. */
    public static boolean setPresence(long userId, int presence) {
        synchronized (lock) {
            Server.User u = server().user(userId);
            if (u == null || presence < OFFLINE || presence > DND)
                return false;
            u.state = presence;
            int ci = contacts.indexOf(u);
            if (me == null || u == me || ci < 0)
                return true;
            final List<Integer> in = new ArrayList<>();
            for (int gi = 0; gi < groups.size(); gi++)
                if (groups.get(gi).members.contains(userId))
                    in.add(gi);
            answer(() -> {
                for (int gi : in)
                    cb("iprs_ui_contact_state_changed_call_back", gi, ci, presence);
            });
            return true;
        }
    }

    /** The user's group g is gone (under lock): the app is told, a call in it ends. */
    private static void dropGroup(Server.Group g) {
        final int gi = me == null ? -1 : groups.indexOf(g);
        if (gi < 0)
            return;
        groups.remove(gi);
        final boolean moved = activeGroup >= gi;
        activeGroup = activeGroup == gi ? (groups.isEmpty() ? -1 : 0) : activeGroup > gi ? activeGroup - 1 : activeGroup;
        final int active = activeGroup;
        final Call c = call != null && call.group == g ? call : null;
        if (c != null) {
            call = null;
            burst = null;
            talker = 0;
        }
        answer(() -> {
            if (c != null)
                ended();
            cb("iprs_ui_group_removed_call_back", gi, active, g.id, 0);
            if (moved && active >= 0)
                cb("iprs_ui_set_active_group_call_back", active);
        });
    }

    /** The core times with the app's UI alarms: alarm fires once after ms. */
    public static boolean startUiAlarm(int alarm, int ms) {
        post(() -> cb("iprs_ui_start_ui_alarm_call_back", alarm, ms, 0, false));
        return true;
    }

    /** The core asks the app to reset the radio by toggling airplane mode. */
    public static boolean toggleAirplaneMode() {
        post(() -> cb("iprs_ui_toggle_airplane_mode"));
        return true;
    }

    /** What the core reports of the cell: signal (dBm, as a magnitude), base station, cell changes since the last report. */
    public static int[] cellReport() {
        return new int[]{asInt(cb("iprs_ui_get_network_strength_call_back")), asInt(cb("iprs_ui_get_base_station_id_call_back")),
                asInt(cb("iprs_ui_get_num_locations_changed_call_back"))};
    }

    /** The UI alarms that came back to the core, oldest first. */
    public static List<Integer> alarmsBack() {
        synchronized (lock) {
            return new ArrayList<>(alarmsBack);
        }
    }

    public static boolean isNetworkLost() {
        synchronized (lock) {
            return networkLost;
        }
    }

    /** The signed-in user's id, or 0. */
    public static long signedInUser() {
        synchronized (lock) {
            return me != null ? me.id : 0;
        }
    }

    /** The user's EUserState; OFFLINE when signed out. */
    public static int userState() {
        synchronized (lock) {
            return me != null ? state : OFFLINE;
        }
    }

    public static long activeGroupId() {
        synchronized (lock) {
            return activeGroup >= 0 ? groups.get(activeGroup).id : 0;
        }
    }

    public static long currentCallId() {
        synchronized (lock) {
            return call != null ? call.id : 0;
        }
    }

    public static long currentTalker() {
        synchronized (lock) {
            return talker;
        }
    }

    public static boolean isRecording() {
        synchronized (lock) {
            return burst != null;
        }
    }

    /** What the server relayed from the user to a member, oldest first. */
    public static List<Delivery> delivered(long memberId) {
        synchronized (lock) {
            List<Delivery> d = delivered.get(memberId);
            return d == null ? new ArrayList<>() : new ArrayList<>(d);
        }
    }

    /** The last position (latitude, longitude, accuracy in m or NaN when not offered) a user's app reported, or null. */
    public static double[] position(long userId) {
        synchronized (lock) {
            double[] p = positions.get(userId);
            return p == null ? null : p.clone();
        }
    }

    /** The groups (id to name), contacts and group members the app last sent from its database. */
    public static Map<Long, String> groupsFromDb() {
        synchronized (lock) {
            return new LinkedHashMap<>(dbGroups);
        }
    }

    public static Map<Long, String> contactsFromDb() {
        synchronized (lock) {
            return new LinkedHashMap<>(dbContacts);
        }
    }

    public static long[] membersFromDb(long groupId) {
        synchronized (lock) {
            long[] m = dbMembers.get(groupId);
            return m == null ? new long[0] : m.clone();
        }
    }

    /** Exceptions the app's callbacks threw (also printed to stderr), oldest first. */
    public static List<Throwable> errors() {
        synchronized (errors) {
            return new ArrayList<>(errors);
        }
    }

    /** A signed-in user's fellow member (under lock), or null. */
    private static Server.User member(long memberId) {
        if (me == null || networkLost || memberId == me.id)
            return null;
        return server.user(memberId);
    }

    private static Server server() {
        if (server == null) {
            try {
                server = Server.load();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    private static void deliver(long to, String kind, long from, long target, byte[] audio, String text) {
        delivered.computeIfAbsent(to, k -> new ArrayList<>()).add(new Delivery(kind, from, target, audio, text));
    }

    // ------------------------------------------------------------------------------------------
    // The core thread and the way to the app's callbacks

    private static final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private static int pending;
    private static Thread thread;

    private static void post(Runnable r) {
        synchronized (queue) {
            pending++;
            if (thread == null) {
                thread = new Thread(Core::loop, "mt_core");
                thread.setDaemon(true);
                thread.start();
            }
        }
        queue.add(r);
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** An answer from the server: runs on the core thread after one round trip. */
    private static void answer(Runnable r) {
        post(() -> {
            pause(server().roundTripMs);
            r.run();
        });
    }

    private static void loop() {
        while (true) {
            Runnable r;
            try {
                r = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                r.run();
            } catch (Throwable t) {
                fail(t);
            } finally {
                synchronized (queue) {
                    if (--pending == 0)
                        queue.notifyAll();
                }
            }
        }
    }

    private static final Map<String, Method> callbacks = new ConcurrentHashMap<>();

    /** Calls MTService's static callback `name` with args; returns its result, or null if it threw. */
    static Object cb(String name, Object... args) {
        log(name + Arrays.deepToString(args));
        try {
            Method m = callbacks.get(name);
            if (m == null) {
                for (Method d : app("com.JalsaNo.Main.MTService").getDeclaredMethods())
                    if (d.getName().equals(name) && Modifier.isStatic(d.getModifiers()))
                        m = d;
                if (m == null)
                    throw new NoSuchMethodException("MTService." + name);
                m.setAccessible(true);
                callbacks.put(name, m);
            }
            return m.invoke(null, args);
        } catch (InvocationTargetException e) {
            fail(new RuntimeException("MTService." + name + " threw", e.getCause()));
        } catch (ReflectiveOperationException | RuntimeException e) {
            fail(e);
        }
        return null;
    }

    /** The app's class, from Core's own class loader (the app's, under Robolectric too) or the context's. */
    private static Class<?> app(String name) throws ClassNotFoundException {
        try {
            return Class.forName(name, false, Core.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            ClassLoader context = Thread.currentThread().getContextClassLoader();
            if (context == null)
                throw e;
            return Class.forName(name, false, context);
        }
    }

    /** A data carrier of com.JalsaNo.Util built through its constructor that takes these values. */
    private static Object carrier(String cls, Object... args) {
        try {
            for (Constructor<?> c : app("com.JalsaNo.Util." + cls).getConstructors()) {
                if (c.getParameterCount() == args.length) {
                    try {
                        return c.newInstance(args);
                    } catch (IllegalArgumentException otherTypes) {
                        // another constructor with as many parameters
                    }
                }
            }
            throw new NoSuchMethodException(cls + " constructor for " + Arrays.toString(args));
        } catch (ReflectiveOperationException e) {
            fail(e);
            return null;
        }
    }

    private static Object[] carriers(String cls, int n) {
        try {
            return (Object[]) Array.newInstance(app("com.JalsaNo.Util." + cls), n);
        } catch (ClassNotFoundException e) {
            fail(e);
            return new Object[n];
        }
    }

    private static Object contact(Server.User u, int index) {
        return carrier("MTJavaContact", u.id, u.name, u.state, index, 0);
    }

    private static long asLong(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : 0;
    }

    private static int asInt(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }

    private static void fail(Throwable t) {
        errors.add(t);
        System.err.println("mt_core: " + t);
        t.printStackTrace();
    }

    private static void log(String s) {
        if (Boolean.getBoolean("mtcore.log"))
            System.out.println("mt_core: " + s);
    }
}
