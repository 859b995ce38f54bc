/*
 * Ties the headset SDK to the app's push-to-talk actions. onCreate puts the service in the
 * foreground on Android O and later, obtains the headset object, subscribes to its events and
 * listens for Bluetooth connection-state changes. Those broadcasts and onStartCommand connect or
 * disconnect the SDK. Once the SDK reports onConnect it is switched to SDK mode, and headset
 * button down and up events call onPTT and onPTTRelease on the main screen. onDestroy undoes the
 * listener and receiver registrations.
 */
package com.JalsaNo.Main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.JalsaNo.Util.MTUtil;
import com.rennotia.blueparrottsdk.BPHeadset;
import com.rennotia.blueparrottsdk.BPSdk;
import com.rennotia.blueparrottsdk.IBPHeadsetListener;

/**
 * Foreground service that connects to the RennoTia headset SDK as the Bluetooth connection
 * state changes, and switches on SDK mode when the headset connects.
 */
public class SdkConnectionService extends Service implements IBPHeadsetListener {

    public static final int BUTTON_STATE_DISCONNECTED = 0;
    public static final int BUTTON_STATE_CONNECTING = 1;
    public static final int BUTTON_STATE_CONNECTED = 2;
    public static final int BUTTON_STATE_DOWN = 3;
    public static final int BUTTON_STATE_UP = 4;

    /**
     * Returned from onBind so bound clients can reach this service through SDKBinder.getService.
     */
    private final SDKBinder localBinder = new SDKBinder();

    /**
     * Stays null if onCreate fails to obtain it; the receiver and onStartCommand wrap their calls
     * in try blocks that print the resulting exception.
     */
    private BPHeadset headsetSdk;

    private final BroadcastReceiver btReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }

            // Integer.MIN_VALUE marks a missing extra, so it matches neither case below and the
            // broadcast is ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, Integer.MIN_VALUE);
            switch (state) {
                case BluetoothAdapter.STATE_CONNECTED:
                    try {
                        int connState = headsetSdk.getConnectedState();
                        // Connects only when the SDK reports state 0 or 3; any other state is left
                        // alone.
                        if (connState == 0 || connState == 3) {
                            Log.v("PTT", "BluetoothAdapter.STATE_CONNECTED Connecting to headsetSDK");
                            headsetSdk.connect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case BluetoothAdapter.STATE_DISCONNECTED:
                    try {
                        if (headsetSdk.connected()) {
                            Log.v("PTT", "Disconnecting from headsetSDK");
                            headsetSdk.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent paramIntent) {
        return this.localBinder;
    }

    @Override
    public void onButtonDown(int paramInt) {
        Log.d("PTT", "ButtonDown");
        if (JalsaNoMain.getInstance() != null) JalsaNoMain.getInstance().onPTT();
    }

    @Override
    public void onButtonUp(int paramInt) {
        Log.d("PTT", "ButtonUp");
        if (JalsaNoMain.getInstance() != null) JalsaNoMain.getInstance().onPTTRelease();
    }

    @Override
    public void onConnect() {
        // Runs on every successful connection, including reconnects after a Bluetooth disconnect.
        this.headsetSdk.enableSDKMode();
    }

    @Override
    public void onConnectFailure(int paramInt) {
        Log.d("PTT", MTUtil.getConnectErrorDescription(paramInt));
    }

    @Override
    public void onConnectProgress(int progressStep) {
        Log.v("PTT", MTUtil.getStatusDescription(progressStep));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        int NOTIFICATION_ID = 2;

        // Below O no channel is created and startForeground is not called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name=getApplicationContext().getResources().getString(R.string.app_name);
            String description=getApplicationContext().getResources().getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;

            // The app name is used as channel ID, name and description; the builder below passes
            // the same ID so the notification lands in this channel.
            NotificationChannel mChannel = new NotificationChannel(name, description, importance);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setShowBadge(false);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.setSound(null, null);

            NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (mgr != null) {
                mgr.createNotificationChannel(mChannel);
            }

            Notification notification = new NotificationCompat.Builder(getApplicationContext(), name)
                    .setSmallIcon(R.drawable.speaker_notification_on)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSound(null)
                    .setShowWhen(false)
                    .build();
            // A startForeground failure is printed and swallowed so the SDK setup below still
            // runs.
            try {
                startForeground(NOTIFICATION_ID, notification);
                if (mgr != null) {
                    mgr.cancelAll();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            Log.d("PTT", "SdkConnectionService onCreate ");
            headsetSdk = BPSdk.getBPHeadset(this);
            headsetSdk.addListener(this);

            IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            registerReceiver(this.btReceiver, intentFilter);
        } catch (NoClassDefFoundError e) {
            Log.e("PTT", "SdkConnectionService " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (headsetSdk != null) headsetSdk.removeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // unregisterReceiver throws if the receiver was never registered, as when onCreate
            // failed before registering; that exception is caught here.
            unregisterReceiver(this.btReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisconnect() {
        Log.d("PTT", "onDisconnect()");
    }

    @Override
    public void onDoubleTap(int paramInt) {
    }

    @Override
    public void onEnterpriseValuesRead() {
    }

    @Override
    public void onLongPress(int paramInt) {
    }

    @Override
    public void onModeUpdate() {
    }

    @Override
    public void onModeUpdateFailure(int paramInt) {
    }

    @Override
    public void onProximityChange(int paramInt) {
    }

    /**
     * Connects the SDK if a Bluetooth headset is already connected when the service starts,
     * covering a headset that connected before the receiver was registered.
     */
    @Override
    public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
        Log.v("PTT", "Starting Service");

        if (MTUtil.isBluetoothHeadsetConnected()) {
            Log.v("PTT", "Headset is connected");

            try {
                if (!headsetSdk.connected()) {
                    Log.v("PTT", "About to connect to headsetSDK from onStartCommand");
                    headsetSdk.connect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.v("PTT", "No Headset is connected.");
        }

        return 1;
    }

    @Override
    public void onTap(int paramInt) {
    }

    @Override
    public void onValuesRead() {
    }

    /**
     * Binder handed to bound clients so they can call methods on this service instance directly.
     */
    public class SDKBinder extends Binder {
        public SDKBinder() {
        }

        public SdkConnectionService getService() {
            return SdkConnectionService.this;
        }
    }
}
