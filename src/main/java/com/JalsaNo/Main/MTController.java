package com.JalsaNo.Main;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.JalsaNo.Util.MTJavaContact;
import com.JalsaNo.Util.MTJavaGroup;
import com.JalsaNo.Util.MTJavaMessage;
import com.JalsaNo.branding.Brand;
import com.JalsaNo.permission.MTAction;

import java.io.File;

/**
 * Callbacks the core layer uses to drive the UI. Most contact callbacks identify a contact by an
 * address plus group pair. Some ids are int and others long, so callers convert between them.
 */
public interface MTController {
/* Contact */

    /**
     * Used to  create contact UI when contact is created from JAVA layer
     *
     * @param address contact id
     * @param group   group id
     */
    public void addContact(int address, int group);

    public void getContactsFromCoreLatest(MTJavaContact[] contactList);

    /**
     * send flag
     *
     * @param b force flag update in UI
     */
    public void sendFlag(boolean b);

    /**
     * Reorder the contact list in UI
     *
     * @param gid group id
     */
    public void reorderContacts(int gid);

    /**
     * Removes contact from UI
     *
     * @param address contact id
     * @param group   group id
     */
    public void removeContact(int address, int group);

    /**
     * Adds contact registration request in UI if in case priviledged contacts
     *
     * @param address contact id
     */
    public void addContactRequest(String address);

    public void contactNameChanged(int address, int group);

    public void contactStateChanged(int address, int group, int state);

    /**
     * Updates PTT button enable or disable
     *
     * @param enable true or false
     */
    public void setPTTButton(boolean enable);

    /**
     * Updates PTT status button
     *
     * @param text update PTT status button text
     */
    public void setPTTStatusBar(String text);

    /**
     * Updates PTT button highlighted or not
     *
     * @param i PTT status id
     */
    public void setPTTStatusBar(int i);

    /**
     * Show contact action menu
     *
     * @param i position of contact in UI
     */
    public void showContactActionMenu(int i);

    /**
     * Show group action menu
     *
     * @param i position of group in UI
     */
    public void showGroupActionMenu(int i);

    /**
     * Show offline contact action menu
     *
     * @param i position of offline group in UI(below visible contact)
     */
    public void showOfflineContactActionMenu(int i);

    /**
     * Show group member action menu
     *
     * @param i position of group member in UI
     */
    public void showGroupMemberActionMenu(int i);

    /**
     * Show private group action menu
     *
     * @param i position of private group in UI
     */
    public void showPrivateGroupActionMenu(int i);

    /**
     * Show call log action menu
     *
     * @param i position of call log in UI
     */
    public void showCallLogActionMenu(int i);


    /**
     * Used to  initiate SOS tone from Java layer to UI
     *
     * @param ctc_id      contact id
     * @param grp_id      group id
     */
    public void ShowReceivedSosScreen(long ctc_id, long grp_id);

    public void sendSos(boolean enable, int groupId);

    /**
     * Play file of the given type
     */
    public void playFile(int type);

    /**
     * stop all player
     */
    public void stopAudioPlay();

    /**
     * Start player
     */
    public void startAudioPlay();

    /**
     * pause player
     */
    public void pauseFile();

    public void isSessionToRepeat(int dialogId);

    public void cancelRepeatAlertTone();

    /**
     * Returns a boolean result to the core layer. The destination is a long id, while the group id
     * is an int.
     */
    public boolean coreOriginateCall(long sendTo, int ottType, boolean isArchiverEnabled, boolean isMonitorEnable, int triBrdGrpID);
    public void refreshCallLog(boolean isOutgoing);

    public void establishPTTFromCallLog(long destId, int callType);

    public void groupStateChanged(int gid);
/* Dialogs */
/**
 * Shows Generically appropriate dialog based on id passed.
 *
 * @param dialogId 		Dialog_id or screen_id that has to be shown
 */

    public void showDialog(final int dialogId);

    /**
     * If Simple Toast message needs to be shown from Java layer
     *
     * @param str 		The message to show in toast
     * @param action	Delay needed to show the toast
     */
    public void makeText(String str, int action);

