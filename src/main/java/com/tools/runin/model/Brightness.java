/*
 * Steps the screen backlight through rising levels and sets the success flag, with statistics,
 * each time the level wraps around. beginTest saves the current brightness and brightness mode,
 * forces manual mode, and starts a Timer whose task only posts message 0 to handler, so each step
 * runs on that handler's thread. Each step adds 240 and applies the result through the power
 * service by reflection. turnOff cancels the timer, restores the saved brightness and then the
 * saved mode. BrightnessController holds the step settings, the stop flag and the saved level.
 */
package com.tools.runin.model;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.IPowerManager;
import android.os.Message;
import android.os.ServiceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.RuningLog;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class Brightness extends Components {

	private static final String TAG = "ShowBrightness";

	
	/**
	 * currentBrightness holds the current brightness value, raised step by step;
	 */
	private int currentBrightness;

	/**
	 * Created anew on each start. stopBrightnessTest cancels it and clears the field, because a
	 * cancelled Timer cannot be scheduled again.
	 */
	private Timer mTimer;
	private BrightnessController bc;

	private Timer timerBrightness = null;
	private TimerTask timerTaskBrightness = null;
	private boolean mBrightnessOnOffCtrl = true;

	protected static final int COUND_DOWN = 15;
	
	public Brightness() {
		
		TestPeriod = 10;
	}
	
	/**
	 * Mode read before manual is forced; getMode falls back to 0, the manual value, when the
	 * setting is missing, and turnOff writes this value back.
	 */
	private int mMode = 0;

	@Override
	public int getComponentsType() {
		return 0;
	}

	@Override
	public boolean beginTest() {
		// A fresh controller per run resets STOP_TEST and the cached power service.
		bc = new BrightnessController(getContext());
		// Current brightness and mode are saved before the mode is forced to manual in
		// Settings, so the stepped values take effect. turnOff restores the mode.
		bc.setOldBrightness(bc.getBrightness(getContext()));
		currentBrightness = bc.getBrightness(getContext());
		mMode = getMode();
		setMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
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
		startBrightnessTest();
		return false;
	}

	@Override
	public boolean turnOff() {
		stopBrightnessTest();
		setMode(mMode);
		return false;
	}

	@Override
	public View getSectionView() {
		return null;
	}

	private void setMode(int value) {
		Settings.System.putInt(getContext().getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE, value);
	}
	
	private int getMode() {
		int value = 0;
		try {
			value = Settings.System.getInt(getContext().getContentResolver(), 
					Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException e) {
		}
		return value;
	}
	
	/**
	 * The first step comes after brightnessRate (1000 ms), then one every TestPeriod seconds: with
	 * the default 10, at 1 s, 11 s, 21 s and so on. The task runs on the Timer thread, so it only
	 * posts; removing a queued 0 first keeps steps from piling up.
	 */
	private void changeBrightness() {
		mTimer = new Timer();
		TimerTask tTask = new TimerTask() {
			public void run() {
				handler.removeMessages(0);
				handler.sendEmptyMessage(0);
			}
		};
		applyRunTestPeriod();
		mTimer.schedule(tTask, bc.getBrightnessRate(), TestPeriod * 1000);
	}

	/**
	 * Example from a saved level of 5: 245 is applied. Next, 485 exceeds 250, so the level wraps
	 * to 10 and a pass is recorded. Then 250, then 490 wraps again, so a pass follows every second
	 * step.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.v(TAG, "changeBrightness, stop = " + bc.getSTOP_TEST());
			// Drops a step that was already queued when a stop raced with the timer.
			if (!bc.getSTOP_TEST()) {
				currentBrightness += bc.getBrightnessDegree();
				if (currentBrightness <= 250) {
					bc.setBrightness(currentBrightness);
					Log.v(TAG, "A " + currentBrightness);
				} else {
					currentBrightness = 10;
					bc.setBrightness(currentBrightness);
					mSuccessFlag = true;
					testDataStatistics(mContext
							.getString(R.string.brightness_str_pass),
							mContext.getString(R.string.brightness_str_fail));
				}
				Log.v(TAG, "tempBrightness: " + currentBrightness);
			}
		}
	};

	public void startBrightnessTest() {

		try {

			bc.setSTOP_TEST(false);// set the test mode for changeBrightness
			changeBrightness();
		} catch (Exception e) {
		}
		try {
			Log.v(TAG, "brightness: " + bc.getBrightness(getContext()));
		} catch (Exception e) {
			RuningLog.Loge("Exception happened, leave Brightness test " + e);
		}
	}

	/**
	 * Order matters: the flag is set first, then the timer is cancelled and the queue purged, so
	 * no later step can overwrite the old level restored last.
	 */
	public void stopBrightnessTest() {
		Log.v(TAG, "stopBrightnessTest(), old = " + bc.getOldBrightness());
		bc.setSTOP_TEST(true);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		handler.removeMessages(0);
		bc.setBrightness(bc.getOldBrightness());

	}

	/**
	 * every brightness degree control.
	 * 
	 */
	public class BrightnessController {
		private int oldBrightness;

		private boolean STOP_TEST = false;

		/**
		 * Delay in milliseconds before the first step only; the repeat period comes from
		 * TestPeriod.
		 */
		private int brightnessRate = 1000;

		/**
		 * With the 250 ceiling, a starting level of 10 or less takes one step to at most 250; any
		 * higher level wraps to 10 on the first step.
		 */
		private int brightnessDegree = 240;// increase value;

		/**
		 * Binder proxy to the power service, fetched lazily and cached by getPM.
		 */
		private IPowerManager mPower;

		/**
		 * 
		 *default cons.
		 */
		public BrightnessController(Context context) {

		}

		/**
		 * 
		 * set the brightness value for method param.
		 */
		public void setBrightness(int val) {
			Log.i("Brightness", "setBrightness()+");
			Log.i("Brightness", "------------" + Build.VERSION.RELEASE); 
			// "4.2.2" gives 42 and picks the temporary-override method; "4.1.1" gives 41 and the
			// older setBacklightBrightness; "10" gives 100. A non-numeric release makes parseInt
			// throw, which the catch only logs.
			String str[] = Build.VERSION.RELEASE.split("\\.");
			// releases such as "10" have no minor part
			String str2 = str[0] + (str.length > 1 ? str[1] : "0");
			try {
				if (Integer.parseInt(str2) >= 42) {
					Log.i("Brightness", "--" + Build.VERSION.RELEASE);
					@SuppressWarnings("rawtypes")
					Method methodToFind = IPowerManager.class.getMethod(
							"setTemporaryScreenBrightnessSettingOverride",
							new Class[] { int.class });
					if (methodToFind == null) {
						Log.i("Brightness", "--" + Build.VERSION.RELEASE);
					} else {
						Object obj[] = { val };
						// Both methods are looked up by name at run time. A missing method or a
						// failed invocation ends in the catch, leaving the brightness unchanged.
						methodToFind.invoke(getPM(), obj);
						Log.i("Brightness", "-- 4.2 invoke brightness" + val);
					}

				} else {
					IPowerManager.class.getMethod("setBacklightBrightness", int.class).invoke(getPM(), val);
				}
			} catch (Exception e) {
				Log.e("BrightnessController", "setBrightness" + e.getMessage());
			}
			Log.i("Brightness", "setBrightness()-");
		}

		private IPowerManager getPM() {
			if (mPower == null) {
				mPower = IPowerManager.Stub.asInterface(ServiceManager.getService("power"));
			}
			return mPower;
		}

		/**
		 * get the current real brightness.
		 */
		public int getBrightness(Context context) {
			// Returned as is when the brightness setting is missing.
			int value = 250;
			try {
				value = Settings.System.getInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS);

			} catch (Settings.SettingNotFoundException e) {
			}
			return value;
		}

		/**
		 * 
		 * store old brightness of current for method param;
		 */
		public void setOldBrightness(int val) {
			oldBrightness = val;
		}

		/**
		 * set whether the brightness test is stopped;
		 */
		public void setSTOP_TEST(boolean stopTest) {
			STOP_TEST = stopTest;

		}

		/**
		 * get whether the brightness test is stopped;
		 */
		public boolean getSTOP_TEST() {
			return STOP_TEST;

		}

		/**
		 * get the stored old brightness value to restore;
		 */
		public int getOldBrightness() {
			return oldBrightness;
		}

		/**
		 * get the delay in milliseconds before the first brightness step.
		 */
		public int getBrightnessRate() {
			return brightnessRate;
		}

		/**
		 * get the degree value for current increment.
		 */
		public int getBrightnessDegree() {
			return brightnessDegree;
		}
	}
}
