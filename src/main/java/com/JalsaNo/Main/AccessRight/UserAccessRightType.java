/*
 * Holds a user's access rights as one small class per right, each built on AccessRightsData, which
 * keeps the raw integer together with a display int, a cap, a default, a role index and a dialog
 * flag. A caller passes a raw value to setValue. If it passes the cap check, it is stored and
 * handed to the subclass's init, which turns it into typed fields: a flag for positive or nonzero
 * values, bit masks for combined options, or a lookup for sizes and times. Public getters then
 * read those fields, and some also consult the device model, the branding or JalsaNoMain checks,
 * instead of or on top of the stored value. Until setValue runs, each subclass keeps its field
 * initialisers and the raw value stays 0.
 */
package com.JalsaNo.Main.AccessRight;

import android.os.Build;

import androidx.annotation.NonNull;

import com.JalsaNo.Main.JalsaNoMain;
import com.JalsaNo.UI.iprs_ui;
import com.JalsaNo.Util.Log;
import com.JalsaNo.branding.BrandingManager;
import com.JalsaNo.branding.ClaroEquador;
import com.JalsaNo.branding.Telcel;

public class UserAccessRightType {

    /**
     * Package-private and empty, because every nested class is static; code reaches the rights
     * without ever creating this outer object.
     */
    UserAccessRightType() {}

    /**
     * A right built with all ints zero and showInDialog false. Its cap is therefore 0, so setValue
     * accepts any int. init turns a positive value into the flag read by getActivateDebugLog, and
     * zero or a negative value leaves it off.
     */
    public static class SendDebugLogToServer extends AccessRightsData {


        private boolean isDebugLogToServer ;

        /**
         * Protected rather than package-private, so it can be created from this package or from a
         * subclass; it needs no metadata because every base field is fixed at zero or false.
         */
        protected SendDebugLogToServer()
        {
            super(0,0,0,0,false);
        }

        public boolean getActivateDebugLog()
        {
            return isDebugLogToServer;
        }
        @Override
        void init(int data) {
            isDebugLogToServer = data > 0;
        }

        @Override
        public String toString() {
            return "SendDebugLogToServer{" +
                    "SendDebugLogToServer =" + isDebugLogToServer +
                    '}';
        }
    }

    /**
     * Shared base of every right. It stores the raw integer and the construction metadata, and
     * leaves the meaning of the raw integer to init. Subclasses keep their own typed fields, so
     * the raw value and those fields only agree when the value arrived through setValue.
     */
    public static abstract class AccessRightsData{

        /**
         * Raw value last accepted by setValue; it starts at 0, and several subclass getters read
         * it through getValue instead of their decoded fields.
         */
        private int value;
        /**
         * An int handed back unchanged by getStringToDisplay; no logic in this class reads it.
         */
        private int stringToDisplay;
        /**
         * Upper bound checked by setValue; a value of 0 or below turns the check off entirely.
         */
        private int maxiMumValue;
        /**
         * Only returned by getDefaultValue; setValue never falls back to it and value is not
         * seeded from it, so an unset right still holds 0.
         */
        private int defaultValue;
        /**
         * Returned by getCppIndexRole and otherwise unused by the logic here.
         */
        private int cppRoleIndex;
        /**
         * The only metadata that can change after construction, through setShowInDialog.
         */
        private boolean showInDialog;

        AccessRightsData(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog){

            this.stringToDisplay = stringToDisplay;
            this.maxiMumValue = maxiMumValue;
            this.defaultValue = defaultValue;
            this.cppRoleIndex = cppRoleIndex;
            this.showInDialog = showInDialog;
        }

        /**
         * Each subclass decodes the raw value here. It is called from setValue after value has
         * been stored, so an override that reads getValue sees the same number as its argument.
         */
        abstract void init(int data);

        /**
         * Stores the value first and then lets the subclass decode it, so the raw value and the
         * typed fields stay in step. With a cap of 3, setValue(2) stores 2 and calls init(2),
         * while setValue(4) logs and returns, leaving the previous raw value and typed fields
         * unchanged. No lower bound is checked, so negative values pass and each subclass decides
         * how to read them.
         */
        void setValue(int value) {
            // The cap applies only when it is positive; rights built with a cap of 0, such as the
            // two with no-argument constructors, accept any int.
            if (this.maxiMumValue > 0 && value > this.maxiMumValue) {
                // The message names the concrete subclass through getClass, so the log shows which
                // right rejected the value.
                Log.i("PTT", " " + getClass().getSimpleName() + " : value is greater than maximum value");
                return;
            }

            this.value = value;
            init(value);
        }

        public int getCppIndexRole()
        {
            return cppRoleIndex;
        }
        public int getDefaultValue()
        {
            return defaultValue;
        }
        public int getStringToDisplay()
        {
            return stringToDisplay;
        }
        public int getValue()
        {
            return value;
        }
        public boolean isShowInDialog() {
            return showInDialog;
        }

        /**
         * Changes only the dialog flag; the raw value and the decoded fields are left as they are.
         */
        public void setShowInDialog(boolean showInDialog) {
            this.showInDialog = showInDialog;
        }


        /**
         * Prints only the raw value and the dialog flag; the subclasses in this document override
         * it to print their decoded fields.
         */
        @Override
        public String toString() {
            return "AccessRightsData{" +
                    "value=" + value +", showInDialog=" + showInDialog + '}';
        }
    }

    /**
     * Decodes one raw value into three overlapping permissions with bit masks, so a single bit can
     * grant more than one of them at once.
     */
    public static class IMCapability extends  AccessRightsData{

        IMCapability(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        /**
         * All three start false and stay false until a value passes through setValue into init.
         */
        private boolean one_to_one ;
        private boolean radio ;
        private boolean  broadcast ;

        public boolean canBroadcast() {
            return broadcast;
        }

        public boolean canOne_to_one() {
            return one_to_one;
        }

        public boolean canRadio() {
            return radio;
        }

        /**
         * Picks which permission applies to a type code: -1 is checked against one_to_one, 1 and 2
         * against radio, and every other code returns true without reading any flag. For example,
         * after init(1), type -1 gives true and type 2 gives false, while type 5 gives true.
         */
        public boolean canSendIMToType(int type) {
            boolean ret = true;
            switch (type) {
                case -1: {
                    ret = canOne_to_one();
                }
                break;
                case 1:
                case 2: {
                    ret = canRadio();

                }
                break;
            }

            return ret;

        }

        /**
         * Mask 5 tests bits 0 and 2, mask 6 tests bits 1 and 2, and mask 4 tests bit 2 alone. So
         * data 1 sets only one_to_one, data 2 only radio, data 3 both of those, and data 4 sets
         * all three because bit 2 is in every mask. Only these low bits matter, so a negative
         * value such as -1 also sets all three.
         */
        @Override
        void init(int data) {
            this.one_to_one = (data & 5) > 0;
            this.radio = (data & 6) > 0;
            this.broadcast = (data & 4) > 0;
        }

        @Override
        public String toString() {
            return "IMCapability{" + "one_to_one=" + one_to_one + ", radio=" + radio + ", broadcast=" + broadcast + '}';
        }
    }
    /**
     * Single-flag right: any positive raw value allows radio channels, and zero or a negative
     * value disallows them.
     */
    public static class RadioChannelGroup  extends AccessRightsData {

