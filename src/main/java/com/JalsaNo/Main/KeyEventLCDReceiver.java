/*
 * Turns hardware key broadcasts into channel navigation on the LCD of screenless devices, and
 * ignores broadcasts whose pkgname extra is not this app. The forward and backward keys step
 * around JalsaNoMain.groupList and switch channel through MTPTTSOSReceiver.changeChanel. They then
 * draw the 1-based slot and the group name on the LCD and store the new slot. A press within 800
 * ms of the last accepted one is dropped, using timestamps kept on the JalsaNoMain instance. Five
 * accepted KEYCODE_SURE presses within a ten-second window send the app to the background.
 */
package com.JalsaNo.Main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.JalsaNo.UI.iprs_ui;
import com.JalsaNo.Util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class KeyEventLCDReceiver extends BroadcastReceiver {
	/**
	 * Static, so the count of KEYCODE_SURE presses survives across receiver instances.
	 */
	static int pressCount = 0;
	static Timer pressTimer;

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent == null) return;
		if (!JalsaNoMain.isScreenLessWithLCDDevices()) {
			return;
		}
		if (JalsaNoMain.getInstance() != null) {
			// Records the time of every broadcast, before the package check, for the debounce test
			// below.
			JalsaNoMain.getInstance().chanelFirstTime = System.currentTimeMillis();
		}

		String pkgname = intent.getStringExtra("pkgname");
		Log.d("PTT", "KeyEventLCDReceiver " + intent.getAction());
		int selectedSlot = 0;
		if (context.getPackageName().equals(pkgname) && JalsaNoMain.getInstance() != null) {
			// channelLastTime advances only on accepted presses. If the last accepted press was at
			// 1000 ms, a press at 1500 ms is dropped and one at 1900 ms is accepted. The test
			// covers all three keys, so the five KEYCODE_SURE presses must each be more than 800
			// ms apart.
			if (JalsaNoMain.getInstance().channelLastTime == 0
					|| JalsaNoMain.getInstance().chanelFirstTime - JalsaNoMain.getInstance().channelLastTime > 800) {
				Log.d("PTT", JalsaNoMain.getInstance().chanelFirstTime+" "+ JalsaNoMain.getInstance().channelLastTime);
				JalsaNoMain.getInstance().channelLastTime = System.currentTimeMillis();
				if ("com.android.action.KEYCODE_FORWARD_NEW".equals(intent.getAction())) {
					if (JalsaNoMain.groupList == null || JalsaNoMain.getInstance().isNetworkAvailable() == false
							|| iprs_ui.state > 7) {
						return;
					}
					if (JalsaNoMain.groupList.isEmpty()) {
						JalsaNoMain.getInstance().drawTextForLcdScreen(context, 0, 20, 128, 20, 20, 
								context.getString(R.string.no_groups), 16777215, 1, 0);
						return;
					}
					// With a single group there is nothing to step to, so the slot is neither
					// changed nor saved.
					if (JalsaNoMain.groupList.size() == 1) return;
					selectedSlot = JalsaNoMain.getSelectedSlot(context);
					if (selectedSlot == -1) {
						selectedSlot = 0;
					}
					// Steps forward with wrap-around. With three groups, slot 0 becomes 1, slot 1
					// becomes 2, and slot 2 takes the next branch back to 0. The LCD shows slot +
					// 1, so slot 2 is drawn as 3 followed by its name.
					if (JalsaNoMain.groupList.size() - 1 > selectedSlot) {
						Log.d("PTT",
								"DrawText KEYCODE_FORWARD_NEW GRoup vector: " + JalsaNoMain.groupList.size() + " selectedSlot " + selectedSlot );
						Log.d("PTT",  selectedSlot +"group name: " + JalsaNoMain.groupList.get(selectedSlot).getName());
						selectedSlot++;
						MTPTTSOSReceiver.changeChanel(selectedSlot);
						Log.d("PTT", "Channel conner press " + selectedSlot + "group name: "+ JalsaNoMain.groupList.get(selectedSlot).getName());
						JalsaNoMain.getInstance()
								.drawTextForLcdScreen(
										context,
										0,
										20,
										128,
										20,
										20,
										String.valueOf(selectedSlot + 1) + " " + JalsaNoMain.groupList.get(selectedSlot).getName(),
										16777215, 1, 0);
					}
					else if (JalsaNoMain.groupList.size() - 1 == selectedSlot) {
						selectedSlot = 0;
						MTPTTSOSReceiver.changeChanel(selectedSlot);
						JalsaNoMain.getInstance().drawTextForLcdScreen(context, 0, 20, 128, 20, 20,  String.valueOf(selectedSlot + 1) + " " + JalsaNoMain.groupList.get(selectedSlot).getName(), 16777215, 1,
								0);
						Log.d("PTT", "Channel conner press  knob: " + selectedSlot + " group name: "+ JalsaNoMain.groupList.get(selectedSlot).getName());
					}
					else if (JalsaNoMain.getRadioGroupsVector().size() - 1 < selectedSlot){
						selectedSlot = 0;
						MTPTTSOSReceiver.changeChanel(selectedSlot);
						JalsaNoMain.getInstance().drawTextForLcdScreen(context, 0, 20, 128, 20, 20,  String.valueOf(selectedSlot + 1) + " " + JalsaNoMain.groupList.get(selectedSlot).getName(), 16777215,
								1, 0);
					}else {
						return;
					}
				} else if ("com.android.action.KEYCODE_BACKWARD".equals(intent.getAction())) {
					// Unlike forward, backward acts only when iprs_ui.state is exactly 6.
					if (JalsaNoMain.groupList == null || JalsaNoMain.getInstance().isNetworkAvailable() == false
							|| iprs_ui.state != 6) {
						return;
					}
					if (JalsaNoMain.groupList.isEmpty()) {
						JalsaNoMain.getInstance().drawTextForLcdScreen(context, 0, 20, 128, 20, 20,  
								context.getString(R.string.no_groups), 16777215, 1, 0);
						return;
					}
					if (JalsaNoMain.groupList.size() == 1) {
						return;
					}
					selectedSlot = JalsaNoMain.getSelectedSlot(context);
					if (selectedSlot == -1) {
						selectedSlot = 0;
					}
					if (JalsaNoMain.groupList.size() - 1 > selectedSlot && selectedSlot != 0) {
						Log.d("PTT",
								"DrawText KEYCODE_BACKWARD  GRoup vector: " + JalsaNoMain.groupList+ " selectedSlot " + selectedSlot);
						Log.d("PTT", selectedSlot+"group name: " + JalsaNoMain.groupList.get(selectedSlot).getName());
						selectedSlot--;
						MTPTTSOSReceiver.changeChanel(selectedSlot);
						JalsaNoMain.getInstance().drawTextForLcdScreen(context, 0, 20, 128, 20, 20, 
								String.valueOf(selectedSlot + 1) + " "+ JalsaNoMain.groupList.get(selectedSlot).getName(), 16777215, 1, 0);
					}
					else if (JalsaNoMain.groupList.size() - 1 == selectedSlot || selectedSlot == 0) {
						// Slot 0 wraps to the last group by first jumping to the list size, while
						// the last slot simply steps down. With three groups, 0 becomes 2 and 2
						// becomes 1.
						selectedSlot = selectedSlot == 0  ? JalsaNoMain.groupList.size() : selectedSlot;
						selectedSlot--;
						MTPTTSOSReceiver.changeChanel(selectedSlot);
						JalsaNoMain.getInstance().drawTextForLcdScreen(context, 0, 20, 128, 20, 20,  
								String.valueOf(selectedSlot + 1) + " " + JalsaNoMain.groupList.get(selectedSlot).getName(), 16777215, 1, 0);
					}
					else if (JalsaNoMain.getRadioGroupsVector().size() - 1 < selectedSlot){
						selectedSlot = 0;
						MTPTTSOSReceiver.changeChanel(selectedSlot);
						JalsaNoMain.getInstance().drawTextForLcdScreen(context, 0, 20, 128, 20, 20,  
								String.valueOf(selectedSlot + 1) + " "	+ JalsaNoMain.groupList.get(selectedSlot).getName(), 16777215, 1, 0);
					}else {
						return;
					}
				}
				else if("com.android.action.KEYCODE_SURE".equals(intent.getAction())) {
					// The first press of a window starts a ten-second timer. When the timer fires
					// it clears the count, so presses spread over more than ten seconds never
					// reach five.
					if (pressCount == 0) {
						pressTimer = new Timer();
						pressTimer.schedule(new TimerTask()
						{
							public void run()
							{
								if(pressTimer!=null){
									pressCount=0;
									pressTimer.cancel();
								}
								pressTimer=null;
							}
						}, 10 * 1000);
					}

					pressCount++;
					// The fifth press while the window is open cancels the timer, resets the count
					// and sends the app to the background. Any failure there is only printed.
					if (pressCount >= 5) {
						if (pressTimer != null) {
							pressCount=0;
							pressTimer.cancel();
							try {
								JalsaNoMain.gotoBackgroundAfterReleasingLCD();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						pressTimer = null;
					}
					Log.v("PTT", "button pressCount : " + pressCount);
					// Returns before setSelectedSlot, because this key does not change the slot.
					return;
				}
				else {
					return;
				}
				// Stores the slot that the forward or backward step just switched to, so the next
				// press reads it back through getSelectedSlot.
				JalsaNoMain.setSelectedSlot(context, selectedSlot);
			}
		}
		return;
	}
}
