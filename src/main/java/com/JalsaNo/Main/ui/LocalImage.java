package com.JalsaNo.Main.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the organisation's own splash image, kept in external storage, replaces the bundled
 * one. MTBranding stores the server's override_branding_image flag here and SplashImageView
 * reads it. Until the server has said so, the bundled image is shown.
 */
public class LocalImage {
    private static final String KEY = "override_branding_image";
    private final SharedPreferences preferences;

    public LocalImage(Context context) {
        preferences = context.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);
    }

    public boolean getValue() {
        return preferences.getBoolean(KEY, false);
    }

    public void setValue(boolean value) {
        preferences.edit().putBoolean(KEY, value).apply();
    }
}