    /**
     * If Simple Toast message resource id needs to be shown from Java layer
     *
     * @param message 				The resource id based on language selected
     * @param WPTimeOutTimer	Delay needed to show the toast
     */
    public void makeText(int message, int WPTimeOutTimer);

    /**
     * Dismisses any of the dialogs shown using dialogId
     *
     * @param dialogId 		Dialog_id or screen_id that has to dismiss
     */
    public void dismissDialog(final int dialogId);

    /**
     * Cancels any active dialog
     *
     * @return A boolean indicating if dialog is canceled or not
     */
    public boolean cancelActiveDialog();

    /**
     * Update any active dialog
     */
    public void updateDialog();

    public void cancelDialogForPending();

    public void setBurstOperations(File wav, int id);

    public void setTempObject(Object object);

    public void setTempObjectArr(Object[] o);

    public void startAutomaticUpdate();

    public void resetScanListToDRC();

    /**
     * The isRemove flag decides whether the given groups are removed from the scan list.
     */
    public void removeGroupsFromScanList(long[] groupIds, boolean isRemove);

    public void saveSingleGroupInScanList(long groupId, boolean isSelected);

    public void setCurrentSelectedRadioInScanList(long groupId);

    public void onScanGridItemClick(int position, RowData rowData);

    public void reorderViewGroupMembers(int gid);

    public void restoreUIState();

    public void forceUIOffline();

    public void setSyncCompleted(int i);

    public void removeDialog(int dialogId);

    public void unregisterProximitySensor();

    public void setUsersGPSData(Bundle b);

    public void setUserProfile(boolean showWaitDialog);

    public void displayLowVolumeText(int resId);

    public void message_added(int addr, MTJavaMessage msg_obj);

/**
 * Used to create action bar menu items.
 */
    public void showMenu();
    public void initTabs();
    public void gotoBackground();

    public String getNameFromId(long destId);

    public void clearCurrentGroupContact();

    public void setIsGroupSelectionBlocked(int gid);

    /**
     * Read counterpart of setIsGroupSelectionBlocked. It takes no group id and returns only a
     * flag.
     */
    public boolean getIsGroupSelectionBlocked();

    public void reflectSignOut();

    public void showSignInProgress(boolean inProgress, boolean goToContractsScreen);

    public void cancelAlertCall();

    public void clearCache();

    public void Login_JSON_UP(boolean login_up);

    public void startLoginWithIMSIAfterDelay();

    public void HandleLoginDenial();

    public void UnkownHostError();

    public void changeLogin();

    public void startLoginProcess();

    public void LoginSucessfullyCompleted();

    public void sendIm(int id);

    public void sendIm(int id, int group);

    public void toggleAirplaneMode();

    /**
     * Same signature as Activity.moveTaskToBack, so an Activity implementation already satisfies
     * it.
     */
    public boolean moveTaskToBack(boolean nonRoot);

    public void adjustSpeakerVolume(int i, int j);

    public void EndSynchronization();

    /**
     * Bulk variant: a whole array of temporary message ids maps to one final id. The
     * single-message form below takes a long temporary id.
     */
    public boolean updateMsgBulkStatus(int status, int[] tempMessageIds, int msg_id);

    /**
     * Returns a boolean so the core layer can act on the result.
     */
    public boolean onUIEvent(int ptt_state, int currentCallTOB);

    public void onUIKeepOnEvent();

    public boolean joinRadioBasedOnKnob();

    public void onRadioGroupMembersReceived();

    public boolean updateMsgStatus(int status, long tempMessageId);

    public void setActiveGroup(int gid);

    public void getUserDeviceInformation();

    public void showGpsDialog();

    public void onPTT();
/**
 * Counterpart of onPTT. Implementations expect each press to be followed by a release.
 */
public void onPTTRelease();
    public void restartOnOffline();

    public void closeTabs();

    public boolean isEditTextEmpty();

    public void showTabs();

    public void on_group_select_changed(int group);

    public void on_contact_select_changed(int address, int group, int index);

    public void OnSosStatusUpdate(int sosStatus);

    public int getSosState();

    /**
     * notifyServerCallEnd decides whether the server is told about the call end. A boolean result
     * is returned.
     */
    public boolean endCall(boolean notifyServerCallEnd);

