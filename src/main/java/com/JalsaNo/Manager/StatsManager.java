package com.JalsaNo.Manager;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.Main.ArchiverPackage.Model.ApplicationInformation;
import com.JalsaNo.Main.MTService;
import com.JalsaNo.Main.JalsaNoMain;
import com.JalsaNo.Main.R;
import com.JalsaNo.Security.Crypt;
import com.JalsaNo.Util.Log;
import com.JalsaNo.kiosk.KioskManager;
import com.JalsaNo.kiosk.manager.AppManager;
import com.JalsaNo.kiosk.model.App;
import com.JalsaNo.kiosk.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsManager {


    private Context context;
    private StatsManager statsManager;
    /**
     * The static fields below are shared by all instances, so alert state carries over when a new
     * StatsManager is created.
     */
    private ArrayList<String> appListener = new ArrayList<>();
    private ArrayList<App> allApps = new ArrayList<>();
    ArrayList<ApplicationInformation.AppList> jsonAppLists = new ArrayList<>();
    private static ApplicationInformation.AppList appList;
    private static String appAlert;
    public static boolean hasListner;
    private static boolean needToSendUsageStatFixed;
    private static boolean homeLauncherPermission;
    private static boolean drawerPermission;
    public static long lastListnerTime;
    public static long lastListnerFixTime;
    public static long lastPermissionFixTime;
    public static long lastPermissionLostTime;
    private ArrayList<ApplicationInformation.AppList> appLists;
    /**
     * Minimum gap of 5000 ms between two alerts of the same kind. It is compared against
     * SystemClock.elapsedRealtime(), so changes to the wall clock do not shorten or stretch it.
     */
    public static final long CONST_TIMER_TO_AVOID_ABUSE = 5 * 1000;
    private ArrayList<App> appsFilter;


    public StatsManager(Context ctx) {
        this.context = ctx;

    }

    /**
     * Double-checked on the class lock. The cached instance is per StatsManager object, and it is
     * a second StatsManager built on the same context.
     */
    public StatsManager getStatsManager() {
        if (statsManager == null) {
            synchronized (StatsManager.class) {
                if (statsManager == null)
                    init(context);
            }
        }
        return statsManager;
    }

    /**
     * A failure is only printed, which leaves statsManager null for getStatsManager to return.
     */
    public void init(Context ctx) {

        try {
            statsManager = new StatsManager(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Returns the raw AppOps mode. Callers treat anything but MODE_ALLOWED as not granted.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private int checkStaticsPermision() {
        AppOpsManager appOps = (AppOpsManager)
                context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
    }

    /**
     * True if any task rooted in this package has a top activity whose toString differs from
     * ApplicationInformation's simple name.
     */
    public boolean isRunning(Context ctx) {
        ActivityManager activityManager = (ActivityManager)
                ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        String className = ApplicationInformation.class.getSimpleName();
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName()))
                if (!className.equals(task.topActivity.toString()))
                    return true;
        }

        return false;
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void checkingOnPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (JalsaNoMain.isDeviceHomeLock() == true) {
                if (MTService.theInst != null && MTService.isCoreSigninSuccess) {
                    // Check drawer overlay permission
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(context.getApplicationContext())) {
                            // drawerPermission is true while the overlay permission is missing and
                            // the loss alert (10) has gone out. When the permission returns, 11 is
                            // sent and the flag is cleared, so each transition is reported once.
                            if (drawerPermission) {
                                // lastPermissionFixTime and lastPermissionLostTime are shared by
                                // all three checks. A throttled return here also skips the later
                                // checks for this call. The flag is left unchanged, so the next
                                // call retries the same transition.
                                if (SystemClock.elapsedRealtime() - lastPermissionFixTime < CONST_TIMER_TO_AVOID_ABUSE) {
                                    Log.d("PTT", StatsManager.class.getSimpleName() + " IGNORE too frequency");
                                    return;
                                }
                                lastPermissionFixTime = SystemClock.elapsedRealtime();
                                MTService.sendSOSData(11, context.getString(R.string.alert_drawer_permission));
                                drawerPermission = false;
                            }
                        } else {
                            if (!drawerPermission) {
                                if (SystemClock.elapsedRealtime() - lastPermissionLostTime < CONST_TIMER_TO_AVOID_ABUSE) {
                                    Log.d("PTT", StatsManager.class.getSimpleName() + " IGNORE too frequency");
                                    return;
                                }
                                lastPermissionLostTime = SystemClock.elapsedRealtime();
                                MTService.sendSOSData(10, context.getString(R.string.alert_drawer_permission));
                                drawerPermission = true;
                            }
                        }
                    }

                    // Check USAGE_STATISTICS Permission
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (MTService.theInst != null && MTService.isCoreSigninSuccess) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && checkStaticsPermision() != AppOpsManager.MODE_ALLOWED) {
                                // needToSendUsageStatFixed is true while usage access is not
                                // MODE_ALLOWED and the loss alert (10) has been sent.
                                if (!needToSendUsageStatFixed) {
                                    if (SystemClock.elapsedRealtime() - lastPermissionLostTime < CONST_TIMER_TO_AVOID_ABUSE) {
                                        Log.d("PTT", StatsManager.class.getSimpleName() + " IGNORE too frequency");
                                        return;
                                    }
                                    lastPermissionLostTime = SystemClock.elapsedRealtime();
                                    MTService.sendSOSData(10, context.getString(R.string.alert_usage_stats_permission));
                                    needToSendUsageStatFixed = true;
                                }
                            } else {
                                if (needToSendUsageStatFixed) {
                                    if (SystemClock.elapsedRealtime() - lastPermissionFixTime < CONST_TIMER_TO_AVOID_ABUSE) {
                                        Log.d("PTT", StatsManager.class.getSimpleName() + " IGNORE too frequency");
                                        return;
                                    }
                                    lastPermissionFixTime = SystemClock.elapsedRealtime();
                                    MTService.sendSOSData(11, context.getString(R.string.alert_usage_stats_permission));

                                    needToSendUsageStatFixed = false;
                                }

                            }
                        }
                    }


                    //Check for Home launcher permission
                    KioskManager theAlertCenter = new KioskManager(context);
                    if (theAlertCenter.getKioskManager().isMyLauncherDefault()) {
                        // homeLauncherPermission is true while this app is not the default
                        // launcher and the loss alert (10) has been sent.
                        if (homeLauncherPermission && MTService.theInst != null && MTService.isCoreSigninSuccess) {
                            if (SystemClock.elapsedRealtime() - lastPermissionFixTime < CONST_TIMER_TO_AVOID_ABUSE) {
                                Log.d("PTT", StatsManager.class.getSimpleName() + " IGNORE too frequency");
                                return;
                            }
                            lastPermissionFixTime = SystemClock.elapsedRealtime();
                            MTService.sendSOSData(11, context.getString(R.string.alert_default_launcher_permission));
                            homeLauncherPermission = false;
                        }
                    } else {
                        if (!homeLauncherPermission && MTService.theInst != null && MTService.isCoreSigninSuccess) {
                            if (SystemClock.elapsedRealtime() - lastPermissionLostTime < CONST_TIMER_TO_AVOID_ABUSE) {
                                Log.d("PTT", StatsManager.class.getSimpleName() + " IGNORE too frequency");
                                return;
                            }
                            lastPermissionLostTime = SystemClock.elapsedRealtime();
                            MTService.sendSOSData(10, context.getString(R.string.alert_default_launcher_permission));
                            homeLauncherPermission = true;
                        }
                    }
                }

            }

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public String getCurentApp() {
        // Stays "" when the query yields nothing.
        String currentApp = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // The window is the last 1000 * 1000 = 1,000,000 ms, about 16.7 minutes. The product
            // fits in an int.
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, time - 1000 * 1000, time);
            if (appList != null && appList.size() > 0) {
                // Keyed by getLastTimeUsed, so the last key is the most recently used package.
                // When two entries share a timestamp, the one later in the list replaces the
                // earlier.
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                for (UsageStats usageStats : appList) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (!mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
        }
        return currentApp;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void checkKioskApplicationList() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager allUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long currentTimeStatReportTimeInterval = System.currentTimeMillis();
            List<UsageStats> stats = allUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, currentTimeStatReportTimeInterval - 1000 * 1000, currentTimeStatReportTimeInterval);
            if (stats != null && stats.size() > 0) {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                for (UsageStats usageStats : stats) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (!mySortedMap.isEmpty()) {
                    String currentApplication = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                    if (currentApplication.equalsIgnoreCase(context.getPackageName())) {
                        // Current Application is My Application so Do Nothing

                    } else {
                        KioskManager agentCenterHandle = new KioskManager(context);
                        Tool tool = new Tool(context);
                        List<ApplicationInformation.AppList> itoAppLists = AppManager.getInstance(context).getApplicationListFromITO();
                        if (itoAppLists.isEmpty()) {
                            if (appsFilter == null) {
                                // The local allow-list is read only while appsFilter is still
                                // null. Once built, it is kept for the life of this instance.
                                String path = context.getFilesDir() + "/kiosk_scure.json";
                                File file = new File(path);
                                if (file.exists()) {
                                    Crypt c = new Crypt();
                                    String mListApplication = c.getDecrypt(this.context);

                                    appLists = setAppListFromJSON(mListApplication);

                                    appsFilter = filterApplication(appLists);
                                }
                            }
                            // No allow-list could be built, so every foreign app except Settings
                            // counts as disallowed. The app is pushed out before the throttle
                            // check, so it is removed even when the alert itself is throttled.
                            if (appsFilter == null && !currentApplication.toLowerCase().equalsIgnoreCase("com.android.settings") && hasListner == false) {
                                appListener.add(currentApplication);
                                Log.d("PTT", "current app for Application Empty list " + currentApplication);
                                needToHandleWithRestriceArea(agentCenterHandle, currentApplication);
                                appAlert = currentApplication;
                                if (SystemClock.elapsedRealtime() - lastListnerTime < CONST_TIMER_TO_AVOID_ABUSE) {
                                    Log.d("PTT", StatsManager.class.getSimpleName() + " IGNORE too frequency");
                                    return;
                                }
                                Tool.makeToastOnlyOnce(context, context.getString(R.string.toast_no_application_is_allow), Toast.LENGTH_SHORT);
                                MTService.sendSOSData(8, currentApplication);
                                lastListnerTime = SystemClock.elapsedRealtime();
                                // hasListner blocks further alerts (8) until the delayed runnable
                                // in needToHandleWithRestriceArea sends 9 and clears it.
                                hasListner = true;
                                return;
                            }

                            if (JalsaNoMain.enableSetting == true && currentApplication.equalsIgnoreCase("com.android.settings")) {
                                return;
                            }
                            // With enableSetting on, every app is allowed once the empty
                            // allow-list case above has been handled.
                            if (JalsaNoMain.enableSetting == true) {
                                return;
                            }
                            if (!currentApplication.equals("android") &&
                                    JalsaNoMain.enableSetting == false &&
                                    !currentApplication.equalsIgnoreCase("com.android.settings") &&
                                    hasListner == false) {
                                // Matching is case-insensitive. An app found in the local list is
                                // allowed.
                                for (int i = 0; i < appLists.size(); ++i) {
                                    if (appLists.get(i).packageName.toLowerCase().equalsIgnoreCase(currentApplication.toLowerCase())) {
                                        return;
                                    }
                                }
                                if (SystemClock.elapsedRealtime() - lastListnerTime < CONST_TIMER_TO_AVOID_ABUSE) {
                                    return;
                                }
                                lastListnerTime = SystemClock.elapsedRealtime();
                                MTService.sendSOSData(8, currentApplication);


                                Log.d("PTT", "current app for Application for Locale " + currentApplication);
                                appListener.add(currentApplication);
                                Tool.makeToastOnlyOnce(context, context.getString(R.string.toast_no_application_is_allow), Toast.LENGTH_SHORT);
                                appAlert = currentApplication;
                                hasListner = true;
                                needToHandleWithRestriceArea(agentCenterHandle, currentApplication);
                                return;
                            }
                            if (appLists != null) {

                                for (int i = 0; i < appLists.size(); ++i) {
                                    if (appLists.get(i).packageName.toLowerCase().equalsIgnoreCase(currentApplication.toLowerCase())) {
                                        Log.d("PTT", getClass() + " application in the local 2nd list ignore");
                                        return;
                                    }
                                }
                            }
                        }
                        //Check against ITO Feed
                        for (int i = 0; i < itoAppLists.size(); ++i) {
                            if (itoAppLists.get(i).packageName.toLowerCase().equalsIgnoreCase(currentApplication.toLowerCase())) {
                                Log.d("PTT", getClass() + " application in the list ignore");

                                return;
                            }
                        }
                        // Unlike the local-list path, Settings is not exempt here.
                        if (!currentApplication.equals("android") &&
                                JalsaNoMain.enableSetting == false &&
                                hasListner == false) {
                            if (SystemClock.elapsedRealtime() - lastListnerTime < CONST_TIMER_TO_AVOID_ABUSE) {
                                return;
                            }
                            lastListnerTime = SystemClock.elapsedRealtime();
                            MTService.sendSOSData(8, currentApplication);
                            appListener.add(currentApplication);
                            appAlert = currentApplication;
                            Log.d("PTT", getClass() + " current app for Application ITO " + currentApplication);
                            hasListner = true;
                            needToHandleWithRestriceArea(agentCenterHandle, currentApplication);
                            Tool.makeToastOnlyOnce(context, context.getString(R.string.toast_no_application_is_allow), Toast.LENGTH_SHORT);
                        }

                        return;
                    }
                }
            } else {

                // Reached when the usage query returned nothing. Without a foreground package to
                // compare, other apps are locked unconditionally.
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                if (runningProcesses != null) {
                    ActivityManager.RunningAppProcessInfo foregroundProcess = runningProcesses.get(0);
                    String foregroundProcessName = foregroundProcess.processName;
                }

                JalsaNoMain.getInstance().lockOtherApplicationByForce();
            }
        }

    }


    /**
     * Returns null when no app from getNonFilteredApps appears in jsonAppLists. The caller treats
     * null as an empty allow-list. Package names are compared lower-cased.
     */
    private ArrayList<App> filterApplication(List<ApplicationInformation.AppList> jsonAppLists) {
        Log.d("PTT", "filterApplication " + jsonAppLists);
        List<App> apps = new ArrayList<>();
        if (apps.isEmpty()) {
            apps = AppManager.getInstance(context).getNonFilteredApps();
        }

        for (int i = 0; i < apps.size(); i++) {
            boolean found = false;
            for (ApplicationInformation.AppList appList : jsonAppLists) {
                if (apps.get(i)._packageName.toLowerCase().equals(appList.packageName.toLowerCase())) {
                    found = true;
                    break;
                }
            }
            if (found) {
                // allApps is a field, so matches from earlier calls remain in it.
                allApps.add(apps.get(i));

                return allApps;
            }
        }


        return null;
    }


    /**
     * Brings this app back to the front, then 2 s later sends 9 and drops the app from
     * appListener.
     */
    private void needToHandleWithRestriceArea(final KioskManager agentCenterHandle, final String currentApp) {

        if (agentCenterHandle.getKioskManager().isMyLauncherDefault()) {
            if (TextUtils.isEmpty(appAlert)) {
                appAlert = currentApp;
            }
            agentCenterHandle.getKioskManager().openOurHomeApplication(context);
            MTService.isMainTabsUIAlive = true;
            MTService.isMainTabsUIShown = true;
            JalsaNoMain.getInstance().lockOtherApplicationByForce();

            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one. The 2000 ms delay gives the home screen time to come up before
            // 9 is sent.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If this throttle returns early, hasListner stays true. New violations are
                    // then not alerted until a later run clears it.
                    if (SystemClock.elapsedRealtime() - lastListnerFixTime < CONST_TIMER_TO_AVOID_ABUSE) {
                        return;
                    }
                    lastListnerFixTime = SystemClock.elapsedRealtime();
                    if (hasListner == true) {
                        hasListner = false;

                    }

                    // appAlert is static and is read when the runnable runs, not when it is
                    // posted, so a later violation within the 2 s can change it.
                    MTService.sendSOSData(9, appAlert);
                    if (!appAlert.equalsIgnoreCase(currentApp)) {
                        MTService.sendSOSData(9, currentApp);
                        removeFromList(currentApp);
                    }
                    removeFromList(appAlert);

                }
            }, 2000);
            Log.d("PTT", "isMyLauncherDefault current app " + currentApp + " lister was fixed by this application" + appAlert);
        } else {
            MTService.handleWithStartActivityForKiosk();

            Intent startMainAppIntent = new Intent();
            startMainAppIntent.setClass(JalsaNoApplication.Companion.getAppContext(), JalsaNoMain.class);
            // FLAG_ACTIVITY_NEW_TASK is required when this.context is not an Activity.
            // REORDER_TO_FRONT brings an existing JalsaNoMain forward instead of stacking a
            // new one.
            startMainAppIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(startMainAppIntent);

            MTService.isMainTabsUIAlive = true;
            MTService.isMainTabsUIShown = true;
            JalsaNoMain.getInstance().lockOtherApplicationByForce();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SystemClock.elapsedRealtime() - lastListnerFixTime < CONST_TIMER_TO_AVOID_ABUSE) {
                        return;
                    }
                    lastListnerFixTime = SystemClock.elapsedRealtime();
                    if (!appAlert.equalsIgnoreCase(currentApp)) {
                        if (hasListner == true) {
                            MTService.sendSOSData(9, currentApp);
                            hasListner = false;
                        }
                        removeFromList(currentApp);
                    } else {
                        removeFromList(appAlert);

                        if (hasListner == true) {
                            MTService.sendSOSData(9, appAlert);
                            hasListner = false;
                        }
                    }
                }
            }, 2000);

            // Set after posting, so the runnable compares currentApp with this value unless
            // another call changes appAlert within the 2 s.
            appAlert = currentApp;
            Log.d("PTT", "isNotMyLauncherDefault current app " + currentApp + " lister was fixed by this application" + appAlert);
        }
    }

    /**
     * Removes every entry equal to currentApp, compared case-sensitively. Null or empty input is
     * ignored.
     */
    private void removeFromList(String currentApp) {
        if (TextUtils.isEmpty(currentApp)) {
            return;
        }


        Iterator e = appListener.iterator();

        while (e.hasNext()) {
            if (((String) e.next()).equals(currentApp)) {
                e.remove();
            }
        }
    }


    /**
     * Appends to the jsonAppLists field without clearing it, so repeated calls accumulate entries.
     * The returned list is that field itself.
     */
    public ArrayList<ApplicationInformation.AppList> setAppListFromJSON(String jsonLocalePackagesList) {

        try {
            JSONArray jsonarray = new JSONArray(jsonLocalePackagesList);
            for (int i = 0; i < jsonarray.length(); i++) {
                // Each object needs string fields name, packageName and versionName. A missing one
                // throws JSONException and stops parsing, but entries added before it stay in the
                // list.
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                appList = new ApplicationInformation.AppList();
                appList.name = jsonobject.getString("name");
                appList.packageName = jsonobject.getString("packageName");
                appList.versionName = jsonobject.getString("versionName");
                jsonAppLists.add(appList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("PTT", "setAppListFromJSON JSON Exc " + e.getMessage());
        }

        return jsonAppLists;
    }


}
