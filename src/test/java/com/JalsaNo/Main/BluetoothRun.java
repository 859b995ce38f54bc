package com.JalsaNo.Main;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.util.UUID;

/** The phone's Bluetooth: a PTT headset that talks the vendor AT events, an SPP and a BLE PTT button. */
final class BluetoothRun {
    /** The device boots: the boot receiver starts the headset service. */
    static void boot() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.waitFor(() -> false, 500);
    }

    /** The headset comes up: its HEADSET link, the system's broadcasts, and its answer to BP,INIT. */
    static BluetoothDevice headsetConnects() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice headset = device("00:1F:82:00:00:01", "B450-XT II", null);
        BluetoothHeadset proxy = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(proxy).addConnectedDevice(headset);
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, proxy);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        link(headset, BluetoothDevice.ACTION_ACL_CONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        AppRun.waitFor(() -> false, 500);
        vendorEvent("ENDINIT");
        // Its state after the app put it in SDK mode (BP,MODE,2 then BP,STATE).
        vendorEvent("MODE", 2);
        vendorEvent("ENDSTATE");
        return headset;
    }

    /** A "BP" event from the headset; its PTT key sends "PTT" with "p" pressed, "r" released. */
    static void vendorEvent(Object... args) {
        Object[] all = new Object[args.length + 1];
        all[0] = "BP";
        System.arraycopy(args, 0, all, 1, args.length);
        Intent intent = new Intent(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT)
                .addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + ".224")
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS, all);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        AppRun.waitFor(() -> false, 300);
    }

    /** An audio-class PTT button links up; the app opens its serial port. Returns what the button writes to. */
    static java.io.OutputStream buttonConnects() throws java.io.IOException {
        BluetoothDevice button = device("00:1A:7D:00:00:02", "PTT-Button", new BluetoothClass(BluetoothClass.Service.AUDIO));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        java.io.OutputStream wire = shadowOf(button.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getInputStreamFeeder();
        link(button, BluetoothDevice.ACTION_ACL_CONNECTED);
        // The app waits 4 s before it opens the port.
        AppRun.waitFor(() -> false, 5000);
        return wire;
    }

    /**
     * A BLE device links up. When the app opens a GATT link to it, the device offers its PTT service
     * (a characteristic with the notify descriptor) and the link comes up; returns the gatt, or null.
     */
    static BluetoothGatt bleButtonConnects(String address, String name) {
        BluetoothDevice button = device(address, name, null);
        link(button, BluetoothDevice.ACTION_ACL_CONNECTED);
        if (shadowOf(button).getBluetoothGatts().isEmpty()) return null;
        BluetoothGatt gatt = shadowOf(button).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic key = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        key.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(key);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(button).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        AppRun.waitFor(() -> false, 300);
        return gatt;
    }

    /** The BLE button notifies its key's first byte (1 pressed, 0 released), as the platform hands it on. */
    static void bleKey(BluetoothGatt gatt, int value) {
        BluetoothGattCharacteristic key = gatt.getServices().get(0).getCharacteristics().get(0);
        key.setValue(new byte[]{(byte) value});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, key);
        AppRun.waitFor(() -> false, 300);
    }

    /** What the connect and disconnect receivers last told MTService. */
    static boolean serviceSeesLink() throws ReflectiveOperationException {
        java.lang.reflect.Field f = MTService.class.getDeclaredField("isBluetoothConnected");
        f.setAccessible(true);
        return f.getBoolean(MTService.theInst);
    }

    static void link(BluetoothDevice device, String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        AppRun.waitFor(() -> false, 300);
    }

    private static BluetoothDevice device(String address, String name, BluetoothClass cls) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        if (cls != null) shadowOf(device).setBluetoothClass(cls);
        return device;
    }
}
