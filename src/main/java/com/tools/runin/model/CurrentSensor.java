/*
 * Reads current meters through the Cmeter native library once when the test starts and shows one
 * line per device. beginTest builds the view and schedules the LOOP timeout. turnOn then probes
 * the library, sets mContent and mSuccessFlag, and sends a message to handler, which rebuilds
 * mTotalContent and posts an UPDATE for R.id.current_sensor.
 */
package com.tools.runin.model;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.lib.Cmeter;
import com.tools.runin.model.factory.Components;

public class CurrentSensor extends Components {
    private String mContent;
    private String mResult;

    @Override
    public int getComponentsType() {
        return 0;
    }
    
    /**
     * Reacts to any message, since the what value 100 is not checked; it is sent after mContent is
     * set, so the screen shows the new reading.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mTotalContent = mTitle + "\n"+mContent + "\n";
            if(mResult!=null){
                mTotalContent += mResult;
            }
            mComponentsHanlder.removeMessages(UPDATE);
            Message message = new Message();
            message.arg1 = R.id.current_sensor;
            message.what = UPDATE;
            mComponentsHanlder.sendMessage(message);
        }
    };
    
    public CurrentSensor() {
        // Run length in seconds; init turns it into a LOOP delay of TestPeriod*1000 ms.
        TestPeriod = 200;
    }

    @Override
    public boolean beginTest() {
        init();
        turnOn();
        return false;
    }

    private void init() {
        mContext = getContext();
        mTotalView = new TextView(mContext);
        mTitle = mContext.getString(R.string.current_test);
        mResult = null;
        mTotalContent = mTitle + "\n" + mContent + "\n";
        mComponentsHanlder.removeMessages(LOOP);
        Message msg = new Message();
        msg.arg1 = R.id.current_sensor;
        msg.what = LOOP;
        // Called before the delay is computed, so the LOOP delay uses TestPeriod as it stands
        // after this call.
        applyRunTestPeriod();
        mComponentsHanlder.sendMessageDelayed(msg, this.TestPeriod * 1000);
    }

    @Override
    public boolean endTest() {
        // Clears pending LOOP and UPDATE messages so neither fires after the result is recorded.
        mComponentsHanlder.removeMessages(LOOP);
        mComponentsHanlder.removeMessages(UPDATE);
        testDataStatistics(mContext.getString(R.string.test_str_pass),
                mContext.getString(R.string.test_str_fail));
        return false;
    }

    @Override
    public boolean turnOn() {
        // Outcomes: the library is missing, init fails or throws, or init succeeds. Zero devices
        // fail with no device lines.
        if (Cmeter.loadingCmeterSuccess) {
            boolean rc = false;
            int deviceCount;
            try {
            	// An exception leaves rc false, so it takes the same path as a false return.
            	rc = Cmeter.init_native();
            } catch (Exception e) {
            	e.printStackTrace();
            }
            if (rc) {
                deviceCount = Cmeter.getDeviceNum();
                if (deviceCount > 0) {
                    StringBuffer buffer = new StringBuffer("");
                    for (int deviceId = 0; deviceId < deviceCount; deviceId++) {
                        // Each line is name, index and current: a device named N at index 0
                        // reading 120 gives N0:120.
                        buffer.append(Cmeter.getName(deviceId)).append(
                                deviceId + "").append(":").append(
                                Cmeter.getCurrent(deviceId)).append("\n");
                    }
                    mContent = buffer.toString();
                    mSuccessFlag = true;
                } else {
                    mContent = "";
                    mSuccessFlag = false;
                }
            } else {
                mContent = mContext.getString(R.string.cmeter_lib_init);
                mSuccessFlag = false;
            }
        } else {
            mContent = mContext.getString(R.string.cmeter_lib_lack);
            mSuccessFlag = false;
        }
        // The display is refreshed through handler in every outcome, failures included.
        handler.sendEmptyMessage(100);
        return false;
    }

    @Override
    public boolean turnOff() {
        return false;
    }

    @Override
    public View getSectionView() {
        return null;
    }

}
