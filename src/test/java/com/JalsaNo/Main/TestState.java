package com.JalsaNo.Main;

import android.content.SharedPreferences;

import com.JalsaNo.DB.CallLogDbAdapter;
import com.JalsaNo.DB.ContactDBAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Each test starts as a new process would: no core session, and none of the statics the service
 * and the screen keep (preferences and databases of an earlier test's application) left over.
 */
final class TestState {
    /** The crash handler the application installed at its start. */
    static Thread.UncaughtExceptionHandler appHandler;

    static void reset() throws Exception {
        // The previous test's service ends as the host ends it: its child thread stops.
        if (MTService.theInst != null) MTService.theInst.onDestroy();
        mtcore.Core.reset();
        // The app's crash handler ends the process to restart the app, which here would end the
        // whole test JVM; a crash on a background thread is printed instead, and the test's own
        // checks fail. The crash test puts the app's back.
        appHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        MTService.isCoreInitSuccess = false;
        MTService.isCoreSigninSuccess = false;
        MTService.theInst = null;
        MTService.emergancyUserPriority = 0;
        MTService.isManDownRaise = MTService.isManDownAlramStarted = MTService.takerIsInEmergancy = false;
        JalsaNoMain.groupList.clear();
        JalsaNoMain.mIn = false;
        JalsaNoMain.LOGIN_STAGE = MTConstants.LoginStage.NO_LOGIN;
        // The Archiver client of the previous test's application goes with it.
        Field base = com.JalsaNo.Main.ArchiverPackage.API.class.getDeclaredField("base_url");
        base.setAccessible(true);
        base.set(null, "");
        // The log manager is made anew for this application, as at a process start.
        Field logs = com.JalsaNo.Manager.FileLogManager.class.getDeclaredField("msInstance");
        logs.setAccessible(true);
        logs.set(null, null);
        com.JalsaNo.Manager.FileLogManager.init(org.robolectric.RuntimeEnvironment.getApplication());
        // FileProvider keeps the roots of the previous test's storage; a new process has none.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // So do the Bluetooth helpers that listen on it.
        for (Field f : new Field[]{com.JalsaNo.Audio.Bluetooth.class.getDeclaredField("theInst"),
                Class.forName("com.rennotia.blueparrottsdk.BPHeadsetImpl").getDeclaredField("instance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        for (Class<?> c : new Class<?>[]{MTService.class, JalsaNoMain.class, com.JalsaNo.Main.ArchiverPackage.API.class, com.JalsaNo.kiosk.manager.AppManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                Class<?> t = f.getType();
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && (t == SharedPreferences.class || t == ContactDBAdapter.class || t == CallLogDbAdapter.class
                        || t == com.JalsaNo.Main.ArchiverPackage.ViewModel.ArchiverVM.class
                        || t == com.JalsaNo.Main.ArchiverPackage.API.ArchiverAPI.class || t == okhttp3.Cache.class
                        || t == com.JalsaNo.kiosk.manager.AppManager.class)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
