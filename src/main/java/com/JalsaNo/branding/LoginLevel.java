package com.JalsaNo.branding;

/** How a brand signs in at start. */
public enum LoginLevel {
    AUTOMATIC_LOGIN
}
