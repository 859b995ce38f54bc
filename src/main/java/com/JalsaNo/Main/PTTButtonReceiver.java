/*
 * Turns hardware push-to-talk key broadcasts into press and release actions on the JalsaNoMain
 * screen. onReceive drops input while the device is locked and idle, pulls the KeyEvent out of the
 * intent, and sends ACTION_DOWN to onPTTHardKeyPress and ACTION_UP to onPTTHardKeyRelease. With
 * debounce on, a press reaches pttDown only after a 200 ms timer. A release that arrives first
 * cancels that timer, so neither pttDown nor pttRelease runs. The static timer and the static
 * fields of JalsaNoMain and MTService are shared by all receiver instances, so the press and
 * release paths coordinate through them rather than through instance state.
 */
package com.JalsaNo.Main;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.JalsaNo.Util.Log;
import com.JalsaNo.branding.BrandingManager;
import com.JalsaNo.kiosk.KioskKt;

import java.util.Timer;
import java.util.TimerTask;

public class PTTButtonReceiver extends BroadcastReceiver {

    /**
     * Set on every broadcast to whether the current session type is 2; pttRelease reads it to
     * decide whether to bring the app forward.
     */
    public boolean isGroup = false;
    final static private int TIME_DELAY = 200;
    /**
     * Pending debounce timer, or null when no press is waiting; the fired task and the release
     * path check and clear it under the PTTButtonReceiver.class lock.
     */
    static Timer timer;

    public static void TextToSpeak(String voiceText) {
        JalsaNoMain.speakOut(voiceText, true);
    }


    /**
     * Ends the current call, then originates a call to the group at posIndex in groupList and
     * speaks the 1-based slot, so posIndex 0 announces "1". When groupList is null or empty only
     * the call end happens; an out-of-range index raises a RuntimeException that is logged and
     * swallowed.
     */
    public static void changeChanel(int posIndex) {
        JalsaNoMain.endCallStatic(true);
        Log.d("PTT", " Select the slot: " + posIndex);
        int Position = 0;
        try {
            if (JalsaNoMain.groupList == null) return;
            Log.d("PTT", "ScreenLess radioGRoup Vector Size " + JalsaNoMain.groupList.size());
            if (JalsaNoMain.groupList.size() > 0) {
                Position = posIndex;
                Log.d("PTT", PTTButtonReceiver.class.getSimpleName() + " ScreenLess Slot is: " + posIndex + " Radio Group Selected " + JalsaNoMain.groupList.get(Position).getName());
                // The second argument is the digit count of the group ID, e.g. ID 1234 gives 4.
                JalsaNoMain.getInstance().coreOriginateUnknownCall(JalsaNoMain.groupList.get(Position).getID(), String.valueOf(JalsaNoMain.groupList.get(posIndex).getID()).length(), false, false);
                TextToSpeak(String.valueOf(posIndex + 1));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e("PTT", PTTButtonReceiver.class.getSimpleName() + " " + e.getMessage());
        }
    }

    private void launchActivityFromIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, JalsaNoMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        MTService.isMainTabsUIAlive = true;
        MTService.isMainTabsUIShown = true;
    }

    /**
     * Does nothing when JalsaNoMain has no instance. In a type 2 session with the
     * bring-to-foreground preference off, it starts talking without showing the UI. Otherwise it
     * wakes a home-locked device, brings the activity up through MTService and starts talking, or
     * launches the activity directly when MTService has no instance.
     */
    final void pttDown(Context context) {
        MTService.hideStatusBar();

        if (JalsaNoMain.getInstance() != null) {
            boolean bringToForeground = JalsaNoMain.sharedPreferences.getBoolean("bringAppToForegroundButton", true);
            if (JalsaNoMain.mCurrentSessionType == 2 && !bringToForeground) {
                MTService.isMainTabsUIAlive = true;
                MTService.isMainTabsUIShown = true;
                // Clears mIn; onReceive sets it again on ACTION_UP before the release path checks
                // it.
                JalsaNoMain.mIn = false;
                JalsaNoMain.getInstance().onPTT();
            } else if (MTService.theInst != null) {
                JalsaNoMain.mIn = false;
                if (JalsaNoMain.getInstance() != null && JalsaNoMain.isDeviceHomeLock()) {
                    Log.d("PTT", "turnDeviceOn inside PTTButton Receive PTTDown 124");
                    KioskKt.turnDeviceOnLock(JalsaNoMain.getInstance());
                }
                MTService.startActivity();
                JalsaNoMain.getInstance().onPTT();

                // On screenless LCD devices, once core sign-in has succeeded, the small display
                // shows either the no-groups message or the selected slot and group name.
                if (JalsaNoMain.isScreenLessWithLCDDevices() && MTService.isCoreSigninSuccess) {
                    try {

                        if (JalsaNoMain.getRadioGroupsVector() == null) {
                            JalsaNoMain.drawTextForLcdScreen(JalsaNoMain.getInstance().getBaseContext(), 0, 20, 128, 20, 20, context.getString(R.string.no_groups), 16777215, 1, 0);
                            return;
                        }
                        if (JalsaNoMain.getRadioGroupsVector().isEmpty()) {
                            JalsaNoMain.drawTextForLcdScreen(JalsaNoMain.getInstance().getBaseContext(), 0, 20, 128, 20, 20, context.getString(R.string.no_groups), 16777215, 1, 0);
                            return;
                        }

                        int selectedSlot = JalsaNoMain.getSelectedSlot(context);// slot number
                        // A slot of -1 falls back to the first group; slot 2 is drawn as "3
                        // <name>" because the display is 1-based.
                        selectedSlot = selectedSlot == -1 ? 0 : selectedSlot;
                        JalsaNoMain.drawTextForLcdScreen(context, 0, 20, 128, 20, 20, selectedSlot + 1 + " " + ((RowData) JalsaNoMain.getRadioGroupsVector().get(selectedSlot)).getName(), 16777215, 1, 0);

                    } catch (Exception e) {
                        Log.e("PTT", e.getMessage());

                    }
                }
            } else {
                // No service instance: start the activity directly
                launchActivityFromIntent(context);
            }
        }
    }

