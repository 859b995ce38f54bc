/*
 * Listens for Bluetooth link broadcasts. When MTService is alive, each one is forwarded to it.
 * When the service is not alive, the address of the last ACL-connected device is kept in default
 * shared preferences under btConnectedDevice, and that value is reset to an empty string on
 * disconnect.
 */
package com.JalsaNo.Bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.JalsaNo.Main.MTService;
import com.JalsaNo.Util.Log;

public class BluetoothConnectReceiver extends BroadcastReceiver 
{

	@Override
	public void onReceive(Context context, Intent intent) 
    {
    	Log.v("PTT", this.getClass().getSimpleName() + " BLonReceive....");

    	// Any broadcast goes to the service when it is alive, whatever its action. Preferences are
    	// written only while the service is not alive.
    	if(MTService.isAlive())
    		MTService.onBluetoothConnectListener();
    	else
    	{
	    	Log.v("PTT", this.getClass().getSimpleName() + intent.getAction());
	    	
	    	if(intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED))
	    	{
	    		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	    		// A connect broadcast without a device extra stores an empty string, the same
	    		// value a disconnect writes.
	    		if(device != null)
	    		{
	    			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	    			// commit() writes synchronously, so the value is stored before onReceive
	    			// returns and the process may be killed.
	    			sharedPreferences.edit().putString("btConnectedDevice", device.getAddress()).commit();
	    		}
	    		else
	    		{
	    			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	    			sharedPreferences.edit().putString("btConnectedDevice", "").commit();
	    		}
	    	}
	    	
	    	if(intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))
	    	{
    			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    			sharedPreferences.edit().putString("btConnectedDevice", "").commit();
	    	}
    	}
    }
}
