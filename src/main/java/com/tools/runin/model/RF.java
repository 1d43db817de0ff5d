/*
 * Checks the cellular radio. beginTest queues a LOOP message to mComponentsHanlder TestPeriod
 * seconds ahead, starts listening for service-state changes and switches mobile data on. The
 * listener sets mSuccessFlag once the phone reports in service. endTest reads the device ID,
 * reports through testDataStatistics, stops listening and switches mobile data off. Mobile data is
 * toggled by reflection into the connectivity service, and the listed checked failures become a
 * toast and a log line instead of an exception.
 */
package com.tools.runin.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.RuningLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RF extends Components{
	
	public static final int RF_OPEN = 1;
	public static final int RF_CLOSE = 2;
	private static final String TAG = "RF";
	
	public String RF_TEST;
	private String IMEI;
	private TelephonyManager telephonyManager ;
	
	public RF() {
		super();
		// In seconds: beginTest passes it through applyRunTestPeriod and multiplies by 1000, so
		// the default 200 gives a 200 000 ms LOOP delay.
		TestPeriod = 200;
	}
	
	public RF(Context context) {
		super();
		mContext = context;
		TestPeriod = 200;
	}
	@Override
	public int getComponentsType() {
		return 0;
	}

	@Override
	public boolean beginTest() {
		Log.i(TAG, "beginTest()");
		// Drops a LOOP left from an earlier run, so only one is pending.
		mComponentsHanlder.removeMessages(LOOP);
		Message msg = new Message(); 
        msg.arg1 = R.id.RF; 
        msg.what = LOOP; 
        applyRunTestPeriod();
        // Queued before init and turnOn, so the delay counts from the start of beginTest.
        mComponentsHanlder.sendMessageDelayed(msg, TestPeriod*1000); 
		init();
		turnOn();
		return false;
	}

	private void init() {
		IMEI 		 = null;
		// Cleared at each start; only the listener sets it again, so one in-service report during
		// the run is enough for a pass.
		mSuccessFlag = false;
		
		// Fetched once and kept; endTest uses it too, so endTest needs an earlier beginTest or
		// telephonyManager is still null.
		if(telephonyManager == null)
			telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(MobileNetworklistener,PhoneStateListener.LISTEN_SERVICE_STATE);
		}

	@Override
	public boolean endTest() {
		RuningLog.Logv(TAG, "RF endTest +++");
		// getDeviceId needs the phone-state permission and can return null; here the value is only
		// logged.
		IMEI = telephonyManager.getDeviceId();
		Log.i(TAG, "RF IMEI = "+IMEI);
		testDataStatistics(mContext.getString(R.string.rf_test_str_pass),
				mContext.getString(R.string.rf_test_str_fail));
		// init listens again at the next beginTest.
		telephonyManager.listen(MobileNetworklistener, PhoneStateListener.LISTEN_NONE);
		
		if(mSuccessFlag)
			Log.i(TAG, "RF SUCCESS");
		else
			Log.i(TAG, "RF FAIL");
		turnOff();
		RuningLog.Logv(TAG, "RF endTest ---");
		return false;
	}

	@Override
	public boolean turnOn() {
		RuningLog.Logv(TAG, "RF turnOn +++");
		RFControl(true);
		RuningLog.Logv(TAG, "RF turnOn ---");
		return false;
	}

	@Override
	public boolean turnOff() {
		RuningLog.Logv(TAG, "RF turnOff +++");
		RFControl(false);
		RuningLog.Logv(TAG, "RF turnOff ---");
		return false;
	}

	@Override
	public View getSectionView() {
		return null;
	}
	
	/**
	 * Maps RF_OPEN and RF_CLOSE onto turnOn and turnOff; the no-argument Handler binds to the
	 * Looper of the thread that creates this object.
	 */
	private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
			case RF_OPEN:
				turnOn();
				break;
            case RF_CLOSE:
            	turnOff();
            	break;
			default:
				break;
			}
    	}  		
    };
    
	
	// Toggles mobile data through the hidden setMobileDataEnabled method via reflection.
	private void RFControl(boolean enable) {
		try{
			ConnectivityManager conman = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			Class ConnectivityManagerClass = Class.forName(conman.getClass().getName());
			// setAccessible on the next line is what lets get read this private field.
			Field iConnectivityManagerField=ConnectivityManagerClass.getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			Object iConnectivityManagerObject = iConnectivityManagerField.get(conman);
			Class iConnectivityManagerClass = Class.forName(iConnectivityManagerObject.getClass().getName());
			// getDeclaredMethod searches only the runtime class itself, so a setMobileDataEnabled
			// declared on a superclass is not found and ends in NoSuchMethodException.
			Method setMobileDataEnabledMethod= iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled",Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);
			// The boolean is boxed into invoke's argument array and unboxed for the call.
			setMobileDataEnabledMethod.invoke(iConnectivityManagerObject,enable);
		}catch(ClassNotFoundException e){
			e.printStackTrace();
			// Toast.makeText needs a Looper on the calling thread, so RFControl must run on such a
			// thread.
			Toast.makeText(mContext,"The Device isn't support Context.CONNECTIVITY_SERVICE!!", Toast.LENGTH_LONG).show();
			RuningLog.Logv(TAG, "RF The Device isn't support Context.CONNECTIVITY_SERVICE!!");
		}catch(NoSuchFieldException e){
			e.printStackTrace();
			Toast.makeText(mContext,"The Device doesn't have ConnectivityManagerField!!", Toast.LENGTH_LONG).show();
			RuningLog.Logv(TAG, "RF The Device doesn't have ConnectivityManagerField!!");
		}catch(IllegalArgumentException e){
			e.printStackTrace();
			Toast.makeText(mContext,"The Device doesn't Access Mobile service!!", Toast.LENGTH_LONG).show();
			RuningLog.Logv(TAG, "RF The Device doesn't Access Mobile service!!");
		}catch(IllegalAccessException e){
			e.printStackTrace();
			Toast.makeText(mContext,"The Device has no Illegal to Access Mobile service!!", Toast.LENGTH_LONG).show();
			RuningLog.Logv(TAG, "RF The Device has no Illegal to Access Mobile service!!");
		}catch (NoSuchMethodException e){
			Toast.makeText(mContext,"The Device can't set MobileData Enabled!!", Toast.LENGTH_LONG).show();
			RuningLog.Logv(TAG, "RF The Device can't set MobileData Enabled!!");
			e.printStackTrace();
		}catch (InvocationTargetException e){
			Toast.makeText(mContext,"The Device's mobile netwok enable false!!", Toast.LENGTH_LONG).show();
			RuningLog.Logv(TAG, "RF The Device's mobile netwok enable false!!");
			e.printStackTrace();
		}
	}
	/**
	 * Only raises the flag; leaving service later in the run does not clear it.
	 */
	private final PhoneStateListener MobileNetworklistener = new PhoneStateListener() {
		@Override
		public void onServiceStateChanged(ServiceState _serviceState) {
			if (_serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
				mSuccessFlag = true;
			}
		}
	};

}
