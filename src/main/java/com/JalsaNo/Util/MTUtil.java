/*
 * Static helpers that give readable text for numeric connection error and status codes and read
 * device facts: secure ID, build string, call state and Bluetooth headset state. They also convert
 * addresses between host names, dotted strings, single ints and four-int arrays. The four-int form
 * holds 128 bits as big-endian 32-bit words, and an IPv4 address is stored in the mapped layout 0,
 * 0, 0xFFFF, address. The lookup methods fill this form; intToIpv6 and isIpEmpty read it. A host
 * that cannot be resolved yields an all-zero array or 0 rather than an exception, and CPU details
 * come from /proc/cpuinfo through matchSystemFile.
 */
package com.JalsaNo.Util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.JalsaNo.Application.JalsaNoApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Scanner;
import java.util.regex.MatchResult;

public class MTUtil {

    /**
     * Captures everything after the colon up to the newline, leading spaces included: for
     * "Processor\t: Quad core\n", group 1 is " Quad core".
     */
    static private final String PROCESSOR_PATTERN = "Processor[\\s]*:(.*)\n";
    /**
     * Requires digits, a dot and more digits, so "BogoMIPS : 38.40\n" captures "38.40", while a
     * value with no decimal part does not match at all.
     */
    static private final String BOGOMIPS_PATTERN = "BogoMIPS[\\s]*:[\\s]*(\\d+\\.\\d+)[\\s]*\n";

    /**
     * Number of 32-bit ints in a 128-bit address.
     */
    private static final int IPV6_LENGTH = 4;

    private static int isSlowDevice = -1;

