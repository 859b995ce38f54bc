package com.JalsaNo.Main;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): the app from its launcher to the main screen, printing each screen.
 * Not a test: surefire leaves it out unless it is named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        AppRun run = new AppRun();
        Intent next = run.splash();
        if (next.getComponent().getClassName().equals(MTPermissionActivity.class.getName())) {
            next = run.permissionScreen(next);
        }
        JalsaNoMain main = run.main(next);
        AppRun.print("Main", main);
        System.out.println("  service started: " + (MTService.theInst != null) + ", core initialised: " + MTService.isCoreInitSuccess);
    }
}
