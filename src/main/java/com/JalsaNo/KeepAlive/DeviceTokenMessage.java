package com.JalsaNo.KeepAlive;

import com.google.gson.Gson;

/**
 * The registration the keep-alive server gets when it asks for the device token: the push token
 * with the app and device it belongs to. It goes on the wire as one JSON object, e.g.
 * {"optcode":"tikp","token":"...","isDebug":true,"pushService":0,"packageName":"...",
 * "osName":"Android","deviceModel":"...","osVersion":"34"}; a null token is left out.
 */
public class DeviceTokenMessage {

    private final String optcode;
    private final String token;
    private final boolean isDebug;
    private final int pushService;
    private final String packageName;
    private final String osName;
    private final String deviceModel;
    private final String osVersion;

    public DeviceTokenMessage(String optcode, String token, boolean isDebug, int pushService, String packageName,
                              String osName, String deviceModel, String osVersion) {
        this.optcode = optcode;
        this.token = token;
        this.isDebug = isDebug;
        this.pushService = pushService;
        this.packageName = packageName;
        this.osName = osName;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