    /**
     * Reads ANDROID_ID from secure settings and returns it as is, or null when no value is stored.
     */
    public static String getAndroidIDInsteadIMSI(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            Log.d("PTT", "getAndroidIDInsteadIMSI() getID: " + id);

        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.d("PTT", e.getMessage());
        }
        if (id != null) {
            return id;
        } else {
            return null;
        }
    }

    /**
     * Parses the first BogoMIPS value found within the first 1000 characters of /proc/cpuinfo, so
     * "38.40" becomes 38.4f. No match, a missing group or an unparsable number all surface as a
     * plain Exception.
     */
    private static float getCPUBogoMips() throws Exception {
        MatchResult cpuInfo =
                matchSystemFile("/proc/cpuinfo", BOGOMIPS_PATTERN, 1000);

        float fBOGOMips;
        try {
            if (cpuInfo.groupCount() > 0) {
                fBOGOMips = Float.parseFloat(cpuInfo.group(1));
            } else {
                throw new Exception();
            }
        } catch (NumberFormatException e) {
            throw new Exception(e);
        }
        return fBOGOMips;
    }

    /**
     * Codes 1 to 11 each have a fixed message; 0, negatives and anything above 11 get the generic
     * default.
     */
    public static String getConnectErrorDescription(int errorCode) {
        String errorMsg;
        switch (errorCode) {
            case 2:
                errorMsg = "Bluetooth Not Available - turn on Bluetooth";
                break;
            case 3:
                errorMsg = "Parrott Button already connected";
                break;
            case 4:
                errorMsg = "Already Connecting";
                break;
            case 5:
                errorMsg = "No Headset Connected";
                break;
            case 6:
                errorMsg = "Headset does not support Parrott Button";
                break;
            case 7:
                errorMsg = "Your headset firmware is out of date - Please update to the latest version";
                break;
            case 8:
                errorMsg = "The RennoTia SDK is out of date - please update to the latest version";
                break;
            case 9:
                errorMsg = "Headset disconnected unexpectedly";
                break;
            case 10:
                errorMsg = "Timeout connecting to Parrott Button";
                break;
            case 11:
                errorMsg = "BLE Connection requires Android Lollipop or greater";
                break;
            case 1:
                errorMsg = "Classic connection requires Android Kit Kat or greater";
                break;
            default:
                errorMsg = "Unknown error connecting to Parrott Button";
                break;
        }
        return errorMsg;
    }

    /**
     * Null is replaced by the application instance; any other context is returned unchanged.
     */
    public static Context getContextOrApplicationContext(Context ctx) {
        return ctx == null
                ? JalsaNoApplication.Companion.getInstance()
                : ctx;
    }

    /**
     * Parses the bracketed text form of an int array: "[1, 2, 3]" loses its brackets, is split on
     * commas, each piece is trimmed, and the result is {1, 2, 3}. A non-numeric piece throws
     * NumberFormatException, and "[]" leaves one empty piece, which throws too.
     */
    public static int[] getIpFromString(String str) {
        str = str.replaceAll("\\[|\\]", "");
        final String[] ints = str.split(",");
        int[] ipInts = new int[ints.length];
        for (int i = 0; i < ints.length; ++i) {
            ipInts[i] = Integer.parseInt(ints[i].trim());
        }
        return ipInts;
    }

    public static String getOSBuildNumber() {
        return Build.DISPLAY;
    }


    /**
     * Returns the capture of PROCESSOR_PATTERN untrimmed, so the space after the colon stays in
     * the result. No match or a missing group throws.
     */
    private static String getProcessorType() throws Exception {
        MatchResult processorInfo =
                matchSystemFile("/proc/cpuinfo", PROCESSOR_PATTERN, 1000);

        StringBuilder sType;
        try {
            if (processorInfo.groupCount() > 0) {
                sType = new StringBuilder(processorInfo.group(1));
            } else {
                throw new Exception();
            }
        } catch (NumberFormatException e) {
            throw new Exception(e);
        }
        return sType.toString();
    }

    /**
     * Codes 1 to 8 map to progress messages; any other value gives the unknown-status text.
     */
    public static String getStatusDescription(int statusCode) {
        String msg;
        switch (statusCode) {
            case 1:
                msg = "Connection Process Started";
                break;
            case 2:
                msg = "Found Headset";
                break;
            case 3:
                msg = "Reusing existing connection";
                break;
            case 4:
                msg = "Scanning for BLE service";
                break;
            case 5:
                msg = "Found RennoTia BLE service";
                break;
            case 6:
                msg = "Connecting to BLE service";
                break;
            case 7:
                msg = "Reading headset values";
                break;
            case 8:
                msg = "Attempting connect over classic Bluetooth";
                break;
            default:
                msg = "Unknown status code";
                break;
        }
        return msg;
    }

    /**
     * Convert 32 bit int to string ip address, lowest byte first.
     *
     * @return the string ip address corresponding to the specific ip integer.
     */

    public static String intToIpv4(int ipInt) {
        String ipString = (ipInt & 0xff)
                + "." + ((ipInt >> 8) & 0xff)
                + "." + ((ipInt >> 16) & 0xff)
                + "." + ((ipInt >> 24) & 0xff);
        Log.v("PTT", "IP :" + ipString);
        return ipString;
    }

    /**
     * Prints each int as two 16-bit hex groups, high half first, with no zero padding or ::
     * compression. Null or fewer than four ints gives an empty string. Example: {0, 0, 65535,
     * 0xC0A80001} gives 0:0:0:0:0:ffff:c0a8:1, and the mask after >> 16 drops the sign bits of the
     * negative last word.
     */
    public static String intToIpv6(int[] ipInts) {
        StringBuilder sb = new StringBuilder();

        if (ipInts == null || ipInts.length < IPV6_LENGTH) return sb.toString();

        for (int i = 0; i < IPV6_LENGTH; i++) {
            int ipInt = ipInts[i];
            sb.append(Integer.toHexString((ipInt >> 16) & 0xffff));
            sb.append(":");
            sb.append(Integer.toHexString(ipInt & 0xffff));
            if (i != IPV6_LENGTH - 1)
                sb.append(":");
        }

        return sb.toString();
    }

    /**
     * Resolves the host on an AsyncTask worker, then blocks on get() until it finishes, so the
     * caller still receives the result synchronously. An unresolvable host, an interruption or an
     * execution error all yield {0, 0, 0, 0}.
     */
    public static int[] ipToInt(String ipAddress) {
        try {

            AsyncTask<String, Void, int[]> getIpAsyncTask = new AsyncTask<String, Void, int[]>() {
                @Override
                protected int[] doInBackground(String... strings) {
                    int[] ipInt = new int[]{0, 0, 0, 0};
                    try {
                        InetAddress inetAddress = InetAddress.getByName(strings[0]);
                        byte[] addressBytes = inetAddress.getAddress();
                        if (inetAddress instanceof Inet4Address) {
                            ByteBuffer bb = ByteBuffer.wrap(addressBytes);
                            ipInt[2] = 65535;
                            ipInt[3] = bb.getInt();
                        } else {
                            // The 16 bytes of an IPv6 result are split into four big-endian words
                            // in address order.
                            ipInt[0] = ByteBuffer.wrap(addressBytes, 0, 4).getInt();
                            ipInt[1] = ByteBuffer.wrap(addressBytes, 4, 4).getInt();
                            ipInt[2] = ByteBuffer.wrap(addressBytes, 8, 4).getInt();
                            ipInt[3] = ByteBuffer.wrap(addressBytes, 12, 4).getInt();
                        }
                    } catch (UnknownHostException e) {
                        Log.v("PTT", MTUtil.class.getName() + " ipToInt " + e.getMessage());
                    }
                    return ipInt;

                }

                @Override
                protected void onPostExecute(int[] ipInt) {
                    super.onPostExecute(ipInt);
                }
            };
            getIpAsyncTask.execute(ipAddress);
            return getIpAsyncTask.get();

        } catch (Exception e) {
            Log.v("PTT", MTUtil.class.getName() + " ipToInt " + e.getMessage());
            return new int[]{0, 0, 0, 0};
        }
    }

    /**
     * Uses the same four-int layout as ipToInt, but resolves on the calling thread and looks at
     * every address of the host. The loop keeps the last IPv4 and the last IPv6 address seen, and
     * IPv4 wins when present. Only UnknownHostException is caught; it returns the all-zero array.
     */
    public static int[] ipToIntSync(String hostName) {
        int[] ipInt = new int[]{0, 0, 0, 0};
        try {
            InetAddress[] addresses = InetAddress.getAllByName(hostName);
            InetAddress inetAddress = null;
            Inet4Address ipv4address = null;
            Inet6Address ipv6address = null;
            for (InetAddress address : addresses) {
                Log.v("PTT", address.getHostAddress());
                if (address instanceof Inet4Address) {
                    ipv4address = (Inet4Address) address;
                    inetAddress = ipv4address;
                } else {
                    ipv6address = (Inet6Address) address;
                }
            }

            byte[] addressBytes;
            // inetAddress is set in the loop only by an IPv4 entry, so non-null here means one was
            // found. Otherwise the IPv6 address is assigned to it, so the type test below takes
            // the IPv6 branch.
            if (inetAddress != null) {
                addressBytes = ipv4address.getAddress();
                Log.v("PTT", "Address giving priprity to ipv4 address : " + ipv4address.getHostAddress());
            } else {
                addressBytes = ipv6address.getAddress();
                inetAddress = ipv6address;
                Log.v("PTT", "Address giving priprity to ipv6 address : " + ipv6address.getHostAddress());
            }

            Log.v("PTT", "Address bytes : " + addressBytes.length);
            if (inetAddress instanceof Inet4Address) {
                ByteBuffer bb = ByteBuffer.wrap(addressBytes);
                ipInt[2] = 65535;
                ipInt[3] = bb.getInt();
            } else {
                ipInt[0] = ByteBuffer.wrap(addressBytes, 0, 4).getInt();
                ipInt[1] = ByteBuffer.wrap(addressBytes, 4, 4).getInt();
                ipInt[2] = ByteBuffer.wrap(addressBytes, 8, 4).getInt();
                ipInt[3] = ByteBuffer.wrap(addressBytes, 12, 4).getInt();
            }
            return ipInt;

        } catch (UnknownHostException e) {
            Log.e("PTT", e.toString());
            return ipInt;
        }
    }

    public static int ipv4ToInt(String ipAddress) {
        try {

            AsyncTask<String, Void, Integer> getIpAsyncTask =
                    new AsyncTask<String, Void, Integer>() {
                        @Override
                        protected Integer doInBackground(String... strings) {
                            int ipInt = 0;
                            try {
                                InetAddress inetAddress = InetAddress.getByName(strings[0]);
                                byte[] addressBytes = inetAddress.getAddress();

                                ByteBuffer bb = ByteBuffer.wrap(addressBytes);
                                ipInt = bb.getInt();

                            } catch (UnknownHostException e) {
                                Log.v("PTT", MTUtil.class.getName() + " ipToInt "
                                        + e.getMessage());
                                return null;
                            }
                            return ipInt;
                        }

                        @Override
                        protected void onPostExecute(Integer ipInt) {
                            super.onPostExecute(ipInt);
                        }
                    };
            getIpAsyncTask.execute(ipAddress);
            // An unresolvable host makes the task return null. Unboxing that null here throws
            // inside the try, so the catch turns it into 0, the same value as any other failure.
            return getIpAsyncTask.get();

        } catch (Exception e) {
            Log.v("PTT", MTUtil.class.getName() + " ipToInt "
                    + e.getMessage());
            return 0;
        }
    }

    /**
     * Utility method to check if a bluetooth headset is connected. If the bluetooth adapter is not available,
     * or the state can't be determined, false is returned
     *
     * @return true if a bluetooth headset is connected, false otherwise.
     */
    public static boolean isBluetoothHeadsetConnected() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            int headsetProfileConnectionState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            // Only STATE_CONNECTED counts; connecting or disconnecting states give false.
            return headsetProfileConnectionState == BluetoothProfile.STATE_CONNECTED;
        } catch (Exception e) {
            Log.d("PTT", "Problem accessing Bluetooth Adapter");
            return false;
        }
    }

    public static boolean isContainHebrew(String str) {

        // matches() tests the whole string, so this is true only when the first character is a
        // letter from alef to tav and no line break follows, since . does not match line
        // terminators. Latin text followed by Hebrew gives false.
        return str.matches("[\u05d0-\u05ea].*");

    }


    /**
     * Check if GSM call is in progress
     */
    public static boolean isGSmCallInProgress(Context mContext) {
        // A null context falls back to the application instance; if that is null too, the answer
        // is false.
        if (mContext == null) {
            Log.v("PTT", MTUtil.class.getName() + " isGSmCallInProgress context null");
            mContext = JalsaNoApplication.Companion.getInstance();
            if (mContext == null) {
                Log.v("PTT", MTUtil.class.getName() + " isGSmCallInProgress Application context also null");
                return false;
            }
        }

        // Without READ_PHONE_STATE granted, the call state is never queried and the result is
        // false. OFFHOOK means a call is dialing, active or on hold, so a call that is only
        // ringing gives false.
        int permissionStatus = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_PHONE_STATE);
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            return manager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
        }
        return false;
    }

    /**
     * Check if GSM call is ringing
     */
    public static boolean isGSmCallRinging(Context mContext) {
        if (mContext == null) {
            Log.v("PTT", MTUtil.class.getName() + " isGSmCallRinging context null");
            mContext = JalsaNoApplication.Companion.getInstance();
            if (mContext == null) {
                Log.v("PTT", MTUtil.class.getName() + " isGSmCallRinging Application context also null");
                return false;
            }
        }
        // There is no permission check up front here; a SecurityException from getCallState is
        // caught instead and gives false.
        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return manager.getCallState() == TelephonyManager.CALL_STATE_RINGING;
        } catch (SecurityException e) {
            Log.v("PTT", MTUtil.class.getName() + " isGSmCallRinging " + e.getMessage());
            return false;
        }
    }

    /**
     * A null intent gives false without querying the package manager. Otherwise the result is true
     * when some activity handles the intent under default-category matching.
     */
    private static boolean isIntentResolved(Context mContext, Intent intent) {
        return intent != null &&
                mContext.getPackageManager().resolveActivity(intent,
                        PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public static boolean isIntentResolvedAny(Context mContext, Intent intent) {
        return (intent != null) && (intent.resolveActivity(mContext.getPackageManager()) != null);
    }

    /**
     * Null counts as not empty and returns false. An empty array, or one holding only zeros,
     * returns true, matching the zero arrays the lookup methods return when a host cannot be
     * resolved.
     */
    public static boolean isIpEmpty(int[] stationIp) {
        if (stationIp == null)
            return false;
        for (int i : stationIp) {
            if (i != 0)
                return false;
        }
        return true;
    }

    /**
     * True when any of four vendor-specific actions or components resolves to an activity; the
     * checks run in order and stop at the first hit.
     */
    public static boolean isMIUI(Context context) {
        return isIntentResolved(context, new Intent("miui.intent.action.OP_AUTO_START").addCategory(Intent.CATEGORY_DEFAULT))
                || isIntentResolved(context, new Intent().setComponent(
                new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")))
                || isIntentResolved(context, new Intent("miui.intent.action.POWER_HIDE_MODE_APP_LIST").addCategory(Intent.CATEGORY_DEFAULT))
                || isIntentResolved(context, new Intent().setComponent(
                new ComponentName("com.miui.securitycenter", "com.miui.powercenter.PowerSettings")));
    }

    public static boolean isSlowDevice() {
        return false;
    }

    /**
     * True when the string holds at least one ASCII uppercase letter; as with matches() elsewhere
     * here, a line break in the string makes it false.
     */
    public static boolean isValid(String str) {

        return str.matches(".*[A-Z].*");

    }

    /**
     * Same shape as isValid, testing for at least one ASCII digit.
     */
    public static boolean isValidNummbers(String str) {

        return str.matches(".*[0-9].*");

    }

    /**
     * Exact, case-insensitive comparison against three fixed host names, so surrounding spaces or
     * a port suffix give false.
     */
    public static boolean isptxcloudServer(String stationName) {
        return stationName.equalsIgnoreCase("il.pttserver.example") ||
                stationName.equalsIgnoreCase("ptt-il.pttserver.example") ||
                stationName.equalsIgnoreCase("ptt.pttserver.example");
    }

    /**
     * Reads the specified system file through cat and scans it for the given pattern.
     *
     * @param filePath  the file to cat.
     * @param sPattern  the pattern to scan for.
     * @param nCancelIn the horizon, in characters, within which to search.
     * @return the matcher.
     * @throws Exception if the file could not be matched for any reason.
     */
    private static MatchResult matchSystemFile(
            String filePath,
            String sPattern,
            int nCancelIn)
            throws Exception {
        try {
            // Runs cat in a child process and scans its output. Only the first nCancelIn
            // characters are searched, so a match beyond that horizon counts as no match.
            Process process = new ProcessBuilder("/system/bin/cat", filePath)
                    .start();
            InputStream inputStream = process.getInputStream();

            Scanner scanner = new Scanner(inputStream);
            try {
                // Match chosen pattern
                if (scanner.findWithinHorizon(sPattern, nCancelIn) == null)
                    throw new Exception();
                // The match is taken before the finally block closes the scanner and destroys the
                // process; that cleanup runs on both the success path and the no-match path.
                return scanner.match();
            } finally {
                scanner.close();
                process.destroy();
            }

        } catch (IOException e) {
            // A failure to start the process is rethrown wrapped in a plain Exception, matching
            // the type used for a failed match.
            throw new Exception(e);
        }
    }


}
