/*
 * Runs a Wi-Fi run-in test as a component. beginTest registers for Wi-Fi broadcasts, switches the
 * radio on from a worker thread and schedules a LOOP message on the shared component handler after
 * TestPeriod seconds. receive turns broadcasts into mHandler messages. The scan-results case lists
 * the unique SSIDs, passes the test when any access point is found, picks a target network and
 * switches Wi-Fi off again. goNextState acts on a TestState: FINAL derives mSuccessFlag from
 * strVerdict, CONNECTING adds and enables an open network, and the calls post an UPDATE for
 * R.id.wifi.
 */
package com.tools.runin.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.model.view.WifiStatusView;
import com.tools.runin.util.ObjectPoolFactory;
import com.tools.runin.util.RuningLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * State fields such as mState are written both from the worker thread started in turnOn and from
 * handler and receiver callbacks.
 */
public class Wifi extends Components {
    private static final String TAG = "WiFi";

    /**
     * Codes for mHandler messages; turnOn posts DEVICE_NONE_MESSAGE and DEVICE_SCANNING_MESSAGE,
     * while receive posts DEVICE_RECEIVE_ENABLING_MESSAGE, DEVICE_SCAN_RESULTS_MESSAGE and
     * DEVICE_STATE_CHANGED_MESSAGE.
     */
    private static final int DEVICE_NONE_MESSAGE = 1;
    private static final int DEVICE_SCANNING_MESSAGE = 2;
    private static final int DEVICE_ENABLING_MESSAGE = 3;
    private static final int DEVICE_RECEIVE_ENABLING_MESSAGE = 4;
    private static final int DEVICE_SCAN_RESULTS_MESSAGE = 5;
    private static final int DEVICE_STATE_CHANGED_MESSAGE = 6;
    private static final int DEVICE_SUPPLICANT_STATE_CHANGED = 7;
    private static final int DEVICE_CONNECTING_STATE_CHANGED = 8;
    protected static final int DEVICE_SCAN_RESULTS_DELAY_MESSAGE = 11;
    
    private static final String ADHOC_CAPABILITY = "[IBSS]";
    private static final String ENTERPRISE_CAPABILITY = "-EAP-";

    private static final String WPA = "WPA";
    
    private static final String WPA2 = "WPA2";
    
    private static final String WEP = "WEP";

    /**
     * -1 means no network, which is also what addNetwork returns on failure; goNextState tests for
     * it after each call.
     */
    private int networkId = -1;
    
    /**
     * Set together with netInfo on each NETWORK_STATE_CHANGED broadcast before
     * DEVICE_STATE_CHANGED_MESSAGE is posted, because the handler reads these fields rather than
     * the intent.
     */
    private NetworkInfo.DetailedState detailedState;
    
    private NetworkInfo netInfo;

    /**
     * Last supplicant state seen by receive; the CONNECTING step of goNextState calls reconnect
     * when it is DISCONNECTED or SCANNING.
     */
    private SupplicantState mCurrentSupplicantState;

    /**
     * Holds the pass or fail resource string; empty means no verdict yet, and the FINAL branch of
     * goNextState counts empty as a failure. beginTest does not clear it.
     */
    private String strVerdict = "";
    
	private long mStartSearchTime;
	private long mEndSearchTime;
	
    /**
     * The access point address to connect to.
     */
    private String connectAPAddr = null;
    
    /**
     * SSID paired with connectAPAddr; goNextState quotes it for WifiConfiguration.SSID.
     */
    private String connectAPName = null;
    
    /**
     * The scan-results loop overwrites these for every non-null result, so they end up holding the
     * entry at index 0; the signal level is only logged, never compared.
     */
    private String bestSignalBSSID = null;
    
    private String bestSignalSSID = null;
    
    /**
     * Latest EXTRA_WIFI_STATE, or WIFI_STATE_UNKNOWN when the extra is missing.
     */
    private int wifiState;
    
    /**
     * Progress of one run; goNextState only does real work for CONNECTING and FINAL, while
     * INITIAL, ENABLING and SCANNING at most log before the UPDATE is posted.
     */
    public enum TestState {
        INITIAL, ENABLING, SCANNING, CONNECTING, FINAL
    }
  
