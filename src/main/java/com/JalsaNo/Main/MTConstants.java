/*
 * Gathers the client's shared values in one interface: protocol and session codes, capability bit
 * flags, user-interface event, message, dialog, menu and handler identifiers, preference key
 * strings, default and limit values for audio and timing, and two enums that carry explicit
 * integer codes. Most fields are compile-time constants, so javac copies each value into every
 * class that reads it, and an edit here reaches only the classes that are recompiled. The three
 * float arrays and the booleans ALLOWED_MULTI_CHANNEL and DEFAULT_POWER_USER are not constants.
 * They are built when the interface is initialized, and the two booleans come from method calls
 * that run once, in textual order, and keep their result from then on. The numeric groups are
 * plain ints rather than enums, so the compiler never stops a value from one group being passed
 * where another group's value is expected.
 */
package com.JalsaNo.Main;

import com.JalsaNo.Main.AccessRight.UserAccessRightsProvider;
import com.JalsaNo.branding.BrandingManager;

/**
 * Every field is implicitly public, static and final even where those modifiers are left off, and
 * the nested enums are implicitly static. A class that implements this interface can use every
 * name unqualified, as if it were declared in that class.
 */
public interface MTConstants {

	/**
	 * TAG_STORE_IN_FILE is built from this value at compile time and so becomes "[PTT]"; TAG
	 * further down is its own literal and does not follow an edit here.
	 */
	String APP_NAME = "PTT";
	String TAB = "\t";
	String NEW_LINE = "\n";

	String versionName = "2.1.38.55";

	/**
	 * The standard MIME type for Android package (APK) files.
	 */
	String APPLICATION_PACKAGE_ARCHIVE = "application/vnd.android.package-archive";
	String PREF_KEY_APP_AUTO_START = "pref_key_app_auto_start";

	/**
	 * The package name of the platform's Settings application.
	 */
	String ANDROID_SETTINGS_DEVICE = "com.android.settings";
	/**
	 * Together with REQUEST_CODE_USAGE (43450), REQUEST_CODE_DRAWER (43451) and
	 * REQUEST_CODE_OVERLAYOUT (43452), this forms a run of four consecutive, distinct codes, 43450
	 * to 43453; a new code in this family has to avoid all four.
	 */
	int ACTION_BLUETOOTH_SETTINGS = 43453;

	int DEFAULT_NAT_INTERVAL = 0;
	/**
	 * The default of 3 lies inside the bound given by MAX_JITTER_SETTING, 15.
	 */
	int DEFAULT_JITTER_SETTING = 3;
	int MAX_JITTER_SETTING = 15;
	int HTTP_TIMEOUT_CONNECTION = 10000;
	int HTTP_TIMEOUT_SOCKET = 45000;
	/**
	 * Opens a SOAP 1.2 Envelope and its Body and declares the XML Schema instance and schema
	 * prefixes. A well-formed request is this string, then SOAP_12_UPDATE_START_TAG, the payload,
	 * SOAP_12_UPDATE_END_TAG and SOAP_12_ENDING_BODY, in that order, because the closing tags undo
	 * the openings in reverse.
	 */
	String SOAP_12_PRECEEDING_BODY = "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"> <soap12:Body>";
	String SOAP_12_ENDING_BODY = "</soap12:Body></soap12:Envelope>";
	/**
	 * Declares a default namespace on the body element, so every unprefixed child element placed
	 * between this tag and SOAP_12_UPDATE_END_TAG falls into that namespace too.
	 */
	String SOAP_12_UPDATE_START_TAG = "<CheckForUpdate xmlns=\"http://ws.example/\">";
	String SOAP_12_UPDATE_END_TAG = "</CheckForUpdate>";

	String DEFAULT_IP = "";
	String DEFAULT_PASS = "";
	String MT_WS_URL = "http://ws.example/Service/ptx.asmx";
	String OLA = "Hola";
	String EMMAIL_SUPPORT = "support@mail.example";
	String EVIDENCE_APP = "com.ubiqo.comunicacionubiqo.lite";
	String LOGISTIC_APP = "com.gurtam.ordermanagement";
	String ZAYPHER_APP = "com.servitron.zaypher";
	String WHATSAPP_APP = "com.whatsapp";
	String EXTRA_PACKAGE_NAME_CYRUS_INSTALLATION = "packagename";
	String EXTRA_PATH_CYRUS_INSTALLATION = "path";
	String BROADCAST_CYRUS_INSTALLATION_RESULT = "com.tripod.settings.action.SLIENT_INSTALL_RESULT";
	String BROADCAST_CYRUS_INSTALLATION = "com.tripod.settings.action.SLIENT_INSTALL_APK";

	/**
	 * Operation names used as exact strings, so case and spelling matter wherever they are
	 * compared. Two pairs differ only by a WOHE suffix: CANCELSUBWS with CANCELSUBSWOHE, and
	 * SENDSMSINFO with SENDSMSINFOWOHE.
	 */
	String HELLOWS = "Hello";
	String GETTARIFFWS = "GetTariffs";
	String CANCELSUBWS = "CancelSubscription";
	String CANCELSUBSWOHE = "CancelSubscriptionWOHE";
	String LOGINWS = "GetLoginInfo";
	String SUBSINFOWS = "GetSubscriptionInfo";
	String TARIFFWS = "AttachTariff";
	String SENDSMSINFOWOHE = "SendSMSInfoWOHE";
	String SENDSMSINFO = "SendSMSInfo";
	String DISCLAIMERWS = "Disclaimer";
	String CHECKUPDATE = "CheckForUpdates";
	String BEGINAUTHENTICATION = "BeginAuthentication";
	String AUTHENTICATIONCODE = "AuthenticationCode";

	/**
	 * EST_UNDEFINED and EST_DEFAULT_SESSION are both 0, so a comparison cannot tell them apart. A
	 * switch can hold only one of them as a case label.
	 */
	int ESessionType_EST_UNDEFINED = 0x0000;
	int ESessionType_EST_DEFAULT_SESSION = 0x0000;
	int ESessionType_EST_CONFERENCE = 0x0001;
	int ESessionType_EST_CHATROOM = 0x0002;
	int ESessionType_EST_ADHOC = 0x0003;
	/**
	 * The sequence jumps from 4 to 6, so no session type here has the value 5.
	 */
	int ESessionType_EST_PGROUP = 0x0004;
	int ESessionType_EST_PRIVATE_SERVER = 0x0006;
	int ESessionType_EST_PRIVATE_DIRECT = 0x0007;
	int ESessionType_EST_ANY = 0x0008;
	int ESessionType_TOTAL_BROADCAST = 0x0009;
	int ESessionType_GROUP_BROADCAST = 0x0000000a;
	int ESessionType_ORGANIZATION_BROADCAST = 0x0000000b;
	int ESessionType_Emergency_call = 0x0000000c;
	int ESessionType_Emergency_call_release = 0x0000000d;
	/**
	 * At 14 it is one past the highest type, Emergency_call_release at 13. It can therefore serve
	 * as an exclusive loop bound or as the size of an array indexed by session type.
	 */
	int ESessionType_EST_MAX_ENTRY = 0x0000000e;

	/**
	 * Group types start at 1, so 0 is not a valid group type in this set.
	 */
	int EGroupType_EGT_CONFERENCE = 1;
	int EGroupType_EGT_CHATROOM = 2;
	int EGroupType_EGT_PERSONAL = 3;

	/**
	 * Maximum lengths per kind of name: 12 for group, user, contact, session and personal group
	 * names, 30 for a contact URI, 32, 16 and 32 for first, middle and last names, and 255 for
	 * server and site names.
	 */
	int EIPRSNameLength_GROUP_NAME_LENGTH = 12;
	int EIPRSNameLength_USER_NAME_LENGTH = 12;
	int EIPRSNameLength_CONTACT_NAME_LENGTH = 12;
	int EIPRSNameLength_CONTACT_URI_LENGTH = 30;
	int EIPRSNameLength_SESSION_NAME_LENGTH = 12;
	int EIPRSNameLength_USER_FIRST_NAME_LENGTH = 32;
	int EIPRSNameLength_USER_MIDDLE_NAME_LENGTH = 16;
	int EIPRSNameLength_USER_LAST_NAME_LENGTH = 32;
	int EIPRSNameLength_PERSONALGROUP_NAME_LENGTH = 12;
	int EIPRSNameLength_SERVER_NAME_LENGTH = 255;
	int EIPRSNameLength_SITE_NAME_LENGTH = 255;

	int ESosPriority_SOS_PRIORITY_NONE = 0x00000000;
	int ESosPriority_SOS_PRIORITY_LOW = 0x00000001;
	int ESosPriority_SOS_PRIORITY_MEDIUM = 0x00000002;
	int ESosPriority_SOS_PRIORITY_HIGH = 0x00000003;
	/**
	 * Equals SOS_PRIORITY_HIGH, marking 3 as the top real priority level.
	 */
	int ESosPriority_SOS_PRIORITY_LAST = 0x00000003;
	/**
	 * Equals Integer.MAX_VALUE, so no int priority can exceed it, and adding 1 to it wraps around
	 * to Integer.MIN_VALUE.
	 */
	int ESosPriority_SOS_PRIORITY_MAX_VAL = 0x7fffffff;

	/**
	 * Offline 0, Online 1 and PageMe 2 in the presence group further down hold the same values as
	 * OFFLINE, ONLINE and PAGEME here. Value 3 is DND in this group but Busy in that one.
	 */
	int EUserState_OFFLINE = 0x0000;
	int EUserState_ONLINE = 0x0001;
	int EUserState_PAGEME = 0x0002;
	int EUserState_DND = 0x0003;

	int EDenialReason_edrNone = 0x0000;
	/**
	 * Denial reasons use two separate ranges: 0x0100 to 0x0103 (256 to 259) below, and 1 to 13 in
	 * the next block, so no code appears in both.
	 */
	int EDenialReason_edrServiceNotAvailable = 0x0100;
	int EDenialReason_edrProtocolError = 0x0101;
	int EDenialReason_edrTransientPttErr = 0x0102;
	int EDenialReason_edrUnspecified = 0x0103;

	/* 1 */int EDenialReason_edrWrongVersion = 1;
	/* 2 */int EDenialReason_edrUnrecognized = 2;
	/* 3 */int EDenialReason_edrUnknownNetwork = 3;
	/* 4 */int EDenialReason_edrOutOfSync = 4;
	/* 5 */int EDenialReason_edrInvalidParams = 5;
	/* 6 */int EDenialReason_edrTransientAuthError = 6;
	/* 7 */int EDenialReason_edrAuthError = 7;
	/* 8 */int EDenialReason_edrCreditError = 8;
	/* 9 */int EDenialReason_edrServerError = 9;
	/* 10 */int EDenialReason_edrNatAddress = 10;
	/* 13 */int EDenialReason_edrWrongIMSI = 13;

	int ECallFailReason_CALL_FAILED_UNKNOWN_REASON = 0;
	int ECallFailReason_CALL_FAILED_ORIGINATION_ABORTED = 1;
	int ECallFailReason_CALL_FAILED_INVALID_NUMBER = 2;
	int ECallFailReason_CALL_FAILED_OWN_NUMBER = 3;
	int ECallFailReason_CALL_FAILED_NO_DEFAULT_CHATROOM = 4;
	int ECallFailReason_CALL_FAILED_NO_PERMISSION = 5;
	int ECallFailReason_CALL_FAILED_NO_CREDIT = 6;
	int ECallFailReason_CALL_FAILED_USER_UNAVAILABLE = 7;
	int ECallFailReason_CALL_FAILED_GROUP_UNAVAILABLE = 8;
	int ECallFailReason_CALL_FAILED_SERVER_CONFIG = 9;
	int ECallFailReason_CALL_FAILED_NO_VOCODER = 10;
	/**
	 * As with the denial reasons, the values go from 10 to 13, leaving 11 and 12 unused.
	 */
	int ECallFailReason_CALL_FAILED_NOT_A_MEMBER = 13;

