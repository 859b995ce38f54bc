/*
 * Each test resets the shared state, signs in as ana and waits for the PTT button to become
 * enabled. It then drives one kind of Bluetooth device through BluetoothRun: the vendor headset,
 * an SPP serial button or a BLE button. Presses and releases are checked through mtcore.Core:
 * recording starts on press, and on release it stops with something delivered to 1002.
 */
package com.JalsaNo.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.rennotia.blueparrottsdk.BPHeadset;
import com.rennotia.blueparrottsdk.BPSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Bluetooth PTT headset, an SPP and a BLE PTT button drive the PTT. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    private final AppRun run = new AppRun();

    @Before
    public void signIn() throws Exception {
        TestState.reset();
        JalsaNoMain main = run.signIn("ana", "ana-1001");
        // An enabled PTT button means the main screen can talk, so presses sent before that point
        // would prove nothing.
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.btnPTT).isEnabled(), 10000));
    }

    @Test
    public void theHeadsetsPttKeyTalksAndItsLinkReachesTheService() throws Exception {
        // Booting comes first so the boot receiver has started the headset service before the
        // headset's broadcasts arrive.
        BluetoothRun.boot();
        BPHeadset headset = BPSdk.getBPHeadset(run.service);
        BluetoothDevice device = BluetoothRun.headsetConnects();
        // In getConnectedState, 2 means connected; after ACL_DISCONNECTED, 0 means disconnected.
        assertEquals(2, headset.getConnectedState());
        assertTrue(BluetoothRun.serviceSeesLink());
        BluetoothRun.vendorEvent("PTT", "p");
        assertTrue(AppRun.waitFor(() -> mtcore.Core.isRecording(), 5000));
        // The key is held for one second so the recording has some length before the release.
        AppRun.waitFor(() -> false, 1000);
        BluetoothRun.vendorEvent("PTT", "r");
        assertTrue(AppRun.waitFor(() -> !mtcore.Core.isRecording() && !mtcore.Core.delivered(1002).isEmpty(), 5000));
        BluetoothRun.link(device, BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertEquals(0, headset.getConnectedState());
        assertFalse(BluetoothRun.serviceSeesLink());
    }

    @Test
    public void anSppButtonsPressAndReleaseTalk() throws Exception {
        java.io.OutputStream button = BluetoothRun.buttonConnects();
        // The button writes "+PTT=P" for a press and "+PTT=R" for a release over the serial
        // stream.
        button.write("+PTT=P".getBytes());
        assertTrue(AppRun.waitFor(() -> mtcore.Core.isRecording(), 5000));
        AppRun.waitFor(() -> false, 1000);
        button.write("+PTT=R".getBytes());
        assertTrue(AppRun.waitFor(() -> !mtcore.Core.isRecording() && !mtcore.Core.delivered(1002).isEmpty(), 5000));
        // A command that comes in two reads is put together.
        button.write("+PTT=P".getBytes());
        assertTrue(AppRun.waitFor(() -> mtcore.Core.isRecording(), 5000));
        // The release arrives split as "+PTT" then "=R", with 500 ms between, and must still stop
        // the recording.
        button.write("+PTT".getBytes());
        AppRun.waitFor(() -> false, 500);
        button.write("=R".getBytes());
        assertTrue(AppRun.waitFor(() -> !mtcore.Core.isRecording(), 5000));
    }

    @Test
    public void aBleButtonOfTheListTalksAndAnotherDeviceGetsNoGattLink() {
        android.bluetooth.BluetoothGatt button = BluetoothRun.bleButtonConnects("00:1A:7D:00:00:03", "PTT-BLE");
        BluetoothRun.bleKey(button, 1);
        assertTrue(AppRun.waitFor(() -> mtcore.Core.isRecording(), 5000));
        AppRun.waitFor(() -> false, 1000);
        BluetoothRun.bleKey(button, 0);
        assertTrue(AppRun.waitFor(() -> !mtcore.Core.isRecording() && !mtcore.Core.delivered(1002).isEmpty(), 5000));
        // A device with another address and name gets no GATT link from the app, so
        // bleButtonConnects returns null.
        assertNull(BluetoothRun.bleButtonConnects("00:1A:7D:00:00:04", "Fit-Band"));
    }
}
