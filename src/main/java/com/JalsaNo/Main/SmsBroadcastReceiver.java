/*
 * Listens for incoming SMS through one static receiver instance that start registers at runtime
 * against the given context and stop unregisters. start calls stop first, and the new instance
 * takes the context as its listener when the context implements Listener. onReceive does nothing
 * once MTService reports core sign-in success. Otherwise it joins the message parts into one body
 * and passes sender and body to the listener only when the body begins with the prefix fixed in
 * start.
 */
package com.JalsaNo.Main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.JalsaNo.Util.Log;

public class SmsBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "PTT SmsBroadcastReceiver :";

    /**
     * Holds the instance registered by start; it is null before the first start and after a
     * successful stop.
     */
    private static SmsBroadcastReceiver receiver;

    private final String serviceProviderSmsCondition;
    /**
     * Set only in start, when the context implements Listener, and cleared in stop; while it is
     * null, matching messages are logged and dropped.
     */
    private Listener listener;

    private SmsBroadcastReceiver(String serviceProviderSmsCondition) {
        this.serviceProviderSmsCondition = serviceProviderSmsCondition;
    }

    public static SmsBroadcastReceiver getReceiver() {
        return receiver;
    }

    public static boolean start(Context context) {

        Log.e("PTT", "SmsBroadcastReceiver try to start");
        // Unregistering first means a repeated start does not leave an earlier instance registered
        // with nothing pointing at it.
        stop(context);
        receiver = new SmsBroadcastReceiver("getwml.aspx?uname=");
        if (context instanceof Listener) receiver.listener = (Listener) context;

        try {
            context.registerReceiver(receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
            Log.e("PTT", "SmsBroadcastReceiver registerReceiver start");
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // The result is true on every path, including when registerReceiver threw.
        return true;
    }

    public static boolean stop(Context context) {

        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
                receiver.listener = null;
                // The static field is cleared only after unregisterReceiver returns; if it throws,
                // the field keeps the old instance.
                receiver = null;
                Log.e("PTT", "SmsBroadcastReceiver stop");
            } catch (IllegalStateException exception) {
                exception.printStackTrace();
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String address = "";
        String body = "";

        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")){

            if(MTService.isCoreSigninSuccess){
                Log.e(TAG, " sss SmsBroadcastReceiver onReceive user signin done return ");
                return;
            }

            if (Build.VERSION.SDK_INT >= 19) {
                // A multipart SMS arrives as several messages: their bodies are concatenated in
                // order, and the address ends up as the last part's sender.
                for (SmsMessage smsMessage : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                    address = smsMessage.getDisplayOriginatingAddress();
                    body += smsMessage.getMessageBody();
                }
            } else {
                Bundle smsBundle = intent.getExtras();
                if (smsBundle != null) {
                    Object[] pdus = (Object[]) smsBundle.get("pdus");
                    if (pdus == null) {
                        Log.e(TAG, "SmsBundle had no pdus key");
                        return;
                    }
                    // This branch decodes the raw PDUs from the extras, joins their bodies in
                    // order and takes the sender from the first decoded message.
                    SmsMessage[] messages = new SmsMessage[pdus.length];
                    for (int i = 0; i < messages.length; i++) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        body += messages[i].getMessageBody();
                    }
                    address = messages[0].getOriginatingAddress();
                }
            }

            Log.i(TAG, "sms : " + address + " : " + body);
            // A plain prefix test, so a body like "getwml.aspx?uname=abc" passes, while a body
            // holding that text anywhere but the start does not.
            if (body.startsWith(serviceProviderSmsCondition)) {
                if (listener != null) {
                    listener.onSMSReceived(address, body);
                }
            }
        }
    }

    interface Listener {

        void onSMSReceived(String phoneNumber, String text);

    }

}
