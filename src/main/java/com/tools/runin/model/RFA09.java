/*
 * Checks a modem driven by shell commands. On the first beginTest a StopRilThread runs "stop
 * ril-daemon", and each turnOn or turnOff starts a ModemComendThread that waits for that stop to
 * finish, then runs "wankit start_modem" or "wankit stop_modem". RFControl joins the previous
 * command thread before starting the next, so commands run one after another while the caller
 * blocks. endTest also sets mSuccessFlag when a ttyUSB node exists under /dev and a device ID is
 * readable, reports through testDataStatistics, then stops the modem. The threads share state only
 * through the three volatile flags.
 */
package com.tools.runin.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.RuningLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;

public class RFA09 extends Components{
	
	public static final int RF_OPEN = 1;
	public static final int RF_CLOSE = 2;
	private static final String TAG = "RFA09";
	private String WANPath = "/dev/ttyUSB*";
	public boolean RF_TEST;
	private String IMEI;
	private Thread StopRilThread;
	private Thread ModemComendThread;
	/**
	 * Cleared when StopRilThread ends; ModemComendThread polls it once a second, so no modem
	 * command runs before the RIL stop is done.
	 */
	private volatile boolean FirstRun = true;
	/**
	 * Direction for the next command thread: true starts the modem, false stops it.
	 */
	private volatile boolean ModemOnOff = true;
	/**
	 * True while a command thread runs; RFControl starts no new thread while it is set.
	 */
	private volatile boolean ModemProcessing = false;
	private TelephonyManager telephonyManager ;
	private File devDir = new File("/dev/");
	
	public RFA09() {
		super();
		TestPeriod = 200;
	}
	
	public RFA09(Context context) {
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
		mComponentsHanlder.removeMessages(LOOP);
		Message msg = new Message(); 
        msg.arg1 = R.id.RFA09; 
        msg.what = LOOP; 
        applyRunTestPeriod();
        mComponentsHanlder.sendMessageDelayed(msg, TestPeriod*1000); 
		init();
		turnOn();
		return false;
	}

	private void init() {
		IMEI 		 = null;
		mSuccessFlag = false;
		
		// Fetched again on every run, unlike the cached manager in RF.
		telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(MobileNetworklistener,PhoneStateListener.LISTEN_SERVICE_STATE);
		
		// FirstRun turns false only when the first StopRilThread ends, so a beginTest before then
		// starts a second one.
		if(FirstRun){
			StopRilThread = new StopRilThread();
			StopRilThread.start();
		}
		// Left unstarted, so the first join in RFControl returns at once instead of failing on
		// null.
		if(ModemComendThread == null)
			ModemComendThread = new ModemComendThread();
	}

	@Override
	public boolean endTest() {
		RuningLog.Logv(TAG, "RFA09 endTest +++");
		
		RF_TEST = hasTtyUsbNode();
		RuningLog.Logv(TAG, "RFA09 endTest "+RF_TEST);
		IMEI = telephonyManager.getDeviceId();
		Log.i(TAG, "RF IMEI = "+IMEI);
		
		// Can only raise the flag: if the listener already set it, a missing node or a null IMEI
		// still counts as a pass.
		if((IMEI!=null)&&RF_TEST){
			mSuccessFlag = true;
		}
		testDataStatistics(mContext.getString(R.string.rfa09_test_str_pass),
				mContext.getString(R.string.rfa09_test_str_fail));
		// init listens again at the next beginTest.
		telephonyManager.listen(MobileNetworklistener, PhoneStateListener.LISTEN_NONE);
		
		if(mSuccessFlag)
			Log.i(TAG, "RFA09 SUCCESS");
		else
			Log.i(TAG, "RFA09 FAIL");
		turnOff();
		RuningLog.Logv(TAG, "RFA09 endTest ---");
		return false;
	}

	// Checks whether any ttyUSB device node exists under /dev.
	private boolean hasTtyUsbNode() {
				// File.list returns null when /dev cannot be listed, which counts here as no node.
				String[] namelist = devDir.list(fileNameFilter);
				
				if(namelist != null && namelist.length > 0)
					return true;
				else
					return false;
	}

	@Override
	public boolean turnOn() {
		RuningLog.Logv(TAG, "RFA09 turnOn +++");
		RFControl(true);
		RuningLog.Logv(TAG, "RFA09 turnOn ---");
		return false;
	}

