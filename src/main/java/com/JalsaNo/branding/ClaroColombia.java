package com.JalsaNo.branding;

/** Brand of the claroColombia flavour: the general settings. */
public class ClaroColombia extends GeneralAvailability {
}
