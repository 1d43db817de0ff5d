/*
 * Base class for run-in test components, holding each one's view, title, context, listener, pass
 * flag, run counters and test period. Subclasses implement beginTest, endTest, turnOn and turnOff
 * and queue messages on mComponentsHanlder, which forwards UPDATE, LOOP and TEST_RESULT to the
 * ModelListener with the view id from msg.arg1. testDataStatistics ends a run by dropping pending
 * LOOP and UPDATE messages and counting it as a success or failure from mSuccessFlag. A custom
 * period takes effect only if setRunTestPeriod is called before applyRunTestPeriod.
 */
package com.tools.runin.model.factory;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tools.runin.MainActivity;
import com.tools.runin.util.RuningLog;

public abstract class Components {

	public static final int UPDATE = 1;
	public static final int LOOP = 2;
	public static final int TEST_RESULT = 3;

	protected TextView mTotalView;
	protected String mTotalContent;
	protected String mTitle;
	protected Context mContext;
	protected boolean mSuccessFlag;
	public ModelListener mModelistener;
	/**
	 * Current test period; graphic3d starts it at 20 and delays its LOOP message by this many
	 * seconds.
	 */
	protected int TestPeriod;

	private int failCount;
	private int successCount;
	protected int runTestPeriod;
	private int runTestSum;

	public boolean ismSuccessFlag() {
		return mSuccessFlag;
	}

	public void setmSuccessFlag(boolean mSuccessFlag) {
		this.mSuccessFlag = mSuccessFlag;
	}

	public int getFailCount() {
		return failCount;
	}

	public void setFailCount(int failCount) {
		this.failCount = failCount;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}

	public int getRunTestSum() {
		return runTestSum;
	}

	public void setRunTestPeriod(int int_period) {
		try {
			this.runTestPeriod = int_period;
			Log.e("Period", "set " + getContext() + " period =" + runTestPeriod);
		} catch (Exception e) {
			this.runTestPeriod = 0;
			Log.e("Period", "error");
		}

	}

	/**
	 * A runTestPeriod of 0 means none was set, so the subclass default stays; e.g. default 20 and
	 * runTestPeriod 60 gives TestPeriod 60.
	 */
	public void applyRunTestPeriod() {
		if (runTestPeriod != 0) {
			TestPeriod = runTestPeriod;
		}
		Log.e("Period", toString() + " test Period= " + TestPeriod);

	}

