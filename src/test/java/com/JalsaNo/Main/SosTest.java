/*
 * Checks SOS handling after a sign-in that waits for four contacts to load. The SOS key broadcast
 * raises an SOS that reaches member 1002 and that the dispatcher clears. Another member's SOS
 * opens a dialog with its tone. An account without the SOS right gets a refusal toast, and a
 * man-down alarm sends the SOS only once its scheduled grace time has passed.
 */
package com.JalsaNo.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Raising, receiving and refusing an SOS, and man-down. */
@RunWith(RobolectricTestRunner.class)
public class SosTest {
    private final AppRun run = new AppRun();

    @Before
    public void freshProcess() throws Exception {
        TestState.reset();
    }

    private JalsaNoMain signIn(String user, String password) {
        JalsaNoMain main = run.signIn(user, password);
        // All four contacts must be loaded before the SOS steps, which check the deliveries to
        // member 1002.
        assertTrue(AppRun.waitFor(() -> main.contactsVector.size() == 4, 10000));
        return main;
    }

    private static boolean sosLine(JalsaNoMain main, String text) {
        // contentEquals compares the view's CharSequence directly, without turning it into a
        // String.
        return text.contentEquals(((TextView) main.findViewById(R.id.txtSos)).getText());
    }

    @Test
    public void theSosKeyRaisesAnSosThatIsAckedUntilTheDispatcherClearsIt() {
        JalsaNoMain main = signIn("ana", "ana-1001");
        // The key arrives as an ordered broadcast with no receiver permission.
        main.sendOrderedBroadcast(new Intent("com.android.action.SOS"), null);
        assertTrue(AppRun.waitFor(() -> sosLine(main, main.getString(R.string.sos_acked)), 5000));
        // The first delivery to member 1002 is the SOS.
        assertEquals("sos", mtcore.Core.delivered(1002).get(0).kind);
        assertTrue(AppRun.tonePlayed(R.raw.sos_start));
        mtcore.Core.clearSos();
        assertTrue(AppRun.waitFor(() -> sosLine(main, ""), 5000));
        assertTrue(AppRun.tonePlayed(R.raw.sos_end));
        // Clearing the SOS puts the emergency priority back to zero.
        assertEquals(0L, MTService.emergancyUserPriority);
    }

    @Test
    public void anotherMembersSosIsShownWithItsTone() {
        JalsaNoMain main = signIn("ana", "ana-1001");
        mtcore.Core.memberSendsSos(1002);
        assertTrue(AppRun.waitFor(() -> AppRun.dialogShowing() != null, 5000));
        assertTrue(sosLine(main, main.getString(R.string.sos_received) + " Beto Gil"));
        assertTrue(AppRun.tonePlayed(R.raw.incomingsos));
    }

    @Test
    public void withoutTheSosRightTheKeyIsRefused() {
        // This account's key press is refused: a toast appears and nothing reaches member 1002.
        JalsaNoMain main = signIn("elena", "elena-1005");
        main.sendOrderedBroadcast(new Intent("com.android.action.SOS"), null);
        String refused = main.getString(R.string.sos_not_supported);
        assertTrue(AppRun.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(mtcore.Core.delivered(1002).isEmpty());
    }

    @Test
    public void aFallRaisesManDownAndTheSosGoesOutAfterTheGraceTime() {
        JalsaNoMain main = signIn("ana", "ana-1001");
        AppRun.manDown();
        assertTrue(MTService.isManDownAlramStarted);
        android.app.AlarmManager am = (android.app.AlarmManager) main.getSystemService(android.content.Context.ALARM_SERVICE);
        // Time left until the next scheduled alarm. An alarm set 15000 ms ahead and read a few
        // milliseconds later gives, say, 14995, which falls inside the accepted window of just
        // over 14 s up to 15 s.
        long grace = org.robolectric.Shadows.shadowOf(am).peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue("grace " + grace, grace > 14000 && grace <= 15000);
        // Nothing is sent while the grace time runs.
        assertTrue(mtcore.Core.delivered(1002).isEmpty());
        // Moving the clock by the full 15 s fires the alarm.
        AppRun.passTime(15000);
        assertTrue(AppRun.waitFor(() -> !mtcore.Core.delivered(1002).isEmpty(), 5000));
        assertEquals("manDown", mtcore.Core.delivered(1002).get(0).kind);
    }
}