    /**
     * Ends talking when mIn is set, and on the rg740a model regardless of mIn. If the screen is
     * off or the app lacks focus, it brings the UI forward unless a group session is running with
     * the bring-to-foreground preference off. It then closes the options menu except on screenless
     * LCD devices.
     */
    private void pttRelease(Context context) {
        MTService.hideStatusBar();

        if (Build.MODEL.toLowerCase().contains("rg740a")) {
            JalsaNoMain.getInstance().onPTTRelease();
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (JalsaNoMain.getInstance() != null && JalsaNoMain.mIn) {
            JalsaNoMain.getInstance().onPTTRelease();
        }
        if (!pm.isScreenOn() || !JalsaNoMain.bHaveFocus) {
            if (JalsaNoMain.getInstance() == null || !isGroup || JalsaNoMain.sharedPreferences.getBoolean("bringAppToForegroundButton", true)) {
                if (MTService.theInst != null) {
                    MTService.startActivity();
                } else {
                    // No service instance: start the activity directly
                    Intent intent = new Intent();
                    intent.setClass(context, JalsaNoMain.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    MTService.isMainTabsUIAlive = true;
                    MTService.isMainTabsUIShown = true;
                }
                if (JalsaNoMain.getInstance() != null && !JalsaNoMain.isScreenLessWithLCDDevices()) {
                    JalsaNoMain.getInstance().closeOptionsMenu();
                }
            }
        }
    }


    /**
     * Calls pttDown at once, or defers it by TIME_DELAY ms on a fresh Timer when ptt_debounce is
     * on; that preference defaults to the branding setting. Each press replaces the static timer.
     * The task stops its own Timer thread and fires pttDown only if it is still the current timer,
     * so a newer press or a release in between wins.
     */
    public void onPTTHardKeyPress(Context context) {

        if (JalsaNoMain.sharedPreferences == null) {
            JalsaNoMain.sharedPreferences = context.getSharedPreferences("PTT_PREFS", 0);
        }
        boolean bPttDebounce = JalsaNoMain.sharedPreferences.getBoolean("ptt_debounce",
                BrandingManager.getBranding().isPTTDebounceRequired());//When pressed getting the ptt debounce

        if (bPttDebounce) {
            final Timer t = new Timer();
            timer = t;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    t.cancel();
                    synchronized (PTTButtonReceiver.class) {
                        if (timer != t) return;
                        timer = null;
                        pttDown(context);
                    }
                }

            }, TIME_DELAY);
        } else {
            pttDown(context);
        }
    }

    /**
     * If a debounced press is still pending, the press was shorter than TIME_DELAY: the timer is
     * cancelled and no release is sent, since pttDown never ran. Otherwise the release goes
     * through pttRelease. Holding the class lock keeps this check from interleaving with the timer
     * task's check.
     */
    public void onPTTHardKeyRelease(Context context, Intent intent) {
        if (JalsaNoMain.sharedPreferences == null) {
            JalsaNoMain.sharedPreferences = context.getSharedPreferences("PTT_PREFS", 0);
        }
        boolean bPttDebounce = JalsaNoMain.sharedPreferences.getBoolean("ptt_debounce",
                BrandingManager.getBranding().isPTTDebounceRequired());

        synchronized (PTTButtonReceiver.class) {
            if (bPttDebounce && timer != null) {
                if (bPttDebounce) Log.v("PTT", "Cancel timer");
                timer.cancel();
                timer = null;
            } else {
                pttRelease(context);
            }
        }


    }

    /**
     * Ignores broadcasts while the sign-in progress is visible. Unless wake_on is set, it also
     * ignores them while the keyguard restricts input and the session type is 0. Only the
     * PTT_BUTTON action is handled.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean KeyguardRestrictedInputMode = myKM.inKeyguardRestrictedInputMode();
        if (JalsaNoMain.isSignInProgressVisible) return;
        if (JalsaNoMain.sharedPreferences == null) {
            JalsaNoMain.sharedPreferences = context.getSharedPreferences("PTT_PREFS", 0);
        }

        //Determine what we are doing now
        isGroup = JalsaNoMain.mCurrentSessionType == 2;

        //Ignore the button while locked and idle, unless wake_on is set
        if (!JalsaNoMain.sharedPreferences.getBoolean("wake_on", false)) {
            if (KeyguardRestrictedInputMode && JalsaNoMain.mCurrentSessionType == 0) {
                return;
            }
        }
        Log.d("PTT", (intent.getAction() != null ? intent.getAction() : null));

        switch (intent.getAction()) {
            //Press to Talk button broadcasts
            case "com.kodiak.intent.action.PTT_BUTTON": {
                //Get the actual keydown event out of the intent
                KeyEvent thisEVent = (KeyEvent) intent.getExtras().get("android.intent.extra.KEY_EVENT");
                //Determine if the button was actually pressed or released
                if (thisEVent.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.v("PTT", "ACTION_DOWN received");
                    onPTTHardKeyPress(context);
                } else if (thisEVent.getAction() == KeyEvent.ACTION_UP) {
                    Log.v("PTT", "ACTION_UP received");
                    JalsaNoMain.mIn = true;
                    onPTTHardKeyRelease(context, intent);
                }
                break;
            }
        }
    }
}
