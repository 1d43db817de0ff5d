/*
 * Runs a battery charging-current check for the run-in screen. beginTest builds the title text,
 * registers a receiver for battery-changed broadcasts and schedules the LOOP message for
 * TestPeriod seconds later. One second after start it reads the usage current once and pushes an
 * UPDATE for R.id.charge. Unless USB reads as online, each broadcast takes ten current samples
 * from the configured file and checks them against the charging or non-charging limits, chosen by
 * the status file, to set mSuccessFlag. endTest records the pass/fail statistics and unregisters
 * the receiver.
 */
package com.tools.runin.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.lib.ChargingLib;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.SharePreferenceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Charging extends Components {
	/**
	 * Status file path, looked up from the path_charging config on the first sample and reused for
	 * every later sample.
	 */
	private String mBatteryStatusPath;
	/**
	 * Latest sampled current in mA after dividing the raw reading by 1000; a sample that does not
	 * parse counts as 0.
	 */
	public int mCurrent;
	/**
	 * Returned by both file readers on failure; it starts as null.
	 */
	private String mUnavailable = null;
	/**
	 * Limits in mA, parsed from config on each sample; a sample passes when mCurrent lies inside
	 * the inclusive min..max pair for its status.
	 */
	private int maxUnchargingCurrent;
	private int minUnchargingCurrent;
	private int maxChargingCurrent;
	private int minChargingCurrent;
	
	public Charging() {
		// Default run length in seconds; beginTest multiplies it by 1000 for the LOOP delay, so
		// 200 gives 200000 ms.
		this.TestPeriod = 200;
	}

	public int getComponentsType() {
		return 0;
	}

	public boolean beginTest() {
		this.mTotalView = new TextView(getContext());
		this.mTitle = getContext().getString(R.string.charger_test_str);
		this.mTotalContent = mTitle + "\n"
				+ getContext().getString(R.string.check_charge_txt);
		// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state right
		// after registering instead of waiting for a change.
		registerChargeListenerBroadCast();
		// Drops UPDATE and LOOP messages left from an earlier run so an old timeout cannot end
		// this one early.
		this.mComponentsHanlder.removeMessages(UPDATE);
		this.mComponentsHanlder.removeMessages(LOOP);
		Message msg = new Message();
		msg.arg1 = R.id.charge;
		msg.what = LOOP;
		// Called before the delay is computed, so the LOOP delay uses TestPeriod as it stands
		// after this call.
		applyRunTestPeriod();
		this.mComponentsHanlder.sendMessageDelayed(msg, this.TestPeriod * 1000);
		// mHandler is posted only here, so the usage current is read and shown once per run, one
		// second after start.
		mHandler.sendEmptyMessageDelayed(0, 1000);
		return false;
	}
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Appends the usage line to mTotalContent, then the immediate UPDATE lets the view
			// show it.
			readUsageCurrent();
			mComponentsHanlder.removeMessages(UPDATE);
			Message msg_send = new Message();
			msg_send.arg1 = R.id.charge;
			msg_send.what = UPDATE;
			mComponentsHanlder.sendMessageDelayed(msg_send, 0);
		}
	};

	private void readLimitCurrent() {
		if (ChargingLib.loadingCharingSuccess) {
			int limit = ChargingLib.getinputlimit();
			this.mTotalContent = mTotalContent + "\n"
					+ getContext().getString(R.string.charging_limit_current)
					+ limit + "mA";
		}
	};

	/**
	 * Reads the first line of the file named by the Battry_Current_Charge config, divides it by
	 * 1000 and appends it as a mA line.
	 */
	private void readUsageCurrent() {
		String batteryCurrentPath = SharePreferenceUtil.getConfigValues(
				getContext(), "Battry_Current_Charge");
		String usagecurrent = getTempValue(batteryCurrentPath);
		float current;
		try{
			current = Float.parseFloat(usagecurrent);
		}catch(Exception e){
			Log.e("PitroCYLin", "Battery info error " + usagecurrent + "  Path=" + batteryCurrentPath + " Const=Battry_Current_Charge");
			// Unreadable or non-numeric input, including a null from getTempValue, falls back to
			// 1000, which shows as 1.0mA after the division.
			current = 1000;
		}
		
		// Float division keeps the fraction: a reading of 523400 shows as 523.4mA.
		current /= 1000.0F;
		this.mTotalContent = mTotalContent + "\n"
				+ getContext().getString(R.string.battery_usage_current)
				+ current + "mA";
	}

	private void registerChargeListenerBroadCast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		getContext().registerReceiver(mRunInInfoReceiver, intentFilter);
	}

	private BroadcastReceiver mRunInInfoReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// With USB reported online the broadcast only marks the test failed; mTotalContent is
			// left as it was.
			if (isUsbOnline()) {
				mSuccessFlag = false;
			} else {
				String action = intent.getAction();
				boolean samplePassed;
				samplePassed = false;
				if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
					int failedSamples=0;
					// Takes ten samples back to back for one broadcast; the broadcast counts as
					// passed if any one of them is in range.
					for(int i=0;i<10;i++){
						try{
							mCurrent = Integer.parseInt(getPathValue(SharePreferenceUtil.getConfigValues(getContext(), "Battry_Current_Charge")));
						}catch(Exception e){
							Log.e("Pitro", "Wrong reply message " + SharePreferenceUtil.getConfigValues(getContext(), "Battry_Current_Charge") + " value " + getPathValue(SharePreferenceUtil.getConfigValues(getContext(), "Battry_Current_Charge")));
							mCurrent = 0;
						}
						// Integer division truncates: a raw 523999 becomes 523 mA.
						mCurrent /= 1000;
						Log.i("ChargingTest", "mCurrent is " + mCurrent);
						if(mBatteryStatusPath == null)
						{
							mBatteryStatusPath = SharePreferenceUtil.getConfigValues(getContext(), "path_charging");
						}
						//charging	
						if (getPathValue(mBatteryStatusPath).equalsIgnoreCase("Charging")) {
							String maxCC = SharePreferenceUtil.getConfigValues(getContext(), "max_charging_current");
							String minCC = SharePreferenceUtil.getConfigValues(getContext(), "min_charging_current");
							// An unset limit pair makes the sample pass without any range check.
							if(maxCC == "" || minCC == ""){
								samplePassed = true;
								Log.i("ChargingTest", "Charging test didn't set condition(Max/Min) : pass");
							}else{
								maxChargingCurrent = Integer.parseInt(maxCC);
								minChargingCurrent = Integer.parseInt(minCC);
								if((mCurrent >= minChargingCurrent) && (mCurrent <= maxChargingCurrent)){
									samplePassed = true;
									Log.i("ChargingTest", "Charging test pass"  + mCurrent + " : " + minUnchargingCurrent + " " + maxUnchargingCurrent);
								}else{
									samplePassed = false;
									Log.i("ChargingTest", "Charging test fail"  + mCurrent + " : " + minUnchargingCurrent + " " + maxUnchargingCurrent);
								}
							}
						}else{
							String maxUCC = SharePreferenceUtil.getConfigValues(getContext(), "max_uncharging_current");
							String minUCC = SharePreferenceUtil.getConfigValues(getContext(), "min_uncharging_current");
							if(maxUCC == "" || minUCC == ""){
								samplePassed = true;
								Log.i("ChargingTest", "Charging test didn't set condition(Max/Min) : pass");
							}else{
								maxUnchargingCurrent = Integer.parseInt(maxUCC);
								minUnchargingCurrent = Integer.parseInt(minUCC);
								if((mCurrent >= minUnchargingCurrent) && (mCurrent <= maxUnchargingCurrent)){
									samplePassed = true;
									Log.i("ChargingTest", "Charging test pass"  + mCurrent + " : " + minUnchargingCurrent + " " + maxUnchargingCurrent);
								}else{
									samplePassed = false;
									Log.i("ChargingTest", "Charging test fail"  + mCurrent + " : " + minUnchargingCurrent + " " + maxUnchargingCurrent);
								}
							}
						}
						if(samplePassed == false)
							failedSamples ++;
					}
					
					// Fails only when all ten samples failed; with limits 400..1500, nine samples
					// of 0 and one of 500 still pass.
					if(failedSamples == 10)
						mSuccessFlag = false;
					else
						mSuccessFlag = true;
					
					// Not charging shows like discharging. Assigning mTotalContent here drops the
					// usage current line appended earlier.
					int status_byBM = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
					if (status_byBM == BatteryManager.BATTERY_STATUS_CHARGING) {
						mTotalContent = mTitle + "\n"
						+ getContext().getString(R.string.battery_status_on);
					} else if (status_byBM == BatteryManager.BATTERY_STATUS_DISCHARGING) {
						mTotalContent = mTitle + "\n"
								+ getContext().getString(R.string.battery_status_off);
					} else if (status_byBM == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
						mTotalContent = mTitle + "\n"
								+ getContext().getString(R.string.battery_status_off);
					} else if (status_byBM == BatteryManager.BATTERY_STATUS_FULL) {
						mTotalContent = mTitle + "\n"
								+ getContext().getString(R.string.battery_status_full);
					} else {
						mTotalContent = mTitle + "\n"
								+ getContext().getString(R.string.battery_status_unknow);
					}
				}
			}
			Log.i("Charging_test", "onReceive()-");
		}
	};
	
	/**
	 * Returns the first line of the file, or mUnavailable on any failure such as a missing file or
	 * a null path.
	 */
	private String getTempValue(String strPath) {
        String value = null;
        
        try{    
			BufferedReader mBufferedReader = new BufferedReader(
					new java.io.FileReader(strPath), 256);
			try {
				value = mBufferedReader.readLine();
			} finally {
				mBufferedReader.close();
			}
		}  catch (Exception e) {
            value = mUnavailable;
        }
        
        return   value;
    }

	public boolean endTest() {
	    
	    // Records this run's result with the pass and fail strings before the receiver is
	    // unregistered.
	    testDataStatistics(this.mContext.getString(R.string.charge_test_str_pass), this.mContext.getString(R.string.charge_test_str_fail));
	    
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, so the empty catch lets endTest run twice or without beginTest.
			getContext().unregisterReceiver(this.mRunInInfoReceiver);
		} catch (Exception e) {
		}
		return false;
	}

	public boolean turnOn() {
		return false;
	}

	public boolean turnOff() {
		return false;
	}

	public View getSectionView() {
		return null;
	}
	
    /**
     * USB counts as online only when usb_charging names an existing file whose first line is
     * exactly 1; an empty path, a missing file or a read error all give false.
     */
    public boolean isUsbOnline() {
        boolean usbConnected=false;

        String usbPath = SharePreferenceUtil.getConfigValues(getContext(), "usb_charging");
        String str_usb = null;

        if(!usbPath.equals("") && usbPath.length() > 0)
        {
        	File usbFile = new File(usbPath);
    		if(usbFile.exists()){
				BufferedReader usb_in = null;
				try {
					usb_in = new BufferedReader(new FileReader(usbPath));
					str_usb = usb_in.readLine();
					usb_in.close();
				} catch (IOException e) {
					Log.e("Fly", "usb_in: " +e);
				}
			}
    		
			// readLine strips the line end, so a file holding 1 followed by a newline still
			// matches.
			if ("1".equals(str_usb)) {
				usbConnected = true;
			} else {
				usbConnected = false;
			}
        }
        
		return usbConnected;
    }
	
	/**
	 * Like getTempValue, but on failure it returns Exception and also stores it in mUnavailable,
	 * so getTempValue returns that string from then on.
	 */
	private String getPathValue(String strPath) {
        String value = null;
        
        try{	
			BufferedReader mBufferedReader = new BufferedReader(
					new java.io.FileReader(strPath), 256);
			try {
				value = mBufferedReader.readLine();
			} finally {
				mBufferedReader.close();
			}
		}  catch (Exception e) {
            value = mUnavailable = "Exception";
        }
        
        return   value;
    }
}
