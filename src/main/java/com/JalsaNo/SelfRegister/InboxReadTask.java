package com.JalsaNo.SelfRegister;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.Main.JalsaNoMain;
import com.JalsaNo.Main.MTService;
import com.JalsaNo.Util.Log;

import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs when the time the registration service gave for the authentication SMS (TimeOutS) is
 * over. It stops polling the inbox. With automatic SMS reading it looks once more in the SMS
 * inbox for a code received since the code was asked for, and sends it; when there is none it
 * opens the manual code entry. With manual entry the code screen is already open and stays so.
 */
public class InboxReadTask extends TimerTask {

    private static final String TAG = "PTT";

    /** A code is a run of at least four digits, as the code entry screen takes it. */
    private static final Pattern CODE_PATTERN = Pattern.compile("\\d{4,}");

    private final SelfRegistration selfRegistration;
    private final boolean autoRead;
    /** No SMS older than the BeginAuthentication request can carry its code. */
    private final long smsNotBefore;

    public InboxReadTask(SelfRegistration selfRegistration, boolean autoRead) {
        this.selfRegistration = selfRegistration;
        this.autoRead = autoRead;
        this.smsNotBefore = System.currentTimeMillis()
                - SRSoapClient.CONNECTION_TIMEOUT - SRSoapClient.SOCKET_TIMEOUT;
    }

    @Override
    public void run() {
        Log.v(TAG, getClass().getSimpleName() + " SMS time out, autoRead " + autoRead);

        if (MTService.isCoreSigninSuccess || !JalsaNoMain.isAuthenticationProcessStart) {
            return;
        }

        selfRegistration.m_Intermediate.stopPooling();

        if (!autoRead) {
            return;
        }

        final String code = readCodeFromInbox();
        if (!JalsaNoMain.isEmptyString(code)) {
            JalsaNoMain.isAuthenticationProcessStart = false;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Looper.prepare();
                    selfRegistration.ExecuteAuthentication(false, code, true);
                    Looper.loop();
                }
            }).start();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    JalsaNoMain.isAuthenticationScreenOpen = true;
                    selfRegistration.getSMScode();
                }
            });
        }
    }

    /**
     * The code in the newest inbox SMS that came since the code was asked for, or null.
     */
    private String readCodeFromInbox() {
        Cursor cursor = null;
        try {
            ContentResolver resolver = JalsaNoApplication.Companion.getAppContext().getContentResolver();
            cursor = resolver.query(Telephony.Sms.Inbox.CONTENT_URI,
                    new String[]{Telephony.Sms.BODY},
                    Telephony.Sms.DATE + " >= ?",
                    new String[]{String.valueOf(smsNotBefore)},
                    Telephony.Sms.DATE + " DESC");
            if (cursor == null) {
                return null;
            }
            int bodyIndex = cursor.getColumnIndexOrThrow(Telephony.Sms.BODY);
            while (cursor.moveToNext()) {
                String body = cursor.getString(bodyIndex);
                if (body == null) {
                    continue;
                }
                Matcher matcher = CODE_PATTERN.matcher(body);
                if (matcher.find()) {
                    return matcher.group();
                }
            }
        } catch (Exception e) {
            Log.v(TAG, getClass().getSimpleName() + " inbox read failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
