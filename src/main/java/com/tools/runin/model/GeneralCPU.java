/*
 * Reports CPU frequencies read from file paths configured in preferences and tracks the highest
 * value read. beginTest loads the path list through initConfig until one load succeeds. turnOn
 * then reads each path, builds a text block with the title, max and min entries and one line per
 * core, and saves it with FileUtil. An UPDATE message is posted at once and the LOOP end after
 * TestPeriod seconds. getCPUValue reads the first line of a file and feeds maxCPU, which
 * getCPUScaleFREQ reports, and endTest records the outcome with the CPU pass and fail texts.
 */
package com.tools.runin.model;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.Const;
import com.tools.runin.util.FileUtil;
import com.tools.runin.util.SharePreferenceUtil;

import java.io.BufferedReader;
import java.io.FileReader;

public class GeneralCPU extends Components {
    private static final String TAG = "RunIn/CPU";

    private static final int mItemID = 0;

    /**
     * This field hides the inherited mContext. initConfig and getCPUScaleFREQ set it from
     * getContext, and turnOn and endTest read this copy.
     */
    private Context mContext;

    /**
     * getCPUScaleFREQ fills this from the preference when the config is not loaded yet.
     */
    public String[] LogCPUPath;

    private boolean mInitConfig = false;

    /**
     * This holds the preference value split on semicolons. Index 0 is the max-frequency file,
     * index 1 the min-frequency file, and each index from 2 is one core.
     */
    public String[] mCPUInfoPath;

    public boolean[] mCPUInfoPathValid;

    private int mCPUInfoPathArraySize;

    /**
     * This holds the largest integer read by any getCPUValue call over the object's life, across
     * every path including the max and min files. It is never reset.
     */
    private int maxCPU = 0;

    public GeneralCPU() {
        super();
        // At 5 seconds, beginTest posts the LOOP end 5000 ms later.
        TestPeriod = 5;
    }

    @Override
    public int getComponentsType() {
        return 0;
    }

    @Override
    public boolean beginTest() {
        Log.i(TAG, "GeneralCPU beginTest() Start");
        // mInitConfig stays false after a failed load, so the next beginTest tries initConfig
        // again.
        if (!mInitConfig) {
            Log.i(TAG, "GeneralCPU beginTest() mInitConfig: " + false);
            initConfig();
        } else {
            Log.i(TAG, "GeneralCPU beginTest() mInitConfig: " + true);
        }
        turnOn();
        mComponentsHanlder.removeMessages(UPDATE);
        Message msg = new Message();
        msg.arg1 = R.id.general_cpu_info;
        msg.what = UPDATE;
        mComponentsHanlder.sendMessage(msg);
        mComponentsHanlder.removeMessages(LOOP);
        Message msg1 = new Message();
        msg1.arg1 = R.id.general_cpu_info;
        msg1.what = LOOP;
        applyRunTestPeriod();
        mComponentsHanlder.sendMessageDelayed(msg1, TestPeriod * 1000);
        Log.i(TAG, "GeneralCPU beginTest() End");
        return false;
    }

    @Override
    public boolean endTest() {
        testDataStatistics(mContext.getString(R.string.general_cpu_test_str_pass),
                mContext.getString(R.string.general_cpu_test_str_fail));
        return false;
    }

    public String getCPUScaleFREQ() {
        if (mInitConfig) {
            // Both ternary branches produce the same text, maxCPU as a decimal string; for
            // example, 1804800 gives "1804800".
            return (mCPUInfoPathValid[2] == false) ? new StringBuilder().append(maxCPU).toString()
                    : new StringBuilder().append(maxCPU).toString();
        } else {
            mContext = getContext();
            LogCPUPath = SharePreferenceUtil.getGeneralCpuPathValues(mContext).split(";");
            // This reads the second-to-last configured path; for "a;b;c" it reads b, which also
            // updates maxCPU.
            return getCPUValue(LogCPUPath[LogCPUPath.length - 2]);
        }
    }

