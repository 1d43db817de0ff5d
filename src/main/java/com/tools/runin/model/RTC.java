/*
 * Shows the current wall-clock time as this component's status, refreshed each second by a Timer
 * thread, and schedules the LOOP message after TestPeriod seconds. beginTest starts the refresh
 * and the LOOP; endTest records the result, then turnOff cancels the timer and its task.
 */
package com.tools.runin.model;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class RTC extends Components {
	
	private Timer timer;
	/**
	 * Counts refresh ticks since the last beginTest or turnOn.
	 */
	private int seconds = 0;
	private TimerTask mTask;
	boolean end;
	
	
	public RTC() {
		super();
		TestPeriod = 200;
	}

	
	private void updateTime(){
		timer  = new Timer();
		// Refresh the displayed time every second
		mTask = new TimerTask() {
            public void run() {
            	seconds++;
            	DisplayRTC();
				// Removing a pending UPDATE first keeps ticks from piling up UPDATE messages.
				mComponentsHanlder.removeMessages(UPDATE);
				Message msg2 = new Message();
				msg2.arg1 = R.id.rtc;
				msg2.what = UPDATE;
				mComponentsHanlder.sendMessage(msg2);
            }
        };
        // First run at once, then every 1000 ms, on the Timer's own thread.
        timer.schedule(mTask, 0, 1000);
	}
	@Override
	public int getComponentsType() {

		return 0;
	}

	@Override
	public boolean beginTest() {
		end = false;
		seconds = 0;
		updateTime();
		
		mTotalView = new TextView(mContext);
		mTitle = getContext().getString(R.string.rtc_title_str);
		mSuccessFlag = true;

		mComponentsHanlder.removeMessages(LOOP);
		Message msg1 = new Message();
		msg1.arg1 = R.id.rtc;
		msg1.what = LOOP;
		
		applyRunTestPeriod();
		// TestPeriod is in seconds, so the default 200 sends LOOP after 200000 ms; it is sent here
		// without any condition.
		mComponentsHanlder.sendMessageDelayed(msg1, TestPeriod*1000);
		
		return false;
	}
	
	@Override
	public boolean endTest() {
		testDataStatistics(mContext.getString(R.string.rtc_test_str_pass),
				mContext.getString(R.string.rtc_test_str_fail));
		turnOff();
		return false;
	}

	@Override
	public boolean turnOn() {
		seconds = 0;
		timer = new Timer();
		updateTime();
		return false;
	}
	@Override
	public boolean turnOff() {
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		if(mTask!=null){
			mTask.cancel();
			mTask = null;
		}
		return false;
	}

	@Override
	public View getSectionView() {

		return null;
	}
	
	private void DisplayRTC(){
		// Fields are not zero-padded, so 9:05:03 shows as "9: 5: 3".
		int hour = Calendar.getInstance().getTime().getHours();
		int min = Calendar.getInstance().getTime().getMinutes();
		int sec = Calendar.getInstance().getTime().getSeconds();

		mTotalContent = mTitle + "\n" + getContext().getString(R.string.rtc_info_string) + hour + ": " + min + ": " + sec;
	}

}
