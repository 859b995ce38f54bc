/*
 * Drives the app's start on Robolectric through AppRun, each test first clearing leftover statics
 * with TestState.reset so it behaves like a new process. On a first start the splash leads to
 * MTPermissionActivity and that screen to JalsaNoMain. When PTT_PREFS already records the
 * permission screen as opened, the splash goes straight to JalsaNoMain. Reaching the main screen
 * leaves a running MTService with its core initialised.
 */
package com.JalsaNo.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: splash, first-run permission screen, main screen, service and core. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void freshProcess() throws Exception {
        TestState.reset();
    }

    @Test
    public void firstStartOpensPermissionScreenThenMain() {
        AppRun run = new AppRun();
        Intent next = run.splash();
        assertEquals(MTPermissionActivity.class.getName(), next.getComponent().getClassName());
        Intent main = run.permissionScreen(next);
        assertEquals(JalsaNoMain.class.getName(), main.getComponent().getClassName());
        // Once the permission screen has been passed, background location must read as granted for
        // the Robolectric application.
        assertEquals(PackageManager.PERMISSION_GRANTED, RuntimeEnvironment.getApplication().checkSelfPermission("android.permission.ACCESS_BACKGROUND_LOCATION"));
    }

    @Test
    public void laterStartGoesStraightToMain() {
        // commit() writes synchronously, so the flag is stored before the splash reads it and
        // picks its next screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE).edit()
                .putBoolean("isPermissionActivityFirstTimeOpened", false).commit();
        Intent next = new AppRun().splash();
        assertEquals(JalsaNoMain.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mainScreenStartsServiceAndInitialisesCore() {
        AppRun run = new AppRun();
        // Each step is given the Intent the previous step returned: splash to permission screen to
        // main screen.
        run.main(run.permissionScreen(run.splash()));
        assertNotNull(MTService.theInst);
        // Both are statics on MTService, which is why reset clears them; a value left from an
        // earlier test could otherwise pass here.
        assertTrue(MTService.isCoreInitSuccess);
    }
}
