/*
 * Builds the Brand once from the build flavour name and hands that same object to every later
 * caller; the method is synchronized so two threads calling at the same time can't each build a
 * brand.
 */
package com.JalsaNo.branding;

import com.JalsaNo.Main.BuildConfig;

/** The brand of this build's flavour, made once. */
public class BrandingManager {
    private static Brand branding;

    public static synchronized Brand getBranding() {
        if (branding == null) {
            switch (BuildConfig.FLAVOR) {
                case "claroColombia": branding = new ClaroColombia(); break;
                case "claroEquador": branding = new ClaroEquador(); break;
                case "partner": branding = new Partner(); break;
                case "teamVOX": branding = new TeamVOX(); break;
                // Any flavour name not listed above gets the general settings.
                default: branding = new GeneralAvailability();
            }
        }
        return branding;
    }
}
