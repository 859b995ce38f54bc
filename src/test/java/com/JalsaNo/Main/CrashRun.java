package com.JalsaNo.Main;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.security.Permission;

/**
 * A crash in a background thread with the app's handler in place. The handler ends the process;
 * the host refuses that exit (a SecurityManager), so the run and the test can read what it left.
 */
final class CrashRun {
    static final File FOLDER = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "JalsaNo/Crash");

    /** Throws message in a thread and returns how the process was to end. */
    static String crash(String message) throws InterruptedException {
        // The handler JalsaNoApplication installed, if a test set it aside
        if (TestState.appHandler != null) Thread.setDefaultUncaughtExceptionHandler(TestState.appHandler);
        String[] exit = {"not ended"};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exit[0] = "System.exit(" + status + ")";
                throw new SecurityException("the host keeps the process");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            Thread worker = new Thread(() -> {
                throw new IllegalStateException(message);
            }, "worker");
            worker.start();
            worker.join();
        } finally {
            System.setSecurityManager(null);
        }
        return exit[0];
    }

    /** The relaunch the handler scheduled: the alarm's time, or 0. */
    static long relaunchAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(a.operation).isActivity() && shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(SplashActivity.class.getName()))
                return a.triggerAtTime;
        }
        return 0;
    }
}
