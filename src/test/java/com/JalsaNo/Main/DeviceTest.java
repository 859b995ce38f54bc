/*
 * Tests how the app reacts to device events: boot, shutdown, ringer mode, headset plug, SMS,
 * network and cell changes, airplane mode, UI alarms and volume. Every test starts from
 * TestState.reset. It then either signs in normally or imitates a first install, where only the
 * server address is stored and the splash and permission screens lead to the main screen. Events
 * are raised through DeviceRun or Robolectric's shadows. The results are read from shared
 * preferences, scheduled alarms, started services and activities, and the core's test hooks.
 */
package com.JalsaNo.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The device's events (boot, shutdown, ringer, headset, SMS, network, airplane mode, alarms, volume). */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private final AppRun run = new AppRun();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception {
        TestState.reset();
    }

    private JalsaNoMain signIn() {
        JalsaNoMain main = run.signIn("ana", "ana-1001");
        // Sign-in counts as done only when the service reports success and all four contacts are
        // loaded.
        assertTrue(AppRun.waitFor(() -> MTService.isCoreSigninSuccess && main.contactsVector.size() == 4, 10000));
        return main;
    }

    /** A first start: nothing stored but the server setting, the registration screen open. */
    private JalsaNoMain freshInstall() {
        // Only "ip" is written, so the app starts as a fresh install and opens registration.
        app.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE).edit().putString("ip", "127.0.0.1").commit();
        return run.main(run.permissionScreen(run.splash()));
    }

    @Test
    public void bootOpensTheAppLaterAndStartsTheHeadsetServiceUnlessTheUserExited() {
        // With isAppExit set, a boot must schedule no alarm for the main screen.
        app.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE).edit().putBoolean("isAppExit", true).commit();
        DeviceRun.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(0, DeviceRun.mainScreenAlarm());
        app.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE).edit().putBoolean("isAppExit", false).commit();
        // The second boot is sent and the main looper idled directly, then the started service is
        // checked.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(SdkConnectionService.class.getName(), shadowOf((Application) app).getNextStartedService().getComponent().getClassName());
        assertTrue(app.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE).getBoolean("deviceRebooted", false));
        long in = DeviceRun.mainScreenAlarm() - System.currentTimeMillis();
        // The alarm is about 10 s ahead; the lower bound of 8000 leaves room for time spent before
        // the check. For example, an alarm set 10 s ahead and checked 300 ms later gives in =
        // 9700.
        assertTrue(in > 8000 && in <= 10000);
    }

    @Test
    public void shutdownKeepsTheVolumeAndExits() {
        JalsaNoMain main = signIn();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
        DeviceRun.broadcast(new Intent(Intent.ACTION_SHUTDOWN));
        // The default of -1 makes the check fail if shutdown stored no volume.
        assertEquals(4, app.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE).getInt("PREFS_LOCAL_PHONE_VOLUME", -1));
        // Shutdown must both finish the main screen and sign the user out of the core (user 0).
        assertTrue(AppRun.waitFor(() -> main.isFinishing() && mtcore.Core.signedInUser() == 0, 3000));
    }

    @Test
    public void theRingerModeSetsThePresenceAtTheCore() {
        signIn();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        DeviceRun.broadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        // Vibrate mode must set the branding's silent status at the core; normal mode sets state
        // 1.
        assertTrue(AppRun.waitFor(() -> mtcore.Core.userState() == com.JalsaNo.branding.BrandingManager.getBranding().getSilentStatus(), 3000));
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        DeviceRun.broadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        assertTrue(AppRun.waitFor(() -> mtcore.Core.userState() == 1, 3000));
    }

    @Test
    public void aWiredHeadsetDisablesTheSpeakerWhilePlugged() {
        signIn();
        // Plug state 1 sets the static headset flag and stores speakerDisabled; state 0 clears
        // both.
        DeviceRun.broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(JalsaNoMain.isWiredHeadsetAvailable);
        assertTrue(app.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE).getBoolean("speakerDisabled", false));
        DeviceRun.broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertFalse(JalsaNoMain.isWiredHeadsetAvailable);
        // The default of true makes the check fail unless unplugging stored false.
        assertFalse(app.getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE).getBoolean("speakerDisabled", true));
    }

    @Test
    public void theOperatorsSmsSignsInWhileRegisteringAndOtherSmsAreIgnored() {
        freshInstall();
        DeviceRun.smsArrives("2525", "Your code is 1234");
        // An SMS from the same sender without the provisioning text must not sign in; this waits
        // the full 2 s.
        assertFalse(AppRun.waitFor(() -> MTService.isCoreSigninSuccess, 2000));
        // The provisioning text carries the user name and password, and signs in as user 1001.
        DeviceRun.smsArrives("2525", "getwml.aspx?uname=ana&pwd=ana-1001");
        assertTrue(AppRun.waitFor(() -> mtcore.Core.signedInUser() == 1001, 10000));
    }

    @Test
    public void aProvisioningSmsInTheInboxSignsInWhenTheNetworkComesBack() {
        JalsaNoMain main = freshInstall();
        DeviceRun.inInbox("2525", "getwml.aspx?uname=ana&pwd=ana-1001");
        // A connectivity change makes the app read the inbox and start an activity with
        // ACTION_LOGIN.
        DeviceRun.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent login = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(MTConstants.ACTION_LOGIN, login.getAction());
        // Robolectric only records started activities, so the test hands the login intent to the
        // main screen itself.
        main.onNewIntent(login);
        assertTrue(AppRun.waitFor(() -> mtcore.Core.signedInUser() == 1001, 10000));
    }

    @Test
    public void theNetworkIsLostAndResumedAtTheCoreAndTheCellIsReported() {
        JalsaNoMain main = signIn();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        GsmCellLocation cell = new GsmCellLocation();
        // The core must receive the cell id 4711 as the second value of its cell report.
        cell.setLacAndCid(12, 4711);
        shadowOf(tm).setCellLocation(cell);
        AppRun.waitFor(() -> false, 300);
        assertEquals(4711, mtcore.Core.cellReport()[1]);
        DeviceRun.network(false);
        // A lost mobile network must reach the core, and the state text must show the no-network
        // message.
        assertTrue(AppRun.waitFor(() -> mtcore.Core.isNetworkLost() && main.getStateText().toString().contains(main.getString(R.string.UI_STATE_ERROR_NO_NETWORK)), 6000));
        DeviceRun.network(true);
        assertTrue(AppRun.waitFor(() -> !mtcore.Core.isNetworkLost() && main.getStateText().toString().startsWith(main.getString(R.string.UI_STATE_CONNECTED_ONLINE)), 6000));
    }

    @Test
    public void theCoreTogglesAirplaneModeOnAndOffAgain() {
        signIn();
        mtcore.Core.toggleAirplaneMode();
        assertTrue(AppRun.waitFor(() -> Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1, 2000));
        // The default arguments are the opposite of the expected values, so an unset setting fails
        // each wait. Mode must go to 1 and then back to 0.
        assertTrue(AppRun.waitFor(() -> Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1) == 0, 2000));
    }

    @Test
    public void uiAlarmsGoBackToTheCoreExceptThoseTheAppHandles() {
        signIn();
        // Two UI alarms are started, due after 1000 and 1500 ms.
        mtcore.Core.startUiAlarm(40, 1000);
        mtcore.Core.startUiAlarm(25, 1500);
        AppRun.waitFor(() -> false, 300);
        AppRun.passTime(2500);
        // After 2500 ms, only alarm 40 comes back to the core; alarm 25 is handled by the app,
        // which plays the disconnect tone.
        assertEquals(List.of(40), mtcore.Core.alarmsBack());
        assertTrue(AppRun.tonePlayed(R.raw.dis_connect_tone));
    }

    @Test
    public void aMusicVolumeChangeIsKeptByTheService() {
        signIn();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // Notifying the music-volume settings URI makes the service read and keep the new volume
        // of 3.
        app.getContentResolver().notifyChange(android.net.Uri.parse("content://settings/system/volume_music_speaker"), null);
        assertTrue(AppRun.waitFor(() -> MTService.theInst.currentAudioVolume == 3, 2000));
    }
}
