/*
 * Runs a timed vibration cycle on the system vibrator: beginTest fetches the service and starts a
 * Timer, and endTest cancels it. With TestPeriod at 2 seconds, ticks fall at 2, 4 and 6 seconds;
 * the ticks at 2 and 6 vibrate for 2 seconds and the one at 4 stays still.
 */
package com.tools.runin.model;

import android.content.Context;
import android.view.View;

import com.tools.runin.model.factory.Components;
import com.tools.runin.util.RuningLog;

import java.util.Timer;
import java.util.TimerTask;

public class Vibrator extends Components{
	private android.os.Vibrator vibrator = null;
	private Timer timerVibrator = null;
	private TimerTask timerTaskVibrator = null;
	/**
	 * Not reset between runs, so a restart after an odd number of ticks begins with a quiet tick.
	 */
	private boolean mVibratorOnOffCtrl = true;
	
	public Vibrator(){
		TestPeriod = 2;
	}
	@Override
	public int getComponentsType() {
		return 0;
	}

	@Override
	public boolean beginTest() {
		init();
		turnOn();
		return false;
	}

	@Override
	public boolean endTest() {
		turnOff();
		return false;
	}

	@Override
	public boolean turnOn() {
		startVibratorTest();
		return false;
	}

	@Override
	public boolean turnOff() {
		stopVibratorTest();
		return false;
	}

	@Override
	public View getSectionView() {
		return null;
	}

	@Override
	public String toString() {
		return "vibrator";
	}

	private void init(){
		vibrator = (android.os.Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
	}

	// vibrates on every other tick, so on and off phases alternate
	public void startVibratorTest(){
		timerVibrator = new Timer();
		timerTaskVibrator = new TimerTask() {
			@Override
			public void run() {
				try{
					if(mVibratorOnOffCtrl){
						vibrator.vibrate(TestPeriod*1000);
					}
					mVibratorOnOffCtrl = !mVibratorOnOffCtrl;
				}catch(Exception e){
					RuningLog.Loge("Exception happened, leave Vibrator test " + e);
				}
			}
		};
		applyRunTestPeriod();
		timerVibrator.schedule(timerTaskVibrator, 2000,TestPeriod*1000);
	}
	
	public void stopVibratorTest(){
		// Needs a prior startVibratorTest, since timerVibrator is null otherwise.
		timerVibrator.cancel();
		timerVibrator = null;
	}
}
