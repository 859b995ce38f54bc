package com.JalsaNo.Util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast shown for a duration given in milliseconds, built step by step:
 * new MTToast(ctx).setMessage(text).setDuration(5000).build().show(). Android toasts last 2 or
 * 3.5 s only, so a longer duration shows the toast again until the time is up, and a shorter one
 * cancels it early. Safe to call from any thread: the toast is handled on the main looper.
 */
public class MTToast {

    private static final int LONG_TOAST_MS = 3500;
    private static final int SHORT_TOAST_MS = 2000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence message = "";
    private int durationMs = SHORT_TOAST_MS;
    private Toast toast;

    public MTToast(Context context) {
        this.context = context;
    }

    public MTToast setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public MTToast setDuration(int durationMs) {
        this.durationMs = durationMs;
        return this;
    }

    /**
     * Fixes the text (a StringBuilder is copied now) and the duration.
     */
    public MTToast build() {
        message = message == null ? "" : message.toString();
        return this;
    }

    public void show() {
        if (context == null) {
            Log.e("PTT", "MTToast: no context for \"" + message + "\"");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                final long end = System.currentTimeMillis() + durationMs;
                showOnce(end);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (toast != null) {
                            toast.cancel();
                        }
                    }
                }, durationMs);
            }
        });
    }

    /**
     * Shows one toast and, while the end time lies beyond it, schedules the next one.
     */
    private void showOnce(final long end) {
        long left = end - System.currentTimeMillis();
        if (left <= 0) {
            return;
        }
        int length = left > SHORT_TOAST_MS ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        toast = Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context, message, length);
        toast.show();
        if (left > LONG_TOAST_MS) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showOnce(end);
                }
            }, LONG_TOAST_MS);
        }
    }
}
