/*
 * Runs the permission step before JalsaNoMain: it sets an orientation and explanation text for the
 * device, then, when the access view is tapped, requests a permission list chosen by API level and
 * by JalsaNoMain.packageName. Every permission request here reports to permissionListener. That
 * listener may make one follow-up request for background location before it starts JalsaNoMain and
 * finishes. A separate kiosk path checks the usage-stats app-op and sends the user to the
 * usage-access and overlay settings screens through startActivityForResult; onActivityResult
 * re-enables the access view once overlays are allowed. The static sharedPreferences opened in
 * onCreate is shared by the click handler, the kiosk path and the listener.
 */
package com.JalsaNo.Main;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.JalsaNo.Util.Log;
import com.JalsaNo.kiosk.KioskKt;
import com.JalsaNo.permission.MTAction;
import com.JalsaNo.permission.Permission;
import com.JalsaNo.permission.PermissionListener;

import java.util.List;

/**
 * Onboarding screen that asks for runtime permissions when txtGiveAccess is tapped and opens
 * JalsaNoMain once the permission listener reports back.
 */
public class MTPermissionActivity extends AppCompatActivity implements View.OnClickListener {

    private final String CLASS_TAG = MTPermissionActivity.class.getSimpleName();
    /**
     * Each permission list is named by whether it includes READ_SMS and by a suffix for an API
     * tier (Q, R, S) or variant; the request paths below choose among them when a request is made.
     */
    private String[] withSMS_Q = {"android.permission.READ_CONTACTS", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.RECORD_AUDIO",
            "android.permission.READ_PHONE_STATE", "android.permission.READ_SMS",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private String[] withSMS = {"android.permission.READ_CONTACTS", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE", "android.permission.READ_SMS",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private String[] withSMS_R = {"android.permission.READ_CONTACTS", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE", "android.permission.READ_SMS"};
    private String[] withoutSMS = {"android.permission.READ_CONTACTS", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private String[] withoutSMS_Q = {"android.permission.READ_CONTACTS", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.RECORD_AUDIO",
            "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private String[] withoutSMS_R = {"android.permission.READ_CONTACTS", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE"};
    private String[] withoutSMS_S = {"android.permission.READ_CONTACTS", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE",
            "android.permission.BLUETOOTH_CONNECT"};
    private String[] withSMS_S = {"android.permission.READ_CONTACTS", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE", "android.permission.READ_SMS",
            "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"};
    /**
     * Public and static, so it can be read without an instance of this activity.
     */
    public static String[] withoutSMSTelcel = {"android.permission.READ_CONTACTS", "android.permission.RECORD_AUDIO",
            "android.permission.READ_PHONE_STATE"};

    // Set while the follow-up background location request is pending
    static boolean backgroundLocationRequested = false;

    private String[] withSMSTelcel_S = {"android.permission.READ_CONTACTS", "android.permission.RECORD_AUDIO",
            "android.permission.READ_PHONE_STATE", "android.permission.READ_SMS",
            "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"};
    private String[] withSMSTelcel_R = {"android.permission.READ_CONTACTS", "android.permission.RECORD_AUDIO",
            "android.permission.READ_PHONE_STATE", "android.permission.READ_SMS"};
    private String[] withSMSTelcel = {"android.permission.READ_CONTACTS", "android.permission.RECORD_AUDIO",
            "android.permission.READ_PHONE_STATE", "android.permission.READ_SMS",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * The kiosk lists add SYSTEM_ALERT_WINDOW; the S kiosk list also adds the Bluetooth connect
     * and scan permissions and drops WRITE_EXTERNAL_STORAGE.
     */
    private String[] withSMSKiosk = {"android.permission.READ_CONTACTS", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE", "android.permission.READ_SMS",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.SYSTEM_ALERT_WINDOW"};
    private String[]  withSMSKiosk_R = {"android.permission.READ_CONTACTS", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE", "android.permission.READ_SMS",
            "android.permission.SYSTEM_ALERT_WINDOW"};
    private String[] withSMSKiosk_S = {"android.permission.READ_CONTACTS", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE", "android.permission.READ_SMS",
            "android.permission.SYSTEM_ALERT_WINDOW", "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_SCAN"};

    private final static int REQUEST_CODE_BACKGROUND = 36;
    /**
     * Set to true by checkUsagePermission for any app-op mode other than MODE_DEFAULT, and by
     * checkPermissionForKiosk after it opens usage-access settings; the kiosk permissions are
     * requested only while it is true.
     */
    private boolean isFirstTime = false;
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The preferences object is static, so an instance created later reuses the one opened
        // earlier.
        if(sharedPreferences == null)
        {
            sharedPreferences = getSharedPreferences("PTT_PREFS", Context.MODE_PRIVATE);
        }

            setContentView(R.layout.activity_permission);

            // init must run after setContentView, because it looks up the toolbar and text views
            // in this layout.
            init();


    }

    private void init() {
        // Listed device models are forced to landscape and one more model to reverse landscape;
        // all other devices keep their default orientation.
        if(Build.MODEL.toLowerCase().contains("inrico-tm7plus") || Build.MODEL.toLowerCase().contains("tm-7") ||
                Build.MODEL.toLowerCase().contains("tvx50m") || Build.MODEL.toLowerCase().contains("telo_m5") || Build.MODEL.toLowerCase().contains("m5_mt") || Build.MODEL.toLowerCase().contains("tvx80m") ||(Build.MODEL.toLowerCase().contains("r610") && Build.MANUFACTURER.toLowerCase().contains("tokie"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (Build.MODEL.toLowerCase().contains("e880")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
       }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The same action-bar title color tints both text views.
        int colorValue = getResources().getColor(R.color.actionBarTitleBGColor);

        TextView txtGetStarted = (TextView)findViewById(R.id.txtGetStarted);
        txtGetStarted.setTextColor(colorValue);

        TextView txtGiveAccess = (TextView)findViewById(R.id.txtGiveAccess);
        txtGiveAccess.setTextColor(colorValue);
        // The access text view acts as the button, with this activity as its click handler.
        txtGiveAccess.setOnClickListener(this);

        TextView txtPermissionText = (TextView)findViewById(R.id.txtPermissionText);
        // The package name checked here gets its own text, with a variant for R and above; other
        // packages get separate texts for Q, for R and above, and for older releases.
        if (JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main")) {
            txtPermissionText.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? R.string.permission_text_telcel_R : R.string.permission_text_telcel);
        } else {
            txtPermissionText.setText(getText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? R.string.permission_textq_R : R.string.permission_textq) : R.string.permission_text));
        }
    }

    public void onClick(View v) {
        if(v.getId()==R.id.txtGiveAccess)  {
            // The first-time flag is cleared and committed synchronously before any request is
            // made, so it is already false when the listener opens JalsaNoMain.
            SharedPreferences.Editor edit  = sharedPreferences.edit();
            edit.putBoolean("isPermissionActivityFirstTimeOpened", false);
            edit.commit();
            // The view stays disabled until onActivityResult re-enables it after overlay
            // permission is confirmed, so further taps cannot start more requests.
            v.setEnabled(false);
            // On Q and above, for any package but the checked one, S and above use withSMS_S,
            // while Q and R use withSMS_R, which omits ACCESS_BACKGROUND_LOCATION and
            // WRITE_EXTERNAL_STORAGE; on R and above the listener asks for background location
            // separately.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main")) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    // The field is reassigned to the chosen list before it is passed to the
                    // request.
                    withSMS_Q = withSMS_S;
                    Permission.with(this)
                            .setPermissionListener(permissionListener)
                            .setDeniedMessage(R.string.denied_message)
                            .setPermissions(withSMS_Q)
                            .check();
                }else {
                    withSMS_Q = withSMS_R;
                    Permission.with(this)
                            .setPermissionListener(permissionListener)
                            .setDeniedMessage(R.string.denied_message)

                            .setPermissions(withSMS_Q)
                            .check();
                }

            } else {
                // This branch covers releases below Q, and the checked package on any release.
                // That package gets withSMSTelcel_S on S and above and withSMSTelcel_R below S;
                // every other package gets withSMS. Example: the checked package on API 30
                // requests withSMSTelcel_R, which has no WRITE_EXTERNAL_STORAGE.
                String[] withSMS_Telcel = JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main") ? withSMSTelcel : this.withSMS;
                String[] permissions = JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main") ? (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? withSMSTelcel_S : withSMSTelcel_R ) : withSMS_Telcel;

                Permission.with(this)
                        .setPermissionListener(permissionListener)
                        .setDeniedMessage(R.string.denied_message)
                        .setPermissions(permissions)
                        .check();
            }
        }
    }

