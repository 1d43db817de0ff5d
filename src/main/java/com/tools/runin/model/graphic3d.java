/*
 * 3D graphics run-in component that only schedules view updates and loop ticks. beginTest builds a
 * fresh TextView, sets the title and posts an immediate UPDATE plus a LOOP delayed by TestPeriod
 * seconds, both tagged R.id.graphic_3D. turnOn sets mSuccessFlag, so testDataStatistics counts the
 * run as a success unless the flag is cleared; endTest and turnOff only log. Each lifecycle method
 * returns false.
 */
package com.tools.runin.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DecimalFormat;

public class graphic3d extends Components {
	private String mBatteryCapacityPath;

	private String mTempera;

	private int minValue;

	private double mBatteryCapacity;


	private boolean fail;

	private int maxValue;
	private boolean loopTimes;

	private String mVoltage;
	private String mBatteryInfo;
	private BatteryStatusReceiver mBatteryStatusReceiver;
	private int mCapacity;
	private int mBatBaseInfoSucSum;
	private String mUnavailable = null;

	private int mCapacitySuccessSum;

	DecimalFormat frequencyFormatter = new DecimalFormat("0.00");

	private boolean mFirstReadBase = true;
	
	public graphic3d() {
		// Default period in seconds. applyRunTestPeriod() replaces it only when a nonzero
		// runTestPeriod has been set.
		TestPeriod=20;
	}
	
	public int getmCapacity() {
			return mCapacity;
		}

	public void setmCapacity(int mCapacity) {
			this.mCapacity = mCapacity;
		}

	public boolean isFail() {
			return fail;
		}

	public void setFail(boolean fail) {
			this.fail = fail;
		}

	@Override
	public int getComponentsType() {
		return 0;
	}

	@Override
	public boolean beginTest() {
		Log.i("Fly", "3D  beginTest()+++++++++++++++++");

		mTotalView = new TextView(mContext);
		mTitle = mContext.getString(R.string.graphic_3d_name);

		// Each send is preceded by removing the same code, so a repeated beginTest leaves at most
		// one pending UPDATE and one LOOP.
		mComponentsHanlder.removeMessages(UPDATE);
		Message msg2 = new Message();
		msg2.arg1 = R.id.graphic_3D;
		msg2.what = UPDATE;
		mComponentsHanlder.sendMessage(msg2);

		mComponentsHanlder.removeMessages(LOOP);
		Message msg = new Message();

		msg.arg1 = R.id.graphic_3D;
		msg.what = LOOP;
		// Must run before the delay is computed: with the default 20 the LOOP fires after 20000
		// ms, with runTestPeriod 60 after 60000 ms.
		applyRunTestPeriod();
		mComponentsHanlder.sendMessageDelayed(msg, TestPeriod * 1000);
	
		Log.i("Fly", "3D beginTest()-----------");
		return false;

	}

	// Reads only the first line of the file; falls back to mUnavailable on error.
	private String getPathValue(String strPath) {
		BufferedReader bufReader = null;
		String strVal = null;
		try {
			bufReader = new BufferedReader(new FileReader(strPath), 256);
			try {
				String strLine = null;
				while ((strLine = bufReader.readLine()) != null) {
					strVal = strLine;
					break;
				}
			} finally {
				bufReader.close();
			}
		} catch (Exception e) {
			// mUnavailable is null, so a read error returns null; an empty file also returns null.
			strVal = mUnavailable;
		}
		return strVal;
	}

	/**
	 * Formats a count of tenths as a decimal string, e.g. 253 gives tens 25 and remainder 3, so
	 * "25.3"; 7 gives "0.7".
	 */
	private final String tenthsToFixedString(int x) {
		int tens = x / 10;
		return new StringBuilder(Integer.toString(tens)).append(".").append(x - 10 * tens).toString();

	}
	class BatteryStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	@Override
	public boolean endTest() {

		Log.i("Fly", "3D endTest()+++++++++++++++++");

		Log.i("Fly", "3D endTest()-----------");
		return false;
	}

	@Override
	public boolean turnOn() {
		Log.i("Fly", "3D turnOn()+++++++++++++++++");
		mSuccessFlag = true;
		return false;
	}

	@Override
	public boolean turnOff() {
		Log.i("Fly", "3D turnOff()+++++++++++++++++");
		return false;
	}

	@Override
	public View getSectionView() {
		// Returns the view made in beginTest, null before that, without the styling getTotalView
		// applies.
		return mTotalView;
	}

	public int getmCapacitySuccessSum() {
		return mCapacitySuccessSum;
	}

	public void setmCapacitySuccessSum(int mCapacitySuccessSum) {
		this.mCapacitySuccessSum = mCapacitySuccessSum;
	}

	public int getmBatBaseInfoSucSum() {
		return mBatBaseInfoSucSum;
	}

	public void setmBatBaseInfoSucSum(int mBatBaseInfoSucSum) {
		this.mBatBaseInfoSucSum = mBatBaseInfoSucSum;
	}
}
