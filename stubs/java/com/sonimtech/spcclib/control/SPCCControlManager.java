package com.sonimtech.spcclib.control;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the Sonim control manager: it switches airplane mode through the global setting the
 * device's own control service would write.
 */
public class SPCCControlManager {
    private final Context context;

    public SPCCControlManager(Context context) {
        this.context = context;
    }

    public void setAirplaneModeState(boolean on) {
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
    }
}
