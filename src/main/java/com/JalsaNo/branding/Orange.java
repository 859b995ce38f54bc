package com.JalsaNo.branding;

/**
 * Orange operator brand: the general settings. Being an Orange build (tested with instanceof)
 * changes network-loss detection, the roaming check and the position age rules.
 */
public class Orange extends GeneralAvailability {
}
