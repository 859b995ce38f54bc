package com.sonimtech.spcclib;

import android.content.Context;

import com.sonimtech.spcclib.control.SPCCControlManager;

/**
 * Stand-in for the Sonim SPCC library, which no registry serves. Only the calls the app makes are
 * here: service 7 is the control manager, any other id is not offered.
 */
public class SPCCServiceProvider {
    private final Context context;

    private SPCCServiceProvider(Context context) {
        this.context = context;
    }

    public static SPCCServiceProvider get(Context context) {
        return new SPCCServiceProvider(context);
    }

    public Object getSpccService(int id) {
        if (id != 7) throw new IllegalArgumentException("no SPCC service " + id);
        return new SPCCControlManager(context);
    }
}