	/**
	 * Calls and alerts do not list their kinds in the same order. Calls run incoming 1, missed 2,
	 * outgoing 3, but alerts run incoming 4, outgoing 5, missed 6. Adding 3 to a call code
	 * therefore gives the matching alert only for incoming: missed 2 plus 3 is 5, which is
	 * OUTGOING_ALERT.
	 */
	int ECallLogRecordType_ECLRT_UNDEFINED = 0;
	int ECallLogRecordType_ECLRT_INCOMING_CALL = 1;
	int ECallLogRecordType_ECLRT_MISSED_CALL = 2;
	int ECallLogRecordType_ECLRT_OUTGOING_CALL = 3;
	int ECallLogRecordType_ECLRT_INCOMING_ALERT = 4;
	int ECallLogRecordType_ECLRT_OUTGOING_ALERT = 5;
	int ECallLogRecordType_ECLRT_MISSED_ALERT = 6;

	/**
	 * 0 alone means success and 1 to 13 are errors, so a test against ECIERR_OK is enough to tell
	 * success from failure.
	 */
	int ECIERR_OK = 0;
	int ECIERR_INTERNAL = 1;
	int ECIERR_INVALID_INST = 2;
	int ECIERR_ALREADY_INIT = 3;
	int ECIERR_NOT_INIT = 4;
	int ECIERR_ALREADY_STARTED = 5;
	int ECIERR_OSAL = 6;
	int ECIERR_INVALID_CMD_LINE = 7;
	int ECIERR_INVALID_USER_ID = 8;
	int ECIERR_INVALID_USER_PASSWORD = 9;
	int ECIERR_INVALID_VOCODER = 10;
	int ECIERR_INVALID_SERVER_ADDRESS = 11;
	int ECIERR_INVALID_RECORD_LENGTH = 12;
	int ECIERR_SILENT_EXIT = 13;

	int EFwdModifiers_SENDTO_UNDEFINED = 0;
	int EFwdModifiers_SENDTO_USER = 1;
	int EFwdModifiers_SENDTO_GROUP = 2;
	int EFwdModifiers_SENDTO_SESSION = 3;
	int EFwdModifiers_SENDTO_PGROUP = 4;
	int EFwdModifiers_SENDTO_SERVER = 5;
	/**
	 * Equals SENDTO_SERVER, marking 5 as the highest target kind.
	 */
	int EFwdModifiers_SENDTO_LAST = 5;

	/**
	 * Sound codes start at 1 and run without gaps to SESSION_END at 23, which continues the
	 * numbering even though its name lacks the SND_ prefix.
	 */
	int EIprsSounds_SND_FLOOR_GRANTED_SAFELY = 1;
	int EIprsSounds_SND_FLOOR_GRANTED_UNSAFELY = 2;
	int EIprsSounds_SND_FLOOR_RELEASED_BY_ME = 3;
	int EIprsSounds_SND_FLOOR_REVOKED = 4;
	int EIprsSounds_SND_FLOOR_REVOKED_FOR_OTHER = 5;
	int EIprsSounds_SND_FLOOR_GRANTED_TO_OTHER = 6;
	int EIprsSounds_SND_FLOOR_RELEASED_BY_OTHER = 7;
	int EIprsSounds_SND_FLOOR_NOT_GRANTED = 8;
	int EIprsSounds_SND_INCOMING_ALERT = 9;
	int EIprsSounds_SND_INCOMING_PAGEME = 10;
	int EIprsSounds_SND_INCOMING_CALL_DORMANT = 11;
	int EIprsSounds_SND_INCOMING_TEXT_MESSAGE = 12;
	int EIprsSounds_SND_CONTACT_BUSY = 13;
	int EIprsSounds_SND_INCOMING_SOS = 14;
	int EIprsSounds_SND_INCOMING_SOS_START = 15;
	int EIprsSounds_SND_INCOMING_SOS_END = 16;
	int EIprsSounds_SND_EMERGENCY_PRESS = 17;
	int EIprsSounds_SND_EMERGENCY_RELEASE = 18;
	int EIprsSounds_SND_NETWORK_CONNECTED = 19;
	int EIprsSounds_SND_NETWORK_DISCONNECTED = 20;
	int EIprsSounds_SND_GROUP_CALL = 21;
	int EIprsSounds_SND_LOW_BATTERY = 22;
	int EIprsSounds_SESSION_END = 23;

	// Client service capability flags
	int E_CS_UNDEFINED = 0;
	/**
	 * Each capability below is a distinct power of two, so several can be packed into one int with
	 * | and tested with &. For example, PUSH_TO_TALK | GPS is 1 | 64 = 65, and (65 & E_CS_GPS) !=
	 * 0 is true while (65 & E_CS_SOS) is 0. E_CS_FIRST and E_CS_LAST repeat the lowest and highest
	 * bits, 1 and 2048.
	 */
	int E_CS_PUSH_TO_TALK = 1;
	int E_CS_FIRST = 1;
	int E_CS_PUSH_TO_VIDEO = 2;
	int E_CS_PUSH_TO_EMAIL = 4;
	int E_CS_NOKIA = 8;
	int E_CS_MOTOROLA = 16;
	int E_CS_TEXT_MESSAGES = 32;
	int E_CS_GPS = 64;
	int E_CS_SOS = 128;
	int E_CS_SERVICES_NEGOTIATION = 256;
	int E_CS_DISPATCHER = 512;
	int E_CS_SESSION_TEXT_MESSAGES = 1024;
	int E_CS_SOS_HANDLER = 2048;
	int E_CS_LAST = 2048;
	/**
	 * 4095 is 0xFFF, the sum of every bit from 1 to 2048. It is therefore a mask of all twelve
	 * capability flags: with flags 65, (65 & 4095) is 65, so any combination of the flags above
	 * survives the mask unchanged.
	 */
	int E_CS_PUSH_TO_CONTENT = 4095;

	// Client types
	int E_CT_IPRS_SCREENLESS = 2;
	/**
	 * Client type codes are not consecutive (2, 7, 16, 17), so they cannot be used as indices into
	 * a small array.
	 */
	int E_CT_IPRS_CLIENT_MOBILE = 7;
	int E_CT_IPRS_ANDROID_GOOGLE = 16;
	int E_CT_IPRS_ANDROID_KIOSK = 17;

	// AudioRecorder Events
	int EAudioEvents_AUDIO_START_RECORD = 0;
	int EAudioEvents_AUDIO_STOP_RECORD = 1;
	int EAudioEvents_AUDIO_START_PLAY = 2;
	int EAudioEvents_AUDIO_STOP_PLAY = 3;
	int EAudioEvents_AUDIO_PLAY_SOUND = 4;

	/**
	 * 0 is undefined, and 1 and 2 are the two defined values of this group.
	 */
	int EOT_UNDEFINED = 0;
	int EOT_CONSUMER = 1;
	int EOT_CORPORATE = 2;

	String APN = "sphone";
	String OPERATOR_NANE = "";
	String SC = "88997";

	/**
	 * Intent action and extra names are matched as exact strings, so each value here must stay
	 * character-for-character identical to what the other side of the broadcast uses.
	 */
	String EXTENDED_DATA_STATUS = "com.rich.extra_INSTALLER_INTERFACE_SET_STATE";
	String BROADCAST_ACTION = "com.rich.action_INSTALLER_APK_INTERFACE_SET";
	String BROADCAST_ACTION_RESULT = "com.rich.action_INSTALLER_APK_RESULT_INTERFACE_SET";
	// 设置RESULT的状态
	String BROADCAST_ACTION_RESULT_STATE = "com.rich.extra_INSTALLE_RRESULT_INTERFACE_SET_STATE";
	String BROADCAST_ACTION_AIRPLANEMODE = "com.rich.action_AIR_MODE_INTERFACE_SET";
	// 设置开关或者关闭状态
	String BROADCAST_EXTRA_AIRPLANEMODE = "com.rich.extra_AIR_MODE_INTERFACE_SET";
	String BROADCAST_ACTION_DATAMODE = "com.rich.action_MOBLIE_DATA_INTERFACE_SET";
	// 设置MobileData
	String BROADCAST_EXTRA_DATAMODE = "com.rich.extra_MOBLIE_DATA_INTERFACE_SET";
	/**
	 * Differs from BROADCAST_ACTION_DATAMODE only in spelling MOBILE where that one spells MOBLIE.
	 * Because action matching is exact, these are two different actions; changing either spelling
	 * changes which broadcast is sent or received.
	 */
	String BROADCAST_ACTION_DATAMODE_ETERA = "com.rich.action_MOBILE_DATA_INTERFACE_SET";
	// 设置MobileData
	String BROADCAST_EXTRA_DATAMODE_ETERA = "com.rich.extra_MOBILE_DATA_INTERFACE_SET";
	// Same value as Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND
	int BROADCAST_FLAG_BACKGROUND = 0x01000000;

	/**
	 * Key names for three stored parts of an encrypted value: the text, the secret key and the IV.
	 */
	public static final String PREFES_ENCRYPT_TEXT = "text";
	public static final String PREFES_ENCRYPR_SECRETKEY = "secretKey";
	public static final String PREFES_ENCRYPR_IV = "iv";
	/**
	 * CHECK_OK is 1 and each failure has its own value from 2 to 6, so any result other than 1 is
	 * one of the named failures. The failure names are not listed in numeric order.
	 */
	public static final short APN_CHECK_FAILED = 3;
	public static final short IMEI_CHECK_FAILED = 2;
	public static final short NETWORK_CHECK_FAILED = 4;
	public static final short OPERATOR_CHECK_FAILED = 6;
	public static final short MODEL_CHECK_FAILED = 5;
	public static final short CHECK_OK = 1;

	/**
	 * These are compile-time boolean constants. Code that branches on them is fixed when the using
	 * class is compiled, and javac may leave out a branch guarded by a false constant, so flipping
	 * one only takes effect after the users are recompiled.
	 */
	public static final boolean DO_APN_CHECK = false;
	public static final boolean DO_IMEI_CHECK = false;
	public static final boolean DO_MODEL_CHECK = false;
	public static final boolean DO_NETWORK_CHECK = true;
	public static final boolean DO_AUTOMATIC_LOGIN = false;
	public static final boolean DO_HIDE_MENU = true;
	public static final boolean ALLOW_GPS = true;
	public static final boolean BLUETOOTH_SUPPORT = true;
	public static final boolean IS_CELLCOM_RELEASE = false;

	public static final int P1 = 1;
	public static final int P2 = 2;
	public static final int P3 = 3;
	public static final int P4 = 4;

	/**
	 * Press and release use 1 and 2, leaving 0 free to mean neither.
	 */
	public static final int HARD_PTT_PRESS_DOWN = 1;
	public static final int HARD_PTT_PRESS_UP = 2;

	/**
	 * Each constant carries an explicit code from 0 to 25. That code currently matches the
	 * declaration position, but reordering or inserting constants would change ordinal() while
	 * getValue() keeps returning the stored code.
	 */
	public enum EDeviceManufacture {
		UNKNOWN_MANUFACTURER(0), SAMSUNG(1), MOTOROLA(2), XIAOMI(3), HUAWEI(4), LG(5), OPPO(6), VIVO(7), LENOVO(8), SONY(9), ASUS(
				10), HTC(11), RUGGEAR(12), TVX(13), SONIMTECH(14), TE(15), VERTEX(16), MALATA(17),
		SIYATA(18), TOKIE(19), TELO(20), VPHOTO(21), RG(22), VOYAGER(23), BULLITTGROUPLIMITED(
				24), KYOCERA(25);
		/**
		 * Set once by the constructor and never changed afterwards.
		 */
		private final int value;

		/**
		 * Implicitly private, as every enum constructor is, and run once per constant when the
		 * enum is initialized.
		 */
		EDeviceManufacture(int value) {
			this.value = value;
		}