	@Override
	public boolean turnOff() {
		RuningLog.Logv(TAG, "RFA09 turnOff +++");
		RFControl(false);
		RuningLog.Logv(TAG, "RFA09 turnOff ---");
		return false;
	}

	@Override
	public View getSectionView() {
		return null;
	}
	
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
    
	
	private void RFControl(boolean enable) {
		// Waits for the previous command's thread, so that every request reaches the modem in
		// turn and each thread reads the direction of its own request.
		try {
			// turnOff in endTest, for example, waits here until a start_modem still running has
			// finished; an interrupt is swallowed and the call goes on without waiting.
			ModemComendThread.join();
		} catch (InterruptedException e) {
		}
		ModemOnOff = enable;
		
		if(ModemProcessing != true){
			ModemComendThread = new ModemComendThread();
			ModemComendThread.start();
		}
	}
	private final PhoneStateListener MobileNetworklistener = new PhoneStateListener() {
		@Override
		public void onServiceStateChanged(ServiceState _serviceState) {
			if (_serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
				mSuccessFlag = true;
			}
		}
	};
	// Stops the RIL daemon once and then releases the modem command thread.
	class StopRilThread extends Thread{
		 @Override
		 public void run() {
			 Process StopRil = null;
			 BufferedReader reader = null;
			 String returnString = null;
			 try {
				// Runtime.exec splits the string into arguments and runs it directly, without a
				// shell.
				StopRil = Runtime.getRuntime().exec("stop ril-daemon");
				reader = new BufferedReader(new InputStreamReader(StopRil.getInputStream()));
				// Reads until the first non-empty line or end of output, e.g. output "", "", "OK"
				// reads three lines and stops; anything after is dropped when the process is
				// destroyed.
				do {
						returnString = reader.readLine();
				} while (returnString != null && returnString.contentEquals(""));
			} catch (IOException e) {
				Log.e(TAG, "error in getting first line of top");
				e.printStackTrace();
			} finally {
				// Both stay null when the command could not be started.
				try {
					if (reader != null) reader.close();
					if (StopRil != null) StopRil.destroy();
				} catch (IOException e) {
					Log.e(TAG, "error in closing and destroying ril-daemon");
					e.printStackTrace();
				}
			}
			// Outside the try, so the flag drops even when exec throws IOException; otherwise
			// ModemComendThread would poll forever.
			FirstRun = false;
		 }
	}
	
	// Waits for the RIL daemon to be stopped, then starts or stops the modem.
	class ModemComendThread extends Thread{
		 @Override
		 public void run() {
			 Process process = null;
			 BufferedReader reader = null;
			 String returnString = null;
			 ModemProcessing = true;
			 // Polls once a second; an interrupt is only logged and polling continues.
			 while(FirstRun){
				 try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			 }
			 // The direction of the RFControl call that started this thread; the next call waits
			 // for this thread before it sets another.
			 if(ModemOnOff){
				 try {
					process = Runtime.getRuntime().exec("wankit start_modem");
					reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					do {
							returnString = reader.readLine();
					} while (returnString != null && returnString.contentEquals(""));
				} catch (IOException e) {
					Log.e(TAG, "error in getting first line of start_modem");
					e.printStackTrace();
				} finally {
					try {
						if (reader != null) reader.close();
						if (process != null) process.destroy();
					} catch (IOException e) {
						Log.e(TAG, "error in closing and destroying start_modem process");
						e.printStackTrace();
					}
				}
			 }else{
				 try {
						process = Runtime.getRuntime().exec("wankit stop_modem");
						reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
						do {
								returnString = reader.readLine();
						} while (returnString != null && returnString.contentEquals(""));
					} catch (IOException e) {
						Log.e(TAG, "error in getting first line of wankit stop_modem");
						e.printStackTrace();
					} finally {
						try {
							if (reader != null) reader.close();
							if (process != null) process.destroy();
						} catch (IOException e) {
							Log.e(TAG, "error in closing and destroying wankit stop_modem process");
							e.printStackTrace();
						}
					}
			 }
			// Skipped only if an unchecked exception escapes run; the flag then stays true and
			// RFControl starts no more command threads.
			ModemProcessing = false;
		 }
	}
	
	FilenameFilter fileNameFilter = new FilenameFilter() {

		@Override
		public boolean accept(File dir, String filename) {
			// Substring match, so names such as ttyUSB0 or ttyUSB12 are accepted.
			if(filename.contains("ttyUSB"))
				return true;
			return false;
		}
	};
}
