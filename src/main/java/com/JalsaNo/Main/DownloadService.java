package com.JalsaNo.Main;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.JalsaNo.Manager.FileLogManager;
import com.JalsaNo.SelfRegister.SelfRegistration;
import com.JalsaNo.Util.Log;
import com.JalsaNo.branding.BrandingManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a new APK and hands it to ApkInstaller. The intent's data is the APK's URL and the
 * extra "version" the file name to save it under ("<version>.apk"); without the extra the name is
 * the URL's last path segment, or the APK name the registration service gave. The file goes to
 * Downloads/<app folder>/, where ApkInstaller looks for it; the update notification tells of it.
 * Downloads run one after the other on a worker thread; the service stops when the last one is done.
 */
public class DownloadService extends Service {
    private static final String TAG = "PTT";
    private static final int CONNECT_TIMEOUT_MS = 30000;
    private static final int READ_TIMEOUT_MS = 60000;
    private static final int MAX_REDIRECTS = 5;

    private ExecutorService worker;
    private Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        worker = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            Log.w(TAG, "DownloadService started without an APK url");
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String url = data.toString();
        String name = intent.getStringExtra("version");
        if (TextUtils.isEmpty(name)) {
            name = data.getLastPathSegment();
            if (name == null || !name.endsWith(".apk"))
                name = SelfRegistration.getAPKNameFromService();
        }
        if (TextUtils.isEmpty(name)) {
            Log.w(TAG, "DownloadService has no file name for " + data.getPath());
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String apkName = name;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final boolean downloaded = download(url, apkName);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloaded) {
                            // InstallResultBroadcast removes it once the package is replaced.
                            getSharedPreferences("PTT_PREFS", MODE_PRIVATE).edit().putString("apk_name_from_server", apkName).commit();
                            showNotification(apkName);
                            ApkInstaller.installApk(DownloadService.this, apkName);
                        }
                        stopSelf(startId);
                    }
                });
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * Saves the APK through a ".part" file, renamed once complete, so the installer never sees a
     * partial one. Redirects are followed, also from http to https.
     */
    private boolean download(String url, String apkName) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), FileLogManager.APP_FOLDER_NAME);
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "DownloadService cannot create " + folder);
            return false;
        }
        File apk = new File(folder, apkName);
        File part = new File(folder, apkName + ".part");
        HttpURLConnection connection = null;
        try {
            URL location = new URL(url);
            for (int redirects = 0; ; redirects++) {
                connection = (HttpURLConnection) location.openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                connection.setReadTimeout(READ_TIMEOUT_MS);
                connection.setInstanceFollowRedirects(false);
                int code = connection.getResponseCode();
                if (code >= 300 && code < 400 && connection.getHeaderField("Location") != null && redirects < MAX_REDIRECTS) {
                    location = new URL(location, connection.getHeaderField("Location"));
                    connection.disconnect();
                    continue;
                }
                if (code != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "DownloadService " + apkName + ": HTTP " + code);
                    return false;
                }
                break;
            }
            long total = connection.getContentLengthLong();
            long received = 0;
            int lastPercent = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[16384];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    received += read;
                    if (total > 0) {
                        int percent = (int) (received * 100 / total);
                        if (percent / 10 != lastPercent / 10) {
                            lastPercent = percent;
                            Log.v(TAG, "DownloadService " + apkName + " " + percent + "%");
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (total > 0 && received != total) {
                Log.e(TAG, "DownloadService " + apkName + ": got " + received + " of " + total + " bytes");
                part.delete();
                return false;
            }
            if (apk.exists())
                apk.delete();
            if (!part.renameTo(apk)) {
                Log.e(TAG, "DownloadService cannot move the download to " + apk);
                part.delete();
                return false;
            }
            Log.v(TAG, "DownloadService saved " + apk + " (" + received + " bytes)");
            return true;
        } catch (IOException e) {
            Log.e(TAG, "DownloadService " + apkName + ": " + e.getMessage());
            part.delete();
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /** Tells the user that the new version is there and being installed. */
    private void showNotification(String apkName) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            nm.createNotificationChannel(new NotificationChannel("ptt", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        nm.notify(MTConstants.APP_UPDATE_NOTIFICATION_ID, new NotificationCompat.Builder(this, "ptt").setSmallIcon(R.drawable.online_notification)
                .setContentTitle(getString(BrandingManager.getBranding().newVersionAvailable())).setContentText(apkName.replace(".apk", "")).build());
    }

    @Override
    public void onDestroy() {
        worker.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