		/**
		 * Returns the explicit code, not ordinal(). Turning a code back into a constant means
		 * scanning values() for the entry whose getValue() matches.
		 */
		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Explicit codes 0 to 14 follow the declaration order, and UNKNOWN_BRAND takes 0, mirroring
	 * UNKNOWN_MANUFACTURER in the enum above.
	 */
	public enum EDeviceBrand {
		UNKNOWN_BRAND(0), INSTANTTALK_PTT(1), INSTACOM(2), MTNBUSINESS(3), NEXUSTALK(4), PARTNER(
				5), TEAMVOX_PTT(6), PUSH_TELCEL(7), TELUS(8), VODACOM(9), CLARO_DIRECTO(
				10), CLAROECUADOR(11), HOT(12), FLASHCOM(13), TURKCELL(14);
		/**
		 * Final, so a constant's code cannot change after the enum is initialized.
		 */
		private final int value;

		EDeviceBrand(int value) {
			this.value = value;
		}

		/**
		 * Returns the stored code. Code that stores or sends brands by getValue() is unaffected if
		 * the constants are reordered, but code relying on ordinal() is affected.
		 */
		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Although declared only as final, it is also static and public like every field in an
	 * interface, so it is a single shared value.
	 */
	public final String TAG = "PTT";
	/**
	 * A constant expression evaluated at compile time to "[PTT]", so any change to APP_NAME
	 * carries through here when this file is recompiled.
	 */
	public final static String TAG_STORE_IN_FILE = "[" + APP_NAME + "]";
	public final int LOG_LEVEL = 2;
	public final String GPS_TRACKING__SERVICE = "TEAMCO";
	public final String GPS_TRACKING_DEV_SERVICE = " TEAMDEV";
	public final String GPS_TRACKING_NUMBER = "20633";
	public final String GPS_TRACKING_NUMBER_TEST = "20399";
	/**
	 * The allowed and not-allowed texts each contain GPS_TRACKING__SERVICE's text after a word and
	 * a space, but they are written out as literals rather than concatenated. Renaming the service
	 * therefore means editing all three strings.
	 */
	public final String GPS_TRACKING_ALLOWED = "Oui TEAMCO";
	public final String GPS_TRACKING_NOT_ALLOWED = "Non TEAMCO";
	/**
	 * Display modes 0 to 2 for the talker view.
	 */
	public final int SHOW_TALKER_BAR = 0;
	public final int SHOW_TALKER_WHOLE_SECREEN = 1;
	public final int SHOW_TALKER_LIST = 2;

	public static final String LAST_GPS_KNOWN_LOCATION = "last_gps_known_location";
	public static final String LAST_LOCATION_GSM_ID = "last_location_gsm_id";
	public static final String LAST_LOCATION_GSM_LAC = "last_location_gsm_lac";
	/**
	 * Values 8 and 9, directly followed by PERMISSION_LOST 10 and PERMISSION_FIXED 11 further
	 * down.
	 */
	public static final int LISTENER = 8;
	public static final int LISTENER_FIXED = 9;

	public static final String LIST_TITLE = "LIST_TITLE";
	public static final String LIST_TYPE = "LIST_TYPE";

	/**
	 * User-interface event codes are not continuous: 23, 26, 27 and 38 are absent. The next free
	 * value is therefore not always one past the previous line.
	 */
	public static final int UIE_NONE = 0;
	public static final int UIE_SHOWN = 1;
	public static final int UIE_HIDE = 2;
	public static final int UIE_HIDDEN = 3;
	public static final int UIE_KEY_LEFT = 4;
	public static final int UIE_KEY_RIGHT = 5;
	public static final int UIE_MOVE_TO_CONTACT = 6;
	public static final int UIE_KEY_SELECT = 7;
	public static final int UIE_KEY_PTT_DOWN = 8;
	public static final int UIE_KEY_PTT_UP = 9;
	public static final int UIE_KEY_LEAVE_DOWN = 10;
	public static final int UIE_SET_ACTIVE_GROUP = 11;
	public static final int UIE_CLEAR_SELECION = 12;
	public static final int UIE_STATE_CHANGE = 13;
	public static final int UIE_SEARCH_CONTACT = 14;
	public static final int UIE_ADD_NEW_CONTACT = 15;
	public static final int UIE_NEED_SYSTEM_NAME = 16;
	public static final int UIE_EDIT_CONTACT = 17;
	public static final int UIE_REMOVE_CONTACT = 18;
	public static final int UIE_REMOVE_MEMBERS = 19;
	public static final int UIE_REMOVE_MEMBER = 20;
	public static final int UIE_ADD_MEMBER = 21;
	public static final int UIE_ADD_MEMBER_PRESS = 22;
	public static final int UIE_EDIT_PGROUP = 24;
	public static final int UIE_REMOVE_PGROUP = 25;
	public static final int UIE_CALL_ACCEPTED = 28;
	public static final int UIE_CALL_REJECTED = 29;
	public static final int UIE_CALL_TIMED_OUT = 30;
	public static final int UIE_SEND_ALERT = 31;
	public static final int UIE_ALERT_ACCEPTED = 32;
	public static final int UIE_ALERT_REJECTED = 33;
	public static final int UIE_ALERT_TIMED_OUT = 34;
	public static final int UIE_ADD_TO_SESSION = 35;
	public static final int UIE_RESET_TIMER = 36;
	public static final int UIE_CAMERA_PRESS = 37;
	public static final int UIE_THIRD_PARTY = 39;
	public static final int UIE_USER_QUIT = 40;

	public static final int EUIMessage_UIM_NULL = 0;
	public static final int EUIMessage_UIM_LOGGED_OUT_LOGGED_IN_ELSEWHERE = 1;
	public static final int EUIMessage_UIM_LOGGED_OUT_SUSPENDED_OR_DELETED = 2;
	public static final int EUIMessage_UIM_LOGGED_OUT_NO_CREDIT = 3;
	public static final int EUIMessage_UIM_ERROR_BINDING_SOCKET = 4;
	public static final int EUIMessage_UIM_ERROR_SERVICE_DISCOVERY = 5;
	public static final int EUIMessage_UIM_SET_IMSI_TO_USER = 6;
	/**
	 * Jumps from 6 to 30, so 7 to 29 are unused in this group.
	 */
	public static final int EUIMessage_UIM_NO_SERVER_RESPONSE = 30;

	/**
	 * Group state codes 0 to 4, with 0 as undefined.
	 */
	public static final int EGS_UNDEFINED = 0;
	public static final int EGS_UNAVAILABLE = 1;
	public static final int EGS_AVAILABLE = 2;
	public static final int EGS_ACTIVE = 3;
	public static final int EGS_CURRENT_CALL = 4;

	public static final int EUISuspendReason_UI_SUSPEND_SYNCHRONIZING = 0;
	public static final int EUISuspendReason_UI_SUSPEND_WAKING_UP = 1;
	public static final int EUISuspendReason_UI_SUSPEND_NO_NETWORK = 2;
	public static final int EUISuspendReason_UI_SUSPEND_HIDING_UI = 3;
	/**
	 * Equals the number of suspend reasons listed above (0 to 3). It can size an array indexed by
	 * reason or bound a loop over them; a new reason must raise this value to stay in step.
	 */
	public static final int EUISuspendReason_UI_NUM_SUSPEND_REASONS = 4;

	/**
	 * Unlike the two enums above, there are no explicit codes here, so the only numeric identity
	 * is ordinal(), from NO_LOGIN at 0 to LOGIN_COMPLETED at 6. Inserting or reordering constants
	 * changes every ordinal after that point.
	 */
	public enum LoginStage {
		NO_LOGIN, LOGIN_IMSI, LOGIN_SMS, LOGIN_JSON, LOGIN_SMS_DEFAULT_IP, LOGIN_JSON_DEFAULT_IP, LOGIN_COMPLETED
	}

	/**
	 * Brief-message codes run from 0 to 29 and then resume at 36.
	 */
	public static final int EUIBriefMessage_UIM_GENERAL_ERROR = 0;
	public static final int EUIBriefMessage_UIM_BAD_DEFAULT_GROUP = 1;
	public static final int EUIBriefMessage_UIM_CONTACT_OFFLINE = 2;
	public static final int EUIBriefMessage_UIM_BAD_PTT = 3;
	public static final int EUIBriefMessage_UIM_NO_ADD_CONTACT = 4;
	public static final int EUIBriefMessage_UIM_NO_EDIT_CONTACT = 5;
	public static final int EUIBriefMessage_UIM_NO_REMOVE_CONTACT = 6;
	public static final int EUIBriefMessage_UIM_CONTACT_NOT_FOUND = 7;
	public static final int EUIBriefMessage_UIM_ADD_OWN_ID = 8;
	public static final int EUIBriefMessage_UIM_CONTACT_ALREADY_EXISTS = 9;
	public static final int EUIBriefMessage_UIM_NO_ADD_GROUP = 10;
	public static final int EUIBriefMessage_UIM_NO_EDIT_GROUP = 11;
	public static final int EUIBriefMessage_UIM_NO_REMOVE_GROUP = 12;
	public static final int EUIBriefMessage_UIM_GROUP_ALREADY_EXISTS = 13;
	public static final int EUIBriefMessage_UIM_INVALID_ID_ENTERED = 14;
	public static final int EUIBriefMessage_UIM_NO_CREDIT = 15;
	public static final int EUIBriefMessage_UIM_INVALID_CHARACTERS = 16;
	public static final int EUIBriefMessage_UIM_NO_SESSION = 17;
	public static final int EUIBriefMessage_UIM_NO_PERMISSION = 18;
	public static final int EUIBriefMessage_UIM_NOT_SUPPORTED = 19;
	public static final int EUIBriefMessage_UIM_CONTACT_UNAVAILABLE = 20;
	public static final int EUIBriefMessage_UIM_NO_SEND_TEXT_MESSAGE = 21;
	public static final int EUIBriefMessage_UIM_NOT_SUPPORTED_BY_RECIPIENTS = 22;
	public static final int EUIBriefMessage_UIM_CONTACT_IN_ANOTHER_CALL = 23;
	public static final int EUIBriefMessage_UIM_NO_ADD_GROUP_MAX_LIMIT = 24;
	public static final int EUIBriefMessage_UIM_NO_ADD_MEMBER_MAX_LIMIT = 25;
	public static final int EUIBriefMessage_UIM_SELECT_CONTACT_MAX_LIMIT = 26;
	public static final int EUIBriefMessage_UIM_NO_PERMISSION_TO_DELETE_CONTACT = 27;
	public static final int EUIBriefMessage_UIM_CONTACT_ADDEDD_SUCCESSFULLY = 28;
	public static final int EUIBriefMessage_UIM_NO_CALL_TO_REPEAT = 29;
	/**
	 * Starts again at 36. The UIM_NO_PERMISSION_ codes below take 31 to 35, and 30 is unused in
	 * this brief-message list.
	 */
	public static final int EUIBriefMessage_UIM_RECEIVED_EMERGENCY_CALL = 36;
	public static final int EUIBriefMessage_UIM_RECEIVED_SOS_NOT_SUPPORTED = 37;
	public static final int EUIBriefMessage_UIM_GROUP_EDITED_SUCCESSFULLY = 38;
	public static final int EUIBriefMessage_UIM_TOO_MANY_GROUPS_FOR_USER = 39;
	public static final int EUIBriefMessage_UIM_TOO_MANY_USERS_IN_GROUP = 40;
	public static final int EUIBriefMessage_UIM_NO_SEND_TEXT_MESSAGE_CONNECTIVITY_ISSUE = 41;

	/**
	 * These five occupy 31 to 35, the part of the gap in the brief-message codes above, so the two
	 * lists do not collide.
	 */
	public static final int UIM_NO_PERMISSION_ACCESS_RIGHT = 31;
	public static final int UIM_NO_PERMISSION_ADHOC = 32;
	public static final int UIM_NO_PERMISSION_RADIO = 33;
	public static final int UIM_NO_PERMISSION_PRIVATE = 34;
	public static final int UIM_NO_PERMISSION_PGROUP = 35;

