/*
 * Maps the device ringer mode onto the core presence state whenever this receiver gets a
 * broadcast. A chain of early returns drops the event if the core is not initialised, the user's
 * rights forbid the change, sign-in or server approval is pending, or a user-requested presence
 * change is already running. Silent or vibrate mode sends the branding's silent status and turns
 * the speaker off except in state 7. Normal mode sends state 1 and turns the speaker on. Any
 * exception is logged and swallowed.
 */
package com.JalsaNo.Telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Messenger;

import com.JalsaNo.Main.AccessRight.UserAccessRightsProvider;
import com.JalsaNo.Main.MTService;
import com.JalsaNo.Main.JalsaNoMain;
import com.JalsaNo.UI.iprs_ui;
import com.JalsaNo.Util.Log;
import com.JalsaNo.Util.MTUtil;
import com.JalsaNo.branding.BrandingManager;

public class RingerModeReceiver extends BroadcastReceiver {

    private Messenger mService = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        int currentRingerMode = 0;

        Log.v("PTT", this.getClass().getSimpleName() + " onReceive....");

        try {

            // Until the core has initialised, nothing is read or recorded, so a ringer change made
            // now is lost rather than deferred.
            if (!MTService.isCoreInitSuccess) {
                Log.v("PTT", this.getClass().getSimpleName() + " IPRS Not started....");
                return;
            }

            AudioManager am = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);

            currentRingerMode = am.getRingerMode();

            Log.v("PTT", this.getClass().getSimpleName() + " Current ringer mode :" + currentRingerMode);

            // Users without the right to change presence are ignored for every ringer mode.
            if (!UserAccessRightsProvider.getPresence().canChangePresence()) {
                return;
            }

            // Without the page-me right, only silent and vibrate are dropped; normal mode still
            // falls through and sets state 1.
            if (!(UserAccessRightsProvider.getPresence().canPageme())) {
                if (currentRingerMode == AudioManager.RINGER_MODE_SILENT
                        || currentRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    return;
                }
            }

            // The pending change is only remembered through the preference flag; no presence state
            // is sent until sign-in succeeds.
            if (!MTService.isCoreSigninSuccess) {
                Log.v("PTT", this.getClass().getSimpleName() + " not signed In....");
                if (JalsaNoMain.getInstance() != null)
                    JalsaNoMain.getInstance().setPrefChangedRingerModeWhileRegistering(true);
                return;
            }

            if (!MTService.isApprovedByServer) {
                Log.v("PTT", this.getClass().getSimpleName() + " not approved....");
                if (JalsaNoMain.getInstance() != null)
                    JalsaNoMain.getInstance().setPrefChangedRingerModeWhileRegistering(true);
                return;
            }

            // In state 8 the mode change is applied only while a GSM call is in progress.
            if (iprs_ui.state == 8) {
                if (!MTUtil.isGSmCallInProgress(context)) {
                    return;
                }
            }

            Log.i("PTT", "MTService.iprs_ui_get_stored_presence_call_back() : " + MTService.iprs_ui_get_stored_presence_call_back());

            // A presence change the user asked for takes precedence, so the ringer-driven change
            // is skipped rather than queued.
            if (JalsaNoMain.isPresenceChangeinProgress) {
                Log.v("PTT", this.getClass().getSimpleName() + " Return as user requested state is in progress.");
                return;
            }

            if ((currentRingerMode == AudioManager.RINGER_MODE_SILENT) || (currentRingerMode == AudioManager.RINGER_MODE_VIBRATE)) {

                // In the silent path the preference flag is set only from state 6, whereas the
                // normal-mode path sets it whenever the main instance exists.
                if ((iprs_ui.state == 6) && JalsaNoMain.getInstance() != null)
                    JalsaNoMain.getInstance().setPrefByRingerMode(true);

                MTService.coreChageStateStaticCall(BrandingManager.getBranding().getSilentStatus());


                // In state 7 the speaker setting is left untouched when going silent.
                if (iprs_ui.state != 7)
                    JalsaNoMain.staticCallSetSpeakerOn(false, context);

            } else {

                MTService.coreChageStateStaticCall(1);
                JalsaNoMain.staticCallSetSpeakerOn(true, context);

                if (JalsaNoMain.getInstance() != null)
                    JalsaNoMain.getInstance().setPrefByRingerMode(true);
            }

        } catch (NullPointerException e) {
            // Both catch blocks only log, so the broadcast always returns normally and a failure
            // leaves presence unchanged.
            Log.e("PTT", this.getClass().getSimpleName() + " NullPointerException " + e.getMessage());
        } catch (Exception e) {
            Log.e("PTT", this.getClass().getSimpleName() + " Exception " + e.getMessage());
        }
    }
}