    /**
     * When usage access is missing, the usage-access settings screen opens with request code
     * 43450, and onActivityResult follows that result with the overlay check.
     */
    private void checkPermissionForKiosk() {
        Log.d("PTT", MTPermissionActivity.class.getSimpleName()+" checkPermissionForKiosk");
        AirplaneMode.clearPasswordFromSettingForEtera980(this);
        boolean hasUsagePermission = checkUsagePermission(this);


        if (!hasUsagePermission) {
            Intent settingsIntent = new Intent( Settings.ACTION_USAGE_ACCESS_SETTINGS);
            if (Build.MODEL.toLowerCase().contains("e980")) {
                Intent in = new Intent("com.android.action_MT_PASSWORD_CLEAR");
                sendBroadcast(in);
            }
            startActivityForResult(settingsIntent, 43450);
            isFirstTime = true;
        }



        // The kiosk lists are requested only when usage access is granted and isFirstTime is set.
        // Example: a mode of MODE_ALLOWED makes checkUsagePermission return true and also set
        // isFirstTime, so the request runs at once; MODE_DEFAULT with the permission granted
        // returns true but leaves isFirstTime unchanged, so a fresh instance requests nothing.
        if (isFirstTime && hasUsagePermission) {
            // S and above add the Bluetooth permissions. R, the only release above Q and below S,
            // drops WRITE_EXTERNAL_STORAGE. Q and below use the full list with the older denied
            // message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Permission.with(this)
                        .setPermissionListener(permissionListener)
                        .setDeniedMessage(R.string.denied_message_q)
                        .setPermissions(withSMSKiosk_S)
                        .check();
            }else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                Permission.with(this)
                        .setPermissionListener(permissionListener)
                        .setDeniedMessage(R.string.denied_message_q)
                        .setPermissions(withSMSKiosk_R)
                        .check();
            }

