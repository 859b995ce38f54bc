package com.JalsaNo.branding;

/**
 * Telcel operator brand: the general settings. Being a Telcel build (tested with instanceof)
 * turns quick dial off.
 */
public class Telcel extends GeneralAvailability {
}
