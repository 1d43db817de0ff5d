/*
 * Runs a timed colour cycle on a TextView for a pixel check, then records a pass. beginTest builds
 * the view and arms a Timer whose task, every TestPeriod seconds, clears pending steps, resets the
 * static colorstate to RED and posts a step. The Handler then paints one colour per step, 3 s
 * apart, and reposts while mAUTO is set. Each message it handles also posts UPDATE to
 * mComponentsHanlder. endTest cancels the Timer and drops queued steps.
 */
package com.tools.runin.model;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.RuningLog;

import java.util.Timer;
import java.util.TimerTask;

public class PixelTest extends Components {

	/**
	 * Case labels for handleMessage, each equal to the ordinal of the state being painted (RED is
	 * 1, BLACK is 5), because the switch reads colorstate.ordinal(), not msg.what.
	 */
	private final int NEXT_COLOR_BLUE	   = 1;
	private final int NEXT_COLOR_GREEN	   = 2;
	private final int NEXT_COLOR_WHITE	   = 3;
	private final int NEXT_COLOR_BLACK	   = 4;
	private final int NEXT_FINISH	   	   = 5;
	/**
	 * Kept apart from the colour codes so it is never taken for a step; stopPixelTest does not
	 * remove it.
	 */
	private final int LOCK			   	   = 20;
	
	/**
	 * Only beginTest sets it; while false, each Timer tick paints just the first step and posts
	 * nothing more.
	 */
	private boolean mAUTO 		 = false;
	private boolean mReleased 	 = true;

    enum ColorState { 
    	NONE, RED, BLUE, GREEN, WHITE, BLACK, FINISH 
    }
	
	/**
	 * Static, so all instances share one position in the cycle.
	 */
	static ColorState colorstate;
	
	private Timer timerPixelTest	 = null;
	private TimerTask timerTaskPixelTest = null;
	private boolean mPixelTestOnOffCtrl = true;
	
	public PixelTest() {
		TestPeriod = 30;
	}
	
	@Override
	public int getComponentsType() {
		return 0;
	}

	@Override
	public boolean beginTest() {
		init();
		colorstate = ColorState.RED;
		mAUTO = true;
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
		startPixelTest();
		return false;
	}

	@Override
	public boolean turnOff() {
		stopPixelTest();
		return false;
	}

	@Override
	public View getSectionView() {
		return null;
	}

	private void init() {
		 mTotalView = new TextView(mContext);
		 mTitle  = mContext.getString(R.string.pixeltest_name);
		 mTotalContent = new StringBuilder(String.valueOf(mTitle)).append("\n\n\n\n\n").toString();
	}
	
	// Each step paints the colour of the current state and advances to the next one.
	Handler handler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
		
		int what;
		
		if(LOCK == msg.what){
			what = LOCK;
		}else{
			// The message's own what is ignored unless it is LOCK; e.g. with colorstate BLUE any
			// step message lands on case 2, paints blue and moves on to GREEN.
			what = colorstate.ordinal();
		}
		
		Log.v("PixelTest", "handleMessage = "+what);
		
		// Sent before the switch, so the owner is told to refresh on every message, LOCK included.
		Message updateMsg = mComponentsHanlder.obtainMessage(); 
        updateMsg.arg1 = R.id.PixelTest; 
        updateMsg.what = UPDATE; 
        mComponentsHanlder.sendMessage(updateMsg); 
        
		switch(what){
			
			case NEXT_COLOR_BLUE:
				// Reposts with the ordinal of the state being left; only its range 1..5 matters,
				// so removeMessages in start and stop can clear it.
				if (mAUTO)
					handler.sendEmptyMessageDelayed(colorstate.ordinal(),3000);
				colorstate = ColorState.BLUE;
				mTotalView.setBackgroundColor(Color.RED);
				break;
				
			case NEXT_COLOR_GREEN:
				if (mAUTO)
					handler.sendEmptyMessageDelayed(colorstate.ordinal(),3000);
				colorstate = ColorState.GREEN;
				mTotalView.setBackgroundColor(Color.BLUE);
				break;
				
			case NEXT_COLOR_WHITE:
				if (mAUTO)
					handler.sendEmptyMessageDelayed(colorstate.ordinal(),3000); 
				colorstate = ColorState.WHITE;
				mTotalView.setBackgroundColor(Color.GREEN);
				break;
				
			case NEXT_COLOR_BLACK:
				if (mAUTO)
					handler.sendEmptyMessageDelayed(colorstate.ordinal(),3000);
			    colorstate = ColorState.BLACK;
				mTotalView.setBackgroundColor(Color.WHITE);
				break;
				
			// Last step: nothing is reposted, so the screen stays black until the next Timer tick
			// restarts at red.
			case NEXT_FINISH:
				colorstate = ColorState.FINISH;
				mTotalView.setBackgroundColor(Color.BLACK);
				mSuccessFlag = true;
				testDataStatistics(mContext.getString(R.string.pixeltest_str_pass),
						mContext.getString(R.string.pixeltest_str_fail));
				break;
				
			case LOCK:
				mReleased = true;
				break;
				
			default:
				break;
			}
		}
	};
	
	
	public void startPixelTest() {
		timerPixelTest= new Timer();
		timerTaskPixelTest = new TimerTask() {
			@Override
			public void run() {
				try{
					Log.v("PixelTest", "startPixelTest() running..." );
					for(int i=1;i<=5;i++)
						handler.removeMessages(i);
					// Reset to RED so each cycle starts from red, even if an earlier cycle was cut
					// off midway.
					colorstate = ColorState.RED;
					handler.sendEmptyMessageDelayed(colorstate.ordinal(),3000);
				}catch(Exception e){
					RuningLog.Loge("Exception happened, leave PixelTest test " + e);
				}
			}
		};
		applyRunTestPeriod();
		// First tick after 3 s, then every TestPeriod seconds (30 unless applyRunTestPeriod
		// changes it); with 3 s per step, red shows at about 6 s and black at 18 s.
		timerPixelTest.schedule(timerTaskPixelTest, 3000L, (TestPeriod*1000));
	}
    public void stopPixelTest() {
	 	for(int i=1;i<=5;i++)
	 	handler.removeMessages(i);
		// The null check lets stop run twice or before any start.
		if (timerPixelTest != null) {
			timerPixelTest.cancel();
			timerPixelTest = null;
		}
    }	
}
