/*
 * Runs a timed Bluetooth check. It powers the adapter on, starts discovery, and passes once any
 * device is found or bonded. beginTest arms an overall LOOP deadline on the shared components
 * handler and, 10 s later, the turnOn step. From there the private mHandler and the broadcast
 * receiver drive each stage, with mBTState recording where the run is. Found devices collect in
 * mBluetoothDevs, and searchBTDevice turns them into display text and sets mSuccessFlag. endTest
 * unregisters the receiver, powers the adapter down on failure and posts TEST_RESULT carrying that
 * flag.
 */
package com.tools.runin.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.ObjectPoolFactory;
import com.tools.runin.util.RuningLog;

import java.util.ArrayList;
import java.util.List;

public class BluetoothEnhance extends Components {
	private static final String TAG = "BluetoothRunin";
	//bluetooth test status
	private static final int BTPASS = 10;
	private static final int BTFAIL = 11;
	private static final int BTENABLINGR = 12;
	private static final int BTSCANING = 13;
	private static final int BTFINAL = 14;
	private static final int BTENABLING = 15;
	private static final int BTFAILAGAIN = 16;
	private static final int BTINITIAL = 17;
	private static final int BT_RETEST = 19;
	private static final int SEARCH_DEVICE = 20;
	protected static final int UPDATE_DISPLAY = 21;
	private static final int OPENBT = 22;
	private static final int DELAY_TIME_MESSAGE = 102;
	protected static final int TURN_ON_DELAY_MESSAGE = 101;

	private BluetoothAdapter mBluetoothAdapter;

	private String mContent;
	private String mResult;
	/**
	 * Single-space separator placed between each label and its value in the device lines.
	 */
	private String EMPTY = " ";
	private String mStatus;
	/**
	 * Rebuilt by init for every run; each found or bonded device is appended, duplicates included.
	 */
	private List<BluetoothDev> mBluetoothDevs;
	private BluetoothDev mBluetoothDev;
	/**
	 * Stage of the run. Only BTFINAL is read back, and it makes later bond-state broadcasts be
	 * ignored.
	 */
	private int mBTState = BTINITIAL;
	private long mStartSearchTime;
	private long mEndSearchTime;
	
	public BluetoothEnhance() {
		TestPeriod = 120;
	}

	@Override
	public int getComponentsType() {
		return 0;
	}

	@Override
	public boolean beginTest() {
		Log.i(TAG, "beginTest()+");
		mSuccessFlag = false;
		// Clearing any pending LOOP keeps a restarted test from having two deadlines.
		// TestPeriod is read after applyRunTestPeriod(); with the default of 120 s the delay is
		// 120000 ms.
		mComponentsHanlder.removeMessages(LOOP);
				
		Message m = new Message();
			m.arg1 = R.id.bluetooth;
			m.what = LOOP;
	        applyRunTestPeriod();
			mComponentsHanlder.sendMessageDelayed(m, TestPeriod * 1000);
		
		// init must run before the receiver can fire, because the receiver appends to the list it
		// creates; the receiver is registered only later, by enableAdapter.
		init();

		// Timeline when the adapter must be fetched: turnOn at 10 s, enable at 13 s, state check
		// at 23 s, all inside the 120 s deadline. Removing first keeps a restart, such as
		// BT_RETEST, from queuing two turnOn calls.
		mHandler.removeMessages(TURN_ON_DELAY_MESSAGE);
		mHandler.sendEmptyMessageDelayed(TURN_ON_DELAY_MESSAGE, 10000);
		
		Log.i(TAG, "beginTest()-");
		return false;
	}

	@Override
	public boolean endTest() {
		testDataStatistics(
				mContext.getString(R.string.bluetooth_test_str_pass),
				mContext.getString(R.string.bluetooth_test_str_fail));
		
		if(mSuccessFlag) {
			Log.i(TAG, "Bluetooth SUCCESS");
		} else {
			Log.i(TAG, "Bluetooth FAIL");
		}
		RuningLog.Logv(TAG, "endTest()");
		// The receiver is unregistered after every run, since the next turnOn registers it again.
		// On failure the adapter is stopped too; after a pass it is left as it is.
		endBluetoothEvent();
		if (!mSuccessFlag) {
			if (null != mBluetoothAdapter) {
				disableBTAdapter();
			}		
		}
		turnOff();
		// arg1 tags the Bluetooth component as with LOOP and UPDATE; obj carries mSuccessFlag
		// boxed as a Boolean.
		Message m = new Message();
		m.what = TEST_RESULT;
		m.arg1 = R.id.bluetooth;
		m.obj = mSuccessFlag;
		mComponentsHanlder.sendMessage(m);
		return false;
	}