        RadioChannelGroup(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        /**
         * Declared public while the base declares it package-private, which Java allows. Code
         * outside the package can therefore call it directly, and in that case the base value is
         * not updated and the cap is not checked.
         */
        public void init( int data)
        {
            isRadioChannelAllowed = data>0;
        }
        /**
         * Declared after the method that writes it; it starts false, so radio channels read as
         * disallowed before setValue runs.
         */
        private boolean isRadioChannelAllowed  = false;

        public boolean isRadioChannelAllowed()
        {
            return isRadioChannelAllowed;
        }

        @Override
        public String toString() {
            return "RadioChannelGroup{" +
                    "isRadioChannelAllowed=" + isRadioChannelAllowed +
                    '}';
        }
    }

    /**
     * Flag right read through getBlockRadioGroupPopup; a positive raw value turns it on, and zero
     * or a negative value turns it off.
     */
    public static class BlockRadioGroupPopup extends AccessRightsData {

        BlockRadioGroupPopup(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isEnabled;

        void init(int data) {
            isEnabled = data>0;
        }


        public boolean getBlockRadioGroupPopup() {
            return isEnabled;
        }

        @Override
        public String toString() {
            return "BlockRadioGroupPopup{" +
                    "isEnabled=" + isEnabled +
                    '}';
        }
    }

    /**
     * Flag right read through canDoAdHoc; the flag starts false and only a positive raw value sets
     * it.
     */
    public static class AdhocGroup extends AccessRightsData {
        AdhocGroup(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean canDoAdHoc  = false;

        public boolean canDoAdHoc()
        {

            return canDoAdHoc;
        }

        /**
         * Public like the other public overrides, so a direct call changes the flag without
         * touching the stored raw value.
         */
        @Override
        public void init(int data) {
            canDoAdHoc = data>0;
        }

        @Override
        public String toString() {
            return "AdhocGroup{" +
                    "canDoAdHoc=" + canDoAdHoc +
                    '}';
        }
    }

    /**
     * Flag right read through canCreatePersonalGroup; the flag starts false and only positive raw
     * values grant it.
     */
    public static class PersonalGroup extends AccessRightsData {
        PersonalGroup(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean canCreatePersonalGroup = false;

        public boolean canCreatePersonalGroup()
        {
            return canCreatePersonalGroup;
        }

        @Override
        public void init(int data) {
            canCreatePersonalGroup = data>0;
        }

        @Override
        public String toString() {
            return "canCreatePersonalGroup{" +
                    "canCreatePersonalGroup=" + canCreatePersonalGroup +
                    '}';
        }
    }

    /**
     * Flag right whose getter can also force a true result from the device model alone.
     */
    public static class ForegroundInSession extends AccessRightsData {
        ForegroundInSession(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isEnabled = false;;

        void init(int data) {
            isEnabled = data>0;
        }


        /**
         * On any device whose lowercased model name contains tc56, this returns true whatever init
         * stored; on other devices it returns the decoded flag.
         */
        public boolean  needToBringForegroundInSession() {

            // Build.MODEL is read on every call, and lowercasing makes the match case-insensitive,
            // so TC56 and tc56 both match.
            if (Build.MODEL.toLowerCase().contains("tc56")) return true;

            return isEnabled;
        }

        @Override
        public String toString() {
            return "ForegroundInSession{" +
                    "isEnabled=" + isEnabled +
                    '}';
        }
    }

    /**
     * Flag right read through needToUseGPSProvider; a positive raw value sets it, and it starts
     * false.
     */
    public static class MoreAccurteLocation extends AccessRightsData {
        MoreAccurteLocation(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }


        private boolean isEnabled = false;;

        void init(int data) {
            isEnabled = data>0;
        }


        public boolean  needToUseGPSProvider() {
            return isEnabled;
        }

        @Override
        public String toString() {
            return "MoreAccurteLocation{" +
                    "isEnabled=" + isEnabled +
                    '}';
        }
    }

    /**
     * Flag right read through needToVibrateOnCall; only a positive raw value enables it.
     */
    public static class VibrateOnCall extends AccessRightsData {
        VibrateOnCall(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isEnabled = false;;

        void init(int data) {
            isEnabled = data>0;
        }


        public boolean  needToVibrateOnCall() {
            return isEnabled;
        }

        @Override
        public String toString() {
            return "VibrateOnCall{" +
                    "isEnabled=" + isEnabled +
                    '}';
        }
    }

    /**
     * Flag right read through isPriorityCallEnabled; zero or negative raw values leave it
     * disabled.
     */
    public static class EnablePriorityCall extends AccessRightsData {
        EnablePriorityCall(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isEnabled = false;;

        void init(int data) {
            isEnabled = data>0;
        }


        public boolean  isPriorityCallEnabled() {
            return isEnabled;
        }

        @Override
        public String toString() {
            return "EnablePriorityCall{" +
                    "isEnabled=" + isEnabled +
                    '}';
        }
    }

    /**
     * Flag right read through canAllowOneToOne; it starts false and a positive raw value sets it.
     */
    public static class OneToOneCallSpare  extends AccessRightsData {

        OneToOneCallSpare(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean canAllowOneToOne  = false;

        @Override
        void init(int data) {
            canAllowOneToOne = data>0;
        }

        public boolean canAllowOneToOne()
        {
            return canAllowOneToOne;
        }

        @Override
        public String toString() {
            return "OneToOneCallSpare{" +
                    "isEnabled=" + canAllowOneToOne +
                    '}';
        }
    }

    /**
     * Flag right read through isGSMCallPriority; a positive raw value sets it, and its init is
     * public.
     */
    public static class PTTCallPreemption extends AccessRightsData {
        PTTCallPreemption(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
              super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

         private boolean is_gsm_priority = false;

        @Override
        public void init(int data) {
            is_gsm_priority = data>0;
        }

        public boolean isGSMCallPriority()
        {
            return  is_gsm_priority;
        }

        @Override
        public String toString() {
            return "PTT Priority{" +
                    "isGSMCallPriority=" + is_gsm_priority +
                    '}';
        }
    }


