/*
 * Offers Android-style log calls by level. Every level method has an empty body, so calls write
 * nothing, and m forwards to e with a fixed tag.
 */
package com.JalsaNo.Util;

public class Log {
    public Log() {
    }

    public static void m(String msg, String a) {
        e("PTT", msg + " :: " + a);
    }

    public static void e(String TAG, String msg, Object... args) {
    }

    public static void w(String TAG, String msg, Object... args) {
    }

    public static void i(String TAG, String msg, Object... args) {
    }

    public static void d(String TAG, String msg, Object... args) {
    }

    public static void v(String TAG, String msg) {
    }
}