	public void setRunTestSum(int runTestSum) {
		this.runTestSum = runTestSum;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void setModeListener(ModelListener listener) {
		mModelistener = listener;
	}

	/**
	 * Restyles mTotalContent into mTotalView on every call, so mTotalView must already exist
	 * (graphic3d creates it in beginTest) whenever the content is non-null.
	 */
	public View getTotalView() {
		setTextViewStyle();
		return mTotalView;
	}

	public abstract int getComponentsType();

	public abstract boolean beginTest();

	public abstract boolean endTest();

	 public abstract boolean turnOn();

	public abstract boolean turnOff();

	public abstract View getSectionView();

	protected ComponentsHanlder getHanlder() {
		return mComponentsHanlder;
	}

	/**
	 * A null content becomes "" and nothing is styled. Otherwise the first title-length chars get
	 * the large size, the next char is skipped, and the rest get the small size. For example,
	 * title "3D" in "3D 20s" styles 0..2, then 3..6. A missing title is put in front.
	 */
	private void setTextViewStyle() {
		if (mTotalContent == null) {
			mTotalContent = "";
		} else {
			if (mTitle == null) {
				mTitle = "UnKnow";
				mTotalContent = mTitle + mTotalContent;
			}
			// Pads so the second range is not empty: title "3D" and content "3D" become a length-9
			// string, so after skipping index 2 the rest spans 3..9 instead of starting past the
			// end.
			if (mTitle.length() == mTotalContent.length()) {
				mTotalContent += "       ";
			}

			SpannableString ss;
			try {
				ss = new SpannableString(mTotalContent);
			} catch (java.lang.ClassCastException e) {
				return;
			}
			try {
				// The title part and the remaining content are styled separately.
				int splitIndex = mTitle.length();
				ss.setSpan(new SuperscriptSpan(), 0, splitIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new android.text.style.ScaleXSpan((float) 1.25), 0, splitIndex,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// AbsoluteSizeSpan sizes are in pixels here: 12 for the title and 8 for the rest
				// when IWPTextSizeEnable is set on the MainActivity instance, 30 and 26 otherwise.
				ss.setSpan(new AbsoluteSizeSpan(MainActivity.getInstance().IWPTextSizeEnable ? 12 : 30), 0,
						splitIndex, 0);

				splitIndex++;

				ss.setSpan(new SuperscriptSpan(), splitIndex, mTotalContent.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new android.text.style.ScaleXSpan((float) 1.25), splitIndex, mTotalContent.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new AbsoluteSizeSpan(MainActivity.getInstance().IWPTextSizeEnable ? 8 : 26), splitIndex,
						mTotalContent.length(), 0);
				mTotalView.setText(ss);
			} catch (IndexOutOfBoundsException e) {
				RuningLog.Loge("IndexOutOfBoundsException" + e.getMessage());
			}
			
		}

	}

	public void showToast(String string) {
		Toast.makeText(mContext, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Removes pending LOOP and UPDATE messages so no further tick fires for the finished run, then
	 * adds one to runTestSum and one to the success or fail count; e.g. sum 4 with the flag false
	 * gives sum 5 and failCount plus one.
	 */
	public void testDataStatistics(String successMessage, String failMessage) {
		Log.i("Fly", "testDataStatistics()+");
		mComponentsHanlder.removeMessages(LOOP);
		mComponentsHanlder.removeMessages(UPDATE);
		runTestSum = getRunTestSum();
		setRunTestSum(++runTestSum);
		Log.i("Fly", "mSuccessFlag=" + mSuccessFlag + " runTestSum=" + runTestSum);
		Log.i("Gary", "mSuccessFlag=" + mSuccessFlag + " runTestSum=" + runTestSum);
		if (mSuccessFlag) {
			int num = getSuccessCount();
			setSuccessCount(++num);
		} else {
			int num = getFailCount();
			setFailCount(++num);
		}
		Log.i("Fly", "testDataStatistics()-");
	}

	public long TimmerStart;
	public long TimmerCount;

	public boolean mTestFinish;
	public int mTestMode;
	/**
	 * Created with the no-argument Handler constructor, so a component must be constructed on a
	 * thread with a Looper, and its messages are handled on that thread.
	 */
	protected ComponentsHanlder mComponentsHanlder = new ComponentsHanlder();

	public int Init_View_count = 0;

	private boolean isSingleLoop = true;

	public boolean isSingleLoop() {
		return isSingleLoop;
	}

	public void setSingleLoop(boolean isSingleLoop) {
		this.isSingleLoop = isSingleLoop;
	}

	public Components() {
		TimmerStart = System.currentTimeMillis();

	}

	public class ComponentsHanlder extends Handler {

		/**
		 * Any exception from the listener, including a null listener or a TEST_RESULT whose obj is
		 * not a Boolean, is logged and dropped so the handler keeps running.
		 */
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case UPDATE:
				try {
					mModelistener.notifyUpdate(msg.arg1);
				} catch (Exception e) {
					Log.e("PitroCYLin", "Exception when update View " + e);
				}
				break;
			case LOOP:
				try {
					mModelistener.notifyLoop(msg.arg1);
				} catch (Exception e) {
					Log.e("PitroCYLin", "Exception when loop test " + e);
				}
				break;
			case TEST_RESULT:
				try {
					mModelistener.notifyTestResult(msg.arg1, (Boolean) msg.obj);
				} catch (Exception e) {
					Log.e("PitroCYLin", "Exception when get Result " + e);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

}
