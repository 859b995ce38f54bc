package com.JalsaNo.branding;

import android.graphics.Color;

public class ColorUtils {
    /** The colour made darker by the given percentage; alpha stays. */
    public static int darken(int color, int amount) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.max(0f, hsv[2] * (100 - amount) / 100f);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
