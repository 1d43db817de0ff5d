/*
 * Runs a periodic temperature check over a battery node and up to eight CPU and eight CPU-hotspot
 * nodes, each read as a text file. beginTest loads the limit, enable flags, node paths and
 * divisors from preferences, keeping paths in fields so later runs reuse them. It then calls
 * turnOn for one reading and queues a LOOP message TestPeriod seconds ahead. turnOn reads each
 * enabled node and tracks the hottest whole-degree value of the pass and the running maxima. It
 * sets mSuccessFlag against the limit, writes log lines and queues an UPDATE message, and
 * getTextView shows the text it built.
 */
package com.tools.runin.model;

import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.Const;
import com.tools.runin.util.DateUtil;
import com.tools.runin.util.FileUtil;
import com.tools.runin.util.RuningLog;
import com.tools.runin.util.SharePreferenceUtil;

import java.io.BufferedReader;
import java.io.FileReader;

public class TemperatureSensor extends Components {
    private boolean setTempConfig = false;
	/**
	 * Node paths for the eight CPU slots, indexed like Const.TEMP_PATH; a slot is filled in
	 * beginTest only while its enable flag is set, and is then kept.
	 */
	private String[] mTempPath = new String[8];
	/**
	 * Divisors, as strings, applied to the raw reading of the CPU slot with the same index; an
	 * empty setting becomes "1".
	 */
	private String[] mTempPathValue = new String[8];
	/**
	 * Node whose first line must read exactly "enabled" for a pass to take readings; it is read
	 * only while mTempStatus is true.
	 */
	private String mTempStatePath = null;
	private String mUnavailable = null;
	private boolean mTempStatus = false;
	private boolean[] mTempEnable = new boolean[8];
	private boolean[] mCPUHotspot = new boolean[8];
	private boolean isThermalDisplay = false;
	private String mTempBatteryPath = null;
	private String[] mTempCPUHotspotPath = new String[8];
	private String[] mTempCPUHotspotPathValue = new String[8];
	/**
	 * Running maxima kept since this instance was created and not reset by beginTest;
	 * maxBatteryTmp is in tenths of a degree, the other two in whole degrees after division.
	 */
	private int maxCPUTmp = 0;
	private int maxBatteryTmp = 0;
	private int maxCPUHotspotTmp = 0;
	private String mStrCPUTmp;
	private String mStrBatteryTmp;
	private String mStrCPUHotspotTmp;
	
	/**
	 * Limit in whole degrees from the temp_value setting; the hottest reading of a pass must not
	 * exceed it.
	 */
	private int tempMaxValues;
	
	public TemperatureSensor(){
		TestPeriod = 20;
	}
	@Override
	public int getComponentsType() {
		return 0;
	}

