/*
 * Static entry point that returns the SDK version string and the headset from
 * BPHeadsetImpl.getInstance, which gets the application context.
 */
package com.rennotia.blueparrottsdk;

import android.content.Context;

public class BPSdk {
	public static final String version() {
		return "4.1.01";
	}

	public static final BPHeadset getBPHeadset(Context context) {
		return BPHeadsetImpl.getInstance(context.getApplicationContext());
	}
}