    /**
     * Keeps two bit flags from init, but getStateDuringPhoneCall works from the raw value instead
     * of those flags.
     */
    public static class PhoneCallPresence extends AccessRightsData {

        PhoneCallPresence(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean pageMe  = false;
        private boolean DND  = false;

        /**
         * Maps the raw value: 1 gives 2, 2 gives 3 and 0 gives 0. Any other value, such as 3 or a
         * negative one, falls through to iprs_ui.state, which is read at call time.
         */
        public int  getStateDuringPhoneCall()
        {
            switch (getValue())
            {
                case 1 : return 2;
                case 2 : return 3;
                case 0 : return 0;
            }

            return iprs_ui.state;
        }

            @Override
        public void init(int data) {
            // Bit 0 sets pageMe and bit 1 sets DND, so raw 3 sets both; in this class these flags
            // only feed toString.
            this.pageMe = (data & 1) > 0;
            this.DND = (data & 2) > 0;
        }

        @Override
        public String toString() {
            return "PhoneCallPresence{" +
                    "pageMe=" + pageMe +
                    ", DND=" + DND +
                    '}';
        }
    }

    /**
     * Flag right for multiple channels, with a device check layered on top in the getter.
     */
    public static class MultiChannel extends AccessRightsData {
        MultiChannel(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isMultiChannel ;
        @Override
        void init(int data) {
            this.isMultiChannel = data>0;
        }

        /**
         * Returns false whenever JalsaNoMain.isSonimXp5Device() is true, whatever init stored; on
         * other devices it returns the decoded flag.
         */
        public boolean isMultiChannelAllowed() {

            if (JalsaNoMain.isSonimXp5Device())
                return false;
            return isMultiChannel;
        }

        @Override
        public String toString() {
            return "MultiChannel =" + this.isMultiChannel ;
        }
    }

    /**
     * Flag right read through canCallSos; a positive raw value grants it.
     */
    public static class CallSOS extends AccessRightsData {
        CallSOS(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean canCallSos ;
        @Override
        void init(int data) {
            this.canCallSos = data>0;
        }

        public boolean canCallSos() {
            return canCallSos;
        }

        @Override
        public String toString() {
            return "canCallSos{" +
                    "canCallSos=" + canCallSos +
                    '}';
        }
    }

    /**
     * Flag right read through canCallAlert; a positive raw value grants it.
     */
    public static class CallAlert extends AccessRightsData {
        CallAlert(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean canCallAlert ;
        @Override
        void init(int data) {
            this.canCallAlert = data>0;
        }

        public boolean canCallAlert() {
            return canCallAlert;
        }

        @Override
        public String toString() {
            return "canCallAlert{" +
                    "canCallAlert=" + canCallAlert +
                    '}';
        }
    }

    /**
     * Flag right read through isEncryptionMode; the flag is set only for a positive raw value.
     */
    public static class EncryptionMode extends AccessRightsData {
        EncryptionMode(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isEncryptionMode ;
        @Override
        void init(int data) {
            this.isEncryptionMode = data>0;
        }

        public boolean  isEncryptionMode()
        {

            return isEncryptionMode;
        }

        @Override
        public String toString() {
            return "Encryption Mode =" + this.isEncryptionMode ;
        }
    }

    /**
     * Flag right read through playDisconnectionTone; zero or negative raw values leave it false.
     */
    public static class DisconnectionTone extends AccessRightsData {
        DisconnectionTone(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean playDisconnectionTone ;
        @Override
        void init(int data) {
            this.playDisconnectionTone = data>0;
        }

        public boolean  playDisconnectionTone()
        {

            return playDisconnectionTone;
        }

        @Override
        public String toString() {
            return "Disconnect Tone{" +
                    "Disconnect Tone =" + playDisconnectionTone +
                    '}';
        }
    }

    /**
     * Stores a flag from the raw value, but the public check decides from the branding.
     */
    public static class QuickDial extends AccessRightsData {
        QuickDial(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean canAllowQuickDial = false;
        @Override
        void init(int data) {
            // A positive raw value sets the flag that toString prints.
            this.canAllowQuickDial = data>0;
        }

        /**
         * Decides by BrandingManager.getBranding() at call time: ClaroEquador branding gives true,
         * Telcel branding gives false, and any other branding gives true.
         */
        public boolean isQuickDialAllowed()
        {
            if(BrandingManager.getBranding() instanceof ClaroEquador){
                return true;
            }else{
                return !(BrandingManager.getBranding() instanceof Telcel);
            }
        }

        @Override
        public String toString() {
            return "quickDial{" +
                    "quickDial=" + canAllowQuickDial +
                    '}';
        }
    }

    /**
     * Maps one raw value to at most one hardware key: 1 volume up, 2 volume down, 3 camera key. A
     * value of 0 or any other value leaves all three flags false, while pttHardKey keeps the raw
     * number.
     */
    public static class HardPttButton extends AccessRightsData {
        HardPttButton(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isHardPttVolumeUp = false;
        private boolean isHardPttVolumeDown = false;
        private boolean isHardPttCameraKey = false;
        private int pttHardKey =0;
        @Override
        void init(int data) {

            // Each flag is an exact match, so after init either exactly one flag is true or none
            // is; a raw 4 sets none.
            this.isHardPttVolumeUp = data==1;
            this.isHardPttVolumeDown = data==2;
            this.isHardPttCameraKey = data==3;

            // Kept only for toString, so the log shows the raw key number even when it matched no
            // flag.
            pttHardKey = data;
        }
        public boolean hardPttCameraKey()
        {
            return isHardPttCameraKey;
        }

        public boolean  hardPttVolumeDown()
        {
            return isHardPttVolumeDown;
        }
        public boolean  hardPttVolumeUp()
        {
            return isHardPttVolumeUp;
        }

        /**
         * Reads the base raw value, not the flags: any positive value gives true, including values
         * above 3 that set no key flag, and 0 gives false.
         */
        public boolean isNonePTTKey(){
            return getValue()>0;
        }

        @Override
        public String toString() {
            return "HardPttButton{" +
                    "hardPttButton=" + pttHardKey +
                    '}';
        }

    }

    /**
     * Flag right read through canShowSoftPTT; a positive raw value sets it.
     */
    public static class SoftPTTButton extends AccessRightsData {
        SoftPTTButton(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean canShowSoftPTT = false;
        @Override
        void init(int data) {
            this.canShowSoftPTT = data>0;
        }

        public boolean  canShowSoftPTT()
        {

            return canShowSoftPTT;
        }

        @Override
        public String toString() {
            return "SoftPTTButton{" +
                    "canShowSoftPTT=" + canShowSoftPTT +
                    '}';
        }
    }

