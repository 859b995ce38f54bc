package com.JalsaNo.kiosk.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.JalsaNo.Main.ArchiverPackage.Model.ApplicationInformation;
import com.JalsaNo.Util.Log;
import com.JalsaNo.kiosk.model.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Kiosk application list. It knows the launchable applications installed on the device (the
 * "non filtered" apps) and the allow-list the archiver sends (the ITO list), gives the installed
 * apps the allow-list permits, and launches one of them.
 */
public class AppManager {
    /**
     * Implemented by the open application list, which the service closes when it brings the main
     * screen back.
     */
    public interface AppListCallBack {
        void closeAppList();
    }

    private static AppManager theInst = null;

    private final Context context;
    private final List<App> nonFilteredApps = new ArrayList<>();
    private final List<ApplicationInformation.AppList> applicationListFromITO = new ArrayList<>();
    private AppListCallBack appListCallBack = null;

    private AppManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppManager getInstance(Context context) {
        if (theInst == null)
            theInst = new AppManager(context);
        return theInst;
    }

    /**
     * Reads again the launchable applications installed on the device, other than this one.
     */
    public synchronized void init() {
        nonFilteredApps.clear();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        List<String> added = new ArrayList<>();
        for (ResolveInfo info : activities) {
            String packageName = info.activityInfo.packageName;
            if (packageName.equals(context.getPackageName()) || added.contains(packageName))
                continue;
            added.add(packageName);
            CharSequence label = info.loadLabel(packageManager);
            nonFilteredApps.add(new App(packageName, label != null ? label.toString() : packageName, info.loadIcon(packageManager)));
        }
        Log.d("PTT", "AppManager init " + nonFilteredApps.size() + " apps");
    }

    public synchronized List<App> getNonFilteredApps() {
        if (nonFilteredApps.isEmpty())
            init();
        return new ArrayList<>(nonFilteredApps);
    }

    /**
     * Keeps a copy, so the caller may reuse its list.
     */
    public synchronized void setApplicationListFromITO(List<ApplicationInformation.AppList> appLists) {
        applicationListFromITO.clear();
        if (appLists != null)
            applicationListFromITO.addAll(appLists);
    }

    public synchronized List<ApplicationInformation.AppList> getApplicationListFromITO() {
        return new ArrayList<>(applicationListFromITO);
    }

    /**
     * The installed applications the ITO list allows, in installed order, package names compared
     * without case. With reload the installed applications are read again first.
     */
    public synchronized List<App> getAllApps(Context context, boolean reload) {
        if (reload || nonFilteredApps.isEmpty())
            init();
        List<App> allowed = new ArrayList<>();
        for (App app : nonFilteredApps) {
            for (ApplicationInformation.AppList appList : applicationListFromITO) {
                if (appList.packageName != null && app._packageName.toLowerCase(Locale.ROOT).equals(appList.packageName.toLowerCase(Locale.ROOT))) {
                    allowed.add(app);
                    break;
                }
            }
        }
        return allowed;
    }

    /**
     * Starts the launcher activity of the package in a new task.
     */
    public void openShortcutApplication(String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Log.e("PTT", "AppManager no launch intent for " + packageName);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("PTT", "AppManager cannot open " + packageName);
        }
    }

    public AppListCallBack getAppListCallBack() {
        return appListCallBack;
    }

    public void setAppListCallBack(AppListCallBack appListCallBack) {
        this.appListCallBack = appListCallBack;
    }
}
