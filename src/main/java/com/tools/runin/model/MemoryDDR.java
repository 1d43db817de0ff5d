/*
 * Checks memory by writing a 1024-byte random pattern into an anonymous shared MemoryFile and
 * reading it back on a worker thread. beginTest queues a delayed LOOP, then init builds the
 * pattern, buffers and title and posts an UPDATE, and turnOn starts myRun. myRun holds the object
 * lock, copies the pattern with constructBuffer, runs mainTest, and then asks the local handler to
 * post an UPDATE unless endTest has set pause. endTest records statistics, releases the file and
 * buffers through turnOff, and sends TEST_RESULT. The pass and fail counters persist on the
 * instance across runs.
 */
package com.tools.runin.model;

import android.os.Handler;
import android.os.MemoryFile;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.RuningLog;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MemoryDDR extends Components {
    private static final String TAG = "MemoryDDRRunIn";

    public MemoryDDR() {
    	TestPeriod = 20;
    }

    private byte[] mPatternBuffer;
    private byte[] mReadBackBuffer;

    private MemoryFile mNewFile = null;

    private int LENGTH;
    private int IOSLEEPTIME = 2000;
    /**
     * Stays at 10, so mainTest's logged index is always 10 - 10 + 1 = 1.
     */
    private int mNowCountNumber = 10;
    private int mCount;
    private int mF_count;
    private int mP_count;
    private String memAllocateStr;
    private String memFileStr;
    private String totalCountStr;
    private String passCountStr;
    private String failCountStr;
    private String testPassStr;
    private String testFailStr;
    private String rwStr;
    private String SPACE = " ";
    /**
     * Set by endTest so that a run finishing afterwards posts no further refresh.
     */
    private boolean pause;
    /**
     * Lock that keeps two worker runs from sharing the buffers and file at the same time.
     */
    private Object object = new Object();
    private Timer mTimer;
    private TimerTask mTimerTask;

    @Override
    public int getComponentsType() {
        return 0;
    }

    @Override
    public boolean beginTest() {
        Log.d(TAG, "beginTest()");
        pause = false;
        RuningLog.Logv("MemoryDDR beginTest()");

        // LOOP is queued before the worker starts, with its delay counted from now rather than
        // from the end of the run.
        mComponentsHanlder.removeMessages(LOOP);
        Message msg2 = new Message();
        msg2.arg1 = R.id.memory_DDR;
        msg2.what = LOOP;
        applyRunTestPeriod();
        mComponentsHanlder.sendMessageDelayed(msg2, TestPeriod * 1000);

        init();
        turnOn();
        return false;
    }

    @Override
    public boolean endTest() {
        Log.d(TAG, "endTest()");
        pause = true;

        testDataStatistics(mContext.getString(R.string.memddr_test_str_pass), mContext.getString(R.string.memddr_test_str_fail));

        turnOff();

        Message msg = new Message();
        msg.what = TEST_RESULT;
        msg.arg1 = R.id.memory_DDR;
        msg.obj = mSuccessFlag;
        mComponentsHanlder.sendMessage(msg);

        return false;
    }

    @Override
    public boolean turnOn() {
        Log.d(TAG, "turnOn()");
        new Thread(myRun).start();
        return false;
    }

    @Override
    public boolean turnOff() {
        Log.d(TAG, "turnOff()");

        // Each resource is nulled after release, so a second turnOff call does nothing.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mNewFile != null) {
            mNewFile.close();
            mNewFile = null;
        }
        mPatternBuffer = null;
        mReadBackBuffer = null;

        return false;
    }

    @Override
    public View getSectionView() {
        return mTotalView;
    }

    private void init() {
        Log.d(TAG, "init()");
        initTestByte();
        // LENGTH follows the pattern size, 1024, so both buffers and the MemoryFile are 1024
        // bytes.
        LENGTH = testPattern.length;
        mPatternBuffer = new byte[LENGTH];
        Log.d(TAG, "LENGTH:" + LENGTH);
        mReadBackBuffer = new byte[LENGTH];

        mTotalView = new TextView(mContext);
        mTitle = mContext.getString(R.string.memddr_name);

        memAllocateStr = mContext.getString(R.string.memddr_str_allocate);
        memFileStr = mContext.getString(R.string.memddr_str_file);
        totalCountStr = mContext.getString(R.string.memddr_str_totalcount);
        passCountStr = mContext.getString(R.string.memddr_str_passcount);
        failCountStr = mContext.getString(R.string.memddr_str_failcount);
        testPassStr = mContext.getString(R.string.test_str_pass);
        testFailStr = mContext.getString(R.string.test_str_fail);
        rwStr = mContext.getString(R.string.memddr_str_rw);

        mTotalContent = mTitle;
        mTotalContent += "\n\t" + memAllocateStr + String.valueOf(LENGTH) + " B";

        mComponentsHanlder.removeMessages(UPDATE);
        Message msg1 = new Message();
        msg1.arg1 = R.id.memory_DDR;
        msg1.what = UPDATE;
        mComponentsHanlder.sendMessage(msg1);
    }

    private void constructBuffer() {
        Log.d(TAG, "constructBuffer()");
        int bufferLen = mPatternBuffer.length;
        int patternLen = testPattern.length;
        // With the buffer and pattern both 1024 bytes, count is 1 and the pattern is copied once;
        // a buffer shorter than the pattern gives 0 and nothing is copied.
        int count = bufferLen / patternLen;
        if (count >= 1) {
            for (int i = 0; i < count; i++) {
                for (int j = 0; j < patternLen; j++) {
                    if (mPatternBuffer == null) {
                        LENGTH = testPattern.length;
                        mPatternBuffer = new byte[LENGTH];
                    }
                    mPatternBuffer[patternLen * i + j] = testPattern[j];
                }
            }
        }
    }

    Runnable myRun = new Runnable() {
        @Override
        public void run() {
            synchronized(object) {
            	constructBuffer();
                mainTest();
            }
            if (!pause) {
                handler.sendEmptyMessage(100);
            }
        }
    };

    /**
     * Created without a Looper, this Handler is bound to the thread that constructs the object, so
     * code posted from the worker runs on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RuningLog.Logv(TAG, "handleM");
            if (msg.what == 100) {
                mComponentsHanlder.removeMessages(UPDATE);
                Message msg1 = new Message();
                msg1.arg1 = R.id.memory_DDR;
                msg1.what = UPDATE;
                mComponentsHanlder.sendMessage(msg1);
            }
        }
    };

    private void mainTest() {
        Log.d(TAG, "mainTest()");
        // Logging only; for example 10 - 10 + 1 = 1.
        int i = 10 - mNowCountNumber + 1;
        Log.d(TAG, "mainTest()  file i=" + i);
        // A 2000 ms busy wait before the file is created, followed by another between write and
        // read.
        Sleep(IOSLEEPTIME);

        try {
            mNewFile = new MemoryFile("MemoryEMMC", LENGTH);
            mNewFile.allowPurging(true);
        } catch (IOException e) {
            Log.d(TAG, "IOException:Enables purging of the memory file.");
        }

        // mNewFile stays null if the constructor threw, so a failed allocation adds a failure
        // through setFailCount rather than to mF_count.
        if (mNewFile == null) {
            mTotalContent += "Create memory File fail.";
            setFailCount(getFailCount() + 1);
        } else {
            try {
                mNewFile.writeBytes(mPatternBuffer, 0, 0, LENGTH);
                Sleep(IOSLEEPTIME);

                mNewFile.readBytes(mReadBackBuffer, 0, 0, LENGTH);
                // A run passes only when the read-back bytes match; a mismatch counts one failure.
                if (compareBuffers(mPatternBuffer, mReadBackBuffer, LENGTH) == 0) {
                    mP_count++;
                }
                // Total runs are pass plus fail, e.g. 3 runs with one mismatch show total 3, pass
                // 2, fail 1.
                mCount = mP_count + mF_count;
            } catch (Exception exception) {
                Log.d(TAG, "checkMemoryTest :readBytes exception");
                mF_count++;
                if (mNewFile != null) {
                    mNewFile.close();
                }
                mNewFile = null;
                mCount = mP_count + mF_count;
            }

            // Lines are appended on each run, so the text grows for as long as beginTest is not
            // called again.
            mTotalContent += "\n\t" + totalCountStr + SPACE + String.valueOf(mCount) + "\n\t" + passCountStr + SPACE + String.valueOf(mP_count) + "\n\t" + failCountStr + SPACE + String.valueOf(mF_count);

            // mF_count is never reset, so after the first failure every later run also reports
            // fail.
            if (mF_count > 0) {
                mTotalContent += "\n" + testFailStr;
                mSuccessFlag = false;
            } else {
                mSuccessFlag = true;
                mTotalContent += "\n" + testPassStr;
            }
        }
    }

    private int compareBuffers(byte[] originbuff, byte[] readbuf, int len) {
        int mismatch = 0;
        // Stops at the first differing byte, so one call adds at most one failure and returns 1;
        // it returns 0 when all len bytes match.
        for (int j = 0; j < len; j++) {
            if (originbuff[j] != readbuf[j]) {
                mF_count++;
                mismatch = 1;
                break;
            }
        }
        return mismatch;
    }

    // use for wait
    public void Sleep(long millis) {
        // Busy-waits by polling the wall clock and keeps the calling thread running; here it is
        // only called from the worker thread.
        long endTime = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < endTime) {
        }
    }

    private byte[] testPattern;

    private void initTestByte() {
        testPattern = new byte[1024];

        for (int i = 0; i < testPattern.length; i++) {
            // Math.random() lies in [0, 1), so times 10 truncated to a byte gives values 0 to 9.
            testPattern[i] = (byte) (Math.random() * 10);
        }
    }
}