	/**
	 * Unregisters first, then stops any running discovery. Both steps share one try, so if
	 * unregistering throws, discovery is not cancelled; any exception is only logged.
	 */
	public void endBluetoothEvent() {
		try {
			RuningLog.Logv(TAG, "unregister bluetooth register");
			mContext.unregisterReceiver(mBTReceiver);
			if (mBluetoothAdapter.isDiscovering()) {
				mBluetoothAdapter.cancelDiscovery();
			}

		} catch (Exception e) {
			RuningLog.Logv(TAG, "unregister exception:" + e.getMessage());
		}

	}

	/**
	 * Resets all display texts, builds a fresh TextView and a fresh device list, so nothing from
	 * an earlier run shows or counts toward this one.
	 */
	private void init() {
		mTitle = "Bluetooth Test";
		mContent = "";
		mResult = "";
		mStatus = "";
		mTotalView = new TextView(mContext);
		mBluetoothDevs = new ArrayList<BluetoothDev>();
		updateDisplay();
	}

	/**
	 * Lays out title, status, content and result on separate lines and asks the components handler
	 * to refresh. Removing a pending UPDATE first collapses a burst of calls into one refresh.
	 */
	private void updateDisplay() {
		mTotalContent = mTitle + "\n\t" + mStatus + "\n\t" + mContent + "\n"
				+ mResult;

		mTotalView.setText(mTotalContent);
		mComponentsHanlder.removeMessages(UPDATE);
		Message m = new Message();
		m.arg1 = R.id.bluetooth;
		m.what = UPDATE;
		mComponentsHanlder.sendMessage(m);
	}

	/**
	 * Serialises the delayed steps of a run on the looper of the thread that created this
	 * component, the thread the no-argument Handler constructor binds to.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_DISPLAY:
				updateDisplay();
				break;
			case BTFAIL:
				mResult = mContext.getString(R.string.test_str_fail);
				updateDisplay();
				break;
			case SEARCH_DEVICE:
				// Wrapped so that a failure while building the text still leads to a display
				// refresh.
				try {
					mContent = searchBTDevice();
				} catch (Exception e) {
					RuningLog.Loge("searchBTDevice");
				}
				mHandler.sendEmptyMessage(UPDATE_DISPLAY);
				break;
			case BT_RETEST:
				beginTest();
				break;
			case TURN_ON_DELAY_MESSAGE:
				turnOn();
				break;
			case OPENBT:
				try {
					enableAdapter();
				} catch (Exception e) {
				}
				break;
				// Ten seconds after enable(), the adapter state decides between scanning and
				// failing, whether or not a STATE_ON broadcast arrived first.
				case DELAY_TIME_MESSAGE:
					mBTState = BTENABLING;
					goBTNextState(mBTState);
					break;
			}
		}
	};

	@Override
	public boolean turnOn() {

		// On first use, or after disableBTAdapter has cleared the field, the adapter is fetched
		// again and enabling waits 3 s. Otherwise it is enabled at once.
		mStartSearchTime = System.currentTimeMillis();
		mBTState = BTINITIAL;
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = ObjectPoolFactory
					.newBluetoothAdapterInstance(getContext());
			if (mBluetoothAdapter == null) {
				RuningLog.Logv(TAG, "mBluetoothAdapter == null");
				mBTState = BTFINAL;
				// With no adapter the run fails after 500 ms, and the receiver is never
				// registered.
				mHandler.sendEmptyMessageDelayed(BTFAIL, 500);
			}else {
				mHandler.sendEmptyMessageDelayed(OPENBT, 3000);
			}
		} else {
			try {enableAdapter();} catch (Exception e) {}
		}
		return false;
	}

	/**
	 * Requests power-on, arms a single 10 s state check (any earlier one is removed) and registers
	 * the receiver for state, discovery, found and bond events.
	 */
	private void enableAdapter() {
		Log.i(TAG, "adapterValues()+");
		mStatus = mContext.getString(R.string.bluetooth_str_enabling);
		updateDisplay();
		Log.i(TAG, "bt enable()");
		mBluetoothAdapter.enable();
		mHandler.removeMessages(DELAY_TIME_MESSAGE);
		mHandler.sendEmptyMessageDelayed(DELAY_TIME_MESSAGE, 10000);
		updateDisplay();
		startBluetoothEvent();
		Log.i(TAG, "adapterValues()-");
	}

