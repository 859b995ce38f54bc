/*
 * Forwards each received broadcast to MTService.onBluetoothDisconnectListener when the service is
 * alive. Otherwise it ignores the broadcast and stores nothing.
 */
package com.JalsaNo.Bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.JalsaNo.Main.MTService;
import com.JalsaNo.Util.Log;

public class BluetoothDisconnectReceiver extends BroadcastReceiver 
{

	@Override
	public void onReceive(Context context, Intent intent) 
    {
    	Log.v("PTT", this.getClass().getSimpleName() + "BLonReceive....");

    	if(MTService.isAlive())
    		MTService.onBluetoothDisconnectListener();
    }
}