	/**
	 * The three connected user states are offset by 5 from EUserState: ONLINE 1 becomes 6, PAGEME
	 * 2 becomes 7 and DND 3 becomes 8.
	 */
	public static final int EUIOverallState_UI_STATE_OFFLINE = 0;
	public static final int EUIOverallState_UI_STATE_DISCONNECTING = 1;
	public static final int EUIOverallState_UI_STATE_SHUTTING_DOWN = 2;
	public static final int EUIOverallState_UI_STATE_ACQUIRING_NETWORK = 3;
	public static final int EUIOverallState_UI_STATE_CONNECTING = 4;
	public static final int EUIOverallState_UI_STATE_CONNECTED_SYNC = 5;
	public static final int EUIOverallState_UI_STATE_CONNECTED_ONLINE = 6;
	public static final int EUIOverallState_UI_STATE_CONNECTED_PAGE_ME = 7;
	public static final int EUIOverallState_UI_STATE_CONNECTED_DND = 8;
	public static final int EUIOverallState_UI_STATE_ERROR_NO_NETWORK = 9;
	public static final int EUIOverallState_UI_STATE_ERROR_NO_SERVICE = 10;

	/**
	 * Mobile network codes are two or three decimal digits and never negative, so -1 cannot be
	 * mistaken for a real one.
	 */
	public static final int NO_MNC = -1;

	/**
	 * Dialog ids are not continuous. They start at 1, skip 6, jump to the 100s and reach 721 at
	 * the end of this block, so a new id has to be checked against the whole list, including the
	 * dialog ids defined further down.
	 */
	public final static int DIALOG_SIGN_IN_ID = 1;
	public final static int DIALOG_ADD_GROUP_BY_NAME_INPUT_BOX_ID = 2;
	public final static int DIALOG_ADD_CONTACT_BY_NAME_INPUT_BOX_ID = 3;
	public final static int DIALOG_ADD_CONTACT_BY_ID_INPUT_BOX_ID = 4;
	public final static int DIALOG_APP_PAUSED = 5;
	public final static int DIALOG_SHOW_SEARCH_RESULTS = 7;
	public final static int DIALOG_EDIT_CONTACT_NAME_ID = 8;
	public final static int DIALOG_SHOW_ADD_MEMBER_GROUPS = 9;
	public final static int DIALOG_QUERY_INCOMING_CALL = 10;
	public final static int DIALOG_QUERY_INCOMING_ALERT = 11;
	public final static int DIALOG_SHOW_SETTINGS = 12;
	public final static int DIALOG_EXIT_ID = 13;
	public final static int DIALOG_SOS_RECEIVED = 14;
	public final static int DIALOG_INVITE_PERMISSIONS = 15;
	public final static int DIALOG_SYNC_PERMISSIONS = 16;
	public final static int DIALOG_SHOW_ABOUT = 17;
	public final static int DIALOG_SYNC_ADDRESSBOOK = 18;
	public final static int DIALOG_SHOW_SUBSCRIPTION = 19;
	public final static int DIALOG_EDIT_PGROUP_NAME_ID = 20;
	public final static int DIALOG_SHOW_CONTACT_REQUESTS = 21;
	public final static int DIALOG_SHOW_GPS_INFO = 22;
	public final static int DIALOG_GPS_PERMISSIONS = 23;
	public final static int DIALOG_POSITION_TRACKING_SETTING = 24;
	public final static int DIALOG_SHOW_GPS_LEGALS = 25;
	public final static int DIALOG_GPS_TRACKING_OPTIONS = 26;
	public final static int DIALOG_SYNC_PROGRESS = 27;
	public final static int DIALOG_CREATE_SOS_SHORTCUT = 28;
	public final static int DIALOG_ADD_CURRENTCALL_CONTACT = 29;
	public final static int DIALOG_AD_HOC_CALL = 30;
	public final static int DIALOG_ERASE_CHAT = 31;
	public final static int DIALOG_CANCEL_SUBS_WARNING = 32;
	public final static int DIALOG_LOGGING_ERROR = 33;
	public final static int DIALOG_TIMEOUT_WARNING = 34;
	public final static int DIALOG_SHOW_CONTACT_LIST = 35;
	public final static int DIALOG_NO_GROUP_MEMBER = 36;
	public final static int DIALOG_ADD_NEW_CONTACT_OPTION = 37;
	public final static int DIALOG_CONTACT_SYSTEM_NAME = 38;
	public final static int DIALOG_SELECT_PROFILE = 39;
	public final static int DIALOG_SELECT_DIALING_METHOD = 40;
	public final static int DIALOG_SHOW_SETTINGS_ADMIN = 41;
	public final static int DIALOG_CONTACT_DELETE_PERMISSION = 102;
	public final static int DIALOG_PGGROUP_DELETE_PERMISSION = 103;
	public final static int DIALOG_PGGROUP_MEMBERS_DELETE_PERMISSION = 104;
	public final static int DIALOG_ERASE_CALL_LOGS = 105;
	public final static int DIALOG_PGGROUP_MEMBER_DELETE_PERMISSION = 106;
	public final static int DIALOG_ADD_CONTACTS_TO_GROUP_LIST = 107;
	public final static int DIALOG_DEDICATED_BUTTON_SAVE = 108;
	public final static int DIALOG_RECEIVED_EMERGENCY_CALL = 113;
	public final static int DIALOG_RECEIVED_EMERGENCY_CALL_OVER = 114;
	public final static int DIALOG_RECEIVED_EMERGENCY_CALL_ExPIRED = 115;
	public final static int DIALOG_APPLICATION_ALLOW_ON_KIOSK = 117;
	public final static int DIALOG_SHEDULEXAT_ALARM_PERMISSION = 120;
	public final static int DIALOG_LEAVE_PGROUP_NAME_ID = 121;
	public final static int DIALOG_LEAVE_GROUP_NAME_ID = 122;
	public final static int DIALOG_USERSAPPROVALFOR_LOGIN = 121;
	public final static int DIALOG_SHOW_LOGIN_OPTION = 201;
	public final static int DIALOG_SHOW_USERPROFILE = 202;
	/**
	 * Has no public modifier, yet, like every field in an interface, it is still public, static
	 * and final.
	 */
	static final int DIALOG_EDIT_GROUP_COMMON_NAME_ID = 721;

	/**
	 * Menu kinds as shorts from 0 to 7.
	 */
	public static final short MAIN_MENU = 0;
	public static final short CONTACT_ACTIONS_MENU = 1;
	public static final short GROUP_ACTIONS_MENU = 2;
	public static final short OFFLINE_CONTACT_ACTIONS_MENU = 3;
	public static final short GROUP_MEMBER_ACTIONS_MENU = 4;
	public static final short PRIVATE_GROUP_ACTIONS_MENU = 5;
	public static final short CALL_LOG_MENU = 6;
	public static final short BURST_ACTION_MENU = 7;

	public static final int PERMISSION_LOST = 10;
	public static final int PERMISSION_FIXED = 11;
	/**
	 * Handler message ids mostly rise by one from 1 to 92, skipping 79 and 88, and three ids are
	 * placed far outside that range: 888, 897 and 999.
	 */
	public static final int HANDLER_ID_SET_CURRENT_TALKER = 1;
	public static final int HANDLER_ID_SET_MY_NAME = 2;
	public static final int HANDLER_ID_HIDE = 3;
	public static final int HANDLER_ID_SHOW = 4;
	public static final int HANDLER_ID_START_PLAY = 5;
	public static final int HANDLER_ID_STOP_PLAY = 6;
	public static final int HANDLER_ID_PLAY_BUFFER = 7;
	public static final int HANDLER_ID_SHOW_SEARCH_RESULTS = 8;
	public static final int HANDLER_ID_SET_INCOMING_CALL = 9;
	public static final int HANDLER_ID_CALL_DISCONNECTING = 10;
	public static final int HANDLER_ID_CALL_ENDED = 11;
	public static final int HANDLER_ID_ENABLE_PTT_BUTTON = 12;
	public static final int HANDLER_ID_ENABLE_END_BUTTON = 13;
	public static final int HANDLER_ID_SHOW_MESSAGE = 14;
	public static final int HANDLER_ID_SHOW_BRIEF_MESSAGE = 15;
	public static final int HANDLER_ID_SET_STATE = 16;
	public static final int HANDLER_ID_SET_ORIGINATE_CALL = 17;
	public static final int HANDLER_ID_SET_ORIGINATE_CALL_FAILED = 18;
	public static final int HANDLER_ID_SHOW_DENIAL_REASON = 19;
	public static final int HANDLER_ID_CONTACT_ADDED = 20;
	public static final int HANDLER_ID_CONTACT_REMOVED = 21;
	public static final int HANDLER_ID_GROUP_ADDED = 22;
	public static final int HANDLER_ID_GROUP_REMOVED = 23;
	public static final int HANDLER_ID_CONTACTS_REORDERED = 24;
	public static final int HANDLER_ID_GROUPS_REORDERED = 25;
	public static final int HANDLER_ID_CONTACT_SELECT_CHANGED = 26;
	public static final int HANDLER_ID_GROUP_SELECT_CHANGED = 27;
	public static final int HANDLER_ID_CONTACT_STATE_CHANGED = 28;
	public static final int HANDLER_ID_GROUP_STATE_CHANGED = 29;
	public static final int HANDLER_ID_SHOW_ADD_MEMBER_GROUPS = 30;
	public static final int HANDLER_ID_MESSAGE_ADDED = 31;
	public static final int HANDLER_ID_SET_ACTIVE_GROUP = 32;
	public static final int HANDLER_ID_QUERY_INCOMING_CALL = 33;
	public static final int HANDLER_ID_ABORT_QUERY_INCOMING_CALL = 34;
	public static final int HANDLER_ID_QUERY_INCOMING_ALERT = 35;
	public static final int HANDLER_ID_ABORT_QUERY_INCOMING_ALERT = 36;
	public static final int HANDLER_ID_TERMINATE = 37;
	public static final int HANDLER_ID_PLAY_SOUND = 38;
	public static final int HANDLER_ID_CALL_HISTORY_CHANGED = 39;
	public static final int HANDLER_ID_START_RECORD = 40;
	public static final int HANDLER_ID_STOP_RECORD = 41;
	public static final int HANDLER_ID_RESUME = 42;
	public static final int HANDLER_ID_INIT = 43;
	public static final int HANDLER_ID_SUSPEND = 44;
	public static final int HANDLER_ID_POSITION_START_TRACKING = 45;
	public static final int HANDLER_ID_POSITION_GET_IMMEDIATE_POSITION = 46;
	public static final int HANDLER_ID_POSITION_STOP_TRACKING = 47;
	public static final int HANDLER_ID_SOS_RECEIVED = 48;
	public static final int HANDLER_ID_SOS_STATUS_UPDATE = 49;
	public static final int HANDLER_ID_SET_CALL_CONNECTED = 50;
	public static final int HANDLER_ID_QUERY_INCOMING_CONTACT_REQUEST = 51;
	public static final int HANDLER_ID_SET_GROUP_CALL_CHANGED = 52;
	public static final int HANDLER_ID_CONTACT_SYSTEM_NAME = 53;
	public static final int HANDLER_ID_CONTACT_NAME_CHANGED = 54;
	public static final int HANDLER_ID_GROUP_NAME_CHANGED = 55;
	public static final int HANDLER_ID_CALL_MODIFIED = 56;
	public static final int HANDLER_ID_LARGE_GROUP_CALL_MODIFIED = 57;
	public static final int HANDLER_ID_GROUP_SIZE_CHANGED = 58;
	public static final int HANDLER_ID_MESSAGE_SENT = 59;
	public static final int HANDLER_ID_MESSAGE_FAILED = 60;
	public static final int HANDLER_ID_MESSAGE_DELIVERED = 61;
	public static final int HANDLER_ID_MESSAGE_READ = 62;
	public static final int HANDLER_ID_MESSAGE_BULK_READ = 63;
	public static final int HANDLER_ID_IS_SESSION_TO_REPEAT = 64;
	public static final int HANDLER_ID_IS_BLOCK_GROUP_SELECTION = 65;
	public static final int HANDLER_ID_CLOSE_SERVICE_DISCOVERY_ALERT = 66;
	public static final int HANDLER_CLEAR_CURRENT_GROUP_CONTACT = 67;
	public static final int HANDLER_CALL_SET_USER_PROFILE = 68;
	public static final int HANDLER_JOIN_RADIO_BASED_ON_KNOB = 69;
	public static final int HANDLER_RECEIVED_EMERGENCY_CALL_NEW = 70;
	public static final int HANDLER_RECEIVED_EMERGENCY_CALL_OVER = 71;
	public static final int HANDLER_SOS_KEY_PRESS = 72;
	public static final int HANDLER_ID_FAVORITE_ADDED = 73;
	public static final int HANDLER_ID_FAVORITE_REMOVED = 74;
	public static final int HANDLER_ID_FAVORITE_MODIFIED = 75;
	public static final int HANDLER_ID_LOGIN_SUCESSFULLY_COMPLETED = 76;
	public static final int HANDLER_ID_UNKOWN_HOST = 77;
	public static final int HANDLER_AUTO_LOGIN_CHECK = 78;
	public static final int HANDLER_TOGGLE_AIRPLANE_MODE = 80;
	public static final int HANDLER_REMOVE_GROUPS_FROM_SCAN_LIST = 81;
	public static final int HANDLER_SAVE_SINGLE_GROUP_IN_SCAN_LIST = 82;
	public static final int HANDLER_RESET_SCAN_LIST_TO_DRC = 83;
	public static final int HANDLER_CONNECT_TO_ARCHIVER = 84;
	public static final int HANDLER_RADIO_GROUP_MEMBERS_RECEIVED = 85;
	public static final int HANDLER_ID_SET_USER_IN_EMERGENCY = 86;
	public static final int HANDLER_ID_GET_USER_DEVICE_INFORMATION = 87;
	public static final int HANDLER_SEND_GPS_DATA = 89;
	public static final int HANDLER_ID_STORE_ALL_USER_CONTACT = 90;
	public static final int HANDLER_ID_STORE_ALL_USER_GROUPS = 91;
	public static final int HANDLER_ID_SEND_ALL_GROUP_ALONG_WITH_CONTACTS = 92;
	public static final int HANDLER_ID_SYNC_COMPLETED = 888;
	public static final int HANDLER_CALLGOTOBACK = 897;
	public static final int HANDLER_START_RESTART = 999;
	/**
	 * These notification and alert ids continue the count after the handler ids, 93 to 99, and
	 * then carry on from 104 to 111.
	 */
	public static final int INCOMING_CALL_ALERT = 93;
	public static final int IM_NOTIFICATIONS_ID = 94;
	public static final int SYNCING_NOTIFICATION_ID = 95;
	public static final int CONTACT_REQUEST_NOTIFICATIONS_ID = 96;
	public static final int CALL_NOTIFICATIONS_ID = 97;
	public static final int STATE_NOTIFICATIONS_ID = 98;
	public static final int MAIN_NOTIFICATIONS_ID = 99;
	public static final int SESSION_INFO_ID = 104;
	public static final int TALKER_NOTIFICATION_ID = 105;
	public static final int TOAST_MESSAGE_ID = 106;
	public static final int INCOMING_CALL_ID = 107;
	public static final int INCOMING_ALERT_ID = 108;
	public static final int CALL_LOGS_NOTIFICATION_ID = 110;
	public static final int NOTIFICATION_GPS_ID = 25;
	public static final int NOTIFICATION_OTHERS = 26;
	public static final int NOTIFICATION_UPDATE = 27;
	public static final int NOTIFICATION_LOCATION_UPDATE = 28;
	public static final int STATE_SUB_LCD = 111;

