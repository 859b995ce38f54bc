package com.JalsaNo.kiosk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.JalsaNo.Util.Log;

/**
 * Kiosk launcher checks: whether this application is the device's default home screen, and
 * bringing its home screen back to the front.
 */
public class KioskManager {
    private final Context context;

    public KioskManager(Context context) {
        this.context = context;
    }

    public KioskManager getKioskManager() {
        return this;
    }

    /**
     * True when the HOME intent resolves to an activity of this package by default.
     */
    public boolean isMyLauncherDefault() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null || resolveInfo.activityInfo == null)
            return false;
        return context.getPackageName().equals(resolveInfo.activityInfo.packageName);
    }

    /**
     * Opens this application's home activity, raising the existing one when it runs.
     */
    public void openOurHomeApplication(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("PTT", getClass().getSimpleName() + " no home activity in " + context.getPackageName());
        }
    }
}
