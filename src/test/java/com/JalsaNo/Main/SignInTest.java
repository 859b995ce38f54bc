/*
 * Signs in through AppRun and checks what the main screen and the core then show: the state line,
 * the action bar title and the user id the core reports as signed in. One test walks the state
 * menu, signs out and signs back in through the sign-in dialog. The other is denied for a wrong
 * password and then uses the same dialog twice, first with an empty user name and then with the
 * right credentials.
 */
package com.JalsaNo.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Sign-in and sign-out through the core, state changes and denial. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final AppRun run = new AppRun();

    @Before
    public void freshProcess() throws Exception {
        TestState.reset();
    }

    /**
     * True only when the state line reads exactly the given string resource; a prefix or any extra
     * text fails the match.
     */
    private boolean showsState(JalsaNoMain main, int state) {
        return main.getStateText().toString().equals(main.getString(state));
    }

    @Test
    public void storedCredentialsSignInAndTheStateFollowsTheMenu() {
        // signIn returns the main screen before the sign-in has finished, hence the waits that
        // follow.
        JalsaNoMain main = run.signIn("ana", "ana-1001");
        assertTrue(AppRun.waitFor(() -> showsState(main, R.string.UI_STATE_CONNECTED_ONLINE), 10000));
        assertEquals("Ana Ruiz", main.getSupportActionBar().getTitle().toString());
        // The core reports 1001 for this account; zero means no one is signed in, which the
        // sign-out check below relies on.
        assertEquals(1001L, mtcore.Core.signedInUser());

        // A menu item built from the id alone is enough for onOptionsItemSelected to act on it.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.stateDnd));
        assertTrue(AppRun.waitFor(() -> showsState(main, R.string.UI_STATE_CONNECTED_DND), 5000));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.signOut));
        assertTrue(AppRun.waitFor(() -> mtcore.Core.signedInUser() == 0, 5000));
        // Checked without waiting: once the core has no user, the state line already reads
        // offline.
        assertTrue(showsState(main, R.string.UI_STATE_OFFLINE));

        // The sign-in dialog is the way back, with the stored user name
        assertTrue(AppRun.waitFor(() -> main.signInDialog != null && main.signInDialog.isShowing(), 3000));
        // The user name field is filled from storage, so only the password has to be typed again.
        assertEquals("ana", ((EditText) main.signInDialog.findViewById(R.id.signInUserName)).getText().toString());
        ((EditText) main.signInDialog.findViewById(R.id.signInPassword)).setText("ana-1001");
        main.signInDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> showsState(main, R.string.UI_STATE_CONNECTED_ONLINE), 10000));
        assertEquals(1001L, mtcore.Core.signedInUser());
    }

    @Test
    public void wrongPasswordIsDeniedAndTheDialogSignsIn() {
        JalsaNoMain main = run.signIn("ana", "wrong");
        assertTrue(AppRun.waitFor(() -> main.signInDialog != null && main.signInDialog.isShowing(), 10000));
        // The denial reason arrives as a toast.
        assertEquals(main.getString(R.string.EDenialReason_edrAuthError), ShadowToast.getTextOfLatestToast());
        assertFalse(MTService.isCoreSigninSuccess);

        AlertDialog dialog = main.signInDialog;
        ((EditText) dialog.findViewById(R.id.signInUserName)).setText("");
        // With an empty user name the click is refused: a toast is shown and the dialog stays
        // open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.empty_user_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.signInUserName)).setText("ana");
        ((EditText) dialog.findViewById(R.id.signInPassword)).setText("ana-1001");
        // The same dialog instance serves the retry.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> showsState(main, R.string.UI_STATE_CONNECTED_ONLINE), 10000));
        assertEquals("Ana Ruiz", main.getSupportActionBar().getTitle().toString());
    }
}
