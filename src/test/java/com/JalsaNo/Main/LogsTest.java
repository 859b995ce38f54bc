package com.JalsaNo.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The detail log and the crash handler. */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {
    private final AppRun run = new AppRun();

    @Before
    public void freshProcess() throws Exception {
        TestState.reset();
    }

    /** The name of the detail log file the app writes now, and its text. */
    private static String logOf(JalsaNoMain main) {
        String name = main.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE).getString("_detailLogFileName", "");
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "JalsaNo/FileLog/" + name + ".txt");
        try {
            return name + "\n" + new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    public void theCoresLinesGoToTheDetailLogAndASecondUserStartsANewFile() throws Exception {
        JalsaNoMain main = run.signIn("ana", "ana-1001");
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.btnPTT).isEnabled(), 10000));
        main.onPTT();
        AppRun.waitFor(() -> false, 500);
        main.onPTTRelease();
        assertTrue(AppRun.waitFor(() -> logOf(main).contains("TX "), 5000));
        String ana = logOf(main);
        assertTrue(ana, ana.contains("Signed in: ana (1001)") && ana.contains("Floor granted in Dispatch"));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.signOut));
        assertTrue(AppRun.waitFor(() -> mtcore.Core.signedInUser() == 0, 5000));
        AppRun.waitFor(() -> main.signInDialog != null, 3000);
        ((EditText) main.signInDialog.findViewById(R.id.signInUserName)).setText("beto");
        ((EditText) main.signInDialog.findViewById(R.id.signInPassword)).setText("beto-1002");
        main.signInDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> logOf(main).contains("Signed in: beto (1002)"), 10000));
        String beto = logOf(main);
        assertNotEquals(ana.split("\n")[0], beto.split("\n")[0]);
        assertTrue(beto.contains("User ID: 1002") && !beto.contains("Signed in: ana"));
    }

    @Test
    public void anUncaughtExceptionLeavesACrashFileAndARelaunchAndEndsTheProcess() throws Exception {
        assertEquals("System.exit(0)", CrashRun.crash("Burst decoder failed"));
        File[] files = CrashRun.FOLDER.listFiles();
        assertEquals(1, files.length);
        String crash = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(crash.startsWith("Version Name: " + BuildConfig.VERSION_NAME) && crash.contains("IllegalStateException: Burst decoder failed"));
        long in = CrashRun.relaunchAlarm() - System.currentTimeMillis();
        assertTrue(in > 0 && in <= 2000);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
