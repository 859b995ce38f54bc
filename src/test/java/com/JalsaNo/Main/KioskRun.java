package com.JalsaNo.Main;

import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** The phone around the kiosk: the applications installed, and the one in front. */
final class KioskRun {
    /** Installs launchable applications, "package=Label" each. */
    static void install(String... apps) {
        for (String app : apps) {
            String pkg = app.substring(0, app.indexOf('=')), label = app.substring(app.indexOf('=') + 1);
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            android.content.pm.ActivityInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
            info.nonLocalizedLabel = label;
            info.applicationInfo.nonLocalizedLabel = label;
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            launcher.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
        }
    }

    /** The application the user has in front now, as usage statistics report it. */
    static void inFront(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_YEARLY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(now - 60_000).setLastTimeStamp(now).setLastTimeUsed(now).build());
    }
}
