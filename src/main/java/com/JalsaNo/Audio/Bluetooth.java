package com.JalsaNo.Audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.Main.JalsaNoMain;
import com.JalsaNo.Util.Log;
import com.JalsaNo.Util.MTUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;
import java.util.Map;
import java.util.UUID;

/**
 * Process-wide Bluetooth helper. It answers whether a headset is there for PTT audio, and it
 * follows device links (ACL connect/disconnect, adapter on/off) so that its BluetoothDeviceManager
 * opens the SPP or BLE channel of external PTT buttons. The buttons' press and release messages go
 * to {@link #messenger}, which hands them to the main screen's PTT, SOS and channel keys.
 */
public class Bluetooth {
    private static Bluetooth theInst = null;

    /**
     * Null on a device without Bluetooth.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * BLE PTT buttons, keyed by the device name they advertise.
     */
    public Map<String, BLEData> bleDevices = new HashMap<>();
    /**
     * Receives what 0 (PTT press), 1 (PTT release), 221/222 (SOS press/release) and 219/217
     * (channel left/right) from the buttons, on the main thread; without a main screen they are
     * dropped.
     */
    public Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        JalsaNoMain main = JalsaNoMain.getInstance();
        if (main == null)
            return true;
        switch (msg.what) {
            case 0:
                main.onPTT();
                break;
            case 1:
                main.onPTTRelease();
                break;
            case 221:
                main.hardSosKeyPress(1);
                break;
            case 222:
                main.hardSosKeyPress(2);
                break;
            case 219:
                main.addRadioThoughChannel("down");
                break;
            case 217:
                main.addRadioThoughChannel("up");
                break;
        }
        return true;
    }));

    private final BluetoothDeviceManager deviceManager = new BluetoothDeviceManager();
    private String connectedDeviceName = "";
    private BroadcastReceiver linkReceiver = null;

    /**
     * How to read one BLE button: the GATT service and characteristic that notify, and the value
     * of the first byte that means "pressed".
     */
    public static class BLEData {
        public UUID serviceId;
        public UUID characteristicId;
        public Object value;

        public BLEData(UUID serviceId, UUID characteristicId, Object value) {
            this.serviceId = serviceId;
            this.characteristicId = characteristicId;
            this.value = value;
        }

        @Override
        public String toString() {
            return "BLEData{" +
                    "serviceId=" + serviceId +
                    ", characteristicId=" + characteristicId +
                    ", value=" + value +
                    '}';
        }
    }

    private Bluetooth() {
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            bluetoothAdapter = null;
            Log.e("PTT", "Bluetooth getDefaultAdapter " + e.getMessage());
        }
        readBLEButtons();
    }

    /**
     * The BLE buttons the app knows, from assets/ble_buttons.json: each one's advertised name, GATT
     * service and characteristic, and the first byte that means "pressed".
     */
    private void readBLEButtons() {
        try (InputStream in = JalsaNoApplication.Companion.getAppContext().getAssets().open("ble_buttons.json")) {
            JSONArray buttons = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < buttons.length(); i++) {
                JSONObject b = buttons.getJSONObject(i);
                bleDevices.put(b.getString("name"), new BLEData(UUID.fromString(b.getString("service")),
                        UUID.fromString(b.getString("characteristic")), b.getInt("pressed")));
            }
        } catch (Exception e) {
            Log.e("PTT", "Bluetooth BLE buttons " + e.getMessage());
        }
    }

    public static synchronized Bluetooth getBT() {
        if (theInst == null)
            theInst = new Bluetooth();
        if (theInst.linkReceiver == null)
            theInst.registerLinkReceiver();
        return theInst;
    }

    /**
     * True when the device has a Bluetooth adapter.
     */
    public boolean isSupported() {
        return bluetoothAdapter != null;
    }

    public boolean isBluetoothHeadsetConnected() {
        return isSupported() && MTUtil.isBluetoothHeadsetConnected();
    }

    /**
     * True when a headset is connected and the platform can carry PTT audio to it over SCO.
     */
    public boolean isAvailable() {
        if (!isBluetoothHeadsetConnected())
            return false;
        try {
            AudioManager audioManager = (AudioManager) JalsaNoApplication.Companion.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            return audioManager != null && audioManager.isBluetoothScoAvailableOffCall();
        } catch (Exception e) {
            Log.e("PTT", "Bluetooth isAvailable " + e.getMessage());
            return false;
        }
    }

    /**
     * Name of the device whose link came up last, "" when none is connected.
     */
    public String getBluetoothConnectedDeviceName() {
        return connectedDeviceName;
    }

    /**
     * Listens on the application context for device links and adapter state, so buttons are
     * connected as they appear. Without an adapter or (too early) an application context nothing
     * is registered, and the next getBT() tries again.
     */
    private void registerLinkReceiver() {
        if (!isSupported())
            return;
        Context context;
        try {
            context = JalsaNoApplication.Companion.getAppContext();
        } catch (Exception e) {
            return;
        }

        linkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null)
                    return;
                try {
                    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        Log.v("PTT", "Bluetooth adapter state " + state);
                        if (state == BluetoothAdapter.STATE_OFF) {
                            deviceManager.closeAll();
                            connectedDeviceName = "";
                        } else if (state == BluetoothAdapter.STATE_ON) {
                            deviceManager.reconnectAll();
                        }
                        return;
                    }
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device == null)
                        return;
                    if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                        String name = device.getName();
                        connectedDeviceName = (name != null) ? name : device.getAddress();
                        Log.v("PTT", "Bluetooth connected " + connectedDeviceName);
                        deviceManager.connectDevice(device);
                    } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                        Log.v("PTT", "Bluetooth disconnected " + device.getAddress());
                        deviceManager.removeDevice(device);
                        if (deviceManager.getConnectedDevices().isEmpty())
                            connectedDeviceName = "";
                    }
                } catch (SecurityException e) {
                    // Bluetooth permission not granted (API 31+).
                    Log.e("PTT", "Bluetooth link event " + e.getMessage());
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(linkReceiver, filter, Context.RECEIVER_EXPORTED);
        else
            context.registerReceiver(linkReceiver, filter);
    }
}