	/**
	 * Shares the value 99 with MAIN_NOTIFICATIONS_ID above and DIALOG_IMEI_ERROR below. They
	 * belong to different groups, so only values within one group need to be distinct.
	 */
	public static final int ACTIVITY_LOGIN = 99;

	public static final int IMG_SIZE = 1024;
	public static final int IMG_QUALITY = 80;
	/**
	 * RC_TAKE_MEDIA 498 and PICK_MEDIA 499 start a run that continues with EMAIL_WAS_SEND 500,
	 * EMAIL_WAS_SEND_DETAIL 501, SOS_ACTIVITY_FOR_RESULT 502 and GPS_ENABLED_BY_USER 503.
	 */
	public static final int RC_TAKE_MEDIA = 498;
	public static final int PICK_MEDIA = 499;
	/**
	 * GROUPS_ID and CONTACTS_LIST are both 1, so comparing against one cannot tell it from the
	 * other.
	 */
	public static final int GROUPS_ID = 1;
	public static final int CONTACTS_ID = 0;
	public static final int CONTACTS_LIST = 1;
	public static final int PTT_DEFAULT_REMOVED_LENGTH = 1;

	/**
	 * Both long zeros. A long compared with these must be 0L exactly; a value stored in an int and
	 * widened still matches when it is 0.
	 */
	public static final long PTT_DEFAULT_REMOVED = 0L;
	public static final long AdHocCallID = 0L;

	/**
	 * Contact types start at 1, leaving 0 outside this set.
	 */
	public static final int CONTACT_TYPE_PRIVATE = 1;
	public static final int CONTACT_TYPE_GROUP = 2;

	/**
	 * 0 and 1 are the two real favorite kinds, and 2 marks undefined, unlike most groups here,
	 * which use 0 for undefined.
	 */
	public static final int FAVORITE_TYPE_CONTACT = 0;
	public static final int FAVORITE_TYPE_GROUP = 1;
	public static final int FAVORITE_TYPE_UNDEF = 2;

	public static final int TABS_ALL_SELECTED = 0;
	public static final int TABS_GROUPS_SELECTED = 1;
	public static final int TABS_CONTACTS_SELECTED = 2;

	/**
	 * Status codes run 0 to 5 in the order waiting, fail, send, deliver, read, bulk read.
	 */
	public static final int MSG_STATUS_WAITING = 0;
	public static final int MSG_STATUS_FAIL = 1;
	public static final int MSG_STATUS_SEND = 2;
	public static final int MSG_STATUS_DELIVER = 3;
	public static final int MSG_STATUS_READ = 4;
	public static final int MSG_STATUS_BULK_READ = 5;
	/**
	 * 89 is a limit of its own and does not match any status code above.
	 */
	public static final int MAX_BULK_READ_ACK = 89;

	// Marker used for messages sent by the current user
	public static final String IM_MY_NAME = "*(<~";
	/**
	 * Meant for String.matches, which must match the whole input; the leading and trailing .* let
	 * it match a name containing any one of ? < > & " ' ; anywhere. For example "Bob;" matches and
	 * "Bob" does not. Because . does not match line terminators by default, a name whose forbidden
	 * character comes after a newline does not match.
	 */
	public static final String INVALID_CHARACTERS_IN_NAME_RAGEX = ".*[?<>&\"';].*";

	public static final String TEXT_DIALOG_ID = "text_dialog_id";
	public static final int GPS_ENABLED_BY_USER = 503;

	/**
	 * Two codec settings with the values 1 and 7.
	 */
	public static final int CODEC_AMR_515 = 1;
	public static final int CODEC_AMR_122 = 7;

	// Call priorities
	public static final int MAX_PRIORITY = 5;
	/**
	 * Five call priorities and at most five calls, four of them radio calls.
	 */
	public static final int MAX_CALLS_ALLOWED = 5;
	public static final int MAX_RADIO_CALLS_ALLOWED = 4;

	/**
	 * 29 is well above MAX_PRIORITY (5), so it sits outside the range of ordinary priorities.
	 */
	public static final int EMERGENCY_CALL_PRIORITY_VALUE = 29;
	public static final long EmergencyGroupID = 99;

	public static final int EMAIL_WAS_SEND = 500;
	public static final int EMAIL_WAS_SEND_DETAIL = 501;
	public static final int SOS_ACTIVITY_FOR_RESULT = 502;

