/*
 * Shows battery voltage, level, temperature and capacity from the ACTION_BATTERY_CHANGED broadcast
 * and checks capacity against configured limits. beginTest clears the success and capacity flags,
 * reads the battery-test flag, registers BatteryStatusReceiver and posts UPDATE plus a LOOP
 * delayed by TestPeriod seconds. On the first broadcast of a run, the receiver reads a capacity
 * value from the file path held in configuration and sets fail. Every broadcast sets mSuccessFlag,
 * rebuilds mTotalContent and posts UPDATE. endTest passes the pass and fail strings to
 * testDataStatistics, unregisters the receiver and adds to mBatBaseInfoSucSum and
 * mCapacitySuccessSum.
 */
package com.tools.runin.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.RuningLog;
import com.tools.runin.util.SharePreferenceUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DecimalFormat;

public class Battery extends Components {
    private String mVoltage;
    private String mTempera;

    private int mLevel;
    private int mCapacity;
    private int maxValue;
    private int minValue;
    private int mCapacitySuccessSum;

    private String mUnavailable = null;
    private double mBatteryCapacity;
    private String mBatteryCapacityPath;
    private String mBatteryStatusPath;

    private BatteryStatusReceiver mBatteryStatusReceiver;
    private String mBatteryInfo;
    private int mBatBaseInfoSucSum;
    private boolean fail;
    private boolean capacityRead;

    private boolean isBatteryTestFlag = false;

    /**
     * Two fixed decimals: a capacity of 4.0 is shown as 4.00.
     */
    DecimalFormat capacityFormatter = new DecimalFormat("0.00");

    public int getmCapacity() {
        return mCapacity;
    }

    public void setmCapacity(int mCapacity) {
        this.mCapacity = mCapacity;
    }


    public boolean isFail() {
        return fail;
    }

    public void setFail(boolean fail) {
        this.fail = fail;
    }

    public Battery() {
        TestPeriod = 200;
    }

    @Override
    public int getComponentsType() {
        return 0;
    }

    public String getBatteryLevel() {
        return Integer.toString(mLevel) + "%";
    }

