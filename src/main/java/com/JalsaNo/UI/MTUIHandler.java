/*
 * Dispatches messages posted to this handler, keyed by msg.what, to either the shared iprs_ui
 * object or the MTController. Each code defines its own use of arg1, arg2 and obj, and the casts
 * in each case assume the sender filled them that way. Some cases update static flags on
 * JalsaNoMain or MTService before delegating, and other code reads those flags, for example the
 * sign-in flag in the ringer receiver. Incoming call and alert queries wait for service binding by
 * re-posting a check every 100 ms.
 */
package com.JalsaNo.UI;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.JalsaNo.Main.CurrentTalkerRowData;
import com.JalsaNo.Main.MTConstants;
import com.JalsaNo.Main.MTController;
import com.JalsaNo.Main.MTService;
import com.JalsaNo.Main.JalsaNoMain;
import com.JalsaNo.Main.R;
import com.JalsaNo.Util.Log;
import com.JalsaNo.Util.MTJavaContact;
import com.JalsaNo.Util.MTJavaGroup;
import com.JalsaNo.Util.MTJavaMessage;
import com.JalsaNo.Util.MTUtil;

public class MTUIHandler extends Handler {

    private MTController controller;

    /**
     * Static and reassigned by every constructor, so all instances and their delayed runnables use
     * the most recently created iprs_ui when they run.
     */
    private static iprs_ui ui;

