/*
 * CPU and GPU loading monitor for the run-in screen. init builds a TextView section, picks the GPU
 * stats file and schedules a LOOP message for TestPeriod seconds later. turnOn starts a worker
 * thread that reads GPU busy time and the CPU usage kept by MainActivity, and the worker then
 * signals handler, which composes mTotalContent and posts UPDATE to mComponentsHanlder. endTest
 * counts the run via testDataStatistics and sends TEST_RESULT carrying mSuccessFlag, which
 * mainTest always sets true.
 */
package com.tools.runin.model;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.MainActivity;
import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.RuningLog;
import com.tools.runin.util.SharePreferenceUtil;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;

public class CPU extends Components {

    private static final String TAG = "CPURunin";

    private boolean openTestingSuccess = false;
    private boolean setCPULoading = false;
    private String mContent;
    private String mResult;
    private boolean mLoading = true;

    /**
     * Percent shown for the GPU; it keeps its prior value, initially 5, when a read fails.
     */
    private double GPUusage = 5;
    private String GPUusageString = null;
    private String GPUStatsPath = "/sys/class/kgsl/kgsl-3d0/gpubusy";

    public CPU() {
        TestPeriod = 200;
    }

    @Override
    public int getComponentsType() {
        return 0;
    }

    @Override
    public boolean beginTest() {
        init();
        turnOn();

        return false;
    }

    @Override
    public boolean endTest() {
        testDataStatistics(mContext.getString(R.string.cpu_test_str_pass),
                           mContext.getString(R.string.cpu_test_str_fail));
        turnOff();
        Message msg = new Message();
        msg.what = TEST_RESULT;
        msg.arg1 = R.id.cpu_load_test;
        msg.obj = mSuccessFlag;
        mComponentsHanlder.sendMessage(msg);

        return false;
    }

    @Override
    public boolean turnOn() {
        new Thread(myRun).start();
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

    private void init() {

        mContext = getContext();
        mTotalView = new TextView(mContext);
        mTitle = mContext.getString(R.string.cpu_name);
        mResult = null;

        String configuredPath = SharePreferenceUtil.getConfigTestPathValues(mContext, "gpu_stats_path");
        Log.e("PitroCYLin", "GPU path="+configuredPath);
        // An empty config value keeps the default kgsl path.
        if (!"".equals(configuredPath)) {
            GPUStatsPath = configuredPath;
        }

        MainActivity.getInstance().CPUUsagePeriod = SharePreferenceUtil
                .getConfigINTValues(mContext,
                                    "cpu_usage_period");
        // Clearing any pending LOOP first leaves only this one scheduled, for example 200 s ahead
        // with the default TestPeriod.
        mComponentsHanlder.removeMessages(LOOP);
        Message msg = new Message();
        msg.arg1 = R.id.cpu_load_test;
        msg.what = LOOP;
        applyRunTestPeriod();
        mComponentsHanlder.sendMessageDelayed(msg, TestPeriod * 1000);
    }

    private void getGPULoading() {

        try {
            RandomAccessFile reader = new RandomAccessFile(GPUStatsPath, "r");
            String load = reader.readLine();
            reader.close();
            // Each pass turns every pair of spaces into one, roughly halving each run, so a run of
            // 4 spaces becomes 2 and then 1, and the tokens end up separated by single spaces.
            for (int i=0; i < 20; i++)
                load = load.replaceAll("  "," ");
            Log.e("PitroCYLin", "GPU use file="+load);
            // Fields 1 and 2 are busy time and total time. A line such as ' 250 1000' splits into
            // '', '250', '1000', which gives 250 / 1000 * 100 = 25.0 after rounding to two places.
            String[] toks = load.split(" ");
            double GPUbusyT = Long.parseLong(toks[1]);
            double totalT = Long.parseLong(toks[2]);
            // A zero total is replaced by 1 so the division cannot give NaN or infinity.
            if (totalT == 0) totalT = 1;
            GPUusage = new BigDecimal(GPUbusyT / totalT * 100)
                    .setScale(2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
        } catch (IOException e) {
            e.printStackTrace();
            // handler appends this error text to the displayed content.
            mResult = "GPU file IOException";
        } catch (NumberFormatException e) {
            e.printStackTrace();
            mResult = "GPU file NumberFormatException";
        }
    }

    private void mainTest() {
        getGPULoading();

        GPUusageString = GPUusage + "%";

        RuningLog.Logv("Fly", " cpuloading");
        mSuccessFlag = true;// test PASS
        mContent = MainActivity.getInstance().CPUusage + "%";
        mContent += "\nGPU Loading: " + GPUusageString;
    }

    // when the thread reading the loading info has finished, it sends a message to
    // this handler
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RuningLog.Logv(TAG, "handleM");

            mTotalContent = mTitle + " " + mContent;
            if (mResult != null)
                mTotalContent += mResult;
            // Dropping a pending UPDATE first means at most one refresh is queued, carrying the
            // latest text.
            mComponentsHanlder.removeMessages(UPDATE);
            Message msg_add = new Message();
            msg_add.arg1 = R.id.cpu_load_test;
            msg_add.what = UPDATE;
            mComponentsHanlder.sendMessage(msg_add);
        }
    };

    // reads the loading once on a worker thread, then notifies the handler
    // to update
    Runnable myRun = new Runnable() {

        @Override
        public void run() {
            mainTest();
            handler.sendEmptyMessage(100);
        }
    };

    public boolean ismLoading() {
        return mLoading;
    }

    public void setmLoading(boolean mLoading) {
        this.mLoading = mLoading;
    }
}
