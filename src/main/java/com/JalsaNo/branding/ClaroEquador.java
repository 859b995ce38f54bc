package com.JalsaNo.branding;

/** Brand of the claroEquador flavour: the general settings. */
public class ClaroEquador extends GeneralAvailability {
}
