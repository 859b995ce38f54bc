package com.JalsaNo.Main.ArchiverPackage;

/**
 * Remote actions that ArchiverVM.startArchiver runs against the archiver. Each action is a key of
 * the map handed to startArchiver, with its parameters as the JSON value.
 */
public class ERemoteActions {

    public enum ERemoteActionType {
        /** client info, branding image, kiosk application list and, when licensed, IM history */
        ALL_DATA,
        BRANDING_CLIENT_IMAGE,
        BRANDING_INFO,
        BRANDING_ANDROID_VERSION,
        BRANDING_APPLICATION_LIST,
        GET_MEDIA,
        UPLOAD_MEDIA,
        DELETE_IM
    }
}
