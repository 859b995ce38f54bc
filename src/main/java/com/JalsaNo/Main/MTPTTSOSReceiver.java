/*
 * Receives hardware-button broadcasts from many rugged handsets and turns them into push-to-talk,
 * emergency, channel-switch and speaker actions on the JalsaNoMain singleton and the MTService
 * statics. onReceive first drops broadcasts while sign-in progress is shown, or when the keyguard
 * is up, wake_on is off and the session type is 0. It then dispatches on the intent action and,
 * after that switch, inspects any attached KeyEvent by key code. Talk presses and releases go
 * through onPTTHardKeyPress and onPTTHardKeyRelease, which share a static Timer to debounce
 * presses before pttDown or pttRelease drive the call engine and bring the UI forward. Channel
 * keys move the selected slot stored by JalsaNoMain through groupList, or hand off to scan-list
 * cycling when multi-channel rights allow it. The static fields pttPress, timer and mLastKnob
 * carry state from one broadcast to the next.
 */
package com.JalsaNo.Main;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;

import androidx.annotation.RequiresApi;

import com.JalsaNo.Main.AccessRight.UserAccessRightsProvider;
import com.JalsaNo.UI.iprs_ui;
import com.JalsaNo.Util.Log;
import com.JalsaNo.branding.BrandingManager;
import com.JalsaNo.kiosk.KioskKt;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class MTPTTSOSReceiver extends BroadcastReceiver
{
    /**
     * Milliseconds a debounced press waits before pttDown runs; a release that arrives sooner
     * cancels the press instead of releasing it.
     */
    private static final int TIME_DELAY                             = 200;
    /**
     * Extra keys of the key-event broadcast handled below: one carries the key code, the other the
     * action, where 0 is treated as press and 1 as release.
     */
    private static final String Lolaage_TAG_keyCode                 = "com.lolaage.keyEvent.keyCode";
    private static final String Lolaage_TAG_KeyEventAction          = "com.lolaage.keyEvent.KeyEventAction";
    /**
     * Toggle for the single state-change action that reports both press and release: false means
     * the next broadcast is handled as a press.
     */
    private static boolean pttPress                                 = false;
    /**
     * Refreshed at the start of each onReceive to whether mCurrentSessionType is 2; pttRelease
     * reads it to decide whether to bring the app forward.
     */
    public  boolean isGroup                                         = false;
    /**
     * Time of the last speaker-key down seen by this instance; the speaker-key up handler
     * subtracts it to tell a long hold from a tap.
     */
    private long speakerKeyPressTime								= 0;


    /**
     * Pending debounce timer for a press, or null when no press is waiting; the timer task and the
     * release handler both check and clear it under the class lock.
     */
    static Timer timer;
    /**
     * Last fixed position (0 to 3) chosen by the P1 to P4 keys, -1 until the first one; repeating
     * the same position is ignored so the same group is not called again.
     */
    static private int mLastKnob = -1;

    /**
     * Speaks the text through JalsaNoMain.speakOut, always passing true as its second argument.
     */
    public static void TextToSpeak(String sSpeak)
    {
        JalsaNoMain.speakOut(sSpeak, true);
    }

    /**
     * Ends any current call first, even when no group list exists, then calls the group at the
     * given zero-based index of groupList and announces the one-based slot number. Returns quietly
     * if groupList is null or empty. An index outside the list throws inside the try and is only
     * logged, so the call is already ended but no new group is joined.
     */
    public static void changeChanel(int channelNoFromCalssName)
    {
        /**
         * This is used to end the call explicitly.if any call is In a call,We are ending the call forcefully
         */
        JalsaNoMain.endCallStatic(true);
        Log.d("PTT", " Select the slot: " + channelNoFromCalssName);
        try {
            if (JalsaNoMain.groupList == null)
                return;

            Log.d("PTT", "ScreenLess radioGRoup Vector Size " + JalsaNoMain.groupList.size());
            if (JalsaNoMain.groupList.size() > 0) {

                Log.d("PTT",MTPTTSOSReceiver.class.getSimpleName() + " ScreenLess Slot is: " + channelNoFromCalssName + " Radio Group Selected " + JalsaNoMain.groupList.get(channelNoFromCalssName).getName());
                // The second argument is the number of digits in the group ID, for example ID 1205
                // gives length 4; the announcement then uses the one-based slot, so index 2 speaks
                // "3".
                JalsaNoMain.getInstance().coreOriginateUnknownCall(JalsaNoMain.groupList.get(channelNoFromCalssName).getID(), String.valueOf(JalsaNoMain.groupList.get(channelNoFromCalssName).getID()).length(), false, false);
                TextToSpeak(String.valueOf(channelNoFromCalssName + 1));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e("PTT", MTPTTSOSReceiver.class.getSimpleName() + " " + e.getMessage());
        }
    }

    /**
     * Logs every extra of the intent, and for the "keycode" extra calls handleSpeakerButton with
     * true on 292 and false on 291. Objects.equals against an Integer only matches an Integer
     * extra, so the same number sent as a Long or String does nothing.
     */
    @RequiresApi(api = android.os.Build.VERSION_CODES.KITKAT)
    private void intentBundle(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null)
            for (String key : bundle.keySet())
            {
                Log.d("PTT",  "[" + key + "=" + bundle.get(key)+"]");
                if (key.contentEquals("keycode"))
                {
                    bundle.get(key);
                    if(Objects.equals(bundle.get(key), Integer.valueOf(292)))
                        JalsaNoMain.getInstance().handleSpeakerButton(true);

                    if(Objects.equals(bundle.get(key), Integer.valueOf(291)))
                        JalsaNoMain.getInstance().handleSpeakerButton(false);
                }
            }
    }


    /**
     * Starts JalsaNoMain as a new task, which is required when starting an activity from a
     * receiver context, then marks the main tabs UI as alive and shown in MTService.
     */
    private void launchActivityFromIntent(Context context) {
        Intent myIntent = new Intent();
        myIntent.setClass(context, JalsaNoMain.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(myIntent);
        MTService.isMainTabsUIAlive = true;
        MTService.isMainTabsUIShown = true;
    }


    /**
     * Acts only when groupList exists, the network is available and iprs_ui.state is at most 7.
     * With multi-channel rights and more than one scan-list entry the scan list is cycled
     * downward; otherwise the slot steps down with wrap-around. Nothing happens with a single
     * group or when the stored slot is negative.
     */
    private void onChannelDown(Context context) {

        int channelNoFromClassName = JalsaNoMain.getSelectedSlot(context);
        int  mChannel;
        Log.d("PTT", "Channel down press"+channelNoFromClassName);


        if ((JalsaNoMain.groupList != null)&& ((JalsaNoMain.getInstance().isNetworkAvailable()) && (iprs_ui.state <= 7)))
        {
            int scanListSize = JalsaNoMain.getInstance().scanListVectorData.scanListVector.size();
            // With multi-channel rights the scan list is cycled instead of the slots
            if( UserAccessRightsProvider.getMultiChannel().isMultiChannelAllowed() &&  (scanListSize > 1)) {
                JalsaNoMain.getInstance().addRadioThoughChannel("down");
            } else {
                // Step down and re-read the stored slot so changeChanel uses what was saved; with
                // 4 groups, slot 3 becomes 2.
                if (channelNoFromClassName > 0 && JalsaNoMain.groupList.size() > 1) {
                    JalsaNoMain.setSelectedSlot(context, channelNoFromClassName - 1);
                    mChannel = JalsaNoMain.getSelectedSlot(context);
                    changeChanel(mChannel);
                } else if (channelNoFromClassName == 0 && JalsaNoMain.groupList.size() > 1) {
                    JalsaNoMain.setSelectedSlot(context, JalsaNoMain.groupList.size() - 1);
                    mChannel = JalsaNoMain.getSelectedSlot(context);
                    changeChanel(mChannel);
                }
            }
        }
    }

    /**
     * Mirror of onChannelDown under the same guards, moving upward with wrap-around; here the
     * computed slot is passed straight to changeChanel instead of being read back.
     */
    private void onChannelUp(Context context) {

            int  channelNoFromClassName = JalsaNoMain.getSelectedSlot(context);
            int  mChannel;
            Log.d("PTT", "Channel Up press "+channelNoFromClassName);

            if ((JalsaNoMain.groupList != null) && ( JalsaNoMain.getInstance().isNetworkAvailable()) && (iprs_ui.state <= 7)) {
                int scanListSize = JalsaNoMain.getInstance().scanListVectorData.scanListVector.size();
                if( UserAccessRightsProvider.getMultiChannel().isMultiChannelAllowed() &&  (scanListSize > 1)) {
                    JalsaNoMain.getInstance().addRadioThoughChannel("up");
                } else {
                    // Step up while below the last slot: with 4 groups, slot 1 becomes 2; slot 3
                    // wraps to 0 in the next branch, and a slot beyond the list matches neither
                    // branch.
                    if ((JalsaNoMain.groupList.size() - 1 > channelNoFromClassName) && (JalsaNoMain.groupList.size() > 1)) {
                        mChannel = channelNoFromClassName + 1;
                        JalsaNoMain.setSelectedSlot(context, mChannel);
                        changeChanel(mChannel);
                    } else if ((JalsaNoMain.groupList.size() - 1 == channelNoFromClassName) && (JalsaNoMain.groupList.size() > 1)) {
                        JalsaNoMain.setSelectedSlot(context, 0);
                        changeChanel(0);
                    }
                }
            }
    }

    /**
     * Press handling after any debounce, possibly run on the Timer's background thread. The status
     * bar is hidden every time; everything else needs the JalsaNoMain instance. Three paths
     * follow: session type 2 with the foreground option off talks without bringing the UI; a
     * running service brings the activity forward, talks and, on screenless LCD devices, draws the
     * selected group; with no service, a home-locked device with the option on is woken and the
     * app launched.
     */
    final void pttDown(Context context)
    {
        MTService.hideStatusBar();
        if(JalsaNoMain.getInstance() != null ) {

                // The foreground option defaults to true when never set.
                boolean BringAppForeGrndFromOff=JalsaNoMain.sharedPreferences.getBoolean("bringAppToForegroundButton",true);

                /**
                 * We are handling individual call in application.If PTT key is pressed then handling key in side the code.
                 * To avoid the PTT triggering from activity,If the current session is an individual session and BringAppFGrnd is false,not to trigger the event form Activity.
                 */
                if(JalsaNoMain.mCurrentSessionType == 2 && BringAppForeGrndFromOff == false)
                {
                    MTService.isMainTabsUIAlive = true;
                    MTService.isMainTabsUIShown = true;
                    // mIn is cleared before onPTT on both talking paths; pttRelease checks it to
                    // decide whether to call onPTTRelease.
                    JalsaNoMain.mIn = false;
                    JalsaNoMain.getInstance().onPTT();
                    return;
                }

                if(MTService.theInst != null)
                {
                    JalsaNoMain.mIn = false;
                    // One manufacturer and model pair is woken and locked into the app before the
                    // activity is brought forward.
                    if (Build.MANUFACTURER.equalsIgnoreCase("newland") && Build.MODEL.toLowerCase().contains("nls-mt90")) {
                        Log.d("PTT","turnDeviceOn inside MTPTTSOS PTTDown 193");
                        KioskKt.turnDeviceOnLock(JalsaNoMain.getInstance());
                    }
                    MTService.startActivity();
                    JalsaNoMain.getInstance().onPTT();

                    if (JalsaNoMain.isScreenLessWithLCDDevices()) {
                        if (MTService.isCoreSigninSuccess) {
                            try {
                                String sMsg= "";

                                if (JalsaNoMain.getRadioGroupsVector() == null) {
                                    JalsaNoMain.drawTextForLcdScreen(JalsaNoMain.getInstance().getBaseContext(), 0, 20, 128, 20, 20, context.getString(R.string.no_groups), 0xffffff, 1, 0);
                                } else if (!JalsaNoMain.getRadioGroupsVector().isEmpty()) {
                                    // A stored slot of -1 falls back to the first group; slot 2
                                    // holding group "Ops" draws "3 Ops".
                                    int radioPos = JalsaNoMain.getSelectedSlot(context);
                                    if (radioPos == -1)
                                        radioPos = 0;

                                    RowData data = (RowData) JalsaNoMain.getRadioGroupsVector().get(radioPos);
                                    sMsg = String.valueOf(radioPos+1) +" "+ data.getName();
                                    JalsaNoMain.drawTextForLcdScreen(context, 0, 20, 128, 20, 20, sMsg, 0xffffff, 1, 0);
                                } else {
                                    JalsaNoMain.drawTextForLcdScreen(JalsaNoMain.getInstance().getBaseContext(), 0, 20, 128, 20, 20, context.getString(R.string.no_groups), 0xffffff, 1, 0);
                                }
                            } catch (Exception e) {
                                Log.e("PTT", e.getMessage());
                            }
                        }
                    }
                }
                else
                {

                    boolean BringAppForeGround=JalsaNoMain.sharedPreferences.getBoolean("bringAppToForegroundButton",true);

                    /**
                     * in Device lock scenario,if PTT key is pressed then to launch app.
                     * here we check if AppForeGroundButton is true or false(if the option disabled in application then to pull the app)
                     */
                    if (JalsaNoMain.isDeviceHomeLock() && BringAppForeGround) {
                        Log.d("PTT", "turnDeviceOn inside MTPTTSOS PTTDown 707");
                        KioskKt.turnDeviceOnLock(JalsaNoMain.getInstance());
                        launchActivityFromIntent(context);
                    }

                }
            }
    }

    /**
     * Release handling after any debounce. Two model families always call onPTTRelease; any device
     * does so again when mIn is set. The method then stops if the screen is on and the app has
     * focus, or in a session of type 2 with the foreground option off. Otherwise it brings the UI
     * forward through the service or starts the activity directly, and finally closes the options
     * menu except on screenless LCD devices.
     */
    private void pttRelease(Context context)
    {
        MTService.hideStatusBar();

        String mModelNumber = Build.MODEL;
        if(((mModelNumber.toLowerCase().contains("rg740a"))||((mModelNumber.toLowerCase().contains("rg720")))))
        {
            if(JalsaNoMain.getInstance()!=null)
            {
                JalsaNoMain.getInstance().onPTTRelease();
            }
        }

        PowerManager powerManager = (PowerManager)context.getSystemService(JalsaNoMain.POWER_SERVICE);
        if(JalsaNoMain.getInstance() != null && JalsaNoMain.mIn)
        {
            JalsaNoMain.getInstance().onPTTRelease();
        }

        // Early return: no UI work is needed when the app is already visible with focus, or when
        // the user disabled bringing it forward during this session type.
        if((powerManager.isScreenOn() && JalsaNoMain.bHaveFocus) ||
                (JalsaNoMain.getInstance() != null && isGroup && !JalsaNoMain.sharedPreferences.getBoolean("bringAppToForegroundButton",true)))
            return;

        if(MTService.theInst != null)
        {
            JalsaNoMain.getInstance();
            MTService.startActivity();
        }
        else
        {
            // Without the service the activity is started directly as a new task; turnDeviceOnLock
            // runs whenever the main instance exists, and the home-lock check only adds a log
            // line.
            Intent myIntent = new Intent();
            myIntent.setClass(context, JalsaNoMain.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (JalsaNoMain.getInstance() != null) {

                if (JalsaNoMain.isDeviceHomeLock()) {
                    Log.d("PTT","turnDeviceOn inside MTPTTSOS PTTDown 193");
                }
                KioskKt.turnDeviceOnLock(JalsaNoMain.getInstance());
            }
            context.startActivity(myIntent);
            MTService.isMainTabsUIAlive = true;
            MTService.isMainTabsUIShown = true;
        }

        if(JalsaNoMain.getInstance() != null) {
            if (!JalsaNoMain.isScreenLessWithLCDDevices())
                JalsaNoMain.getInstance().closeOptionsMenu();
        }
    }

    /**
     * Reads the KeyEvent from the extras and maps ACTION_DOWN to hardSosKeyPress(1) and ACTION_UP
     * to hardSosKeyPress(2), the same pairing used throughout this receiver. Missing extras, a
     * missing event, other actions or no main instance do nothing.
     */
    private void sendSOSUsingByKeyEvent(Intent intent) {

        final Bundle mBundle = intent.getExtras();
        if (mBundle == null) return;
        final KeyEvent mKeyEvent = (KeyEvent) mBundle.get(Intent.EXTRA_KEY_EVENT);
        if (mKeyEvent == null) return;
        final int action = mKeyEvent.getAction();
        if (action == KeyEvent.ACTION_DOWN && JalsaNoMain.getInstance() != null) {
            JalsaNoMain.getInstance().hardSosKeyPress(1);
            Log.d("PTT", "sendSOSUsingByKeyEvent() Action Down");
        } else if(action == KeyEvent.ACTION_UP && JalsaNoMain.getInstance() != null){
            Log.d("PTT", "sendSOSUsingByKeyEvent() action Up");
            JalsaNoMain.getInstance().hardSosKeyPress(2);
        }
    }


    /**
     * Loads preferences if needed (mode 0 is private), then either calls pttDown at once or, when
     * ptt_debounce is on (defaulting to the branding setting), schedules it TIME_DELAY ms later.
     * Example: press at 0 ms, release at 150 ms, and the release cancels the timer so nothing is
     * sent; release at 300 ms finds timer null and runs pttRelease.
     */
    public void onPTTHardKeyPress(final Context context) {

        if(JalsaNoMain.sharedPreferences == null)
            JalsaNoMain.sharedPreferences = context.getSharedPreferences("PTT_PREFS", 0);

        if(JalsaNoMain.sharedPreferences.getBoolean("ptt_debounce", BrandingManager.getBranding().isPTTDebounceRequired()))
        {
            // Cancel any earlier pending press so two quick presses produce one pttDown.
            if(timer != null)
            {
                timer.cancel();
                timer = null;
            }
            final Timer pressTimer = new Timer();
            timer = pressTimer;
            pressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Stops the timer's thread after this single run; the task itself still
                    // completes.
                    pressTimer.cancel();
                    synchronized (MTPTTSOSReceiver.class) {
                        // Drops this press if a release or a newer press cleared or replaced the
                        // timer between scheduling and running; the check and pttDown share the
                        // lock with onPTTHardKeyRelease.
                        if (timer != pressTimer) return;
                        timer = null;
                        pttDown(context);
                    }
                }
            }, TIME_DELAY);
        }
        else
        {
            pttDown(context);
        }
    }



    /**
     * Loads preferences if needed, then under the class lock either cancels a pending debounced
     * press, which makes a short tap a no-op, or runs pttRelease. With debounce off, or once the
     * timer has fired, every release goes to pttRelease.
     */
    public void onPTTHardKeyRelease(final Context context, Intent intent) {

        if(JalsaNoMain.sharedPreferences == null)
            JalsaNoMain.sharedPreferences = context.getSharedPreferences("PTT_PREFS", 0);

        // A release within the debounce delay only cancels the pending press
        synchronized (MTPTTSOSReceiver.class) {
            if(JalsaNoMain.sharedPreferences.getBoolean("ptt_debounce", BrandingManager.getBranding().isPTTDebounceRequired()) && timer != null)
            {
                Log.v("PTT", "Cancel timer");
                timer.cancel();
                timer = null;
            }
            else
            {
                pttRelease(context);
            }
        }
    }


    /**
     * Gating order matters: a visible sign-in progress stops everything, preferences are loaded
     * before isGroup and wake_on are read, and a locked keyguard with wake_on off blocks all keys
     * in session type 0. After the action switch, any broadcast that was not returned from early
     * is also checked for an attached KeyEvent.
     */
    @Override
    public void onReceive(final Context context, Intent intent)
    {
        KeyguardManager kgMgr = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // True while the keyguard restricts input; used only with wake_on and session type 0
        // below.
        boolean locked = kgMgr.inKeyguardRestrictedInputMode();

        if(JalsaNoMain.isSignInProgressVisible)
            return;

        if(JalsaNoMain.sharedPreferences == null)
            JalsaNoMain.sharedPreferences = context.getSharedPreferences("PTT_PREFS", 0);

        this.isGroup = (JalsaNoMain.mCurrentSessionType == 2);

        if(!JalsaNoMain.sharedPreferences.getBoolean("wake_on", false) && locked && JalsaNoMain.mCurrentSessionType == 0)
        {
            return;
        }

        Log.d("PTT", "Broadcast Received : " + (intent.getAction() != null ? intent.getAction() : null));
        String action = intent.getAction();
        String device = Build.DEVICE;
        String manafa = Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        Log.d("PTT", action + " Device " + device + " Mana " + manafa + " Model " + model);

        // Marks the models whose P1 to P4 keys join radios by number instead of changing slots.
        boolean isM5MTDevice = false;
        if (model.toLowerCase().contains("m5_mt") || model.toLowerCase().contains("tvx50m"))
            isM5MTDevice=true;

        switch (intent.getAction())
        {
            // Emergency key press actions: send hardSosKeyPress(1) when the main instance exists.
            case "com.sonim.intent.action.SOS_KEY_DOWN":
            case "android.intent.action.BSOS.down":
            case "android.intent.action.sos.down":
            case "android.intent.action.SOS.down":
            case "com.ecom.intent.action.SOS_BUTTON_DOWN":
            case "com.android.extKey.three.down":
                Log.v("PTT", "android.intent.action.SOS.down received");
                if(JalsaNoMain.getInstance() != null)
                    JalsaNoMain.getInstance().hardSosKeyPress(1);
                break;

            case "lte.trunk.action.KEYEVENT_SOS_DOWN":
                if(JalsaNoMain.getInstance() != null)
                    JalsaNoMain.getInstance().hardSosKeyPress(1);
                break;

            // Emergency key release actions send hardSosKeyPress(2), except on models containing
            // "ur7", where the release is not forwarded.
            case "android.intent.action.BSOS.up":
            case "com.ecom.intent.action.SOS_BUTTON_UP":
            case "android.intent.action.sos.up":
            case "com.android.extKey.three.up":
            case "com.sonim.intent.action.SOS_KEY_UP":
            case "android.intent.action.SOS.up":
                Log.v("PTT", "android.intent.action.SOS.up received");
                if(JalsaNoMain.getInstance() != null && !(model.toLowerCase().contains("ur7")))
                    JalsaNoMain.getInstance().hardSosKeyPress(2);
                break;

            // Talk Button
            case "com.android.action.PTT_DOWN":
            // Talk press actions. On one manufacturer the broadcast is aborted, which stops an
            // ordered broadcast reaching lower-priority receivers, before the press goes through
            // debouncing.
            case "android.intent.action.pocptt.down":
            case "ACTION_KECODE_DOWN":
            case "com.android.cusKey.ptt.down":
            case "android.intent.action.PTT.down":
            case "com.dfl.a9.camdown":
            case "com.bluebird.android.barcodeservice.KEY_PTT_PRESS":
            case "com.ecom.intent.action.PTT_BUTTON_DOWN":
            case "com.motorolasolutions.intent.action.ACTION_PTT_BUTTON_DOWN":
                Log.v("PTT", "android.intent.action.PTT.down received");
                if(manafa.toLowerCase().contains("ulefone"))
                    this.abortBroadcast();

                onPTTHardKeyPress(context);
                break;

            // Talk release actions go through onPTTHardKeyRelease, which may only cancel a pending
            // debounced press.
            case "com.ecom.intent.action.PTT_BUTTON_UP":
            case "com.android.cusKey.ptt.up":
            case "com.motorolasolutions.intent.action.ACTION_PTT_BUTTON_UP":
            case "com.dfl.a9.camup":
            case "com.bluebird.android.barcodeservice.KEY_PTT_RELEASE":
            case "android.intent.action.pocptt.up":
            case "ACTION_KECODE_UP":
            case "android.intent.action.PTT.up":
            case "com.android.action.PTT_UP":
                Log.v("PTT", "android.intent.action.PTT.up received");
                onPTTHardKeyRelease(context, intent);
                break;

            // Knob or slot selector: records the broadcast time, stores the frequencyNum extra (-1
            // if absent) as the slot, and after one second acts on it on a Handler. The slot is
            // read again when the Runnable runs, so a later knob broadcast within that second
            // decides the group. Example with 5 groups: slot 3 selects index 2 and speaks "3";
            // slot 7 plays a sound, speaks the not-programmed message and resets the active group;
            // no groups speaks the no-members message.
            case "com.dfl.knob":
            case "com.intent.action.multi_slot":
            {
                JalsaNoMain.setSelectedSlotFromBroadcastTime(context, System.currentTimeMillis());
                JalsaNoMain.setSelectedSlot(context, intent.getIntExtra("frequencyNum", -1));
                Log.d("PTT", " ScreenLess Intent: " + intent.toString() + " selectSlot " + JalsaNoMain.getSelectedSlot(context));
                if (JalsaNoMain.groupList == null) {
                    return;
                }

                // Selected slot is 1-based here
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("PTT", "ScreenLess radioGRoup Vector Size " + JalsaNoMain.groupList.size());

                            if (JalsaNoMain.groupList.size() >= JalsaNoMain.getSelectedSlot(context)) {

                                JalsaNoMain.getSelectedSlot(context);
                                // Only switches when the current call is not already this group,
                                // so turning to the active position stays silent.
                                if (MTService.mCurrentCallId != JalsaNoMain.groupList.get(JalsaNoMain.getSelectedSlot(context) - 1).getID()) {
                                    JalsaNoMain.getInstance().saveSingleGroupInScanList(JalsaNoMain.groupList.get(JalsaNoMain.getSelectedSlot(context) - 1).getID(), true);
                                    Log.d("PTT", MTPTTSOSReceiver.class.getSimpleName() + " ScreenLess Slot is: " + JalsaNoMain.getSelectedSlot(context) + " Radio Group Selected " + JalsaNoMain.groupList.get(JalsaNoMain.getSelectedSlot(context) - 1).getName());
                                    TextToSpeak(String.valueOf(JalsaNoMain.getSelectedSlot(context)));
                                }
                            } else if (JalsaNoMain.groupList.size() > 0) {
                                Log.d("PTT", MTPTTSOSReceiver.class.getSimpleName() + " ScreenLess Slot " + JalsaNoMain.getSelectedSlot(context) + " FlagTTS " + JalsaNoMain.sharedPreferences.getBoolean("text_to_speech_enable", false));
                                // Any speech in progress is stopped first so the not-programmed
                                // message is heard in full.
                                if (JalsaNoMain.textToSpeechManager.getTextToSpeech().isSpeaking()) {
                                    JalsaNoMain.textToSpeechManager.getTextToSpeech().stop();
                                    MTService.iprs_audio_play_sound_call_back(13);
                                }
                                MTService.iprs_audio_play_sound_call_back(13);
                                JalsaNoMain.speakOut(JalsaNoMain.getInstance().getResources().getString(R.string.screenless_tts_knob_not_programmed), JalsaNoMain.sharedPreferences.getBoolean("text_to_speech_enable", false));
                                JalsaNoMain.getInstance().onUIEvent(10, 0);
                                JalsaNoMain.getInstance().onUIEvent(12, 0);
                                JalsaNoMain.getInstance().setActiveGroup(0);
                            } else {
                                JalsaNoMain.speakOut(JalsaNoMain.getInstance().getResources().getString(R.string.no_group_members), JalsaNoMain.sharedPreferences.getBoolean("text_to_speech_enable", false));
                            }
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            Log.e("PTT", MTPTTSOSReceiver.class.getSimpleName() + " " + e.getMessage());
                        }
                    }
                }, 1000);
                break;
            }

            //For Broadcast Channel Down
            case "android.intent.action.CHANNELDOWN.down":
            // Channel-down actions share onChannelDown with its network, state and wrap-around
            // rules.
            case "android.intent.action.pttDown.down":
            case "android.intent.action.CHANNELDOWN":
            case "com.ruggear.intent.action.PTT.CHANNEL.prev":
                onChannelDown(context);
                break;

            // Release and emergency-up actions of the same trunk family as the press handlers
            // further down.
            case "lte.trunk.action.KEYEVENT_PTT_UP":
                onPTTHardKeyRelease(context, intent);
                break;

            case "lte.trunk.action.KEYEVENT_SOS_UP":
                if(JalsaNoMain.getInstance() != null)
                    JalsaNoMain.getInstance().hardSosKeyPress(2);
                break;

            // Key code 292 maps to emergency and 313 to talk; action 0 is press and 1 release.
            // Missing extras read as 0, which matches no key code, so such a broadcast does
            // nothing here.
            case "com.lolaage.keyEvent":
            {
                int lolaageKeyCode = intent.getIntExtra(Lolaage_TAG_keyCode, 0);
                int lolaageKeyAction = intent.getIntExtra(Lolaage_TAG_KeyEventAction, 0);
                if (lolaageKeyCode == 292) {
                    if (lolaageKeyAction == 0) {
                        Log.v("PTT", "SOS press received");
                        if (JalsaNoMain.getInstance() != null)
                            JalsaNoMain.getInstance().hardSosKeyPress(1);
                    }
                    if (lolaageKeyAction == 1) {
                        Log.v("PTT", "SOS release received");
                        if (JalsaNoMain.getInstance() != null)
                            JalsaNoMain.getInstance().hardSosKeyPress(2);
                    }
                } else if (lolaageKeyCode == 313) {
                    if (lolaageKeyAction == 0) {
                        Log.v("PTT", "ptt press received");
                        onPTTHardKeyPress(context);
                    }
                    if (lolaageKeyAction == 1) {
                        Log.v("PTT", "ptt release received");
                        onPTTHardKeyRelease(context, intent);
                    }
                }
                break;
            }

            // Single-shot emergency actions with no press and release pairing: only after core
            // sign-in, models containing "ur7" are skipped, and otherwise the broadcast is aborted
            // and an emergency is sent.
            case "com.ruggear.intent.action.SOS":
            case "android.intent.action.CAMERA_BUTTON":
            case "android.intent.action.KEYCODE_CAMERA":
            case "android.intent.action.SOS_BUTTON":
            case "com.android.action.SOS":
            case "com.android.cusKey.video.longPress":
                Log.v("PTT", intent.getAction() + " SOS_BUTTON received");
                if(MTService.isCoreSigninSuccess) {
                    // Avoid multiple SOS click
                    if(model.toLowerCase().contains("ur7")) {
                        break;
                    }
                    this.abortBroadcast();
                    MTService.sendSos("Sos From UI");
                }
                break;

            case "com.honeywell.intent.action.AUDIO_PTT_STATE_CHANGE":
                Log.d("PTT", "new action "+ intent.getAction()+ " ptt press "+pttPress);
                // The same action toggles between press and release
                if(manafa.toLowerCase().contains("honeywell")) {
                    // The return after a press skips the KeyEvent check below, while a release
                    // falls through to it; the toggle only changes on the matching manufacturer.
                    if (!pttPress) {
                        pttPress = true;
                        onPTTHardKeyPress(context);
                        return;
                    } else {
                        onPTTHardKeyRelease(context, intent);
                        pttPress = false;
                    }
                }

                break;

            // Two model families return early, skipping the KeyEvent check; two others treat this
            // key as the emergency release.
            case "com.dfl.voice.up":
            case "com.android.extKey.one.up":
                if(model.toLowerCase().contains("tvh30_39t512") || model.toLowerCase().contains("tvxone"))
                    return;
                if((model.toLowerCase().contains("telo_te385") || model.toLowerCase().contains("soten_xl01a")) && JalsaNoMain.getInstance() != null)
                {
                    Log.v("PTT","Screenlsess ACTION_UP received");
                    JalsaNoMain.getInstance().hardSosKeyPress(2);
                }
                break;

            // The intentBundle helper needs API 19, matching its annotation.
            case "com.bluebird.android.keyevent":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    intentBundle(context, intent);
                break;

            //For Broadcast Channel up
            case "com.ruggear.intent.action.PTT.CHANNEL.next":
            case "android.intent.action.pttUp.down":
            case "android.intent.action.CHANNELUP":
            case "android.intent.action.CHANNELUP.down":
                onChannelUp(context);
                break;

            // Long press of the pound key toggles the speaker and consumes the broadcast, but only
            // while the app has focus.
            case "android.intent.action.KEY_POUND_LONGPRESS":
                if(JalsaNoMain.bHaveFocus) {
                    this.abortBroadcast();
                    JalsaNoMain.toggleSpeakerStatic();
                }
                break;

            // Only when ending is enabled: without focus the key acts as a talk release, with
            // focus it ends the call; the broadcast is consumed either way.
            case "android.intent.action.KEY_HANG_UP":
                if(JalsaNoMain.coreIsEndEnabledStaticCall()) {
                    this.abortBroadcast();
                    if(!JalsaNoMain.bHaveFocus)
                        onPTTHardKeyRelease(context, intent);
                    else
                        JalsaNoMain.endCallStatic(true);
                }
                break;

            // On models containing "t620" this key steps the channel up and returns; on two other
            // model families it is the emergency press.
            case "com.dfl.voice.down":
            case "com.android.extKey.one.down":
                if(model.toLowerCase().contains("t620")) {
                    onChannelUp(context);
                    return;
                }
                if((model.toLowerCase().contains("telo_te385"))||(model.toLowerCase().contains("soten_xl01a")))
                {
                    Log.v("PTT","Screenlsess ACTION_DOWN received");
                    if (JalsaNoMain.getInstance() != null)
                        JalsaNoMain.getInstance().hardSosKeyPress(1);
                }
                break;

            // On these screenless devices the key calls avoidAlertMEFromScreenlessUI when the flag
            // is set with network, or whenever iprs_ui.state is 6.
            case "com.android.extKey.voice.down":
                if(JalsaNoMain.isInricoScreenLessDevices() && JalsaNoMain.getInstance()!=null)
                {
                    boolean cond1=JalsaNoMain.getInstance().getFlag();
                    boolean condition = (cond1 && JalsaNoMain.getInstance().isNetworkAvailable()) || iprs_ui.state == 6;
                    if(condition) {
                       JalsaNoMain.getInstance().avoidAlertMEFromScreenlessUI();
                    }
                }
                break;

            // Corner button: multi-channel rights cycle the scan list, otherwise the slot steps up
            // with wrap-around like onChannelUp but without the state check. Example with 3
            // groups: slot 2 becomes 0. Without groups or network it returns, skipping the
            // KeyEvent check.
            case "android.intent.zrk.button1.down":
            case "android.intent.action.PTT_CORNER.down":
            {
                if (JalsaNoMain.getInstance() == null)
                    return;
                if(UserAccessRightsProvider.getMultiChannel().isMultiChannelAllowed())
                {
                    JalsaNoMain.getInstance().addRadioThoughChannel("down");
                    return;
                }
                Log.d("PTT", "Channel conner press " + JalsaNoMain.getSelectedSlot(context) + " " + JalsaNoMain.getInstance().isNetworkAvailable());
                int selectedSlot = JalsaNoMain.getSelectedSlot(context);
                if (JalsaNoMain.groupList != null &&  JalsaNoMain.getInstance().isNetworkAvailable()) {
                    if (JalsaNoMain.groupList.size() - 1 > selectedSlot) {
                        JalsaNoMain.setSelectedSlot(context, selectedSlot + 1);
                        changeChanel(JalsaNoMain.getSelectedSlot(context));
                        Log.d("PTT","Channel conner press "+ JalsaNoMain.getSelectedSlot(context)+ "group name: " +JalsaNoMain.groupList.get(JalsaNoMain.getSelectedSlot(context)).getName());
                    } else if (JalsaNoMain.groupList.size() - 1 == JalsaNoMain.getSelectedSlot(context)) {
                        JalsaNoMain.setSelectedSlot(context, 0);
                        changeChanel(JalsaNoMain.getSelectedSlot(context));
                        Log.d("PTT","Channel conner press  knob: " + JalsaNoMain.getSelectedSlot(context) + " group name: "+JalsaNoMain.groupList.get(JalsaNoMain.getSelectedSlot(context)).getName());
                    }
                    break;
                }
                return;
            }

            // Only the press time is stored; the speaker-key up handler decides what to do.
            case "android.intent.action.SPK.down":
                    speakerKeyPressTime = System.currentTimeMillis();
                    Log.d("PTT","speaker Press");
                break;

            // P1 to P4 pick fixed positions 0 to 3. Models flagged by isM5MTDevice join radio 1 to
            // 4 instead, and multi-channel rights cycle the scan list downward. Otherwise, with
            // network, the group at the position is called unless it matches mLastKnob, which is
            // updated only after changeChanel; pressing P3 twice calls index 2 once and speaks
            // "3".
            case "android.intent.action.P1.down":
                if(isM5MTDevice){
                    JalsaNoMain.getInstance().joinRadioForM5MT_TVX50M(1);
                    return;
                }

                if(UserAccessRightsProvider.getMultiChannel().isMultiChannelAllowed())
                {
                    JalsaNoMain.getInstance().addRadioThoughChannel("down");
                    return;
                } else {
                    int channelNoFromClassName = JalsaNoMain.getSelectedSlot(context);
                    Log.d("PTT", "Channel down press" + channelNoFromClassName);
                    if (JalsaNoMain.getInstance().isNetworkAvailable()) {
                        int mCh1=0;
                        if(mLastKnob == mCh1)
                            return;
                        changeChanel(mCh1);
                        mLastKnob = mCh1;
                    }
                }
                break;
            // Same as P1 with position 1, or radio 2 on the flagged models.
            case "android.intent.action.P2.down":
                if(isM5MTDevice){
                    JalsaNoMain.getInstance().joinRadioForM5MT_TVX50M(2);
                    return;
                }

                if(UserAccessRightsProvider.getMultiChannel().isMultiChannelAllowed())
                {
                    JalsaNoMain.getInstance().addRadioThoughChannel("down");
                    return;
                } else {
                    int channelNoFromClassName = JalsaNoMain.getSelectedSlot(context);
                    Log.d("PTT", "Channel down press" + channelNoFromClassName);
                    if (JalsaNoMain.getInstance().isNetworkAvailable()) {
                        int mCh1=1;
                        if(mLastKnob == mCh1)
                            return;
                        changeChanel(mCh1);
                        mLastKnob = mCh1;
                    }
                }
                break;
            // Same as P1 with position 2, or radio 3 on the flagged models.
            case "android.intent.action.P3.down":
                if(isM5MTDevice){
                    JalsaNoMain.getInstance().joinRadioForM5MT_TVX50M(3);
                    return;
                }

                if(UserAccessRightsProvider.getMultiChannel().isMultiChannelAllowed())
                {
                    JalsaNoMain.getInstance().addRadioThoughChannel("down");
                    return;
                } else {
                    int channelNoFromClassName = JalsaNoMain.getSelectedSlot(context);
                    Log.d("PTT", "Channel down press" + channelNoFromClassName);

                    if (JalsaNoMain.getInstance().isNetworkAvailable())
                    {
                        int mCh1=2;
                        if(mLastKnob == mCh1)
                            return;
                        changeChanel(mCh1);
                        mLastKnob = mCh1;
                    }
                }
                break;
            // Same as P1 with position 3, or radio 4 on the flagged models.
            case "android.intent.action.P4.down":
                if(isM5MTDevice){
                    JalsaNoMain.getInstance().joinRadioForM5MT_TVX50M(4);
                    return;
                }

                if(UserAccessRightsProvider.getMultiChannel().isMultiChannelAllowed())
                {
                    JalsaNoMain.getInstance().addRadioThoughChannel("down");
                    return;
                } else {
                    int channelNoFromClassName = JalsaNoMain.getSelectedSlot(context);
                    Log.d("PTT", "Channel down press" + channelNoFromClassName);
                    if (JalsaNoMain.getInstance().isNetworkAvailable()) {
                        int mCh1=3;
                        if((mLastKnob == mCh1))
                            return;
                        changeChanel(mCh1);
                        mLastKnob = mCh1;
                    }
                }
                break;

            // This button carries a KeyEvent extra, so press and release are read from it, and
            // only after core sign-in.
            case "com.symbol.button.L1":
            {
                Log.v("PTT", intent.getAction() + " SOS_BUTTON received");
                if(MTService.isCoreSigninSuccess)
                {
                    sendSOSUsingByKeyEvent(intent);
                }
                break;
            }

            // On the screenless devices the key cancels a pending alert call when the flag is set,
            // the network is up and iprs_ui.state is 6; models containing "t620" use it to step
            // the channel down.
            case "com.android.extKey.two.down":
                if((JalsaNoMain.getInstance() != null)&&(JalsaNoMain.isInricoScreenLessDevices()) ) {
                    boolean isEmergecnyPendingBySos = JalsaNoMain.getInstance().getFlag();

                    if(isEmergecnyPendingBySos && JalsaNoMain.getInstance().isNetworkAvailable() && iprs_ui.state == 6) {
                        JalsaNoMain.getInstance().cancelAlertCall();
                    }
                }else if((model.toLowerCase().contains("t620")))
                    onChannelDown(context);
                break;

            // Long press on screenless LCD devices sends an emergency when signed in with network,
            // then brings the activity forward and redraws the selected group label, taking the
            // name from groupList while the emptiness check uses the radio groups vector.
            case "android.intent.action.FUNC_LONG_PRESS":
                if(JalsaNoMain.isScreenLessWithLCDDevices())
                {
                    Log.v("PTT", "android.intent.action.SOS_BUTTON received");
                    if (MTService.isCoreSigninSuccess && JalsaNoMain.getInstance().isNetworkAvailable()) {
                        MTService.sendSos("Sos From UI");
                        if (MTService.theInst != null) {
                            MTService.startActivity();
                            try {
                                String sMsg= "";

                                if (JalsaNoMain.getRadioGroupsVector() == null) {
                                    JalsaNoMain.getInstance().drawTextForLcdScreen(JalsaNoMain.getInstance().getBaseContext(), 0, 20, 128, 20, 20, context.getString(R.string.no_groups), 0xffffff, 1, 0);
                                } else if (!JalsaNoMain.getRadioGroupsVector().isEmpty()) {
                                    int radioPos = JalsaNoMain.getSelectedSlot(context);
                                    if (radioPos == -1)
                                        radioPos = 0;

                                    sMsg = String.valueOf(radioPos+1) +" "+ JalsaNoMain.groupList.get(radioPos).getName();
                                    JalsaNoMain.getInstance().drawTextForLcdScreen(context, 0, 20, 128, 20, 20, sMsg, 0xffffff, 1, 0);
                                } else {
                                    JalsaNoMain.getInstance().drawTextForLcdScreen(JalsaNoMain.getInstance().getBaseContext(), 0, 20, 128, 20, 20, context.getString(R.string.no_groups), 0xffffff, 1, 0);
                                }
                            } catch (Exception e) {
                                Log.e("PTT", e.getMessage());
                            }
                        }
                    }
                }
                break;

            // Press action of the trunk family; its release is handled earlier in the switch.
            case "lte.trunk.action.KEYEVENT_PTT_DOWN":
                onPTTHardKeyPress(context);
                break;

            // Hold of more than 2000 ms switches the speaker: down at 10000 and up at 12500 gives
            // 2500 and switches, up at 11000 gives 1000 and only logs. If this instance never saw
            // the down, the stored time is 0 and the difference exceeds 2000.
            case "android.intent.action.SPK.up":
                Log.d("PTT","speaker release");

                long diff = System.currentTimeMillis()-speakerKeyPressTime;
                Log.v("PTT"," diff: "+diff+" Current time: "+System.currentTimeMillis()+" Speaker key press: "+speakerKeyPressTime);
                // Only a long press switches the speaker
                if(diff > 2000) {
                Log.d("PTT","speaker switch");
                    if(JalsaNoMain.getInstance()!=null)
                        JalsaNoMain.getInstance().handleSpeakerButton();

                }else {
                    Log.i("PTT","Spekaer------- press without holding");
                }

                break;

            default:
                break;
        }

        // Runs after every action that ended with break, including unknown ones, so a broadcast
        // can act both through its action and through an attached KeyEvent.
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if(keyEvent == null)
            return;

        int keyAction = keyEvent.getAction();
        int keyCode = keyEvent.getKeyCode();

        // Key code 286 is handled as talk and 284 as emergency, each by ACTION_DOWN and ACTION_UP
        // and only with a main instance; other codes are ignored.
        switch (keyCode) {
            case 286:

                if (keyAction == KeyEvent.ACTION_DOWN && JalsaNoMain.getInstance() != null) {
                    Log.v("PTT", "ptt press received " + keyAction);
                    onPTTHardKeyPress(context);
                } else if (keyAction == KeyEvent.ACTION_UP && JalsaNoMain.getInstance() != null) {
                    Log.v("PTT", "ptt release received " + keyAction);
                    onPTTHardKeyRelease(context, intent);
                }
                break;
            case 284:

                if (keyAction == KeyEvent.ACTION_DOWN && JalsaNoMain.getInstance() != null) {
                    JalsaNoMain.getInstance().hardSosKeyPress(1);
                    Log.d("PTT", "SOS Action Down " + keyAction);
                } else if (keyAction == KeyEvent.ACTION_UP && JalsaNoMain.getInstance() != null) {
                    Log.d("PTT", "SOS action Up " + keyAction);
                    JalsaNoMain.getInstance().hardSosKeyPress(2);
                }
                break;
        }
    }
}
