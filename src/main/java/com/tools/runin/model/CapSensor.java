/*
 * Proximity sensor run-in test. beginTest registers a listener on the proximity sensor, shows a
 * waiting message and posts UPDATE so the section redraws, and in single-loop mode it schedules
 * LOOP after TestPeriod seconds. The run passes only if a sensor event arrives before endTest,
 * because beginTest clears mSuccessFlag and only the listener sets it. endTest unregisters the
 * listener and records the result through testDataStatistics.
 */
package com.tools.runin.model;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.RuningLog;
import com.tools.runin.util.SensorInstanceFacory;

public class CapSensor extends Components {

    private Sensor mProximitySensor;
    private SensorManager mSensorManager;

    public CapSensor() {
        TestPeriod = 200;
    }

    @Override
    public int getComponentsType() {
        return 0;
    }

    @Override
    public boolean beginTest() {

        RuningLog.Logv("beginTest--CapSensor");
        // Cleared so that each run must earn its pass from a fresh event.
        mSuccessFlag = false;
        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        mProximitySensor = SensorInstanceFacory.newSensorInstanceFacory()
                .newSensorInstance(Sensor.TYPE_PROXIMITY, mSensorManager);
        mTotalView = new TextView(getContext());
        mTitle = getContext().getString(R.string.capsensor_test_str);
        mTotalContent = mTitle + "\n" + getContext().getString(R.string.proximity_wait);
        mSensorManager.registerListener(mProximityListener, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (mProximitySensor == null) {
            mSuccessFlag = false;
        }
        // Posted right away so the waiting text appears before any sensor event.
        mComponentsHanlder.removeMessages(UPDATE);
        Message msg_add = new Message();
        msg_add.arg1 = R.id.cap_sensor;
        msg_add.what = UPDATE;
        mComponentsHanlder.sendMessage(msg_add);
        if (isSingleLoop()) {
            mComponentsHanlder.removeMessages(LOOP);
            Message msg = new Message();
            msg.what = LOOP;
            msg.arg1 = R.id.cap_sensor;
            applyRunTestPeriod();
            // The default TestPeriod of 200 gives a 200000 ms delay, subject to
            // applyRunTestPeriod.
            mComponentsHanlder.sendMessageDelayed(msg, TestPeriod * 1000);
        }
        return false;
    }

    @Override
    public boolean endTest() {
        RuningLog.Logv("MainActivity", "CapSensor Stop");
        // An IllegalArgumentException from unregistering is ignored, and the manager is nulled so
        // a second endTest skips unregistering.
        try {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(mProximityListener);
                mSensorManager = null;
            }
        } catch (IllegalArgumentException ex) {
        }
        testDataStatistics(mContext.getString(R.string.capsensor_test_str_pass),
                           mContext.getString(R.string.capsensor_test_str_fail));
        return false;
    }

    @Override
    public boolean turnOn() {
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

    private SensorEventListener mProximityListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            // Readings are reduced to 1 for anything above 0 and to 0 otherwise, so a reading of
            // 5.0 shows as 1.0.
            float value = (event.values[0] > 0 ? 1 : 0);
            mSuccessFlag = true;
            mTotalContent = mTitle + "\n" + getContext().getString(R.string.proximity_text)
                            + value + "\n\t";
            // Any still-pending UPDATE is dropped so rapid events queue only one redraw, carrying
            // the newest text.
            mComponentsHanlder.removeMessages(UPDATE);
            Message msg = new Message();
            msg.arg1 = R.id.cap_sensor;
            msg.what = UPDATE;
            mComponentsHanlder.sendMessage(msg);

        }
    };
}
