/*
 * Keeps one headset connection, over either Bluetooth Classic vendor-specific AT codes sent
 * through the HEADSET profile or a BLE GATT link, and exposes its button mode, settings, proximity
 * and button events to registered listeners. connect(int) picks a headset from the devices
 * connected on the HEADSET profile and starts with classic, sending BP,INIT and reading the
 * replies in a broadcast receiver. Method 2 goes straight to BLE, and for method 0 a classic
 * timeout falls over to BLE for headsets outside a fixed name list, either by reusing an existing
 * GATT link or by scanning. On BLE, a queue of operations runs one at a time through handleNext,
 * and each GATT callback or marker operation moves it on. Two Handler timers end stalled classic
 * or BLE work, and the shared flags isBle and modeRequested decide which transport a call uses and
 * which failure callback a timeout reports. Mode changes are reported to statistics endpoints
 * through one shared Volley queue.
 */
package com.rennotia.blueparrottsdk;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.ArrayMap;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

class BPHeadsetImpl implements BPHeadsetInt, BPHeadset {
    /**
     * Main headset service. Finding it in service discovery queues the mode read, the notification
     * set-up and the detail reads, and finding it in a scan advertisement for the chosen headset
     * starts a GATT connect.
     */
    private static final String VXI_SERVICE="95665a00-8704-11e5-960c-0002a5d5c51b";
    private static final String VXI_CHARACTERISTIC_MODE="8D2EDDE0-D55A-11E5-A6C4-0002A5D5C51B";
    private static final String VXI_CHARACTERISTIC_MODEL="E068B6C0-D55A-11E5-B756-0002A5D5C51B";
    private static final String VXI_CHARACTERISTIC_PB_VERSION="F3F8A600-D55A-11E5-89FD-0002A5D5C51B";
    private static final String VXI_CHARACTERISTIC_FIRMWARE_VERSION="4A2B5193-640D-4398-8D4A-491EB95DC51B";
    private static final String VXI_CHARACTERISTIC_SPEEDDIAL_NUMBER = "A984E520-D55A-11E5-94DE-0002A5D5C51B";
    private static final String VXI_CHARACTERISTIC_PARTNER_APPKEY = "D24B6EC0-D55A-11E5-8476-0002A5D5C51B";
    private static final String VXI_CHARACTERISTIC_PARTNER_APPNAME = "C3356EE0-D55A-11E5-8C19-0002A5D5C51B";
    /**
     * The proximity characteristic is read once at connect and also subscribed for notifications.
     * A read only stores the value, while a notification also reaches listeners.
     */
    private static final String VXI_CHARACTERISTIC_PROXIMITY_STATUS_EVENT = "BAC38178-55ED-446B-8180-7442F7FAC51B";
    private static final String VXI_CHARACTERISTIC_BONDABLE = "8009CE56-8D89-481D-9FE8-B92A38852501";
    private static final String VXI_CHARACTERSTIC_BUTTON_EVENT = "66339E60-D55A-11E5-B7CB-0002A5D5C51B";
    /**
     * Every characteristic under this service is read at connect and stored in configValues, keyed
     * by the last two hex digits of its UUID.
     */
    private static final String ENT_SERVICE = "088dfe09-e428-4dc4-aba5-13113a281300";
    /**
     * ENT_SERVICE without its last two hex digits. setConfigValue appends the index as two hex digits to it
     * to name a characteristic. For example, index 5 gives suffix "05", and reading that
     * characteristic decodes "05" back to key 5.
     */
    private static final String ENT_SERVICE_PREFIX="088dfe09-e428-4dc4-aba5-13113a2813";

    /**
     * Shared instance. getInstance creates it on first use with the context passed in that call,
     * and later calls get the same object whatever context they pass.
     */
    protected static BPHeadsetInt instance = null;
    protected static final String TAG = BPHeadsetImpl.class.getName();
    protected Context context;
    protected Handler handler;
    /**
     * connected() treats only 2 as connected, and connect(int) refuses to start while the value is
     * 1 or 2. After construction every write goes through setConnectedState.
     */
    protected int connectedState=0;
    /**
     * bondable and proximityState hold -1 until the headset reports a value. connectWithDelay
     * resets both to -1 at the start of each attempt.
     */
    protected int bondable=-1;
    /**
     * Button mode last reported by the headset. getModeCaption and getSelectedDescription map 0 to
     * 3 to fixed texts and treat any other value as an extra feature. A BLE read stores the first
     * byte as a signed Java byte.
     */
    protected int mode;
    protected String macAddress;
    protected String speedDialNumber;
    protected String partnerAppKey;
    protected String partnerAppName;
    protected String headsetModel;
    protected String pbVersion;
    protected int proximityState=-1;
    protected String firmwareVersion = "";
    protected String deviceName;
    /**
     * 0 and 1 start with classic and 2 goes straight to BLE. Only 0 lets the classic timeout fall
     * over to BLE, and only for headsets that guaranteedClassicSupported rejects.
     */
    protected int connectMethod=0;
    /**
     * Picks the transport for every public call that has a classic and a BLE version.
     * connectClassic clears it, while connectBLE and a GATT connect set it.
     */
    protected boolean isBle = false;
    /**
     * Classic timeout per step. Each classic reply cancels it and re-arms it, so a handshake fails
     * only when 3000 ms pass with no reply, however long the whole exchange takes.
     */
    private static final int CLASSIC_CONNECT_CYCLE_TIMEOUT = 3000;
    /**
     * BLE timeout, armed again by handleNext for each queued operation and once when a scan
     * begins. It ends an attempt that makes no progress for 23000 ms.
     */
    private static final int BLE_CONNECT_CYCLE_TIMEOUT = 23000;
    /**
     * Headset chosen from the devices connected on the HEADSET profile. The scan filter,
     * ACL-disconnect matching and every vendor-specific command use its address.
     */
    private BluetoothDevice mHfpDevice;
    private BluetoothGatt mBluetoothGatt;
    /**
     * HEADSET profile proxy kept by connectClassic and used to send vendor-specific result codes.
     * Only the classic path sets it, so the classic setters depend on an earlier classic connect.
     */
    BluetoothHeadset headsetProxy = null;
    private BPHeadsetCallbacks mCallbacks;
    private BroadcastReceiver btReceiver = null;
    private IntentFilter btIntentFilter;
    public static final String PREF_KEY_VXI_MORE_FEATURES = "pref_key_vxi_more_features";
    /**
     * Package name saved by setPartnerAppModeClassic and handed to updateServer when a classic
     * ENDSTATE or ENDENTSTATE reply arrives.
     */
    String partnerAppId = "";
    /**
     * Enterprise values by integer key. BLE reads and classic ENTKEY replies fill it, and each
     * connect attempt clears it.
     */
    protected Map<Integer, String> configValues = new ArrayMap<>();
    /**
     * These two flags tell whether the basic value set and the enterprise value set have finished
     * arriving. Each connect attempt resets both.
     */
    private boolean isValuesread = false;
    private boolean isEnterprisevaluesread = false;
    /**
     * Device names rejected with failure code 7 on both paths. List.contains compares whole names,
     * so a name with extra text is not matched.
     */
    private final static String[] BLUECREATION_FIRMWARES = {
            "Vxi Redline", "Redline", "VXi B350-XT ver. 1.0", "VXi B350-XT ver. X801p",
            "VXi B350-XT ver. 2.0", "VXi B350-XT ver. 2.1", "VXi B350-XT ver. 2.2", "B350v23", "B350v24",
            "B350v25", "B350v26", "B350v27", "B350v28", "B350v29"
    };

    // Bluetooth vendor id's used by RennoTia Products
    private static final String[] BP_VENDOR_IDS = {
            "3C:68:16",
            "00:25:52",
    };

    /**
     * BLE queue operation codes. Codes 1 to 3 move on only when their GATT callback calls
     * handleNext. The others call handleNext themselves: ASK_NOT inside askfornot, UPDATE_SERVER
     * inside updateServer when isBle is set, and the markers directly.
     */
    private static final int BLE_OPERATION_GATT_DISCOVER_SERVICES = 1;
    private static final int BLE_OPERATION_GATT_READ = 2;
    private static final int BLE_OPERATION_GATT_WRITE = 3;
    private static final int BLE_OPERATION_GATT_ASK_NOT = 4;
    private static final int BLE_OPERATION_UPDATE_SERVER = 5;
    private static final int BLE_OPERATION_CONNECTED = 6;
    private static final int BLE_OPERATION_UPDATECOMPLETE = 7;
    private static final int BLE_OPERATION_VALUES_READ = 8;
    private static final int BLE_OPERATION_ENTERPRISE_VALUES_READ = 9;
    /**
     * Classic and BLE timeouts use separate handlers so each can be cancelled alone. A no-argument
     * Handler binds to the looper of the thread that builds this object.
     */
    private Handler mClassicKillOperationsHandler = new Handler();
    /**
     * Set true just before a scan starts and false when it stops. onScanResult drops results that
     * arrive while it is false.
     */
    private boolean scanning = false;
    private Handler mBLEKillOperationsHandler = new Handler();
    private BPHeadsetOperationQueueInt operationQueue = new BPHeadsetOperationQueueInt();
    /**
     * True while handleNext has taken an operation off the queue and false once the queue is found
     * empty. processOperations(true) reads it so that a second chain is not started beside a
     * running one.
     */
    private boolean operationInFlight = false;
    /**
     * Set by sendStateAT. A classic ENDSTATE reply goes to updateServer when it is true and to
     * onModeUpdate when it is false.
     */
    boolean stateQueryPending = false;
    /**
     * Both kill runnables read it to choose onModeUpdateFailure(3) over a connect failure.
     * connectClassic and connectBLE clear it, and the mode setters and processOperations(true) set
     * it.
     */
    boolean modeRequested;