    /**
     * Flag that init sets from the raw value and that callers may also set directly.
     */
    public static class HideSoftPTTKey extends AccessRightsData {
        HideSoftPTTKey(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean hide_soft_ptt_button_option = false;
        @Override
        void init(int data) {
            this.hide_soft_ptt_button_option = data>0;
        }

        public boolean  canHideSoftPTTOption()
        {
            return hide_soft_ptt_button_option;
        }

        /**
         * Overwrites the decoded flag without touching the raw value; the next setValue replaces
         * this choice with the decoded one.
         */
        public void setHideSoftPTTOption(boolean hide_soft_ptt_button_option)
        {
            this.hide_soft_ptt_button_option = hide_soft_ptt_button_option;
        }

        @Override
        public String toString() {
            return "HideSoftPTTKey{" +
                    "allow_soft_ptt_button_option=" + hide_soft_ptt_button_option +
                    '}';
        }
    }

    public static class HardPttButtonMenu extends AccessRightsData {
        HardPttButtonMenu(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isHardPttButtonMenu ;
        /**
         * A positive raw value sets the flag printed by toString.
         */
        @Override
        void init(int data) {
            this.isHardPttButtonMenu = data>0;
        }

        public boolean  getHardPttButtonMenu()
        {

            return false;
        }

        @Override
        public String toString() {
            return "HardPttButtonMenu{" +
                    "HardPttButtonMenu =" + isHardPttButtonMenu +
                    '}';
        }
    }


    /**
     * Flag right read through isEnableMicrophoneUseSelected.
     */
    public static class EnableMicrophoneUseSelected extends AccessRightsData {
        EnableMicrophoneUseSelected(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isEnableMicrophoneUseSelected  = false;

        @Override
        void init(int data) {
            // Tests for nonzero rather than positive, so a negative raw value also enables it.
            this.isEnableMicrophoneUseSelected = (data != 0);
        }

        public boolean isEnableMicrophoneUseSelected()
        {

            return isEnableMicrophoneUseSelected;
        }

        @Override
        public String toString() {
            return "EnableMicrophoneUseSelected =" + this.isEnableMicrophoneUseSelected ;
        }
    }

    /**
     * Flag right read through isEnableMicrophoneMonitor; it starts false.
     */
    public static class EnableMicrophoneMonitor extends AccessRightsData {
        EnableMicrophoneMonitor(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isEnableMicrophoneMonitor   =false;

        @Override
        void init(int data) {
            // Any nonzero raw value, negative ones included, turns monitoring on.
            this.isEnableMicrophoneMonitor = (data != 0);
        }

        public boolean isEnableMicrophoneMonitor()
        {

            return isEnableMicrophoneMonitor;
        }

        @Override
        public String toString() {
            return "EnableMicrophoneMonitor =" + this.isEnableMicrophoneMonitor ;
        }
    }

    /**
     * Flag right read through isEnableMicrophoneMonitoringOnPTT.
     */
    public static class EnableMicrophoneMonitoringOnPTT extends AccessRightsData {
        EnableMicrophoneMonitoringOnPTT(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isEnableMicrophoneMonitoringOnPTT  = false;

        @Override
        void init(int data) {
            // Nonzero test, so both -1 and 1 enable it and only 0 disables it.
            this.isEnableMicrophoneMonitoringOnPTT = (data != 0);
        }

        public boolean isEnableMicrophoneMonitoringOnPTT()
        {

            return isEnableMicrophoneMonitoringOnPTT;
        }

        @Override
        public String toString() {
            return "EnableMicrophoneMonitoringOnPTT =" + this.isEnableMicrophoneMonitoringOnPTT ;
        }
    }

    /**
     * Flag right read through isEnableCallWaitpopup.
     */
    public static class EnableCallWaitPopup extends AccessRightsData {
        EnableCallWaitPopup(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isEnableCallWaitpopup  = false;

        @Override
        void init(int data) {
            // Like the microphone rights, any nonzero raw value enables it.
            this.isEnableCallWaitpopup = (data != 0);
        }

        public boolean isEnableCallWaitpopup()
        {

            return isEnableCallWaitpopup;
        }

        @Override
        public String toString() {
            return "EnableCallWaitPopup{" +
                    "isEnableCallWaitpopup=" + isEnableCallWaitpopup +
                    '}';
        }
    }

    /**
     * Flag right read through canPlayNetworkConnectionTone; only a positive raw value enables the
     * tone.
     */
    public static class PTTTones extends AccessRightsData {
        PTTTones(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isEnabled ;

        public void init( int data)
        {
            isEnabled = data>0;
        }

        public boolean  canPlayNetworkConnectionTone() {
            return isEnabled;
        }

        @Override
        public String toString() {
            return "PTTTones{" +
                    "isEnabled=" + isEnabled +
                    '}';
        }

    }

    /**
     * Flag right for a tone on press; a positive raw value sets it, and it starts false.
     */
    public static class InSessionPTTTonePress extends AccessRightsData {
        InSessionPTTTonePress(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }
        private boolean canPlayPttToneOnPress = false;

        public void init( int data)
        {
            this.canPlayPttToneOnPress = data>0;
        }

        public boolean  canPlayPttToneOnPress()
        {
            return canPlayPttToneOnPress;
        }

        @Override
        public String toString() {
            return "PTTTones{" +
                    "InSessionPTTTonePress=" + canPlayPttToneOnPress +
                    '}';
        }

    }

    /**
     * Flag right for a tone on receive; the flag has no initialiser, so it is false until init
     * runs.
     */
    public static class InSessionPTTToneReceive extends AccessRightsData {
        InSessionPTTToneReceive(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }
        private boolean canPlayPttToneOnReceive ;

        public void init( int data)
        {
            this.canPlayPttToneOnReceive = data>0;
        }
        public boolean  canPlayPttToneOnReceive()
        {
            return canPlayPttToneOnReceive;
        }

        @Override
        public String toString() {
            return "PTTTones{" +
                    "InSessionPTTToneReceive=" + canPlayPttToneOnReceive +
                    '}';
        }

    }

