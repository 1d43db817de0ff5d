/*
 * Runs a gyroscope run-in test as one of the Components. beginTest builds the view and posts a
 * message on mGyHandler, and that handler then calls turnOn, which registers a sensor listener.
 * Each sensor event stores the latest reading, rebuilds the text, and posts DISPLAY_INFO_MESSAGE,
 * whose handler sends UPDATE to mComponentsHanlder. endTest cancels pending messages, unregisters
 * the listener and reports pass or fail through testDataStatistics. mSuccessFlag is shared state:
 * turnOn clears it when there is no sensor or registration fails, and any sensor event sets it
 * again.
 */
package com.tools.runin.model;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.RuningLog;
import com.tools.runin.util.SensorInstanceFacory;

public class Gyroscope extends Components {

	private static final int DELAY_REGISTER_MESSAGE = 8;

	public static final int REGISTER_MESSAGE = 3;

	private static final int DISPLAY_INFO_MESSAGE = 101;

	private static final String TAG = "GyroscopeRunIn";

	private String mContent;

	private String mResult;

	private String SPACE = " ";

	private SensorManager gyroSensorManager = null;
	private Sensor mGyroSensor = null;
	private String accurStr;
	private String intenStr;

	public Gyroscope() {
		// turnOn multiplies TestPeriod by 1000 for the LOOP delay, so 200 here means 200000 ms
		// unless applyRunTestPeriod changes it first.
		TestPeriod = 200;
	}

	private int mGyroAccuracy = 0;
	private float mGyroX = 0.0f;
	private float mGyroY = 0.0f;
	private float mGyroZ = 0.0f;

	private float mGyroIntensity = 0.0f;

	/**
	 * Magnitude of the rotation vector; for example, (3, 4, 0) gives sqrt(9 + 16 + 0) = 5.
	 */
	private float calcIntensity(float x, float y, float z) {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * turnOn is called through this handler, so sensor registration runs after beginTest has
	 * returned.
	 */
	private Handler mGyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case DELAY_REGISTER_MESSAGE:
				turnOn();
				break;
			}
		}

	};

	@Override
	public int getComponentsType() {
		return 0;
	}

	@Override
	public boolean beginTest() {
		init();
		// Clearing any queued registration first means repeated beginTest calls leave only one
		// pending turnOn.
		mGyHandler.removeMessages(DELAY_REGISTER_MESSAGE);
		mGyHandler.sendEmptyMessage(DELAY_REGISTER_MESSAGE);
		return false;
	}

	@Override
	public boolean endTest() {
		mGyHandler.removeMessages(DELAY_REGISTER_MESSAGE);
		mComponentsHanlder.removeMessages(REGISTER_MESSAGE);
		mHandler.removeMessages(DISPLAY_INFO_MESSAGE);
		turnOff();
		testDataStatistics(
				mContext.getString(R.string.gyroscope_test_str_pass),
				mContext.getString(R.string.gyroscope_test_str_fail));
		return false;
	}

	@Override
	public boolean turnOn() {
		// In single-loop mode, any earlier LOOP message is dropped and a new one tagged
		// R.id.gyroscope is queued to fire after TestPeriod seconds.
		if (isSingleLoop()) {
			mComponentsHanlder.removeMessages(LOOP);
			Message msg = mComponentsHanlder.obtainMessage();
			msg.arg1 = R.id.gyroscope;
			msg.what = LOOP;
			applyRunTestPeriod();
			mComponentsHanlder.sendMessageDelayed(msg, 1000 * TestPeriod);
		}

		gyroSensorManager = (SensorManager) getContext().getSystemService(
				Context.SENSOR_SERVICE);

		if (null != gyroSensorManager) {
			mGyroSensor = SensorInstanceFacory.newSensorInstanceFacory()
					.newSensorInstance(Sensor.TYPE_GYROSCOPE, gyroSensorManager);
			// A missing gyroscope or a refused registration marks the test as failing, but a later
			// sensor event can set the flag back to true.
			if (null == mGyroSensor) {
				mSuccessFlag = false;
			} else if (!gyroSensorManager.registerListener(
					mGyroSensorListener, mGyroSensor,
					SensorManager.SENSOR_DELAY_NORMAL)) {
				RuningLog.Loge(TAG, "registerListener failed");
				mSuccessFlag = false;
			}
		}
		return false;
	}

	@Override
	public boolean turnOff() {
		RuningLog.Logv("MainActivity", "Gyroscope Stop");

		// If gyroSensorManager is null here, the call throws, the exception is only logged, and
		// the removeMessages line is skipped.
		try {
			gyroSensorManager.unregisterListener(mGyroSensorListener);
			gyroSensorManager = null;
			mHandler.removeMessages(DISPLAY_INFO_MESSAGE);
		} catch (Exception e) {
			RuningLog.Loge("GyroSensor unregister error");
		}
		return false;
	}

	@Override
	public View getSectionView() {
		return mTotalView;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISPLAY_INFO_MESSAGE:
				// The title, the latest readings and any stored result are joined into the text
				// that the UPDATE message shows.
				mTotalContent = mTitle + "\n" + mContent + "\n";
				if (null != mResult) {
					mTotalContent += mResult;
				}
				Message message = mComponentsHanlder.obtainMessage();
				message.arg1 = R.id.gyroscope;
				message.what = UPDATE;
				mComponentsHanlder.sendMessage(message);
				break;
			case REGISTER_MESSAGE:
				turnOn();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private SensorEventListener mGyroSensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {

			// Receiving any event at all is what counts as success.
			if (!mSuccessFlag) {
				mSuccessFlag = true;
			}

			switch (event.sensor.getType()) {
			case Sensor.TYPE_GYROSCOPE:
				mGyroX = event.values[0];
				mGyroY = event.values[1];
				mGyroZ = event.values[2];
				mGyroAccuracy = event.accuracy;
				mGyroIntensity = calcIntensity(mGyroX, mGyroY, mGyroZ);
				break;
			}

			// mTotalView exists only after init, so mContent keeps its old value until then.
			if (null != mTotalView) {
				mContent = "\t"
						+ accurStr
						+ SPACE
						+ mGyroAccuracy
						+ "\n\t"
						+ intenStr
						+ SPACE
						+ mGyroIntensity
						+ "\n\t" + "x:" + SPACE + mGyroX + "\n\t" + "y:"
						+ SPACE + mGyroY + "\n\t" + "z:" + SPACE + mGyroZ;
			}
			// Removing the message before sending it merges a burst of events into one pending
			// display update.
			mHandler.removeMessages(DISPLAY_INFO_MESSAGE);
			mHandler.sendEmptyMessage(DISPLAY_INFO_MESSAGE);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private void init() {

		// Each beginTest replaces the view, and an UPDATE is sent right away so the title appears
		// before any reading arrives.
		mTotalView = new TextView(mContext);
		mContent = "";
		mTitle = mContext.getString(R.string.gyroscope_name);
		accurStr = mContext.getString(R.string.gyroscope_str_accuracy);
		intenStr = mContext.getString(R.string.ecompass_str_intensity);

		mTotalContent = mTitle + "\n" + mContent + "\n";
		if (null != mResult) {
			mTotalContent += mResult;
		}
		mComponentsHanlder.removeMessages(UPDATE);

		Message message2 = mComponentsHanlder.obtainMessage();
		message2.arg1 = R.id.gyroscope;
		message2.what = UPDATE;
		mComponentsHanlder.sendMessage(message2);
	}
}