	// Applications preferences variables
	public final String PREFS = "PTT_PREFS";
	public static final String PREFS_ENCRYPT_TAG = "ENCRYPT";
	public static final String PREFS_USER_NAME_STRING = "userName";
	public static final String PREFS_NICK_NAME_STRING = "nick_name";
	public static final String PREFS_USER_ID_STRING = "user_id";
	public static final String PREFS_LAST_LOGIN_USER_NAME = "last_login_user_name";
	public static final String PREFS_USER_MSIDN = "userMsidnForSelfProv";
	public static final String PREFS_PASSWORD_STRING = "password";
	public static final String PREFS_CRC_CHECK = "PasswordValidator";
	public static final String PREFS_SHOW_DISCLAIMER = "IPRS_SHOW_TERMS_OF_SERVICE";
	public static final String PREFS_IPRS_WAS_STARTED = "IPRSWasStarted";
	public static final String PREFS_MUTE_GROUP = "MuteGroup";
	public static final String PREFS_TITAN_CAMERA_BUTTON = "TitanCameraButton";
	public static final String PREFS_WATCH_DOCk_BUTTON = "WatchDock";
	public static final String PREFS_DEFAULT_CONTACT = "defaultPTTContact";
	public static final String PREFS_DEFAULT_CONTACT_NEW = "defaultPTTContact_new";
	public static final String PREFS_DEFAULT_CONTACT_LENGTH = "defaultPTTContactLength";
	public static final String PREFS_POWER_USER_ENABLED = "powerUserEnabled";
	public static final String PREFS_SCREEN_WAKEUP_ENABLED = "screenWakeupEnabled";
	public static final String PREFS_IP_STRING = "ip";
	public static final String PREFS_IP_SEC_STRING = "ip_sec";
	public static final String PREFS_STORED_PRESENCE_STATE = "psps";
	public static final String PREFS_THEMECOLOR = "ThemeColor";
	public static final String PREFS_NONCE = "nonce";
	public static final String PREFS_SUBSCRIBER_ID_STRING = "subscriberID";
	public static final String PREFS_RESOLVED_IP_STRING = "resolved_hostIP";
	public static final String PREFS_RESOLVED_SERVERNAME_STRING = "resolved_hostServer";
	public static final String PREFS_PASSWORD_ORIGINAL_STRING = "original_password";
	public static final String PREFS_ASKED_FOR_SYNC_PERMISSIONS = "askedForSyncPermissions";
	public static final String PREFS_USER_LOG_ENABLE_BUTTON = "setUserLogEnableButton";
	public static final String PREFS_ASKED_FOR_DIALING_METHOD_SELECTION = "askedForDialingMethod";
	public static final String PREFS_QUICKDIAL_DEFAULT_DIALING_METHOD_SEARCH_BY_ID = "quickDialSearchByID";
	public static final String PREFS_QUICKDIAL_DEFAULT_DIALING_METHOD = "isQuickDialDefaultDialing";
	public static final String PREFS_BLOCK_RADIO_GROUP_POPUP = "bringAppToForegroundButton";
	public static final String PREFS_RADIO_GROUP_JOIN_TONE_BUTTON = "radioGroupJoinToneButton";
	public static final String PREFS_BRING_APP_TO_FOREGROUND_ON_CALL_BUTTON = "bringAppToForegroundOnCallButton";
	public static final String PREFS_BRING_APP_TO_FG_BUTTON = "bringAppToFGButton";
	public static final String PREFS_SOS_SEND_ON = "sossendon";
	public static final String PREFS_ASKED_FOR_SHORTCUT = "askedForSosCreation";
	public static final String PREFS_GPS_DIALOG_SHOWN = "GPS_DIALOG_SHOWN";
	public static final String PREFS_GPS_LICENSE = "gps_license";
	public static final String PREFS_GPS_PERMISSION_DISPLAY_TIME = "gpsPermissionDisplayTime";
	public static final String PREFS_DEVICE_REBOOTED = "deviceRebooted";
	public static final String PREFS_SOS_SOUND_REQUIRED = "isSosSoundRequired";
	public static final String PREFS_WORK_WITH_WIFI = "workWithWifi";
	public static final String PREFS_BURSTFILE_PATH = "burst_file_path";
	public static final String PREFS_BURST_FOLDER = "burstFolder";
	public static final String PREFS_BURST_ISREAD = "burst_is_read";
	public static final String PREFS_KEEP_LOCAL_DB = "keep_local_db";
	public static final String PREFS_KIOSK_MODE_HOME_LAUNCHER_PERMISSION = "kioskModeHomeLauncherPermission";
	public static final String PREFS_KIOSK_MODE_OPEN_DRAWER_LAYOUT_PERMISSION = "kioskModeOpenDrawerLayoutPermission";
	public static final String PREFS_KIOSK_MODE_OPEN_USAGE_PERMISSION = "kioskModeOpenUsagePermission";
	public static final String PREFS_KIOSK_MODE_OPEN_TIMER_FOR_SETTINGS_DEVICE = "kioskModeOpenTimerForSettingsDevice";
	public static final String PREFS_KIOSK_MODE_OPEN_TIMER_FOR_SETTINGS_DEVICE_ALLOWED = "kioskModeOpenTimerForSettingsDeviceAllowed";
	public static final String PREFS_NEED_TO_FETCH_BRANDING = "callBrandingArchiver";
	public static final String PREFS_LAST_TIME_CALL_ARCHIVER = "lastTimeArchiverCalled";
	public static final String PREFS_NETWORK_LOSS_TIMESTAMP_RADIO = "PREFS_NETWORK_LOSS_TIMESTAMP_RADIO";
	public static final String PREFS_SCAN_LIST_DATA = "ScanListData";
	/**
	 * A notification id placed among the preference keys. It is an int, while the keys around it
	 * are strings.
	 */
	public static final int APP_UPDATE_NOTIFICATION_ID = 103;
	/**
	 * Values 6 and 7 for the two overheating kinds.
	 */
	public static final int CPU_OVERHEATING = 6;
	public static final int BATTERY_OVERHEATING = 7;
	public static final String PREFS_GEO_CLIENT = "geoClient";
	public static final String PREFS_AUTO_SMS_PROVISIONING = "autosmsprovisioning";
	public static final String PREFS_LOGIN_AUTOMATICALLY = "canLoginAutomatically";
	public static final String PREFS_LOGIN_TYPE_SET = "logintype";
	public static final String PREFS_DOWNLOAD_URL = "download_url";
	public static final String PREFS_APK_NAME_FROM_SERVER = "apk_name_from_server";
	public static final String PREFS_APP_VERSION = "appVersion";
	public static final String PREFS_UPDATE_TIME = "updateTime";
	public static final String LAST_CHAT_RECEIVER_ID = "last_chat_receiver_id";
	public static final String PREFS_FCM_SUPPORT = "prefsFcmSupport";
	public static final String PREFS_CHANGED_RINGER_WHILE_REGISTRATION = "pcrwregisteration";
	public static final String PREFS_TEXT_TO_SPEECH_IS_ENABLE = "text_to_speech_enable";
	public static final String PREFS_WIDTH_BIGGER_THAN_HEIGHT = "prefsWidthBiggerThanHeight";
	public static final String PREFS_AUTO_CODEC = "autoAmrCodec";
	public static final String PREFS_CODEC = "amrcodec";
	public static final String PREFS_PAB_SYNC_COMPLETED = "pabsynccomplete";
	public static final String PREFS_PAGEME_BY_RINGER = "pagemeByRinger";
	public static final String PREFS_LOCAL_PHONE_VOLUME = "PREFS_LOCAL_PHONE_VOLUME";
	public static final String PREFS_LOCAL_BLUTOOTH_VOLUME = "PREFS_LOCAL_BLUTOOTH_VOLUME";
	public static final String PREFS_SYNC_DONE = "syncDone";
	public static final String PREFS_SYNC_CALLING = "PREFS_SYNC_CALLING";
	public static final String PREFS_USER_ID = "userId";
	public static final String PREFS_USE_AUDIO_BOOST = "AudioBoost";
	public static final String PREFS_PTT_BUTTON = "pttButton";
	public static final String PREFS_PTT_BUTTON_BY_USER = "pttButton_user";
	public static final String PREFS_AUDIO_RECORDER_AGC = "prefs_audio_recorder_agc_setting";
	public static final String PREFS_AUDIO_PLAYER_NOISESUPPRESSOR = "prefs_audio_player_noise_suppressor";
	public static final String PREFS_AUDIO_PLAYER_NOISESUPPRESSOR_SETTING = "prefs_audio_player_noise_suppressor_setting";
	public static final String PREFS_AUDIO_PLAYER_AGC = "prefs_audio_player_agc";
	public static final String PREFS_AUDIO_PLAYER_AGC_SETTINGS = "prefs_audio_player_agc_setting";
	public static final String PREFS_AUDIO_RECORDER_NOISESUPPRESSOR = "prefs_audio_recorder_noise_suppressor";
	public static final String PREFS_AUDIO_RECORDER_NOISESUPPRESSOR_SETTING = "prefs_audio_recorder_noise_suppressor_setting";
	public static final String PREFS_AUDIO_RECORDER_AGC_SETTINGS = "prefs_audio_recorder_agc";
	public static final String PREFS_AUDIO_RECORDER_SOURCE = "prefs_audio_recorder_source";
	public static final String PREFS_DISABLE_PTT_BUTTON = "DisablePTTButton";
	public static final String PREFS_DISABLE_PTT_BUTTON_DONE_BY_USER = "DisablePTTButton_user";
	public static final String PREFS_IS_ACTIVITY_FIRST_TIME_OPENED = "isPermissionActivityFirstTimeOpened";
	public static final String PREFS_READ_CONTACTS = "readContacts";
	public static final String PREFS_PASS_AUDIO_ON_PTT = "passAudiOnPtt";
	public static final String PREFS_DND_ON_GSM_CALL = "setUserInDNDOnGSMCall";
	public static final String PREFS_MAP_SHOW_SCREEN = "PREFS_MAP_SHOW_SCREEN";
	public static final String PREFS_WS_ADDRESS = "WS_ADDRESS";
	public static final String PREFS_CANCEL_INFO = "CANCEL_INFO";
	public static final String PREFS_CANCEL_STATUS = "cancelStatus";
	public static final String PREFS_SUBSCRIPTION_AUTORENEWAL = "IS_AUTORENEWAL";
	public static final String PREFS_SUBSCRIPTION_COMMENCE = "COMMENCE_DATE";
	public static final String PREFS_SUBSCRIPTION_END = "END_DATE";
	public static final String PREFS_SUBSCRIPTION_MSG = "SUBSCRIPTION_MESSEGE";
	public static final String PREFS_DETAIL_LOG_FILENAME = "_detailLogFileName";
	public static final int ALRAM_REGISTRATIONLOGIN = 34;
	public static final boolean IS_REQUIRED_DND_ON_GSM_CALL = false;
	public static final String PREFES_SERVER_IP_GEO = "server_ips";
	/**
	 * Default values for boolean preferences, used when a key has no stored value.
	 */
	public static final boolean DEFAULT_DATA_ROAMING_FLAG = false;
	public static final boolean DEFAULT_SCREEN_BRIGHT_WAKE_FLAG = true;
	public static final boolean DEFAULT_RADIO_GROUP_JOIN_TONE_VAL = true;
	public static final boolean DEFAULT_BRING_APP_TO_FG = true;
	public static final boolean DEFAULT_BRING_APP_TO_FOREGROUND_UPON_RADIO_CHAT = true;
	public static final boolean DEFAULT_PREFS_QUICKDIAL_DEFAULT_DIALING_METHOD = false;
	public static final String PREFS_USE_GPS = "alsoGPS";
	public static final String PREFS_ALLOW_GPS_TRACKING = "allowGpsTracking";
	public static final String PREFS_ALWAYS_ON_TOP = "alwaysOnTop";
	public static final String PREFS_MOB_LANGUAGE = "Mobile_Language";
	public static final String PREFS_MONTIROING_MICROPHONE_ONLY_BY_PRESS = "monitoringMicrophoneOnlyByPress";
	public static final String PREFS_MONTIROING_MICROPHONE = "monitoringMicrophone";
	public static final String PREFS_MONTIROING_MICROPHONE_ALOWED_GOOGLE_NOW = "monitoringMicrophoneOnlyByPressPTTTGoogle";
	/**
	 * Every model string here is lower case, so matching them against a model name taken from the
	 * device needs that name lower-cased first.
	 */
	public static final String SONIM_XP7 = "xp7700";
	public static final String RUGGEAR_RG730 = "rg730";
	public static final String RUGGEAR_RG730M = "ruggear rg730";
	public static final String RUGGEAR_RG740 = "rg740a";
	public static final String BOXCHIP_TVX588D = "tvx588d";
	public static final String BOXCHIP_S700 = "s700";
	public static final String TELO_385 = "telo_te385";
	public static final String TELO_390 = "telo_te390";
	public static final String TELO_390MT = "te390_mt";
	public static final String SONIM_SMART_EX = "smart-ex 01";
	/**
	 * Network kinds 0 to 4, with Wi-Fi after the cellular generations.
	 */
	public static final int NETWORK_2G = 0;
	public static final int NETWORK_3G = 1;
	public static final int NETWORK_4G = 2;
	public static final int NETWORK_5G = 3;
	public static final int NETWORK_WIFI = 4;
	public static final int REQUEST_CODE_DRAWER = 43451;
	public static final int REQUEST_CODE_OVERLAYOUT = 43452;
	public static final int REQUEST_CODE_USAGE = 43450;
	public static final int INTERVAL_APPLICATION_USAGE = 1000;
	/**
	 * Four showings of the launcher permission prompt.
	 */
	public static final int HOW_MANY_TIMES_TO_DISPLAY_THE_PERMISSION_OF_LAUNCHER = 4;
	/**
	 * Presence codes. Unknown at 32 stands apart from the run 0 to 4, so it cannot be confused
	 * with a real presence value.
	 */
	public static final int Offline = 0;
	public static final int Online = 1;
	public static final int Busy = 3;
	public static final int Dormant = 4;
	public static final int Unknown = 32;
	public static final int PageMe = 2;
	public static final int HoldforSec = 60;
	public static final int RetrieveThreshold = 30;
	/**
	 * Call-end codes run from 0 to 13, with 0 as the unknown reason.
	 */
	public static final int CALL_ENDED_UNKNOWN_REASON = 0;
	public static final int CALL_ENDED_NORMALLY = 1;
	public static final int CALL_ENDED_IDLE_TIMEOUT = 2;
	public static final int CALL_ENDED_ORIGINATION_ABORTED = 3;
	public static final int CALL_INTERRUPTED_BY_OUTGOING_CALL = 4;
	public static final int CALL_INTERRUPTED_BY_INCOMING_CALL = 5;
	public static final int CALL_INTERRUPTED_BY_INCOMING_VOICE_CALL = 6;
	public static final int CALL_ENDED_USER_UNAVAILABLE = 7;
	public static final int CALL_ENDED_GROUP_UNAVAILABLE = 8;
	public static final int CALL_TERMINATED_NO_PERMISSION = 9;
	public static final int CALL_TERMINATED_NO_CREDIT = 10;
	public static final int CALL_TERMINATED_BY_SERVER = 11;
	public static final int CALL_FAILED_USER_IN_ANOTHER_CALL = 11;
	public static final int CALL_ENDED_PEER_SWITCHED_CALL = 12;
	public static final int CALL_ENDED_PEER_LOGGED_OUT = 13;