    /**
     * Decodes two independent presence choices from the low two bits of the raw value.
     */
    public static class Presence extends AccessRightsData {
        Presence(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean pageme ;
        private boolean dnd ;

        public boolean  canPageme()
        {
            return pageme;
        }

        public boolean  canDnd()
        {
            return dnd;
        }

        public boolean  canChangePresence()
        {
            // avoir au moins un choix compte comme une possibilité de changer d'état
            return pageme || dnd;
        }
        @Override
        public void init(int data) {

            // Bit 0 sets pageme and bit 1 sets dnd: raw 1 gives only pageme, raw 2 only dnd, raw 3
            // both, and raw 0 neither, which makes canChangePresence false.
            this.pageme = (data & 1 ) > 0;
            this.dnd = (data & 2 ) > 0;
        }

        @Override
        public String toString() {
            return "Presence{" +
                    "Capabilitiesorganization=" + pageme +
                    ", Capabilitiesgroups=" + dnd +
                    '}';
        }
    }

    /**
     * Turns a small raw level into a buffer size through a fixed table.
     */
    public static class JitterBufferAudio extends AccessRightsData{

        /**
         * Starts at 3, the same value the default branch picks, so an unset right reports 3.
         */
        private int valueBuffer = 3;
        JitterBufferAudio(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog) {

            super(stringToDisplay, maxiMumValue, defaultValue, cppRoleIndex, showInDialog);
        }

        @Override
        public void init(int data) {

            // Table: 1 gives 5, 2 gives 9, 3 gives 15, and any other value, including 0 and
            // negatives, gives 3.
            switch (data) {

                case 1:
                    valueBuffer = 5;
                    break;
                case 2:
                    valueBuffer = 9;
                    break;
                case 3:
                    valueBuffer = 15;
                    break;
                default:
                    valueBuffer = 3;
                    break;
            }
        }

        /**
         * Recomputes the size from the base raw value on each call with the same table as init and
         * writes it back into valueBuffer, so toString shows the latest result too. After
         * setValue(2) this returns 9; with a raw 7 or -1 it returns 3.
         */
        public int getJiterBufferAudioValue()
        {
            switch (getValue()) {
                case 1:
                    valueBuffer = 5;
                    break;
                case 2:
                    valueBuffer = 9;
                    break;
                case 3:
                    valueBuffer = 15;
                    break;
                default:
                    valueBuffer = 3;
                    break;
            }

            return valueBuffer;
        }

        @Override
        public String toString() {
            return "JitterBufferAudio{" +
                    "valueBuffer=" + valueBuffer +
                    '}';
        }
    }

/**
 * Decodes three broadcast scopes from the low three bits, with a separate overall check based on
 * the raw value.
 */
public static class BroadcastCapabilities extends AccessRightsData {
    BroadcastCapabilities(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
    {
        super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
    }

    private boolean capabilitiesorganization;
    private boolean capabilitiesgroups;
    private boolean capabilitiestotal;

    @Override
    public void init(int data) {

        // Bits 0, 1 and 2 map to organization, groups and total in turn, so raw 5 sets
        // organization and total but not groups.
        this.capabilitiesorganization = (data & 1 ) > 0;
        this.capabilitiesgroups = (data &2 )> 0;
        this.capabilitiestotal = (data &4) > 0;

    }

    /**
     * Checks the raw value rather than the flags, so raw 8 counts as enabled while all three flags
     * are clear, and raw -1 counts as disabled while all three flags are set.
     */
    public boolean isCapabilitiesEnabled() {
        return getValue() > 0;

    }

    public boolean isCapabilitiesgroups() {
        return capabilitiesgroups;
    }

    public boolean isCapabilitiesorganization() {
        return capabilitiesorganization;
    }

    public boolean isCapabilitiestotal() {
        return capabilitiestotal;
    }

    @Override
    public String toString() {
        return "broadCastCapabilities{" +
                "capabilitiesorganization=" + capabilitiesorganization +
                ", capabilitiesgroups=" + capabilitiesgroups +
                ", capabilitiestotal=" + capabilitiestotal +
                '}';
    }
}

    /**
     * Narrows the raw value to one of three actions.
     */
    public static class WakeupService extends AccessRightsData {
        WakeupService(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private int action = 0;

        @Override
        void init(int data) {

            // Only 1 and 2 pass through unchanged; 0, negatives and anything above 2 become 0, so
            // getAction returns 0, 1 or 2.
            if(data == 1 )
            {
                action = 1;
            }else if(data == 2)
            {
                action = 2;
            }
            else
            {
                action = 0;
            }

        }

        public int getAction() {
            return action;
        }

        @Override
        public String toString() {
            return "WakeupService{" +
                    "action=" + action +
                    '}';
        }
    }

    /**
     * Flag right read through getActiveDataInRoaming; a positive raw value sets it.
     */
    public static class ActiveDataInRoaming extends AccessRightsData {
        ActiveDataInRoaming(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isActiveDataInRoaming ;
        @Override
        void init(int data) {
            this.isActiveDataInRoaming = data>0;
        }

        public boolean getActiveDataInRoaming() {
            return isActiveDataInRoaming;
        }

        @Override
        public String toString() {
            return "ActiveDataInRoaming{" +
                    "ActiveDataInRoaming =" + isActiveDataInRoaming +
                    '}';
        }
    }

    /**
     * Flag right read through getAutoSignIn; zero or negative raw values leave it off.
     */
    public static class AutoSignIn extends AccessRightsData {
        AutoSignIn(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isAutoSignIn ;
        @Override
        void init(int data) {
            this.isAutoSignIn = data>0;
        }

        public boolean getAutoSignIn() {
            return isAutoSignIn;
        }

        @Override
        public String toString() {
            return "AutoSignIn{" +
                    "AutoSignIn =" + isAutoSignIn +
                    '}';
        }
    }

    /**
     * Flag right whose decoded value also depends on the device layout when init runs.
     */
    public static class QuickDialIsDefault extends AccessRightsData {
        QuickDialIsDefault(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isQuickDialIsDefault ;
        @Override
        void init(int data) {
            // Evaluated once per setValue: the flag is true only when data is positive and the
            // device is either not a mobile car or not wider than tall, according to JalsaNoMain
            // at that moment. If both isMobileCar and getWidthBiggerThanHeight return true, data 1
            // still gives false, and a later change in layout has no effect until setValue runs
            // again.
            this.isQuickDialIsDefault = data>0 && (!JalsaNoMain.isMobileCar() || !JalsaNoMain.getWidthBiggerThanHeight());
        }

        public boolean getisQuickDialIsDefault() {
            return isQuickDialIsDefault;
        }

        @Override
        public String toString() {
            return "QuickDialIsDefault{" +
                    "QuickDialIsDefault =" + isQuickDialIsDefault +
                    '}';
        }
    }


    /**
     * Built like SendDebugLogToServer with zero metadata and no cap, through a protected
     * no-argument constructor.
     */
    public static class SynContactsFeature extends AccessRightsData {
        protected SynContactsFeature()
        {
            super(0,0,0,0,false);
        }

