/*
 * Checks storage by writing 1024 random bytes to a private app file, reading them back and
 * comparing them on a worker thread. beginTest calls init, which sets up the view, strings and
 * file name, posts an UPDATE and schedules a delayed LOOP, and then turnOn starts myRun. myRun
 * runs mainTest under the object lock and then signals the local handler, which queues an UPDATE
 * for this view. endTest records statistics, deletes the file through turnOff and sends
 * TEST_RESULT. mFail_count persists across runs on the same instance.
 */
package com.tools.runin.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.RuningLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class MemoryEMMC extends Components {
    private static final String TAG = "MemoryEMMCRunIn";

    public MemoryEMMC() {
    	TestPeriod = 20;
    }

    private String FILENAME;
    private byte[] mBuffer = new byte[1024];

    private int IOSLEEPTIME = 250;
    private StringBuffer mTotalContentBuffer;
    /**
     * Never reset, so one mismatch makes all later runs on this instance report fail.
     */
    private int mFail_count;
    private String rwFailStr;
    private String testPassStr;
    private String testFailStr;
    private Object object = new Object();

    @Override
    public int getComponentsType() {
        return 0;
    }

    @Override
    public boolean beginTest() {
        RuningLog.Logv("MemoryEMMC beginTest()");
        init();
        turnOn();
        return false;
    }

    @Override
    public boolean endTest() {
        RuningLog.Logv("MemoryEMMC endTest()");

        testDataStatistics(mContext.getString(R.string.mememmc_test_str_pass), mContext.getString(R.string.mememmc_test_str_fail));

        turnOff();

        Message msg = new Message();
        msg.what = TEST_RESULT;
        msg.arg1 = R.id.memory_eMMC;
        msg.obj = mSuccessFlag;
        mComponentsHanlder.sendMessage(msg);

        return false;
    }

    @Override
    public boolean turnOn() {
        new Thread(myRun).start();
        return false;
    }

    Runnable myRun = new Runnable() {
        @Override
        public void run() {
        	synchronized(object) {
                mainTest();
        	}

            // Sent outside mainTest's try, so the display refreshes after both a successful run
            // and an I/O error; clearing first keeps one refresh pending.
            handler.removeMessages(100);
            handler.sendEmptyMessage(100);
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RuningLog.Logv(TAG, "handleM");
            mComponentsHanlder.removeMessages(UPDATE);
            Message msg1 = new Message();
            msg1.arg1 = R.id.memory_eMMC;
            msg1.what = UPDATE;
            mComponentsHanlder.sendMessage(msg1);

        }

    };

    @Override
    public boolean turnOff() {
        // FILENAME is set in init, so turnOff relies on init having run; File.length is 0 for a
        // missing file, so nothing is deleted then.
        File f = new File(mContext.getFileStreamPath(FILENAME).getAbsolutePath());
        if (f != null && f.length() > 0) {
            mContext.deleteFile(FILENAME);
        }
        return false;
    }

    @Override
    public View getSectionView() {
        return mTotalView;
    }

    private void init() {
        mTotalView = new TextView(mContext);
        mTitle = mContext.getString(R.string.mememmc_name);
        // Recreated on each init but appended on every run, so the report grows until the next
        // beginTest.
        mTotalContentBuffer = new StringBuffer(mTitle + "  ");
        mTotalContent = mTotalContentBuffer.toString();

        rwFailStr = mContext.getString(R.string.mememmc_str_rw);
        testPassStr = mContext.getString(R.string.test_str_pass);
        testFailStr = mContext.getString(R.string.test_str_fail);

        FILENAME = "memory_test_file";

        mComponentsHanlder.removeMessages(UPDATE);
        Message msg1 = new Message();
        msg1.arg1 = R.id.memory_eMMC;
        msg1.what = UPDATE;
        mComponentsHanlder.sendMessage(msg1);

        mComponentsHanlder.removeMessages(LOOP);
        Message msg2 = new Message();
        msg2.arg1 = R.id.memory_eMMC;
        msg2.what = LOOP;
        applyRunTestPeriod();
        // For example, TestPeriod 20 delays LOOP by 20000 ms.
        mComponentsHanlder.sendMessageDelayed(msg2, TestPeriod * 1000);
    }

    private void mainTest() {
        int i = 0;
        Random r = new Random();
        int bufLen = mBuffer.length;

        for (i = 0; i < bufLen; i++) {
            // nextInt(100) gives 0 to 99, which fits the byte range -128 to 127, so parseByte
            // never throws here.
            mBuffer[i] = (Byte.parseByte(new Integer(r.nextInt(100)).toString()));
        }

        try {
            Sleep(IOSLEEPTIME);
            // MODE_PRIVATE overwrites the file on each run, so the read sees only this run's
            // bytes.
            FileOutputStream fos = mContext.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            fos.write(mBuffer);
            fos.flush();
            fos.close();

            Sleep(IOSLEEPTIME);
            byte[] compareBuf = new byte[bufLen];

            FileInputStream fis = mContext.openFileInput(FILENAME);
            fis.read(compareBuf);
            fis.close();

            compareBuffers(mBuffer, compareBuf, bufLen);

            mTotalContentBuffer.append("\n\t" + mContext.getString(R.string.mememmc_file_name) + FILENAME + "\n");
            // 1024 / 1024 reports "1KB"; integer division would show 0KB for a buffer under 1024
            // bytes.
            mTotalContentBuffer.append("\t" + mContext.getString(R.string.mememmc_file_size) + (bufLen / 1024) + "KB");
            mTotalContentBuffer.append("\n\t" + mContext.getString(R.string.mememmc_file_path) + mContext.getFileStreamPath(FILENAME).getAbsolutePath() + "\n");

            int totalCountNumber = getRunTestSum();
            int pCountNumber;
            int fCountNumber;
            // Stored counters do not yet include this run, so one is added for display, e.g. a
            // stored sum of 4 shows total 5.
            totalCountNumber += 1;
            mTotalContentBuffer.append("\t" + mContext.getString(R.string.mememmc_test_total_str) + totalCountNumber + "\n");
            if (mFail_count > 0) {
                mSuccessFlag = false;
                pCountNumber = getSuccessCount();
                fCountNumber = getFailCount();
                fCountNumber += 1;
                mTotalContentBuffer.append("\t" + mContext.getString(R.string.mememmc_str_passcount_str) + pCountNumber + "\n");
                mTotalContentBuffer.append("\t" + mContext.getString(R.string.mememmc_str_failcount_str) + fCountNumber + "\n");
            } else {
                mSuccessFlag = true;
                pCountNumber = getSuccessCount();
                fCountNumber = getFailCount();
                // A passing run shows the stored success count plus one and the fail count
                // unchanged; the failing branch does the reverse.
                pCountNumber += 1;
                mTotalContentBuffer.append("\t" + mContext.getString(R.string.mememmc_str_passcount_str) + pCountNumber + "\n");
                mTotalContentBuffer.append("\t" + mContext.getString(R.string.mememmc_str_failcount_str) + fCountNumber + "\n");
            }

            mTotalContentBuffer.append(mFail_count > 0 ? testFailStr : testPassStr);
            mTotalContent = mTotalContentBuffer.toString();

            mComponentsHanlder.removeMessages(UPDATE);
            Message msg1 = new Message();
            msg1.arg1 = R.id.memory_eMMC;
            msg1.what = UPDATE;
            mComponentsHanlder.sendMessage(msg1);
        } catch (IOException e) {
            // An I/O error fails the run and shows the read/write failure; myRun refreshes the
            // display.
            Log.i("Fly", e.getMessage());
            mSuccessFlag = false;
            mTotalContent = mTotalContentBuffer.append("\n\t" + rwFailStr).toString();
        }
    }

    private void compareBuffers(byte[] originbuff, byte[] readbuf, int len) {
        for (int j = 0; j < len; j++) {
            if (originbuff[j] != readbuf[j]) {
                // Only the first differing byte counts, so one run adds at most one to
                // mFail_count.
                mFail_count++;
                break;
            }
        }
    }

    // use for wait
    public void Sleep(long millis) {
        // Busy-waits for millis by polling the wall clock, keeping the worker thread busy for 250
        // ms per call.
        long endTime = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < endTime) {
        }
    }
}
