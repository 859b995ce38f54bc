/*
 * Tests the burst log after a setup in which the signed-in user records one push-to-talk burst in
 * the group call, ends the call, and then receives a private burst from member 1002. The tests
 * open the log and act on rows through BurstLogRun, which drives the menu, taps and dialogs. They
 * read rows through the adapter's getItem fields and compare them with the stored files. One test
 * rebuilds the rows with its own BurstOperations, so file order no longer depends on the file
 * system.
 */
package com.JalsaNo.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** The burst log keeps the bursts talked and heard; they play, keep their marks and are deleted. */
@RunWith(RobolectricTestRunner.class)
public class BurstLogTest {
    private final AppRun run = new AppRun();
    private JalsaNoMain main;

    /** Ana talks in Dispatch, ends the call, and Beto then talks to her privately. */
    @Before
    public void aTalkAndAHeardBurst() throws Exception {
        TestState.reset();
        main = run.signIn("ana", "ana-1001");
        // The 10 s bound covers sign-in; pressing talk only makes sense once the button is
        // enabled.
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.btnPTT).isEnabled(), 10000));
        main.onPTT();
        // The condition is never true, so waitFor just lets the full 1000 ms pass while the talk
        // is held.
        AppRun.waitFor(() -> false, 1000);
        main.onPTTRelease();
        // Recording has to stop before the call is ended, so that the talk burst is complete.
        assertTrue(AppRun.waitFor(() -> !mtcore.Core.isRecording(), 5000));
        main.findViewById(R.id.btnEnd).performClick();
        // With no current call (id 0), the burst that follows arrives as a private one from member
        // 1002, not inside the group call.
        assertTrue(AppRun.waitFor(() -> mtcore.Core.currentCallId() == 0, 3000));
        assertTrue(mtcore.Core.memberTalks(1002, 1001, new byte[3200]));
        // This pause lets the heard burst be stored before any test opens the log.
        AppRun.waitFor(() -> false, 2000);
    }

    @Test
    public void bothBurstsAreListedAndOnePlaysUntilItIsMarkedPlayed() {
        ListView list = BurstLogRun.open(main);
        MTBurstLogAdapter log = main.getBurstLogAdapter();
        Set<String> rows = new HashSet<>();
        // Rows go into a set because the test does not fix which of the two bursts comes first.
        for (int i = 0; i < log.getCount(); i++) rows.add(log.getItem(i).d + " " + log.getItem(i).c);
        assertEquals(Set.of("3 Dispatch", "1 Beto Gil"), rows);
        BurstLogRun.tap(list, 0);
        assertTrue(BurstLogRun.playing(main));
        // The mark changes while the burst plays, within 2 s of the tap.
        assertTrue(AppRun.waitFor(() -> "1".equals(log.getItem(0).g), 2000));
        // Without mounted storage nothing is listed and the user is told why.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
        BurstLogRun.open(main);
        // The same adapter object read before reopening is checked, so reopening is expected to
        // refill it rather than replace it.
        assertEquals(0, log.getCount());
        assertEquals(main.getString(R.string.media_on_mass_storage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewBurstListedAfterAPlayedOneIsNotPlayedAndHasNoDuration() {
        ListView list = BurstLogRun.open(main);
        MTBurstLogAdapter log = main.getBurstLogAdapter();
        BurstLogRun.tap(list, 0);
        // The test waits for both the mark "1" and an h other than "0" before it relies on the
        // played row.
        assertTrue(AppRun.waitFor(() -> "1".equals(log.getItem(0).g) && !"0".equals(log.getItem(0).h), 3000));
        File played = log.getItem(0).e;
        // This takes a snapshot of the folder so the new burst's file can be found as the one file
        // absent from it.
        Set<File> before = Set.of(played.getParentFile().listFiles());
        assertTrue(mtcore.Core.memberTalks(1002, 1001, new byte[3200]));
        AppRun.waitFor(() -> false, 2000);
        // get() throws if no new file appeared, which fails the test.
        File fresh = java.util.Arrays.stream(played.getParentFile().listFiles()).filter(f -> !before.contains(f)).findFirst().get();
        // The folder lists its files in the file system's order: here the new one comes right after the played one.
        BurstOperations ops = new BurstOperations(main) {
            @Override
            public File[] getFilesFromFolder(String sessionName) {
                return new File[]{played, fresh};
            }
        };
        // The adapter's own db and sessionFolder are used, so the rebuilt rows see the marks
        // stored while playing.
        java.util.Vector<BurstLogRowData> rows = ops.getBurstLogs(ReflectionHelpers.getField(log, "db"), ReflectionHelpers.getField(log, "sessionFolder"));
        assertEquals("1", rows.get(0).g);
        assertEquals("0", rows.get(1).g);
        assertEquals("0", rows.get(1).h);
    }

    @Test
    public void aMarkIsKeptAcrossOpeningsAndADeletedBurstsFileIsGone() {
        ListView list = BurstLogRun.open(main);
        MTBurstLogAdapter log = main.getBurstLogAdapter();
        // The id is kept rather than the position, because reopening may list the rows in another
        // order.
        long id = log.getItem(1).b;
        BurstLogRun.longPress(list, 1, 0);
        BurstLogRun.open(main);
        // After the reopen, only the row with the remembered id keeps "1"; every other row shows
        // "0".
        for (int i = 0; i < log.getCount(); i++) assertEquals(log.getItem(i).b == id ? "1" : "0", log.getItem(i).g);
        File first = log.getItem(0).e;
        // Menu entry 1 on row 0 deletes it; its file must be gone and one row left.
        BurstLogRun.longPress(list, 0, 1);
        assertFalse(first.exists());
        assertEquals(1, log.getCount());
    }
}