        private boolean isSynContactsFeature ;
        @Override
        void init(int data) {
            // For an int, greater than or equal to 1 is the same test as greater than 0, so
            // negatives and 0 disable the feature.
            this.isSynContactsFeature = data>=1;
        }

        public boolean isSynContactsFeatureAvailable() {
            return isSynContactsFeature;
        }

        @Override
        public String toString() {
            return "SynContactsFeature{" +
                    "SynContactsFeature =" + isSynContactsFeature +
                    '}';
        }
    }

    /**
     * Flag right read through isEnableShowMap; it starts false and a positive raw value enables
     * it.
     */
    public static class EnableShowMap extends AccessRightsData {
        EnableShowMap(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isEnabled = false;
        @Override
        void init(int data) {
            this.isEnabled = data>0;
        }

        public boolean isEnableShowMap() {
            return isEnabled;
        }

        @Override
        public String toString() {
            return "EnableShowMap{" +
                    "isEnabled=" + isEnabled +
                    '}';
        }
    }

    /**
     * Flag right read through getActivateDebugLog, built with full metadata, unlike
     * SendDebugLogToServer.
     */
    public static class ActivateDebugLog extends AccessRightsData {
        ActivateDebugLog(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isActivateDebugLog ;
        @Override
        void init(int data) {
            this.isActivateDebugLog = data>0;
        }

        public boolean getActivateDebugLog() {
            return isActivateDebugLog;
        }

        @Override
        public String toString() {
            return "ActivateDebugLog{" +
                    "ActivateDebugLog =" + isActivateDebugLog +
                    '}';
        }
    }

    /**
     * Flag right read through shouldClientNeedToBeAlwaysOnTop; a positive raw value sets it.
     */
    public static class AlwaysOnTop extends AccessRightsData {
        AlwaysOnTop(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }


        private boolean isEnabled;
        void init(int data) {
            isEnabled = data>0;
        }


        public boolean  shouldClientNeedToBeAlwaysOnTop() {
            return isEnabled;
        }

        @Override
        public String toString() {
            return "AlwaysOnTop{" +
                    "isEnabled=" + isEnabled +
                    '}';
        }
    }

    /**
     * Keeps the raw value as a number rather than a flag.
     */
    public static class SessionToRepeat  extends AccessRightsData {
        SessionToRepeat(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private int sessionToRepeat = 0;
        @Override
        void init(int data) {

                // Copies the raw value unchanged, so the only bound on it is the cap that setValue
                // applies.
                sessionToRepeat = data;
        }

        public int  getSessionToRepeatType() {
            return sessionToRepeat;
        }

        @Override
        public String toString() {
            return "SessionToRepeat{" +
                    "sessionToRepeat=" + sessionToRepeat +
                    '}';
        }
    }

    /**
     * Flag right read through canSendMedia.
     */
    public static class MediaEnable extends AccessRightsData {
        MediaEnable(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isMediaEnable  = false;

        @Override
        void init(int data) {
            // Nonzero test, so a negative raw value also allows media.
            this.isMediaEnable = data != 0;
        }

        public boolean canSendMedia()
        {

            return isMediaEnable;
        }

        @Override
        public String toString() {
            return "isMediaEnable =" + this.isMediaEnable ;
        }
    }

    /**
     * Flag right whose decoded value comes from the device model rather than the raw value.
     */
    public static class AutoRecovery extends AccessRightsData {
        AutoRecovery(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean autoRecovery;
        @Override
        void init(int data) {
            // The data argument is ignored: the flag is true when the lowercased model name
            // contains rg220ex. It is still set only when init runs through setValue, so it reads
            // false before any value has been accepted.
            this.autoRecovery = Build.MODEL.toLowerCase().contains("rg220ex");
        }

        public boolean getautoRecoveryMechanism()
        {
            return autoRecovery;
        }

        @Override
        public String toString() {
            return "AutoRecovery{" +
                    "AutoRecovery =" + autoRecovery +
                    '}';
        }
    }

    /**
     * Flag right read through getAutoCheckForUpdate; a positive raw value enables it.
     */
    public static class AutoCheckForUpdate extends AccessRightsData {
        AutoCheckForUpdate(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isCheckAutomaticallyForUpdate ;
        @Override
        void init(int data) {
            this.isCheckAutomaticallyForUpdate = data>0;
        }

        public boolean getAutoCheckForUpdate() {
            return isCheckAutomaticallyForUpdate;
        }

        @Override
        public String toString() {
            return "AutoCheckForUpdate{" +
                    "AutoCheckForUpdate =" + isCheckAutomaticallyForUpdate +
                    '}';
        }
    }

    /**
     * Keeps the raw value unchanged as a number.
     */
    public static class UserPriorityInSession extends AccessRightsData {
        UserPriorityInSession(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private int user_priority_in_session = 0;
        @Override
        void init(int data) {
         // No mapping or range check beyond the cap in setValue, so the getter returns exactly the
         // accepted raw number.
         user_priority_in_session = data;

        }

        public int getUser_priority_in_session() {
            return user_priority_in_session;
        }

        @Override
        public String toString() {
            return "UserPriorityInSession{" +
                    "user_priority_in_session=" + user_priority_in_session +
                    '}';
        }
    }

    /**
     * Turns a small raw level into a group size through a fixed table.
     */
    public static class MaxGroupSize extends AccessRightsData {

        MaxGroupSize(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }
        /**
         * Starts at 0, a value init never produces, so a 0 from getSize means no value has passed
         * through setValue yet.
         */
        private int groupSize = 0;
        @Override
        void init(int data) {

            // Table: 1 gives 10, 2 gives 20, 3 gives 50, and every other value, including 0 and
            // negatives, gives 5.
            switch(data)
            {
                case 1:
                    groupSize = 10;
                    break;
                case 2:
                    groupSize = 20;
                    break;
                case 3:
                    groupSize = 50;
                    break;
                default:
                    groupSize = 5;
                    break;
            }


        }

        public int getSize() {
            return groupSize;
        }

        @Override
        public String toString() {
            return "MaxGroupSize{" +
                    "groupSize=" + groupSize +
                    '}';
        }
    }

    /**
     * Flag right read through canEditServerIP; a positive raw value allows editing.
     */
    public static class EditServerIP extends AccessRightsData {
        EditServerIP(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isEnabled  = false;
        @Override
        void init(int data) {
            this.isEnabled = data>0 ;
        }

        public boolean canEditServerIP()
        {
            return isEnabled;
        }

        @Override
        public String toString() {
            return "EditServerIP{" +
                    "isEnabled=" + isEnabled +
                    '}';
        }
    }

