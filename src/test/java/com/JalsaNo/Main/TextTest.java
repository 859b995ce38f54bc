package com.JalsaNo.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Texts sent with their states, received into the list, and refused. */
@RunWith(RobolectricTestRunner.class)
public class TextTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own AppRun.
     */
    private final AppRun run = new AppRun();

    @Before
    public void freshProcess() throws Exception {
        TestState.reset();
    }

    private JalsaNoMain signIn(String user, String password) {
        JalsaNoMain main = run.signIn(user, password);
        // Waits up to 10 s for four contacts; the dialogs the tests open are taken from the lists
        // filled by this sign-in.
        assertTrue(AppRun.waitFor(() -> main.contactsVector.size() == 4, 10000));
        return main;
    }

    /**
     * True only when the adapter holds exactly one row, so each dialog is expected to show nothing
     * but the text just sent.
     */
    private static boolean firstRowIs(JalsaNoMain main, int status) {
        return main.getMessagesAdapter().getItemCount() == 1 && main.getMessagesAdapter().getItem(0).iMessageStatus == status;
    }

    @Test
    public void textsGoSentDeliveredReadOrFailedAndAGroupsChatIsErasedWithIt() {
        JalsaNoMain main = signIn("ana", "ana-1001");
        AppRun.openDialog(main, R.id.groupList, "Field Team", 0);
        AppRun.send(main, "Hello team");
        assertTrue(AppRun.waitFor(() -> firstRowIs(main, 3), 5000));
        // The core's record for member 1002 shows the text actually left the app, not just its
        // row.
        assertEquals("Hello team", mtcore.Core.delivered(1002).get(0).text);
        mtcore.Core.memberReadsMessages(1002);
        // The row's status moves once the core reports that the member read the message.
        assertTrue(AppRun.waitFor(() -> firstRowIs(main, 4), 5000));
        // No one is online in Elena's dialog: the text fails.
        AppRun.openDialog(main, R.id.contactList, "Elena Soto", 2);
        AppRun.send(main, "Are you there?");
        assertTrue(AppRun.waitFor(() -> firstRowIs(main, 1), 5000));

        // After the core drops the group, the list must shrink to two before sendIm is called for
        // that group's id, and the open chat then ends with no rows.
        mtcore.Core.removeGroup(5002);
        assertTrue(AppRun.waitFor(() -> JalsaNoMain.groupList.size() == 2, 5000));
        main.sendIm(0, 5002);
        assertTrue(AppRun.waitFor(() -> main.getMessagesAdapter().getItemCount() == 0, 5000));
    }

    @Test
    public void aReceivedTextIsUnreadUntilItsDialogOpens() {
        JalsaNoMain main = signIn("ana", "ana-1001");
        mtcore.Core.memberSendsText(1002, 5001, "Meet at the gate");
        // A text from member 1002 to group 5001 raises that group's unread count while its dialog
        // is closed.
        assertTrue(AppRun.waitFor(() -> main.getUnreadCount(5001) == 1, 5000));
        AppRun.openDialog(main, R.id.groupList, "Dispatch", 0);
        assertTrue(AppRun.waitFor(() -> main.getMessagesAdapter().getItemCount() == 1, 5000));
        assertTrue(main.getMessagesAdapter().getItem(0).isIncoming);
        // endsWith, because the row's message may carry text before the body.
        assertTrue(main.getMessagesAdapter().getItem(0).message.endsWith("Meet at the gate"));
        assertEquals(0, main.getUnreadCount(5001));
        // Opening the dialog clears the unread count and sends a read notice back to the sender,
        // which the core records as kind "read".
        assertEquals("read", mtcore.Core.delivered(1002).get(0).kind);
    }

    @Test
    public void anEmptyTextOrOneWithoutTheImServiceIsRefused() {
        JalsaNoMain main = signIn("carla", "carla-1003");
        AppRun.openDialog(main, R.id.groupList, "Dispatch", 0);
        // The input box is empty here, so clicking send only shows the empty-message toast.
        main.findViewById(R.id.btnSend).performClick();
        assertEquals(main.getString(R.string.empty_message), ShadowToast.getTextOfLatestToast());
        AppRun.send(main, "Nobody hears this");
        assertEquals(main.getString(R.string.UIM_NO_SEND_TEXT_MESSAGE), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt reaches the core, so member 1001 received nothing.
        assertTrue(mtcore.Core.delivered(1001).isEmpty());
    }
}
