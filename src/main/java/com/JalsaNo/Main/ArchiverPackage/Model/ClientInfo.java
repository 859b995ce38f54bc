package com.JalsaNo.Main.ArchiverPackage.Model;

/**
 * Gson model of the archiver's /getClientInfo answer: the organisation's branding (name, colours,
 * which parts the server overrides), the latest Android version, the PTT server FQDN, and the
 * PTT-block and settings-open times.
 */
public class ClientInfo {
    public String name;
    public String color;
    public String sec_color;
    public String last_updated;
    public boolean override_branding_name;
    public boolean override_branding_color1;
    public boolean override_branding_color2;
    public boolean override_branding_image;
    public String latest_android_version;
    public String fqdn;
    public long end_block_time;
    public long open_settings_time;

    /** Primary colour, "" when the server sends none. */
    public String getColor() {
        return color == null ? "" : color;
    }

    /** Secondary colour, "" when the server sends none. */
    public String getSec_color() {
        return sec_color == null ? "" : sec_color;
    }

    /** Organisation name, "" when the server sends none. */
    public String getName() {
        return name == null ? "" : name;
    }

    public String getLast_updated() {
        return last_updated == null ? "" : last_updated;
    }
}