    class BatteryStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equalsIgnoreCase(intent.getAction())) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // The level becomes a percentage of scale. Level 45 with scale 50 gives 90. A
                // broadcast without a scale extra uses 100.
                level = (level * 100) / scale;
                mVoltage = intent.getIntExtra("voltage", 0) + " " + getContext().getString(R.string.battery_voltage_units);
                // The temperature extra is in tenths: 253 is shown as 25.3 followed by the units
                // string.
                mTempera = tenthsToFixedString(intent.getIntExtra("temperature", 0)) + getContext().getString(R.string.battery_temperature_units);

                RuningLog.Logv("mCapacity values" + mCapacity);
                // capacityRead limits the capacity read and check to the first broadcast after
                // beginTest, which resets it.
                if (!capacityRead) {// for read battery capacity only once
                    if (null == mBatteryCapacityPath) {
                        mBatteryCapacityPath = SharePreferenceUtil.getConfigValues(getContext(),
                                "Battry_FULL_Charge");
                        RuningLog.Logv("Fly", "mBatteryCapacityPath ==$$$$$$$$" + mBatteryCapacityPath);
                    }
                    // An absent, unreadable or empty node reads as no capacity.
                    int value = 0;
                    try {
                        // A missing path, a read error or an empty file gives "Exception" or null,
                        // and parseInt rejects both, so value stays 0.
                        value = Integer.parseInt(getPathValue(mBatteryCapacityPath));
                    } catch (NumberFormatException e) {
                    }
                    // The raw reading is divided by 1000000. Example: 4000000 becomes 4.0.
                    mBatteryCapacity = value / 1000000F;

                    RuningLog.Logv("Fly", "mCapacity ==$$$$$$$$" + mCapacity);

                    // If no capacity was read or the test flag is off, fail is false, so the check
                    // passes.
                    if (mBatteryCapacity != 0 && isBatteryTestFlag) {
                        // judge the value
                        try {
                            maxValue = Integer.parseInt(SharePreferenceUtil
                                    .getConfigValues(mContext, "max_value"));
                            minValue = Integer.parseInt(SharePreferenceUtil
                                    .getConfigValues(mContext, "min_value"));
                        } catch (NumberFormatException ex) {
                            maxValue = 0;
                            minValue = 0;
                        }
                        RuningLog.Logv("Charge Capacity max value =" + maxValue);
                        RuningLog.Logv("Charge Capacity min value =" + minValue);


                        // Both bounds are inclusive. With min 3 and max 5, a capacity of 3.0, 4.0
                        // or 5.0 passes and 5.5 fails.
                        if (mBatteryCapacity >= minValue
                                && mBatteryCapacity <= maxValue) {
                            fail = false;
                        } else {
                            fail = true;
                        }
                    } else {
                        fail = false;
                    }
                }

                mSuccessFlag = true;
                // Setting this after the block makes later broadcasts in the same run skip the
                // capacity read and keep the first result for fail.
                capacityRead = true;

                StringBuilder strBatteryInfo = new StringBuilder();
                mLevel = level;
                strBatteryInfo
                        .append(getContext().getString(R.string.battery_voltage_label))
                        .append("")
                        .append(mVoltage)
                        .append("\n")
                        .append(getContext().getString(R.string.battery_scale_label))
                        .append("").append(level).append("%")
                        .append("\n")
                        .append(getContext().getString(R.string.battery_temperature_label))
                        .append("")
                        .append(mTempera)
                        .append("\n")
                        .append(getContext().getString(R.string.battery_capacity_label))
                        .append("")
                        .append(capacityFormatter.format(mBatteryCapacity))
                        .append(
                                getContext()
                                        .getString(R.string.battery_charge_units));

                mBatteryInfo = strBatteryInfo.toString();
                mTotalContent = mTitle + "\n" + mBatteryInfo;
                mComponentsHanlder.removeMessages(UPDATE);
                Message msg = new Message();
                msg.arg1 = R.id.battery;
                msg.what = UPDATE;
                mComponentsHanlder.sendMessage(msg);
            }
        }

    }

    /**
     * Returns the first line of the file at path. Any exception, including a null path, returns
     * "Exception" and also stores it in mUnavailable.
     */
    private String getPathValue(String path) {
        String strValue = "";
        BufferedReader fbr;
        try {
            fbr = new BufferedReader(new FileReader(path), 256);
            try {
                strValue = fbr.readLine();
            } finally {
                fbr.close();
            }
        } catch (Exception e) {
            mUnavailable = "Exception";
            strValue = mUnavailable;
        }
        return strValue;
    }

    private boolean mFirstReadBase = true;

    /**
     * Example: 253 gives tens 25 and remainder 3, producing "25.3".
     */
    private final String tenthsToFixedString(int x) {
        int tens = x / 10;
        return Integer.toString(tens) + "." + (x - tens * 10);
    }

    @Override
    public boolean beginTest() {
        // Both flags restart per run, so success needs a new broadcast and the capacity is read
        // again.
        mSuccessFlag = false;
        capacityRead = false;

        isBatteryTestFlag = SharePreferenceUtil.getBatteryTestFlag(getContext());

        RuningLog.Logv("beginTest--Battery");
        mTitle = getContext().getString(R.string.battery_test_str);

        mTotalContent = mTitle + "\n\t" + getContext().getString(R.string.battery_charging_info);

        mTotalView = new TextView(getContext());
        mTotalView.setText(getContext().getString(R.string.battery_charging_info) + "\n\t");

        IntentFilter intentF = new IntentFilter();
        intentF.addAction(Intent.ACTION_BATTERY_CHANGED);
        mBatteryStatusReceiver = new BatteryStatusReceiver();
        // The broadcast is sticky, so the receiver normally gets the current battery state right
        // after it is registered.
        getContext().registerReceiver(mBatteryStatusReceiver, intentF);
        mComponentsHanlder.removeMessages(UPDATE);
        Message msg1 = new Message();
        msg1.arg1 = R.id.battery;
        msg1.what = UPDATE;
        mComponentsHanlder.sendMessage(msg1);

        mComponentsHanlder.removeMessages(LOOP);
        Message msg2 = new Message();
        msg2.arg1 = R.id.battery;
        msg2.what = LOOP;
        applyRunTestPeriod();
        mComponentsHanlder.sendMessageDelayed(msg2, TestPeriod * 1000);
        return false;
    }

    @Override
    public boolean endTest() {
        RuningLog.Logv("endTest--Battery");

        testDataStatistics(mContext.getString(R.string.battery_test_str_pass),
                mContext.getString(R.string.battery_test_str_fail));

        // turnOff may have unregistered the receiver already. In that case it is null here, and
        // any exception from unregistering is only logged.
        if (mBatteryStatusReceiver != null) {
            try {
                getContext().unregisterReceiver(mBatteryStatusReceiver);
            } catch (Exception en) {

                RuningLog.Logv("Exception e" + en.getMessage());
            }
            mBatteryStatusReceiver = null;
        }

        // mSuccessFlag is true only if a broadcast arrived during this run. fail is reset only by
        // the first broadcast of a run, so if none arrives it keeps the previous run's value.
        if (mSuccessFlag) {
            mBatBaseInfoSucSum++;
        }
        if (!fail) {
            mCapacitySuccessSum++;
        }

        return false;
    }


    @Override
    public boolean turnOn() {
        mTotalView = new TextView(getContext());
        IntentFilter intentF = new IntentFilter();
        intentF.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Registering only when no receiver is held stops a second registration of the same
        // component.
        if (mBatteryStatusReceiver == null) {
            mBatteryStatusReceiver = new BatteryStatusReceiver();
            getContext().registerReceiver(mBatteryStatusReceiver, intentF);

        }
        return false;
    }

    @Override
    public boolean turnOff() {
        // turnOff also sets mTestFinish, which endTest leaves unchanged.
        mTestFinish = true;
        if (mBatteryStatusReceiver != null) {
            try {
                getContext().unregisterReceiver(mBatteryStatusReceiver);
            } catch (Exception e) {
            }
            mBatteryStatusReceiver = null;
        }
        return false;
    }

    @Override
    public View getSectionView() {
        return mTotalView;
    }


    public int getmCapacitySuccessSum() {
        return mCapacitySuccessSum;
    }

    public void setmCapacitySuccessSum(int mCapacitySuccessSum) {
        this.mCapacitySuccessSum = mCapacitySuccessSum;
    }


    public int getmBatBaseInfoSucSum() {
        return mBatBaseInfoSucSum;
    }

    public void setmBatBaseInfoSucSum(int mBatBaseInfoSucSum) {
        this.mBatBaseInfoSucSum = mBatBaseInfoSucSum;
    }


}
