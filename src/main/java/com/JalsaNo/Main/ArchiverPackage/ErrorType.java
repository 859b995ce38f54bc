package com.JalsaNo.Main.ArchiverPackage;

/**
 * Kinds of archiver failure that ArchiverVM publishes through its error LiveData.
 */
public enum ErrorType {
    CLIENT_INFO_ERROR,
    IM_MESSAGES,
    AUTHORIZE_ERROR
}