    String message = "";
    
    private WifiManager mWifiManager;
    
    private WifiStatusView mWifiStatusView ;
   
    private TestState mState = TestState.INITIAL;
    
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructs this object, not on the worker thread from turnOn.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DEVICE_NONE_MESSAGE:
                	RuningLog.Logv("Fail to found Wifi DEVICE");
                	Log.i("RunIn Wifi", "Fail to found Wifi DEVICE");
                	// Fail verdict and FINAL; the fail count is raised separately by the worker
                	// thread in turnOn.
                	strVerdict = getContext().getString(R.string.wifi_str_fail);
                	Log.i("RunIn Wifi", "DEVICE_NONE_MESSAGE");
                    mState = TestState.FINAL;               
                    break;
                case DEVICE_SCANNING_MESSAGE:
                    RuningLog.Logv("Wifi DEVICE_START_SCANNING");
                    Log.i("RunIn Wifi", "DEVICE_SCANNING_MESSAGE");
                    mState = TestState.SCANNING;
                    break;
                case DEVICE_ENABLING_MESSAGE:
                	RuningLog.Logv("Wifi DEVICE_ENABLEING");
                	Log.i("RunIn Wifi", "DEVICE_ENABLING_MESSAGE");
                	Log.i("RunIn Wifi", "mWifiManager.setWifiEnabled(true)");
                    mWifiManager.setWifiEnabled(true);
                    mState = TestState.ENABLING;
                // No break precedes this label, so DEVICE_ENABLING_MESSAGE falls through here and
                // mState ends as SCANNING rather than ENABLING.
                case DEVICE_RECEIVE_ENABLING_MESSAGE:
                    RuningLog.Logv("Wifi DEVICE_ENABLEED");
                    Log.i("RunIn Wifi", "DEVICE_RECEIVE_ENABLING_MESSAGE");
                	mState = TestState.SCANNING;
                    break;
                case DEVICE_SCAN_RESULTS_MESSAGE:
                	Log.i("RunIn Wifi", "DEVICE_SCAN_RESULTS_MESSAGE");
                	mState = TestState.SCANNING;
                    RuningLog.Logv("Wifi DEVICE_SCAN_RESULTS");
                    Log.i("RunIn Wifi", "DEVICE_SCAN_RESULTS_MESSAGE--------");
                    // getScanResults may return null; the null checks below then skip both the
                    // SSID set and the pass verdict.
                    List<ScanResult> list = mWifiManager.getScanResults();
                    Iterator<String> iterator;
                    int counter;
                    // The set drops duplicate SSIDs, so a network name seen on several BSSIDs is
                    // listed once.
                    Set<String> set = new HashSet<String>();
                    if(list != null){
                    	Log.i("RunIn Wifi", "list.size() = " + list.size());
                    }else Log.i("RunIn Wifi", "list.size() = null ");
                    if(list != null){
                    	for (int i = 0; i < list.size(); i++) {
                        	set.add(list.get(i).SSID);
                        }
                    	
                    	// Zero or one result: one gives a pass verdict here, zero starts a fresh
                    	// scan and leaves the handler, so this case runs again on the next
                    	// SCAN_RESULTS_AVAILABLE broadcast with Wi-Fi still on.
                    	if(list.size() <= 1){
                    		mState = TestState.SCANNING;
                    		if(list.size() != 0){
                    			RuningLog.Logv("Wifi DEVICE_SCAN_RESULTS SUCCESS");
                        		strVerdict = getContext().getString(R.string.wifi_str_pass);
                    		}
                    		if(list.size() == 0){
                    			Log.i("RunIn Wifi", "re-scan------------ ");
                    			mState = TestState.SCANNING;
                    			mWifiManager.startScan();
                    			break;
                    		}
                    		Log.i("RunIn Wifi", "wifi pass mSuccessFlag= " + mSuccessFlag);
                    	
                    	}
                    }
                    // mState was set to SCANNING at the top of this case and nothing since changes
                    // it, so this block runs for every result list that did not trigger a re-scan.
                    if (mState == TestState.SCANNING) {
                    	if(list != null){
	                        ScanResult ap = null;
	                        String wifiStr = "\n\t" + getContext().getString(R.string.wifi_text_name);
	                        // Any non-empty result list counts as a pass; no connection is needed
	                        // for the verdict.
	                        if (list.size()>0) {
	                            RuningLog.Logv("Wifi DEVICE_SCAN_RESULTS SUCCESS");
	                            mSuccessFlag = true;
	                            Log.i("RunIn Wifi", "Success11111111!!!!!!!!!!!!!!!!!!!!!!!!!!");
	                            strVerdict = getContext().getString(R.string.wifi_str_pass);
	                        }
	                        // counter bounds the iterator to set.size() entries; with SSIDs A, B,
	                        // A the text gets two lines, A and B, in hash-set order.
	                        iterator = set.iterator();
	                        for (counter = 0; counter < set.size(); counter++) {
	                            wifiStr += "\n\t" + iterator.next();
	                        }
	                        mWifiStatusView.wifiDeviceList(wifiStr);
	                        
	                        
	
	                        // Walking from the end and overwriting each time leaves the fields
	                        // holding list.get(0); with three results the loop visits indices 2,
	                        // 1, 0.
	                        for (int i = list.size() - 1; i >= 0; i--) {
	                            ap = list.get(i);
	                            RuningLog.Loge("Wifi DEVICE_SCAN_RESULTS");
	                            if (ap != null) {
	                            	RuningLog.Logv("WIFI", "SSID= " + ap.SSID+", level = "+ap.level);
	                            	bestSignalBSSID = ap.BSSID;
	                            	bestSignalSSID = ap.SSID;
	                            }
	                        }
	                        if (bestSignalBSSID != null) {
	                        	RuningLog.Logv("WIFI", "bestSignalBSSID="+bestSignalBSSID+", bestSignalSSID="+bestSignalSSID);
	                        	connectAPAddr = bestSignalBSSID;
	                        	connectAPName = bestSignalSSID;
	                        	mState = TestState.FINAL;
	                        }
                    	}
                        // connectAPAddr is not reset by beginTest, so a value from an earlier run
                        // keeps this from firing when the current list is null.
                        if (connectAPAddr == null) {
                        	mState = TestState.FINAL;
                        }
                        // With mState FINAL this makes goNextState turn strVerdict into
                        // mSuccessFlag and post UPDATE; Wi-Fi is then switched off after each
                        // processed result list.
                        goNextState(mState);
                        Log.i("RunIn Wifi", "mWifiManager.setWifiEnabled(false)------------");
                        mWifiManager.setWifiEnabled(false);
                    }
                	
