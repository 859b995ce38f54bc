package com.JalsaNo.Main;

/**
 * What SelfRegistration needs from the main screen: the SMS inbox, the phone-number format,
 * the update offer and the fall-back sign-in dialog.
 */
public interface Intermediate {
    /**
     * The time of the newest SMS in the inbox, in milliseconds.
     */
    long getLatestSMSTime();

    void showRetryMessage();

    /**
     * The code found in the newest SMS from smsSource, or an empty string when none is there.
     */
    String readInboxSMS(String smsSource);

    /**
     * Keeps reading the inbox for an SMS from smsSource until stopPooling.
     */
    void startPooling(String smsSource);

    void stopPooling();

    /**
     * The number in the form the registration service takes, or null when it is not valid.
     */
    String normalizePhoneNumber(String phoneNumber);

    void updateAvailable(boolean highPriority, boolean mandatory, String latestVersion, String versionDetails, String deliveryUrl);

    void showSignInDialog();
}