	/**
	 * BTENABLING inspects isEnabled and moves to scanning or to BTENABLINGR. Both the STATE_ON
	 * broadcast and the delayed check enter BTENABLING, so discovery can be requested twice; the
	 * isDiscovering guard skips the request while discovery is running.
	 */
	public void goBTNextState(int state) {
		switch (state) {
		// Marks the run final so that later bond events are ignored. It still attempts discovery,
		// then reports failure on the display.
		case BTENABLINGR:
			mBTState = BTFINAL;
			Log.i(TAG, "goBTNextState TENABLING   mBTState = BTENABLINGR");
			goBTNextState(BTSCANING);
			mHandler.sendEmptyMessage(BTFAIL);
			break;
		case BTSCANING:
			if (!mBluetoothAdapter.isDiscovering()) {
				mBluetoothAdapter.startDiscovery();
			} else {
				Log.i(TAG, "shit, it's in unnormal status");
			}
			Log.i(TAG, "goBTNextState "
					+ " BluetoothAdapter.ACTION_START_DISCOVER");
			mStatus = mContext.getString(R.string.bluetooth_str_scaning);
			updateDisplay();
			break;
		// Releases the receiver, powers the adapter down and clears the field.
		case BTFINAL:
			endBluetoothEvent();
			disableBTAdapter();
			break;
		case BTENABLING:
			// A null field means the adapter was already released; nothing happens.
			if (mBluetoothAdapter != null) {

				if (mBluetoothAdapter.isEnabled()) {
					Log.i(TAG, "goBTNextState " + "TENABLING" + " "
							+ "mBTState = " + "BTENABLING");
					mBTState = BTSCANING;
					goBTNextState(BTSCANING);
				} else {
					Log.i(TAG, "goBTNextState " + "TENABLING" + "   "
							+ "mBTState = " + "BTENABLING");
					mBTState = BTENABLINGR;
					goBTNextState(BTENABLINGR);
				}
			}
			break;
		}
	}