    public void on_group_selected(int pos);

    public void setENDButton(boolean enable);

    /**
     * The text is drawn after timeDelay, given as a long. Position, size, colour and alignment are
     * passed as plain ints.
     */
    public void drawTextForLcdScreenWithDelay(Context context, int x, int y, int width, int height, int lcd_ID_col, String textToWrite, int txt_size, int alignment, int color, long timeDelay);

    public void groupSelectChanged(int pos);

    public void contactSelectChanged(int addr, int group);

    /**
     * Key code of the preferred PTT key. Declared without public, which interface members get
     * implicitly anyway.
     */
    int getPreferedPTTKey();

    public void groupSizeChanged();

    public void onTabChanged(String tag);

    public void cancelVibrate();

    public void groupCallChanged(int target, int i);

    public void clearSelectionForAccessRight(boolean isClearSelectionForAccessRight);

    public void filterCancelClick();

    public void filterCancelGroupClick();

    public void favoriteListModified();

    public void gotoFirstTab();

    /**
     * Returns whether the release was handled, mirroring onKeyPressed.
     */
    public boolean onKeyReleased(int keyCode, KeyEvent event);

    /**
     * The return value tells the caller whether the key event was handled, as with Android key
     * callbacks.
     */
    public boolean onKeyPressed(int keyCode, KeyEvent event);

    public void onCallConnected();

    public void onCallEnded(int call_type);

    public void reorderGroups();

    public void addGroup(int group);

    public void removeGroup(int group, long ctc_id);

    public void onCallStarted(int call_type, boolean isDirection);

    public boolean isContactTabOpen();

    public boolean isGroupTabOpen();

    public boolean isNetworkAvailable();

/* Synchronization */

    /**
     * Called when synchronization needs to be shown in UI
     */
    public void showSyncOperation();

/* Transparent Dialog */

    /**
     * Called to bring transparent screen
     */
    public void showSignInDialog();

    /**
     * Called to bring transparent screen
     */
    public void bringToForeground();

    /**
     * Called to update current selected session's name
     */
    public void UpdateCurrentCallName(int stringId);

    /**
     * Overload that takes the name text directly instead of a string resource id.
     */
    public void UpdateCurrentCallName(String prefered_ptt_call_name);

    /**
     * Overload that takes both an int and a string.
     */
    public void UpdateCurrentCallName(int i, String mString);

    public void startRestart();

    public void lockScreen();

    /**
     * Varargs form for requesting several permissions tied to an MTAction. The single-string
     * overload below takes no action.
     */
    public void askPermission(MTAction action, String... permissions);

    public void askPermission(String permission);

    public void showCRNotification(int txt_id, String str, int notification_id, int msg_count);

    void showPriorityButton(boolean isPriority);

    void UpdateCurrentTalkerListenerAnimation(boolean isAnimating);

    void ShowTalker(String talkerName, boolean delayNotify, boolean ishideStaticTalker);

    void notificationBar(int notificationScope, int notificatiionType, String privateGroupName, int messageType);

    void notificationBarCancel(int notificationType);

    void on_contact_long_click(int GID, int contactID);

    void largeGroupCallModified(int call_status, int talkerid, int GID);

    void connectToArchiver(int Address, int myId);

    public int needToShowGroupInBold(long grpId);

    /**
     * Returns Object, so callers must cast the result to the expected type.
     */
    public Object coreGetGroup(int myId, boolean isHearRadio);

    /**
     * Returns Object as well; callers cast it.
     */
    public Object coreGetDialogInfo(int myId, boolean isHearRaidoAlert);

    /**
     * Same signature as Context.getCacheDir, so a Context subclass already satisfies it.
     */
    public File getCacheDir();

    public Brand getBrand();

    public String getContactNameFromId(Long address);

    /**
     * Same signature as Context.getString, so the argument is a string resource id.
     */
    public String getString(int message);


    public void getGroupsFromCoreLatest(MTJavaGroup[] values);

    public boolean coreOnContactUIEvent(int cID, int gID, int myAction);
    public boolean coreRequestCallBack(long remoteUUID, int myAddress);
	
}