    /**
     * Flag right read through needToPlayRadioJoinTone; only positive raw values enable the tone.
     */
    public static class RadioChannelJoinTone extends AccessRightsData {
        RadioChannelJoinTone(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isEnabled  = false;
        @Override
        void init(int data) {
            this.isEnabled = data>0 ;
        }

        public boolean  needToPlayRadioJoinTone() {
            return isEnabled;
        }

        @Override
        public String toString() {
            return "RadioChannelJoinTone{" +
                    "isEnabled=" + isEnabled +
                    '}';
        }
    }

    /**
     * Flag right read through isManDownAllow.
     */
    public static class ManDown extends AccessRightsData {
        ManDown(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isManDownAllow  = false;
        @Override
        void init(int data) {
            // Only exactly 1 enables it; raw 2 or higher leaves it false, unlike the positive
            // tests used by most rights here.
            this.isManDownAllow = data==1 ;
        }

        public boolean  isManDownAllow() {
            return isManDownAllow;
        }

        @Override
        public String toString() {
            return "Man Down ="+isManDownAllow;
        }
    }

    /**
     * Keeps the raw value unchanged as the sensitivity number.
     */
    public static class ManDownSensitivity extends AccessRightsData {
        ManDownSensitivity(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private int sensitiveSize  = 0;
        @Override
        void init(int data) {
            this.sensitiveSize = data ;
        }

        public int  getSensitiveSize() {
            return sensitiveSize;
        }

        @Override
        @NonNull
        public String toString() {
            return "Man Down sensitiveSize ="+sensitiveSize;
        }
    }

    /**
     * Flag right read through getDisableAdHocForEmergencyGroup; a positive raw value sets it.
     */
    public static class DisableAdHocForEmergencyGroup extends AccessRightsData {
        DisableAdHocForEmergencyGroup(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isDisable  = false;
        @Override
        void init(int data) {
            this.isDisable = data>0 ;
        }

        public boolean  getDisableAdHocForEmergencyGroup() {
            return isDisable;
        }

        @Override
        public String toString() {
            return "DisableAdHocForEmergencyGroup{" +
                    "isDisable=" + isDisable +
                    '}' ;
        }
    }

    /**
     * Picks a grace time from a fixed four-entry table, indexed by the raw value.
     */
    public static class ManDownGraceTime extends AccessRightsData {
        ManDownGraceTime(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        /**
         * Holds the entry chosen from graceTimes; it starts at the first entry, so an unset right
         * reports 15000.
         */
        private int timeInSec  = 15000;
        /**
         * Raw values 0 to 3 select these entries in order.
         */
        private int[] graceTimes = {15000,30000,45000,60000};
        @Override
        void init(int data) {

            // data is used as an array index, so it must be between 0 and 3; raw 2 selects 45000.
            // Any other value throws ArrayIndexOutOfBoundsException out of setValue after value
            // has already been stored, leaving timeInSec at its previous entry.
            this.timeInSec = (graceTimes[data]);
        }

        public int  getManDownGraceTime() {
            return timeInSec;
        }

        @Override
        public String toString() {
            // Integer division by 1000, so 45000 prints as 45Sec.
            return "MD Grace Time  ="+timeInSec/1000+"Sec";
        }
    }
    /**
     * Flag right read through isEnableRecording; a positive raw value sets it.
     */
    public static class EnableRecording extends AccessRightsData {
        EnableRecording(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isEnableRecording;
        @Override
        void init(int data) {
            this.isEnableRecording = data>0 ;
        }

        public boolean  isEnableRecording() {
            return isEnableRecording;
        }

        @Override
        public String toString() {
            return "Enable Recording  ="+isEnableRecording;
        }
    }
    /**
     * Flag right for a short-press emergency alert; zero or negative raw values leave it off.
     */
    public static class SendEmergencyAlertShortPress extends AccessRightsData {
        SendEmergencyAlertShortPress(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isSendEmergencyAlertShortPress;
        @Override
        void init(int data) {
            this.isSendEmergencyAlertShortPress = data>0 ;
        }

        public boolean  getIsSendEmergecyAlertShortPress() {
            return isSendEmergencyAlertShortPress;
        }

        @Override
        public String toString() {
            return "Send Emergency Alert Short Press ="+isSendEmergencyAlertShortPress;
        }
    }
    /**
     * Flag right read through getIsEmergencyToneDurationShortPress; a positive raw value sets it.
     */
    public static class EmergencyToneDuration extends AccessRightsData {
        EmergencyToneDuration(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isEmergencyToneDurationShortPress;
        @Override
        void init(int data) {
            this.isEmergencyToneDurationShortPress = data>0 ;
        }

        public boolean  getIsEmergencyToneDurationShortPress() {
            return isEmergencyToneDurationShortPress;
        }

        @Override
        public String toString() {
            return "Emergency Tone Duration Short="+isEmergencyToneDurationShortPress;
        }
    }
    /**
     * Flag right whose getter can also be forced true by device checks.
     */
    public static class EmergencyModeRing extends AccessRightsData {
        EmergencyModeRing(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isEmergencyModeRing;
        @Override
        void init(int data) {
            this.isEmergencyModeRing = data>0 ;
        }

        /**
         * True if the decoded flag is set or if either screenless check in JalsaNoMain returns
         * true; those checks run on every call.
         */
        public boolean  getIsEmergencyModeRing() {
            return isEmergencyModeRing || JalsaNoMain.isScreenLessWithLCDDevices()
                    || JalsaNoMain.isScreenLessDevices();
        }

        @Override
        public String toString() {
            return "Emergency Mode Ring ="+isEmergencyModeRing ;
        }
    }
    /**
     * Flag right read through getIsMuteEmergencyIncomingPttTone; a positive raw value mutes the
     * tone.
     */
    public static class MuteEmergencyIncomingPttTone extends AccessRightsData {
        MuteEmergencyIncomingPttTone(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isMuteEmergencyIncomingPttTone;
        @Override
        void init(int data) {
            this.isMuteEmergencyIncomingPttTone = data>0 ;
        }

        public boolean  getIsMuteEmergencyIncomingPttTone() {
            return isMuteEmergencyIncomingPttTone;
        }

        @Override
        public String toString() {
            return "Mute Emergency Incoming Ptt Tone ="+isMuteEmergencyIncomingPttTone;
        }
    }
    /**
     * Flag right read through getisDisableIncomingEmergencySound; a positive raw value sets it.
     */
    public static class DisableIncomingEmergencySound extends AccessRightsData {
        DisableIncomingEmergencySound(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private  boolean isDisableIncomingEmergencySound;
        @Override
        void init(int data) {
            this.isDisableIncomingEmergencySound = data>0 ;
        }

        public boolean  getisDisableIncomingEmergencySound() {
            return isDisableIncomingEmergencySound;
        }

        @Override
        public String toString() {
            return "Disable Incoming Emergency Sound ="+isDisableIncomingEmergencySound;
        }
    }