	@Override
	public boolean beginTest() {
		mTotalView = new TextView(getContext());
		mTitle = getContext().getString(R.string.temperaturesensor_test);
		
		// The limit is parsed only on the first beginTest of this instance, so a later change to
		// temp_value applies only to a new instance; a non-numeric value throws
		// NumberFormatException here.
		if(!setTempConfig){
			setTempConfig = true;
			tempMaxValues = Integer.parseInt(SharePreferenceUtil.getConfigValues(getContext(),"temp_value"));
			RuningLog.Logv("Fly","temp Max values ==$$$$$$$$" + tempMaxValues);
			Log.i("Fly", "TemperatureSensor beginTest()44444444");
		}
		
		mTempStatus = SharePreferenceUtil.getTempStatus(getContext());
		// A flag that cannot be read counts as disabled, so turnOn skips that slot.
		for (int i = 0; i < mCPUHotspot.length; i++) {
			try{
				this.mCPUHotspot[i] = SharePreferenceUtil.getCPUHotspotPath(getContext(), i);
			}catch (Exception e) {
				mCPUHotspot[i] = false;
			}

		}
		for (int i = 0; i < this.mTempEnable.length; i++) {
			try{
				mTempEnable[i] = SharePreferenceUtil.getCPUTemp(getContext(), i);
			}catch(Exception e){
				mTempEnable[i] = false;
			}
		}
		
		// Paths are read only while null, so each is looked up once and reused by later runs.
		if (mTempStatePath == null) {
			mTempStatePath  = SharePreferenceUtil.getConfigValues(getContext(), "temp_statu_path");
			RuningLog.Logv("Fly","mTempStatePath ==$$$$$$$$" + mTempStatePath);
		}
		for (int i = 0; i < mTempCPUHotspotPath.length; i++) {
			if (mTempCPUHotspotPath[i] == null) {
				this.mTempCPUHotspotPath[i] = SharePreferenceUtil.getConfigValues(getContext(), Const.CPU_HOTSOPT_PATH[i]);
				RuningLog.Logv("Fly","mTempCPUHotspotPath ==$$$$$$$$" + mTempCPUHotspotPath[i]);
			}
		}
		for (int i = 0; i < mTempCPUHotspotPathValue.length; i++) {
			if (mTempCPUHotspotPathValue[i] == null) {
				this.mTempCPUHotspotPathValue[i] = SharePreferenceUtil.getConfigValues(getContext(), Const.CPU_HOTSOPT_PATH_VALUE[i]);
				// An empty divisor becomes 1, leaving the raw reading unchanged.
				if(mTempCPUHotspotPathValue[i].equals("")){
					mTempCPUHotspotPathValue[i] = "1";
				}
				RuningLog.Logv("Fly","mTempCPUHotspotPath ==$$$$$$$$" + mTempCPUHotspotPathValue[i]);
			}
		}
		for (int i = 0; i < this.mTempEnable.length; i++) {
			if (mTempEnable[i]) {
				if (mTempPath[i] == null) {
					this.mTempPath[i] = SharePreferenceUtil.getConfigValues(getContext(), Const.TEMP_PATH[i]);
					RuningLog.Logv("Fly","mTempPath ==$$$$$$$$" + mTempPath[i]);
				}
				if (mTempPathValue[i] == null) {
					this.mTempPathValue[i] = SharePreferenceUtil.getConfigValues(getContext(), Const.TEMP_PATH_VALUE[i]);
					if(mTempPathValue[i].equals("")){
						mTempPathValue[i] = "1";
					}
					RuningLog.Logv("Fly","mTempValue ==$$$$$$$$" + mTempPathValue[i]);
				}
			}
		}
		if (mTempBatteryPath == null) {
			mTempBatteryPath = SharePreferenceUtil.getConfigValues(getContext(), "battery_Path");
			RuningLog.Logv("Fly","batteryTempPath ==$$$$$$$$" + mTempBatteryPath);
		}
		this.isThermalDisplay = SharePreferenceUtil.getThermalDisplay(getContext());
		// Takes the first reading at once, so the view has content before the delayed LOOP
		// arrives.
		this.turnOn();
		
		// Any pending LOOP is dropped so only one timeout is queued; the delay uses TestPeriod as
		// left by applyRunTestPeriod.
		mComponentsHanlder.removeMessages(LOOP);
		Message msg = new Message();
		msg.arg1 = R.id.temperature_sensor;
		msg.what = LOOP;
		this.applyRunTestPeriod();
		mComponentsHanlder.sendMessageDelayed(msg, TestPeriod * 1000);
		return false;
	}

	@Override
	public boolean endTest() {
		testDataStatistics(mContext.getString(R.string.temperaturesensor_test_str_pass),mContext.getString(R.string.temperaturesensor_test_str_fail));
		return false;
	}

	/**
	 * Formats a value in tenths with one decimal for non-negative input: 357 gives tens 35 and
	 * remainder 357 - 350 = 7, so "35.7".
	 */
	private final String tenthsToFixedString(int x) {
		int tens = x / 10;
		return new StringBuilder(Integer.toString(tens)).append(".").append(x - 10 * tens).toString();
	}