	/**
	 * Callbacks arrive on the main thread, since the receiver is registered without a Handler.
	 */
	private BroadcastReceiver mBTReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR);
				Log.i(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED State ===="
						+ state);
				// STATE_ON takes the same path as the delayed 10 s check.
				if (state == BluetoothAdapter.STATE_ON) {
					mBTState = BTENABLING;
					goBTNextState(BTENABLING);
					Log.i(TAG,
							"mBTReceiver state == BluetoothAdapter.STATE_ON");
				}
				if (state == BluetoothAdapter.STATE_OFF) {
					Log.i(TAG,
							"mBTReceiver state == BluetoothAdapter.STATE_OFF");
				}
			} else if (action
					.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
				Log.i(TAG,
						"mBTReceiver "
								+ "BluetoothAdapter.ACTION_DISCOVERY_STARTED");

			} else if (action
					.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
				Log.i(TAG, "BluetoothAdapter.ACTION_DISCOVERY_FINISHED");
				// no BT device found in this discovery loop
				if (!mSuccessFlag) {
					Log.i(TAG,
							"good, not find any bt-device in this loop");
					mStatus = mContext
							.getString(R.string.bluetooth_str_scaning);
					updateDisplay();
				}
				Log.i(TAG, "do disable");
				// Each finished discovery powers the adapter down and clears the field. The next
				// turnOn therefore fetches an adapter again.
				disableBTAdapter();
			} else if (action
					.equals(BluetoothDevice.ACTION_FOUND)) {
				Log.i(TAG, "action.equals(BluetoothDevice.ACTION_FOUND)");
				
				
				// The first found device already makes the run pass. SEARCH_DEVICE turns the list
				// into text and sets mSuccessFlag.
				mHandler.removeMessages(BTFAILAGAIN);
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// EXTRA_NAME may be absent, giving null, which the display text then prints as
				// "null".
				String name = intent
						.getStringExtra(BluetoothDevice.EXTRA_NAME);
				String address = device.getAddress();
				mBluetoothDev = new BluetoothDev(name, address);
				mBluetoothDevs.add(mBluetoothDev);
				Log.i(TAG, "name==" + name + "   address==" + address);
				mStatus = mContext.getString(R.string.bluetooth_str_scaning)
						+ mContext.getString(R.string.bluetooth_str_completed);
				btTestFinalStatus(true);
				mHandler.sendEmptyMessage(SEARCH_DEVICE);
			} else if (action
					.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				int bondState = intent.getIntExtra(
						BluetoothDevice.EXTRA_BOND_STATE,
						BluetoothDevice.ERROR);
				Log.i(TAG,
						"action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)");
				if (mBTState == BTFINAL) {
					Log.i(TAG, "mBTState == BTFINAL");
					return;
				}
				// Only the displayed result turns to fail; mSuccessFlag, which endTest reports, is
				// left as it is.
				if (bondState == BluetoothDevice.BOND_NONE) {
					Log.i(TAG, "bondState == BluetoothDevice.BOND_NONE");
					btTestFinalStatus(false);
				} else if (bondState == BluetoothDevice.BOND_BONDING) {
					Log.i(TAG, "bondState == BluetoothDevice.BOND_BONDING");
				} else if (bondState == BluetoothDevice.BOND_BONDED) {
					Log.i(TAG, "bondState == BluetoothDevice.BOND_BONDED");
					mHandler.removeMessages(BTFAILAGAIN);
					BluetoothDevice device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					String name = intent
							.getStringExtra(BluetoothDevice.EXTRA_NAME);
					String address = device.getAddress();
					mBluetoothDev = new BluetoothDev(name, address);
					mBluetoothDevs.add(mBluetoothDev);
					Log.i(TAG, "name==" + name + "   address==" + address);
					mStatus = mContext.getString(R.string.bluetooth_str_scaning)
							+ mContext.getString(R.string.bluetooth_str_completed);
					mHandler.sendEmptyMessage(SEARCH_DEVICE);
					btTestFinalStatus(true);
				}
			}
		}
	};

	/**
	 * Builds one line per recorded device, so two ACTION_FOUND events for the same device give two
	 * identical lines. A non-empty list sets mSuccessFlag and the pass text; an empty list sets
	 * the fail text and returns "".
	 */
	private String searchBTDevice() {
		String content = "";
		if (mBluetoothDevs.size() > 0) {
			mSuccessFlag = true;
			content += mContext
					.getString(R.string.bluetooth_str_found_device);
			for (BluetoothDev dev : mBluetoothDevs.subList(0,
					mBluetoothDevs.size())) {
				content += "\n\t\t" + mContext.getString(R.string.bluetooth_text_name)
						+ EMPTY + dev.getName()
						+ mContext.getString(R.string.bluetooth_text_address) + EMPTY
						+ dev.getAddress();
			}
			mResult = 

					mContext.getString(R.string.test_str_pass);
		} else {
			mResult = mContext.getString(R.string.test_str_fail);
			Log.i(TAG, "mResult =======" + mResult);
		}
		return content;
	}

	/**
	 * Posts the outcome to mHandler instead of acting directly; removing any queued copy first
	 * leaves only one pending.
	 */
	private void btTestFinalStatus(boolean isSuccess) {
		if (isSuccess) {
			mHandler.removeMessages(BTPASS);
			mHandler.sendEmptyMessage(BTPASS);
		} else {
			mHandler.removeMessages(BTFAIL);
			mHandler.sendEmptyMessage(BTFAIL);
		}
	}
	
	/**
	 * Called from every enableAdapter call, and paired with the unregister in endBluetoothEvent.
	 */
	public void startBluetoothEvent() {
		
		IntentFilter mBTFilter = new IntentFilter();
		mBTFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		mBTFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		mBTFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		mBTFilter.addAction(BluetoothDevice.ACTION_FOUND);
		mBTFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		mContext.registerReceiver(mBTReceiver, mBTFilter);
	}
	@Override
	public boolean turnOff() {
		Log.i(TAG, "turnOff()");
		return false;
	}

	@Override
	public View getSectionView() {
		return null;
	}
	
	/**
	 * Name and address as reported by one broadcast; the name may be null.
	 */
	class BluetoothDev {
		private String name;
		private String address;

		public BluetoothDev(String name, String address) {
			this.name = name;
			this.address = address;
		}

		public String getName() {
			return this.name;
		}

		public String getAddress() {
			return this.address;
		}
	}
	/**
	 * Powers down only an enabled adapter, but always clears the field, so the next turnOn takes
	 * the 3 s re-fetch path.
	 */
	private void disableBTAdapter() {
		Log.i(TAG, "disableBTAdapter()+");
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isEnabled()) {
				Log.i(TAG, "BT disable()");
				mBluetoothAdapter.disable();
			}
		}
		mBluetoothAdapter = null;
		Log.i(TAG, "disableBTAdapter()-");
	}

}
