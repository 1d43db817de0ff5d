/*
 * Runs a timed FM radio check driven entirely by broadcasts. beginTest resets the pass state,
 * reads the command action from preferences, registers a receiver for the callback action, queues
 * an open command for 5 s later and schedules the LOOP end on the shared components handler. The
 * receiver reacts to the state extra. "Opened" marks a pass and queues the close command 10 s
 * later, while "Closed" settles the result from whether "Opened" came first and then unregisters
 * the receiver. endTest records the outcome through testDataStatistics.
 */
package com.tools.runin.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.SharePreferenceUtil;

public class FM extends Components {
    /**
     * Each registerFMChange creates a new receiver here. Unregistering does not clear the field,
     * so after the first run it stays non-null.
     */
    private BroadcastReceiver mFMRadioChange;
    private static final int FM_OPEN = 1;
    private static final int FM_CLOSE = 2;
    /**
     * Only an "Opened" callback sets this, and it decides whether a later "Closed" passes.
     */
    private boolean isFMopen;
    /**
     * This is the key of the command extra, and its value is FQCFM_ON or FQCFM_OFF.
     */
    public static final String FQCFM_COMMAND = "fqc_fm_command";
    public static final String FQCFM_ON = "FQC_on";
    public static final String FQCFM_OFF = "FQC_off";
    /**
     * These callback states are compared, ignoring case, against the "fqc_fm_state" extra.
     */
    public static final String FQCFM_BACK_ON = "Opened";
    public static final String FQCFM_BACK_OFF = "Closed";
    public static final String FQC_FM_ACTION_CALLBACK = "com.fihtdc.fqc.fmradio.callback" ;
    /**
     * This is the intent action of the on and off command broadcasts. It is reloaded from the
     * "fm_action_path" preference on every beginTest, so openFM and closeFM rely on beginTest
     * having run first.
     */
    public String FQC_FM_ACTION;
    protected static final  int DEVICE_SCAN_RESULTS_DELAY_MESSAGE = 11;

	private boolean isFMLoop = false;
	String message = "";
	
