package com.rennotia.blueparrottsdk;

/**
 * Told what a BlueParrott headset does: its buttons, its connection, its proximity sensor and
 * the results of reading and changing its mode and settings.
 */
public interface IBPHeadsetListener {
    void onButtonDown(int button);

    void onButtonUp(int button);

    void onTap(int button);

    void onDoubleTap(int button);

    void onLongPress(int button);

    void onConnect();

    /**
     * reason: for example 3 when already connected, 4 while a connect is in progress, 10 for a
     * timeout.
     */
    void onConnectFailure(int reason);

    void onConnectProgress(int progress);

    void onDisconnect();

    void onValuesRead();

    void onEnterpriseValuesRead();

    void onModeUpdate();

    void onModeUpdateFailure(int reason);

    void onProximityChange(int proximity);
}
