/*
 * Run-in item that checks whether a SIM card is present. beginTest reads the SIM state and posts
 * one of three state messages to a local handler, which updates the SimCardContactView and sets
 * mSuccessFlag. It then queues an UPDATE now and a LOOP after TestPeriod seconds on the shared
 * components handler. endTest records the pass or fail strings, drops any state message still
 * pending and sends TEST_RESULT carrying mSuccessFlag. Because the flag is only set when the local
 * handler runs, endTest sees the value from the last state message that was actually handled.
 */
package com.tools.runin.model;

import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.model.view.SimCardContactView;
import com.tools.runin.util.ObjectPoolFactory;
import com.tools.runin.util.RuningLog;

/*
 * Run-in test item: SIM card test
 */

public class SIMCard extends Components {

	private static final String TAG = "SimCard";

	/**
	 * These codes are used only on the local mHandler and are kept apart from UPDATE, LOOP and
	 * TEST_RESULT on mComponentsHanlder.
	 */
	private static final int SIM_STATE_READY_MESSAGE = 1;
	private static final int SIM_STATE_ABSENT_MESSAGE = 2;
	private static final int SIM_STATE_UNKNOWN_MESSAGE = 3;

	private SimCardContactView mSimView;
	private TelephonyManager telMgr;

	/**
	 * It is created with no Looper argument, so it runs on the Looper of the thread that
	 * constructs SIMCard. View updates and flag changes happen there, after beginTest has
	 * returned.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case SIM_STATE_READY_MESSAGE:
				mSimView.simCardAva(getContext());

				mSuccessFlag = true;
				break;

			case SIM_STATE_ABSENT_MESSAGE:
				mSimView.simCardUnAva();
				mSuccessFlag = false;
				break;

			case SIM_STATE_UNKNOWN_MESSAGE:
				mSimView.simCardUnKnow();
				mSuccessFlag = false;
				break;
			}
		}
	};

	public SIMCard() {
		TestPeriod = 20; // 20 seconds
	}

	@Override
	public int getComponentsType() {
		return 0;
	}

	@Override
	public boolean beginTest() {
		RuningLog.Logv("beginTest-- SIMCard");
		telMgr = ObjectPoolFactory.newTelephonyManagerInstance(getContext());

		// The view is made once and reused in later rounds, so getTotalView returns null until the
		// first beginTest.
		if (mSimView == null)
			mSimView = new SimCardContactView(getContext());

		// PIN-required, PUK-required and network-locked states all count as a present card and
		// pass. SIM_STATE_ABSENT and any other state fail. getSimState is queried again for each
		// comparison.
		if ((telMgr.getSimState() == TelephonyManager.SIM_STATE_READY)
				|| (telMgr.getSimState() == TelephonyManager.SIM_STATE_PIN_REQUIRED)
				|| (telMgr.getSimState() == TelephonyManager.SIM_STATE_PUK_REQUIRED)
				|| (telMgr.getSimState() == TelephonyManager.SIM_STATE_NETWORK_LOCKED)) {
			// Removing the same code before sending keeps at most one of each state message
			// queued.
			mHandler.removeMessages(SIM_STATE_READY_MESSAGE);
			mHandler.sendEmptyMessage(SIM_STATE_READY_MESSAGE); //tips =SIM is turned on.
		} else if (telMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			mHandler.removeMessages(SIM_STATE_ABSENT_MESSAGE);
			mHandler.sendEmptyMessage(SIM_STATE_ABSENT_MESSAGE); //tips =SIM card status unavailable.
		} else {
			mHandler.removeMessages(SIM_STATE_UNKNOWN_MESSAGE);
			mHandler.sendEmptyMessage(SIM_STATE_UNKNOWN_MESSAGE); //tips =SIM card status unknown.
		}
		
		mComponentsHanlder.removeMessages(UPDATE);
		Message msg = new Message();
		msg.arg1 = R.id.sim_card;
		msg.what = UPDATE;
		mComponentsHanlder.sendMessage(msg);

		mComponentsHanlder.removeMessages(LOOP);
		Message msg2 = new Message();
		msg2.arg1 = R.id.sim_card;
		msg2.what = LOOP;
		applyRunTestPeriod();
		mComponentsHanlder.sendMessageDelayed(msg2, TestPeriod * 1000); // 最大跑时间

		return false;
	}

	@Override
	public boolean endTest() {
		RuningLog.Logv(TAG, " SIMCard endTest");
		testDataStatistics(
				mContext.getString(R.string.simcard_test_str_pass),
				mContext.getString(R.string.simcard_test_str_fail));

		// A state message that has not been handled yet is discarded here, so it cannot change
		// mSuccessFlag after the result has been sent.
		mHandler.removeMessages(SIM_STATE_ABSENT_MESSAGE);
		mHandler.removeMessages(SIM_STATE_READY_MESSAGE);
		mHandler.removeMessages(SIM_STATE_UNKNOWN_MESSAGE);

		Message msg = new Message();
		msg.what = TEST_RESULT;
		msg.arg1 = R.id.sim_card;
		// The flag is boxed to a Boolean; TEST_RESULT carries the final pass or fail.
		msg.obj = mSuccessFlag;
		mComponentsHanlder.sendMessage(msg);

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

	@Override
	public View getTotalView() {
		return mSimView;
	}

	@Override
	public View getSectionView() {
		return null;
	}

}
