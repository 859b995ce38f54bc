/*
 * Tests the app's TCP keep-alive against a local KeepAlivePeer. The peer is started before each
 * sign-in and stopped after each test. One test checks that the app sends its id and answers a
 * ping, and that the core gets an address report. The other drops the connection, finds the
 * reconnect alarm and its back-off, lets the time pass, and checks that signing out closes the new
 * connection.
 */
package com.JalsaNo.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import keepalive.KeepAlivePeer;

/** The TCP keep-alive to the waker peer. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    private final AppRun run = new AppRun();
    private KeepAlivePeer peer;
    private JalsaNoMain main;

    @Before
    public void signIn() throws Exception {
        TestState.reset();
        // The peer runs before sign-in so that the app's first connection can reach it.
        peer = KeepAlivePeer.start();
        main = run.signIn("ana", "ana-1001");
        assertTrue(AppRun.waitFor(peer::connected, 10000));
    }

    @After
    public void stopPeer() throws Exception {
        peer.stop();
    }

    @Test
    public void theAppSendsItsIdAndAnswersPingsTellingTheCore() throws Exception {
        assertEquals(List.of(1001L), peer.ids());
        // The report count is taken before the ping, so a rise shows that the ping led to a new
        // report.
        int reports = mtcore.Core.addressReports();
        peer.ping();
        // The app answers the ping with "k" within 5 s.
        assertTrue(peer.waitFor("k", 5000));
        assertTrue(AppRun.waitFor(() -> mtcore.Core.addressReports() > reports, 3000));
    }

    @Test
    public void aDroppedConnectionIsMadeAgainAfterTheBackOffAndSignOutClosesIt() throws Exception {
        peer.drop();
        AppRun.waitFor(() -> false, 1000);
        android.app.AlarmManager am = (android.app.AlarmManager) main.getSystemService(android.content.Context.ALARM_SERVICE);
        long backOff = -1;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : org.robolectric.Shadows.shadowOf(am).getScheduledAlarms()) {
            // The reconnect alarm is found by its intent action, and its delay is measured from
            // now.
            if ("com.JalsaNo.TCPKeekAlive.RECONNECT".equals(org.robolectric.Shadows.shadowOf(a.operation).getSavedIntent().getAction()))
                backOff = a.triggerAtTime - System.currentTimeMillis();
        }
        // The back-off must be about 20 s; 18 000 leaves room for the time spent since scheduling.
        assertTrue("back-off " + backOff, backOff > 18_000 && backOff <= 20_000);
        assertEquals(1, peer.connections());
        // Passing 21 s runs past the back-off, so the alarm fires and a second connection is made.
        AppRun.passTime(21_000);
        assertTrue(AppRun.waitFor(peer::connected, 10000));
        assertEquals(2, peer.connections());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.signOut));
        // Signing out from the menu must close the peer's connection.
        assertTrue(AppRun.waitFor(() -> !peer.connected(), 5000));
    }
}
