package com.JalsaNo.Main;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Telephony;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The device around the app: what the system broadcasts, and the network, cell and SMS it has. */
final class DeviceRun {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The system broadcasts an event, and the app's receivers run. */
    static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        AppRun.waitFor(() -> false, 300);
    }

    /** The time of the alarm that opens the main screen, or 0. */
    static long mainScreenAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(JalsaNoMain.class.getName())) return a.triggerAtTime;
        }
        return 0;
    }

    /** The mobile network drops (or comes back); the phone's radio tells of its service. */
    static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setActiveNetworkInfo(up ? mobile : null);
        ServiceState service = new ServiceState();
        service.setState(up ? ServiceState.STATE_IN_SERVICE : ServiceState.STATE_OUT_OF_SERVICE);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setServiceState(service);
        AppRun.waitFor(() -> false, 300);
    }

    /** The operator's SMS arrives: an SMS-DELIVER PDU (UCS-2) from the sender. */
    static void smsArrives(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(0x04);
        pdu.write(from.length());
        pdu.write(0x81);
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        pdu.write(0);
        pdu.write(0x08);
        pdu.write(new byte[]{0x62, 0x21, 0x71, 0x21, 0, 0, 0}, 0, 7);
        byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(ud.length);
        pdu.write(ud, 0, ud.length);
        broadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
    }

    /** An SMS that is already in the inbox. */
    static void inInbox(String from, String body) {
        RoboCursor inbox = new RoboCursor();
        inbox.setColumnNames(Arrays.asList(Telephony.Sms.BODY, Telephony.Sms.ADDRESS, Telephony.Sms.DATE));
        inbox.setResults(new Object[][]{{body, from, System.currentTimeMillis()}});
        shadowOf(app().getContentResolver()).setCursor(Telephony.Sms.Inbox.CONTENT_URI, inbox);
    }
}
