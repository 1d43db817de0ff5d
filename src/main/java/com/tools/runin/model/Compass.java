/*
 * Runs a magnetometer run-in check and shows its live readings. beginTest sets the title and
 * pushes an UPDATE, then posts DELAY_REGISTER_MESSAGE so that turnOn registers the listener from
 * mEHandler rather than inline. In single-loop mode it also schedules the LOOP message after
 * TestPeriod seconds. Each magnetic event rebuilds mTotalContent and goes through mHandler, which
 * forwards one UPDATE for R.id.ecompass. Any sensor event sets mSuccessFlag true and a missing
 * magnetometer sets it false; endTest stops the display messages, unregisters and records the
 * result.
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

public class Compass extends Components {
    private static final String TAG = "EcompassRunin";
    private SensorManager mSensorManager;
    private Sensor mMsensor;
    private Sensor mGsensor; 
    /**
     * The what code for mHandler; DELAY_REGISTER_MESSAGE goes to mEHandler, so each handler sees
     * only its own code.
     */
    private static final int DISPLAY_INFO_MESSAGE = 101;
    private float[] mGData = new float[3];
    /**
     * Last magnetometer x, y, z values, overwritten in place by each event.
     */
    private float[] mMData = new float[3];
    private float[] mR = new float[16];
    private float[] mI = new float[16];
    private float[] mOrientation = new float[3];
    /**
     * Accuracy and magnitude of the last magnetic event, shown in the text.
     */
    private float mMagAccuracy = 0;
    private float mMagIntensity = 0;
    private float mAccIntensity = 0;
    private String SPACE = " ";
    private static final int DELAY_REGISTER_MESSAGE = 8;

    public Compass(){
        // Default run length in seconds; the LOOP delay is TestPeriod*1000 ms, 200000 ms by
        // default.
        this.TestPeriod =200;
    }


    @Override
    public int getComponentsType() {
        return 0;
    }

    @Override
    public boolean beginTest() {
    
        init();
        mEHandler.sendEmptyMessage(DELAY_REGISTER_MESSAGE);

        // The LOOP timeout is scheduled only when isSingleLoop() is true; otherwise beginTest
        // posts no LOOP.
        if(isSingleLoop())
        {
            this.mComponentsHanlder.removeMessages(LOOP);
            Message msg = new Message();
            msg.arg1 = R.id.ecompass;
            msg.what = LOOP;
            applyRunTestPeriod();
            this.mComponentsHanlder.sendMessageDelayed(msg, this.TestPeriod*1000);
        }
        return false;
    }

    @Override
    public boolean endTest() {
        RuningLog.Logv(TAG, "endTest()");
        // Removed before turnOff so a queued display refresh does not post another UPDATE after
        // the test ends.
        mHandler.removeMessages(DISPLAY_INFO_MESSAGE);
        turnOff();
        testDataStatistics(this.mContext.getString(R.string.ecompass_test_str_pass), this.mContext.getString(R.string.ecompass_test_str_fail));
        return false;
    }
    
    

    @Override
    public boolean turnOn() {
        mSensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);        
        mMsensor = SensorInstanceFacory.newSensorInstanceFacory().newSensorInstance(Sensor.TYPE_MAGNETIC_FIELD,mSensorManager);
        // With no magnetometer the flag is false and stays false unless an event arrives later.
        if(null == mMsensor){
			mSuccessFlag = false;
		}
        mSensorManager.registerListener(mSensorListener, mMsensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        return false;
    }

    @Override
    public boolean turnOff() {
        RuningLog.Logv(TAG, "turnOff()");
        // Exceptions are swallowed, so turnOff does nothing harmful when mSensorManager is already
        // null, as after an earlier turnOff or before turnOn.
        try{
            mSensorManager.unregisterListener(mSensorListener,mGsensor);
            mSensorManager.unregisterListener(mSensorListener,mMsensor);
            mSensorManager = null;
            mHandler.removeMessages(DISPLAY_INFO_MESSAGE);
        }catch (Exception e) {
        }
        return false;
    }

    @Override
    public View getSectionView() {
        return this.mTotalView;
    }
    
    private void init(){
        RuningLog.Logv(TAG, "init()");
        this.mTotalView = new TextView(this.mContext);
        this.mTitle = getContext().getString(R.string.ecompass_name);
        // Title-only text shown until the first event rebuilds mTotalContent.
        this.mTotalContent = this.mTitle + "  ";
        this.mComponentsHanlder.removeMessages(UPDATE);
        Message msg = new Message();
        msg.arg1 = R.id.ecompass;
        msg.what = UPDATE;
        this.mComponentsHanlder.sendMessage(msg);
    }
    
    String displayInfo = "";
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case DISPLAY_INFO_MESSAGE:
                mComponentsHanlder.removeMessages(UPDATE);
                Message msgSend = new Message();
                msgSend.arg1 = R.id.ecompass;
                msgSend.what = UPDATE;
                mComponentsHanlder.sendMessage(msgSend);
                break;

            default:
                break;
            }
        }
    };
    
    private Handler mEHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case DELAY_REGISTER_MESSAGE:
            	turnOn();
            	break;
            default:;
            }
        }
    };
    
    /**
     * Euclidean length of the vector: (3, 4, 12) gives 13.
     */
    private float calcIntensity(float x, float y, float z) {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }


    private SensorEventListener mSensorListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
    		// Any event marks the test passed, whatever its values.
    		if(!mSuccessFlag)
    			mSuccessFlag = true;
    		
        	// Only magnetic events update the readings; other types still set the flag above.
        	switch(event.sensor.getType()){
        	case Sensor.TYPE_MAGNETIC_FIELD:
                float[] data = mMData;
                for (int i = 0; i < 3; i++) {
                    data[i] = event.values[i];
                }
                
                mMagAccuracy = event.accuracy;
                mMagIntensity = calcIntensity(data[0], data[1], data[2]);
                mTotalContent = mTitle + "\n"  + mContext.getString(R.string.ecompass_str_magnetic)+ SPACE +mMagAccuracy+ "\n" +
							mContext.getString(R.string.ecompass_str_intensity) + SPACE +mMagIntensity+ "\n" +
									"x: " + data[0] + "\n" +
									"y: " + data[1] + "\n" + 
									"z: " + data[2];
            	// Removing before sending keeps at most one display message queued, so fast events
            	// do not pile up UPDATEs.
            	mHandler.removeMessages(DISPLAY_INFO_MESSAGE);
            	mHandler.sendEmptyMessage(DISPLAY_INFO_MESSAGE);
        		break;
        	}
        }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    };


}