	/**
	 * The handler runs on the looper of the thread that creates this object and turns the two
	 * delayed what-codes into broadcasts. FM_OPEN goes through turnOn, and FM_CLOSE goes straight
	 * to closeFM.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FM_OPEN:
				FM.this.turnOn();
				break;
			case FM_CLOSE:
				FM.this.closeFM();
				break;				
			default:
				break;
			}
		}

	};
	
	public FM() {
		super();
		this.TestPeriod = 120;
	}
	
    public FM(Context context) {
        mContext = context;
        this.TestPeriod = 120;
    }
	
    @Override
    public int getComponentsType() {
        return 0;
    }

    @Override
    public boolean beginTest() {	
		Log.i("Gary", "beginTest=");
        Log.i("RunIn FM", "beginTest()+");
        // Cleared each run so that the run is judged on its own callbacks, and a "Closed" one
        // passes only if this run saw "Opened".
        isFMopen = false;
        mSuccessFlag = false;
        // The action is loaded before the open message fires, because openFM builds its intent
        // from it.
        initFQCFMAction();
        registerFMChange();
        mHandler.removeMessages(FM_OPEN);
        // The receiver is already registered when the open command goes out 5000 ms later, so an
        // "Opened" reply finds it listening.
        mHandler.sendEmptyMessageDelayed(FM_OPEN, 5000);
        Log.i("RunIn FM", "isFMLoop="+isFMLoop);
        mComponentsHanlder.removeMessages(LOOP);
        Message msg1 = new Message();
        msg1.arg1 = R.id.FM;
        msg1.what = LOOP;
        applyRunTestPeriod();
        // TestPeriod is in seconds, so at 120 this posts the LOOP message tagged with R.id.FM
        // 120000 ms later.
        mComponentsHanlder.sendMessageDelayed(msg1, TestPeriod * 1000);
        Log.i("RunIn FM", "beginTest()-");
        return false;
    }

    private void initFQCFMAction() {
        FQC_FM_ACTION = SharePreferenceUtil.getConfigValues(getContext(), "fm_action_path");
    }

    @Override
    public boolean endTest() {
        Log.i("RunIn FM", "endTest()+");
        Log.i("Gary", "FM_endTest()");
        // A cycle that FM never began (the video-only loop's first openVideo) is not counted.
        if (mFMRadioChange == null) {
            return false;
        }
        super.testDataStatistics(
                mContext.getString(R.string.fm_test_str_pass),
                mContext.getString(R.string.fm_test_str_fail));
        Log.i("RunIn FM", "endTest()-");
        return false;
    }

    @Override
    public boolean turnOn() {
        Log.i("RunIn FM", "turnOn()+");
        openFM();
        Log.i("RunIn FM", "turnOn()-");
        return false;
    }

    @Override
    public boolean turnOff() {
        Log.i("RunIn FM", "turnOff()+");
        // This only unregisters the callback receiver. No close command is sent here, because that
        // comes from the FM_CLOSE message.
        unregisterFMChange(mContext);
        Log.i("RunIn FM", "turnOff()-");
        return false;
    }

    @Override
    public View getSectionView() {
        return null;
    }

    private void openFM() {
        Log.i("RunIn FM", "openFM()+");
        // The result arrives, if at all, as a broadcast with FQC_FM_ACTION_CALLBACK, handled by
        // the receiver registered in beginTest.
        Intent intent = new Intent(FQC_FM_ACTION);
        intent.putExtra(FQCFM_COMMAND, FQCFM_ON);
        Log.i("RunIn FM", "FQC_FM_ACTION="+FQC_FM_ACTION+" FQCFM_ON="+FQCFM_ON);
        mContext.sendBroadcast(intent);
        Log.i("RunIn FM", "openFM()-");
    }

    private void closeFM() {
        Log.i("RunIn FM", "closeFM()+");
        Intent intent = new Intent(FQC_FM_ACTION);
        intent.putExtra(FQCFM_COMMAND, FQCFM_OFF);
        mContext.sendBroadcast(intent);
        Log.i("RunIn FM", "closeFM()-");
    }

    private void registerFMChange() {
        Log.i("RunIn FM", "registerFMChange()+");
        // A receiver of an earlier run that never saw "Closed" is still registered.
        unregisterFMChange(mContext);
        mFMRadioChange = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("RunIn FM", "FM onReceive()------");
                String action = intent.getAction();
                Log.i("RunIn FM", "action="+action);
                // The filter admits only this action, so the check holds for every delivered
                // intent.
                if (action.equals(FQC_FM_ACTION_CALLBACK)) {
                    String state = intent.getStringExtra("fqc_fm_state");
                    Log.i("RunIn FM", "extra="+state);
                    Log.i("Gary", "extra="+state);
                    if (FQCFM_BACK_ON.equalsIgnoreCase(state)) {
                        Log.i("RunIn FM", "FQCFM_BACK_ON");
                        Log.i("Gary", "FQCFM_BACK_ON");
                        mSuccessFlag = true;
                        isFMopen = true;
                        // A repeated "Opened" restarts the 10 s countdown instead of queuing a
                        // second close.
                        mHandler.removeMessages(FM_CLOSE);
                        mHandler.sendEmptyMessageDelayed(FM_CLOSE, 10000);
                    } else if (FQCFM_BACK_OFF.equalsIgnoreCase(state)) {
                        Log.i("RunIn FM", "FQCFM_BACK_OFF");
                        Log.i("Gary", "FQCFM_BACK_OFF");
                        // Example: the open is sent at 5 s, "Opened" arrives at about 6 s and the
                        // close is sent at about 16 s, after which the resulting "Closed" passes.
                        if (isFMopen) {
                            mSuccessFlag = true;
                            Log.i("Gary", "FM_Success");
                            Log.i("RunIn FM", "FM_Success");
                        }
                        else {
                            mSuccessFlag = false;
                            Log.i("Gary", "FM_Fail");
                            Log.i("RunIn FM", "FM_Fail");
                        }
                        // Once the receiver is gone, any further callback is ignored until the
                        // next beginTest registers a new one.
                        turnOff();
                    }

                }
            }

        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(FQC_FM_ACTION_CALLBACK);
        mContext.registerReceiver(mFMRadioChange, filter);
        Log.i("RunIn FM", "registerFMChange()-");
    }
    
    public void setFMLoop(boolean loop){
    	Log.i("RunIn FM", "setFMLoop="+loop);
    	isFMLoop = loop;
    }
    
    /**
     * mFMRadioChange keeps its reference after unregistering, so a second call throws, for example
     * registerFMChange after a run that ended in "Closed". The empty catch swallows that
     * exception.
     */
    public void unregisterFMChange(Context context) {
        Log.i("RunIn FM", "unregisterFMChange()+");
        if (mFMRadioChange != null) {
            try {
                context.unregisterReceiver(mFMRadioChange);
            } catch (Exception e) {
            }
        }
        Log.i("RunIn FM", "unregisterFMChange()-");
    }

    public enum TestState {
        INITIAL, ENABLING, SCANNING, CONNECTING, FINAL
    }
}