    public MTUIHandler(MTController anActivity) {
        controller = anActivity;
        ui = new iprs_ui(controller);
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes with no matching case are ignored.
        switch (msg.what) {
            case 1:
                // The flag passed is true only when arg1 is exactly 1.
                ui.iprs_ui_set_current_talker((CurrentTalkerRowData) msg.obj, (msg.arg1 != 1 ? false : true));
                break;
            case 8:
                // A null or empty result shows "contact not found"; otherwise the array is stored
                // on the controller before dialog 7 is removed and shown again.
                if (msg.obj == null || ((Object[]) msg.obj).length == 0) {
                    controller.makeText(R.string.contact_not_found, 1);
                } else {
                    controller.removeDialog(7);
                    controller.setTempObjectArr((Object[]) msg.obj);
                    controller.showDialog(7);
                }
                break;
            case 17:
                ui.iprs_ui_set_originate_call(msg.arg1, (String) msg.obj);
                break;
            case 18:
                ui.iprs_ui_set_originate_call_failed(msg.arg1);
                break;
            case 14:
                ui.iprs_ui_show_message(msg.arg1);
                break;
            case 15:
                ui.iprs_ui_show_brief_message(msg.arg1);
                break;
            case 16:
                // arg1 0 means not registered: the sign-in flag is cleared and, if the user had
                // chosen exit, notification 98 is cancelled and the exit flag reset. Any other
                // value shows the tabs. In both cases the state is then passed to the ui.
                if (msg.arg1 == 0) {
                    //Not Registered....
                    MTService.isCoreSigninSuccess = false;
                    controller.reflectSignOut();
                    if (JalsaNoMain.hasUserExit == true) {
                        controller.notificationBarCancel(98);
                        JalsaNoMain.hasUserExit = false;
                    }
                } else {
                    //Logging in or in...
                    controller.showTabs();
                }
                ui.iprs_ui_set_state(msg.arg1);
                break;
            case 19:
                JalsaNoMain.is_user_denied = true;
                // The preference defaults to true when absent, so the login stage returns to IMSI
                // unless the user turned it off.
                if(JalsaNoMain.sharedPreferences.getBoolean("sign_in_with_imsi", true))
                    JalsaNoMain.LOGIN_STAGE = MTConstants.LoginStage.LOGIN_IMSI;
                ui.iprs_ui_show_denial_reason(msg.arg1);
                // Reasons 2, 5 and 7 start another login: screenless devices call
                // Login_JSON_UP(false), others show the sign-in dialog. Reason 13 goes to
                // HandleLoginDenial with its exceptions printed. Other reasons only display the
                // reason.
                switch (msg.arg1) {
                    case 2:
                    case 5:
                    case 7:
                        if (JalsaNoMain.isAllScreenLessDevices() == true) {
                            controller.Login_JSON_UP(false);
                        } else {
                            controller.showSignInDialog();
                        }
                        break;
                    case 13:
                        try {
                            controller.HandleLoginDenial();
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                        break;
                }
                break;
            case 119:
                controller.updateDialog();
                break;
            case 9:
                ui.iprs_ui_set_incoming_call(msg.arg1, (String) msg.obj);
                break;
            case 10:
                controller.setPTTStatusBar(R.string.call_disconnected);
                break;
            case 11:
                ui.onCallEnded();
                // obj must be a non-null Integer, because the comparison below unboxes it.
                controller.onCallEnded((Integer) msg.obj);
                // Reason 7 marks that no session is active and shows a contact-unavailable toast.
                // Screenless devices also speak that text.
                if ((Integer) msg.obj == 7) {
                    JalsaNoMain.isNoSessionActive = true;
                    controller.makeText(R.string.UIM_CONTACT_UNAVAILABLE, 1);

                    if (JalsaNoMain.isAllScreenLessDevices()) {

                        // Both branches speak the same text; only the flag passed follows the
                        // text_to_speech_enable preference, which defaults to false.
                        if (JalsaNoMain.sharedPreferences.getBoolean("text_to_speech_enable", false))
                            JalsaNoMain.speakOut(controller.getString(R.string.UIM_CONTACT_UNAVAILABLE), true);
                        else {
                            JalsaNoMain.speakOut(controller.getString(R.string.UIM_CONTACT_UNAVAILABLE), false);
                        }
                        // The check is LCD device and (isValidNummbers or isValid).
                        if (JalsaNoMain.isScreenLessWithLCDDevices() && (MTUtil.isValidNummbers(controller.getString(R.string.UIM_CONTACT_UNAVAILABLE))
                                || MTUtil.isValid(controller.getString(R.string.UIM_CONTACT_UNAVAILABLE)))) {
                            JalsaNoMain.getInstance().drawTextForLcdScreenWithDelay(JalsaNoMain.getInstance().getBaseContext(), 0, 20, 128, 20, 20, controller.getString(R.string.UIM_CONTACT_UNAVAILABLE), 0x00FFFFFF, 1, 0, 5000L);
                        }

                        // Returning here ends handleMessage just as break would, since nothing
                        // follows the switch.
                        return;
                    }
                }
                break;
            case 12:
                // obj must be a non-null Boolean; the static flag is stored before the controller
                // updates the button.
                JalsaNoMain.isPTTEnabled = (Boolean) msg.obj;
                controller.setPTTButton((Boolean) msg.obj);
                break;
            case 13:
                controller.setENDButton((Boolean) msg.obj);
                break;
            case 33:
                String callerText = "";
                // With the flip closed in state 7, the call is diverted and no query is shown.
                if (JalsaNoMain.getInstance() != null && JalsaNoMain.IsFlipClosed() && iprs_ui.state == 7) {
                    JalsaNoMain.getInstance().avoidIncomingCallForPageMeUser();
                    return;
                }
                if (((msg.obj) != null))
                    callerText = msg.obj.toString();
                // The final copies let the runnable use the values after this message has been
                // recycled; a null obj becomes "".
                final String alertText = callerText;
                final int callType = msg.arg1;

                // If the service is already bound, the query is shown at once. Otherwise the first
                // check is posted on a new Handler for the current thread's looper, and each retry
                // goes through this handler every 100 ms. There is no retry limit, so the poll
                // continues until binding completes.
                if (MTService.isServiceBindComplete) {
                    ui.iprs_ui_query_incoming_call(callType, (String) msg.obj);
                } else {
                    // Wait until the service is bound, then show the query
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MTService.isServiceBindComplete) {
                                ui.iprs_ui_query_incoming_call(callType, alertText);
                            } else {
                                MTUIHandler.this.postDelayed(this, 100L);
                            }
                        }
                    }, 100L);
                }
                break;
            case 34:
                ui.iprs_ui_abort_query_incoming_call();
                break;
            case 35:
                //If the device Belongs to Screenless,Then screenless UI itself shows the Alert popup
                if (JalsaNoMain.isScreenLessDevices()
                        || Build.MODEL.toLowerCase().contains("e880")
                        || JalsaNoMain.isScreenLessWithLCDDevices()) {
                    Log.d("PTT", "HANDLER_ID_QUERY_INCOMING_ALERT For Screenless device");
                    if (JalsaNoMain.getInstance() != null) {

                        JalsaNoMain.speakOut((String) msg.obj, JalsaNoMain.sharedPreferences.getBoolean("text_to_speech_enable", false));
                        if (JalsaNoMain.isScreenLessWithLCDDevices() && (MTUtil.isValidNummbers((String) msg.obj) || MTUtil.isValid((String) msg.obj))) {
                            JalsaNoMain.getInstance().drawTextForLcdScreenWithDelay(JalsaNoMain.getInstance().getBaseContext(), 0, 20, 128, 20, 20, (String) msg.obj, 0x00FFFFFF, 1, 0, 5000L);
                        }
                        JalsaNoMain.getInstance().avoidAlertMEFromScreenlessUI();
                    }
                    break;
                }
                String altText = "";
                if (((msg.obj) != null))
                    altText = msg.obj.toString();
                final String altTxtCpy = altText;
                // Same bind-wait pattern as case 33, using the single-argument query.
                if (MTService.isServiceBindComplete) {
                    ui.iprs_ui_query_incoming_call((String) msg.obj);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MTService.isServiceBindComplete) {
                                ui.iprs_ui_query_incoming_call(altTxtCpy);
                            } else {
                                MTUIHandler.this.postDelayed(this, 100L);
                            }
                        }
                    }, 100L);
                }
                break;
            case 36:
                ui.iprs_ui_abort_query_incoming_alert();
                break;
            case 20:
                controller.addContact(msg.arg1, msg.arg2);
                break;
            case 21:
                controller.removeContact(msg.arg1, msg.arg2);
                break;
            case 22:
                // The shown flag is set before the controller adds the group.
                JalsaNoMain.isGroupAddedMessageShown = true;
                controller.addGroup(msg.arg1);
                break;
            case 23:
                // Only case that checks the controller for null; obj must be a Long.
                if (controller != null) {
                    controller.removeGroup(msg.arg1, (Long) (msg.obj));
                }
                break;
            case 24:
                int prevIdx = msg.arg1;
                int currIdx = msg.arg2;
                // Only the previous index is passed to the controller.
                controller.reorderContacts(prevIdx);
                break;
            case 25:
                controller.reorderGroups();
                break;
            case 26:
                int selPrevIdx = msg.arg1;
                int desPrevIdx = msg.arg2;
                controller.contactSelectChanged(selPrevIdx, desPrevIdx);
                break;
            case 27:
                int prefIdx = msg.arg1;
                controller.groupSelectChanged(prefIdx);
                break;
            case 32:
                controller.groupSelectChanged(msg.arg1);
                break;
            case 28:
                controller.contactStateChanged((Integer) msg.obj, msg.arg1, msg.arg2);
                break;
            case 29:
                controller.groupStateChanged(msg.arg1);
                break;
            case 30:
                // Same pattern as case 8, but with dialog 9 and the no-private-groups text.
                if (msg.obj == null || ((Object[]) msg.obj).length == 0) {
                    controller.makeText(R.string.no_private_groups, 1);
                } else {
                    controller.removeDialog(9);
                    controller.setTempObjectArr((Object[]) msg.obj);
                    controller.showDialog(9);
                }
                break;
            case 31:
                ui.iprs_ui_message_added(msg.arg1, (MTJavaMessage) msg.obj);
                break;
            case 59:
                ui.iprs_ui_message_sent((Long) msg.obj);
                break;
            case 60:
                ui.iprs_ui_message_failed((Long) msg.obj);
                break;
            case 61:

                ui.iprs_ui_message_delivered((Long) msg.obj);
                break;
            case 62:

                ui.iprs_ui_message_read((Long) msg.obj);
                break;
            case 63:

                // obj is an int array, passed with arg1 to the bulk-read update.
                ui.iprs_ui_message_bulk_read((int[]) msg.obj, msg.arg1);
                break;
            case 64:
                controller.isSessionToRepeat(msg.arg1);
                break;
            case 65:
                controller.setIsGroupSelectionBlocked(msg.arg1);
                break;
            case 66:
                ui.iprs_ui_close_service_discovery_alert();
                break;
            case 42:
                ui.iprs_ui_resume(msg.arg1);
                break;
            case 44:
                ui.iprs_ui_suspend(msg.arg1);
                break;
            case 39:
                ui.iprs_ui_call_history_changed(msg.arg1);
                // On flip non-touch keypad devices, a history change with arg1 2 also posts
                // missed-call notification 97. Exceptions are printed, not rethrown.
                if (JalsaNoMain.IsFlipNonTouchKeypadDevice()) {
                    try {
                        if (msg.arg1 == 2)
                            controller.notificationBar(97, R.drawable.missed_notification,
                                    controller.getString(R.string.missed_call), 17);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 56:
                ui.iprs_ui_call_modified(msg.arg1, (String) msg.obj);
                break;
            case 897:
                controller.gotoBackground();
                break;
            case 52:
                int oldIdx = msg.arg1;
                int newIdx = msg.arg2;
                controller.groupCallChanged(oldIdx, newIdx);
                break;
            case 57:
                controller.largeGroupCallModified((Integer) (msg.obj), msg.arg1, msg.arg2);
                break;
            case 58://group size changed
                controller.groupSizeChanged();
                break;

            case 67:
                controller.clearCurrentGroupContact();
                break;
            case 68:
                // true only when arg1 is 1.
                controller.setUserProfile(((msg.arg1 == 1) ? true : false));
                break;
            case 69:
                controller.joinRadioBasedOnKnob();
                break;
            case 80:
                controller.toggleAirplaneMode();
                break;
            case 89://GPS fix Complete..
                controller.setUsersGPSData((Bundle) msg.obj);
                break;
            case 91:
                // After the null and empty check, obj is cast to a typed array, so the sender must
                // post MTJavaGroup[] here and MTJavaContact[] for code 90.
                if (msg.obj == null || ((Object[]) msg.obj).length == 0) {
                    controller.makeText(R.string.contact_not_found, 1);
                } else {
                    controller.getGroupsFromCoreLatest((MTJavaGroup[]) msg.obj);
                }
                break;
            case 90:
                if (msg.obj == null || ((Object[]) msg.obj).length == 0) {
                    controller.makeText(R.string.contact_not_found, 1);
                } else {
                    controller.getContactsFromCoreLatest((MTJavaContact[]) msg.obj);
                }
                break;
            case 92:
                if (msg.obj == null || ((Object[]) msg.obj).length == 0) {
                    controller.makeText(R.string.contact_not_found, 1);
                } else {
                    // Code 92 only logs the message's data bundle; the array in obj is not used.
                    Log.d("System  out", "msg.getData().getLong" + msg.getData().toString());
                }
                break;
            case 82:
                // arg1 greater than zero marks the group as in the scan list; obj must be a Long
                // group id.
                boolean listState = ((msg.arg1 > 0) ? true : false);
                controller.saveSingleGroupInScanList((Long) msg.obj, listState);
                break;
            case 81:
                long grpIds[] = (long[]) msg.obj;
                // Unlike code 82, this flag comes from arg2, and obj must be a long array of group
                // ids.
                boolean rmvListSTate = ((msg.arg2 > 0) ? true : false);
                controller.removeGroupsFromScanList(grpIds, rmvListSTate);
                break;
            case 83:
                controller.resetScanListToDRC();
                break;
            case 84:
                controller.connectToArchiver(msg.arg1, msg.arg2);
                break;
            case 85:
                controller.onRadioGroupMembersReceived();
                break;
            case 87:
                controller.getUserDeviceInformation();
                break;
            case 118:
                controller.displayLowVolumeText(msg.arg1);
                break;

            case 49:
                controller.OnSosStatusUpdate(msg.arg1);
                break;

            case 48:
                controller.ShowReceivedSosScreen(msg.arg1, (Long) msg.obj);
                break;

            case 888: {
                controller.setSyncCompleted(msg.arg1);
            }
            break;
            case 50: {
                controller.onCallConnected();
            }
            break;
            case 51:
                ui.iprs_ui_query_incoming_contact_request((String) msg.obj);
                break;
            case 53:
                ui.iprs_ui_contact_system_name((String) msg.obj);
                break;
            case 54:
                controller.contactNameChanged(msg.arg1, msg.arg2);
                break;
            case 70:
                // Codes 70 and 86 both show dialog 113 and log a failure. Code 71 shows dialog 114
                // without a guard, so its exceptions propagate.
                try {
                    controller.showDialog(113);
                } catch (Exception e) {
                    Log.e("EXC HANDLER_RECEIVED_EMERGENCY_CALL_NEW", e.toString());
                }
                break;
            case 71: {
                controller.showDialog(114);
            }
            break;
            case 86: {
                try {
                    controller.showDialog(113);
                } catch (Exception e) {
                    Log.e("EXC HANDLER_RECEIVED_EMERGENCY_CALL_NEW", e.toString());
                }
            }
            break;
            case 72: {
                final int sos_emergency_call_Type = msg.arg1;
                // obj must be a non-null Boolean. False records that SOS was stopped by a key
                // press before sendSos is called with the same value.
                boolean msg_send = (Boolean) msg.obj;
                if (!msg_send) {
                    MTService.issosstopbykeyPress = true;
                }
                controller.sendSos((Boolean) msg.obj, sos_emergency_call_Type);
            }
            break;
            // Codes 73, 74 and 75 all refresh the favorites list the same way.
            case 73:
            case 74:
            case 75:
                controller.favoriteListModified();
                break;

            case 999:
                controller.startRestart();
                break;

            case 76:
                controller.LoginSucessfullyCompleted();
                break;
            case 77:
                controller.UnkownHostError();
                break;
            case 78:
                controller.startLoginProcess();
                break;
        }
    }
}
