package com.JalsaNo.Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device's position for the core, behind the GPS licence. */
@RunWith(RobolectricTestRunner.class)
public class PositionTest {
    private final AppRun run = new AppRun();

    @Before
    public void freshProcess() throws Exception {
        TestState.reset();
        PositionRun.at(4.711, -74.0721, 12);
    }

    private void signIn(String user, String password) {
        JalsaNoMain main = run.signIn(user, password);
        assertTrue(AppRun.waitFor(() -> main.contactsVector.size() == 4, 10000));
    }

    @Test
    public void anImmediateRequestGetsThePositionWithItsAccuracy() {
        signIn("ana", "ana-1001");
        mtcore.Core.requestPosition(1002, true, 0);
        assertTrue(AppRun.waitFor(() -> mtcore.Core.position(1001) != null, 5000));
        assertArrayEquals(new double[]{4.711, -74.0721, 12}, mtcore.Core.position(1001), 1e-6);
    }

    @Test
    public void trackingSendsThePositionAtTheIntervalAsItMoves() {
        signIn("ana", "ana-1001");
        mtcore.Core.requestPosition(1002, false, 2);
        assertTrue(AppRun.waitFor(() -> mtcore.Core.position(1001) != null, 5000));
        PositionRun.at(4.7205, -74.065, 8);
        assertTrue(AppRun.waitFor(() -> mtcore.Core.position(1001)[0] == 4.7205, 5000));
    }

    @Test
    public void withoutTheGpsLicenceNothingIsSent() {
        signIn("carla", "carla-1003");
        mtcore.Core.requestPosition(1002, true, 0);
        AppRun.waitFor(() -> false, 4000);
        assertNull(mtcore.Core.position(1003));
    }
}
