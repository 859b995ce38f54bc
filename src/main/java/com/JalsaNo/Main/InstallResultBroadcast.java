/*
 * Reacts to install results from three broadcasts: a vendor installer result, the system notice
 * that this app's package was replaced, and a silent-install result. The vendor result and the
 * silent-install result are used only on the device kinds checked through JalsaNoMain and
 * AirplaneMode. On a reported success, deleteFile removes the downloaded APK and startPTTAPP
 * relaunches the main screen. Both helpers read success, so it must be set before they run, and
 * startPTTAPP clears it again.
 */
package com.JalsaNo.Main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.Manager.FileLogManager;
import com.JalsaNo.SelfRegister.SelfRegistration;
import com.JalsaNo.Util.Log;

public class InstallResultBroadcast extends BroadcastReceiver {
	private boolean success = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		Log.v("PTT", InstallResultBroadcast.class.getSimpleName() + " " + intent.getAction());
		if ("com.rich.action_INSTALLER_APK_RESULT_INTERFACE_SET".equals(intent.getAction())) {
			if (JalsaNoMain.isScreenLessWithLCDDevices() || AirplaneMode.isWithAirplaneAndInstaller()) {
				// A missing extra reads as -1. Only 1 counts as success, and any other value falls
				// through to clearing success.
				int result = intent.getIntExtra("com.rich.extra_INSTALLE_RRESULT_INTERFACE_SET_STATE", -1);
				Log.v("PTT", InstallResultBroadcast.class.getSimpleName() + " " + intent.getAction() + " result " + result);
				if (result == 1) {
					success = true;
					deleteFile(context);
					startPTTAPP(context);
					return;
				}
			} else {
				return;
			}
		} else if ("android.intent.action.PACKAGE_REPLACED".equals(intent.getAction())
				&& intent.getData().getSchemeSpecificPart().equals(context.getPackageName())
				|| "android.intent.action.MY_PACKAGE_REPLACED".equals(intent.getAction())) {
			success = true;
			Log.d("PTT", InstallResultBroadcast.class.getSimpleName() + " PACKAGE_REPLACED " + intent.getData());
			deleteFile(context);
			startPTTAPP(context);
			return;
		} else if (intent.getAction().equals("com.tripod.settings.action.SLIENT_INSTALL_RESULT")) {
			if (AirplaneMode.isCyrusHasFW(context)) {
				String result = intent.getStringExtra("result");
				Log.d("PTT", InstallResultBroadcast.class.getSimpleName() + " result " + result);
				if (result != null && result.equals("success")) {
					success = true;
					deleteFile(context);
					startPTTAPP(context);
					return;
				}
			}else {
				return;
			}
		} else {
			return;
		}
		success = false;
	}

	/**
	 * Does nothing unless success is set and SelfRegistration returns a non-empty APK name.
	 */
	private void deleteFile(Context context) {
		if (success) {
			String fileName = SelfRegistration.getAPKNameFromService();
			if (!TextUtils.isEmpty(fileName)) {
				if (FileLogManager.getInstance() != null) {
					// The folder DownloadService saves to and ApkInstaller installs from.
					FileLogManager.init(context).delete(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
							+ "/" + FileLogManager.APP_FOLDER_NAME + "/" + fileName);
				}
				Log.d("PTT", "delete this file successfully");
			}
		}
	}

	private void startPTTAPP(Context context) {
		try {
			if (success) {
				Log.d("PTT", "startPTTAPP()");
			}
			// start PTT App
			Intent i = new Intent();
			// A receiver's context has no activity task, so NEW_TASK is needed to start an
			// activity from it.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setClass(context, com.JalsaNo.Main.JalsaNoMain.class);
			context.startActivity(i);
			MTService.isMainTabsUIAlive = true;
			MTService.isMainTabsUIShown = true;
			success = false;
		} catch (RuntimeException e) {
			Log.d("PTT", e.getMessage());
			e.getMessage();
			success = false;
		}

	}
}
