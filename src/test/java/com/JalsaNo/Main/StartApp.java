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
        // -Dptt.user=... -Dptt.password=... [-Dptt.server=...]: credentials stored by an earlier session
        if (System.getProperty("ptt.user") != null) {
            run.storeCredentials(System.getProperty("ptt.user"), System.getProperty("ptt.password", ""),
                    System.getProperty("ptt.server", "127.0.0.1"));
        }
        Intent next = run.splash();
        if (next.getComponent().getClassName().equals(MTPermissionActivity.class.getName())) {
            next = run.permissionScreen(next);
        }
        JalsaNoMain main = run.main(next);
        AppRun.waitFor(() -> MTService.isCoreSigninSuccess && main.getStateText().toString().startsWith(main.getString(R.string.UI_STATE_CONNECTED_ONLINE))
                || main.signInDialog != null, 10000);
        AppRun.print("Main", main);
        System.out.println("  service started: " + (MTService.theInst != null) + ", core initialised: " + MTService.isCoreInitSuccess);
    }
}
