package com.JalsaNo.Main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.JalsaNo.permission.Permission;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;


/**
 * Plays the host for the app under Robolectric: starts the launcher, follows the activities and
 * services the app itself starts, and answers the permission request as a user who allows it.
 */
public class AppRun {
    public MTService service;
    /** The main screen as the host holds it, to turn it. */
    public org.robolectric.android.controller.ActivityController<JalsaNoMain> screen;

    // On a device Retrofit hands its answers to the main thread; it decides by the VM's name when
    // its Platform class loads, which happens here first, as on Android.
    static {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppRun.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Robolectric's media player knows no lengths; every raw tone here lasts at most half a second. */
    public AppRun() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // The device has an accelerometer, and the user allowed exact alarms.
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Its shared storage is mounted, holds the public folders and is indexed by MediaStore, as on a
        // device (Robolectric keeps them apart and has no MediaStore).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreRun.class, android.provider.MediaStore.AUTHORITY);
        // 4 GB of storage with 1 GB free (blocks of 4 KB).
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 18, 1 << 18);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
    }

    /**
     * Lets time pass as the host does, and runs the alarms that come due on the way: each alarm's
     * PendingIntent starts its service, or its activity, with its intent.
     */
    public static void passTime(long millis) {
        android.app.AlarmManager am = (android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE);
        long end = System.currentTimeMillis() + millis;
        while (true) {
            org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm next = shadowOf(am).peekNextScheduledAlarm();
            if (next == null || next.triggerAtTime > end) break;
            ShadowLooper.idleMainLooper(Math.max(0, next.triggerAtTime - System.currentTimeMillis()), java.util.concurrent.TimeUnit.MILLISECONDS);
            shadowOf(am).getNextScheduledAlarm();
            if (shadowOf(next.operation).isActivity()) RuntimeEnvironment.getApplication().startActivity(shadowOf(next.operation).getSavedIntent());
            else startService(shadowOf(next.operation).getSavedIntent());
        }
        ShadowLooper.idleMainLooper(Math.max(0, end - System.currentTimeMillis()), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static int startId;

    /** Starts a service as Android does: the running MTService gets the intent, other services are made for it. */
    static void startService(Intent intent) {
        if (intent.getComponent() == null) return;
        String cls = intent.getComponent().getClassName();
        if (cls.equals(MTService.class.getName())) {
            if (MTService.theInst != null) MTService.theInst.onStartCommand(intent, 0, ++startId);
            return;
        }
        try {
            Robolectric.buildService(Class.forName(cls).asSubclass(android.app.Service.class), intent).create().startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the service's sound pool was asked to play a raw tone. */
    public static boolean tonePlayed(int rawId) {
        try {
            java.lang.reflect.Field pool = MTService.class.getDeclaredField("m_SoundPool");
            pool.setAccessible(true);
            Object p = pool.get(MTService.theInst);
            return p != null && shadowOf((android.media.SoundPool) p).wasResourcePlayed(rawId);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Credentials as the sign-in dialog stores them, and a start that is not the first. */
    public void storeCredentials(String user, String password, String server) {
        RuntimeEnvironment.getApplication().getSharedPreferences("PTT_PREFS", android.content.Context.MODE_PRIVATE).edit()
                .putString("userName", user).putString("password", password).putString("ip", server)
                .putBoolean("sign_in_with_imsi", false).putBoolean("isPermissionActivityFirstTimeOpened", false).commit();
        grantAll();
    }

    /** An earlier start stored the credentials for this machine's server; the app starts to its main screen. */
    public JalsaNoMain signIn(String user, String password) {
        storeCredentials(user, password, "127.0.0.1");
        return main(splash());
    }

    /** The permissions the user allowed on an earlier start. */
    public static void grantAll() {
        try {
            String[] asked = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds the launcher, lets its 4 s pass, and returns the intent of the screen it opens. */
    public Intent splash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print("Splash", splash);
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The permission screen: "Give access", the system asks (background location after the rest), the user allows all. */
    public Intent permissionScreen(Intent intent) {
        MTPermissionActivity screen = Robolectric.buildActivity(MTPermissionActivity.class, intent).setup().get();
        print("Permission", screen);
        screen.findViewById(R.id.txtGiveAccess).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next == null) next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && next.getComponent().getClassName().equals(Permission.RequestActivity.class.getName())) {
            Permission.RequestActivity ask = Robolectric.buildActivity(Permission.RequestActivity.class, next).setup().get();
            String[] asked = next.getStringArrayExtra("permissions");
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            ask.onRequestPermissionsResult(1, asked, granted);
            next = shadowOf(screen).getNextStartedActivity();
            if (next == null) next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    /**
     * The main screen. It starts and binds MTService in its onCreate; the host then creates the
     * service, runs its start command and hands its binder to the screen.
     */
    public JalsaNoMain main(Intent intent) {
        ServiceController<MTService> sc = Robolectric.buildService(MTService.class);
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), MTService.class);
        shadowOf((Application) RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MTService.class), sc.get().onBind(bind));
        screen = Robolectric.buildActivity(JalsaNoMain.class, intent).create();
        service = sc.create().startCommand(0, 1).get();
        JalsaNoMain main = screen.start().resume().visible().get();
        settle();
        return main;
    }

    /** The phone is turned: the host builds the main screen again, as on a rotation. */
    public JalsaNoMain turn() {
        RuntimeEnvironment.setQualifiers("+land");
        JalsaNoMain main = screen.configurationChange().visible().get();
        waitFor(() -> !main.contactsVector.isEmpty(), 5000);
        return main;
    }

    /** Lets the core's thread, the service's threads and the main looper run for a while. */
    public static void settle() {
        waitFor(() -> false, 4000);
    }

    /** Runs the main looper in 100 ms steps until the condition holds or the time is up. */
    public static boolean waitFor(java.util.function.BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            mtcore.Core.drain();
            ShadowLooper.idleMainLooper();
            for (Intent started; (started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) startService(started);
            if (done.getAsBoolean()) return true;
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** Prints the title and every text and button on the screen. */
    public static void print(String name, Activity activity) {
        StringBuilder out = new StringBuilder("== " + name + " (" + activity.getClass().getSimpleName() + ")\n");
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            out.append("  title: ").append(((AppCompatActivity) activity).getSupportActionBar().getTitle()).append('\n');
        }
        walk(activity.getWindow().getDecorView(), out);
        if (ShadowToast.getTextOfLatestToast() != null) out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("  dialog:\n");
            walk(dialog.getWindow().getDecorView(), out);
        }
        System.out.print(out);
    }

    private static void walk(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof Button) {
            out.append("  [").append(((Button) v).getText()).append(v.isEnabled() ? "" : " (disabled)").append("]\n");
        } else if (v instanceof android.widget.EditText) {
            out.append("  <").append(((TextView) v).getHint()).append(": ").append(((TextView) v).getText()).append(">\n");
        } else if (v instanceof android.widget.ImageView && v.getContentDescription() != null) {
            out.append("  (").append(v.getContentDescription()).append(")\n");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The user long-presses a group or contact row and picks "Message" (item) from its menu. */
    static void openDialog(JalsaNoMain main, int list, String name, int item) {
        androidx.recyclerview.widget.RecyclerView rows = main.findViewById(list);
        waitFor(() -> false, 200);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            android.view.View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (((android.widget.TextView) row.findViewById(R.id.contactNameTextView)).getText().toString().startsWith(name)) {
                row.performLongClick();
                waitFor(() -> dialogShowing() != null, 2000);
                shadowOf(dialogShowing().getListView()).performItemClick(item);
                waitFor(() -> false, 500);
                return;
            }
        }
        throw new IllegalStateException("no row " + name);
    }

    /** The user types a text and presses Send. */
    static void send(JalsaNoMain main, String text) {
        ((android.widget.EditText) main.findViewById(R.id.etMessage)).setText(text);
        main.findViewById(R.id.btnSend).performClick();
    }

    /** The device falls (free fall, impact) and then lies still for six seconds. */
    static void manDown() {
        android.hardware.SensorManager sm = (android.hardware.SensorManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.SENSOR_SERVICE);
        android.hardware.Sensor acc = sm.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
        float[][] fall = {{0, 0, 1}, {0, 0, 30}};
        for (float[] v : fall) {
            shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(acc, v).build());
            org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        for (int i = 0; i < 60; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(acc, new float[]{0, 0, 9.81f}).build());
        }
        waitFor(() -> false, 300);
    }

    /** The user long-presses a contact and picks "Private call" from its menu. */
    static void callContact(JalsaNoMain main, String name) {
        int row = 0;
        while (!main.contactsVector.get(row).getName().equals(name)) row++;
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.contactList);
        list.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        waitFor(() -> dialogShowing() != null, 2000);
        shadowOf(dialogShowing().getListView()).performItemClick(0);
    }

    static androidx.appcompat.app.AlertDialog dialogShowing() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d instanceof androidx.appcompat.app.AlertDialog && d.isShowing() ? (androidx.appcompat.app.AlertDialog) d : null;
    }

    static CharSequence notification(int id) {
        android.app.NotificationManager nm = (android.app.NotificationManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification n = shadowOf(nm).getNotification(id);
        return n == null ? null : n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
    }
}