    /**
     * Runs when no BLE step has made progress for 23000 ms, whether during a scan, a connect or a
     * mode change.
     */
    private Runnable mBLEKillOperations = new Runnable() {
        @Override
        public void run() {
            setConnectedState(3);
            Log.d(TAG, "Timed out - killing operations mBLEKillOperations");
            // The queue and in-flight flag are cleared before disconnecting, so a late GATT
            // callback finds nothing left to run.
            operationQueue.clear();
            operationInFlight = false;
            disconnect();
            // A stalled mode change reports a mode failure, and anything else reports a connect
            // failure.
            if (modeRequested) {
                Log.d(TAG, "calling onModeUpdateFailure");
                mCallbacks.onModeUpdateFailure(3);
            } else {
                Log.d(TAG, "calling onConnectFailure");
                mCallbacks.onConnectFailure(10);
            }

        }
    };
    /**
     * Runs when a classic step gets no reply for 3000 ms. For method 0 with a headset outside the
     * guaranteed list it moves on to BLE instead of failing.
     */
    private Runnable mClassicKillOperations = new Runnable() {
        @Override
        public void run() {
            // Once the transport has moved to BLE, a leftover classic timeout does nothing.
            if (isBle) return;
            Log.d(TAG, "Timed out - killing operations mClassicKillOperations");
            if (modeRequested) {
                mCallbacks.onModeUpdateFailure(3);
            } else {
                Log.d(TAG, "mClassicKillOperations We are at 1 with connectMethod" + connectMethod + "  for device " +
                        (mHfpDevice != null ? mHfpDevice.getName() : "null"));
                // The fallback returns before disconnect(), so the HEADSET link stays up while
                // connectBLE looks for the same headset over GATT.
                if ((connectMethod == 0) && (!guaranteedClassicSupported())) {
                    Log.d(TAG, "mClassicKillOperations 2 - calling connectBLE from mClassicKillOperations");
                    connectBLE();
                    return;
                } else {
                    Log.d(TAG, "mClassicKillOperations 3");
                    setConnectedState(0);
                    mCallbacks.onConnectFailure(10);
                }
            }
            // disconnect() sets state 3, and one second later it tears down the classic side,
            // since isBle is still false on every path that reaches here.
            disconnect();
        }
    };
    /**
     * GATT events for the current link. Connection and disconnection change state, and the
     * discovery, read and write callbacks feed results back and move the queue on.
     */
    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    Log.i(TAG, "onConnectionStateChange newState is " + newState);
                    // On connect the queue is cleared and only service discovery is queued.
                    // processOperations(false) starts it without the in-flight check, because any
                    // earlier chain belonged to an older link.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        isBle = true;
                        Log.i(TAG, "Connected to GATT server. with status "+ status);
                        macAddress = gatt.getDevice().getAddress();
                        deviceName = gatt.getDevice().getName();
                        statusUpdate(7);
                        operationQueue.clear();
                        operationQueue.addOperation(BLE_OPERATION_GATT_DISCOVER_SERVICES);
                        processOperations(false);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // A disconnect with status 133 is ignored entirely: state, listeners and
                        // the gatt object stay as they are, and any pending kill timer still ends
                        // the attempt.
                        if (status == 133) {
                            Log.d(TAG,"Status 133 - Ignoring Disconnect");
                        } else {
                            Log.i(TAG, "Disconnected from GATT server. with status " + status);
                            setConnectedState(0);
                            mCallbacks.onDisconnect();
                            Log.d(TAG,"Closing mbluetoothgatt");
                            // The gatt is closed and set to null here, so a later disconnectBLE
                            // finds no gatt and reports onDisconnect itself.
                            mBluetoothGatt.close();
                            mBluetoothGatt=null;
                        }
                    }
                }

                // Turns the discovered services into queued operations, then starts the chain.
                @Override
                // New services discovered
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        Log.d(TAG, "onServicesDiscovered - " + gatt.getServices().size());
                        // Services are handled in the order the gatt lists them, so whichever
                        // known service comes first has its operations run first. Each group ends
                        // with its own marker operation.
                        for (int service_index = 0; service_index < gatt.getServices().size(); service_index++) {

                            String curService = gatt.getServices().get(service_index).getUuid().toString();
                            BluetoothGattService mycharacteristic = gatt.getServices().get(service_index);
                            Log.d(TAG,"service " + curService);
                            // Every characteristic of the enterprise service is read, then the
                            // marker sets the enterprise flag and calls onEnterpriseValuesRead.
                            if (curService.equals(ENT_SERVICE)) {
                                Log.d(TAG,"enterprise service found");
                                for ( int i = 0; i < mycharacteristic.getCharacteristics().size(); i++) {
                                    operationQueue.addOperation(BLE_OPERATION_GATT_READ,ENT_SERVICE,mycharacteristic.getCharacteristics().get(i).getUuid().toString());
                                }
                                operationQueue.addOperation(BLE_OPERATION_ENTERPRISE_VALUES_READ);
                            }
                            // Order matters here. The mode read and both notification requests
                            // come before CONNECTED, so onConnect listeners already see the mode
                            // and receive events. The remaining reads follow, and VALUES_READ
                            // fires once they are done.
                            if (curService.equals(VXI_SERVICE)) {
                                Log.d(TAG, "VXI service found");
                                operationQueue.addOperation(BLE_OPERATION_GATT_READ,VXI_SERVICE,VXI_CHARACTERISTIC_MODE);
                                operationQueue.addOperation(BLE_OPERATION_GATT_ASK_NOT, VXI_SERVICE, VXI_CHARACTERISTIC_PROXIMITY_STATUS_EVENT);
                                operationQueue.addOperation(BLE_OPERATION_GATT_ASK_NOT, VXI_SERVICE, VXI_CHARACTERSTIC_BUTTON_EVENT);
                                operationQueue.addOperation(BLE_OPERATION_CONNECTED);
                                operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_SPEEDDIAL_NUMBER);
                                operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_PARTNER_APPKEY);
                                operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_PARTNER_APPNAME);
                                operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_MODEL);
                                operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_PB_VERSION);
                                operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_PROXIMITY_STATUS_EVENT);
                                operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_FIRMWARE_VERSION);
                                operationQueue.addOperation(BLE_OPERATION_VALUES_READ);
                            }
                        }
                        // If neither known service is present, the queue is empty, handleNext
                        // leaves no timer armed, and no connect or failure callback follows.
                        handleNext("onServices Discovered");
                    } else {
                        // Failed discovery sets state 0 but neither notifies nor moves on. The
                        // timer armed for the discover operation then fires after 23000 ms and
                        // reports onConnectFailure(10).
                        setConnectedState(0);
                        Log.w(TAG, "onServicesDiscovered received: " + status);
                    }
                }

                // Stores each successfully read value in its field, then runs the next queued
                // operation.
                @Override
                // Value read from characteristic
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    // Set false only when the PB version is rejected, so the chain stops while the
                    // link is being dropped.
                    boolean read_complete = true;
                    Log.d(TAG, "***In onCharacteristic read with status " +status + "  characteristic:" + characteristic.getUuid().toString() +
                            "data:" + (characteristic.getValue() == null ? 0 : characteristic.getValue().length));
                    // A read that reports a failing status skips this whole block, so the queue
                    // moves on only when the kill timer ends the attempt.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        byte[] data = characteristic.getValue();
                        // A null or empty value updates no field but still lets the chain move on.
                        if (data != null && data.length > 0) {
                            String data_as_string = new String(data);

                            // The last two characters of the characteristic UUID become the key.
                            // For example, a UUID ending in "0a" is decoded from "0x0a" to key 10,
                            // and one ending in "05" gives key 5.
                            if(characteristic.getService().getUuid().toString().equals(ENT_SERVICE)){

                                String firstvalue = characteristic.getUuid().toString();
                                String secondvalue = "";
                                if(firstvalue.length() > 2){
                                    secondvalue = firstvalue.substring(firstvalue.length()-2,firstvalue.length());
                                }
                                else{
                                    secondvalue = firstvalue;
                                }
                                Integer entValueKey = Integer.decode("0x"+secondvalue);
                                configValues.put(entValueKey,characteristic.getStringValue(0));
                            }
                            if (characteristic.getUuid().compareTo(UUID.fromString(VXI_CHARACTERISTIC_MODE)) == 0) {
                                // The first byte is taken as a signed Java byte, so a raw value
                                // above 127 is stored as a negative mode.
                                mode = data[0];
                            } else if (characteristic.getUuid().compareTo(UUID.fromString(VXI_CHARACTERISTIC_BONDABLE)) == 0) {
                                bondable = data[0];
                            } else if (characteristic.getUuid().compareTo(UUID.fromString(VXI_CHARACTERISTIC_SPEEDDIAL_NUMBER)) == 0) {
                                speedDialNumber = data_as_string;

                            } else if (characteristic.getUuid().compareTo(UUID.fromString(VXI_CHARACTERISTIC_PARTNER_APPKEY)) == 0) {
                                partnerAppKey = data_as_string;
                            } else if (characteristic.getUuid().compareTo(UUID.fromString(VXI_CHARACTERISTIC_PARTNER_APPNAME)) == 0) {
                                partnerAppName = data_as_string;
                            } else if (characteristic.getUuid().compareTo(UUID.fromString(VXI_CHARACTERISTIC_MODEL)) == 0) {
                                Log.d(TAG, "***Read the model " + data_as_string);
                                // The model string goes through the one-value remap before it is
                                // stored.
                                headsetModel = fixForBrokenM300Firmware(data_as_string);
                            } else if (characteristic.getUuid().compareTo(UUID.fromString(VXI_CHARACTERISTIC_FIRMWARE_VERSION)) == 0) {
                                Log.d(TAG, "***Read the firmware version " + data_as_string);
                                firmwareVersion = data_as_string;
                            } else if (characteristic.getUuid().compareTo(UUID.fromString(VXI_CHARACTERISTIC_PROXIMITY_STATUS_EVENT)) == 0) {
                                Log.d(TAG, "***Read the proximity status event " + data_as_string);
                                byte proximity_byte = data[0];
                                // This is a read, not a notification, so the value is stored
                                // without calling onProximityChange.
                                handleProximityChangeEvent(proximity_byte, false);
                            } else if (characteristic.getUuid().compareTo(UUID.fromString(VXI_CHARACTERISTIC_PB_VERSION)) == 0) {
                                pbVersion = data_as_string;
                                // Only a version string that starts with "2" is accepted. For
                                // example, "2.0" passes, while "1.5" gives onConnectFailure(8) and
                                // a disconnect, with no further queue step.
                                if (!pbVersion.startsWith("2")) {
                                    mCallbacks.onConnectFailure(8);
                                    read_complete = false;
                                    mBluetoothGatt.disconnect();
                                }
                            }
                        }
                        if (read_complete == true) {
                            handleNext("onCharactersiticRead");
                        }
                    }
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    // A write moves the queue on whatever its status. The read-back operations
                    // that the setters queue after their writes report the value the headset
                    // actually holds.
                    handleNext("onCharacteristicWrite");
                }



                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    if (characteristic.getUuid().compareTo(UUID.fromString(VXI_CHARACTERSTIC_BUTTON_EVENT)) == 0) {
                        // The button code is read as unsigned 8-bit, so it covers 0 to 255.
                        // handleButtonEvent acts only on 0 to 4.
                        int buttonCode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                        handleButtonEvent(buttonCode);
                    } else if (characteristic.getUuid().compareTo(UUID.fromString(VXI_CHARACTERISTIC_PROXIMITY_STATUS_EVENT)) == 0) {
                        int proximity_byte;
                        // Proximity is read as signed 8-bit, so a raw 0xFF arrives as -1. The true
                        // flag makes listeners hear about it.
                        proximity_byte = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 0);
                        handleProximityChangeEvent(proximity_byte, true);
                    }

                }

            };
    private ScanCallback scanCallback = null;

    /**
     * Lazily creates the one instance under the class lock, so concurrent first calls still build
     * only one object.
     */
    synchronized static BPHeadsetInt getInstance(Context context) {
        if (instance == null) {
            instance = new BPHeadsetImpl(context);
        }

        return instance;
    }

    /**
     * Starts disconnected and on the classic transport with no listeners. The Handler is bound to
     * the constructing thread's looper.
     */
    protected BPHeadsetImpl(Context context) {
        Log.d(TAG,"Creating BPHeadsetImpl object " + BPSdk.version());
        this.context = context;
        this.connectedState = 0;
        this.handler = new Handler();
        isBle = false;
        mCallbacks = new BPHeadsetCallbacks();

        // The scan callback exists only on API 21 and later. connectByScanning and stopBLEScan are
        // gated on the same level.
        if (Build.VERSION.SDK_INT >= 21) {
            setUpScanCallback();
        }
    }

    @TargetApi(21)
    public void setUpScanCallback() {
        // Looks for the main service UUID in each scan result, and connects over GATT when the
        // result comes from the chosen headset.
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // stopScan can still let a result through, so the scanning flag is checked first.
                if (scanning == false) {
                    Log.d(TAG,"Scanning race condition - scanning has been ordered to stop, not scanning but still get a result");
                } else {
                    BluetoothDevice btDevice = result.getDevice();
                    ScanRecord scanRecord = result.getScanRecord();
                    if (scanRecord == null) {
                        Log.d(TAG, "Scan record is null");
                    } else {
                        List<ParcelUuid> serviceList = scanRecord.getServiceUuids();
                        if (serviceList != null) {
                            Log.d(TAG, "Found services" + serviceList.size());
                            for (int i = 0; i < serviceList.size(); i++) {
                                if (serviceList.get(i).getUuid().compareTo(UUID.fromString(VXI_SERVICE)) == 0) {
                                    Log.d(TAG, "Found BPService on device  " + btDevice.getName());
                                    statusUpdate(5);
                                    // The scan filter already limits results to this address, and
                                    // this check repeats it. The scan is stopped before
                                    // connecting, so a later result cannot start a second connect.
                                    if (btDevice.getAddress().equals(mHfpDevice.getAddress())) {
                                        if (BPHeadsetImpl.this.scanning) {
                                            BPHeadsetImpl.this.stopBLEScan();
                                        }
                                        Log.d(TAG, "About to bleConnect to " + btDevice.getAddress());
                                        bleConnect(btDevice);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    @Override
    public void whatsHappening(String text) {
        // Toast.makeText needs a thread with a looper, so callers must call this from such a
        // thread.
        Toast.makeText(this.context,text,Toast.LENGTH_SHORT).show();
    }


    @Override
    public void statusUpdate(int newStatus) {
        // Passes connect progress numbers straight on to listeners. The connect and scan paths
        // send the numbers shown at each call.
        mCallbacks.onConnectProgress(newStatus);
    }

    @Override
    public void addListener(IBPHeadsetListener l) {
        mCallbacks.registerListener(l);
    }

    @Override
    public void removeListener(IBPHeadsetListener l) {
        mCallbacks.unregisterListener(l);
    }

    @Override
    public boolean connected() {
        // Only state 2 counts. State 1, while a connect is under way, reports false here.
        return this.connectedState == 2;
    }

    @Override
    public String getMacAddress() {
        return macAddress;
    }

    @Override
    public String getSpeedDialNumber() {
        return speedDialNumber;
    }

    @Override
    public String getAppKey() {
        // A key not yet read from the headset comes back as an empty string, not null.
        return partnerAppKey == null ? "" : partnerAppKey;
    }

    @Override
    public String getAppName() {
        // With no key read, the result is "-". Otherwise the saved app list is searched for a
        // matching app_key, and if nothing matches or the JSON fails to parse, the name read from
        // the headset is returned.
        if (partnerAppKey == null) {
            return "-";
        }
        String savedData = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_vxi_3rd_party_apps", "");
        if(!savedData.equals("")) {
            try {
                JSONArray parsedArray = new JSONArray(savedData);
                for (int i = 0; i < parsedArray.length(); i++) {
                    JSONObject parsedData = parsedArray.getJSONObject(i);
                    String pkg = parsedData.optString("app_key");
                    if (partnerAppKey != null && compare10(pkg, partnerAppKey)) {
                        return parsedData.optString("name");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return partnerAppName;
    }

    /**
     * Compares only the first nine characters of the saved key with the start of the headset key.
     * For example, saved "abcdefghijk" gives "abcdefghi", which matches the headset key
     * "abcdefghiXY". An empty saved key matches any headset key, because every string starts with
     * the empty string.
     */
    private boolean compare10(String gotFromJSON, String sent) {
        String fixedsent = gotFromJSON.substring(0,Math.min(9,gotFromJSON.length()));
        return sent.startsWith(fixedsent);
    }



    @Override
    public int getProximityState() {
        return proximityState;
    }

    @Override
    public void connect() {
        // Uses method 0: classic first, with BLE fallback after a classic timeout.
        connect(0);
    }

    /**
     * Waits for a HEADSET profile connection, resets per-connection state, then starts the
     * transport chosen by the method. This runs on the main looper through connect(int), so that
     * thread is held during the wait.
     */
    private void connectWithDelay(int method) {
        // busy wait with timeout for connected
        long startTime = System.currentTimeMillis();
        boolean connected = false;
        // Polls every 100 ms for up to 8000 ms. If the adapter is null the loop keeps going until
        // the time runs out, and the connect continues whether a headset was found or not.
        while (!connected) {
            if (System.currentTimeMillis() - startTime < 8000) {
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                if (btAdapter != null) {
                    if (btAdapter != null &&
                            BluetoothAdapter.STATE_CONNECTED == btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                        connected = true;
                    } else {
                        connected = false;
                    }
                }
            } else break;
            if (!connected) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "Time spent waiting= " + (System.currentTimeMillis() - startTime) + " and headset found is " + connected);


        // All values from any earlier headset are cleared here, so values reported for this
        // attempt cannot mix with old ones.
        this.connectMethod=method;
        configValues.clear();
        proximityState=-1;
        firmwareVersion = "";
        deviceName = "";
        bondable=-1;
        isValuesread = false;
        isEnterprisevaluesread = false;
        Log.d(TAG,"connect called with connectMethod "+connectMethod);
        // A method other than 0, 1 or 2 starts nothing and leaves the state at 1.
        switch (connectMethod) {
            case 0:
            case 1:
                connectClassic();
                break;
            case 2:
                Log.d(TAG,"fail reason - calling connectBLE from connect()");
                connectBLE();
                break;
        }
    }

    /**
     * Refuses while state is 2 with code 3, or while state is 1 with code 4. Otherwise it marks
     * the attempt as started at once, so a second call made before the posted work runs is
     * refused.
     */
    @Override
    public void connect(int connectMethod){
        Log.d(TAG,"in Connect(int)");
        if (this.connectedState == 2 || this.connectedState == 1) {
            Log.d(TAG,"Already Connected " + this.connectedState);
            mCallbacks.onConnectFailure(this.connectedState == 2 ? 3 : 4);
        } else {
            if (this.connectedState != 2) {
                setConnectedState(1);
            }
            // The 1 ms post returns control to the caller first. connectWithDelay then runs on the
            // main looper.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectWithDelay(connectMethod);
                }
            }, 1);
        }
    }

    @Override
    public void disconnect() {
        // State 3 is set at once, but the transport teardown waits 1000 ms on the handler.
        setConnectedState(3);
        handler.postDelayed(new Runnable() {
            @Override
            public void run () {
                Log.v(TAG, "Disconnecting in handler");
                // isBle is read when the runnable runs, one second later, not when disconnect() is
                // called.
                if (isBle) {
                    disconnectBLE();
                } else {
                    Log.d(TAG,"in BPHeadsetImpl disconnect()");
                    disconnectClassic();
                }
            }
        },1000);
    }

    @Override
    public void enableSDKMode() {
        if (isBle) {
            enableSDKModeBLE();
        } else {
            enableSDKModeClassic();
        }
    }

    /**
     * Fails with code 1 unless a gatt exists and the state is connected.
     */
    public void enableSDKModeBLE() {
        if ((mBluetoothGatt != null) && connected()) {
            setAppMode("sdk", "sdk", context.getApplicationContext().getPackageName());
        } else {
            mCallbacks.onModeUpdateFailure(1);
        }
    }

    /**
     * modeRequested is set before the connection check, so it stays set even when the call fails
     * with code 1.
     */
    public void enableSDKModeClassic() {
        modeRequested = true;
        if (!connected()) {
            mCallbacks.onModeUpdateFailure(1);
            return;
        }
        setAppMode("sdk", "sdk", context.getApplicationContext().getPackageName());


    }

    /**
     * Same as setMuteModeBLE: it writes mode 0 and reads it back.
     */
    public void disableSDKModeBLE() {
        setMuteModeBLE();
    }


    /**
     * Opens a GATT link to the given device after closing any earlier one. It returns true in
     * every case, including when a reflection step fails.
     */
    private boolean bleConnect(BluetoothDevice passed) {
        Log.d(TAG,"in bleConnect");
        // Already connected: no new link is opened and the current one is kept.
        if (connectedState == 2) {
            Log.d(TAG,"Kill asked to connect but already connectedin bleConnect  - current state is " + connectedState);
            return true;
        }
        // The previous gatt is disconnected and closed before a new connect, so two links do not
        // feed the same callback.
        if (this.mBluetoothGatt != null) {
            Log.d(TAG,"kill mBluetooth gatt is not null killing");
            this.mBluetoothGatt.disconnect();
            if (this.mBluetoothGatt != null) {
                this.mBluetoothGatt.close();
            }
        }
        statusUpdate(6);

        try {
            BluetoothGatt mbg;
            Log.d(TAG, "About to do bluetoothGatt connect");
            // On API 23 and later, connectGatt is called with autoConnect false and LE transport.
            // Before that, the hidden four-argument overload is found by reflection and called
            // with autoConnect true. The reflected TRANSPORT_LE field is read only for the log
            // line.
            if (Build.VERSION.SDK_INT >= 23) {
                Log.d(TAG, "About to do bluetoothGatt connect using API M");
                mbg = passed.connectGatt(context, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                Method connect = passed.getClass().getDeclaredMethod("connectGatt", new Class[]{Context.class, boolean.class, BluetoothGattCallback.class, int.class});

                Field transportField = passed.getClass().getDeclaredField("TRANSPORT_LE");
                int transportValue = transportField.getInt(null);
                Log.d(TAG,"Transport is " + transportValue);

                mbg = (BluetoothGatt) connect.invoke(passed, context, true, mGattCallback, BluetoothDevice.TRANSPORT_LE);
            }
            mBluetoothGatt = mbg;
        } catch (NoSuchMethodException | InvocationTargetException ex) {
            ex.printStackTrace();
            Log.d(TAG,"No Such Method");
        } catch (NoSuchFieldException ex) {
            ex.printStackTrace();
            Log.d(TAG,"NoSuchFieldException");
        } catch (IllegalAccessException ex) {
            Log.d(TAG,"IllegalAccessException");
            ex.printStackTrace();
        }
        return true;
    }


    /***********  BLE Scan ************/
    private void stopBLEScan() {
        // scanning is cleared before stopScan, so results still in flight are dropped. Any
        // exception from stopScan is swallowed.
        if (Build.VERSION.SDK_INT >= 21) {
            scanning = false;
            try {
                if (scanner != null) {
                    Log.d(TAG,"Scanner is not null so calling stopscan");
                    scanner.stopScan(scanCallback);
                } else {
                    Log.d(TAG,"Scanner was null so not calling stopscan");
                }
            } catch (Exception ex) {
                Log.d(TAG,"Something went wrong doing stopBLEScan");
            }
        }
    }

    /**
     * Kept so that stopBLEScan can stop the scan started in connectByScanning. It is null until
     * the first scan.
     */
    private BluetoothLeScanner scanner;

    /**
     * Scans for the chosen headset by address. The kill timer is armed at 0 ms, the scan starts at
     * 2000 ms and stops at 20000 ms, so it runs about 18000 ms, and the attempt fails at 23000 ms
     * unless a GATT connect has re-armed the timer by then.
     */
    private void connectByScanning() {
        if (Build.VERSION.SDK_INT >= 21) {
            stopBLEScan();
            mBLEKillOperationsHandler.postDelayed(mBLEKillOperations,BLE_CONNECT_CYCLE_TIMEOUT);
            scanning = true;
            final ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            final List<ScanFilter> filters = new ArrayList<>();
            Log.d(TAG,"Creating filter for device " + mHfpDevice.getAddress());
            ScanFilter filter = new ScanFilter.Builder().setDeviceAddress(mHfpDevice.getAddress()).build();
            filters.add(filter);
            scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG,"starting scan");
                    try {
                        Log.d(TAG, "Scan in the trycatch");
                        // If the adapter refuses to start, scanning is cleared and the attempt
                        // reports onConnectFailure(2). The kill timer is still armed.
                        scanner.startScan(filters, settings, scanCallback);
                    } catch (IllegalStateException ex) {
                        Log.d(TAG, "Catch in the trycatch");
                        scanning = false;
                        mCallbacks.onConnectFailure(2);
                    }
                }
            },2000);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(TAG, "stopScan in the trycatch");
                        // This stop runs even if the scan already stopped. Only an
                        // IllegalStateException clears scanning here.
                        scanner.stopScan(scanCallback);
                    } catch (IllegalStateException ex) {
                        Log.d(TAG, "Catch in the trycatch for stopscan");
                        scanning = false;
                    }
                }
            },20000);
        }
    }

    /**
     * Unregisters the classic receiver. The IllegalArgumentException thrown for a receiver that is
     * not registered is caught, and btReceiver is set to null only after a successful unregister.
     */
    private void exitClassic() {
        Log.d(TAG, "in exitClassic");
        try {
            context.unregisterReceiver(btReceiver);
            btReceiver = null;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }
    /**
     * Synchronized so that writes from the timers, the GATT callbacks and the main thread do not
     * interleave with each other.
     */
    protected synchronized void setConnectedState(int connectedState) {
        this.connectedState = connectedState;
        Log.d(TAG,"setConnectedState set to " + connectedState);
    }

    @Override
    public int getBondable() {
        return bondable;
    }

    @Override
    public String getHeadsetModel() {
        return headsetModel;
    }

    @Override
    public String getHeadsetPBVersion() {
        return pbVersion;
    }

    @Override
    public String getFirmwareVersion() {
        // Maps null to an empty string, and addStatNew relies on that before it falls back to the
        // friendly name.
        return firmwareVersion == null ? "" : firmwareVersion;
    }



    @Override
    public void disableSDKMode() {
        if (isBle) {
            setMuteModeBLE();
        } else {
            setMuteModeClassic();
        }
    }

    /**
     * Registers the vendor-event and ACL-disconnect receiver once. A second call while it is
     * registered does nothing.
     */
    private void initClassic() {
        Log.d(TAG,"in initClassic");
        if (btReceiver == null) {
            btReceiver = new BTReceiver();
            btIntentFilter = new IntentFilter();
            // An intent matches only if each of its categories is in the filter, so this category
            // lets vendor events that carry it through.
            btIntentFilter.addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + ".224");
            btIntentFilter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
            btIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            context.registerReceiver(btReceiver, btIntentFilter);
        }
    }


    /**
     * Records the mode change as a pb_config stat, then posts the headset address, mode and
     * platform to a second endpoint. Responses and errors are ignored.
     */
    protected void updateServer(String partnerApp) {
        HashMap<String,String> vxiServerMap = new HashMap<>();
        // The partner app id is sent only in mode 2, in both the stat and the post.
        if (getMode() == 2) {
            vxiServerMap.put("app_id",partnerApp);
        }
        addStatNew("pb_config",vxiServerMap);
        Log.d(TAG,"in updateServerNew()" + partnerApp);
        RequestQueue reqQ;
        HashMap postParams = new HashMap<String, String>();
        postParams.put("bdaddr", macAddress);
        postParams.put("mode", "" + getMode());
        postParams.put("platform", "android");
        if (getMode() == 2) {
            postParams.put("app_id", partnerApp);
        }
        String postUrl = "https://api.stats.example/api/add_vxi_stat";
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, postUrl,
                new JSONObject(postParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject y) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError x) {

                    }
                }
        );
        // All calls share one Volley RequestQueue.
        reqQ = getStatRequestQueue();
        reqQ.add(postRequest);
        // On BLE this call is a queued operation with no GATT callback, so it moves the queue on
        // itself.
        if (isBle) {
            handleNext("updateServer");
        }
    }


    @Override
    public void addStatNew(String statType, HashMap<String, String> additionalValues) {
        Log.d(TAG,"Adding stat:" + statType);
        HashMap<String,String> client_props = new HashMap<String, String>();
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        client_props.put("platform", "android");
        client_props.put("client_uuid", android_id);
        client_props.put("type", statType);
        client_props.put("app_version", getAppVersionName(context));
        client_props.put("model", getHeadsetModel() );
        client_props.put("proximity", "" + getProximityState());
        String fw = getFirmwareVersion();
        // An empty firmware version falls back to the part of the friendly name after its last "v"
        // or "V".
        if (fw.equals("")) fw = retrieveFirmwareVersionFromFriendlyName();
        client_props.put("firmware", fw );
        client_props.put("headset_uid", getMacAddress());
        client_props.put("mode", "" + getMode());
        // Extra values are added last, so a key such as "mode" passed in replaces the computed
        // one.
        if (additionalValues != null) {
            client_props.putAll(additionalValues);
        }
        String postUrl = "https://api.stats.example/api/add_app_stat";
        JsonObjectRequest postRequest = new JsonObjectRequest(
                Request.Method.POST,
                postUrl,
                new JSONObject(client_props),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject y) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError x) {

                    }
                }
        );
        RequestQueue reqQ;
        reqQ = getStatRequestQueue();
        reqQ.add(postRequest);
    }

    private RequestQueue statRequestQueue;

    /**
     * Creates the Volley queue on first use and reuses it after that. It is synchronized so that
     * two first callers do not each create one.
     */
    private synchronized RequestQueue getStatRequestQueue() {
        if (statRequestQueue == null) {
            statRequestQueue = Volley.newRequestQueue(context);
        }
        return statRequestQueue;
    }

    /**
     * Returns an empty string when the package cannot be found.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * The value is always stored. Listeners are called only for events: BLE notifications and
     * classic S1EVENT pass true, while BLE reads and classic S1STATE pass false.
     */
    protected void handleProximityChangeEvent(int proximity_byte, boolean isBLE) {
        Log.d(TAG,"handleProximityChangeEvent called  " + isBLE + "  " + proximity_byte);
        proximityState = proximity_byte;
        if (isBLE) mCallbacks.onProximityChange(proximity_byte);
    }

    /**
     * Codes 0 to 4 map to up, down, tap, double tap and long press. Every callback gets 1 as its
     * argument, and other codes are only logged.
     */
    protected void handleButtonEvent(int buttonCode) {
        Log.d(TAG,"handleButtonEvent called - status " + buttonCode);
        switch (buttonCode) {
            case 0: {
                mCallbacks.onButtonUp(1);
                break;
            }
            case 1: {
                mCallbacks.onButtonDown(1);
                break;
            }
            case 2: {
                mCallbacks.onTap(1);
                break;
            }
            case 3: {
                mCallbacks.onDoubleTap(1);
                break;
            }
            case 4: {
                mCallbacks.onLongPress(1);
                break;
            }
            default: {
                Log.d(TAG,"Unknown button status " + buttonCode);
            }
        }
    }

    @Override
    public int getConnectedState() {
        return connectedState;
    }
    @Override
    public int getConnectedMethod() {
        // Returns -1 when not connected, 2 for BLE and 1 for classic.
        return connected() ? (isBle ? 2 : 1) : -1;
    }

    @Override
    public String getSelectedDescription() {
        // Not connected: a fixed text is returned and no resources are read.
        if (!connected()) return "RennoTia Button Not Connected";
        switch (mode) {
            case 0:
                return context.getResources().getString(R.string.parrott_menu_option_selected_mute);
            case 1:
                return context.getResources().getString(R.string.parrott_menu_option_selected_speed_dial,getSpeedDialNumber());
            case 2:
                return context.getResources().getString(R.string.parrott_menu_option_selected_app, getAppName());
            case 3:
                return context.getResources().getString(R.string.parrott_menu_option_selected_app, getVXLaunchAppName(context));
            default:
                // Any mode outside 0 to 3 is named from the saved extra-features list.
                String featureName = getVXMoreFeatureName(context,mode);
                return context.getResources().getString(R.string.parrott_menu_option_selected_more_features, featureName);
        }
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public String getModeCaption() {
        // Modes above 3 and negative modes both fall to the default caption.
        if (!connected()) return "Unavailable";
        switch (mode) {
            case 0: return context.getResources().getString(R.string.parrott_button_caption_mute);
            case 1: return context.getResources().getString(R.string.parrott_button_caption_speed_dial);
            case 2: return context.getResources().getString(R.string.parrott_button_caption_third_party_application);
            case 3: return context.getResources().getString(R.string.parrott_button_caption_launch_an_application);
            default: return "Firmware Feature Enabled";
        }
    }

    /**
     * Reads the saved launch-app name, or returns an empty string if none is saved.
     */
    private static String getVXLaunchAppName(Context context) {
        String result = getStringPref(context,"pref_key_vxi_launch_app_name","");
        return result;
    }

    private static String getVXMoreFeatureName(Context context, int mode) {

        String result = getStringPref(context, PREF_KEY_VXI_MORE_FEATURES, "");
        if (!result.equals("")) {
            try {
                JSONArray parsedArray = new JSONArray(result);
                // Returns the name of the first entry whose "mode" equals the requested mode. If
                // no entry matches or the JSON cannot be read, the JSONException is caught and the
                // result is "Unknown".
                for (int i=0; i<=parsedArray.length(); i++) {
                    JSONObject parsedData = parsedArray.getJSONObject(i);
                    int modePos = parsedData.optInt("mode", -1);
                    if (modePos == mode) return parsedData.optString("name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "Unknown";
    }

    private static int getIntPref(Context context, String pref, int missingValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(pref, missingValue);
    }

    /**
     * commit() writes to disk synchronously on the calling thread.
     */
    public static void setIntPref(Context context, String pref, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt(pref, value).commit();
    }

    private static String getStringPref(Context context, String pref, String missingValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(pref, missingValue);
    }



    public static void setLongPref(Context context, String pref, long value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong(pref, value).commit();
    }

    private static long getLongPref(Context context, String pref, long missingValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(pref, missingValue);
    }

    /**
     * A missing value counts as 0, so the first increment stores 1.
     */
    public static void incIntPref(Context context, String pref) {
        setIntPref(context, pref, getIntPref(context, pref, 0) + 1);
    }


    @Override
    public boolean valuesRead() {
        return isValuesread;
    }

    @Override
    public boolean enterpriseValuesRead() {
        return isEnterprisevaluesread;
    }

    @Override
    public String getConfigValue(Integer idx) {
        Log.d("getConfigValue","key:"+idx+"value:"+configValues.get(idx));
        return configValues.get(idx);
    }

    @Override
    public Map<Integer, String> getConfigValues() {
        return configValues;
    }

    @Override
    public void setConfigValue(Integer index, final String value) {
        Log.d("setConfigValue","key:"+index+"value:"+value);
        final String configServiceUUID=ENT_SERVICE;
        if(isBle){
            // The index is formatted as two lowercase hex digits. For example, index 10 gives the
            // suffix "0a" and index 5 gives "05".
            final String configCharactersticUUID = ENT_SERVICE_PREFIX + String.format("%02x", index);
            operationQueue.addOperation(BLE_OPERATION_GATT_WRITE,configServiceUUID,configCharactersticUUID,value);
            operationQueue.addOperation(BLE_OPERATION_GATT_READ,configServiceUUID,configCharactersticUUID);
            operationQueue.addOperation(BLE_OPERATION_UPDATECOMPLETE);
            // requestNextToo marks this as a mode request and joins a running chain instead of
            // starting a new one.
            processOperations(true);
        }
        else{
            modeRequested = true;
            stateQueryPending = true;
            // The index is written in decimal here. For example, index 5 with value "abc" sends
            // "BP,ENTKEY5,abc".
            final String cmd = "BP,ENTKEY" + index + "," + value;
            setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "setEntKey" + index);
            headsetProxy.sendVendorSpecificResultCode(mHfpDevice, "+ANDROID", cmd);
            // alwaysDoIt true means the ENDSTATE reply goes to updateServer rather than
            // onModeUpdate.
            sendStateAT(true);
        }
    }

    //******************  Classic  ********************/
    public class BTReceiver extends BroadcastReceiver {

        /**
         * Handles ACL disconnects of the chosen headset and vendor-specific events whose first
         * argument is "BP". The second argument names the event and the third carries its data.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                Log.d(TAG, "ACL_DISCONNECTED doing a discconnectClassic");
                BluetoothDevice btd = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.d(TAG, btd == null ? "ACL_DISCONNECTED btd null " : "ACL_DISCONNECTED btd " + btd.getName() + btd.getAddress());
                // Only the chosen headset's address counts, and only while connected over classic.
                // Disconnects of other devices are ignored.
                if (btd != null && (btd.getAddress().equals(mHfpDevice.getAddress()))) {
                    Log.d(TAG,"valid ACL_DISCONNECT for correct device - disconnectClassic");
                    if (!isBle && connected()) disconnectClassic();
                } else {
                    Log.d(TAG,"ACL_DISCONNECT for incorrect device - ignore");
                }
            } else {
                if (BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT.equals(intent.getAction())) {
                    Bundle b = intent.getExtras();
                    // A missing argument array ends handling. Missing positions become empty
                    // strings, and the data part is lowercased before any comparison.
                    Object[] o = (Object[]) b.get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
                    if (o == null) {
                        Log.d(TAG, "Null args for vendor specific event");
                        return;
                    }
                    String q = "";
                    if (o.length >= 1) q += o[0];
                    String e = "";
                    if (o.length >= 2) e += o[1];
                    String d = "";
                    if (o.length >= 3) d += o[2];
                    d = d.toLowerCase();
                    Log.d(TAG, ":e/d:" + e + ":" + d);
                    if (!q.equals("BP")) {
                        Log.w(TAG,"Unknown Qualifier :" + q);
                        return;
                    }
                    // Press, release, double, long and tap letters map to button codes 1, 0, 3, 4
                    // and 2.
                    if (e.equals("PTT")) {
                        if (d.equals("p")) {
                            handleButtonEvent(1);
                        }
                        if (d.equals("r")) {
                            handleButtonEvent(0);
                        }
                        if (d.equals("d")) {
                            handleButtonEvent(3);
                        }
                        if (d.equals("l")) {
                            handleButtonEvent(4);
                        }
                        if (d.equals("t")) {
                            handleButtonEvent(2);
                        }
                    } else {
                        // A state reply stores proximity without notifying, then re-arms the
                        // classic timer for the next reply. Integer.parseInt throws on data that
                        // is not a number.
                        if (e.equals("S1STATE")) {
                            Log.d("S1State",d);
                            cancelClassicTimeout();
                            int proximity_byte = Integer.parseInt(d);
                            handleProximityChangeEvent(proximity_byte, false);
                            setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "after getting S1STATE");
                        } else if (e.equals("S1EVENT")) {
                            Log.d("S1EVENT","S1EVENT" + d);
                            int proximity_byte = Integer.parseInt(d);
                            handleProximityChangeEvent(proximity_byte, true);
                        } else if (e.equals("ENDINIT")) {
                            cancelClassicTimeout();
                            setConnectedState(2);
                            Log.d(TAG,"calling onConnect for device " + (mHfpDevice != null ? mHfpDevice.getName() : "null"));
                            mCallbacks.onConnect();
                            isValuesread = true;
                            mCallbacks.onValuesRead();
                        } else {
                            // If a state query is pending the change goes to the server, and
                            // otherwise listeners get onModeUpdate. In neither branch is the timer
                            // re-armed.
                            if (e.equals("ENDSTATE")) {
                                Log.d(TAG, "ENDSTATE RECEIVED");
                                cancelClassicTimeout();
                                if (stateQueryPending) {
                                    Log.d(TAG, "ENDSTATE received but not calling l.onModeUpdate()");
                                    updateServer(partnerAppId);
                                } else {
                                    mCallbacks.onModeUpdate();
                                    Log.d(TAG, "ENDSTATE received and calling l.onModeUpdate()");
                                }
                            } else {
                                // The timer is cancelled and the server is updated whatever
                                // stateQueryPending holds. The two branches differ only in their
                                // logs.
                                if (e.equals("ENDENTSTATE")) {
                                    cancelClassicTimeout();
                                    if (stateQueryPending) {
                                        Log.d(TAG, "ENDENTSTATE received so calling l.onModeUpdate()");
                                    } else {
                                        Log.d(TAG, "ENDENTSTATE received but not calling l.onModeUpdate()");
                                    }
                                    updateServer(partnerAppId);
                                } else {
                                    if (e.equals("MODE")) {
                                        // MODE and BONDABLE take the raw third argument as a boxed
                                        // integer, not the lowercased string the other replies
                                        // use.
                                        mode = (int) o[2];
                                        cancelClassicTimeout();
                                        setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "after getting mode");
                                    } else if (e.equals("BONDABLE")) {
                                        bondable = (int) o[2];
                                        cancelClassicTimeout();
                                        setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "after getting bondable");
                                    } else if (e.equals("SPEEDDIAL")) {
                                        speedDialNumber = d;
                                        cancelClassicTimeout();
                                        setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "after getting speeddial");
                                    }
                                    else if (e.equals("APPNAME")) {
                                        partnerAppName = d;
                                        cancelClassicTimeout();
                                        setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "after getting appname");
                                    }
                                    else if (e.equals("APPKEY")) {
                                        partnerAppKey = d;
                                        cancelClassicTimeout();
                                        setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "after getting appkey");
                                    } else if (e.equals("MODEL")) {
                                        // The model is padded and cut to its last four characters.
                                        // For example, "29" becomes "000029" and then "0029", and
                                        // "12345" becomes "2345".
                                        headsetModel = "0000"+fixForBrokenM300Firmware(d);
                                        headsetModel = headsetModel.substring(headsetModel.length()-4);
                                        cancelClassicTimeout();
                                        setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "after getting model");
                                    }
                                    else if (e.equals("PBVERSION")) {
                                        pbVersion = d;
                                        cancelClassicTimeout();
                                        setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "after getting pbversion");
                                    }
                                    else if (e.equals("FWVERSION")) {
                                        firmwareVersion = d;
                                        cancelClassicTimeout();
                                        setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "after getting firmwareVersion");
                                    }
                                    else if (e.startsWith("ENTKEY")) {
                                        cancelClassicTimeout();
                                        // The part after "ENTKEY" goes through Integer.decode. For
                                        // example, "ENTKEY5" gives 5 and "ENTKEY0x0A" gives 10,
                                        // while a leading zero means octal, so "ENTKEY010" gives
                                        // 8.
                                        String s = e.substring(6, (e.length()));
                                        Integer key = Integer.decode(s);
                                        configValues.put(key, d);
                                        Log.d(TAG,"eventName:"+e);
                                        Log.d(TAG, "data:" + d);
                                        setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "after getting " + e);
                                    }
                                    else if (e.equals("ENDENTINIT")) {
                                        cancelClassicTimeout();
                                        Log.d(TAG, "ENDENTINIT received and calling l.onEnterpriseValuesRead()");
                                        isEnterprisevaluesread = true;
                                        mCallbacks.onEnterpriseValuesRead();
                                    }
                                    else {
                                        Log.d(TAG, "eventName:" + e);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /************  Classic Set functions   ***********/


    private void sendStateAT(boolean alwaysDoIt) {
        // Records how ENDSTATE should be handled, plays the short silent clip, then asks the
        // headset for its state.
        stateQueryPending = alwaysDoIt;
        samsungWakeup();
        headsetProxy.sendVendorSpecificResultCode(mHfpDevice, "+ANDROID", "BP,STATE");
    }

    @Override
    public void setBondableOverBREDR(boolean bondable) {
        modeRequested = true;
        headsetProxy.sendVendorSpecificResultCode(mHfpDevice, "+ANDROID", "BP,BONDABLE," + (bondable ? "1" : "0"));
    }

    @Override
    public void setCustomMode(int m) {
        if (isBle) {
            setCustomModeBLE(m);
        } else {
            setCustomModeClassic(m);
        }
    }

    /**
     * Writes the mode as one unsigned byte, reads it back, reports to the server with an empty app
     * id, then fires onModeUpdate.
     */
    public void setCustomModeBLE(int m) {
        operationQueue.addOperation(BLE_OPERATION_GATT_WRITE, VXI_SERVICE, VXI_CHARACTERISTIC_MODE, Integer.valueOf(m));
        operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_MODE);
        operationQueue.addOperation(BLE_OPERATION_UPDATE_SERVER,null,"");
        operationQueue.addOperation(BLE_OPERATION_UPDATECOMPLETE);
        processOperations(true);
    }

    /**
     * The timer is armed before the commands are sent, so a headset that never sends ENDSTATE ends
     * in onModeUpdateFailure(3).
     */
    public void setCustomModeClassic(int m) {
        modeRequested = true;
        setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "setOtherModeClassic");
        headsetProxy.sendVendorSpecificResultCode(mHfpDevice, "+ANDROID", "BP,MODE," + m);
        sendStateAT(false);
    }

    @Override
    public void setSpeedDialMode(String s) {
        Log.d("Speeddial","setting to " + s);
        if (isBle) {
            setSpeedDialModeBLE(s);
        } else {
            setSpeedDialModeClassic(s);
        }
    }

    /**
     * Mode 1 is the value getModeCaption shows as speed dial. Both writes come before the reads,
     * so the reads confirm what was stored.
     */
    public void setSpeedDialModeBLE(String s) {
        operationQueue.addOperation(BLE_OPERATION_GATT_WRITE, VXI_SERVICE, VXI_CHARACTERISTIC_MODE, Integer.valueOf(1));
        operationQueue.addOperation(BLE_OPERATION_GATT_WRITE,VXI_SERVICE,VXI_CHARACTERISTIC_SPEEDDIAL_NUMBER,s);
        operationQueue.addOperation(BLE_OPERATION_GATT_READ,VXI_SERVICE,VXI_CHARACTERISTIC_MODE);
        operationQueue.addOperation(BLE_OPERATION_GATT_READ,VXI_SERVICE,VXI_CHARACTERISTIC_SPEEDDIAL_NUMBER);
        operationQueue.addOperation(BLE_OPERATION_UPDATE_SERVER,null,"");
        operationQueue.addOperation(BLE_OPERATION_UPDATECOMPLETE);
        processOperations(true);
    }

    /**
     * The number is cut to 20 characters before it is sent.
     */
    public void setSpeedDialModeClassic(String s) {
        modeRequested = true;
        Log.d("Speeddial","trimmed" + trimForClassic(s));
        setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "setSpeedDialModeClassic");
        headsetProxy.sendVendorSpecificResultCode(mHfpDevice, "+ANDROID", "BP,MODE,1");
        headsetProxy.sendVendorSpecificResultCode(mHfpDevice, "+ANDROID", "BP,SPEEDDIAL," + trimForClassic(s));
        sendStateAT(false);
    }

    /**
     * Mode 2 is written together with key and name, each later cut to 20 characters by
     * writeCharacteristic. The package is carried to updateServer through the UPDATE_SERVER
     * operation's string value.
     */
    public void setPartnerAppModeBLE(String partnerKey, String partnerApp, String partnerPackage) {
        operationQueue.addOperation(BLE_OPERATION_GATT_WRITE, VXI_SERVICE, VXI_CHARACTERISTIC_MODE, Integer.valueOf(2));
        operationQueue.addOperation(BLE_OPERATION_GATT_WRITE,VXI_SERVICE,VXI_CHARACTERISTIC_PARTNER_APPKEY,partnerKey);
        operationQueue.addOperation(BLE_OPERATION_GATT_WRITE,VXI_SERVICE,VXI_CHARACTERISTIC_PARTNER_APPNAME,partnerApp);
        operationQueue.addOperation(BLE_OPERATION_GATT_READ,VXI_SERVICE,VXI_CHARACTERISTIC_MODE);
        operationQueue.addOperation(BLE_OPERATION_GATT_READ,VXI_SERVICE,VXI_CHARACTERISTIC_PARTNER_APPKEY);
        operationQueue.addOperation(BLE_OPERATION_GATT_READ,VXI_SERVICE,VXI_CHARACTERISTIC_PARTNER_APPNAME);
        operationQueue.addOperation(BLE_OPERATION_UPDATE_SERVER,null,null,partnerPackage);
        operationQueue.addOperation(BLE_OPERATION_UPDATECOMPLETE);
        processOperations(true);
    }



    /**
     * The package is saved for the updateServer call that a later ENDENTSTATE triggers. Name and
     * key are each cut to 20 characters.
     */
    public void setPartnerAppModeClassic(String partnerKey, String partnerApp, String partnerPackage) {
        modeRequested = true;
        setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "setPartnerAppModeClassic");
        partnerAppId = partnerPackage;
        headsetProxy.sendVendorSpecificResultCode(mHfpDevice,"+ANDROID","BP,MODE,2");
        headsetProxy.sendVendorSpecificResultCode(mHfpDevice,"+ANDROID","BP,APPNAME," + trimForClassic(partnerApp));
        headsetProxy.sendVendorSpecificResultCode(mHfpDevice,"+ANDROID","BP,APPKEY," + trimForClassic(partnerKey));
        sendStateAT(false);
    }


    @Override
    public void setLaunchAppMode() {
        if (isBle) {
            setLaunchAppModeBLE();
        } else {
            setLaunchAppModeClassic();
        }
    }

    /**
     * Mode 3 is written and read back, then reported with an empty app id.
     */
    public void setLaunchAppModeBLE() {
        operationQueue.addOperation(BLE_OPERATION_GATT_WRITE, VXI_SERVICE, VXI_CHARACTERISTIC_MODE, Integer.valueOf(3));
        operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_MODE);
        operationQueue.addOperation(BLE_OPERATION_UPDATE_SERVER,null,"");
        operationQueue.addOperation(BLE_OPERATION_UPDATECOMPLETE);
        processOperations(true);
    }


    /**
     * Sends mode 3 and then queries the state with stateQueryPending false.
     */
    public void setLaunchAppModeClassic() {
        modeRequested = true;
        setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "setLaunchAppModeClassic");
        headsetProxy.sendVendorSpecificResultCode(mHfpDevice,"+ANDROID","BP,MODE,3");
        sendStateAT(false);
    }


    @Override
    public void setMuteMode() {
        if (isBle) {
            setMuteModeBLE();
        } else {
            setMuteModeClassic();
        }
    }





    /**
     * Mode 0 is written and read back, then reported with an empty app id.
     */
    public void setMuteModeBLE() {
        operationQueue.addOperation(BLE_OPERATION_GATT_WRITE, VXI_SERVICE, VXI_CHARACTERISTIC_MODE, Integer.valueOf(0));
        operationQueue.addOperation(BLE_OPERATION_GATT_READ, VXI_SERVICE, VXI_CHARACTERISTIC_MODE);
        operationQueue.addOperation(BLE_OPERATION_UPDATE_SERVER,null,"");
        operationQueue.addOperation(BLE_OPERATION_UPDATECOMPLETE);
        processOperations(true);
    }

    /**
     * Sends mode 0 and then queries the state with stateQueryPending false.
     */
    public void setMuteModeClassic() {
        Log.d(TAG, "Calling setMuteModeClassic");
        modeRequested = true;
        setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "mutemodeclassic");
        headsetProxy.sendVendorSpecificResultCode(mHfpDevice, "+ANDROID", "BP,MODE,0");
        sendStateAT(false);
    }

    @Override
    public void setAppMode(String key, String name, String pkg) {
        Log.d("BPHeadsetImpl","setPartnerAppKeyNamePackage" + key + ":" + name + ":" + pkg );
        if (isBle) {
            setPartnerAppModeBLE(key, name, pkg);
        } else {
            setPartnerAppModeClassic(key, name, pkg);
        }
    }








    /**
     * Keeps at most the first 20 characters. For example, a 25-character string keeps characters 0
     * to 19, and shorter strings pass unchanged.
     */
    private String trimForClassic(String toTrim) {
        return toTrim.substring(0,Math.min(toTrim.length(),20));
    }


    /*************  handleNext  *****************/
    private synchronized void processOperations(boolean requestNextToo) {
        // With requestNextToo true the call counts as a mode request and returns while a chain is
        // running, since that chain will reach the new operations. With false, handleNext runs at
        // once.
        if (requestNextToo) {
            modeRequested = true;
            if (operationInFlight) return;
        }
        handleNext("processOperations");
    }

    /**
     * Asks for one read, and onCharacteristicRead moves the queue on. A missing characteristic
     * moves on at once, while a missing service or a refused read leaves the queue for the kill
     * timer.
     */
    private boolean requestCharacteristicValue(String sUUID,String cUUID) {
        BluetoothGattService bluetoothGattService = mBluetoothGatt.getService(UUID.fromString(sUUID));
        if (bluetoothGattService == null) {
            Log.w(TAG, "Service not found " + sUUID);
            return false;
        }
        BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString(cUUID));
        if (bluetoothGattCharacteristic == null) {
            Log.d(TAG, "Characteristic " + cUUID + " not found");
            handleNext("Characteristic " + cUUID + " not found");
            return false;
        }

        if (!mBluetoothGatt.readCharacteristic(bluetoothGattCharacteristic)) {
            Log.w(TAG, "Failed to request read of characteristic " + cUUID);
            return false;
        }
        Log.v(TAG,"Request successful to read characteristic" + cUUID);
        return true;
    }

    /**
     * Turns on local notification delivery for one characteristic and moves the queue on itself,
     * whether or not that succeeded. A missing service does not move the queue on.
     */
    private void askfornot(String serv, String chara){
        Log.d(TAG,"Ready to askfornot " + chara);
        BluetoothGattService bluetoothGattService = mBluetoothGatt.getService(UUID.fromString(serv));
        if (bluetoothGattService == null) {
            Log.w(TAG, "Custom BLE Service not found");
            return;
        }

        BluetoothGattCharacteristic notify = bluetoothGattService.getCharacteristic(UUID.fromString(chara));
        if (notify == null) {
            Log.d(TAG, "Characteristic " + chara + " not found");
            handleNext("Characteristic " + chara + " not found");
            return;
        }
        if (!mBluetoothGatt.setCharacteristicNotification(notify,true)) {
            Log.w(TAG,"Failed to set notification on  characteristic " + chara);
        } else {
            Log.w(TAG,"Success in setting notitification on characteristic" + chara);
        }
        handleNext("askfornot");
    }



    /**
     * Writes the value as one unsigned byte at offset 0, and onCharacteristicWrite moves the queue
     * on. A refused write or a missing service leaves the queue for the kill timer.
     */
    private void writeCharacteristic(String sUUID, String cUUID, Integer newValue) {
        BluetoothGattService bluetoothGattService = mBluetoothGatt.getService(UUID.fromString(sUUID));
        if (bluetoothGattService == null) {
            Log.w(TAG, "BLE Service not found " + sUUID );
            return;
        }
        BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic(UUID.fromString(cUUID));
        if (characteristic == null) {
            Log.d(TAG, "Characteristic " + cUUID + " not found");
            handleNext("Characteristic " + cUUID + " not found");
            return;
        }
        characteristic.setValue(newValue,BluetoothGattCharacteristic.FORMAT_UINT8,0);
        if(!mBluetoothGatt.writeCharacteristic(characteristic)) {
            Log.w(TAG, "VXiReadWrite Failed  " + cUUID);
        } else {
            Log.w(TAG,"VXiReadWrite Success characteristic" + cUUID + "  " + newValue);
        }
    }

    /**
     * Writes at most the first 20 characters as a string. Missing-service and
     * missing-characteristic cases behave as in the integer version.
     */
    private void writeCharacteristic(String sUUID, String cUUID,String newValue){
        String tryString = newValue.substring(0,Math.min(newValue.length(),20));
        BluetoothGattService bluetoothGattService = mBluetoothGatt.getService(UUID.fromString(sUUID));
        if (bluetoothGattService == null) {
            Log.w(TAG, "BLE Service not found " + sUUID );
            return;
        }
        BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic(UUID.fromString(cUUID));
        if (characteristic == null) {
            Log.d(TAG, "Characteristic " + cUUID + " not found");
            handleNext("Characteristic " + cUUID + " not found");
            return;
        }
        characteristic.setValue(tryString);
        if(!mBluetoothGatt.writeCharacteristic(characteristic)) {
            Log.w(TAG,"VXiReadWrite FAILED to write mode characteristic try again " + cUUID + " with value " + tryString);
        } else {
            Log.w(TAG,"VXiReadWrite complete");
        }
    }

    /**
     * Runs one queued BLE operation at a time. The kill timer is cancelled on entry and re-armed
     * only when an operation is found, so each operation gets its own 23000 ms and an empty queue
     * leaves no timer pending. GATT discover, read and write operations move on only when their
     * callback calls back in here. The other operation types continue the chain themselves.
     */
    private synchronized void handleNext(String caller) {
        mBLEKillOperationsHandler.removeCallbacks(mBLEKillOperations);
        BPHeadsetOperationQueueInt.BLEOperation next = operationQueue.poll();
        // The flag follows the poll result, so an empty queue marks the chain as idle for
        // processOperations.
        operationInFlight = next != null;
        if (next != null) {
            // Reset the kill timer
            mBLEKillOperationsHandler.postDelayed(mBLEKillOperations,BLE_CONNECT_CYCLE_TIMEOUT);
            Log.d(TAG, "VXiReadWrite HandleNext found operation of type " + next.getOperationType());
            switch(next.getOperationType()){
                case BLE_OPERATION_GATT_ASK_NOT:
                    askfornot(next.getServiceUuid(), next.getCharacteristicUuid());
                    break;
                case (BLE_OPERATION_GATT_DISCOVER_SERVICES):
                    // Discovery moves on through onServicesDiscovered, which queues the read
                    // sequence ahead of the next step.
                    mBluetoothGatt.discoverServices();
                    break;
                case BLE_OPERATION_GATT_READ:
                    requestCharacteristicValue(next.getServiceUuid(),next.getCharacteristicUuid());
                    break;
                case BLE_OPERATION_GATT_WRITE:
                    // String operations are written as text, and all others as the stored integer.
                    if(next.getStringValue()!=null){
                        writeCharacteristic(next.getServiceUuid(),next.getCharacteristicUuid(),next.getStringValue());
                    }
                    else{
                        writeCharacteristic(next.getServiceUuid(), next.getCharacteristicUuid(),Integer.valueOf(next.getIntValue()));
                    }
                    break;
                case BLE_OPERATION_UPDATE_SERVER:
                    updateServer(next.getStringValue());
                    break;
                case BLE_OPERATION_CONNECTED:
                    // Marks the link connected and cancels the timer just armed, then moves
                    // straight on to the remaining reads.
                    setConnectedState(2);
                    mBLEKillOperationsHandler.removeCallbacks(mBLEKillOperations);
                    Log.d(TAG,"BLE_OPERATION_CONNECTED calling l.onConnect for  " + (mHfpDevice != null ? mHfpDevice.getName() : "null"));
                    mCallbacks.onConnect();
                    handleNext("after complete");
                    break;
                case BLE_OPERATION_VALUES_READ:
                    // Sets the values flag and tells listeners, then continues with any operations
                    // still queued.
                    mBLEKillOperationsHandler.removeCallbacks(mBLEKillOperations);
                    Log.d(TAG, "BLE_OPERATION_EXTENDEDVALUES_READ calling l.onExtendedValuesRead");
                    isValuesread = true;
                    mCallbacks.onValuesRead();
                    handleNext("values read");
                    break;
                case BLE_OPERATION_ENTERPRISE_VALUES_READ:
                    // Only logs the stored values, then sets the enterprise flag and tells
                    // listeners.
                    getAllEnterpriseData();
                    mBLEKillOperationsHandler.removeCallbacks(mBLEKillOperations);
                    Log.d(TAG,"callling onEnterpriseValuesRead");
                    isEnterprisevaluesread = true;
                    mCallbacks.onEnterpriseValuesRead();
                    handleNext("enterprise values read");
                    break;
                // Polls again so operations queued while this chain ran are not left
                // waiting.
                case BLE_OPERATION_UPDATECOMPLETE:
                    Log.d(TAG,"should be calling onModeUpdate");
                    mBLEKillOperationsHandler.removeCallbacks(mBLEKillOperations);
                    Log.d(TAG, "BLE OPERATION COMPLETE calling l.onModeUpdate" );
                    mCallbacks.onModeUpdate();
                    handleNext("update complete");
                    break;
                // An unknown code neither acts nor moves on, so the timer armed above ends the
                // chain.
                default:
            }
        }
    }

    /**
     * Logs each stored enterprise key and value, and changes nothing.
     */
    public void getAllEnterpriseData(){
        for(Integer key :configValues.keySet()){
            Log.d(TAG,"Key = "+key);
            Log.d(TAG,"value=" + configValues.get(key));
        }
    }

    private void samsungWakeup() {
        Log.d(TAG,"vjwakeup for state/init");
        // Plays a bundled silent clip once and releases the player when it finishes. Both classic
        // paths call it just before sending a command.
        MediaPlayer mediaPlayer=MediaPlayer.create(context.getApplicationContext(),R.raw.silence750ms);
        mediaPlayer.setLooping(false);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }

    private void cancelClassicTimeout() {
        // Removes the pending classic timeout, if any.
        mClassicKillOperationsHandler.removeCallbacks(mClassicKillOperations);
    }

    private void setClassicTimeout(long timeout, String caller) {
        // Removing first means at most one classic timeout is pending, counted from this call.
        mClassicKillOperationsHandler.removeCallbacks(mClassicKillOperations);
        mClassicKillOperationsHandler.postDelayed(mClassicKillOperations, timeout);
    }

    //******************  end Classic  ********************/

    public boolean hasBLEPermission() {
        // BLE connect needs fine-location permission, and only that permission is checked.
        boolean permissionOk = ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        return permissionOk;
    }

    /**
     * Unregisters the receiver, sets state 0, notifies listeners, then closes the HEADSET proxy.
     */
    public void disconnectClassic() {
        exitClassic();
        Log.d(TAG, "About to disconnect from classic");
        setConnectedState(0);
        mCallbacks.onDisconnect();
        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, headsetProxy);
    }

    public void disconnectBLE() {
        Log.d(TAG, "About to disconnect BLE");
        stopBLEScan();
        // With a gatt present, listeners hear onDisconnect later from the GATT callback. Without
        // one they are told here.
        if (mBluetoothGatt != null) {
            Log.d(TAG,"About to disconnect Gatt");
            mBluetoothGatt.disconnect();
            setConnectedState(0);
        } else {
            setConnectedState(0);
            mCallbacks.onDisconnect();
        }
    }


    /**
     * Cancels any old timeout, then asks for the HEADSET profile proxy. The rest happens in its
     * listener once the proxy is ready.
     */
    private void connectClassic() {
        cancelClassicTimeout();
        Log.d(TAG, "In connectClassic()");

        if (Build.VERSION.SDK_INT < 19) {
            mCallbacks.onConnectFailure(1);
            return;
        }

        isBle = false;

        modeRequested = false;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


        // A disabled or missing adapter fails at once with code 2.
        if ((mBluetoothAdapter != null) && (mBluetoothAdapter.isEnabled())) {
            mBluetoothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    Log.d(TAG, "In onServiceConnected()");
                    headsetProxy = null;
                    Log.d(TAG, "getConnectedDevices()" + proxy.getConnectedDevices().size());

                    // Picks the headset. With no connected headset, the attempt fails with code 5
                    // and the proxy is closed.
                    BluetoothDevice stashed = findBestHeadsetMatch(profile, proxy);
                    if (stashed == null) {
                        Log.d(TAG,"No headset Found in Proxy");
                        Log.d(TAG, "connectClassic Proxy object not found");
                        setConnectedState(0);
                        mCallbacks.onConnectFailure(5);
                        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
                        return;
                    }
                    Log.d(TAG, "Setting mHfpDevice to Stashed");
                    mHfpDevice = stashed;
                    macAddress = stashed.getAddress();
                    headsetProxy = (BluetoothHeadset) proxy;
                    deviceName = stashed.getName();
                    // Names in the firmware list are rejected with code 7, after the proxy and
                    // device have already been stored.
                    if (Arrays.asList(BLUECREATION_FIRMWARES).contains(mHfpDevice.getName())) {
                        Log.d(TAG, "Headset needs new firmware");
                        setConnectedState(0);
                        mCallbacks.onConnectFailure(7);
                        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
                        return;
                    }
                    Log.d(TAG, "About to connect using BT Classic");
                    statusUpdate(8);
                    initClassic();
                    // The 3000 ms timer is armed before BP,INIT is sent, and every reply re-arms
                    // it until ENDINIT cancels it.
                    setClassicTimeout(CLASSIC_CONNECT_CYCLE_TIMEOUT, "connectClassic() onServiceConnected");


                    samsungWakeup();

                    boolean vspSent = headsetProxy.sendVendorSpecificResultCode(mHfpDevice, "+ANDROID", "BP,INIT");
                    Log.d(TAG, "VSP init Sent = " + vspSent);
                }

                @Override
                public void onServiceDisconnected(int i) {
                    setConnectedState(0);
                    mCallbacks.onConnectFailure(9);
                }
            }, BluetoothProfile.HEADSET);
        } else {
            setConnectedState(0);
            mCallbacks.onConnectFailure(2);
        }
    }

    /**
     * True when the device name contains any of the seven listed name fragments. Only those
     * headsets fail, rather than fall over to BLE, after a classic timeout under method 0.
     */
    private boolean guaranteedClassicSupported() {
        String deviceName = mHfpDevice.getName();
        return  (deviceName.contains("B350-XT II") ||
                 deviceName.contains("B450-XT II") ||
                 deviceName.contains("C300-XT") ||
                 deviceName.contains("B550-XT") ||
                 deviceName.contains("M300-XT") ||
                 deviceName.contains("B650-XT") ||
                 deviceName.contains("S650-XT")
                );
    }

    /**
     * Finds the headset through the HEADSET proxy, then either reuses its existing GATT link or
     * scans for it. The proxy is closed in every branch once the choice is made.
     */
    public synchronized void connectBLEDoIt() {
        statusUpdate(1);
        if (Build.VERSION.SDK_INT < 21) {
            mCallbacks.onConnectFailure(11);
            return;
        }

        setConnectedState(1);
        stopBLEScan();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if ((mBluetoothAdapter != null) && (mBluetoothAdapter.isEnabled())) {
            mBluetoothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {

                    BluetoothDevice stashed = findBestHeadsetMatch(profile, proxy);
                    if (stashed == null) {
                        Log.d(TAG, "connectBLEDoIt Proxy object not found");
                        setConnectedState(0);
                        mCallbacks.onConnectFailure(5);
                    } else {
                        mHfpDevice = stashed;
                        if (Arrays.asList(BLUECREATION_FIRMWARES).contains(mHfpDevice.getName())) {
                            Log.d(TAG, "Headset needs new firmware");
                            setConnectedState(0);
                            mCallbacks.onConnectFailure(7);
                        } else {
                            // Reuse reports progress 3 and scanning reports progress 4.
                            if (!connectByReuse(mHfpDevice)) {
                                statusUpdate(4);
                                connectByScanning();
                            } else {
                                statusUpdate(3);
                            }
                        }
                    }
                    BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
                }

                @Override
                public void onServiceDisconnected(int i) {
                    setConnectedState(0);
                    mCallbacks.onConnectFailure(9);
                }
            }, BluetoothProfile.HEADSET);

        } else {
            setConnectedState(0);
            mCallbacks.onConnectFailure(2);
        }
    }

    /**
     * Switches to BLE before the checks, so later public calls use BLE even if this attempt fails.
     * Missing permission fails with code 11 and an older Android with code 1.
     */
    private void connectBLE() {
        Log.d(TAG, "in connectBLE");
        isBle = true;
        modeRequested = false;
        if (!hasBLEPermission()) {
            Log.d(TAG,"BLE Connect requires permission");
            setConnectedState(0);
            mCallbacks.onConnectFailure(11);
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                Log.d(TAG, "Android verison ok - connect");
                connectBLEDoIt();
            } else {
                Log.d(TAG, "Requires Android update");
                setConnectedState(0);
                mCallbacks.onConnectFailure(1);
            }
        }
    }

    /**
     * Looks among the devices already connected over GATT for the headset's address. On a match it
     * cancels the kill timer and connects through bleConnect. A null BluetoothManager gives false.
     */
    private boolean connectByReuse(BluetoothDevice headset) {
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bm == null) {
            Log.d(TAG, "bm is NULL !");
            return false;
        } else {
            final List<BluetoothDevice> connectedDevices = bm.getConnectedDevices(BluetoothProfile.GATT);
            Log.d(TAG, "Devices found " + connectedDevices.size());
            for (int i = 0; i < connectedDevices.size(); i++) {
                if (connectedDevices.get(i).getAddress().equals(headset.getAddress())) {
                    Log.d(TAG,"Connecting to already connected device  " + connectedDevices.get(i).getName());
                    mBLEKillOperationsHandler.removeCallbacks(mBLEKillOperations);
                    bleConnect(connectedDevices.get(i));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ranks the connected HEADSET devices. A device with both a listed address prefix and "-XT" in
     * its name wins at once. Otherwise the first prefix match wins, then the first "-XT" name if
     * no prefix matched, then the first device.
     */
    public BluetoothDevice findBestHeadsetMatch(int profile, BluetoothProfile proxy) {

        BluetoothDevice connectedHeadset = null;
        boolean foundSomeone = false;
        boolean foundVendorId = false;
        boolean foundXTInName = false;
        // Use this section to make sure the right device is found

        Iterator j = proxy.getConnectedDevices().iterator();
        while (j.hasNext()) {
            BluetoothDevice mBluetoothDevice = (BluetoothDevice) j.next();
            Log.d(TAG, "Considering device" + mBluetoothDevice.getName() + mBluetoothDevice.getAddress());
            if (profile == BluetoothProfile.HEADSET) {
                statusUpdate(2);
                Log.d(TAG, "Considering headset" + mBluetoothDevice.getName() + mBluetoothDevice.getAddress());
                // The first eight characters of an address are its first three octets, such as
                // "00:25:52".
                String foundVendorIdTry = mBluetoothDevice.getAddress().substring(0, 8);
                boolean foundVendorIdTryBoolean = Arrays.asList(BP_VENDOR_IDS).contains(foundVendorIdTry);
                boolean foundXTInNameTryBoolean = mBluetoothDevice.getName().contains("-XT");
                if (!foundSomeone) {
                    foundSomeone = true;
                    connectedHeadset = mBluetoothDevice;
                    Log.d(TAG, "Found first headset" + mBluetoothDevice.getName() + mBluetoothDevice.getAddress());
                    Log.d(TAG, "foundVendorId" + foundVendorIdTry);
                    foundVendorId = foundVendorIdTryBoolean;
                    foundXTInName = foundXTInNameTryBoolean;

                }
                // Example: A has neither mark, B has "-XT" only and C has the prefix only. A is
                // taken first, B replaces it, then C replaces B, so C is returned.
                if (foundVendorIdTryBoolean && foundXTInNameTryBoolean) {
                    connectedHeadset = mBluetoothDevice;
                    foundSomeone = true;
                    Log.d(TAG, "Found best case headset" + mBluetoothDevice.getName() + mBluetoothDevice.getAddress());
                    break;
                } else if ((!foundVendorId ) && foundVendorIdTryBoolean) {
                    Log.d(TAG,"Found BPVendor headset" + mBluetoothDevice.getName() + mBluetoothDevice.getAddress());
                    foundVendorId = foundVendorIdTryBoolean;
                    foundXTInName = foundXTInNameTryBoolean;
                    foundSomeone = true;
                    connectedHeadset = mBluetoothDevice;
                } else if ((!foundXTInName ) && foundXTInNameTryBoolean && !foundVendorId) {
                    Log.d(TAG,"Found -XT headset" + mBluetoothDevice.getName() + mBluetoothDevice.getAddress());
                    foundXTInName = foundXTInNameTryBoolean;
                    foundSomeone = true;
                    connectedHeadset = mBluetoothDevice;
                }
            }
        }
        return connectedHeadset;
    }

    /**
     * Replaces one exact model value with another and returns every other value unchanged.
     */
    private String fixForBrokenM300Firmware(String dataAsString) {
        Log.d("headsetmodel","headsetmodel:"+dataAsString+".");
        if (dataAsString.equals("41")) {
            return "29";
        } else {
            return dataAsString;
        }

    }

    /**
     * Takes the text after the last lowercase "v", or after the last "V" if there is no lowercase
     * one. For example, "Unit V1.2" gives "1.2". A null name or a name with no v gives an empty
     * string.
     */
    public String retrieveFirmwareVersionFromFriendlyName() {

        String friendlyName = getDeviceName();
        String resultString = "";
        if (friendlyName == null) return resultString;
        int lowerVIndex = friendlyName.lastIndexOf('v');
        int upperVIndex = friendlyName.lastIndexOf('V');
        if (lowerVIndex != -1) {
            int vIndex = lowerVIndex;
            friendlyName.substring(0, vIndex).trim();
            resultString = friendlyName.substring(vIndex + 1);
        } else if (upperVIndex != -1) {
            int vIndex = upperVIndex;
            friendlyName.substring(0, vIndex).trim();
            resultString = friendlyName.substring(vIndex + 1);
        }
        return resultString;

    }
}
