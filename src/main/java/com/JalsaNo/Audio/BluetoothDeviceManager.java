/*
 * Keeps a list of Bluetooth devices and gives each one a BLE GATT link, a classic RFCOMM link, or
 * both, turning button events from either link into Messages sent to Bluetooth.getBT().messenger.
 * connectDevice finds or adds an MTBluetoothDevice by address. It calls connectBLE, which connects
 * GATT with MTBLEGattCallBack only when the device name has an entry in bleDevices. It calls
 * ConnectSPP only when the device class advertises an audio service. MTBLEGattCallBack enables
 * notifications on the configured characteristic and maps its first byte to press or release.
 * BTConnectThread reads 6-byte text frames and maps known frames to message codes. removeDevice
 * and closeAll stop both links, while disconnectAll and reconnectAll touch only BLE.
 */
package com.JalsaNo.Audio;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Message;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.JalsaNo.Application.JalsaNoApplication;
import com.JalsaNo.Main.JalsaNoMain;
import com.JalsaNo.Util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

// this class manages bluetooth device connected
// mostly used for BT headsets and PTT external buttons
class BluetoothDeviceManager
{
    /**
     * Receives GATT events for one device; the BLEData given at construction decides which
     * service, characteristic and trigger value it looks for, and it is kept for the callback's
     * whole life.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    class MTBLEGattCallBack extends BluetoothGattCallback
    {
        private Bluetooth.BLEData bleData;

        MTBLEGattCallBack(Bluetooth.BLEData bleData)
        {
            super();
            this.bleData = bleData;
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            // Only an Integer trigger value is supported: the characteristic's first byte is then
            // read as unsigned 8-bit, and for any other value type value stays null and the event
            // is dropped.
            int intType = BluetoothGattCharacteristic.FORMAT_UINT8;
            Integer value = null;
            if(bleData.value instanceof Integer)
            {
                value = characteristic.getIntValue(intType, 0);
            }
            if (value == null)
            {
                Log.v("PTT", "BLE onCharacteristicChanged : cannot get value" );
                return;
            }
            Log.v("PTT", " BLE onCharacteristicChanged data :" + value );
            try
            {
                // Example: with bleData.value equal to 1, a notification whose first byte is 0x01
                // sends what=0 (logged as press), and any other byte, such as 0x00, sends what=1
                // (release).
                if (bleData.value.equals(value))
                {
                    Log.v("PTT", " BLE onCharacteristicChanged PTT press");
                    // With no messenger the event is only logged and dropped, not kept for later.
                    if (Bluetooth.getBT().messenger != null)
                    {
                        Message reply = Message.obtain(null, 0, 0);
                        Bluetooth.getBT().messenger.send(reply);
                    }
                }
                else
                {
                    Log.v("PTT", " BLE onCharacteristicChanged PTT release");
                    if (Bluetooth.getBT().messenger != null)
                    {
                        Message reply = Message.obtain(null, 1, 0);
                        Bluetooth.getBT().messenger.send(reply);
                    }
                }
            }
            catch(Exception ex)
            {
                // A RemoteException from send is only printed, so the method still goes on to call
                // super.
                ex.printStackTrace();
            }
            super.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            Log.v("PTT", " BLE onCharacteristicRead : " + status);
            // Read results are only logged; in this class, press and release detection comes from
            // notifications in onCharacteristicChanged.
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                int intType = BluetoothGattCharacteristic.FORMAT_UINT8;
                Log.v("PTT", " BLE onCharacteristicRead data :" + characteristic.getIntValue(intType, 0).intValue() );
            }
            else if (BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION == status || BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION == status)
            {
                Log.v("PTT", " BLE Auth Problem");
            }
            else
            {
                Log.v("PTT", " BLE operation failed for some other reason" );
            }
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            // Service discovery placed here
            if (newState == BluetoothProfile.STATE_CONNECTED)
            {
                Log.i("PTT", "BLE Connected to GATT server.");
                // Discovery is started on connect so that onServicesDiscovered can enable
                // notifications; its boolean result only goes to the log.
                Log.i("PTT", "BLE Attempting to start service discovery:" + gatt.discoverServices());
                // BLE_DEVICE_CONNECTED is one global flag, so with several BLE devices it shows
                // whichever device changed state last.
                JalsaNoMain.BLE_DEVICE_CONNECTED = true;
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                Log.i("PTT", "BLE Disconnected from GATT server.");
                JalsaNoMain.BLE_DEVICE_CONNECTED = false;
            }
            super.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status)
        {
            super.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
        {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status)
        {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            Log.v("PTT", " BLE onServicesDiscovered : " + status);
            for(BluetoothGattService service :gatt.getServices())
            {
                Log.v("PTT", " BLE service: " + service.getUuid());
            }
            // Looks up the configured service, then the characteristic, then the notify
            // descriptor; dump is overwritten at each level reached, so the single log line shows
            // where the chain stopped.
            BluetoothGattService service = gatt.getService(bleData.serviceId);
            String dump = "BLE service null: ";
            if (service != null)
            {
                for(BluetoothGattCharacteristic characteristic :service.getCharacteristics())
                {
                    Log.v("PTT", " BLE characteristic : " + characteristic.getUuid());
                }
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(bleData.characteristicId);
                dump = "BLE charactaristic null: ";
                if (characteristic != null)
                {
                    // This only enables delivery on the phone's side; the device starts sending
                    // once the descriptor write below takes effect.
                    gatt.setCharacteristicNotification(characteristic, true);

                    for(BluetoothGattDescriptor descriptor :characteristic.getDescriptors())
                    {
                        Log.v("PTT", "BLE discripter : " + descriptor.getUuid());
                    }
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(NOTIFY_DESCRIPTOR);
                    dump = "BLE discripter null: ";
                    if (descriptor != null)
                    {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        // The write result is only logged; the outcome arrives later in
                        // onDescriptorWrite, which does nothing beyond calling super.
                        boolean ret = gatt.writeDescriptor(descriptor);
                        dump = "BLE discripter set notify enable: " + descriptor.getUuid() + " : ret = " + ret;
                    }
                }
            }
            Log.v("PTT", dump);
            super.onServicesDiscovered(gatt, status);
        }

    }

    /**
     * Per-device state: the Android device, its BLE link (bleData, gatt, gattCallback) and its SPP
     * reader thread; the manager's list holds one entry per address.
     */
    class MTBluetoothDevice
    {
        BluetoothDevice device = null;
        Bluetooth.BLEData bleData = null;
        BluetoothGatt gatt = null;
        BTConnectThread connectThread = null;
        MTBLEGattCallBack gattCallback;

