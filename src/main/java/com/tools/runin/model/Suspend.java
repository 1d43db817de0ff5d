/*
 * Run-in item for suspend and resume cycles, built like the reboot item. beginTest queues an
 * immediate UPDATE and a LOOP after TestPeriod seconds, both tagged with R.id.suspend_resume, and
 * stores a configured count. endTest takes the success count from the suspend_success_count
 * preference. It takes the total from the stored count, or from the persist.sys.runin_reboot_times
 * property when the two differ.
 */
package com.tools.runin.model;

import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.SharePreferenceUtil;

public class Suspend extends Components {
	private int mSuspendCount;

	public Suspend(){
		TestPeriod = 20; //20 seconds
	}
	
	@Override
	public int getComponentsType() {
		return 0;
	}


	@Override
	public boolean beginTest() {
		Log.i("Fly", "suspend");
		mTotalView = new TextView(mContext);
		mTitle = mContext.getString(R.string.suspend_resume_name);

		mComponentsHanlder.removeMessages(UPDATE);
		Message msg = new Message();
		msg.arg1 = R.id.suspend_resume;
		msg.what = UPDATE;
		mComponentsHanlder.sendMessage(msg);

		mComponentsHanlder.removeMessages(LOOP);
		Message msg2 = new Message();
		msg2.arg1 = R.id.suspend_resume;
		msg2.what = LOOP;
		applyRunTestPeriod();
		mComponentsHanlder.sendMessageDelayed(msg2, TestPeriod * 1000);

		// This is read from the reboot_count preference. A missing or non-numeric value throws out
		// of beginTest here, after both messages have already been queued.
		mSuspendCount = Integer.parseInt(SharePreferenceUtil.getConfigValues(getContext(), "reboot_count"));
		
		Log.i("Fly", "suspend");
		return false;
	}

	@Override
	public boolean endTest() {
		Log.i("Fly", "suspend");
		
		try {
			// Any parse failure, such as a missing or non-numeric value, falls back to zero
			// successes.
			setSuccessCount(Integer.parseInt(SharePreferenceUtil.getConfigValues(getContext(), "suspend_success_count")));
		} catch (Exception e) {
			setSuccessCount(0);
			Log.e("Fly", "suspend=0");
		}
		
		setRunTestSum(mSuspendCount);
		
		// Use the system property as total when it differs from mSuspendCount
		int runinRebootTimes = SystemProperties.getInt("persist.sys.runin_reboot_times", 0);
		// Example: a stored count of 10 and a property of 12 give a total of 12. An unset property
		// reads as 0, which differs from 10, so the total becomes 0.
		if(runinRebootTimes != mSuspendCount){
			setRunTestSum(runinRebootTimes);
		}
		
		Log.i("Fly", "suspend-");
		return false;
	}

	@Override
	public boolean turnOn() {
		Log.i("Fly", "suspend");
		return false;
	}

	@Override
	public boolean turnOff() {
		Log.i("Fly", "suspend");
		return false;
	}

	@Override
	public View getSectionView() {
		return mTotalView;
	}

}