	public static final String FILE_NAME_KNOB_ONLY = "/knob";
	public static final String FILE_NAME_KNOB_EXTENSION = ".txt";
	/**
	 * Built at compile time from the two parts above to "/knob.txt".
	 */
	public static final String FILE_NAME_KNOB = FILE_NAME_KNOB_ONLY + FILE_NAME_KNOB_EXTENSION;
	public static final String FILE_PATH_NAME_KNOB_AIRTALKEE = "/AirTalkee";
	public static final String FILE_PATH_NAME_KNOB_DATA = "/data";
	/**
	 * Built at compile time to "/AirTalkee/data". Joining it with FILE_NAME_KNOB gives
	 * "/AirTalkee/data/knob.txt", because each part already starts with a slash.
	 */
	public static final String FILE_PATH_NAME_KNOB = FILE_PATH_NAME_KNOB_AIRTALKEE + FILE_PATH_NAME_KNOB_DATA;
	public static final String PREFS_SELECTED_KNOB_FROM_BROADCAST = "s_knob";
	public static final String PREFS_SELECTED_KNOB_FROM_BROADCAST_TIME = "s_knob_time";
	/**
	 * Flag and marker key names stored as strings.
	 */
	public static final String INACTIVITY = "is_activity_active";
	public static final String IS_NEW_FQDN_EQUAL_TO_CUR = "is_new_fqdn_equal_to_cur";
	public static final String IS_NEED_REVERT_SIGN_IN_AUTO = "is_need_revert_sign_in_auto";
	public static final String IS_APP_SWIPE = "isAppSwipe";
	public static final String IS_APP_EXIT = "isAppExit";
	public static final String IS_APP_RE_INIT = "isAppReInit";
	public static final String IS_NEED_TO_SYNC_CONTACTS = "is_need_to_sync_contacts";
	public static final String IS_PERMISSION_CONTACTS_CURRENTLY_ON = "is_permission_contacts_currently_on";
	public static final String IS_PERMISSION_LOCATION_CURRENTLY_ON = "is_permission_location_currently_on";
	public static final String SIGN_IN_WITH_IMSI = "sign_in_with_imsi";
	/**
	 * JSON file names for the configuration and restriction lists.
	 */
	public static final String FILE_NAME_KIOSK_SECURE_RESTRECTION = "kiosk_scure.json";
	public static final String FILE_NAME_KIOSK_APPLICATION_RESTRECTION = "kiosk_white_list.json";
	public static final String FILE_NAME_APPLICATION_RESTRECTION = "application.json";
	public static final String FILE_NAME_MICROPHONE_APPLICATION_RESTRECTION = "Application_By_Microphone.json";
	/**
	 * Not a constant: the method call runs once, when the interface is initialized, and the result
	 * stays fixed from then on. A later change in access rights does not update it. If the call
	 * throws, initialization fails with ExceptionInInitializerError and later uses of the
	 * interface fail with NoClassDefFoundError.
	 */
	public static final boolean ALLOWED_MULTI_CHANNEL = UserAccessRightsProvider.getMultiChannel().isMultiChannelAllowed();
	/**
	 * A compile-time false, so code that branches on it is fixed when the using class is compiled.
	 */
	public static final boolean DROP_PHONE_CALL_WHILE_IN_SESSION = false;

	public static final String FILE_NAME_CONFIGURATION = "config.json";
	public static final String FILE_NAME_CONFIGURATION_SERVER = "server_config.json";

	/**
	 * Long values in the same units as the other delays here.
	 */
	public static final long SCREENLESS_TIMOUT_DISPLAY = 5000;

	public static final long TIME_DELAY_FOR_AIRPLANE = 1000;

	/**
	 * Three button delays as longs: 3000 for SOS, 2000 for the speaker and 1000 for the knob.
	 */
	public static final long SOS_TIME_DELAY_BUTTON = 3000;
	public static final long SPEAKER_TIME_DELAY_BUTTON = 2000;
	public static final long KNOB_TIME_DELAY_BUTTON = 1000;

	/**
	 * 250 stands far above the other values in this small group, which lie between 22 and 33.
	 */
	public static final int REPEAT_NETWORK_LOSS_TIMER = 250;
	public static final int REPEAT_DISCONNECT_TONE_TIMER = 25;
	public final static int REPEAT_NETWORK_CONNECT_TONE_TIMER = 27;
	public static final int SESSION_TO_REPEAT_TIMER = 22;
	public static final int RESELECT_DRC_IN_SCANLIST_TIMER = 28;
	public static final int RESELECT_DRC_IN_SCANLIST_INTERVAL = 3000;
	public static final int REPEAT_OTHER_APPS_IN_USED = 33;
	/**
	 * 800, the same value as SCREENLESS_DELAY_KNOB_CHANNEL at the end of the interface.
	 */
	public static final int CYRUS_DELAY_SOS_BUTTON = 800;
	/**
	 * Two tone modes, 0 for silent and 1 for ring.
	 */
	public static final int EMERGENCY_TONE_SILENT_MODE = 0;
	public static final int EMERGENCY_TONE_RING_MODE = 1;

	/**
	 * Each man-down code is the matching SOS_ACTION code below plus 11: NEW 1 becomes 12, APPROVE
	 * 2 becomes 13, RENEW 3 becomes 14, CLEAN 4 becomes 15 and CANCEL 5 becomes 16. Keeping that
	 * offset lets one be derived from the other.
	 */
	public static final int MANDOWN_NEW = 12;
	public static final int MANDOWN_APPROVE = 13;
	public static final int MANDOWN_RENEW = 14;
	public static final int MANDOWN_CLEAN = 15;
	public static final int MANDOWN_CANCEL = 16;

	public static final int SOS_ACTION_NEW = 1;
	public static final int SOS_ACTION_APPROVE = 2;
	public static final int SOS_ACTION_RENEW = 3;
	public static final int SOS_ACTION_CLEAN = 4;
	public static final int SOS_ACTION_CANCEL = 5;

	/**
	 * 30, the same value as RetrieveThreshold in the presence block above.
	 */
	public static final int SOS_MAN_DOWN_TIMER = 30;

	public static final String PREFS_MICROPHONE_VOL = "microphoneVol";
	public static final String PREFS_SPEAKER_VOL = "speakerVol";
	public static final String PREFS_AUDIO_ROUTE_STATE = "audioRoute";
	public static final String PREFS_VOLUME_CONTROL = "volumecontrol;";
	public static final String PREFS_IN_APP_STREAM_VOLUME = "inAppStreamVolume";
	public static final String PREFS_OUT_APP_STREAM_VOLUME = "outAppStreamVolume";
	public static final String PREFS_IS_SPEAKER_ON = "isSpeakerOn";

	public final static String PREFS_MAX_MESSAGE_ID = "maxmessageid";

	public static final String PREFS_PTT_BLOCK_TIMER_AS_PUNISHMENT = "pttblocktimeraspunishment";
	public static final String PREFS_PTT_DEBOUNCE = "ptt_debounce";
	public static final String PREFS_CHANNEL_RADIO = "channel_radio";
	public static final String PREFS_OUTGOING_TONE_VOL = "outgoingToneVol";
	public static final String PREFS_SET_PTT_DEFAULT = "setpttdefault";
	public final static String PREFS_WAKE_ON = "wake_on";
	public final static String PREFS_IS_OVERLAY_PERMISSION_CALLED = "prefs_is_overlay_permission_called";

	/**
	 * Fixed strings for application info: an op code and the operating system name.
	 */
	public static final String AppInfoOpCode = "tikp";
	public static final String AppInfoOpertationSystem = "Android";

	public static final String ACTION_LOGIN = "jalsano.action.login";

	public static final String PREFS_SPEAKER_SETTING = "audioLoudnessGainSetting";
	public static final String PREF_AUDIO_GAIN = "AUDIO_GAIN_1";
	/**
	 * 10, the same value as DEFAULT_BOOST_LOUDNESS_MAX further down.
	 */
	public static final int GAIN_MAX = 10;

	/**
	 * These match the platform's Intent actions for a replaced package and for this app's own
	 * package being replaced; the second is delivered only to the app that was updated.
	 */
	public static final String PACKAGE_REPLACED = "android.intent.action.PACKAGE_REPLACED";
	public static final String PACKAGE_MY_REPLACED = "android.intent.action.MY_PACKAGE_REPLACED";

	public static final String PREFS_EMERGENCY_AUDIO_TONE = "emergency_audio_Tone";
	public static final String PREFS_MAN_DOWN_ON_DUTY = "man_down_on_duty";
	public static final String PREFS_MAN_DOWN_ON = "man_down_on";
	public static final String PREFS_MAN_DOWN_NO_SENSOR = "man_down_no_sensor";
	public static final boolean IS_SELF_PROVISIONING = false;

	/**
	 * 3,600,000 × 24 × 30 = 2,592,000,000, which is more than Integer.MAX_VALUE (2,147,483,647).
	 * The L on the first factor makes the whole product long. Without it the multiplication would
	 * overflow in int before being widened, and the result would be wrong.
	 */
	public static final long GPS_ALARM_INTERVAL = 3600000L * 24 * 30; // 1 month
	public static final String PREFS_MAN_DOWN_NO_SENSOR_DIALOG_ONLY_ONCE = "man_down_no_sensor_dialog_only_once";

	/**
	 * 211, distinct from NOTIFICATION_UPDATE (27) and APP_UPDATE_NOTIFICATION_ID (103), which are
	 * three separate values.
	 */
	public static final int NOTIFICATION_UPDATE_ID = 211;

	public static final boolean USE_A164 = false;

	public static final String LCD_EXTRA_PACKAGE_NAME = "pkgname";

	public static final String LCD_SERVICE_SUBLCD = "sublcd";

	/**
	 * Action strings are matched exactly, so each must stay identical to the action that is sent.
	 */
	public static final String LCD_KEYCODE_SURE_ACTION = "com.android.action.KEYCODE_SURE";

	public static final String LCD_KEYCODE_DOUBLE_SURE_ACTION = "com.android.action.KEYCODE_DOUBLE_SURE";

	public static final String LCD_KEYCODE_BACK_ACTION = "com.android.action.KEYCODE_BACK";

	public static final String LCD_KEYCODE_BACKWARD_ACTION = "com.android.action.KEYCODE_BACKWARD";

	public static final String LCD_KEYCODE_FORWARD_NEW_ACTION = "com.android.action.KEYCODE_FORWARD_NEW";
	public static final String PREFS_AUTO_UPDATE = "autoUpdate";

	/**
	 * 0 is the default choice, and 1 is the choice for specific devices.
	 */
	public static final int DEFAULT_AUDIO_ON_PTT_PRESS = 0;
	public static final int DEFAULT_AUDIO_ON_PTT_PRESS_FOR_SPECIFIC_DEVICE = 1;
	/**
	 * These tone volume defaults all lie within the 0 to 100 ranges given by the MIN and MAX
	 * constants below.
	 */
	public static final int DEFAULT_ALERT_TONE_VOL = 100;
	public static final int DEFAULT_INCOMING_TONE_VOL = 20;
	public static final int DEFAULT_OUTGOING_TONE_VOL = 20;

	/**
	 * One action with three keys used alongside it: the name data, airplanemode and demand.
	 */
	public static final String INTENT_CYRUS_CONNECTIVITY = "tripod.intent.action.ISRAEL_CONNECTIVITY";
	public static final String INTENT_CYRUS_CONNECTIVITY_DATA = "data";
	public static final String INTENT_CYRUS_CONNECTIVITY_AIRPLANE = "airplanemode";
	public static final String INTENT_CYRUS_CONNECTIVITY_KEY = "demand";

