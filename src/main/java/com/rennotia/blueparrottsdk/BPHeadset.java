package com.rennotia.blueparrottsdk;

import java.util.Map;

/**
 * A BlueParrott headset as the SDK offers it (BPSdk.getBPHeadset): connecting over classic
 * Bluetooth or BLE, the values read from it, and the mode of its programmable button.
 */
public interface BPHeadset {
    void addListener(IBPHeadsetListener listener);

    void removeListener(IBPHeadsetListener listener);

    /**
     * Connects by the best method: connect(0).
     */
    void connect();

    /**
     * connectMethod: 0 for the best method, 1 for classic, 2 for BLE.
     */
    void connect(int connectMethod);

    void disconnect();

    boolean connected();

    /**
     * 0 disconnected, 1 connecting, 2 connected, 3 disconnecting.
     */
    int getConnectedState();

    /**
     * Hands the button to the app (partner application mode).
     */
    void enableSDKMode();

    /**
     * Gives the button back its mute function.
     */
    void disableSDKMode();

    int getMode();

    void setCustomMode(int mode);

    void setSpeedDialMode(String number);

    void setAppMode(String key, String name, String pkg);

    String getSpeedDialNumber();

    String getAppKey();

    String getAppName();

    int getProximityState();

    String getFirmwareVersion();

    boolean valuesRead();

    boolean enterpriseValuesRead();

    String getConfigValue(Integer index);

    Map<Integer, String> getConfigValues();

    void setConfigValue(Integer index, String value);

    void setBondableOverBREDR(boolean bondable);
}
