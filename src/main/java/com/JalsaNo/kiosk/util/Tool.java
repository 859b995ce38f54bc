package com.JalsaNo.kiosk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Toast helper for the kiosk watchdog: one toast at a time, and a message that is still on screen
 * is not shown again, so a check that repeats every few seconds does not stack toasts.
 */
public class Tool {
    /**
     * Toast.LENGTH_SHORT and LENGTH_LONG last about 2 s and 3.5 s.
     */
    private static final long SHORT_MS = 2000;
    private static final long LONG_MS = 3500;

    private static Toast toast = null;
    private static String shownMessage = null;
    private static long shownUntil = 0;

    private final Context context;

    public Tool(Context context) {
        this.context = context;
    }

    /**
     * Shows text unless the same text is still showing. Callable from any thread; the toast is
     * made on the main thread.
     */
    public static void makeToastOnlyOnce(final Context context, final String text, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                long now = SystemClock.elapsedRealtime();
                if (text != null && text.equals(shownMessage) && now < shownUntil)
                    return;
                if (toast != null)
                    toast.cancel();
                toast = Toast.makeText(context.getApplicationContext(), text, duration);
                toast.show();
                shownMessage = text;
                shownUntil = now + (duration == Toast.LENGTH_LONG ? LONG_MS : SHORT_MS);
            }
        });
    }

    /**
     * Hides the toast made by makeToastOnlyOnce, if any.
     */
    public static void clearToast(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (toast != null)
                    toast.cancel();
                toast = null;
                shownMessage = null;
                shownUntil = 0;
            }
        });
    }
}
