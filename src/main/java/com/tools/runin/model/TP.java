/*
 * Run-in touch panel self test driven by two files whose paths come from preferences. The first
 * beginTest only schedules DELAY_FIRST_MESSAGE after tp_start_time seconds; that message writes an
 * int 0 to the write file through turnOn and queues LOOP 20 seconds later. Later calls queue
 * turnOn 20 seconds before a LOOP at TestPeriod seconds. endTest passes when the first line of the
 * read file is "0". The isFirst flag and the two paths are shared between these calls, and the
 * paths stay empty until the first beginTest.
 */
package com.tools.runin.model;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.tools.runin.MainActivity;
import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.SharePreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/*
 * Run-in test: touch screen test
 * 
 */

public class TP extends Components {

	private static final int DELAY_FIRST_MESSAGE = 101;
	private static final int READ_DATA_MESSAGE = 102;
	private static final int DELAY_TURNON_MESSAGE = 103;
	/**
	 * Seconds between the write in turnOn and the LOOP that follows it.
	 */
	final private int mDelayTime = 20;
	private String mReadPath = "";
	private String mWritePath = "";
	private boolean isFirst = true;

	public TP() {
		super();
		// Seconds, so the default round lasts 1500 s, which is 25 minutes.
		TestPeriod = 1500;
	}

	@Override
	public int getComponentsType() {

		return 0;
	}

	@Override
	public boolean beginTest() {

		// The paths are read only on this first pass and are kept for all later rounds.
		if (isFirst) {
			int startTime = SharePreferenceUtil.getConfigINTValues(mContext,
					"tp_start_time");

			mHandler.removeMessages(DELAY_FIRST_MESSAGE);
			mHandler.sendEmptyMessageDelayed(DELAY_FIRST_MESSAGE, startTime
					* 1000);

			isFirst = false;

			mWritePath = SharePreferenceUtil.getConfigValues(mContext,
					"tp_path_write");
			mReadPath = SharePreferenceUtil.getConfigValues(mContext,
					"tp_path_read");
		} else {
			applyRunTestPeriod();
			mHandler.removeMessages(DELAY_TURNON_MESSAGE);
			// With TestPeriod at 1500, the write happens after 1480 s and the LOOP after 1500 s,
			// which keeps the same 20 s gap as the first round.
			mHandler.sendEmptyMessageDelayed(DELAY_TURNON_MESSAGE,
					(TestPeriod - mDelayTime) * 1000);

			mComponentsHanlder.removeMessages(LOOP);
			Message msg1 = new Message();
			msg1.arg1 = R.id.TP;
			msg1.what = LOOP;
			mComponentsHanlder.sendMessageDelayed(msg1, TestPeriod * 1000);
		}

		return false;
	}

	// pass or fail count
	@Override
	public boolean endTest() {
		mSuccessFlag = false;
		try {
			// Here the result rests on readData alone, while READ_DATA_MESSAGE also needs the last
			// list entry to be 0. Any exception leaves a fail.
			int tpSelfTestSize = MainActivity.getInstance().intArry_TPSelfTestCount
					.size();
			// An empty list is treated as size 1, and the size is only logged here.
			if (tpSelfTestSize <= 0) {
				tpSelfTestSize = 1;
			}
			Log.v("TP", "TPSelfTest size = " + tpSelfTestSize);
			if (readData()) {
				mSuccessFlag = true;
			}
		} catch (Exception e) {
			Log.v("TP", "Read self test result FAIL = " + e.toString());
		}
		Log.v("TP", "TPSelfTest mSuccessFlag = " + mSuccessFlag);
		testDataStatistics(mContext.getString(R.string.tp_test_str_pass),
				mContext.getString(R.string.tp_test_str_fail));
		return false;
	}

	// run
	@Override
	public boolean turnOn() {
		boolean retValue = false;
		// A missing file, including the empty path before the first beginTest, skips the write.
		// The method returns false in every case, even after a successful write.
		File writeFile = new File(mWritePath);
		if (writeFile == null || !writeFile.exists()) {
			return retValue;
		}
		Log.v("TP", "Begin to write");
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(writeFile, "rw");
			// writeInt writes four big-endian bytes at the start of the file.
			raf.writeInt(0);
			Log.v("TP", "writed Data, start testing");
		} catch (Exception ex) {
			Log.v("TP", "IOException" + ex.getMessage());
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					Log.v("TP", "IOException" + e.getMessage());
				}
			}
		}
		return retValue;
	}

	@Override
	public boolean turnOff() {
		return false;
	}

	@Override
	public View getSectionView() {
		return null;
	}

	/*
	 * Reads the first line of the self test result file; "0" means success.
	 */
	private boolean readData() {
		boolean isSuccess = false;

		File readFile = new File(mReadPath);
		if (readFile == null || !readFile.exists()) {
			return isSuccess;
		}

		String readdata = "";
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(readFile, "r");
			// readLine returns null for an empty file, which leads to a fail below. Only the first
			// line is checked.
			readdata = raf.readLine();
		} catch (Exception ex) {
			Log.v("TP", "IOException" + ex.getMessage());
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					Log.v("TP", "IOException" + e.getMessage());
				}
			}
		}

		if (readdata != null) {
			// This is a case-insensitive match on exactly "0", so surrounding spaces make it fail.
			if (readdata.equalsIgnoreCase("0")) {
				isSuccess = true;
			}
		}

		return isSuccess;
	}

	/**
	 * It is created without a Looper argument, so its messages run on the Looper of the thread
	 * that constructs TP.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case DELAY_FIRST_MESSAGE:
				turnOn();

				mComponentsHanlder.removeMessages(LOOP);
				Message msg1 = new Message();
				msg1.arg1 = R.id.TP;
				msg1.what = LOOP;
				// The LOOP comes 20 s after the write, so the first round lasts tp_start_time plus
				// 20 seconds.
				mComponentsHanlder.sendMessageDelayed(msg1, mDelayTime * 1000);
				break;

			case READ_DATA_MESSAGE:
				mSuccessFlag = false;
				try {
					int tpSelfTestSize = MainActivity.getInstance().intArry_TPSelfTestCount
							.size();
					if (tpSelfTestSize <= 0) {
						tpSelfTestSize = 1;
					}
					Log.v("TP", "TPSelfTest size = " + tpSelfTestSize);
					// This passes only when the file reads "0" and the last list entry is 0. With
					// an empty list the size becomes 1 and get(0) throws, which the catch turns
					// into a fail.
					if (readData()
							&& MainActivity.getInstance().intArry_TPSelfTestCount
									.get(tpSelfTestSize - 1) == 0) {
						mSuccessFlag = true;
					}
				} catch (Exception e) {
					Log.v("TP", "Read self test result FAIL = "
							+ e.toString());
				}
				Log.v("TP", "TPSelfTest mSuccessFlag = " + mSuccessFlag);
				break;

			case DELAY_TURNON_MESSAGE:
				turnOn();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
