/*
 * Each test signs in through AppRun against a local Archiver that is started fresh before the test
 * and stopped after it. The test then polls with AppRun.waitFor until the app's asynchronous
 * results show up in files, preferences, unread counts, the action bar or a toast.
 */
package com.JalsaNo.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import archiver.Archiver;

/** The Archiver's token, branding, kiosk list and message history. */
@RunWith(RobolectricTestRunner.class)
public class ArchiverTest {
    /**
     * The constructor prepares the simulated device: sensor, exact alarms, mounted storage and
     * MediaStore.
     */
    private final AppRun run = new AppRun();
    private Archiver archiver;

    @Before
    public void freshProcess() throws Exception {
        // The reset comes before Archiver.start, so the new archiver's request log holds only this
        // test's traffic.
        TestState.reset();
        archiver = Archiver.start();
    }

    @After
    public void stopArchiver() {
        archiver.stop();
    }

    @Test
    public void aSignInSyncsBrandingTheEncryptedKioskListAndTheHistory() throws Exception {
        JalsaNoMain main = run.signIn("ana", "ana-1001");
        File kiosk = main.getFileStreamPath("kiosk_scure.json");
        // All three results arrive asynchronously, so this waits up to 10 s for the kiosk file,
        // one unread message from 5001 and the branded subtitle together.
        assertTrue(AppRun.waitFor(() -> kiosk.exists() && main.getUnreadCount(5001) == 1
                && "Claro Empresas Norte".contentEquals(String.valueOf(main.getSupportActionBar().getSubtitle())), 10000));
        SharedPreferences prefs = main.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);
        assertFalse(prefs.getString("archiver_token", "").isEmpty());
        // The package name must not appear in the file's raw bytes, yet Crypt's decryption of it
        // must contain that name.
        assertFalse(new String(Files.readAllBytes(kiosk.toPath())).contains("com.example.maps"));
        assertTrue(new com.JalsaNo.Security.Crypt().getDecrypt(main).contains("com.example.maps"));
        assertEquals(1, main.getUnreadCount(1003));
        assertTrue(AppRun.waitFor(() -> new File(main.getExternalFilesDir("JalsaNo"), "splash.png").exists(), 5000));
    }

    @Test
    public void aUserTheArchiverRefusesSeesTheError() {
        JalsaNoMain main = run.signIn("dario", "dario-1004");
        String refused = main.getString(R.string.archiver_auth_error);
        assertTrue(AppRun.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(main.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE).getString("archiver_token", "").isEmpty());
        // Exactly one request was logged, so a refused sign-in is not retried.
        assertEquals(1, archiver.requests().size());
    }
}
