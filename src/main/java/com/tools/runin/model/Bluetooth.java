/*
 * Runs a Bluetooth run-in test. beginTest schedules a LOOP message on the shared components
 * handler, rebuilds the display and calls turnOn, which enables the adapter, requests discovery
 * and registers a broadcast receiver. The receiver stores each found device in mBluetoothDevs and
 * forwards discovery events as numbered messages to a local handler. That handler updates mStatus,
 * mContent and mResult, recomputes mTotalContent and posts UPDATE for the display. mSuccessFlag
 * becomes true only when searchingDevInfo sees a non-empty device set. endTest records statistics,
 * unregisters the receiver, cancels discovery, disables the adapter and posts TEST_RESULT carrying
 * mSuccessFlag.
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

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class Bluetooth extends Components {

    private static final String TAG = "BluetoothRunin";
    /**
     * Single-space separator placed between each label and its value in the device list built by
     * searchingDevInfo.
     */
    private String EMPTY = " ";
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Holds the most recent device built by the receiver; each ACTION_FOUND overwrites it just
     * before adding it to mBluetoothDevs.
     */
    private BluetoothDev mBluetoothDev;
    /**
     * Replaced with a new empty set on every turnOn. BluetoothDev does not override equals or
     * hashCode, so two FOUND events for the same address make two entries and count as two
     * devices.
     */
    private Set<BluetoothDev> mBluetoothDevs;
    private TimerTask mTask;
    private Timer timer;
    private TextView mSectionView;
    private String mStatus;
    private String mContent;
    private long mStartSearchTime;
    private long mEndSearchTime;

    public Bluetooth() {
        // Read in seconds: beginTest calls applyRunTestPeriod and then multiplies this by 1000 for
        // the LOOP delay, so 200 gives 200000 ms.
        TestPeriod = 200;
    }

    private Object object = new Object();
    private String mResult;

    /**
     * Resets title, content and result and creates a fresh mTotalView on mContext, so text from an
     * earlier run is dropped.
     */
    private void init() {
        mTitle = "Bluetooth Test";
        mContent = "";
        mResult = "";
        mTotalView = new TextView(mContext);
        // Dropping any queued UPDATE first leaves at most one display refresh pending, however
        // often this is called.
        mComponentsHanlder.removeMessages(UPDATE);
        Message msg2 = new Message();
        msg2.arg1 = R.id.bluetooth;
        msg2.what = UPDATE;
        mComponentsHanlder.sendMessage(msg2);
    }

    /**
     * goNextState chains ENABLING and ENABLINGR into SCANING, and SCANING into FINAL; endTest
     * checks for ADDING.
     */
    public enum TestState {
        INITIAL, ENABLING, ENABLINGR, SCANING, ADDING, FINAL
    }

    private TestState mState = TestState.INITIAL;

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs this object. Codes 1 to 6 come from mBroadcastReceiver; every case, matched or
     * not, falls through to rebuild mTotalContent and post one UPDATE.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Adapter turned on: ENABLING goes through goNextState to SCANING, which requests
                // discovery again and settles in FINAL.
                case 1: {
                    RuningLog.Logv(TAG, "case 1");
                    mStatus = mContext.getString(R.string.bluetooth_str_enabled);
                    mState = TestState.ENABLING;
                    goNextState(mState);
                }
                    break;
                // Adapter turned off: the run is marked failed regardless of devices already
                // found.
                case 2: {
                    RuningLog.Logv(TAG, "case 2 bluetooth disabled");
                    mSuccessFlag = false;
                    mStatus = mContext.getString(R.string.bluetooth_str_disabled);
                    mResult = mContext.getString(R.string.test_str_fail);
                    mState = TestState.FINAL;
                    goNextState(mState);
                }
                    break;
                case 3: {
                    RuningLog.Logv(TAG, "case 3 bluetooth scanning");
                    mState = TestState.SCANING;
                    mStatus = mContext.getString(R.string.bluetooth_str_scaning) + mContext.getString(R.string.bluetooth_str_started);
                    goNextState(mState);
                }
                    break;
                // Discovery finished: only the status text changes. mContent and mResult keep what
                // message 5 last set, and stay empty if no device was found.
                case 4: {
                    RuningLog.Logv(TAG, "case 4 start search device");
                    mStatus = mContext.getString(R.string.bluetooth_str_scaning);
                    mState = TestState.FINAL;
                    goNextState(mState);
                }
                    break;
                // A device was found: searchingDevInfo rebuilds the whole list from mBluetoothDevs
                // and sets the flag and result.
                case 5: {
                    RuningLog.Logv(TAG, "search device finish");
                    mStatus = mContext.getString(R.string.bluetooth_str_scaning) + mContext.getString(R.string.bluetooth_str_completed);
                    mContent = searchingDevInfo();
                    mState = TestState.FINAL;
                    goNextState(mState);
                }
                    break;
                case 6: {
                    RuningLog.Logv(TAG, "case 6");
                }
                    break;
                default:
                    break;
            }
            // Layout is title, then status and content on tab-indented lines, then result; status
            // S with empty content and result gives title, newline, tab, S, newline, tab, newline.
            mTotalContent = mTitle + "\n\t" + mStatus + "\n\t" + mContent + "\n" + mResult;
            mComponentsHanlder.removeMessages(UPDATE);
            Message msg3 = new Message();
            msg3.arg1 = R.id.bluetooth;
            msg3.what = UPDATE;
            mComponentsHanlder.sendMessage(msg3);
            super.handleMessage(msg);
        }
    };
    /**
     * startBluetoothEvent registers this for DISCOVERY_FINISHED, ACTION_FOUND and
     * ACTION_BOND_STATE_CHANGED; bond changes match no branch here.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    RuningLog.Logv(TAG, "BluetoothAdapter STATE ON ");
                    // Each remove-then-send pair keeps at most one message of a code queued, so
                    // repeated broadcasts before the handler runs collapse into one.
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);
                }
                if (state == BluetoothAdapter.STATE_OFF) {
                    RuningLog.Logv(TAG, "BluetoothAdapter STATE OFF ");
                    handler.removeMessages(2);
                    handler.sendEmptyMessage(2);
                }
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                RuningLog.Logv(TAG, "BluetoothAdapter.ACTION_DISCOVERY_STARTED");
                handler.removeMessages(3);
                handler.sendEmptyMessage(3);
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                RuningLog.Logv(TAG, "ACTION_DISCOVERY_FINISHED");
                handler.removeMessages(4);
                handler.sendEmptyMessage(4);
            } else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                RuningLog.Logv(TAG, "BluetoothDevice  FOUND");
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The name extra can be absent, giving null; string concatenation in
                // searchingDevInfo then shows it as the text null.
                String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                String address = device.getAddress();
                mBluetoothDev = new BluetoothDev(name, address);
                mBluetoothDevs.add(mBluetoothDev);
                RuningLog.Logv(TAG, "name==" + name + "   address==" + address);
                // Message 5 follows every addition, so the shown list is always rebuilt from the
                // full set.
                handler.removeMessages(5);
                handler.sendEmptyMessage(5);
            }
        }
    };

    public int getComponentsType() {
        return 0;
    }

    @Override
    public boolean beginTest() {
        RuningLog.Logv(TAG, "beginTest()");
        // Cleared so a pass from an earlier run cannot carry over; only searchingDevInfo sets it
        // true.
        mSuccessFlag = false;
        // Cancels any LOOP left from a previous run before scheduling the new one TestPeriod *
        // 1000 ms ahead.
        mComponentsHanlder.removeMessages(LOOP);
        Message msg1 = new Message();
        msg1.arg1 = R.id.bluetooth;
        msg1.what = LOOP;
        applyRunTestPeriod();
        mComponentsHanlder.sendMessageDelayed(msg1, TestPeriod * 1000);
        // init must precede turnOn, since turnOn writes into the mTotalView that init creates.
        init();
        turnOn();
        return false;
    }

    @Override
    public boolean endTest() {
        // Hands the pass and fail strings to the base class statistics before the outcome is
        // logged and sent.
        testDataStatistics(mContext.getString(R.string.bluetooth_test_str_pass),
                mContext.getString(R.string.bluetooth_test_str_fail));
        if (mSuccessFlag) {
            Log.i(TAG, "Bluetooth SUCCESS");
        } else {
            Log.i(TAG, "Bluetooth FAIL");
        }
        RuningLog.Logv(TAG, "endTest()");
        // Receiver cleanup and discovery cancelling happen only when an adapter was obtained.
        if (mBluetoothAdapter != null) {
            endBluetoothEvent();
            if (mBluetoothAdapter.isDiscovering()) {
                RuningLog.Logv(TAG, "Bluetooth cancle discovery");
                mBluetoothAdapter.cancelDiscovery();
            }
            if (mState == TestState.ADDING) {
                mBluetoothAdapter.cancelDiscovery();
            }
        }
        turnOff();
        Message msg = new Message();
        msg.what = TEST_RESULT;
        msg.arg1 = R.id.bluetooth;
        // mSuccessFlag is autoboxed into a Boolean for whoever handles TEST_RESULT.
        msg.obj = mSuccessFlag;
        mComponentsHanlder.sendMessage(msg);
        return false;
    }

    @Override
    public boolean turnOn() {
        RuningLog.Logv(TAG, "turnOn()");
        mState = TestState.INITIAL;
        mStartSearchTime = System.currentTimeMillis();
        // The adapter is fetched once and kept across runs. With none available the run is marked
        // failed and FINAL; the later steps still run, but every adapter call is guarded.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = ObjectPoolFactory.newBluetoothAdapterInstance(getContext());
            if (mBluetoothAdapter == null) {
                RuningLog.Logv("Fail to found BluetoothAdapter DEVICE");
                mSuccessFlag = false;
                mResult = mContext.getString(R.string.test_str_fail);
                mState = TestState.FINAL;
                goNextState(mState);
            }
        }
        mStatus = mContext.getString(R.string.bluetooth_str_enabling);
        mTotalContent = mTitle + "\n\t" + mStatus + "\n\t" + mContent + "\n" + mResult;
        RuningLog.Logv(TAG, "mTotalContent===" + mTotalContent);
        // Sets the text directly as well as posting UPDATE, so mTotalView must already exist from
        // init.
        mTotalView.setText(mTotalContent);
        mComponentsHanlder.removeMessages(UPDATE);
        Message msg2 = new Message();
        msg2.arg1 = R.id.bluetooth;
        msg2.what = UPDATE;
        mComponentsHanlder.sendMessage(msg2);
        RuningLog.Logv(TAG, "Start Open Bluetooth Device");
        if (mBluetoothAdapter == null) {
            // No adapter on this device, so it cannot be enabled
            mStatus = mContext.getString(R.string.bluetooth_str_enabled_fail);
        } else if (!mBluetoothAdapter.isEnabled()) {
            // enable() only starts turning the adapter on; true means the request was accepted,
            // not that the adapter is already on.
            if (mBluetoothAdapter.enable()) {
                RuningLog.Logv(TAG, "Open Bluetooth Device Success");
                mStatus = mContext.getString(R.string.bluetooth_str_enabled_success);
            } else {
                mStatus = mContext.getString(R.string.bluetooth_str_enabled_fail);
                RuningLog.Logv(TAG, "Open Bluetooth Device Fail");
            }
        } else {
            mStatus = mContext.getString(R.string.bluetooth_str_enabled_success);
        }
        // Discovery is requested right away, without waiting for a STATE_ON broadcast.
        mState = TestState.SCANING;
        goNextState(mState);
        // Replaced before the receiver is registered, so FOUND events in this run never see
        // devices from an earlier run.
        mBluetoothDevs = new HashSet<BluetoothDev>();
        startBluetoothEvent();
        return false;
    }

    @Override
    public boolean turnOff() {
        RuningLog.Logv(TAG, "turnOff()");
        mState = TestState.INITIAL;
        if (mBluetoothAdapter != null) {
            // Disable is requested even when Bluetooth was already on before the test began.
            mBluetoothAdapter.disable();
        }
        return false;
    }

    @Override
    public View getSectionView() {
        // Returns mTotalView, which init replaces on every beginTest, so a caller holding an older
        // view won't see later text.
        mSectionView = mTotalView;
        return mSectionView;
    }

    public void startBluetoothEvent() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Registered on the application context, which lives for the whole process rather than one
        // activity.
        mContext.getApplicationContext().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    public void endBluetoothEvent() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // catch turns that into a log line, so a second endTest does not throw.
        try {
            RuningLog.Logv(TAG, "unregister bluetooth register");
            // Unregister from the same context the receiver was registered with
            mContext.getApplicationContext().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            RuningLog.Logv(TAG, "unregister exception:" + e.getMessage());
        }
    }

    /**
     * A null adapter overrides any requested state: the result becomes fail and the state FINAL.
     * Otherwise ENABLING and ENABLINGR lead to SCANING, and SCANING requests discovery, refreshes
     * the display and recurses into the FINAL branch. A call with ENABLING therefore makes three
     * calls in all.
     */
    public void goNextState(TestState state) {
        RuningLog.Logv(TAG, "goNextState:" + state);
        if (mBluetoothAdapter == null) {
            mResult = mContext.getString(R.string.test_str_fail);
            mSuccessFlag = false;
            mState = TestState.FINAL;
        } else if (state == TestState.ENABLING) {
            RuningLog.Logv("Bluetooth Device");
            mState = TestState.SCANING;
            goNextState(mState);
        } else if (state == TestState.ENABLINGR) {
            RuningLog.Logv("Bluetooth Device Enabling");
            mBluetoothAdapter.enable();
            mState = TestState.SCANING;
            goNextState(mState);
        } else if (state == TestState.SCANING) {
            RuningLog.Logv("Bluetooth start discovery");
            // Each pass through SCANING asks for a new discovery, including the pass reached from
            // message 1.
            mBluetoothAdapter.startDiscovery();
            mStatus = mContext.getString(R.string.bluetooth_str_scaning);
            mTotalContent = mTitle + "\n\t" + mStatus + "\n\t" + mContent + "\n" + mResult;
            RuningLog.Logv(TAG, "mTotalContent===" + mTotalContent);
            mTotalView.setText(mTotalContent);
            mComponentsHanlder.removeMessages(UPDATE);
            Message msg2 = new Message();
            msg2.arg1 = R.id.bluetooth;
            msg2.what = UPDATE;
            mComponentsHanlder.sendMessage(msg2);
            mState = TestState.FINAL;
            goNextState(mState);
        } else {
            // Final state: nothing further to do
            TestState finalState = TestState.FINAL;
        }
    }

    /**
     * Builds the device text and decides the outcome: any entry sets mSuccessFlag true and mResult
     * to pass, while an empty set sets fail without touching the flag. One device named A at
     * address X adds the found header, then newline, two tabs, name label, " A", address label, "
     * X". HashSet iteration order is unspecified, so line order can vary.
     */
    private String searchingDevInfo() {
        String str = "";
        if (mBluetoothDevs.size() > 0) {
            mSuccessFlag = true;
            str += mContext.getString(R.string.bluetooth_str_found_device);
            for (BluetoothDev dev : mBluetoothDevs) {
                str += "\n\t\t" + mContext.getString(R.string.bluetooth_text_name) + EMPTY + dev.getName() + mContext.getString(R.string.bluetooth_text_address)
                        + EMPTY + dev.getAddress();
            }
            mResult = mContext.getString(R.string.test_str_pass);
        } else {
            mResult = mContext.getString(R.string.test_str_fail);
            RuningLog.Logv(TAG, "mResult =======" + mResult);
        }
        return str;
    }

    /**
     * Holds one discovery result; it keeps Object identity equality, so every instance is distinct
     * in a set.
     */
    class BluetoothDev {
        private String name;
        private String address;

        public BluetoothDev(String name, String address) {
            this.name = name;
            this.address = address;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

    }
}
