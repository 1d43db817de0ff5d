package com.tools.runin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.tools.runin.model.CPUMath;

/**
 * Runs the CPU math load for CPU_MATH_PERIOD seconds before the run-in test, then stops it and
 * returns RESULT_OK to EditSettingActivity, which starts the run. Leaving early (Back) stops the
 * load and returns RESULT_CANCELED.
 */
public class CPUMathActivity extends Activity {
	public static final String CPU_MATH_PERIOD = "cpu_math_period";
	public static final String CPU_MATH_PRESSURE = "cpu_math_pressure";

	private static final String TAG = "CPUMathActivity";

	private CPUMath mCPUMath;
	private boolean mRunning = false;
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int period = getIntent().getIntExtra(CPU_MATH_PERIOD, 0);
		// CPUMath reads the thread count from the cpu_pressure setting itself, so the pressure
		// extra is only logged.
		int pressure = getIntent().getIntExtra(CPU_MATH_PRESSURE, 0);
		Log.i(TAG, "onCreate() period = " + period + ", pressure = " + pressure);

		TextView textView = new TextView(this);
		textView.setTextSize(30);
		textView.setText("CPU math test running\n" + period + " s");
		setContentView(textView);

		mCPUMath = new CPUMath();
		mCPUMath.setContext(this);
		mCPUMath.setRunTestPeriod(period);
		mCPUMath.beginTest();
		mRunning = true;
		mHandler.postDelayed(mFinishRunnable, period * 1000L);
	}

	private Runnable mFinishRunnable = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, "CPU math finished");
			stopCPUMath();
			setResult(RESULT_OK);
			finish();
		}
	};

	private void stopCPUMath() {
		if (mRunning) {
			mRunning = false;
			mCPUMath.endTest();
		}
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mFinishRunnable);
		stopCPUMath();
		super.onDestroy();
	}
}
