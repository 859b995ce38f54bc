package com.JalsaNo.Util;

/**
 * Small string checks.
 */
public class StringUtils {

    /**
     * True for null and for "", false for any other string, blanks included.
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
