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
    public void start() throws Exception {
        AppRun run = new AppRun();
        // -Dptt.selfreg=true: a first start against the self-registration stand-in (WS_ADDRESS)
        SelfRegRun reg = Boolean.getBoolean("ptt.selfreg") ? new SelfRegRun() : null;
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
        if (reg != null) {
            reg.walk("3001001001");
            reg.hola.stop();
        }
        AppRun.waitFor(() -> MTService.isCoreSigninSuccess && main.getStateText().toString().startsWith(main.getString(R.string.UI_STATE_CONNECTED_ONLINE))
                || main.signInDialog != null, 10000);
        AppRun.print("Main", main);
        System.out.println("  service started: " + (MTService.theInst != null) + ", core initialised: " + MTService.isCoreInitSuccess);
        // -Dptt.talk=true: pick the second group, hold the PTT button, then hear another member
        if (Boolean.getBoolean("ptt.talk")) talk(main);
    }

    private static void talk(JalsaNoMain main) {
        main.on_group_select_changed(1);
        AppRun.waitFor(() -> main.needToShowGroupInBold(JalsaNoMain.groupList.get(1).getID()) == 1, 5000);
        System.out.println("== picked " + JalsaNoMain.groupList.get(1).getName() + ", active at the core: " + mtcore.Core.activeGroupId());
        android.view.View ptt = main.findViewById(R.id.btnPTT);
        ptt.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppRun.waitFor(() -> false, 1500);
        AppRun.print("PTT held", main);
        ptt.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1500, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        AppRun.waitFor(() -> !mtcore.Core.isRecording(), 5000);
        for (mtcore.Core.Delivery d : mtcore.Core.delivered(1002)) {
            System.out.println("  the stand-in kept a " + d.kind + " of " + d.audio.length + " bytes for member 1002");
        }
        AppRun.print("PTT released", main);
        byte[] tone = new byte[8000];
        for (int i = 0; i < tone.length / 2; i++) {
            short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
            tone[2 * i] = (byte) v;
            tone[2 * i + 1] = (byte) (v >> 8);
        }
        int[] played = {0};
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((track, audio, format) -> {
            if (track instanceof com.JalsaNo.Audio.AudioPlayer) played[0] += audio.length;
        });
        mtcore.Core.memberTalks(1002, tone);
        AppRun.waitFor(() -> main.getTalkerText().length() > 0, 5000);
        AppRun.print("Beto talks", main);
        AppRun.waitFor(() -> played[0] >= tone.length, 5000);
        System.out.println("  AudioPlayer played " + played[0] + " bytes; last call-log row: "
                + (MTService.callLogDbAdapter == null ? null : MTService.callLogDbAdapter.getRecentCallLog()));
    }
}
