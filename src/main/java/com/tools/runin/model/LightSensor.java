package com.tools.runin.model;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.Const;
import com.tools.runin.util.FileUtil;
import com.tools.runin.util.RuningLog;
import com.tools.runin.util.SensorInstanceFacory;

/**
 * Ambient light sensor test that shows the lux value and passes once any reading arrives during
 * the run. The last reading of each run is saved to the ALS detail file.
 */
public class LightSensor extends Components {

	private static final String TAG = "LightSensor";

	private Sensor mLightSensor;
	private SensorManager mSensorManager;
	private float mLux;

	public LightSensor() {
		TestPeriod = 200;
	}

	@Override
	public int getComponentsType() {
		return 0;
	}

	@Override
	public boolean beginTest() {
		RuningLog.Logv(TAG, "beginTest()");
		// Cleared first so only a reading in this run can pass.
		mSuccessFlag = false;
		mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		mLightSensor = SensorInstanceFacory.newSensorInstanceFacory()
				.newSensorInstance(Sensor.TYPE_LIGHT, mSensorManager);
		mTotalView = new TextView(getContext());
		mTitle = getContext().getString(R.string.light_test_text_on);
		mTotalContent = mTitle + "\n";
		// With no light sensor nothing is registered and the flag stays false.
		if (mLightSensor != null) {
			mSensorManager.registerListener(mLightListener, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		mComponentsHanlder.removeMessages(UPDATE);
		Message msg_add = new Message();
		msg_add.arg1 = R.id.light_sensor;
		msg_add.what = UPDATE;
		mComponentsHanlder.sendMessage(msg_add);
		// The end message is self-scheduled only in single-loop mode; otherwise the camera loop
		// ends the run.
		if (isSingleLoop()) {
			mComponentsHanlder.removeMessages(LOOP);
			Message msg = new Message();
			msg.what = LOOP;
			msg.arg1 = R.id.light_sensor;
			applyRunTestPeriod();
			mComponentsHanlder.sendMessageDelayed(msg, TestPeriod * 1000);
		}
		return false;
	}

	@Override
	public boolean endTest() {
		RuningLog.Logv(TAG, "endTest()");
		// Nulling the manager makes a repeated endTest skip the unregister.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mLightListener);
			mSensorManager = null;
		}
		if (mSuccessFlag) {
			FileUtil.saveDetailTestInfo(Const.ALS_INFO_SAVE_FLAG, "ALS_Value", String.valueOf(mLux));
		}
		testDataStatistics(mContext.getString(R.string.test_str_pass),
				mContext.getString(R.string.test_str_fail));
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
		return mTotalView;
	}

	private SensorEventListener mLightListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			// Any reading counts as a pass.
			mSuccessFlag = true;
			mLux = event.values[0];
			mTotalContent = mTitle + "\n" + mLux + " lux\n\t";
			mComponentsHanlder.removeMessages(UPDATE);
			Message msg = new Message();
			msg.arg1 = R.id.light_sensor;
			msg.what = UPDATE;
			mComponentsHanlder.sendMessage(msg);
		}
	};
}
