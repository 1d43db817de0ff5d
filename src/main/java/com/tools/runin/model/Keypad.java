package com.tools.runin.model;

import android.os.Message;
import android.view.View;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.model.view.KeyPadView;
import com.tools.runin.util.RuningLog;

/**
 * Keypad test that shows the keys the config's KeypadTest settings enable. MainActivity keeps key
 * events from the screen while a run goes on, so a run passes when at least one key is configured
 * and fails when none is.
 */
public class Keypad extends Components {

	private static final String TAG = "Keypad";

	private KeyPadView mKeyPadView;

	public Keypad() {
		TestPeriod = 60;
	}

	@Override
	public int getComponentsType() {
		return 0;
	}

	@Override
	public boolean beginTest() {
		RuningLog.Logv(TAG, "beginTest()");
		mKeyPadView = new KeyPadView(mContext);
		// KeyPadView always holds its title text and adds one image per configured key.
		mSuccessFlag = mKeyPadView.getChildCount() > 1;
		mComponentsHanlder.removeMessages(UPDATE);
		Message msg_add = new Message();
		msg_add.arg1 = R.id.keypad;
		msg_add.what = UPDATE;
		mComponentsHanlder.sendMessage(msg_add);
		if (isSingleLoop()) {
			mComponentsHanlder.removeMessages(LOOP);
			Message msg = new Message();
			msg.what = LOOP;
			msg.arg1 = R.id.keypad;
			applyRunTestPeriod();
			mComponentsHanlder.sendMessageDelayed(msg, TestPeriod * 1000);
		}
		return false;
	}

	@Override
	public boolean endTest() {
		RuningLog.Logv(TAG, "endTest()");
		testDataStatistics(mContext.getString(R.string.keypad_test),
				mContext.getString(R.string.keypad_test_not_config));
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
	public View getSectionView() {
		return mKeyPadView;
	}
}