            else {
                Permission.with(this)
                        .setPermissionListener(permissionListener)
                        .setDeniedMessage(R.string.denied_message)
                        .setPermissions(withSMSKiosk)
                        .check();
            }
            // As in onClick, the first-time flag is cleared, but here only after the request has
            // been issued.
            SharedPreferences.Editor edit  = sharedPreferences.edit();
            edit.putBoolean("isPermissionActivityFirstTimeOpened", false);
            edit.commit();
        }

    }



    /**
     * One listener serves every request in this activity, including the follow-up it issues
     * itself, so it runs twice when background location is requested.
     */
    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionResult(List<String> allowed, List<String> denied, MTAction action) {
            // denied may be null; countDenied treats that as zero for the log line.
            int countDenied = denied!=null?denied.size():0;
            Log.v("PTT", "onPermissionResult  allowed : " + allowed.toString());
            Log.v("PTT", "onPermissionResult  denied : " + ( countDenied> 0 ? denied.toString() : countDenied));

            // The location preference is only set to true here; nothing here clears it on a
            // denial.
            if(allowed.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                sharedPreferences.edit().putBoolean("is_permission_location_currently_on", true).apply();
            }
            // The follow-up background request needs fine location in the allowed list, R or
            // higher, no follow-up already made, and a package other than com.PushTelcel.Main.
            if(allowed.contains(Manifest.permission.ACCESS_FINE_LOCATION) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && !backgroundLocationRequested && !JalsaNoMain.packageName.equalsIgnoreCase("com.PushTelcel.Main")) {
                // The flag is set before the follow-up request, so when that request reports back
                // this branch is skipped and the else branch opens JalsaNoMain. Because it is
                // static, it also carries over to a new instance of this activity.
                backgroundLocationRequested = true;
                Permission.with(getBaseContext())
                        .setPermissionListener(permissionListener)
                        .setDeniedMessage(R.string.denied_message)
                        .setPermissions("android.permission.ACCESS_BACKGROUND_LOCATION")
                        .check();
            } else {
                // Resetting the flag lets a later pass through this screen request background
                // location again.
                backgroundLocationRequested = false;
                startActivity(new Intent(MTPermissionActivity.this, JalsaNoMain.class));
                finish();
            }
        }
    };

    /**
     * Returns false below Lollipop, for a null context, or when the app-op lookup throws; the
     * Throwable is logged and swallowed.
     */
    public boolean checkUsagePermission(Context mContext) {
        boolean granted = false;

        if (mContext != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                AppOpsManager appOps = (AppOpsManager) mContext
                        .getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        android.os.Process.myUid(), mContext.getPackageName());
                // MODE_DEFAULT defers the decision to the permission grant, so PACKAGE_USAGE_STATS
                // is checked instead.
                if (mode == AppOpsManager.MODE_DEFAULT) {
                    if (mContext.checkCallingOrSelfPermission("android.permission.PACKAGE_USAGE_STATS") == PackageManager.PERMISSION_GRANTED) {
                        granted = true;
                    }
                } else {
                    // Any explicit mode, including MODE_IGNORED or MODE_ERRORED, sets isFirstTime;
                    // only MODE_ALLOWED counts as granted.
                    isFirstTime = true;
                    if (mode == AppOpsManager.MODE_ALLOWED) {
                        granted = true;
                    }
                }
            }catch(Throwable e){
                Log.d("PTT", e.getMessage());
            }
        }
        return granted;
    }

    /**
     * Returns the raw app-op mode for the log line; below API 21 it returns 0, which equals
     * MODE_ALLOWED.
     */
    public int getUsagePermission() {
        Log.d("PTT", "MTPermission getUsagePermission()");

        if (Build.VERSION.SDK_INT >= 21) {
            AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getPackageName());
        } else {
            return 0;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("PTT",getClass().getSimpleName()+" onActivityResult requestCode " + requestCode + " resultCode " + resultCode + " intent " + data+" getUSage "+getUsagePermission());
        TextView txtGiveAccess = (TextView)findViewById(R.id.txtGiveAccess);
            // The usage-access screen (43450) and the overlay screen (43452) both return here.
            // While overlays are still not allowed, the overlay screen reopens with 43452, so the
            // user keeps returning to it until they grant it. Below M this branch is skipped and
            // the access view is not re-enabled here.
            if ((requestCode == 43450|| requestCode == 43452) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    AirplaneMode.clearPasswordFromSettingForEtera980(this);
                    // The package URI opens the overlay setting for this app directly instead of
                    // the general list.
                    Uri uri = Uri.fromParts("package", getBaseContext().getPackageName(), null);
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
                    startActivityForResult(intent,43452);
                }
                else
                {
                    // Once overlays are allowed, the access view is enabled again, ending the wait
                    // begun in onClick.
                    AirplaneMode.resetPasswordFromSettingForEtera980(this);
                    txtGiveAccess.setEnabled(true);
                }

            }
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Opened in onCreate only when null; onClick, checkPermissionForKiosk and the listener use it
     * without a null check, so they depend on onCreate having run first.
     */
    public static SharedPreferences sharedPreferences;
    @Override
    protected void onUserLeaveHint() {
        Log.d("PTT",CLASS_TAG + "onUserLeaveHint ");
        // When the home lock is on, MTService.startActivity runs in place of the default handling.
        if(JalsaNoMain.isDeviceHomeLock()){
            MTService.startActivity();
        }else{
            super.onUserLeaveHint();
        }
    }

    @Override
    protected void onPause() {
        // This check uses KioskKt's home-lock state, not JalsaNoMain's as in
        // onUserLeaveHint. Other apps are locked before super.onPause.
        if(KioskKt.isDeviceHomeLock()){
            Log.d("PTT",CLASS_TAG + "onPause() lock windows");
            KioskKt.lockOtherApplication(this);
        }
        super.onPause();
    }
}
