/*
 * Runs an accelerometer check and shows live x, y and z readings. beginTest resets the display
 * state and posts UPDATE to the shared components handler, then posts DELAY_REGISTER_MESSAGE to
 * mAccHandler, whose handling calls turnOn. In single-loop mode, turnOn first schedules a LOOP
 * message TestPeriod seconds ahead, then looks up the accelerometer and registers
 * gAccelerometerListener. Each sensor event marks success, rebuilds mTotalContent from the
 * readings and posts UPDATE. endTest unregisters the listener, passes the pass and fail strings to
 * testDataStatistics and removes any pending LOOP.
 */
package com.tools.runin.model;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.RuningLog;
import com.tools.runin.util.SensorInstanceFacory;

public class Accelerometer extends Components {


    private static final String TAG = "AccelerometerRunIn";

    /**
     * Only mAccHandler receives this code, so it needs to differ only from other codes sent to
     * that handler.
     */
    private static final int DELAY_REGISTER_MESSAGE = 8;


    private TextView mSectionView;

    private SensorManager gAccelerometerSM;
    private Sensor gAccelerometerSensor;
    private String mContent;

    private String mResult;
    public Accelerometer() {
        // The period is in seconds: 200 becomes a 200000 ms LOOP delay in turnOn, unless
        // applyRunTestPeriod changes it first.
        TestPeriod = 200;
    }

    @Override
    public int getComponentsType() {
        return 0;
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void setContext(Context mContext) {
        super.setContext(mContext);
    }


    @Override
    public boolean beginTest() {
        init();

        Message msg = new Message();
        msg.arg1 = R.id.accelerometer;
        msg.what = UPDATE;
        mComponentsHanlder.sendMessage(msg);

        // Registration is deferred through mAccHandler, so turnOn runs later from that handler's
        // queue instead of inside beginTest. The first UPDATE has already been posted by then.
        mAccHandler.sendEmptyMessage(DELAY_REGISTER_MESSAGE);
        return false;
    }

    @Override
    public boolean endTest() {
        RuningLog.Logv(TAG, "endTest()");
        turnOff();

        testDataStatistics(mContext.getString(R.string.accelerometer_test_str_pass),
                mContext.getString(R.string.accelerometer_test_str_fail));

        mComponentsHanlder.removeMessages(LOOP);
        return false;
    }

    private Handler mAccHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELAY_REGISTER_MESSAGE:
                    turnOn();
                    break;
            }
        };
    };

    @Override
    public boolean turnOn() {
        RuningLog.Logv(TAG, "turnOn()");
        if (isSingleLoop()) {
            mComponentsHanlder.removeMessages(LOOP);

            Message msg = mComponentsHanlder.obtainMessage();
            msg.arg1 = R.id.accelerometer;
            msg.what = LOOP;

            // This runs before the delay is computed, so any period it sets is the one the LOOP
            // message uses.
            applyRunTestPeriod();
            mComponentsHanlder.sendMessageDelayed(msg, TestPeriod * 1000);
        }
        gAccelerometerSM = (SensorManager) getContext().getSystemService(
                Context.SENSOR_SERVICE);
        gAccelerometerSensor = SensorInstanceFacory
                .newSensorInstanceFacory().newSensorInstance(Sensor.TYPE_ACCELEROMETER,
                        gAccelerometerSM);
        // With no sensor, no listener is registered, so mSuccessFlag stays false and the fail
        // string is kept in mResult.
        if (gAccelerometerSensor == null) {
            RuningLog.Logv(TAG, "Cannot detect sensors. Not enabled");
            mResult = mContext.getString(R.string.test_str_fail);
            mSuccessFlag = false;
            return false;
        } else {
            gAccelerometerSM.registerListener(gAccelerometerListener,
                    gAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            return true;
        }

    }

    @Override
    public boolean turnOff() {
        RuningLog.Logv(TAG, "turnOff()");
        // Clearing gAccelerometerSM makes a second turnOff skip unregistering. turnOn fetches the
        // manager again on the next run.
        if (gAccelerometerListener != null && gAccelerometerSM != null) {
            gAccelerometerSM.unregisterListener(gAccelerometerListener);
            gAccelerometerSM = null;
        }
        return true;
    }

    private SensorEventListener gAccelerometerListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            // Any event counts as success, whatever values it carries.
            if (!mSuccessFlag) {
                mSuccessFlag = true;
            }

            final float x = event.values[0];
            final float y = event.values[1];
            final float z = event.values[2];

            if (mTotalView != null) {
                mContent = "\tx: " + x + "\n\ty: " + y + "\n\tz: " + z;
            }
            mTotalContent = mTitle + "\n" + mContent + " " + "\n";
            if (null != mResult) {
                mTotalContent = mTotalContent + mResult;
            }
            Message msg = mComponentsHanlder.obtainMessage();
            msg.arg1 = R.id.accelerometer;
            msg.what = UPDATE;
            mComponentsHanlder.sendMessage(msg);

        }
    };

    @Override
    public View getSectionView() {
        RuningLog.Logv(TAG, "getSectionView()");
        mSectionView = mTotalView;
        return mSectionView;
    }

    /**
     * init creates a fresh view and clears the content and result left from a previous run.
     */
    private void init() {
        mTotalView = new TextView(mContext);
        mTitle = mContext.getString(R.string.accelerometer_name);
        mContent = "";
        mResult = null;
        mTotalContent = mTitle + "\n";

    }

}
