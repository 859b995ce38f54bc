package com.JalsaNo.Security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.JalsaNo.Main.MTConstants;
import com.JalsaNo.Util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Keeps one text (the kiosk allow-list) encrypted with AES-GCM: startEncrypt stores an encrypted
 * copy, replacing the previous one, and getDecrypt gives the text back. Key and storage are in
 * UtilCrypt.
 */
public class Crypt {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public Crypt() {
    }

    public void startEncrypt(Context context, String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, UtilCrypt.getKey(context), new GCMParameterSpec(TAG_BITS, iv));
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            UtilCrypt.store(context, iv, cipherText);
        } catch (GeneralSecurityException e) {
            Log.e("PTT", "Crypt startEncrypt failed: " + e.getMessage());
        }
    }

    /**
     * The stored text, or null when nothing is stored or the copy can't be decrypted (for
     * example it was made on another device).
     */
    public String getDecrypt(Context context) {
        SharedPreferences prefs = UtilCrypt.getPreferences(context);
        String text = prefs.getString(MTConstants.PREFES_ENCRYPT_TEXT, null);
        String iv = prefs.getString(MTConstants.PREFES_ENCRYPR_IV, null);
        if (text == null || iv == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, UtilCrypt.getKey(context),
                    new GCMParameterSpec(TAG_BITS, Base64.decode(iv, Base64.NO_WRAP)));
            byte[] plain = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e("PTT", "Crypt getDecrypt failed: " + e.getMessage());
            return null;
        }
    }
}
