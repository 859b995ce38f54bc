/*
 * Holds a description of this app and device: opt code, package, debug flag, push service, OS
 * name, OS version and model. createAppInfo fills it from constants and android.os.Build, and the
 * final getters read it back. Nothing in the class changes a field after construction.
 */
package com.JalsaNo.KeepAlive.Entity;

import android.content.Context;
import android.os.Build;

import com.JalsaNo.Main.BuildConfig;

import org.jetbrains.annotations.NotNull;

public class AppInfo {
    @NotNull
    private String  optcode;
    @NotNull
    private String  packageName;
    private boolean isDebug;
    private int pushService;
    @NotNull
    private String  osName;
    @NotNull
    private String  osVersion;
    @NotNull
    private String  deviceModel;

    /**
     * Every field is assigned only here; the class has no setters.
     */
    public AppInfo(@NotNull String optcode, @NotNull String packageName, boolean isDebug, int pushService, @NotNull String osName, @NotNull String osVersion, @NotNull String deviceModel) {
        this.optcode = optcode;
        this.packageName = packageName;
        this.isDebug = isDebug;
        this.pushService = pushService;
        this.osName = osName;
        this.osVersion = osVersion;
        this.deviceModel = deviceModel;
    }

    public static AppInfo createAppInfo(@NotNull Context context) {
        // Every instance from this factory has isDebug true, pushService 0 and osName Android.
        // osVersion is the SDK level as text, so 33 becomes "33".
        boolean debug = true;
        // deviceModel joins manufacturer, model and release as "maker model, release". For
        // example, maker M, model X1 and release 13 give "M X1, 13".
        AppInfo appInfo = new AppInfo(
                "tikp"
                , BuildConfig.APPLICATION_ID,
                debug,
                0,
                "Android",
                String.valueOf(Build.VERSION.SDK_INT),
                Build.MANUFACTURER + " " + Build.MODEL + ", " + Build.VERSION.RELEASE);
        return appInfo;
    }

    @NotNull
    public final String getDeviceModel() {
        return this.deviceModel;
    }

    @NotNull
    public final String getOptcode() {
        return this.optcode;
    }

    @NotNull
    public final String getOsName() {
        return this.osName;
    }

    @NotNull
    public final String getOsVersion() {
        return this.osVersion;
    }

    @NotNull
    public final String getPackageName() {
        return this.packageName;
    }

    public final int getPushService() {
        return this.pushService;
    }

    public final boolean isDebug() {
        return this.isDebug;
    }
}