	/**
	 * More preference key names; as above, editing the text makes values stored under the old key
	 * unreachable.
	 */
	public static final String PREFS_DATA_ROAMING_ENABLED = "dataRoamingEnabled";
	public static final String PREFS_IM_TONE_VOL = "imToneVol";
	public static final String PREFS_ERR_TONE_VOL = "errorToneVol";
	public static final String PREFS_ALERT_TONE_VOL = "alertToneVol";
	public static final String PREFS_INCOMING_TONE_VOL = "incomingToneVol";
	public static final String PREFS_PRIVATE_TO_REPEAT = "privateToRepeat";
	public static final String PREFS_IN_SESSION_PTT_TONE_VOL = "pttFlrCntrlToneVol";
	public static final String PREFS_IN_SESSION_PTT_ALERT_PRESS = "insessionpttAlert_press";
	public static final String PREFS_IN_SESSION_PTT_ALERT_RECEIVE = "insessionpttAlert_receive";
	public static final String PREFS_VIBRATE_ON_CALL = "vibrateOnCall";
	public static final String PREFS_SESSION_REPEAT_WITHIN_INTERVAL = "sessionRepeatWithinInterval";
	public static final String PREFS_SESSION_START_TONE_VOL = "sessionStartToneVol";
	public static final String PREFS_SESSION_TO_REPEAT = "sessionToRepeat";
	public static final String PREFS_SESSION_TO_REPEAT_NEW = "sessionToRepeatNew";
	public static final String PREFS_DISCONNECT_TONE_REPEAT_WITHIN_INTERVAL = "radioToneDisconnect";
	public static final String PREFS_PLAY_NETWORK_CONNECT_TONE = "play_network_connect_tone";
	public static final String PREFS_PLAY_NETWORK_CONNECT_TONE_USER = "play_network_connect_tone_user";
	public static final String PREFS_CHAT_HISTORY_DURATION = "chatHistory";
	public static final String PREFS_JITTER_SETTING = "jitter_setting";
	/**
	 * Microphone levels run from DEFAULT_MICROPHONE_VOL_MIN 0 to DEFAULT_MICROPHONE_VOL_MAX 5, and
	 * the default is the lowest.
	 */
	public static final int DEFAULT_MICROPHONE_VOL = 0;
	public static final int DEFAULT_IDEL_PRIVATE_CALL_TIMEOUT = 3;
	/**
	 * Each map has six entries, indices 0 to 5, the same range as DEFAULT_MICROPHONE_VOL_MIN to
	 * MAX. For example, level 3 gives MICROPHONE_VOL_MAP[3] = 1.6f. Only the array reference is
	 * final: any code can overwrite an element, and the change is seen by every reader. An index
	 * above 5 throws ArrayIndexOutOfBoundsException.
	 */
	public static final float[] SPEAKER_VOL_MAP = { 1.0f, 1.1f, 1.3f, 1.5f, 1.7f, 1.8f };
	public static final float[] MICROPHONE_VOL_MAP = { 1.0f, 1.2f, 1.4f, 1.6f, 1.8f, 2.0f };
	public static final float[] MICROPHONE_VOL_MAP_HEADSET = { 1.0f, 1.1f, 1.2f, 1.3f, 1.4f, 1.5f };
	public static final int DEFAULT_VOL_MAX = 100;
	public static final int DEFAULT_BOOST_LOUDNESS = 0;
	public static final boolean DEFAULT_BOOST_LOUDNESS_NOT_SUPPORT_SETTING = false;
	/**
	 * The per-device boost defaults, 4, 1 and 2, all lie inside DEFAULT_BOOST_LOUDNESS_MIN 0 to
	 * MAX 10.
	 */
	public static final int DEFAULT_BOOST_LOUDNESS_XCOVER = 4;
	public static final int DEFAULT_BOOST_LOUDNESS_RG720 = 1;
	public static final int DEFAULT_BOOST_LOUDNESS_INRICO_SCRENNLESS_T192 = 2;
	public static final int DEFAULT_BOOST_LOUDNESS_MAX = 10;
	public static final int DEFAULT_BOOST_LOUDNESS_MIN = 0;
	public static final int DEFAULT_MICROPHONE_VOL_MAX = 5;
	public static final int DEFAULT_MICROPHONE_VOL_MIN = 0;
	public static final int DEFAULT_ALERT_TONE_VOL_MAX = 100;
	public static final int DEFAULT_ALERT_TONE_VOL_MIN = 0;
	public static final int DEFAULT_ERR_TONE_VOL_MAX = 100;
	public static final int DEFAULT_ERR_TONE_VOL_MIN = 0;
	public static final int DEFAULT_INCOMING_TONE_VOL_MAX = 100;
	public static final int DEFAULT_INCOMING_TONE_VOL_MIN = 0;
	public static final int DEFAULT_OUTGOING_TONE_VOL_MAX = 100;
	public static final int DEFAULT_OUTGOING_TONE_VOL_MIN = 0;
	public static final int DEFAULT_IN_SESSION_PTT_TONE_VOL = 100;
	public static final int DEFAULT_IN_SESSION_PTT_TONE_VOL_MAX = 100;
	public static final int DEFAULT_IN_SESSION_PTT_TONE_VOL_MIN = 0;
	public static final int DEFAULT_DISCONNECT_TONE_REPEAT_WITHIN_INTERVAL = 12;
	public static final int DEFAULT_DISCONNECT_TONE_REPEAT_WITHIN_MIN_INTERVAL = 60;
	public static final int DEFAULT_NETWORK_CONNECT_TONE_REPEAT_WITHIN_MIN_INTERVAL = 60;
	public static final int DEFAULT_SESSION_START_TONE_VOL = 100;
	/**
	 * The session-repeat interval ranges from 5 to 60, and the default of 15 lies inside that
	 * range.
	 */
	public static final int DEFAULT_SESSION_REPEAT_WITHIN_MAX_INTERVAL = 60;
	public static final int DEFAULT_SESSION_REPEAT_WITHIN_MIN_INTERVAL = 5;
	public static final int DEFAULT_SESSION_REPEAT_WITHIN_INTERVAL = 15;
	public static final int DEFAULT_SESSION_START_TONE_VOL_MAX = 100;
	public static final int DEFAULT_SESSION_START_TONE_VOL_MIN = 0;
	/**
	 * Its value, 3, equals SESSION_REPEAT_NONE further down.
	 */
	public static final int DEFAULT_SESSION_TO_REPEAT = 3;
	public static final int DEFAULT__VOL_MIN = 0;
	/**
	 * Not a constant: it comes from a method call when the interface is initialized, after
	 * ALLOWED_MULTI_CHANNEL because it appears later in the text. A later change in branding does
	 * not update it.
	 */
	public static final boolean DEFAULT_POWER_USER = BrandingManager.getBranding().isSignoutVisible();
	public static final int DEFAULT_CHANEL_KNOB = 1;
	/**
	 * The only negative default in this block; every other default here is 0 or above.
	 */
	public static final int DEFAULT_CHAT_HISTORY_DURATION = -1;
	public static final int DEFAULT_SOS_SEND_ON = 0;
	public static final int DEFAULT_EMERGENCY_RECEIVED_TIME_OPTION = 1;

	public static final String SPLASH_CHANGED = "splash_changed";

	public static final int BATTERY_CHECK_TIMER = 32;
	public static final int SPEAKER_NOTIFICATION_ID = 109;
	public static final int SPEAKER_NOTIFICATION = 102;

	public static final String PREFS_NAT_INTERVAL = "natInterval";

	// Temperature
	public static final String FILE_PATH_NAME_TEMPERATURE = "/Temperature";
	public static final String FILE_NAME_TEMPERATURE_EXTENSION = ".txt";
	/**
	 * 10 × 60 × 1000 = 600,000, computed in int, well within range.
	 */
	public static final int RADIO_TIME_REQUIRED_TO_PLAY = 10 * 60 * 1000;
	// used for volume control dialog
	public static final int SHOW_LOW_VOLUME_TEXT = 118;
	public static final int UPDATE_AUDIO_DIALOG = 119;
	/**
	 * Two volume levels, 5 and 10, the second twice the first.
	 */
	public static final int lowVolume = 5;
	public static final int standardVolume = 10;

	public static final int DIALOG_CHECKFORUPDATE_PERMISSIONS = 109;
	/**
	 * A long value of 24.
	 */
	public static final long AUTO_UPDATE_DURATION = 24;

	public static final int AUTO_START_LOGIN = 334;
	public static final String INRICO_T192 = "soten_xl01a";
	/**
	 * EMERGENCY_TIME_SHORT (1500) and EMERGENCY_TIME_LONG (2500) are longs. They are a separate
	 * pair from the int EMERGENCY_SHORT_TIME (3000) and EMERGENCY_LONG_TIME (10000) below.
	 */
	public static final long EMERGENCY_TIME_SHORT = 1500;
	public final static int DIALOG_SHOW_SERVICE_DISCOVERY = 110;
	public static final int DIALOG_SIGNOUT_OPTION = 101;
	public static final int DIALOG_CONFIRM_SPEAKER_MUTE = 111;

	/**
	 * Repeat modes 0 to 3, where 3 means none; SESSION_TO_REPEAT_ON is a separate value, 1.
	 */
	public static final int SESSION_REPEAT_INCOMING = 0;
	public static final int SESSION_REPEAT_OUTGOING = 1;
	public static final int SESSION_REPEAT_INCOMING_OUTGOING = 2;
	public static final int SESSION_REPEAT_NONE = 3;
	public static final int SESSION_TO_REPEAT_ON = 1;

	public static final int DIALOG_GGROUP_COMMON_DELETE_PERMISSION = 525;
	public static final int DIALOG_END_ONE_TO_ONE_CALL = 116;


	/**
	 * The press options and the time options below use opposite numbering: a short press is 1 and
	 * a long press 0, but the short time option is 0 and the long one 1. A value from one pair
	 * cannot be reused as the other.
	 */
	public static final int EMERGENCY_SHORT_PRESS_OPTION = 1;
	public static final int EMERGENCY_LONG_PRESS_OPTION = 0;
	public static final long EMERGENCY_TIME_LONG = 2500;
	public static final int EMERGENCY_SHORT_TIME = 3000;
	public static final int EMERGENCY_LONG_TIME = 10000;

	public static final int EMERGENCY_SHORT_TIME_OPTION = 0;

	public static final int EMERGENCY_LONG_TIME_OPTION = 1;

	public static final String PREFS_PRIVATE_IDLE_TO_WITHIN_INTERVAL = "privateIdleTOWithinInterval";

	public static final String FCM_TOKEN_MESSAGE = "fcm_token_message";

	/**
	 * 3600 × 8 × 1000 = 28,800,000, computed in int and then widened to long. That fits, but a
	 * value over about 24.8 days would overflow before widening unless one factor is written as a
	 * long.
	 */
	public static final long TIME_DIFF_FOR_CALL_ARCHIVER = 3600 * 8 * 1000; // 8 hours
	public static final String ARCHIVER_TOKEN = "archiver_token";
	public static final String ARCHIVER_TIME_STAMP_TOKEN = "archiver_time_stamp_token";

	public static final String GROUP_ID = "GROUP_ID";

	public static final String BATTERY_INFO = "battery_info";

	/**
	 * 99 and 100 continue the dialog ids, next to DIALOG_SIGNOUT_OPTION at 101 and the
	 * delete-permission dialogs from 102.
	 */
	public static final int DIALOG_IMEI_ERROR = 99;
	public static final int DIALOG_CELLULAR_MISSING = 100;

	public static final int DIALOG_VOLUME_CONTROL = 112;
	/**
	 * An int of 800, while KNOB_TIME_DELAY_BUTTON is a long of 1000.
	 */
	public static final int SCREENLESS_DELAY_KNOB_CHANNEL = 800;

	/**
	 * A single int key code, 1015.
	 */
	public static final int KEY_CODE_PTT_XCOVER4 = 1015;
}