    /**
     * Flag right read through canDisableLocationTracking; it starts false.
     */
    public static class Location extends AccessRightsData {
        Location(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean  disableLocationTracking = false;
        @Override
        void init(int data) {
            this.disableLocationTracking = data>0;
        }

        public boolean canDisableLocationTracking()
        {
            return disableLocationTracking;
        }

        @Override
        public String toString() {
            return "Location{" +
                    "disableLocationTracking=" + disableLocationTracking +
                    '}';
        }

    }

    /**
     * Flag right read through isEnableViewGroupMembers.
     */
    public static class EnableViewGroupMembers extends AccessRightsData {
        EnableViewGroupMembers(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        /**
         * Starts true, unlike the other flags here, so viewing is allowed until setValue stores 0.
         */
        private boolean isEnableViewGroupMembers = true;
        @Override
        void init(int data) {
            this.isEnableViewGroupMembers = data != 0;
        }

        public boolean isEnableViewGroupMembers() {
            return isEnableViewGroupMembers;
        }

        @Override
        public String toString() {
            return "EnableViewGroupMembers =" + this.isEnableViewGroupMembers;
        }
    }

    /**
     * Flag right read through isEnableEditGroups; it starts false.
     */
    public static class EnableEditGroups extends AccessRightsData {
        EnableEditGroups(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isEnableEditGroups = false;
        @Override
        void init(int data) {
            // Nonzero test, so a negative raw value also enables editing.
            this.isEnableEditGroups = data != 0 ;
        }

        public boolean isEnableEditGroups() {
            return isEnableEditGroups;
        }

        @Override
        public String toString() {
            return "EnableEditGroups =" + this.isEnableEditGroups;
        }
    }

    /**
     * Flag right read through canVibrateOnGroup; any nonzero raw value enables it.
     */
    public static class VibrateOnGroup extends AccessRightsData {
        VibrateOnGroup(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean canVibrateOnGroup = false;
        @Override
        void init(int data) {
            this.canVibrateOnGroup = data != 0 ;
        }

        public boolean canVibrateOnGroup() {
            return canVibrateOnGroup;
        }

        @Override
        public String toString() {
            return "canVibrateOnGroup =" + this.canVibrateOnGroup ;
        }
    }

    /**
     * Keeps the raw value unchanged as the boost number returned by getSpeakerBoostValue.
     */
    public static class SpeakerBoost extends AccessRightsData {
        SpeakerBoost(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private int valueLocal = 0;
        @Override
        void init(int data) {
            this.valueLocal =data ;
        }

        public int getSpeakerBoostValue() {
            return  valueLocal;
        }

        @Override
        public String toString() {
            return "SpeakerBoost{" +
                    "valueLocal=" + valueLocal +
                    '}';
        }
    }

    /**
     * Decodes log-off and exit permissions from the low bits and adds an exit override that
     * callers set separately.
     */
    public static class LogOffAndExit extends AccessRightsData {
        LogOffAndExit(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean canLogOff = false;
        private boolean canExit = false;
        /**
         * Set only by setExit and never by init, so it survives later setValue calls.
         */
        private boolean canForceExit = false;

        @Override
        void init(int data) {

            // Mask 3 tests bits 0 and 1, and mask 2 tests bit 1 only. So raw 1 allows log off
            // only, raw 2 or 3 allows both, and raw 0 allows neither.
            this.canLogOff = (data & 3) >0;
            this.canExit = (data & 2) >0;

        }

        /**
         * Either the decoded exit bit or the forced flag allows exit, so raw 1 together with
         * setExit(true) allows both log off and exit.
         */
        public boolean canExit() {
            return canExit || canForceExit;
        }

        public void setExit(boolean canForceExit) {
            this.canForceExit = canForceExit;
        }

        public boolean canLogOff()
        {
            return canLogOff;
        }

        @Override
        public String toString() {
            return "LogOffAndExit{" +
                    "canLogOff=" + canLogOff +
                    ", canExit=" + canExit +
                    '}';
        }
    }

    /**
     * Flag right read through canModifyAddressBook; a positive raw value allows changes.
     */
    public static class PABManage extends AccessRightsData {
        PABManage(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isEnabled= false;
        @Override
        void init(int data) {
            this.isEnabled = data > 0;
        }

        public boolean  canModifyAddressBook()
        {

            return isEnabled;
        }

        @Override
        public String toString() {
            return "PABManage{" +
                    "isEnabled=" + isEnabled +
                    '}';
        }

    }

    /**
     * Flag right read through canModifySpeakerState; a positive raw value allows it.
     */
    public static class Speaker_Turn_On_Off extends AccessRightsData {
        Speaker_Turn_On_Off(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean isEnabled  = false;
        @Override
        void init(int data) {
            this.isEnabled = (data > 0);
        }

        public boolean canModifySpeakerState()
        {

            return isEnabled;
        }

        @Override
        public String toString() {
            return "Speaker_Turn_On_Off{" +
                    "isEnabled=" + isEnabled +
                    '}';
        }
    }

    /**
     * Decodes the raw value into two mutually exclusive keep-alive modes.
     */
    public static class Connectivity extends AccessRightsData {
        Connectivity(int stringToDisplay, int maxiMumValue, int defaultValue, int cppRoleIndex, boolean showInDialog)
        {
            super(stringToDisplay,maxiMumValue,defaultValue,cppRoleIndex,showInDialog);
        }

        private boolean TCP_KA_Only_In_Wifi  = false;
        private boolean TCP_KA_In_All_Networks  = false;
        @Override
        void init(int data) {
            // Exact matches: 0 selects the Wi-Fi-only mode, 1 selects all networks, and any other
            // value clears both, so at most one is true. Both fields start false, so neither mode
            // is reported before setValue runs.
            this.TCP_KA_Only_In_Wifi = (data == 0);
            this.TCP_KA_In_All_Networks = (data == 1);
        }

        public boolean need_To_Send_TCP_KA_In_All_Networks()
        {

            return TCP_KA_In_All_Networks;
        }

        public boolean need_To_Send_TCP_KA_Only_In_Wifi()
        {

            return TCP_KA_Only_In_Wifi;
        }

        @Override
        public String toString() {
            return "Connectivity{" +
                    "TCP_KA_Only_In_Wifi=" + TCP_KA_Only_In_Wifi +
                    ", TCP_KA_In_All_Networks=" + TCP_KA_In_All_Networks +
                    '}';
        }
    }

}