                    break;
                    
                case DEVICE_STATE_CHANGED_MESSAGE:
                    Log.i("RunIn Wifi", "DEVICE_STATE_CHANGED_MESSAGE");
                    // Acts only while CONNECTING; a FAILED detailed state or a connected netInfo
                    // both end the run in FINAL with a status text in message.
                    if (mState == TestState.CONNECTING) {
                        message = "";
                        if (detailedState.equals(NetworkInfo.DetailedState.FAILED)) {
                        	message = getContext().getString(R.string.wifi_str_connecting)
                        				+ connectAPAddr
                        				+ getContext().getString(R.string.wifi_str_doing)
                        				+ getContext().getString(R.string.wifi_str_fail);
                            strVerdict = getContext().getString(R.string.wifi_str_pass);
                            mState = TestState.FINAL;
                            break;
                        }
                        if ( netInfo.isConnected() ) {
                            message = getContext().getString(R.string.wifi_str_connecting)
                            		+ connectAPAddr
                            		+ getContext().getString(R.string.wifi_str_doing)
                            		+ getContext().getString(R.string.wifi_str_connected);
                            
                            strVerdict = getContext().getString(R.string.wifi_str_pass);
                            mState = TestState.FINAL;
                        }
                    }
                    break;
                    
                // Only logged; this case schedules no further work.
                case DEVICE_SCAN_RESULTS_DELAY_MESSAGE:
                    Log.i("RunIn Wifi", "DEVICE_SCAN_RESULTS_DELAY_MESSAGE");
                    break;
            }
        }
    };
    
    /**
     * Forwards to receive so the broadcast logic can use this object's fields; turnOff sets this
     * field to null after unregistering.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            receive(context,intent);
        }
    };

    /**
     * Constructor function.
     */
     public Wifi(){
    	 // Default run length in seconds; beginTest multiplies it by 1000 for the LOOP delay, so
    	 // 120 gives 120000 ms unless applyRunTestPeriod changes it.
    	 this.TestPeriod = 120;
     }
   
    public int getComponentsType() {
        return 0;
    }

    /**
     * Resets the run and starts it; the WifiManager is fetched before turnOn because its worker
     * thread reports DEVICE_NONE_MESSAGE when it is null. Returns false.
     */
    public boolean beginTest() {
    	Log.i("RunIn Wifi", "beginTest()+");
    	if (mWifiStatusView == null) {
			mWifiStatusView = new WifiStatusView(getContext());
		}
        mSuccessFlag = false;
        mState = TestState.INITIAL;
        mWifiManager = ObjectPoolFactory.newWifiManagerInstance(getContext());
        // This goes to mComponentsHanlder, not mHandler, as a view refresh. Removing first keeps
        // one pending copy.
        mComponentsHanlder.removeMessages(UPDATE);
        Message updateMsg = new Message();
        updateMsg.arg1 = R.id.wifi;
        updateMsg.what = UPDATE;
        mComponentsHanlder.sendMessage(updateMsg);

        mStartSearchTime = System.currentTimeMillis();
        turnOn();
        // Removing any pending LOOP first keeps a restarted test from leaving an earlier timer
        // queued.
        mComponentsHanlder.removeMessages(LOOP);
        Message loopMsg = new Message();
        loopMsg.arg1 = R.id.wifi;
        loopMsg.what = LOOP;
        
        
        // Runs before the delay is computed, so any period it sets takes effect for this run.
        applyRunTestPeriod();
        mComponentsHanlder.sendMessageDelayed(loopMsg, TestPeriod*1000);
        Log.i("RunIn Wifi", "beginTest()-");
        return false;
    }
    
    /**
     * Switches Wi-Fi off only if it is on, passes the pass and fail label strings to
     * testDataStatistics and unregisters the receiver; returns false.
     */
    public boolean endTest() {
    	Log.i("RunIn Wifi", "endTest()+");
    	if (mWifiManager.isWifiEnabled()) {
    		Log.i("RunIn Wifi", "mWifiManager.setWifiEnabled(false)");
    		mWifiManager.setWifiEnabled(false);
    	}
    	testDataStatistics(mContext.getString(R.string.wifi_test_str_pass), mContext.getString(R.string.wifi_test_str_fail));
        if(mBroadcastReceiver != null){
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example on a second endTest call; that case is only logged.
            try {
                getContext().unregisterReceiver(mBroadcastReceiver);
            }catch (IllegalArgumentException e) {
                RuningLog.Loge("wifi unregisterReceiver fail");
            }
        }	
    	Log.i("RunIn Wifi", "endTest()-");
        return false;
    }
    
    /**
     * Runs on the main thread, where broadcasts for this registerReceiver call arrive, and turns
     * each action into mHandler messages or direct field updates.
     */
    private void receive(Context context, Intent intent){
        String action = intent.getAction();
        RuningLog.Logv(TAG, action);
        if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            RuningLog.Logv("WIFI_STATE_CHANGED_ACTION");
            wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            Log.i("RunIn Wifi", "recevice()wifiState="+wifiState);
            // Only the ENABLED state starts a scan; the DISABLED broadcast that follows the
            // handler switching Wi-Fi off just reaches the UPDATE below.
            if(wifiState == WifiManager.WIFI_STATE_ENABLED){
                RuningLog.Logv("WIFI_STATE_ENABLED");
                Log.i("RunIn Wifi", "WIFI_STATE_ENABLED -----"+"recevice()");
                Log.i("RunIn Wifi", "alex add startScan-----");
                mWifiManager.startScan();
                Log.i("RunIn Wifi", "recevice() WIFI_STATE_ENABLED");
                // Remove-then-send keeps one pending copy; pending scan-result messages are
                // dropped because a new scan has just started.
                mHandler.removeMessages(DEVICE_RECEIVE_ENABLING_MESSAGE);
                mHandler.sendEmptyMessage(DEVICE_RECEIVE_ENABLING_MESSAGE);
                mHandler.removeMessages(DEVICE_SCAN_RESULTS_MESSAGE);
            }
        }
        else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
        	Log.i("RunIn Wifi", "SCAN_RESULTS_AVAILABLE_ACTION");
            // No removeMessages here, so each SCAN_RESULTS_AVAILABLE broadcast queues its own
            // message and each one is processed.
            Message scanResultsMsg = new Message();
            Log.i("RunIn Wifi", "send message");
            scanResultsMsg.what = DEVICE_SCAN_RESULTS_MESSAGE;
            mHandler.sendMessage(scanResultsMsg);
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            RuningLog.Logv("NETWORK_STATE_CHANGED_ACTION");
            Log.i("RunIn Wifi", "NETWORK_STATE_CHANGED_ACTION-----"+"recevice()");
            // netInfo and detailedState are stored before the message is posted, since the handler
            // reads these fields.
            netInfo = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            detailedState = netInfo.getDetailedState();
            mHandler.removeMessages(DEVICE_STATE_CHANGED_MESSAGE);
            mHandler.sendEmptyMessage(DEVICE_STATE_CHANGED_MESSAGE);
            // Called directly here as well as through the message; for states other than
            // CONNECTING and FINAL it only posts UPDATE.
            goNextState(mState);      
        } else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            RuningLog.Logv("WifiManager.SUPPLICANT_STATE_CHANGED_ACTION");
            Log.i("RunIn Wifi", "SUPPLICANT_STATE_CHANGED_ACTION-----"+"recevice()");
            SupplicantState supState = intent
                    .getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            mCurrentSupplicantState = supState;
            // Only while CONNECTING does a DISCONNECTED or SCANNING supplicant state prompt a
            // reconnect.
            if (mState == TestState.CONNECTING) {
                if (supState == SupplicantState.DISCONNECTED
                        || supState == SupplicantState.SCANNING) {
                    mWifiManager.reconnect();
                }
            }
        }
        
        // Every broadcast, whatever its action, reposts UPDATE to mComponentsHanlder.
        // This includes SUPPLICANT_CONNECTION_CHANGE_ACTION, which has no branch of its own.
        RuningLog.Logv("Wifi Change From Receive");
        mComponentsHanlder.removeMessages(UPDATE);
        Message msgReceive = new Message();
        msgReceive.arg1 = R.id.wifi;
        msgReceive.what = UPDATE;
        mComponentsHanlder.sendMessage(msgReceive);
    }

    /**
     * Clears message, does the work for the given state and ends by posting UPDATE, except for the
     * two early returns in the CONNECTING branch.
     */
    public void goNextState(TestState state) {
        message = "";
        if (state == TestState.SCANNING) {
            RuningLog.Logv("Start Scanning ..................");
        } else if (state == TestState.CONNECTING) {
            List<WifiConfiguration> configuredNetworks;
            // Any exception from getConfiguredNetworks aborts the step without changing mState or
            // posting UPDATE.
            try {
                configuredNetworks = mWifiManager
                        .getConfiguredNetworks();
            } catch (Exception e) {
                return;
            }
            List<WifiConfiguration> wifiConfigs = configuredNetworks;
            WifiConfiguration config = new WifiConfiguration();
            message = getContext().getString(R.string.wifi_str_connecting)
            			+ connectAPAddr
            			+ getContext().getString(R.string.wifi_str_doing);
            
            // Starts at 100 and moves to one above any higher existing priority; with existing
            // priorities 120 and 150 in either order it ends at 151, and with none above 100 it
            // stays 100.
            config.priority = 100;
            for (int i = wifiConfigs.size() - 1; i >= 0; i--) {
                WifiConfiguration existingConfig = wifiConfigs.get(i);
                if (existingConfig.priority > config.priority) {
                    config.priority = 1 + existingConfig.priority;
                }
            }

            config.BSSID = connectAPAddr;
            config.SSID = convertToQuotedString(connectAPName);
            config.allowedAuthAlgorithms.clear();
            config.allowedGroupCiphers.clear();
            config.allowedKeyManagement.clear();
            config.allowedPairwiseCiphers.clear();
            config.allowedProtocols.clear();
            // Key management NONE with every other set cleared describes an open network, so no
            // passphrase is set.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            
            if (mWifiManager == null) {
    			mWifiManager = (WifiManager) getContext().getSystemService(
    					Context.WIFI_SERVICE);
    		}
            networkId = mWifiManager.addNetwork(config);
            // The || short-circuits, so saveConfiguration is skipped when addNetwork returned -1.
            if (networkId == -1
                    || mWifiManager.saveConfiguration() == false) {
            	message = getContext().getString(R.string.wifi_str_connecting)
				+ connectAPAddr
				+ getContext().getString(R.string.wifi_str_doing)
				+ getContext().getString(R.string.wifi_str_not_connected);
            	
                // The nested FINAL call updates mSuccessFlag and posts UPDATE; no return follows,
                // so the steps below still run.
                mState = TestState.FINAL;
                goNextState(mState);
            }
            // enableNetwork with false enables this network without disabling the others.
            if (networkId == -1
                    || mWifiManager.enableNetwork(networkId, false) == false) {
            	message = getContext().getString(R.string.wifi_str_connecting)
            				+ connectAPAddr
            				+ getContext().getString(R.string.wifi_str_doing)
            				+ getContext().getString(R.string.wifi_str_not_connected);
                mState = TestState.FINAL;
                goNextState(mState);
            }

            // Re-reads the list and takes networkId from the matching BSSID with the highest
            // index, since the loop runs backward and stops at the first hit; with no match
            // networkId keeps addNetwork's value.
            wifiConfigs = mWifiManager
                    .getConfiguredNetworks();
            if (wifiConfigs == null) {
                return;
            }
            for (int i = wifiConfigs.size() - 1; i >= 0; i--) {
                WifiConfiguration wifiConfig = wifiConfigs.get(i);
                if (wifiConfig.BSSID != null
                        && wifiConfig.BSSID.equals(connectAPAddr)) {
                    networkId = wifiConfig.networkId;
                    break;
                }
            }

            // enableNetwork with true also disables the other configured networks; a failure here
            // is the only place in this branch that sets a fail verdict.
            if (networkId == -1
                    || mWifiManager.enableNetwork(networkId, true) == false) {
                message = getContext().getString(R.string.wifi_str_connecting)
                			+ connectAPAddr
                			+ getContext().getString(R.string.wifi_str_doing)
                			+ getContext().getString(R.string.wifi_str_not_connected);
                Log.i("RunIn Wifi", "wifi_str_not_connected ");
                strVerdict = getContext().getString(R.string.wifi_str_fail);
                mState = TestState.FINAL;
                goNextState(mState);
            }

            // Uses the last supplicant state seen by receive to decide whether to call reconnect.
            if (mCurrentSupplicantState == SupplicantState.DISCONNECTED
                    || mCurrentSupplicantState == SupplicantState.SCANNING) {
                mWifiManager.reconnect();
            }

        } else if (state == TestState.FINAL) {
            // A verdict equal to wifi_str_fail or still empty gives false; any other value, such
            // as wifi_str_pass, gives true.
            if (strVerdict.equals(getContext().getString(R.string.wifi_str_fail)) || strVerdict.equals("")){
            	mSuccessFlag = false;
            	Log.i("RunIn Wifi", "false XXXXXXXXXXX");
            }
            else{
            	mSuccessFlag = true;
            	Log.i("RunIn Wifi", "true 000000000");
            }
        }
        	
        
        // This tail runs for every state, nested calls included. Removing first keeps at most one
        // UPDATE pending.
        RuningLog.Logv("Wifi Change From WIFI State Change");
        mComponentsHanlder.removeMessages(UPDATE);
        Message updateMsg = new Message();
        updateMsg.arg1 = R.id.wifi;
        updateMsg.what = UPDATE;
        mComponentsHanlder.sendMessage(updateMsg);
    }
    
    /**
     * Returns the string surrounded by quotes unless it is empty or already quoted.
     */
    public static String convertToQuotedString(String string) {
        // TextUtils.isEmpty is true for null as well as for an empty string, so null input also
        // returns an empty string.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        final int lastPos = string.length() - 1;
        // A single double-quote character counts as already quoted, because its first and last
        // characters are the same.
        if (lastPos < 0 || (string.charAt(0) == '"' && string.charAt(lastPos) == '"')) {
            return string;
        }
        // Example: MyNet becomes "MyNet" with the quotes added.
        return "\"" + string + "\"";
    }
    
    /**
     * Registers the receiver for five Wi-Fi actions before enabling Wi-Fi, so the ENABLED
     * broadcast caused by setWifiEnabled is received; returns false without waiting for the worker
     * thread.
     */
    public boolean turnOn() {
    	Log.i("RunIn Wifi", "turnOn()+");
    	 IntentFilter filter = new IntentFilter();
         filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
         filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
         filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
         filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
         filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
         getContext().registerReceiver(mBroadcastReceiver, filter);
    	// Switch on Wi-Fi
        Thread t = new Thread() {
            public void run() {
                if (mWifiManager == null) {
                    RuningLog.Logv(TAG, "Skipping test - this device does not have Wi-Fi.");
                    mHandler.removeMessages(DEVICE_NONE_MESSAGE);
                    mHandler.sendEmptyMessage(DEVICE_NONE_MESSAGE);
                    // A missing WifiManager adds one to the fail count on top of the fail verdict
                    // set by the handler.
                    setFailCount(getFailCount() + 1);
                }else{
                    mState = TestState.ENABLING;
                    // Both branches post DEVICE_SCANNING_MESSAGE; only the else branch switches
                    // Wi-Fi on, and the scan itself is started by receive when the ENABLED state
                    // arrives.
                    if ( mWifiManager.isWifiEnabled() ) {
                    	Log.i("RunIn Wifi", "mWifiManager.isWifiEnabled");
                    	Log.i("Wifi", "mWifiManager.isWifiEnabled");
                        mHandler.removeMessages(DEVICE_SCANNING_MESSAGE);
                        mHandler.sendEmptyMessage(DEVICE_SCANNING_MESSAGE);
                        // goNextState reads mState at call time, ENABLING unless a callback has
                        // changed it already; for ENABLING it only posts UPDATE.
                        goNextState(mState);
                    }
                    else {
                    	Log.i("Wifi", "mWifiManager.is WifiEnabledss");
                    	Log.i("RunIn Wifi", "mWifiManager.isWifiEnabled == false");
                    	Log.i("RunIn Wifi", "mWifiManager.setWifiEnabled(true)");
                        mWifiManager.setWifiEnabled(true);
                        mHandler.removeMessages(DEVICE_SCANNING_MESSAGE);
                        mHandler.sendEmptyMessage(DEVICE_SCANNING_MESSAGE);
                        goNextState(mState);
                    }
                }
            }
        };
        t.start();
        Log.i("RunIn Wifi", "turnOn()-");
        return false;
    }
    
    /**
     * Switches Wi-Fi off and unregisters; clearing mBroadcastReceiver afterwards makes later
     * endTest calls skip their unregister, and an IllegalArgumentException for an unregistered
     * receiver is ignored.
     */
    public boolean turnOff() {
    	Log.i("RunIn Wifi", "turnOff()+");
    	Log.i("RunIn Wifi", "mWifiManager.setWifiEnabled(false)");
        mWifiManager.setWifiEnabled(false);
        if(mBroadcastReceiver != null){
            try {
                getContext().unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }catch (IllegalArgumentException e) {
            }
        }
        Log.i("RunIn Wifi", "turnOff()-");
        return false;
    }
    
    /**
     * Null until the first beginTest creates the status view.
     */
    public View getTotalView() {
        return mWifiStatusView;
    }

    public View getSectionView() {
        return null;
    }
}
