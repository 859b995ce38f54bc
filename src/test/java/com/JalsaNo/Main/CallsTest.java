/*
 * Tests private calls against the core's test hooks in mtcore.Core. Each test signs in and waits
 * for the four contacts. The incoming cases make a member call, then either accept the dialog or
 * have the caller stop before it is answered. The outgoing case calls an unavailable contact. Each
 * case checks the core's current call id, the End button, and the toast, notification or delivered
 * message that results.
 */
package com.JalsaNo.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Private calls out and in, missed calls and alerts. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    private final AppRun run = new AppRun();
    private JalsaNoMain main;

    @Before
    public void signIn() throws Exception {
        TestState.reset();
        main = run.signIn("ana", "ana-1001");
        // The four contacts must be loaded before a call can be placed to or received from them.
        assertTrue(AppRun.waitFor(() -> main.contactsVector.size() == 4, 10000));
    }

    @Test
    public void anIncomingCallAcceptedBecomesTheCurrentCall() {
        mtcore.Core.memberCalls(1002);
        // An incoming call shows a dialog; its positive button accepts the call.
        assertTrue(AppRun.waitFor(() -> AppRun.dialogShowing() != null, 5000));
        AppRun.dialogShowing().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.btnEnd).isEnabled(), 5000));
        assertEquals("Beto Gil", ((TextView) main.findViewById(R.id.txtCallName)).getText().toString());
        assertEquals(1002L, mtcore.Core.currentCallId());
        // Accepting makes the app send "accepted" to the caller, as the first message delivered to
        // 1002.
        assertEquals("accepted", mtcore.Core.delivered(1002).get(0).text);
        main.findViewById(R.id.btnEnd).performClick();
        // After End, the core has no call (id 0) and the End button is disabled again.
        assertTrue(AppRun.waitFor(() -> mtcore.Core.currentCallId() == 0 && !main.findViewById(R.id.btnEnd).isEnabled(), 5000));
    }

    @Test
    public void aCallToAnOfflineMemberFailsWithItsReason() {
        // This contact is unavailable in the test data, so the call fails.
        AppRun.callContact(main, "Elena Soto");
        String reason = main.getString(R.string.ECallFailReason_CALL_FAILED_USER_UNAVAILABLE);
        // The toast must carry the string for the "user unavailable" fail reason.
        assertTrue(AppRun.waitFor(() -> reason.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(0L, mtcore.Core.currentCallId());
        assertFalse(main.findViewById(R.id.btnEnd).isEnabled());
    }

    @Test
    public void aCallNotTakenIsMissedWithItsNotification() {
        mtcore.Core.memberCalls(1003);
        assertTrue(AppRun.waitFor(() -> AppRun.dialogShowing() != null, 5000));
        // The caller stops before the dialog is answered, so the dialog closes and notification 97
        // shows the missed-call text.
        mtcore.Core.memberStopsCalling(1003);
        assertTrue(AppRun.waitFor(() -> AppRun.dialogShowing() == null, 5000));
        assertEquals(main.getString(R.string.missed_call), String.valueOf(AppRun.notification(97)));
        assertEquals(0L, mtcore.Core.currentCallId());
    }
}
