package com.tools.runin.model;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.RuningLog;
import com.tools.runin.util.SharePreferenceUtil;

/**
 * CPU load test: starts threadCount + 1 threads, each running trig math until running is cleared.
 */
public class CPUMath extends Components {

    private final static String TAG = "CPUMath";
    private final int START_MATH = 1;
    private final int END_MATH = 2;
    private final String CPUMATH_COMPLETE = "CPUMATH test complete";
    private final String CPUMATH_FAIL = "CPUMATH test fail";
    private Thread mathThread;
    private int math_const = 10000000;
    private double Sina, Cosa, Tana;
    private volatile boolean running = true;
    private int threadCount = 5;

    public CPUMath() {
        TestPeriod = 10;
    }

    private void init() {
        RuningLog.Logv(TAG, "init()");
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
        turnOff();

        return false;
    }

    @Override
    public boolean turnOn() {
        RuningLog.Logv(TAG, "turnOn()");
        // running must be true before the threads begin, or they would exit at once.
        running = true;
        Message msg = new Message();
        msg.what = START_MATH;
        handler.sendMessage(msg);

        mComponentsHanlder.removeMessages(LOOP);
        Message msg_add = new Message();
        msg_add.arg1 = R.id.cpumath;
        msg_add.what = LOOP;
        applyRunTestPeriod();
        return false;
    }

    @Override
    public boolean turnOff() {
        // Clearing running is what ends the math loops, since mathRun checks it in both loops.
        running = false;
        for (int i = 0; i <= threadCount; i++)
            mathThread.interrupt();
        return false;
    }

    @Override
    public View getSectionView() {
        return null;
    }

    // keeps the CPU busy until running is cleared
    private void mathRun() {

        int i = math_const;
        // i is never decremented, so this runs until running is false.
        while (i > 0 && running) {
            for (int j = 0; j < 100; j++) {
                Sina = (i * Math.sin(i) * 2) / i;
                Cosa = j * (Math.cos(j)) * Sina;
                Tana = Sina * Cosa;
                if (!running) {
                    break;
                }
            }
        }

    }

    Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case START_MATH:
                    // The configured count is capped at 10000.
                    threadCount = SharePreferenceUtil.getConfigINTValues(mContext, "cpu_pressure");
                    if (threadCount > 10000) {
                        threadCount = 10000;
                    }
                    // Uses <= so one more thread than the configured count starts, e.g. 0 gives 1
                    // thread and 5 gives 6.
                    for (int i = 0; i <= threadCount; i++) {
                        mathThread = new MathThread();
                        mathThread.start();
                    }
                    mSuccessFlag = true;
                    break;
            }

        }
    };

    class MathThread extends Thread {

        public void run() {
            mathRun();

        }
    }

}
