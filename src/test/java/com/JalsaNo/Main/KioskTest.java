package com.JalsaNo.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.JalsaNo.Manager.StatsManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import archiver.Archiver;

/** The kiosk's allowed applications and its watchdog. */
@RunWith(RobolectricTestRunner.class)
public class KioskTest {
    private final AppRun run = new AppRun();
    private Archiver archiver;
    private JalsaNoMain main;

    @Before
    public void signIn() throws Exception {
        TestState.reset();
        archiver = Archiver.start();
        KioskRun.install("com.example.maps=Maps", "com.example.camera=Camera", "com.example.game=Game");
        main = run.signIn("ana", "ana-1001");
        assertTrue(AppRun.waitFor(JalsaNoMain::isDeviceHomeLock, 10000));
    }

    @After
    public void stopArchiver() {
        archiver.stop();
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    private Dialog openSheet() {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.kiosk_apps));
        AppRun.waitFor(() -> false, 2500);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theSheetListsTheAllowedInstalledAppsOpensOneAndShowsWhenNoneIsLeft() throws Exception {
        Dialog sheet = openSheet();
        List<String> shown = new ArrayList<>();
        texts(sheet.getWindow().getDecorView(), shown);
        assertTrue(shown.contains("Maps") && shown.contains("Camera"));
        assertFalse(shown.contains("Game"));
        RecyclerView apps = sheet.findViewById(R.id.recyclerApp);
        apps.findViewHolderForAdapterPosition(shown.indexOf("Maps") < shown.indexOf("Camera") ? 0 : 1).itemView.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.maps", started.getComponent().getPackageName());
        assertFalse(sheet.isShowing());

        archiver.setApplications(new JSONArray());
        mtcore.Core.connectToArchiver();
        assertTrue(AppRun.waitFor(() -> !JalsaNoMain.isDeviceHomeLock(), 5000));
        List<String> none = new ArrayList<>();
        texts(openSheet().getWindow().getDecorView(), none);
        assertTrue(none.contains(main.getString(R.string.toast_no_data_application_list)));
    }

    @Test
    public void theWatchdogReportsADisallowedAppAndALostPermissionToTheCore() {
        KioskRun.inFront("com.example.game");
        ShadowSettings.setCanDrawOverlays(false);
        StatsManager watchdog = new StatsManager(main).getStatsManager();
        watchdog.checkingOnPermission();
        watchdog.checkKioskApplicationList();
        assertTrue(AppRun.waitFor(() -> alarms().contains("9 com.example.game"), 5000));
        assertTrue(alarms().contains("8 com.example.game"));
        assertTrue(alarms().contains("10 " + main.getString(R.string.alert_drawer_permission)));
    }

    private static List<String> alarms() {
        List<String> got = new ArrayList<>();
        for (mtcore.Core.Delivery d : mtcore.Core.delivered(1002)) if (d.kind.equals("alarm")) got.add(d.text);
        return got;
    }
}
