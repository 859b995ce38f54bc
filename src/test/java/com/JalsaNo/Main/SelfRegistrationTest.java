/*
 * Drives a fresh install through self-registration: the app goes from splash through the
 * permission screen to the main screen, a phone number is typed, the SMS with the code is
 * delivered to that number, and then a tariff and the terms are chosen. Each test starts from a
 * reset TestState and a new SelfRegRun, and that run's hola service is stopped after the test. The
 * billing answer set on that service decides whether the run ends signed in or with the
 * service-not-available answer.
 */
package com.JalsaNo.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Self-registration on a first start, against the Hola stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SelfRegistrationTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own AppRun.
     */
    private final AppRun run = new AppRun();
    private SelfRegRun reg;

    @Before
    public void freshProcess() throws Exception {
        // Runs before each test so that no state left by an earlier test carries into the new
        // SelfRegRun.
        TestState.reset();
        reg = new SelfRegRun();
    }

    @After
    public void stopService() {
        // Runs after every test, passing or failing, so the service does not outlive the test.
        reg.hola.stop();
    }

    /** A fresh install up to the phone-number screen. */
    private Dialog numberScreen() {
        run.main(run.permissionScreen(run.splash()));
        // Waits up to 10 s for the dialog holding the number field; null means it never appeared,
        // and the assert turns that into a failure.
        Dialog number = SelfRegRun.screen(R.id.usernumber_edit, 10000);
        assertNotNull(number);
        return number;
    }

    /** The number, then the SMS with the code in the inbox: the tariff list. */
    private Dialog tariffScreen() {
        Dialog number = numberScreen();
        // Ten digits; shortNumberIsRefused types nine and is turned away.
        SelfRegRun.type(number, R.id.usernumber_edit, "3001001001");
        SelfRegRun.click(number, R.id.Continue01);
        // The SMS goes to the same number that was typed, after Continue has been pressed.
        reg.deliverSms("3001001001");
        Dialog tariffs = SelfRegRun.screen(R.id.TariffGroupList, 10000);
        assertNotNull(tariffs);
        return tariffs;
    }

    @Test
    public void paidTariffAndAcceptedTermsSignIn() {
        // Billing answers true for every number and tariff, so whatever tariff is chosen counts as
        // paid.
        reg.hola.setBilling((msisdn, tariff) -> true);
        SelfRegRun.click(tariffScreen(), R.id.Next);
        Dialog terms = SelfRegRun.screen(R.id.Acceptlegals, 10000);
        assertNotNull(terms);
        SelfRegRun.click(terms, R.id.Acceptlegals);
        SelfRegRun.click(terms, R.id.Next);

        JalsaNoMain main = JalsaNoMain.getInstance();
        // The sign-in counts as done only once the core reports success and the action bar shows
        // the display name held for the account.
        assertTrue(AppRun.waitFor(() -> MTService.isCoreSigninSuccess
                && "Ana Ruiz".equals(String.valueOf(main.getSupportActionBar().getTitle())), 10000));
        // The stored user name is the account name, not the display name shown in the title.
        assertEquals("ana", JalsaNoMain.sharedPreferences.getString("userName", ""));
    }

    @Test
    public void unpaidTariffShowsTheAnswer() {
        // No billing answer is set here, unlike in the paid test; the answer dialog shows the
        // service-not-available text with the code in brackets appended.
        SelfRegRun.click(tariffScreen(), R.id.Next);
        Dialog answer = SelfRegRun.screen(R.id.alertDialogDecs, 5000);
        assertNotNull(answer);
        assertEquals(answer.getContext().getString(R.string.service_not_available) + " (508)",
                ((TextView) answer.findViewById(R.id.alertDialogDecs)).getText().toString());
        assertFalse(MTService.isCoreSigninSuccess);
    }

    @Test
    public void shortNumberIsRefused() {
        Dialog number = numberScreen();
        // Nine digits, one fewer than the number that tariffScreen accepts.
        SelfRegRun.type(number, R.id.usernumber_edit, "300100100");
        SelfRegRun.click(number, R.id.Continue01);
        assertEquals(number.getContext().getString(R.string.invalid_msisdn), ShadowToast.getTextOfLatestToast());
        assertTrue(number.isShowing());
        // No SMS was sent to the refused number.
        assertTrue(reg.hola.sms("300100100").isEmpty());
    }

    @Test
    public void withoutSimTheManualSignInIsOffered() {
        // The SIM state is set before the app starts, so the start sees no SIM from the outset.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        JalsaNoMain main = run.main(run.permissionScreen(run.splash()));
        assertTrue(AppRun.waitFor(() -> main.signInDialog != null && main.signInDialog.isShowing(), 5000));
        // Any dialog shown so far may be the one whose about_data text is the SIM-absent message;
        // the manual sign-in dialog must be showing as well.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.about_data) != null
                && main.getString(R.string.sim_absent).equals(((TextView) d.findViewById(R.id.about_data)).getText().toString())));
    }
}