    @Override
    public boolean turnOn() {
        Log.i(TAG, "turnOn() Begin");
        StringBuilder sb = new StringBuilder();

        sb.append(mTitle).append("\n");
        if (mCPUInfoPathValid[0]) {
            sb.append(mContext.getString(R.string.general_cpu_max_freq)).append(
                    getCPUValue(mCPUInfoPath[0])).append("\n");
        }
        if (mCPUInfoPathValid[1]) {
            sb.append(mContext.getString(R.string.general_cpu_min_freq)).append(
                    getCPUValue(mCPUInfoPath[1])).append("\n");
        }
        // The core loop runs from index 2 whatever mCPUInfoPathValid says and labels index i as
        // core i - 2, so the path at index 2 appears as core 0.
        for (int i = 2; i < mCPUInfoPath.length; i++) {

            // Each core file is opened twice, once for this check and once for the text.
            if (!getCPUValue(mCPUInfoPath[i]).equals("Exception")) {
                sb.append(mContext.getString(R.string.general_cpu)).append(i - 2).append(
                        mContext.getString(R.string.scale_freq)).toString();
                sb.append(getCPUValue(mCPUInfoPath[i])).append("\n");

            } else {
                // A failed read for a core prints this line in place of a value.
                sb.append("CPU closed now").append("\n");
            }
        }

        mTotalContent = sb.toString();
        Log.w(TAG, "turnOn() mTotalContent: " + mTotalContent);
        FileUtil.saveDetailTestInfo(Const.GENERAL_CPU_INFO_SAVE_FLAG, "", mTotalContent);
        Log.i(TAG, "turnOn() End");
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

    public String getCPUValue(String strPath) {
        String cpuValue;
        BufferedReader reader;
        try {
            // The reader uses a 256-character buffer, and only the first line is read.
            reader = new BufferedReader(new FileReader(strPath), 256);
            try {
                cpuValue = reader.readLine();
                // A line that is not an integer, or a null line from an empty file, makes parseInt
                // throw. The catch below then replaces the value with "Exception".
                if (maxCPU < Integer.parseInt(cpuValue)) {
                    maxCPU = Integer.parseInt(cpuValue);
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
            // turnOn compares against this literal to tell a failed read from a value.
            cpuValue = "Exception";
        }
        return cpuValue;
    }

    private void initConfig() {
        Log.i(TAG, "initConfig Begin");
        mContext = getContext();
        // The run is marked passing as soon as a load begins, and only an empty path list clears
        // the flag here.
        mSuccessFlag = true;
        mCPUInfoPathArraySize = Const.GENERAL_CPU_INFO_PATH_DEFAULT.length;
        mCPUInfoPath = SharePreferenceUtil.getGeneralCpuPathValues(mContext).split(";");

        // String.split drops trailing empty strings, so only a value made entirely of separators,
        // such as ";;", yields length 0. An empty value gives one empty path.
        if (mCPUInfoPath.length != 0) {

            // The size starts at the default count and is replaced by the split length whenever
            // they differ, so it always ends equal to mCPUInfoPath.length.
            if (mCPUInfoPathArraySize != mCPUInfoPath.length) {
                mCPUInfoPathArraySize = mCPUInfoPath.length;
            }

            mCPUInfoPathValid = new boolean[mCPUInfoPathArraySize];
            for (int i = 0; i < mCPUInfoPathArraySize; i++) {
                // A path counts as valid only when it differs from the default at the same index;
                // one past the defaults has none. turnOn prints max and min only for valid ones.
                if (i < Const.GENERAL_CPU_INFO_PATH_DEFAULT.length
                        && mCPUInfoPath[i].equals(Const.GENERAL_CPU_INFO_PATH_DEFAULT[i])) {
                    mCPUInfoPathValid[i] = false;
                } else {
                    mCPUInfoPathValid[i] = true;
                }

            }
            mInitConfig = true;

        } else {
            Log.e(TAG, "initConfig mCPUInfoPathArraySize != mCPUInfoPath.size()");
            // On this path mInitConfig, mTotalView and mTitle are left unset.
            mSuccessFlag = false;
            return;
        }

        // getSectionView returns this view.
        mTotalView = new TextView(mContext);

        mTitle = mContext.getString(R.string.general_cpu_test_title);
        Log.i(TAG, "initConfig End");
    }

}
