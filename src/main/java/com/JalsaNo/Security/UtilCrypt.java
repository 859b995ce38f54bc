package com.JalsaNo.Security;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import com.JalsaNo.Main.MTConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

/**
 * Storage and key for Crypt. The encrypted copy lives in the "ENCRYPT" preferences as Base64
 * cipher text ("text") and IV ("iv"). The AES-256 key is never stored: it is the SHA-256 of the
 * application id and the device's ANDROID_ID, so a copy only decrypts in this app on this device.
 */
public class UtilCrypt {

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(MTConstants.PREFS_ENCRYPT_TAG, Context.MODE_PRIVATE);
    }

    static SecretKeySpec getKey(Context context) throws GeneralSecurityException {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = context.getPackageName() + ":" + (androidId == null ? "" : androidId);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }

    static void store(Context context, byte[] iv, byte[] cipherText) {
        getPreferences(context).edit()
                .putString(MTConstants.PREFES_ENCRYPT_TEXT, Base64.encodeToString(cipherText, Base64.NO_WRAP))
                .putString(MTConstants.PREFES_ENCRYPR_IV, Base64.encodeToString(iv, Base64.NO_WRAP))
                .commit();
    }

    /**
     * The stored encrypted copy as JSON, {"text":"<Base64>","iv":"<Base64>"}, or {} when
     * nothing was encrypted yet.
     */
    public static Object getData(Context context) {
        SharedPreferences prefs = getPreferences(context);
        JSONObject data = new JSONObject();
        String text = prefs.getString(MTConstants.PREFES_ENCRYPT_TEXT, null);
        String iv = prefs.getString(MTConstants.PREFES_ENCRYPR_IV, null);
        if (text != null && iv != null) {
            try {
                data.put(MTConstants.PREFES_ENCRYPT_TEXT, text);
                data.put(MTConstants.PREFES_ENCRYPR_IV, iv);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