	@Override
	public boolean turnOn() {
		Log.i("Fly","turnOn()+");
		String strStatus = "";
		int value = 0;
		int value_cpu_hotspot = 0;
		int value_battery;
		String strCPUTemp = "";
		String strCPUHotspot = "";
		String strBatteryValue = "";
		Log.i("Fly","mTempStatus="+mTempStatus);
		// With the state check off, every pass proceeds as if the node had read "enabled".
		if (!mTempStatus) {
			strStatus = "enabled";
		}else{
			strStatus = getTempValue(mTempStatePath);
		}
		Log.i("Fly","strStatus="+strStatus);
		if (strStatus.equals("enabled")) {
			mSuccessFlag = false;
			Log.i("Fly", "ppppppppppppp");
			// The battery node is read in tenths of a degree: 357 is shown as "35.7" and starts
			// hottest at 357 / 10 = 35.
			value_battery = Integer.parseInt(getTempValue(mTempBatteryPath));
			strBatteryValue = tenthsToFixedString(value_battery);
			// The hottest reading of this pass, in whole degrees, against TempeMax.
			int hottest = value_battery / 10;
			if (value_battery > maxBatteryTmp) {
				maxBatteryTmp = value_battery;
			}
			// raw node readings are divided by the configured scale
			for (int i = 0; i < mCPUHotspot.length; i++) {
				if (mCPUHotspot[i]) {
					Log.i("Fly", "fffffffffffffffff");
					// A node that cannot be read returns "Exception" and is left out of both the
					// text and the limit check; the node is read a second time for the value.
					if(!getTempValue(mTempCPUHotspotPath[i]).equals("Exception")){
						value_cpu_hotspot = Integer.parseInt(getTempValue(mTempCPUHotspotPath[i]))/Integer.parseInt(mTempCPUHotspotPathValue[i]);
						strCPUHotspot = new StringBuilder(String.valueOf(strCPUHotspot)).append(getContext().getString(R.string.cpu_hotspot_tmp_value)).append(i).append(" :").append(value_cpu_hotspot).append(getContext().getString(R.string.battery_temperature_units)).append("\n").toString();
						// hottest keeps the largest whole-degree value: battery 357 gives 35, and
						// a hotspot of 48 raises it to 48, which passes a limit of 50 and fails a
						// limit of 45.
						hottest = Math.max(hottest, value_cpu_hotspot);
					}
					if (value_cpu_hotspot > maxCPUHotspotTmp) {
						maxCPUHotspotTmp = value_cpu_hotspot;
					}
				}
			}

			for (int i = 0; i < mTempEnable.length; i++) {
				if (mTempEnable[i]) {
					Log.i("Fly", "hhhhhhhhhhhhhhhh");
					if(!getTempValue(mTempPath[i]).equals("Exception")){
						value = Integer.parseInt(getTempValue(mTempPath[i]))/Integer.parseInt(mTempPathValue[i]);
						strCPUTemp = new StringBuilder(String.valueOf(strCPUTemp)).append(getContext().getString(R.string.temperature_value)).append(i).append(" :").append(value).append(getContext().getString(R.string.battery_temperature_units)).append("\n").toString();
						hottest = Math.max(hottest, value);
					}
				}
				if (value > maxCPUTmp){
				maxCPUTmp = value;
				}
			}

			// A reading above the configured maximum fails the pass.
			mSuccessFlag = hottest <= tempMaxValues;
			// Text for getTextView: the title, one line per CPU slot read, one per hotspot read,
			// then the battery temperature with one decimal.
			mTotalContent = new StringBuilder(String.valueOf(mTitle)).append("\n").append(strCPUTemp).append(strCPUHotspot).append(getContext().getString(R.string.battery_tmp_value)).append(strBatteryValue).append(getContext().getString(R.string.battery_temperature_units)).toString();
			// Saves the last CPU value, the last hotspot value and the battery string joined by
			// colons, for example "48:45:35.7".
			FileUtil.saveDetailTestInfo(Const.THERMAL_INFO_SAVE_FLAG, "",new StringBuilder(String.valueOf(value)).append(":").append(value_cpu_hotspot).append(":").append(strBatteryValue).toString());
			String startTime = DateUtil.dateConvertToString("yyyy-MM-dd HH:mm:ss");
			// Appends a timestamped line with the last CPU value read to temp_detail_info_01.log.
			FileUtil.wirteDetialLogFile(new StringBuilder(String.valueOf(startTime)).append(" CPU Tmp=").append(value).append(getContext().getString(R.string.battery_temperature_units)).toString(), getContext(),"temp_detail_info_01.log");
			// maxBatteryTmp is kept in tenths: 357 shows as 35.7, like the battery line above.
			mStrCPUTmp = new StringBuilder(String.valueOf(maxCPUTmp)).append(getContext().getString(R.string.battery_temperature_units)).toString();
			mStrBatteryTmp = new StringBuilder(tenthsToFixedString(maxBatteryTmp)).append(getContext().getString(R.string.battery_temperature_units)).toString();
		}else{
			// A state node reading anything but "enabled", including the "Exception" marker, fails
			// the pass and shows the fail text.
			mSuccessFlag = false;
			mTotalContent = getContext().getString(R.string.temperaturesensor_test_str_fail);
		}
		// A pending UPDATE is dropped before sending, so at most one is queued; it is sent after
		// every pass, whether it passed or failed.
		mComponentsHanlder.removeMessages(UPDATE);
		Message msg = new Message();
		msg.arg1 = R.id.temperature_sensor;
		msg.what = UPDATE;
		mComponentsHanlder.sendMessage(msg);
		Log.i("Fly","turnOn()-");
		return false;
	}
	
	/**
	 * Largest whole-degree CPU value with its unit; null until a pass has read the sensors.
	 */
	public String getCPUTmp(){
		return mStrCPUTmp;
	}
	
	/**
	 * Battery maximum formatted from tenths, such as "35.7" plus the unit; null until a pass has
	 * read the sensors.
	 */
	public String getBatteryTmp(){
		return mStrBatteryTmp;
	}
	

	@Override
	public boolean turnOff() {
		return false;
	}

	@Override
	public View getSectionView() {
		return mTotalView;
	}

	/**
	 * Copies the text of the last pass into the view created by beginTest, so beginTest must have
	 * run first.
	 */
	public View getTextView() {
		mTotalView.setText(mTotalContent);
		mTotalView.setTextSize(30);
		return mTotalView;
	}
	
	/**
	 * Returns the first line of the node, or the marker "Exception" if opening or reading fails in
	 * any way, including a null path; once opened, the reader is closed whether or not the read
	 * succeeds.
	 */
	private String getTempValue(String strPath){
		try
		  {
		     BufferedReader reader=new BufferedReader(
		        new FileReader(strPath), 256);
		     try
		     {
		        return reader.readLine();
		     }
		     finally
		     {
		        reader.close();
		     }
		  }
		  catch(Exception e)
		  {
		    Log.i("Fly","Exception Exception Exception");
		    mUnavailable = "Exception";
		    return mUnavailable;
		  }
	}
}
