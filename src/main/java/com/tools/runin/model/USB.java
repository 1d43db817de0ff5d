/*
 * Shows USB connection state on a USBStatusView from broadcasts: UMS connect and disconnect
 * events, and battery status, where charging or full counts as connected and not charging or
 * discharging as disconnected. None of the test hooks do any work except endTest, which
 * unregisters the receiver.
 */
package com.tools.runin.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;

import com.tools.runin.model.factory.Components;
import com.tools.runin.model.view.USBStatusView;
import com.tools.runin.util.RuningLog;

public class USB extends Components {
	private static final String TAG = "USBTest";
	
	private USBStatusView usb_status ;
	public USB(){
		TestPeriod = 10;
	}
	@Override
	public int getComponentsType() {
		return 0;
	}

	@Override
	public boolean beginTest() {
		return false;
	}

	@Override
	public boolean endTest() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so ending twice, or ending without registering, is ignored.
		if(mUSBconnectReceiver != null){
			try{
				getContext().unregisterReceiver(mUSBconnectReceiver);
			}catch(IllegalArgumentException e){
			}
		}
		return false;
	}

	@Override
	public boolean turnOn() {
		return false;
	}

	@Override
	public boolean turnOff() {
		return false;
	}
	
	private BroadcastReceiver mUSBconnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			RuningLog.Logv(TAG, "ShowUSB, action = "+action);

			if(Intent.ACTION_UMS_CONNECTED.equals(action))
			{
				usb_status.USBConntect();
			}
			else if(Intent.ACTION_UMS_DISCONNECTED.equals(action))
			{
				usb_status.USBDisconnect();
			}
			else if(Intent.ACTION_BATTERY_CHANGED.equals(action)){
				// A status missing from the intent defaults to unknown, which matches no branch
				// and leaves the view as it was.
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
				if(status == BatteryManager.BATTERY_STATUS_NOT_CHARGING){
					usb_status.USBDisconnect();
				}else if(status == BatteryManager.BATTERY_STATUS_CHARGING){
					usb_status.USBConntect();
				}else if(status == BatteryManager.BATTERY_STATUS_DISCHARGING){
					usb_status.USBDisconnect();
				}else if(status == BatteryManager.BATTERY_STATUS_FULL){
					usb_status.USBConntect();
				}
			}
		}
	};
	
	@Override
	public View getSectionView() {
		return null;
	}
	
	@Override
	public View getTotalView() {
		return usb_status;
	}

}
