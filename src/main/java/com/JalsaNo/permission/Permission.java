/*
 * Runtime permission check built with chained setters and started by check(). When everything is
 * already granted, the listener is called at once. Otherwise the request parks itself in the
 * static pending field and starts RequestActivity with only the missing permissions. The activity
 * asks the system, takes pending back and calls deliver. deliver sorts the full permission list
 * into allowed and denied, shows the optional toast and passes the action back to the listener.
 */
package com.JalsaNo.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission request. It may be started from any context: what is not granted yet is asked
 * for by a small activity of its own, and the listener gets the allowed and denied lists.
 */
public class Permission {

    /**
     * The one request waiting for RequestActivity's answer; a later check() with missing
     * permissions replaces it.
     */
    private static Permission pending;

    private final Context context;
    private PermissionListener listener;
    /**
     * String resource id shown as a toast when anything is denied; 0 means no toast.
     */
    private int deniedMessage;
    private String[] permissions = new String[0];
    /**
     * Handed back to the listener unchanged; it is not run here.
     */
    private MTAction action;

    private Permission(Context context) {
        this.context = context;
    }

    public static Permission with(Context context) {
        return new Permission(context);
    }

    public Permission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public Permission setDeniedMessage(int resId) {
        this.deniedMessage = resId;
        return this;
    }

    public Permission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Permission setAction(MTAction<?> action) {
        this.action = action;
        return this;
    }

    public void check() {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            // Nothing needs asking: every permission counts as allowed, and denied is null here
            // rather than an empty list.
            if (listener != null) listener.onPermissionResult(Arrays.asList(permissions), null, action);
            return;
        }
        pending = this;
        // FLAG_ACTIVITY_NEW_TASK lets an application or service context start the activity.
        context.startActivity(new Intent(context, RequestActivity.class)
                .putExtra("permissions", missing.toArray(new String[0]))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void deliver(Context ui, String[] asked, int[] results) {
        List<String> allowed = new ArrayList<>(), denied = new ArrayList<>();
        List<String> askedList = Arrays.asList(asked);
        for (String p : permissions) {
            int i = askedList.indexOf(p);
            // A permission missing from asked was already granted at check time and counts as
            // allowed; an index past results, as with empty result arrays, counts as denied.
            // Example: permissions {A,B}, asked {B}, results {DENIED} gives allowed [A] and denied
            // [B].
            boolean ok = i < 0 ? true : i < results.length && results[i] == PackageManager.PERMISSION_GRANTED;
            (ok ? allowed : denied).add(p);
        }
        if (!denied.isEmpty() && deniedMessage != 0) Toast.makeText(ui, deniedMessage, Toast.LENGTH_LONG).show();
        if (listener != null) listener.onPermissionResult(allowed, denied, action);
    }

    /** Asks the system for the missing permissions and hands the answer back. */
    public static class RequestActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(getIntent().getStringArrayExtra("permissions"), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
            Permission request = pending;
            // Cleared before delivering, so a listener that starts a new check() can set pending
            // again.
            pending = null;
            // Finished before the listener runs; the activity still serves as the toast's context.
            finish();
            if (request != null) request.deliver(this, asked, results);
        }
    }
}
