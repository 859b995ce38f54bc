/*
 * Checks the app's update paths against a local Archiver that records each request as "METHOD
 * path". A newer latest_android_version in the client info leads to a download into
 * Downloads/JalsaNo, an update notification and an ACTION_VIEW install intent. The
 * package-replaced broadcast, or a vendor installer's result on a matching device model, deletes
 * that APK. The "Check for updates" menu item reads the download site's /ver and fetches the APK
 * named on the site only when its version code is above the app's. The core's update offer
 * downloads it too.
 */
package com.JalsaNo.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import archiver.Archiver;

/**
 * A newer version on the Archiver, on the download site or offered by the core is downloaded
 * and installed, and its APK removed once replaced.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final AppRun run = new AppRun();
    /**
     * Made per test and stopped after it; the server binds a fixed port taken from server.json, so
     * the next test's start needs it released.
     */
    private Archiver archiver;

    @Before
    public void freshProcess() throws Exception {
        TestState.reset();
        archiver = Archiver.start();
    }

    @After
    public void stopArchiver() {
        archiver.stop();
    }

    @Test
    public void aNewerVersionIsDownloadedHandedToTheInstallerAndRemovedOnceReplaced() throws Exception {
        JalsaNoMain main = run.signIn("ana", "ana-1001");
        // The file is named after the version the Archiver publishes.
        File apk = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "JalsaNo"), "2.14.0.apk");
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The Archiver's version is this app's: nothing is fetched.
        assertTrue(AppRun.waitFor(() -> archiver.requests().contains("GET /getClientInfo"), 10000));
        // The condition is never true, so this simply waits one second, giving the app time to ask
        // for /downloadAPK before the negative checks.
        AppRun.waitFor(() -> false, 1000);
        assertFalse(archiver.requests().contains("GET /downloadAPK"));
        assertNull(shadowOf(nm).getNotification(MTConstants.APP_UPDATE_NOTIFICATION_ID));
        // Changing the client info changes its ETag, a hash of its JSON text, so the next fetch
        // gets 200 with the new version rather than 304.
        archiver.setLatestVersion("2.14.0");
        mtcore.Core.connectToArchiver();
        assertTrue(AppRun.waitFor(() -> apk.exists() && shadowOf(nm).getNotification(MTConstants.APP_UPDATE_NOTIFICATION_ID) != null, 10000));
        // The install intent is the next activity the application started.
        Intent installer = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getData().toString().endsWith("/2.14.0.apk"));
        main.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // After the package-replaced broadcast the APK must vanish within 3 s, and JalsaNoMain is
        // started afresh.
        assertTrue(AppRun.waitFor(() -> !apk.exists(), 3000));
        assertEquals(JalsaNoMain.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVendorInstallersSuccessOnAnInstallerDeviceAlsoRemovesTheApk() throws Exception {
        // Published before sign-in, so the first client-info fetch already names the newer version
        // and no reconnect is needed.
        archiver.setLatestVersion("2.14.0");
        JalsaNoMain main = run.signIn("ana", "ana-1001");
        File apk = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "JalsaNo"), "2.14.0.apk");
        assertTrue(AppRun.waitFor(apk::exists, 10000));
        // Sets Build.MODEL before the vendor broadcast, whose state extra the test sends as the
        // installer's success.
        ShadowBuild.setModel("TVX887+");
        main.sendBroadcast(new Intent("com.rich.action_INSTALLER_APK_RESULT_INTERFACE_SET").putExtra("com.rich.extra_INSTALLE_RRESULT_INTERFACE_SET_STATE", 1));
        assertTrue(AppRun.waitFor(() -> !apk.exists(), 3000));
    }

    /** Signed in, with the download_url setting at the download site, the user picks "Check for updates". */
    private JalsaNoMain checkForUpdates() {
        JalsaNoMain main = run.signIn("ana", "ana-1001");
        // The setting is written only after core sign-in has completed.
        assertTrue(AppRun.waitFor(() -> MTService.isCoreSigninSuccess, 10000));
        main.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE).edit().putString(MTConstants.PREFS_DOWNLOAD_URL, archiver.downloadUrl()).commit();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.Check4Update));
        return main;
    }

    @Test
    public void checkForUpdatesDownloadsANewerVersionOfTheSiteAndSoDoesTheCoresOffer() throws Exception {
        // One above BuildConfig.VERSION_CODE, so the site's version is newer than the app's.
        archiver.setDownloadVersion(BuildConfig.VERSION_CODE + 1);
        JalsaNoMain main = checkForUpdates();
        File apk = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "JalsaNo"), "ClaroPTT.apk");
        // A one-element array lets the lambda keep the intent it saw; getNextStartedActivity
        // removes what it returns, so a second call would not return it again.
        Intent[] installer = {null};
        assertTrue(AppRun.waitFor(() -> (installer[0] = shadowOf(main.getApplication()).getNextStartedActivity()) != null, 10000));
        assertTrue(installer[0].getData().toString().endsWith("/ClaroPTT.apk"));
        // Deleting the APK makes its return proof that the core's offer caused a new download.
        assertTrue(apk.delete());
        assertTrue(mtcore.Core.offerUpdate("2.13." + (BuildConfig.VERSION_CODE + 1), archiver.downloadUrl()));
        assertTrue(AppRun.waitFor(apk::exists, 10000));
    }

    @Test
    public void checkForUpdatesWithThisVersionOnTheSiteSaysUpToDate() {
        JalsaNoMain main = checkForUpdates();
        // Without setDownloadVersion the site keeps its stored version code, and the app only
        // reports that it is up to date.
        assertTrue(AppRun.waitFor(() -> main.getString(R.string.up_to_date_version).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(archiver.requests().contains("GET /download/ver"));
        // The site was asked for /ver, but its page, which names the APK, was never requested.
        assertFalse(archiver.requests().contains("GET /download"));
    }
}