        /**
         * Synchronized on this object, the same lock BTConnectThread takes before reconnecting, so
         * a kill and a reconnect cannot interleave. Nulling the thread's device ends its read
         * loop, and nulling mtBluetoothDevice stops a later IOException in it from reconnecting.
         */
        private synchronized void KillConnectingThread()
        {
            if (connectThread != null)
            {
                try
                {
                    connectThread.CloseConnectingSocket();
                    connectThread.device = null;
                    connectThread.mtBluetoothDevice = null;
                    connectThread = null;
                }
                catch (Throwable throwable)
                {
                    throwable.printStackTrace();
                    Log.e("PTT", throwable.getMessage());
                }
            }
        }

        /**
         * Returns without connecting when Bluetooth is unsupported, when no device is set, when
         * the SDK is below KitKat, or when the device name has no entry in bleDevices.
         */
        private void connectBLE()
        {
            Log.v("PTT", "BLE setupBLE 1 : " + Bluetooth.getBT().isSupported() + "," + (device != null) );

            if (!Bluetooth.getBT().isSupported() || device == null)
            {
                return;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            {
                return;
            }
            Bluetooth.BLEData bleData = Bluetooth.getBT().bleDevices.get(device.getName());

            Log.v("PTT", "setupBLE connected device :" + device.getName());
            if (bleData != null)
            {
                this.bleData = bleData;
                Log.v("PTT", "BLE connecting: " + bleData.toString());
                // The earlier GATT client is closed first, so only one client per device is left
                // open.
                if (gatt != null)
                {
                    gatt.close();
                }
                // With autoConnect true, Android keeps trying in the background while the device
                // is out of range instead of failing at once.
                gatt = device.connectGatt(JalsaNoApplication.Companion.getAppContext(),true, getBLECallback());
            }
        }

        /**
         * Clears bleData but keeps the gatt reference after closing it; close() nulls it
         * afterwards and connectBLE replaces it.
         */
        private void disconnectBLE()
        {
            Log.v("PTT", "BLE disconnect 1 : " + Bluetooth.getBT().isSupported() + "," + (device != null) );

            if (!Bluetooth.getBT().isSupported() || gatt == null)
            {
                return;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            {
                return;
            }

            gatt.disconnect();
            gatt.close();
            bleData = null;
        }

        /**
         * The callback is built once and reused, so it keeps the bleData that was set when it was
         * first created.
         */
        private MTBLEGattCallBack getBLECallback()
        {
            if (gattCallback == null)
            {
                gattCallback = new MTBLEGattCallBack(bleData);
            }
            return gattCallback;
        }

        /**
         * Returns true once a reader thread is started, not once the socket is connected; the
         * connection is made asynchronously in BTConnectThread.run.
         */
        public boolean ConnectSPP()
        {
            try
            {
                if (!Bluetooth.getBT().isSupported())
                    return false;

                if (!Bluetooth.getBT().bluetoothAdapter.isEnabled())
                    return false;

                if (device == null)
                    return false;

                // Any older reader is stopped first, so only the newest thread is the device's
                // connectThread.
                KillConnectingThread();

                connectThread = new BTConnectThread(this);
                connectThread.start();
                return true;

            }
            catch (Exception ex)
            {
                Log.v("PTT", getClass().getSimpleName() + " BT Connect SPP ex " + ex.getMessage());
            }
            return false;
        }

        /**
         * Stops the SPP reader and the BLE link and drops the device reference; removeDevice takes
         * the entry out of the list before calling this, and closeAll clears the list right after.
         */
        public void close()
        {
            Log.v("PTT", "alex remove bluetooth : " + this.toString() );
            KillConnectingThread();
            disconnectBLE();

            device = null;
            gatt = null;
        }

        /**
         * Two entries are equal when their devices share a hardware address; otherwise Object's
         * identity check decides.
         */
        @Override
        public boolean equals(@Nullable Object obj)
        {
            boolean result = super.equals(obj);

            if (obj instanceof MTBluetoothDevice)
            {
                if (device.getAddress().equals(((MTBluetoothDevice)obj).device.getAddress()))
                {
                    return true;
                }
            }
            return result;
        }

        @Override
        public String toString()
        {
            return "MTBluetoothDevice{" +
                    "m_Device=" + device +
                    ", bleData=" + bleData +
                    '}';
        }
    }

    /**
     * Connects one RFCOMM socket and reads PTT commands from it until its device field is cleared
     * or the stream fails.
     */
    class BTConnectThread extends Thread
    {
        private BluetoothDevice device;
        private BluetoothSocket socket = null;
        private MTBluetoothDevice mtBluetoothDevice;
        private boolean isSPPConnected = false;
        private boolean isSPPThreadConnecting = false;

        public BTConnectThread(MTBluetoothDevice device)
        {
            this.device = device.device;
            this.mtBluetoothDevice = device;
        }

        /**
         * Closing the socket lets another thread unblock a pending connect or read here; the
         * socket is left open when device or its name is null, or when the name contains one fixed
         * substring.
         */
        public void CloseConnectingSocket()
        {
            try
            {
                if (socket != null)
                {
                    Log.v("PTT", getClass().getSimpleName() + " Closing connecting socket");
                    if (device != null && device.getName() != null && !device.getName().contains("Savox"))
                    {
                        socket.close();
                    }
                }
            }
            catch (IOException e)
            {
            }
        }

        public boolean isSPPConnected()
        {
            return isSPPConnected;
        }

        /**
         * The isSPPThreadConnecting flag makes a second run() on the same object return at once;
         * ConnectSPP creates a new thread object for each attempt.
         */
        @Override
        public synchronized void run()
        {
            if (isSPPThreadConnecting)
                return;

            isSPPThreadConnecting = true;
            try
            {
                Log.v("PTT", getClass().getSimpleName() + " Trying to connect to " + device.getName() + " @ " + device.getAddress());
                // Discovery is waited out and cancelled because it slows an RFCOMM connect; the
                // fixed 4 s pause then follows before connecting.
                while (Bluetooth.getBT().bluetoothAdapter.isDiscovering())
                {
                    Thread.sleep(400L);
                }
                Bluetooth.getBT().bluetoothAdapter.cancelDiscovery();

                Thread.sleep(4000L);

                BluetoothDevice target = device;
                // KillConnectingThread nulls device, so a kill during the waits ends here through
                // the InterruptedException path without opening a socket.
                if (target == null)
                    throw new InterruptedException();
                isSPPConnected = false;
                // The standard Serial Port Profile UUID, so the socket connects to the device's
                // serial-port service.
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                socket = target.createRfcommSocketToServiceRecord(uuid);
                // connect blocks until it succeeds or throws IOException; in that case
                // isSPPConnected is still false, so the handler below does not retry a failed
                // first connect.
                socket.connect();
                isSPPConnected = true;

                Log.v("PTT", getClass().getSimpleName() + " @@BT Device Connected " + target.getName());
                byte[] buffer = new byte[6];
                int filled = 0;
                // Loops until KillConnectingThread clears device; polling available() with 100 ms
                // sleeps keeps this check running instead of blocking inside read.
                while (device != null)
                {
                    if (socket.getInputStream().available() == 0)
                    {
                        Thread.sleep(100L);
                        continue;
                    }
                    int bytesReceived = socket.getInputStream().read(buffer, filled, buffer.length - filled);
                    if (bytesReceived == -1)
                    {
                        throw new IOException("invalid read");
                    }
                    filled += bytesReceived;
                    if (filled < buffer.length)
                        continue;
                    filled = 0;
                    // Reads are gathered until all 6 bytes are in the buffer, then the whole
                    // buffer is decoded.
                    String lastCMD = new String(buffer);
                    // bytesReceived here is only the size of the last read, not the frame length.
                    Log.v("PTT", getClass().getSimpleName() + " Received " + bytesReceived + "bytes " + lastCMD);
                    try
                    {
                        if (lastCMD.equals("+PTT=P"))
                        {
                            Log.v("PTT", getClass().getSimpleName() + " Received +PTT=P");
                            // With no messenger the frame is dropped, not kept for later.
                            if (Bluetooth.getBT().messenger == null)
                                continue;
                            Message reply = Message.obtain(null, 0, 0);
                            Bluetooth.getBT().messenger.send(reply);
                        }
                        else if (lastCMD.equals("+PTT=R"))
                        {
                            Log.v("PTT", getClass().getSimpleName() + " Received +PTT=R");
                            if (Bluetooth.getBT().messenger == null)
                                continue;
                            Message reply = Message.obtain(null, 1, 0);
                            Bluetooth.getBT().messenger.send(reply);
                        }
                        else if ((lastCMD.startsWith("R") && lastCMD.endsWith("PTT="))
                                || (lastCMD.startsWith("T=R") && lastCMD.endsWith("PT")))
                        {
                            Log.v("PTT", getClass().getSimpleName() + "Release PTT by Force " + lastCMD);
                            if (Bluetooth.getBT().messenger == null)
                                continue;
                            Message reply = Message.obtain(null, 1, 0);
                            Bluetooth.getBT().messenger.send(reply);
                        }
                        else if (lastCMD.equals("PPTTE=") || lastCMD.equals("C:SOS*"))
                        {
                            Log.v("PTT", getClass().getSimpleName() + " SOS Press " + lastCMD);
                            if (Bluetooth.getBT().messenger == null)
                                continue;
                            Message reply = Message.obtain(null, 221, 0);
                            Bluetooth.getBT().messenger.send(reply);
                            Log.d("PTT", "SOS Message " + reply);
                        }
                        else if (lastCMD.equals("RPTTE="))
                        {
                            Log.v("PTT", getClass().getSimpleName() + "SOS Relase RPTTE=");
                            if (Bluetooth.getBT().messenger == null)
                                continue;
                            Message reply = Message.obtain(null, 222, 0);
                            Bluetooth.getBT().messenger.send(reply);
                            Log.d("PTT", "SOS Message " + reply);
                        }
                        else if (lastCMD.equals("=RTTB1"))
                        {
                            Log.v("PTT", getClass().getSimpleName() + "Chanel Left Release Received =RTTB1");
                            if (Bluetooth.getBT().messenger == null)
                                continue;

                            Message reply = Message.obtain(null, 219, 0);
                            Bluetooth.getBT().messenger.send(reply);
                            Log.d("PTT", "Chanel Left Release Message " + reply);
                        }
                        else if (lastCMD.equals("=RTTB2"))
                        {
                            Log.v("PTT", getClass().getSimpleName() + "Chanel Right Release =RTTB2");
                            if (Bluetooth.getBT().messenger == null)
                                continue;
                            Message reply = Message.obtain(null, 217, 0);
                            Bluetooth.getBT().messenger.send(reply);
                            Log.d("PTT", "Chanel Right Message is" + reply);
                        }
                    }
                    catch (RemoteException ex)
                    {
                        Log.e("PTT", getClass().getSimpleName() + " Exception: " + ex.toString());
                        ex.printStackTrace();
                    }
                }
            }
            catch (IOException readException)
            {
                Log.v("PTT", getClass().getSimpleName() + " IOException " + readException.getMessage());
                // A connect or read failure first sends a release (what=1) so that a press in
                // progress cannot stay stuck.
                boolean bConnectedOld = isSPPConnected;
                isSPPConnected = false;
                CloseConnectingSocket();

                if (Bluetooth.getBT().messenger != null)
                {
                    Message reply = Message.obtain(null, 1, 0);
                    try
                    {
                        Bluetooth.getBT().messenger.send(reply);
                    }
                    catch (RemoteException e)
                    {
                        readException.printStackTrace();
                        Log.e("PTT", readException.getMessage());
                    }
                }
                MTBluetoothDevice owner = mtBluetoothDevice;
                // Reconnects only if the link had been up and this thread is still the owner's
                // current one; a thread already killed by KillConnectingThread has owner null and
                // just stops.
                if (bConnectedOld && owner != null)
                {
                    // Reconnect make sure we release PTT
                    synchronized (owner)
                    {
                        // ConnectSPP takes the owner's lock again through KillConnectingThread,
                        // which Java allows because this thread already holds it, and then starts
                        // a fresh reader.
                        if (owner.connectThread == this)
                            owner.ConnectSPP();
                    }
                }
            }
            catch (InterruptedException ex)
            {
                isSPPConnected = false;
            }
            // Every exit after a socket was created sends another release, so the IOException path
            // sends two.
            if (socket != null)
            {
                if (Bluetooth.getBT().messenger != null)
                {
                    Message reply = Message.obtain(null, 1, 0);
                    try
                    {
                        Bluetooth.getBT().messenger.send(reply);
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                        Log.e("PTT", e.getMessage());
                    }
                }
            }
            try
            {
                if (socket != null)
                    socket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                Log.e("PTT", e.getMessage());
            }
            // Reset last, so the guard at the top only clears once the run has fully finished.
            isSPPThreadConnecting = false;
        }
    }

    /**
     * Descriptor written with ENABLE_NOTIFICATION_VALUE in onServicesDiscovered so that the device
     * sends notifications.
     */
    private UUID NOTIFY_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Entries are added only by connectDevice and looked up by address through findDevice.
     */
    private List<MTBluetoothDevice> m_ConnectedDevices = null;

    BluetoothDeviceManager()
    {
        m_ConnectedDevices = new ArrayList<>();
    }

    /**
     * Closes BLE links only; SPP readers keep running and entries stay in the list.
     */
    void disconnectAll()
    {
        for (MTBluetoothDevice device : m_ConnectedDevices)
        {
            device.disconnectBLE();
        }
    }

    /**
     * Returns the live list itself, so changes made by the caller affect the manager.
     */
    List<MTBluetoothDevice> getConnectedDevices()
    {
        return m_ConnectedDevices;
    }

    /**
     * Linear search by hardware address; returns null when no entry matches.
     */
    MTBluetoothDevice findDevice(BluetoothDevice device)
    {
        for (MTBluetoothDevice mtDevice :m_ConnectedDevices)
        {
            if (mtDevice.device.getAddress().equals(device.getAddress()))
            {
                return mtDevice;
            }
        }
        return null;
    }

    /**
     * Calling this again for a known address reuses the entry and reruns connectBLE and
     * ConnectSPP, which replace the old GATT client and reader thread.
     */
    void connectDevice(BluetoothDevice device)
    {
        MTBluetoothDevice mtDevice = findDevice(device);
        if (mtDevice == null)
        {
            mtDevice = new MTBluetoothDevice();
            m_ConnectedDevices.add(mtDevice);
        }
        mtDevice.device = device;

        mtDevice.connectBLE();
        // SPP is tried only for devices whose class advertises the audio service, such as
        // headsets; a null class counts as no audio.
        if (hasAudioService(device))
        {
            mtDevice.ConnectSPP();
        }
    }

    void removeDevice(BluetoothDevice device)
    {
        MTBluetoothDevice mtDevice = findDevice(device);
        // remove(null) changes nothing, so an unknown device is simply ignored.
        m_ConnectedDevices.remove(mtDevice);
        if (mtDevice != null)
        {
            mtDevice.close();
        }
    }

    boolean hasAudioService(BluetoothDevice device)
    {
        boolean result = false;
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        if (bluetoothClass != null)
        {
            result = bluetoothClass.hasService(BluetoothClass.Service.AUDIO);
        }
        return result;
    }

    /**
     * Unlike disconnectAll, this also stops every SPP reader and empties the list.
     */
    void closeAll()
    {
        for (MTBluetoothDevice device :m_ConnectedDevices)
        {
            device.close();
        }
        m_ConnectedDevices.clear();
    }

    /**
     * Rebuilds each BLE link; SPP readers are left alone.
     */
    void reconnectAll()
    {
        for (MTBluetoothDevice mtDevice :m_ConnectedDevices)
        {
            mtDevice.disconnectBLE();
            mtDevice.connectBLE();
        }
    }

}
