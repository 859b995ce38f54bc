package com.JalsaNo.Main;

import static org.robolectric.Shadows.shadowOf;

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
        // -Dptt.calls=true: private calls out and in, a missed call and an alert
        if (Boolean.getBoolean("ptt.calls")) calls(main);
    }

    private static void calls(JalsaNoMain main) {
        android.view.View end = main.findViewById(R.id.btnEnd);
        callContact(main, "Beto Gil");
        AppRun.waitFor(end::isEnabled, 5000);
        AppRun.print("Private call to Beto Gil", main);
        end.performClick();
        AppRun.waitFor(() -> !end.isEnabled(), 5000);
        AppRun.print("End pressed", main);
        callContact(main, "Elena Soto");
        AppRun.waitFor(() -> main.getString(R.string.ECallFailReason_CALL_FAILED_USER_UNAVAILABLE).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000);
        AppRun.print("Private call to Elena Soto (offline)", main);
        mtcore.Core.memberCalls(1002);
        AppRun.waitFor(() -> dialogShowing() != null, 5000);
        AppRun.print("Beto calls", main);
        dialogShowing().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(end::isEnabled, 5000);
        AppRun.print("Accepted", main);
        end.performClick();
        AppRun.waitFor(() -> !end.isEnabled(), 5000);
        mtcore.Core.memberCalls(1003);
        AppRun.waitFor(() -> dialogShowing() != null, 5000);
        AppRun.print("Carla calls", main);
        mtcore.Core.memberStopsCalling(1003);
        AppRun.waitFor(() -> dialogShowing() == null && notification(97) != null, 5000);
        AppRun.print("Carla gave up", main);
        System.out.println("  notification 97: " + notification(97));
        mtcore.Core.memberAlerts(1002);
        AppRun.waitFor(() -> dialogShowing() != null, 5000);
        AppRun.print("Beto alerts", main);
        System.out.println("  vibrating: " + shadowOf((android.os.Vibrator) main.getSystemService(android.content.Context.VIBRATOR_SERVICE)).isVibrating());
        mtcore.Core.memberStopsAlerting(1002);
        AppRun.waitFor(() -> dialogShowing() == null, 5000);
        AppRun.print("Beto's alert aborted", main);
        System.out.println("  notification 97: " + notification(97));
    }

    /** The user long-presses a contact and picks "Private call" from its menu. */
    static void callContact(JalsaNoMain main, String name) {
        int row = 0;
        while (!main.contactsVector.get(row).getName().equals(name)) row++;
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.contactList);
        list.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        AppRun.waitFor(() -> dialogShowing() != null, 2000);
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
