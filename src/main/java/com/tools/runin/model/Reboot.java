/*
 * Run-in item that tracks device reboots. beginTest puts two messages, both tagged with
 * R.id.reboot, on the shared components handler: an UPDATE sent at once and a LOOP sent after
 * TestPeriod seconds. It also reads the stored reboot_count. endTest reports the
 * persist.sys.runin_reboot_times system property as both the success count and the total. The
 * other hooks only log.
 */
package com.tools.runin.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.SharePreferenceUtil;

import java.text.DecimalFormat;

public class Reboot extends Components {
	private int mRebootCount;

	DecimalFormat frequencyFormatter = new DecimalFormat("0.00");
	
	public Reboot(){
		// Seconds. applyRunTestPeriod is called before this value becomes the LOOP delay; if it is
		// left at 20, the delay is 20000 ms.
		TestPeriod = 20; //20 seconds
	}
	
	@Override
	public int getComponentsType() {
		return 0;
	}


	@Override
	public boolean beginTest() {
		Log.i("v", "reboot");
		mTotalView = new TextView(mContext);
		mTitle = mContext.getString(R.string.reboot_name);

		// Removing pending messages before sending keeps at most one UPDATE and one LOOP queued
		// for each start, and arg1 lets the handler tell this item's messages from the others.
		mComponentsHanlder.removeMessages(UPDATE);
		Message msg = new Message();
		msg.arg1 = R.id.reboot;
		msg.what = UPDATE;
		mComponentsHanlder.sendMessage(msg);

		mComponentsHanlder.removeMessages(LOOP);
		Message msg2 = new Message();
		msg2.arg1 = R.id.reboot;
		msg2.what = LOOP;
		applyRunTestPeriod();
		mComponentsHanlder.sendMessageDelayed(msg2, TestPeriod * 1000);

		// Integer.parseInt throws NumberFormatException when the stored value is missing or not a
		// number, and nothing here catches it, so the exception leaves beginTest after both
		// messages have been queued.
		mRebootCount = Integer.parseInt(SharePreferenceUtil.getConfigValues(mContext, "reboot_count")); 
		
		Log.i("Fly", "reboot");
		return false;
	}

	@Override
	public boolean endTest() {
		Log.i("Fly", "reboot");
		// An unset property reads as 0, which gives zero successes out of zero runs.
		int rebooterCountSuccess = SystemProperties.getInt("persist.sys.runin_reboot_times", 0);
		setSuccessCount(rebooterCountSuccess);
		setRunTestSum(rebooterCountSuccess);
		
		Log.i("Fly", "reboot-");
		return false;
	}

	@Override
	public boolean turnOn() {
		Log.i("Fly", "reboot");
		return false;
	}

	@Override
	public boolean turnOff() {
		Log.i("Fly", "reboot");
		return false;
	}

	@Override
	public View getSectionView() {
		return mTotalView;
	}

	class BatteryStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}
