/*
 * Runs a timed run-in session over the hardware test items named in the launching intent, then
 * writes a pass/fail summary log and may run a charge-to-threshold phase. onCreate reads the
 * items, periods and duration, and may first reboot the device for a reboot test. It then builds
 * each item from ComponentsFactory into componentMap, keyed by view id, and starts them. A
 * TestTimmer thread counts down, posts UPDATE_RUNIN_TIME to mHandler, appends chart rows and
 * finally sends ALL_TEST_FINISH, while timers rotate camera, video, sensor and fm items through
 * further mHandler messages. keepRunning gates the background threads, and hour/minute/second hold
 * the countdown shared by these paths.
 */
package com.tools.runin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tools.runin.model.Battery;
import com.tools.runin.model.CPU;
import com.tools.runin.model.Cameras;
import com.tools.runin.model.FM;
import com.tools.runin.model.GeneralCPU;
import com.tools.runin.model.RFTPPowerMax;
import com.tools.runin.model.TP;
import com.tools.runin.model.TemperatureSensor;
import com.tools.runin.model.Video;
import com.tools.runin.model.factory.Components;
import com.tools.runin.model.factory.ComponentsFactory;
import com.tools.runin.model.factory.ModelListener;
import com.tools.runin.util.ChargingSet;
import com.tools.runin.util.CommandSet;
import com.tools.runin.util.Const;
import com.tools.runin.util.DateUtil;
import com.tools.runin.util.FileUtil;
import com.tools.runin.util.MarkPowerKey;
import com.tools.runin.util.RuningLog;
import com.tools.runin.util.SharePreferenceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements View.OnClickListener,ModelListener{
	
	/**
	 * Flags for displayTimer. CHARGING_FLAG makes reaching zero set chargingSuccess; any other
	 * value, such as RUN_FLAG, queues ALL_TEST_FINISH instead.
	 */
	private static final int CHARGING_FLAG=0;
	private static final int RUN_FLAG=1;
	/**
	 * Message codes handled by mHandler on the UI thread. Timer tasks and background threads post
	 * these instead of touching views themselves.
	 */
	private static final int UPDATE_CHARGE_TIME=102;
	protected static final int UPDATE_RUNIN_TIME = 103;
	private static final int ALL_TEST_FINISH=101;
	private static final int CLEAN_VIEW = 104;
	protected static final int CAMERA_VIDEO_LOOP_MESSAGE = 105;
	protected static final int CAMERA_SENSOR_LOOP_MESSAGE = 106;
	private static final int CAMERA_OPEN_DELAY_MESSAGE=107;
	private static final int VIDEO_LOOP_MESSAGE=108;
	private static final int VIDEO_OPEN_DELAY_MESSAGE=109;
	
	/**
	 * Set in the constructor, so getInstance returns the most recently constructed activity, or
	 * null before any exists.
	 */
	private static MainActivity Main_instance;
	public static MainActivity getInstance() { return Main_instance; }
	/**
	 * Prefix written before the successes/runs pair on each LOOP_RESULT line of the summary log.
	 */
	public static final String mLogIndexString = ">>:";
	private IntentFilter mIntentFilter;
	/**
	 * Preference keys under which warm_boot saves the run settings into setting_property_file
	 * before asking for a reboot.
	 */
	public static final String KEY_RUN_IN_TIME = "run_in_time_key";
	public static final String KEY_RUN_IN_MINUTE = "run_in_minute_key";
	public static final String KEY_CHARGER_TIME = "charger_time_key";
	public static final String KEY_CHARGER_THRESHOLD = "charger_threshold_key";
	public static final String KEY_ENABLE_ITEMS = "enable_items_key";
	public static final String KEY_ENABLE_ITEMS_ID = "enable_items_id_key";
	public static final String KEY_ITEMS_PERIOD_ID = "items_period_id_key";
	public static final String KEY_SENSOR_CAMERA_OPEN = "sensor_camera_open_key";
	/**
	 * Raw config text for the chart-row interval; initVariable parses it into
	 * Int_RecordSensorRate.
	 */
	private String RecordSensorRate;
	
	private final String TAG = "MainActivity";
	
	//Video
	private Video video;
	/**
	 * True once openVideo has started the video. cameraVideoLoop then restarts it with
	 * video.beginTest instead of calling openVideo again; onStop resets it.
	 */
	private boolean mVideoOpen;
	/**
	 * FIFO of component ids queued by notifyLoop and drained by TestLoopThread. AccessTestIDList
	 * keeps at most 300 waiting and drops further pushes.
	 */
	private LinkedList<Integer> TestsLoopList = new LinkedList<Integer>();
	/**
	 * Defaults, replaced by non-zero entries from TestsPeriod. The video period sets the interval
	 * in seconds of both openVideoTest and openLoopTest, the camera period is handed to the camera
	 * component, and int_RebootPeriod is passed to Sleep as milliseconds.
	 */
	public int int_videoPeriod =120;
	public int int_cameraPeriod =120;
	public int int_RebootPeriod =10;
	/**
	 * Shared by the video and camera loop TimerTasks. The first tick only sets it, so the first
	 * loop message comes one period after scheduling; onStop clears it.
	 */
	protected boolean first;
	
	/**
	 * Maps the item names found in mEnabletestItems to their view ids; writeEndLog uses it to
	 * reach each item's component in componentMap.
	 */
	private Map<String, Integer> idMap = new HashMap<String, Integer>();
	
	private FM fm;
	
	/**
	 * onExecRunIn does the item setup only while this is true and clears it, so the setup happens
	 * once per activity instance.
	 */
	private boolean mFirst=true;
	private List<Integer> mEnableItemId = new ArrayList<Integer>();
	/**
	 * Flat list of pairs from the intent, a view id followed by its period. Lookups take
	 * indexOf(id) and read the next element, e.g. [video id, 60] gives a video period of 60.
	 */
	private List<Integer> TestsPeriod = new ArrayList<Integer>();
	private LinearLayout mCameraInfoLinearLayout;
	private LinearLayout mVideoInfoLinearLayout;
	/**
	 * Run length from the intent: minutes when non-zero, otherwise hours taken from mRunInTime.
	 * initVariable turns it into the countdown fields.
	 */
	private int mRunInMinute;
	private int mRunInTime;
	private int mChargerTime;
	/**
	 * Countdown fields. initVariable sets them for the run and openChargerTimerTask resets them
	 * for charging; displayTimer decrements them and TestTimmer reads them once to size its run.
	 */
	private int minute;
	private int second;
	private int hour;
	private PowerManager.WakeLock wl=null;
	public static int CameraViewID;
	private PowerManager pm=null;
	
	/**
	 * Maps item view ids to their on-screen info areas. Only the ids filled in by
	 * initLinearLayoutMap have one.
	 */
	private Map<Integer,LinearLayout> mLinearLayoutMap = new HashMap<Integer,LinearLayout>();
	private TextView mFinishTextView;
	/**
	 * Names of items whose success rate fell below the standard at run end, filled by
	 * writeEndComponent and read by the pass/fail displays. releaseMap sets it to null.
	 */
	private Map<String, Components> mFailMap = new HashMap<String, Components>();
	private TextView mChargeTextView;
	private TextView mRunTimerTextView;
	private GLSurfaceView mGlSurfaceView;
	private ComponentsFactory factory;
	/**
	 * Loop condition of TestTimmer and TopThread. onExecRunIn sets it; cancelTimer, onDestroy or
	 * the end of TestTimmer's own loop clear it.
	 */
	private boolean keepRunning=false;
	private int mChargerThreshold;
	private boolean mEnable3D=false;
	/**
	 * Battery percentage computed by mChargerReceiver from the level and scale extras. It is read
	 * by the charge display, the chart rows and the finish checks.
	 */
	private int level;
	private int scale = 0;
	private int status = 0;
	protected CPU mCPU;
	private int mCPUCount;
	/**
	 * Component for each enabled item, keyed by its view id. Filled by initTestComponentMap and
	 * onLoadComponentView, cleared and nulled by releaseMap.
	 */
	private Map<Integer,Components> componentMap = new HashMap<Integer,Components>();
	/**
	 * Set by ALL_TEST_FINISH and by the exit dialog. It stops countdown text updates, background
	 * recoloring and camera/video restarts, and makes writeEndComponent record failures.
	 */
	private boolean mRunEnd=false;
	private Timer mChargeTimer;
	private TimerTask mChargeTask;
	private Timer mTimer;
	private TimerTask mTask;
	private Timer mCPUTimer;
	private TimerTask mCPUTask;
	/**
	 * Tracked from the power connect and disconnect broadcasts. It is written into each chart row
	 * and decides whether areas are recolored when charging restarts.
	 */
	private boolean mIsPowerConnected = true;
	private Timer mVideoTimer;
	private TimerTask mVideoTask;
	private Cameras mCameras;
	
	/**
	 * Rotation state for the camera loops. isCameraOpen true means the next loop tick switches to
	 * the camera; the video or sensor flag marks the other half of the rotation.
	 */
	private boolean isCameraOpen = true;
	private boolean isVideoOpen = false;
	private boolean isSensorOpen = false;
	
	public static int int_SensorUpdateRate=1;
	private TimerTask mCameraVideoTask;
	private Timer mCameraVideoTimer;
	/**
	 * From the intent. When true, the sensor items in mSensorList are stopped while the camera
	 * runs and started in the other half of the rotation.
	 */
	private boolean isSensorCameraOpen;
	private List<String> mEnabletestItems;
	/**
	 * When set, the temperature sensor area is sized to the screen width and 600 pixels tall, and
	 * shows the sensor's TextView instead of its total view.
	 */
	private boolean isThermalDisplay=false;
	private LinearLayout mThermalLayout;

	/**
	 * Set by displayTimer when the charge countdown reaches zero. UPDATE_CHARGE_TIME then calls
	 * chargingFinish on that tick and ignores every later tick.
	 */
	private boolean chargingSuccess;
	
	/**
	 * Values stored in persist.sys.runin_rebooting to carry reboot-test state across restarts.
	 * onCreate reboots again while the stored value is RUN_IN_BOOT_ING.
	 */
	private int RUN_IN_BOOT_NONE =0;
	private int RUN_IN_BOOT_ING =1;
	private int RUN_IN_BOOT_FINISH = 2;
	private int RUN_IN_BOOT_DESTROY = 3;
	
	/**
	 * File count found by TestTimmer under the chart folder before a new run; the logs print it
	 * plus one as the run count.
	 */
	public int TestingTimes; 
	
	private String mStrChargingPath = null;
	private String mStrChargingOn = null;
	private String mStrChargingOff = null;
	/**
	 * True only when a charging path is configured and the charging test is enabled. At run end it
	 * selects the charge phase over an immediate result, and onDestroy then restarts charging.
	 */
	private boolean mIsChargingControl = false;
	private boolean EnableChargingTest = false;
	
	/**
	 * True from the end of onCreate's setup until ALL_TEST_FINISH. While set, onResume disables
	 * the power key and dispatchKeyEvent swallows every key except BACK.
	 */
	private boolean mTestRunning = false;
	private boolean isHasCamera;
	private boolean isHasVideo;
	private Timer mLogTimer;
	private TimerTask mLogTask;
	
	/**
	 * Set once a camera loop timer is started, so repeated onResume calls do not start another.
	 * onStop clears it.
	 */
	private boolean isOpenTask;
	
	/**
	 * View ids of the sensor items that the camera rotation starts and stops as one group.
	 */
	public List<Integer> mSensorList=new ArrayList<Integer>();
	
	private String mVoltage;
	private String mTempera;
	
	//add for Max Power
	private String MaxPowerLogPath;
	/**
	 * Seconds after the chart timer's start at which the first TP log row falls due; TestTimmer
	 * reads it from config.
	 */
	private int TPStartTime;

	private boolean EnableRecordSensor = true;
	/**
	 * Seconds between chart rows. A parse failure and zero both give 10, which also keeps
	 * TestTimmer's modulo off zero.
	 */
	private int Int_RecordSensorRate = 10;
	/**
	 * Last CPU usage sum from TopThread, written into each chart row. It is 37 until a first
	 * reading above zero arrives.
	 */
	public double CPUusage = 37;
	public int CPUUsagePeriod;
	public String TurnOnDebugPortCommand ="";
    public String WriteCommandSetPath ="";
    public ArrayList<CommandSet> RunItCommandSetList;
    public Queue<CommandSet> ArgumentedRunItCommandSetQueue=new LinkedList<CommandSet>();
    public ArrayList<Integer> RunningCommandSetQueue;
    public String FTMCommand ="";
	private Thread TimerThread,LoopThread;
	private Thread CPUTopThread;
	/**
	 * Set when RF_max_power or TP is among the enabled items; onUserInteraction logs touches only
	 * for the flags that are set.
	 */
	private boolean MaxPowerOn = false;
	private boolean TPSelfTest = false;
	/**
	 * Touches counted by onUserInteraction since the last TP log row. writeTPLog stores the count
	 * and resets it to 0.
	 */
	public int TPSelfTestCount = 0;
	private FileOutputStream MaxPowerfos;
	private FileOutputStream LogTPFOS;
	private File LogTPFile;
	private File MaxPowerLogFile;
	public ArrayList<String> TouchEventLog;
	/**
	 * Parallel lists: entry j holds one TP log row's touch count and battery temperature.
	 * writeEndComponent prints them as spec items.
	 */
	public ArrayList<Integer> intArry_TPSelfTestCount = new ArrayList<Integer>();
	public ArrayList<Double> douArry_TPSelfTestTemp = new ArrayList<Double>();
	/**
	 * Number of TP rows written so far; TestTimmer uses it to compute the next due time.
	 */
	private int TPSelfTestWriteCount = 0;
	/**
	 * Seconds between TP rows after TPStartTime. A non-zero TP period from TestsPeriod replaces
	 * it.
	 */
	private int TPPeriod = 1500;
	public boolean IWPTextSizeEnable = false;
	/**
	 * Number of hourly log rewrites done by openLogTimer.
	 */
	private int mRunInLogCount=0;
	
	/**
	 * Loop flag for TestLoopThread. notifyLoop sets it; pauseAllComponent and onDestroy clear it.
	 */
	public boolean TestLoop = false;
	/**
	 * Case selectors for AccessTestIDList, matching its case 1 and case 2 labels.
	 */
	public int PUSH = 1;
	public int PULL = 2;
	
	/**
	 * Selectors for getProcLocation.
	 */
	private static final int DEV_MODEL = 0;
    private static final int DEV_PRODUCT_ID = 1;
	
	/**
	 * Fills idMap and mSensorList with fixed entries. The names must match the strings in the
	 * enable_test_items extra, or writeEndLog cannot reach their components.
	 */
	public MainActivity() {
		idMap.put("Buzzer", R.id.Buzzer);
		idMap.put("Brightness", R.id.Brightness);
		idMap.put("PixelTest", R.id.PixelTest);
		idMap.put("HandsetMicrophone", R.id.HandsetMicrophone);
		idMap.put("TP", R.id.TP);
		idMap.put("cpumath", R.id.cpumath);
		idMap.put("RF", R.id.RF);
		idMap.put("RFA09", R.id.RFA09);
		idMap.put("RF_max_power", R.id.RF_max_power);
		idMap.put("Front camera", R.id.front_camera);
		idMap.put("Video", R.id.video);
		idMap.put("Gyroscope", R.id.gyroscope);
		idMap.put("Bluetooth", R.id.bluetooth);
		idMap.put("GPS", R.id.gps);
		idMap.put("CPU/GPU", R.id.cpu_load_test);
		idMap.put("Memory-DDR", R.id.memory_DDR);
		idMap.put("Memory-eMMC", R.id.memory_eMMC);
		idMap.put("Accelerometer", R.id.accelerometer);
		idMap.put("E-compass", R.id.ecompass);
		idMap.put("Temperature sensor", R.id.temperature_sensor);
		idMap.put("Graphic_3D", R.id.graphic_3D);
		idMap.put("RTC", R.id.rtc);
		idMap.put("Battery/Gas gauge", R.id.battery);
		idMap.put("SIM card", R.id.sim_card);
		idMap.put("Audio", R.id.audio);
		idMap.put("Keypad", R.id.keypad);
		idMap.put("Light sensor", R.id.light_sensor);
		idMap.put("Cap sensor(proximity)", R.id.cap_sensor);
		idMap.put("Charging", R.id.charge);
		idMap.put("WIFI", R.id.wifi);
		idMap.put("Lte", R.id.lte);
		idMap.put("Current Sensor", R.id.current_sensor);
		idMap.put("general_cpu_info", R.id.general_cpu_info);
		idMap.put("vibrator", R.id.vibrator);
		idMap.put("reboot", R.id.reboot);
		idMap.put("suspend_resume", R.id.suspend_resume);
		idMap.put("FM", R.id.FM);
		mSensorList.add(R.id.accelerometer);
		mSensorList.add(R.id.ecompass);
		mSensorList.add(R.id.light_sensor);
		mSensorList.add(R.id.cap_sensor);
		mSensorList.add(R.id.gyroscope);
		Main_instance = this;
	}
	
	/**
	 * Tracks charger plug state and repaints the item areas to match. It is registered in onCreate
	 * and unregistered at ALL_TEST_FINISH or in onDestroy.
	 */
	private BroadcastReceiver mRunInInfoReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("batteryTest", "mRunInInfoReceiver receiver**********");
            if(Intent.ACTION_POWER_CONNECTED.equals(action)){
            	Log.i("batteryTest","ACTION_POWER_CONNECTED+++++++++++");
            	mIsPowerConnected = true;
            	setLinearLayoutBG(true);
            }else if(Intent.ACTION_POWER_DISCONNECTED.equals(action)){
            	Log.i("batteryTest","ACTION_POWER_DISCONNECTED----------");
            	mIsPowerConnected = false;
            	setLinearLayoutBG(false);
            }
        }
	};


	
	/**
	 * Runs on the UI thread. Every view change requested by timers and background threads goes
	 * through here.
	 */
	private Handler mHandler = new Handler(){
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch(what){

			case UPDATE_RUNIN_TIME:
				if (!mRunEnd){
					mRunTimerTextView.setText(msg.getData().getString("time"));
				}
				break;
			case UPDATE_CHARGE_TIME:
				
				Log.i("batteryTest", "UPDATE_CHARGE_TIME+++++");
				Log.i("batteryTest", "chargingSuccess=" + chargingSuccess);
				// Each tick either ends charging because the level reached the threshold, or
				// advances the charge countdown and shows it.
				if(!chargingSuccess){
					// To show some feel about charging.

					// If Battery Level is equal to threshold then go to stop charging.
					if (level >= mChargerThreshold){
						Log.i("batteryTest", "%%%%%%%%%");
						cancelTimer();
						stopCharger();
						// releaseMap in onDestroy sets mFailMap to null, so a tick still queued
						// after that stops here.
						if(mFailMap == null)return;
						if(mFailMap.size() > 0){
							displayFail(CHARGING_FLAG);
						}else{
							Log.i("batteryTest", "displayPass() 1");
							displayPass();
						}
						
					}else{
						// Display ui.
						Log.i("batteryTest", "1111111111111111");
						// displayTimer decrements the countdown and, on reaching zero, sets
						// chargingSuccess, so the check below finishes charging on that same tick.
						// Example: at 00:00:00 with level 65 and threshold 70, chargingFinish
						// shows Charging FAIL.
						mChargeTextView.setText("Charging("
								+ level + "%)\n" + displayTimer(CHARGING_FLAG));
						if (chargingSuccess) {
							chargingFinish();
						}
					}
				}
				Log.i("batteryTest", "UPDATE_CHARGE_TIME----");
				break;
			// Sent 500 ms after pauseAllComponent. It hides the item areas, then releaseList drops
			// the item lists.
			case CLEAN_VIEW:
				Log.i("XL","clean_view");
				cleanView();
				releaseList();
				break;
			case CAMERA_VIDEO_LOOP_MESSAGE:
				
				cameraVideoSensorLoop(true);
				
				break;
			case CAMERA_SENSOR_LOOP_MESSAGE:
				
				cameraVideoSensorLoop(false);
				
				break;
			case VIDEO_LOOP_MESSAGE:
				
				video.endTest();
				if(fm!=null){
					fm.beginTest();
				}
				mHandler.removeMessages(VIDEO_OPEN_DELAY_MESSAGE);
				// Video-only loop. The video stops and FM plays through the gap; openVideo
				// restarts the video 20 seconds later, after FM's open (5 s) and close (10 s after
				// "Opened"), and counts FM's cycle.
				mHandler.sendEmptyMessageDelayed(VIDEO_OPEN_DELAY_MESSAGE, 20000);
				break;
			case VIDEO_OPEN_DELAY_MESSAGE:
				
				openVideo();
				
				break;
				
			// Posted 5 s after cameraVideoLoop ends the video, so the camera begins only after
			// that gap.
			case CAMERA_OPEN_DELAY_MESSAGE:
				if(mCameras != null){
					mCameras.beginTest();
				}
				break;

			case ALL_TEST_FINISH:
				Log.i("XL", "ALL_TEST_FINISH");
				// Order matters. The flags go first so text updates stop, then items are turned
				// off and the log is rewritten with final counts; that rewrite fills mFailMap,
				// which the displays below read.
				mRunEnd = true;
				mTestRunning = false;
				MarkPowerKey.enablePowerKey();
				pauseAllComponent();
				deleteLogFile();
				writeLog(startTime);
				// cancelTimer also cancels the charge timer, so it must run before
				// openChargerTimerTask starts a new one. It also stops the hourly log task, which
				// would otherwise read the lists that CLEAN_VIEW clears.
				cancelTimer();
				if (mIsChargingControl){
					openChargerTimerTask();
				}else{
					displayLayout();
				}
				loadFinishView();
				// Unregistering throws if the receiver is already gone; the exception is ignored.
				try{
					unregisterReceiver(mRunInInfoReceiver);
				}catch(Exception e){
					
				}
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

  
	/**
	 * Saves voltage, temperature and level joined by colons as detail entry 5. Any exception is
	 * swallowed.
	 */
	private void storeBatteryInfo(){
	    try{
	   		FileUtil.saveDetailTestInfo(5, "",
	   				mVoltage+":"+mTempera+":"+level);
	  	}catch(Exception e){
	   		
	   	}
    }
	
	private void loadFinishView(){
		findViewById(R.id.test_item_info_areas).setVisibility(View.GONE);
		findViewById(R.id.finish_info_area).setVisibility(View.VISIBLE);
		findViewById(R.id.finish_info_area).setBackgroundColor(Color.GREEN);
		mRunTimerTextView.setText("00:00:00");
		RuningLog.Logv("Load Finish View ---------------");
		StringBuffer displayString = new StringBuffer("");
		// Reads mFailMap as filled by the final writeLog in ALL_TEST_FINISH, so that call must
		// come first.
		if(mFailMap.size() > 0){
			displayString.append(getString(R.string.test_finish_fail));
		}else{
			displayString.append(getString(R.string.test_finish_pass));
		}
		
		displayString.append("\n" + getString(R.string.log_infer_info) + "\n" + SharePreferenceUtil.getLogPath(this)+FileUtil.fileName);
		
		mFinishTextView.setText(displayString);
		
	}
	
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
	      Log.i("Fly","onConfigurationChanged ==$$$$$$$$$$$$$$$$$$$$");
	      super.onConfigurationChanged(newConfig);
	 }

	
	
	private  final  String startTime=DateUtil.dateConvertToString("yyyy-MM-dd HH:mm:ss");
	
	
	/**
	 * Writes one item's block to the summary log and, once the run has ended, records a failure in
	 * mFailMap. Rate = successes / runs as floats, compared with the success_rate config or 0.9
	 * when unset: 18/20 = 0.9 passes, 17/20 = 0.85 fails. With zero runs the rate is NaN, fails
	 * both range checks, and only the listed names get an NA result.
	 */
	private void writeEndComponent(String componentName,Components component,int i) {
		RuningLog.Logv("Fly", "system tools write log timer $$$$$$$$$$$$$$$4");
		Log.i("Finch", "writeEndComponent()+");
		Log.i("Finch", "Component name" + componentName);
		Log.i("Finch", "Component fail sum" + component.getFailCount());
		Log.d("Finch", "mEnabletestItems.get(i) = " + mEnabletestItems.get(i));
		float successCount =  component.getSuccessCount();
		float sumCount = component.getRunTestSum();
		float successRate = successCount/ sumCount;
		String successRateSetting = SharePreferenceUtil.getConfigValues(this, "success_rate");
		float successRateStd;
		if(successRateSetting.equals(""))
			successRateStd=(float) 0.9;
		else
			successRateStd= Float.parseFloat(successRateSetting);
		// Special for battery, because the display is too different with others.
		if(component instanceof Battery){
			Log.d("Finch", "isBattery true");
			Battery battery =  (Battery) component;
			// Battery PASS/FAIL here uses only the base-info rate; the capacity rate counts only
			// in the failure check further down.
			double successRate_battery = ((float) battery.getmBatBaseInfoSucSum() / battery.getRunTestSum());
			
			// The battery block is written only under this exact name.
			if(componentName.equals("Battery/Gas gauge")){
				FileUtil.wirteLogFile("[Test Item "  + (i+1) + "]", this);
				FileUtil.wirteLogFile("ITEM_NAME= Battery Info", this);
				FileUtil.wirteLogFile("TEST_SPEC = " + successRateStd , this);
				FileUtil.wirteLogFile("LOOP_RESULT = " +  mLogIndexString+battery.getmBatBaseInfoSucSum() + "/"+ component.getRunTestSum(), this);
				if (successRate_battery >= 0 && successRate_battery < successRateStd) {
					FileUtil.wirteLogFile("TEST_RESULT = FAIL ", this);
				} else if (successRate_battery >= successRateStd && successRate_battery <= 1) {
					FileUtil.wirteLogFile("TEST_RESULT = PASS ", this);
				}
				FileUtil.wirteLogFile("SPEC_ITEM_NUMBER = 1", this);
				FileUtil.wirteLogFile(" ", this);
				FileUtil.wirteLogFile("[Spec Item "  + (i+1) + ":1" + "]", this);
				FileUtil.wirteLogFile("SPEC_NAME = Level", this);
				FileUtil.wirteLogFile("SPEC_VALUE = " +battery.getBatteryLevel() , this);
				FileUtil.wirteLogFile("SPEC_RESULT = PASS" , this);
			}
		}
		else{
			Log.d("Finch", "isBattery false");
			// Other items are written only when the name matches the i-th enabled item, which
			// writeEndLog always passes.
			if(componentName.equals(mEnabletestItems.get(i))){
				int i_item_number = 0;
				FileUtil.wirteLogFile("[Test Item " + (i+1) + "]", this);
				FileUtil.wirteLogFile("ITEM_NAME = " + componentName, this);
				FileUtil.wirteLogFile("TEST_SPEC = " + successRateStd , this);
				FileUtil.wirteLogFile("LOOP_RESULT = " +  mLogIndexString+component.getSuccessCount() + "/"+ component.getRunTestSum(), this);
				if (successRate >= 0 && successRate < successRateStd) {
					FileUtil.wirteLogFile("TEST_RESULT = FAIL ", this);
				} else if (successRate >= successRateStd && successRate <= 1) {
					FileUtil.wirteLogFile("TEST_RESULT = PASS ", this);
				}else if(componentName.equals("vibrator")){
					FileUtil.wirteLogFile("TEST_RESULT = NA ", this);
				}else if(componentName.equals("Graphic_3D")){
					FileUtil.wirteLogFile("TEST_RESULT = NA ", this);
				}else if(componentName.equals("cpumath")){
					FileUtil.wirteLogFile("TEST_RESULT = NA ", this);
				}else if(componentName.equals("Buzzer")){
					FileUtil.wirteLogFile("TEST_RESULT = NA ", this);
				}else if(componentName.equals("Brightness")){
					FileUtil.wirteLogFile("TEST_RESULT = NA ", this);
				}else if(componentName.equals("PixelTest")){
					FileUtil.wirteLogFile("TEST_RESULT = NA ", this);
				}else if(componentName.equals("HandsetMicrophone")){
					FileUtil.wirteLogFile("TEST_RESULT = NA ", this);
				}
				// Spec item count: 2 for the temperature sensor, 1 for general CPU info, one per
				// TP log row for TP, and 0 otherwise.
				if( component instanceof TemperatureSensor){
					i_item_number=2;
				}else if( component instanceof GeneralCPU){
					i_item_number=1;
				}else if( component instanceof TP){
					i_item_number= intArry_TPSelfTestCount.size();
				}
				FileUtil.wirteLogFile("SPEC_ITEM_NUMBER = "+ i_item_number, this);
				FileUtil.wirteLogFile(" ", this);
				if( component instanceof TemperatureSensor){
					TemperatureSensor tempSensor  = (TemperatureSensor) component;
					FileUtil.wirteLogFile("[Spec Item "  + (i+1) + ":1" + "]", this);
					FileUtil.wirteLogFile("SPEC_NAME = CPU TMP", this);
					FileUtil.wirteLogFile("SPEC_VALUE = " + tempSensor.getCPUTmp(), this);
					FileUtil.wirteLogFile("SPEC_RESULT = PASS" , this);
					FileUtil.wirteLogFile(" ", this);
					FileUtil.wirteLogFile("[Spec Item "  + (i+1) + ":2" + "]", this);
					FileUtil.wirteLogFile("SPEC_NAME = Battery TMP", this);
					FileUtil.wirteLogFile("SPEC_VALUE = " +tempSensor.getBatteryTmp() , this);
					FileUtil.wirteLogFile("SPEC_RESULT = PASS" , this);
					FileUtil.wirteLogFile(" ", this);
				}else if( component instanceof GeneralCPU){
					GeneralCPU generalCPU  = (GeneralCPU) component;
					FileUtil.wirteLogFile("[Spec Item "  + (i+1) + ":1" + "]", this);
					FileUtil.wirteLogFile("SPEC_NAME = CPU SCALE FREQ", this);
					FileUtil.wirteLogFile("SPEC_VALUE = " + generalCPU.getCPUScaleFREQ(), this);
					FileUtil.wirteLogFile("SPEC_RESULT = PASS" , this);
					FileUtil.wirteLogFile(" ", this);
				}else if( component instanceof TP){
					for(int j=0;j<intArry_TPSelfTestCount.size();j++){
						FileUtil.wirteLogFile("[Spec Item "  + (i+1) + ":" +(j+1)+"]", this);
						FileUtil.wirteLogFile("SPEC_NAME = TP Count", this);
						FileUtil.wirteLogFile("SPEC_VALUE = " + String.valueOf(intArry_TPSelfTestCount.get(j))+":"+String.valueOf(douArry_TPSelfTestTemp.get(j)), this);
						// A TP row passes only when no touches were counted in its interval, e.g.
						// count 0 gives PASS and count 3 gives FAIL.
						if(intArry_TPSelfTestCount.get(j)==0)
							FileUtil.wirteLogFile("SPEC_RESULT = PASS" , this);
						else
							FileUtil.wirteLogFile("SPEC_RESULT = FAIL" , this);
						FileUtil.wirteLogFile(" ", this);
					}
				}
			}
		}
		// collect failed components

		if(mRunEnd){
			RuningLog.Logv("Fly","system tools run end $$$$$$$$$$$$$$$4");
			if(component instanceof Battery){
				Battery battery =  (Battery) component;
				double successRate_battery = ((float) battery.getmBatBaseInfoSucSum() / battery.getRunTestSum());
				double successRate_capacity = ((float) battery.getmCapacitySuccessSum() / battery.getRunTestSum());
				if((successRate_battery >= 0 && successRate_battery < successRateStd )|| 
						(successRate_capacity >= 0 && successRate_capacity < successRateStd)){
					mFailMap.put(componentName, battery);
		        }
			}else{
				Log.d("Finch", "successCount = " + successCount);
				Log.d("Finch", "sumCount = " + sumCount);
				Log.d("Finch", "successRate = " + successRate);
				if (successRate >= 0 && successRate < successRateStd) {
					RuningLog.Loge("Fly","Component name" + componentName);
					RuningLog.Loge("Fly","Component fail sum" + component.getFailCount());
					RuningLog.Loge("Fly", "Component success rate"+ successRate);
					mFailMap.put(componentName, component);
				}
			}
		}
		
		Log.i("Fly", "writeEndComponent()-");
	}
	
	/**
	 * Walks the enabled names in order and maps each to its view id and then its component. It
	 * writes a block for every item that has a component, and the index gives the Test Item
	 * number.
	 */
	private void writeEndLog(){
		Log.i("Finch", "writeEndLog()+");
		
		for(int i = 0; i < mEnabletestItems.size(); i++){
			
			String componentName = mEnabletestItems.get(i);
			Integer componentId = idMap.get(componentName);
			Log.i("Fly", "componentName="+componentName);
			Log.i("Fly", "componentId="+componentId);
			
			// A name missing from idMap, or an id with no component, produces nothing in the log.
			Components component =  componentMap.get(componentId);
			Log.i("Fly", "componentbbb="+component);
			if(component != null){
				if(component.getRunTestSum()>=0){
					writeEndComponent(componentName, component, i);
				}
				FileUtil.wirteLogFile(" ", this);
			}
		}
		
		FileUtil.wirteLogFile("[Test Complete Info]", this);
		FileUtil.wirteLogFile("TEST_TIME_UPDATE = " +  DateUtil.dateConvertToString("yyyy-MM-dd HH:mm:ss"), this);
		if(mRunEnd){
			FileUtil.wirteLogFile("RunIn Test completed ", this);
			
		}
		
		Log.i("XL", "changeFilePermisson S");
		Log.i("XL", "changeFilePermisson E");
		FileUtil.isCreate=false;
		
		Log.i("Finch", "writeEndLog()-");
	}
	
	/**
	 * Hides every enabled item's info area except camera and video, which pauseAllComponent
	 * already hid. Ids with no area throw, and the catch skips them.
	 */
	private void cleanView(){
		RuningLog.Logv("clean view");

		List<Integer> list = mEnableItemId;
			for(int  i=0;i<list.size();i++){
				
				if(list.get(i) == R.id.front_camera){
					continue;
				}
				if(list.get(i) == R.id.video){
					continue;
				}
				try{
					mLinearLayoutMap.get(list.get(i)).setVisibility(View.GONE);
				}catch(Exception e){
					
				}
			}
	}


	/**
	 * Sets up the run unless a reboot test takes over. In that case it saves the settings and
	 * reboots before any views, receivers or timers exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("rebootTest","onCreate()+    main activity");
		// The 180x288 resolution setting selects a smaller layout and turns on IWPTextSizeEnable.
		if(SharePreferenceUtil.getConfigValues(this, "resolution_value").equals("180x288"))
		{
			IWPTextSizeEnable = true;
			setContentView(R.layout.main_run_180x288);
		}
		else
		{
			setContentView(R.layout.main_run);
		}
		mIsChargingControl = false;
		initVariable();

		
		// Reboot-test state survives restarts in persist.sys properties: runin_rebooting holds the
		// stage, runin_reboot counts reboots, and runin_sd_card counts boots with the extra SD
		// card present.
		int nIsRebooting = SystemProperties.getInt("persist.sys.runin_rebooting", 0);
		boolean isRebootEnable = false;
		Log.i("rebootTest","nIsRebooting="+nIsRebooting);
		String strRebootValue =SharePreferenceUtil.getConfigValues(getBaseContext(), "reboot_count");	
		int nRebootTimes = 0;
		if(strRebootValue.equals("")){
			nRebootTimes = 0;
		}else{
			nRebootTimes = Integer.valueOf(strRebootValue);
		}
		
		// Only on a fresh start, neither mid reboot test nor finished, is the configured count
		// published and the reboot item looked for; otherwise isRebootEnable stays false.
		if (nIsRebooting != RUN_IN_BOOT_ING && nIsRebooting != RUN_IN_BOOT_FINISH){
			SystemProperties.set("persist.sys.runin_reboot_times", String.valueOf(nRebootTimes));
			List<Integer> list = mEnableItemId;
			for(int  i=0;i<list.size();i++){
				if(list.get(i) == R.id.reboot){
					isRebootEnable=true;
					break;
				}
			}
		}
		Log.i("rebootTest","isRebootEnable="+isRebootEnable);
		// A reboot happens when a count is configured and either the reboot item is enabled on a
		// fresh start or a reboot test is in progress.
		if((nRebootTimes > 0) &&(isRebootEnable || nIsRebooting ==RUN_IN_BOOT_ING)){
			List<Integer> list = TestsPeriod;
			for(int  i=0;i<list.size();i++){
				if(list.get(i) == R.id.reboot){
					// The period follows the reboot id in TestsPeriod; 0 keeps the default.
					if(list.get(i+1)!=0)
							int_RebootPeriod = list.get(i+1);
				}
			}
			
			int r_count = SystemProperties.getInt("persist.sys.runin_reboot", 0);
			int sd_count = SystemProperties.getInt("persist.sys.runin_sd_card", 0);
			Log.i("rebootTest","r_count="+r_count);
			// With the stage at ING every launch bumps the counter and reboots again. Only a
			// different stage value lets onCreate go on to the run setup.
			if(r_count == 0 || nIsRebooting ==RUN_IN_BOOT_ING){
				r_count++;
				SystemProperties.set("persist.sys.runin_reboot", String.valueOf(r_count));
				Log.i("Osprey","r_count"+r_count);
				Log.i("rebootTest", "persist.sys.runin_rebooting  RUN_IN_BOOT_ING ");
				SystemProperties.set("persist.sys.runin_rebooting", String.valueOf(RUN_IN_BOOT_ING));
				Log.i("rebootTest","after r_count="+SystemProperties.getInt("persist.sys.runin_reboot", -1));
				Log.i("rebootTest", "isExsitExtraSd="+isExsitExtraSd());
				if(isExsitExtraSd()){
					sd_count++;
					SystemProperties.set("persist.sys.runin_sd_card", String.valueOf(sd_count));
					Log.i("rebootTest", "sd_card="+SystemProperties.getInt("persist.sys.runin_sd_card", -1));
				}
				// Returns without building views, receivers or timers; the run starts on a later
				// launch.
				warm_boot();
				return;
			}
		}

		Log.i("rebootTest", "r_count boot finish--------------");
		
		initView();
		setScreenOn();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(mChargerReceiver, intentFilter);
		RuningLog.Logv("Fly", "onCreate");
		// mFirst is true on this first call, so the item setup and the countdown start here.
		onExecRunIn(mFirst);
		openLogTimer();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		mIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		registerReceiver(mRunInInfoReceiver, mIntentFilter);
		
		mTestRunning = true;
		Log.i("rebootTest", "1111111111");
		// The run has started normally, so all reboot-test properties go back to their idle
		// values.
		SystemProperties.set("persist.sys.runin_reboot", String.valueOf(0));
		SystemProperties.set("persist.sys.runin_sd_card", String.valueOf(0));
		SystemProperties.set("persist.sys.runin_rebooting", String.valueOf(this.RUN_IN_BOOT_NONE));
		int isReboot = SystemProperties.getInt("persist.sys.runin_rebooting", 0);
		Log.i("rebootTest","isReboot="+isReboot);     
	}
	
	/**
	 * True when the configured SD path names something with non-zero length; File.length gives 0
	 * for a path that does not exist.
	 */
	public boolean isExsitExtraSd(){
		String SDCardPath =  SharePreferenceUtil.getConfigValues(getBaseContext(), "Sdcard_Current_Path");
		Log.i("rebootTest", "SDCardPath="+SDCardPath);
		File file = new File(SDCardPath);
		Log.i("rebootTest", "file="+file);	
		return (file.length() != 0);
	}
	
	/**
	 * Busy-waits on the calling thread for millis milliseconds. warm_boot calls it from onCreate,
	 * so the UI thread is held for that span.
	 */
	public void Sleep(long millis){
		long endTime = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < endTime);
	}
	
	//reboot  
	private void warm_boot(){
		Log.i("rebootTest","warm_boot()+");
		PowerManager boot = (PowerManager) getSystemService(Context.POWER_SERVICE);		
		try {
			// Busy-waits int_RebootPeriod milliseconds on the UI thread before saving.
			Sleep(int_RebootPeriod);
			SharedPreferences.Editor editor = getSharedPreferences("setting_property_file", Context.MODE_PRIVATE).edit();				
			editor.putStringSet(KEY_ENABLE_ITEMS, new HashSet<String>(mEnabletestItems));
			editor.putStringSet(KEY_ENABLE_ITEMS_ID, changeToSet(mEnableItemId));
			editor.putInt(KEY_RUN_IN_TIME, mRunInTime);
			editor.putInt(KEY_RUN_IN_MINUTE, mRunInMinute);
			editor.putInt(KEY_CHARGER_TIME, mChargerTime);		
			editor.putInt(KEY_CHARGER_THRESHOLD, mChargerThreshold);
			editor.putBoolean(KEY_SENSOR_CAMERA_OPEN, isSensorCameraOpen);
			// commit writes synchronously, so the values are stored before the reboot is
			// requested.
			editor.commit();
			boot.reboot("RunInApp Reboot.");
		} catch (Exception e) {
			Log.e("MainActivity", "Try reboot failed !! Error= " + e);
		}
		Log.i("rebootTest","warm_boot()-");
	}
	
	//reboot
	private Set<String> changeToSet(List<Integer> mEnableId){
		Set<String> set = new HashSet<String>();
		for(Integer id:mEnableId){
			set.add(String.valueOf(id));
		}
		return set;
	}
	
	// rewrite the log file once per hour
	private void openLogTimer(){
		mLogTask = new TimerTask(){
			public void run(){
				if (hour>=mRunInLogCount){
					mRunInLogCount++;
					deleteLogFile();
					Log.i("XL"," mLogTask writeLog");
					writeLog(startTime);
				}
			}
		};
		mLogTimer=new Timer();
		mLogTimer.schedule(mLogTask, 00, 3600*1000);//no delay, check every hour
	}
	
	/**
	 * Deletes the old summary log before writeLog, so each rewrite starts from an empty file.
	 */
	private void deleteLogFile(){
		RuningLog.Logv("Fly", "delete log");
		FileUtil.deleteLogFile();
		FileUtil.changeFilePermisson(this);
	}
	
	/**
	 * Synchronized because the hourly TimerTask and ALL_TEST_FINISH on the UI thread can both
	 * rewrite the log.
	 */
	private synchronized void writeLog(String startTime){
		startWriteLog(startTime);
		writeEndLog();
	}

	/**
	 * Maps a DEV_ constant to its /proc file; any other value returns just the /proc/ directory.
	 */
	private String getProcLocation(int Info_Case)
	{
		String return_location = "/proc/";
		switch(Info_Case)
		{
			case DEV_MODEL:
				return_location = return_location + "devmodel";
				break;
			case DEV_PRODUCT_ID:
				return_location = return_location + "productid";
				break;
			default:
				break;
		}
		return return_location;
	}
	
	/**
	 * Returns the first line of that file in upper case, or an empty string on any failure,
	 * including an empty file.
	 */
	private String getDeviceInfo(int Info_Case){
    	String Info = "";
        try {
            BufferedReader br = new BufferedReader(
                new FileReader(getProcLocation(Info_Case)), 256);
            String line;
            try {
                line = br.readLine();
            } finally {
                br.close();
            }
            Info = line.toUpperCase();
        } catch (IOException e) {
        } catch (Exception e) {
        }
        return Info;
    }
	/**
	 * Writes the profile header; TestTimmer writes the same fields at the top of each chart file.
	 */
	private void startWriteLog(String startTime){
		FileUtil.wirteLogFile("[RUNIN Test Profile]",  this);
		FileUtil.wirteLogFile("PROFILE_VER = 1.1",  this);
		
		FileUtil.wirteLogFile("SW_VER = " +Build.DISPLAY, this);
		FileUtil.wirteLogFile("RUNIN_VER = " +getVersionNum(), this);
		FileUtil.wirteLogFile("DEVICE_MODEL = " + getDeviceInfo(DEV_MODEL), this);
		FileUtil.wirteLogFile("PRODUCT_ID = " + getDeviceInfo(DEV_PRODUCT_ID), this);
		FileUtil.wirteLogFile("TEST_ITEM_NUMBER ="+mEnabletestItems.size(), this);
		FileUtil.wirteLogFile("TEST_TIME_START = " + startTime, this);
		FileUtil.wirteLogFile("SD_CARD_DETECTION_COUNTS = " + SystemProperties.getInt("persist.sys.runin_sd_card", 0), this);
		FileUtil.wirteLogFile("RUNIN_TEST_COUNT = " + (TestingTimes+1), this);

		FileUtil.wirteLogFile(" ", this);
		
	}

	@Override
	protected void onResume() {
		
		//Protect runin test
		if(mTestRunning){
			MarkPowerKey.disablePowerKey();
		}
		
		if(wl != null){
			wl.acquire();
		}
		// Starts the camera/video rotation on each resume until the run ends. isOpenTask and the
		// null checks inside keep repeat calls from rebuilding the camera setup.
		if(!mRunEnd){
			if(isHasCamera || isHasVideo){
				cameraVideoSwitchTest();
			}
		}
		
		super.onResume();
	}
	
	/**
	 * Formats a value given in tenths with one decimal, e.g. 253 gives 25.3; used for the battery
	 * temperature extra.
	 */
	private final  String tenthsToFixedString(int x) {
        int tens = x / 10;
        return Integer.toString(tens) + "." + (x - 10 * tens);
    }

	
	/**
	 * Stops the threads, drops the lists and maps, and resets the reboot properties. With charging
	 * control it turns charging back on before unregistering the receivers.
	 */
	@Override
	protected void onDestroy() {
		// keepRunning goes false even when onPause already dropped TimerThread, so the run's TestTimmer
		// and TopThread end with the activity.
		keepRunning = false;
		if(TimerThread!=null){
			TimerThread.interrupt();
			TimerThread=null;
		}
		if(CPUTopThread !=null){
			CPUTopThread.interrupt();
			CPUTopThread = null;
		}
		if(LoopThread!=null){
			TestLoop = false;
			LoopThread.interrupt();
			LoopThread= null;	
		}

		RuningLog.Logv("Fly", "onStop");
		Log.i("batteryTest", "onDestroy()+");
		mHandler.removeMessages(UPDATE_CHARGE_TIME);
		// Lists and maps are dropped here; the mFailMap null check in UPDATE_CHARGE_TIME covers a
		// tick that arrives afterwards.
		releaseList();
		releaseMap();
		SystemProperties.set("persist.sys.runin_reboot", String.valueOf(0));
		SystemProperties.set("persist.sys.runin_sd_card", String.valueOf(0));
		Log.i("rebootTest", "2222222222");
		SystemProperties.set("persist.sys.runin_rebooting", String.valueOf(this.RUN_IN_BOOT_NONE));
		
		if (mIsChargingControl){
			ChargingSet.restartCharging();
		}
		if(mCameras!=null){
			mCameras = null;
		}
		try{
			unregisterReceiver(mRunInInfoReceiver);
		}catch(Exception e){
			
		}
		
		super.onDestroy();
		try {
			cancelTimer();
			
		} catch (Exception e) {
			RuningLog.Loge("Fly", "onDestroy exception$$$$$$$$$$" + e.getMessage());
		}finally{
			if (mChargerReceiver != null) {
				try {
					unregisterReceiver(mChargerReceiver);
					mChargerReceiver=null;
				} catch (Exception e) {
					mChargerReceiver=null;
				}
			}
		}
		Log.i("batteryTest", "onDestroy()-");
	}
	
	/**
	 * Reads the run settings from the intent and config, then converts the run length into the
	 * countdown fields.
	 */
	private void initVariable() {
		
		setVoiceToMax();
		mEnabletestItems = getIntent().getStringArrayListExtra("enable_test_items");
		mEnableItemId = getIntent().getIntegerArrayListExtra("enable_test_items_id");
		TestsPeriod = getIntent().getIntegerArrayListExtra("test_items_period");
		
		// Defaults apply when an extra is missing: 1 hour, 1 minute, 1 charge hour and a 70
		// percent threshold.
		mRunInTime = getIntent().getIntExtra("time_values", 1);
		mRunInMinute = getIntent().getIntExtra("minute_values", 1);
		
		mChargerTime = getIntent().getIntExtra("charger_time_values", 1);
		Log.i("Fly", "mChargerTime===="+mChargerTime);
		mChargerThreshold = getIntent().getIntExtra("charger_threshold_values", 70);
		Log.i("Fly", "mChargerThreshold==="+mChargerThreshold);
		
		isSensorCameraOpen = getIntent().getBooleanExtra("camera_sensor_open", true);
		Log.i("Fly", " isSensorCameraOpen==="+isSensorCameraOpen);	
		
		factory = ComponentsFactory.newConponentsFactory(this);
		isThermalDisplay = SharePreferenceUtil.getThermalDisplay(this);
		mStrChargingPath = SharePreferenceUtil.getConfigValues(this, "charging_path");
		EnableChargingTest = SharePreferenceUtil.getConfigBoolean(this, Const.CHARGING_TEST);
		mStrChargingOn = SharePreferenceUtil.getConfigValues(this, "charging_enable");
		mStrChargingOff = SharePreferenceUtil.getConfigValues(this, "charging_disableable");
		RecordSensorRate = SharePreferenceUtil.getConfigValues(this, Const.RECORD_SENSORRATE);
		try{
			Int_RecordSensorRate = Integer.parseInt(RecordSensorRate);
		}catch(Exception e){
			Int_RecordSensorRate = 10;
		}
		
		if(Int_RecordSensorRate==0){
			Int_RecordSensorRate = 10;
		}
		
		// Charging control needs both a non-empty path and the charging test switch.
		if (mStrChargingPath !=null && mStrChargingPath.length() > 0 && EnableChargingTest){
			mIsChargingControl =true;
			ChargingSet.setChargingFilePath(mStrChargingPath);
		}else{
			mIsChargingControl = false;
		}
		Log.i("batteryTest", "mIsChargingControl="+mIsChargingControl);
		if (mStrChargingOn != null && mStrChargingOff !=null){
			ChargingSet.setChargingVaule(mStrChargingOn, mStrChargingOff);
		}
		
		chargingSuccess = false;
		
		// The countdown starts one unit below the target with second = 60, so the first decrement
		// lands on :59. Hours: mRunInTime 2 gives 1:59:60, which is 7200 s. Minutes: 90 gives
		// 1:29:60, 5400 s; 120 gives 1:59:60, 7200 s, because a whole-hour count borrows an hour.
		if(mRunInMinute == 0){
			hour = mRunInTime - 1;
			minute = 60 - 1;
			second = 60;
		}else{
			hour = mRunInMinute/60;
			minute = mRunInMinute%60;
			if(minute>=1){
				minute = minute-1;
			}else{
				if(hour>0){
					hour = hour -1;
				}
				minute = 60-1;
			}
			second = 60;
		}
    }

	// Set stream volumes to max
	private void setVoiceToMax()
	{
		AudioManager am = (AudioManager ) getSystemService(Context.AUDIO_SERVICE);
		//set voice call volume to max
		am.setStreamVolume(AudioManager.STREAM_VOICE_CALL,am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),AudioManager.FLAG_ALLOW_RINGER_MODES);
		//set system voice to max
		am.setStreamVolume(AudioManager.STREAM_SYSTEM,am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM),AudioManager.FLAG_ALLOW_RINGER_MODES);
		//set ring voice to max
		am.setStreamVolume(AudioManager.STREAM_RING,am.getStreamMaxVolume(AudioManager.STREAM_RING),AudioManager.FLAG_ALLOW_RINGER_MODES);
		//set music voice to max
		am.setStreamVolume(AudioManager.STREAM_MUSIC,am.getStreamMaxVolume(AudioManager.STREAM_MUSIC),AudioManager.FLAG_ALLOW_RINGER_MODES);
		//set alarm voice to max
		am.setStreamVolume(AudioManager.STREAM_ALARM,am.getStreamMaxVolume(AudioManager.STREAM_ALARM),AudioManager.FLAG_ALLOW_RINGER_MODES);
	}

	
	
	/**
	 * Steps the countdown back one second and formats it as zero-padded HH:MM:SS; 1:00:00 becomes
	 * 00:59:59. When all three fields are already zero it signals the end, with CHARGING_FLAG
	 * setting chargingSuccess and any other flag queuing ALL_TEST_FINISH, and returns 00:00:00.
	 */
	private String displayTimer(int flag) {
		if (second>0){
			second = second -1;
		}else{
			if(minute>0 || hour>0){
				second = 60-1;
				if(minute>0){
					minute = minute-1;
				}else{
					minute = 60-1;
					if(hour>0){
						hour = hour-1;
					}
				}
			}else{
				if(flag==CHARGING_FLAG){
					RuningLog.Logv("Charging Finish!");
					chargingSuccess = true;
					
				}else{
					RuningLog.Logv("Run Finish!");
					mHandler.removeMessages(ALL_TEST_FINISH);
					mHandler.sendEmptyMessage(ALL_TEST_FINISH);
				}
				Log.i("batteryTest", "return  00 00 00");
				return "00:00:00";
			}
		}
		
		String hours;
		String minutes;
		String seconds;
		hours = hour+"";
		minutes =minute+"";
		seconds = second+"";
		
		if (second<=9){
			seconds = "0"+second;
		}
		if (minute<=9){
			minutes = "0"+minute;
		}
		if (hour<=9){
			hours = "0"+hour;
		}
		
		return hours+":"+minutes+":"+seconds;
	}
	
	/**
	 * Ends the charge phase on timeout. Charging passes only if level is strictly above the
	 * threshold; otherwise displayFail(1) adds the charging timeout line.
	 */
	private void chargingFinish() {
		
		cancelTimer();
		RuningLog.Logv("stop charger");
		ChargingSet.stopCharging();
		if (level > mChargerThreshold) {
			if(mFailMap.size() > 0){
				displayFail(CHARGING_FLAG);
			}else{
				Log.i("batteryTest", "displayPass() 2");
				displayPass();
			}
			findViewById(R.id.charging_info_area).setBackgroundColor(Color.BLUE);
			mChargeTextView.setText("00:00:00" + "Charging PASS(" + level + "%)\n");

		} else {
			displayFail(1);
			findViewById(R.id.charging_info_area).setBackgroundColor(Color.RED);
			mChargeTextView.setText("00:00:00" + "Charging FAIL(" + level + "%)\n");
		}
	}
	
	private void displayPass(){
		findViewById(R.id.pass_info_area).setVisibility(View.VISIBLE);
		findViewById(R.id.runtimer_info_area).setVisibility(View.GONE);
	}

	/**
	 * Lists failed items as name:successes/runs. type 1 first adds a Charging(level) timeout
	 * entry. A battery shows its base-info counts when that rate is below the standard, and its
	 * full-capacity counts otherwise.
	 */
	private void displayFail(int type) {
		findViewById(R.id.pass_info_area).setVisibility(View.VISIBLE);
		findViewById(R.id.runtimer_info_area).setVisibility(View.GONE);
		String successRateSetting = SharePreferenceUtil.getConfigValues(this, "success_rate");
		float successRateStd;
		if(successRateSetting.equals(""))
			successRateStd= (float) 0.9;
		else
			successRateStd= Float.parseFloat(successRateSetting);
		
		TextView failTextView = (TextView) findViewById(R.id.fail_item_list);
		StringBuffer itemString = new StringBuffer("");
		if(type == 1){
			itemString.append("Charging(").append(level+"").append(")").append("    timeout");
		}
		// These are HashMap keys, so the order of the lines is not fixed.
		Set<String> keys = mFailMap.keySet();
		for(String key:keys){
			Log.d("Finch", "key = " + key);
			
			Components component = mFailMap.get(key);
			Log.d("Finch", "getSuccessCount = " + component.getSuccessCount());
			if(component instanceof Battery){
				Battery battery = (Battery) component;
				double p = (double) battery.getmBatBaseInfoSucSum() / battery.getRunTestSum();
				if(p>= 0 && p < successRateStd){
					itemString.append("Battery Info :");
					itemString.append(battery.getmBatBaseInfoSucSum()+"/" + battery.getRunTestSum()).append("\n");
				}else{//full capacity
					itemString.append("Full Charge Capacity:" + battery.getmCapacitySuccessSum() + "/"+ battery.getRunTestSum()+"\n");
				}
					
			}else{
				itemString.append(key+":");
				itemString.append(component.getSuccessCount()+"/" + component.getRunTestSum()).append("\n");
			}
		}
		failTextView.setText(itemString.toString());
	}
	
	/**
	 * Stops the timers and, with charging control, charging. The text shows the countdown fields
	 * unpadded, e.g. 0:5:7.
	 */
	private void stopCharger(){
		cancelTimer();
		Log.i("batteryTest", "stopCharger()+");
		RuningLog.Logv("stop charger");
		if (mIsChargingControl){
			ChargingSet.stopCharging();
			setLinearLayoutBG(false);
		}
		//expect charging text to display on screen
		findViewById(R.id.charging_info_area).setBackgroundColor(Color.BLUE);
		mChargeTextView.setText(hour + ":" + minute + ":" + second + "Charging PASS("+ level +"%)"+"\n");
		Log.i("batteryTest", "stopCharger()-");
	}
	
	/**
	 * Toggles CPU loading on a 10-minute timer in a three-step cycle: off at 10 min, on at 30, off
	 * at 40, on at 60. After the first tick, loading is on for 10 minutes out of every 30.
	 */
	private void openCPUTimer() {
		mCPUTask = new TimerTask() {
			public void run() {
				if (mCPUCount == 1) {
					// mCPU is fetched on the first count-1 tick, which always comes before the
					// first count-3 tick.
					if(mCPU==null){
						mCPU = (CPU) componentMap.get(R.id.cpu_load_test);	
					}
					RuningLog.Logv("Fly", "CPU  setmLoading false");
					mCPU.setmLoading(false);
				}else if (mCPUCount == 3){
					RuningLog.Logv("Fly", "CPU  setmLoading true");
					mCPU.setmLoading(true);
					mCPUCount = 0;
				}
				mCPUCount++;
			}
		};
		mCPUTimer=new Timer();
		mCPUTimer.schedule(mCPUTask, 0L, 10*60*1000);//no delay, check every 10 minutes
	}
	
	private void displayLayout(){
		if(mFailMap.size() > 0){
			displayFail(CHARGING_FLAG);
		}else{
			Log.i("batteryTest", "displayPass() 3");
			displayPass();
		}
		
	}
	
	
	
	/**
	 * Starts the charge phase after the run. If level already meets the threshold it reports at
	 * once; otherwise it resets the countdown to mChargerTime hours and posts UPDATE_CHARGE_TIME
	 * every second.
	 */
	private void openChargerTimerTask(){
		Log.i("batteryTest", "openChargerTimerTask()+");
		Log.i("batteryTest", "level=" + level);
		Log.i("batteryTest", "mChargerThreshold=" + mChargerThreshold);
		if(level >= mChargerThreshold) {
			RuningLog.Logv("stop charger");
			if (mIsChargingControl){
				ChargingSet.stopCharging();
				setLinearLayoutBG(false);
			}
			mChargeTextView.setVisibility(View.VISIBLE);

			mChargeTextView.setText("Charging(" + level + "%)" + "\n"+ "Charging PASS");
			if(mFailMap.size() > 0){
				displayFail(CHARGING_FLAG);
			}else{
				Log.i("batteryTest", "displayPass() 4");
				displayPass();
			}
		}else{
			Log.i("batteryTest", "-------------");
			// Same form as initVariable: mChargerTime 1 gives 0:59:60, one hour.
			hour = mChargerTime - 1;
			minute = 60 - 1;
			second = 60;
			mChargeTask = new TimerTask(){
				public void run() {
					mHandler.removeMessages(UPDATE_CHARGE_TIME);
					mHandler.sendEmptyMessage(UPDATE_CHARGE_TIME);
				}
			};
			mChargeTimer = new Timer();
			mChargeTimer.schedule(mChargeTask, 0, 1000);
			Log.i("batteryTest", "openChargerTimerTask()-");
		}
	}	
	
	/**
	 * TestTimmer's constructor rotates the old chart file and writes the header; starting the
	 * thread begins the countdown.
	 */
	private void openTestRunTimerTask(){

		TimerThread = new TestTimmer();
		mTask = new TimerTask(){
			public void run() {
				mHandler.removeMessages(UPDATE_RUNIN_TIME);
				mHandler.sendEmptyMessage(UPDATE_RUNIN_TIME);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		TimerThread.start();

	}
	
	/**
	 * Looks up a path under the given config key and returns that file's first line, or Closed if
	 * it cannot be read.
	 */
	private String GetSystemData(String consts)
	{
		String CurrentPath = SharePreferenceUtil.getConfigValues(getBaseContext(), consts);//File Path
		return getDeviceValue(CurrentPath);//Get File Path Data
	}
	
	/**
	 * Any failure, including a missing path, gives the string Closed; readChartlogData compares
	 * against that text.
	 */
	private String getDeviceValue(String strPath) {
	        
	    	String s;
	        try {
	            BufferedReader br = new BufferedReader(
	                new FileReader(strPath), 256);
	            try {
	            	s = br.readLine();
	            } finally {
	                br.close();
	            }
	        } catch (Exception e) {
	            s="Closed";
	        }
	        return s;
	    }
	
	/**
	 * Parses the reading and divides by 1000, e.g. 250000 gives 250.0; text that does not parse
	 * gives 0.
	 */
	private float transMA(String StringMA)
	{
		float current=0;
		try{
			current=Float.parseFloat(StringMA);
		}catch (Exception e) {
			current=0;	
		}
		return (float)(current/1000.0);
	}

	/**
	 * Counts every non-directory entry in the tree, since each directory adds its own count and
	 * then subtracts itself. A root holding 2 files and a folder with 3 files gives 5.
	 */
	public int getTestTimes(File f) {
		File flist[] = f.listFiles();
		int size = flist.length;
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getTestTimes(flist[i]);
				size--;
			}
		}
		return size;
	}
	
	/**
	 * Stops the countdown thread, the CPU sampler and the charge, log and CPU timers. The camera
	 * and video loop timers are cancelled in onStop instead.
	 */
	private void cancelTimer() {
		RuningLog.Logv("Cancle Timer");
		Log.i("Fly","Cancle Timer hours===" +hour+ "minutes====" +minute + "seconds=====" +second);
		// keepRunning must go false before the interrupt. TestTimmer and TopThread loop while keepRunning is
		// true and treat an interrupt only as an early wake-up.
		if(TimerThread!=null){
			keepRunning = false;
			TimerThread.interrupt();
			TimerThread=null;
		}
		if(CPUTopThread !=null){
			CPUTopThread.interrupt();
			CPUTopThread = null;
		}
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
		if(mTask!=null){
			mTask.cancel();
			mTask = null;
		}
		if(mChargeTimer!=null){
			mChargeTimer.cancel();
			mChargeTimer = null;
		}
		if(mChargeTask!=null){
			mChargeTask.cancel();
			mChargeTask = null;
		}

		if(mLogTimer!=null){
			mLogTimer.cancel();
			mLogTimer = null;
		}
		if(mLogTask!=null){
			mLogTask.cancel();
			mLogTask=null;
		}
		
		if(mCPUTimer!=null){
			mCPUTimer.cancel();
			mCPUTimer = null;
		}
		if(mCPUTask !=null){
			mCPUTask.cancel();
			mCPUTask = null;
		}

	}

	/**
	 * Caches the views and attaches a CubeRenderer to the GL view; onLoadComponentView hides it
	 * again unless Graphic_3D is enabled.
	 */
	private void initView(){
		mCameraInfoLinearLayout = (LinearLayout) findViewById(R.id.camera_info_area);
		mVideoInfoLinearLayout = (LinearLayout) findViewById(R.id.video_info_area);
		mFinishTextView = (TextView) findViewById(R.id.finish_text);
		mChargeTextView = (TextView) findViewById(R.id.charge_info_text);
		mRunTimerTextView = (TextView) findViewById(R.id.runin_info_text);
		mGlSurfaceView = (GLSurfaceView) findViewById(R.id.glsurfaceview);
		mGlSurfaceView.setVisibility(View.VISIBLE);
		mGlSurfaceView.setRenderer(new CubeRenderer(false));
		initLinearLayoutMap();
		CameraViewID = mCameraInfoLinearLayout.getId();
	}

	/**
	 * Twelve items get an area here; notifyUpdate, cleanView and setLinearLayoutBG skip any other
	 * id.
	 */
	private void initLinearLayoutMap(){
		mLinearLayoutMap.put(R.id.PixelTest, (LinearLayout) findViewById(R.id.pixeltest_info_area));
		mLinearLayoutMap.put(R.id.RF_max_power, (LinearLayout) findViewById(R.id.power_max_info_area));
		mLinearLayoutMap.put(R.id.accelerometer, (LinearLayout) findViewById(R.id.accelerometer_info_area));
		mLinearLayoutMap.put(R.id.gyroscope, (LinearLayout) findViewById(R.id.gyroscope_info_area));
		mLinearLayoutMap.put(R.id.ecompass, (LinearLayout) findViewById(R.id.compass_info_area));
		mLinearLayoutMap.put(R.id.light_sensor, (LinearLayout) findViewById(R.id.light_info_area));
		mLinearLayoutMap.put(R.id.cap_sensor, (LinearLayout) findViewById(R.id.cap_info_area));
		mLinearLayoutMap.put(R.id.temperature_sensor, (LinearLayout) findViewById(R.id.temp_info_area));
		mLinearLayoutMap.put(R.id.battery, (LinearLayout) findViewById(R.id.battery_info_area));
		mLinearLayoutMap.put(R.id.cpu_load_test, (LinearLayout) findViewById(R.id.cpu_info_area));
		mLinearLayoutMap.put(R.id.charge, (LinearLayout) findViewById(R.id.charging_info_area));
		mLinearLayoutMap.put(R.id.general_cpu_info, (LinearLayout) findViewById(R.id.general_cpu_info_area));
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);	
	 }

	/**
	 * Re-enables the power key and interrupts both threads. keepRunning is left true, so the
	 * interrupt only ends their current sleep and both keep looping.
	 */
	@Override
	protected void onPause() {
		if(mTestRunning){
			MarkPowerKey.enablePowerKey();
		}
		
		if(TimerThread!=null){
			TimerThread.interrupt();
			TimerThread=null;
		}
		if(CPUTopThread !=null){
			CPUTopThread.interrupt();
			CPUTopThread = null;
		}
		
		super.onPause();
	}


	@Override
	public void onClick(View v) {
		
	}

	/**
	 * Hides the camera and video areas, stops TestLoopThread, turns the items off and asks for
	 * CLEAN_VIEW half a second later.
	 */
	private void pauseAllComponent() {
		Log.i("Fly","hours===" +hour+ "minutes====" +minute + "seconds=====" +second);
		mCameraInfoLinearLayout.setVisibility(View.GONE);
		mVideoInfoLinearLayout.setVisibility(View.GONE);
		Log.i("XL","Camera & Video gone");
		TestLoop =false;
		cleanRes();
		mHandler.sendEmptyMessageDelayed(CLEAN_VIEW, 500);
		
    }
	
	/**
	 * Builds the exit confirmation with all text at 65 px. OK ends the run, resets the reboot
	 * properties and finishes the activity; Cancel removes the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		SpannableString stringMessage=new SpannableString(getString(R.string.system_tool_exit_info));
		stringMessage.setSpan(new AbsoluteSizeSpan(65), 0, stringMessage.length(), 0);
		SpannableString okButton = new SpannableString(getString(R.string.system_tool_ok_txt));
		okButton.setSpan(new AbsoluteSizeSpan(65), 0, okButton.length(), 0);
		SpannableString cancelButton = new SpannableString(getString(R.string.system_tool_no_txt));
		cancelButton.setSpan(new AbsoluteSizeSpan(65), 0, cancelButton.length(), 0);
		SpannableString exitTitle = new SpannableString(getString(R.string.system_tool_exit));
		exitTitle.setSpan(new AbsoluteSizeSpan(65), 0, exitTitle.length(), 0);
		
		return new AlertDialog.Builder(this).setTitle(exitTitle)
				.setMessage(stringMessage).
				setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						removeDialog(0);
					}
				}).setPositiveButton(okButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {	
						mRunEnd = true;
						SystemProperties.set("persist.sys.runin_reboot", String.valueOf(0));
						SystemProperties.set("persist.sys.runin_sd_card", String.valueOf(0));
						Log.i("rebootTest", "3333333333");
						SystemProperties.set("persist.sys.runin_rebooting", String.valueOf(RUN_IN_BOOT_NONE));
						MainActivity.this.finish();
					}
				}).create();
	}
	
	/**
	 * BACK always arrives here, because dispatchKeyEvent lets it through even during a run.
	 */
	@Override
	public void onBackPressed() {
		showDialog(0);
	}
	
	private void onExecRunIn(boolean isrun){
		// keepRunning must be true before TestTimmer starts and before TopThread is first created, since
		// both loop only while it holds.
		keepRunning = true;
		// Order: the TP log file and log cleanup come first, then TestTimmer, which reads the
		// countdown set by initVariable, and only then are the components created and started.
		if(isrun){
			mFirst = false;
			initTPlog();
			FileUtil.cleanLogInfo();
			openTestRunTimerTask();
			initTestComponentMap();
			onLoadComponentView();
			if(mEnableItemId.contains(R.id.cpu_load_test)){
				openCPUTimer();
			}
		}
	}
	
	/**
	 * Uses the configured directory plus tp_log.txt and creates the directory when needed. The
	 * value is joined directly to the file name, so it needs a trailing separator; without config
	 * the app's data directory is used.
	 */
	private void initTPlog(){
		String LogFilePath = SharePreferenceUtil.getConfigTestPathValues(this, "tp_log_path");
		if ((LogFilePath == null) || (LogFilePath.equals(""))) {
			LogFilePath="/data/data/com.tools.runin/tp_log.txt";
		} else {
			File root = new File(LogFilePath);
			if (!root.exists()) {
				root.mkdirs();
			}
			LogFilePath = LogFilePath + "tp_log.txt";
		}

		if (LogTPFile == null) {
			LogTPFile = new File(LogFilePath);
		}
		try {
			Runtime.getRuntime().exec("chmod 644 " + LogFilePath);
		} catch (Exception e) {
		}

	}

	/**
	 * Creates a component for each enabled id through the factory's id-to-name map, notes whether
	 * RF_max_power and TP are enabled, then applies the periods.
	 */
	private void initTestComponentMap(){
		
		RuningLog.Logv("initTestComponentMap()");
		List<Integer> list = mEnableItemId;
		RuningLog.Logv("Enable Item Sum ===" + list.size());
		for(int i = 0; i < list.size(); i++){
			if(list.get(i).equals(R.id.RF_max_power)){
				MaxPowerOn = true;
			}
			if(list.get(i).equals(R.id.TP)){
				TPSelfTest = true;
			}
			componentMap.put(list.get(i), factory.getConponent(factory.getComponentNameMap().get(list.get(i))));
		}
		setTestItemsPeriod();
	}
	
	/**
	 * For each component with an entry in TestsPeriod, sets the following element as its period.
	 * Non-zero periods also update the video, camera or TP timing fields, matched by a substring
	 * of the class name.
	 */
	private void setTestItemsPeriod(){
		for (Map.Entry<Integer,Components> m : componentMap.entrySet())  {
			int key=m.getKey();
			int p=TestsPeriod.indexOf(key);
			Log.e("Period","Get key & value = " + key + ":" +String.valueOf(m.getValue()));
			if(p!=-1){
				m.getValue().setRunTestPeriod(TestsPeriod.get(p+1));
				//get video period
				if(m.getValue().getClass().getName().contains("Video")&&TestsPeriod.get(p+1)!=0){
					Log.e("Period","set video Period");
					int_videoPeriod = TestsPeriod.get(p+1);
				}
				//get camera period
				if(m.getValue().getClass().getName().contains("Cameras")&&TestsPeriod.get(p+1)!=0){
					Log.e("Period","set camera Period");
					int_cameraPeriod = TestsPeriod.get(p+1);
				}
				//get TPSelf period
				if(m.getValue().getClass().getName().contains("TP")&&TestsPeriod.get(p+1)!=0){
					Log.e("Kestrel","set TP Period");
					TPPeriod = TestsPeriod.get(p+1);
				}
			}
		}
		
	}
	
	/**
	 * Starts each enabled item except camera and video, which cameraVideoSwitchTest handles, and
	 * records whether camera and video are enabled.
	 */
	private void onLoadComponentView() {
		List<Integer> list = mEnableItemId;
		RuningLog.Logv("Enable Item Sum ===" + list.size());
		findViewById(R.id.runtimer_info_area).setVisibility(View.VISIBLE);
		isHasVideo = list.contains(R.id.video);
		isHasCamera = list.contains(R.id.front_camera);
		mEnable3D =false;
		for(int i=0;i<list.size();i++){
			Components loadedComponent=componentMap.get(list.get(i));
			if(loadedComponent==null){
				componentMap.put(list.get(i), factory.getConponent(factory.getComponentNameMap().get(list.get(i))));
				loadedComponent=componentMap.get(list.get(i));
			}
			Log.i("Finch", "i="+i);
			Log.i("Finch", "componentaa="+loadedComponent);
			if(list.get(i)==R.id.video||list.get(i)==R.id.front_camera){
				continue;
			}
			
			Components component = componentMap.get(list.get(i));
			Log.i("Heron", "component1="+component);
			if(component==null){
				componentMap.put(list.get(i), factory.getConponent(factory.getComponentNameMap().get(list.get(i))));
				component=componentMap.get(list.get(i));
				Log.i("Heron", "component2="+component);
			}
			// If it is thermal sensor and need to display to linear layout.
			if(isThermalDisplay && list.get(i) == R.id.temperature_sensor){
				Display display = getWindow().getWindowManager().getDefaultDisplay();  
				mLinearLayoutMap.get(R.id.temperature_sensor).setLayoutParams(new LinearLayout.LayoutParams(display.getWidth(), 600));
			}
			
			if(list.get(i)==R.id.graphic_3D){
				Log.i("Fly", "***********************carol test");
				mEnable3D =true;
				mGlSurfaceView.setVisibility(View.VISIBLE);
				mGlSurfaceView.requestRender();
			}
			component.setModeListener(this);
			
			// FM is left out when no camera is tested; with the camera-sensor loop on,
			// the sensors are started by that loop instead.
			if(isSensorCameraOpen == false){
				if((isHasCamera == false) && (component instanceof FM)){
					Log.i("Heron", "component3="+component);
				}else{
					component.beginTest();
				}
				Log.i("Heron", "component4="+component);
			}else{
				if(isHasCamera==false){
					if((component instanceof FM)==false){
						component.beginTest();
					}
					Log.i("Heron", "component6="+component);
				}else{
					// With the camera loop on, the grouped sensors wait for the rotation; every
					// other item, fm included, starts now.
					if(isHasCamera == true && mSensorList.contains(list.get(i)) == false){
						component.beginTest();
						Log.i("Heron", "component7="+component);
					}
				}
			}
		}

		if(mEnable3D==false){
			mGlSurfaceView.setVisibility(View.GONE);
			mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
		// Null when FM is not enabled; each later use checks for that.
		fm=(FM) componentMap.get(R.id.FM);
	}
	
	/**
	 * Sets up the rotation for the enabled mix. Camera with video: the camera opens now and the
	 * loop timer alternates video and camera. Camera alone: a single-loop camera, or with the
	 * sensor option a camera/sensor alternation. Video alone: a single-loop video plus
	 * openVideoTest.
	 */
	private void cameraVideoSwitchTest(){
		
		if(isHasCamera&&isHasVideo){
			if(!isOpenTask){
				Log.i("Fly","Camera loop test");
				if(video==null){
					video = (Video) componentMap.get(R.id.video);
					video.setRunTestPeriod(int_videoPeriod);
				}
				if(mCameras==null){
					mCameras = (Cameras) componentMap.get(R.id.front_camera);
					mCameras.setModeListener(this);
					mCameras.setRunTestPeriod(int_cameraPeriod);
					openCamera();
				}
				
				
				if(isSensorCameraOpen){
					setSensorComponentLoop();
				}
				openLoopTest(true);
				isOpenTask=true;
				
				// These flags make the first loop tick switch to video, since cameraVideoLoop
				// treats isCameraOpen false as the camera half ending.
				isCameraOpen = false;
				isVideoOpen = true;
			}
			
		}else if(isHasCamera&&!isHasVideo){
			Log.i("Fly","open camera teset" );
			if(!isOpenTask){
				if(mCameras==null){
					mCameras = (Cameras) componentMap.get(R.id.front_camera);
					mCameras.setModeListener(this);
					mCameras.setRunTestPeriod(int_cameraPeriod);
					// Single loop must be set before beginTest schedules the first LOOP.
					if(!isSensorCameraOpen){
						mCameras.setSingleLoop(true);
					}
					openCamera();
				}
				if(isSensorCameraOpen){
					setSensorComponentLoop();
					openLoopTest(false);
					isOpenTask=true;
					isCameraOpen = false;
					isSensorOpen = true;
				}
			}
			
		}else{
			if(video==null){
				video = (Video) componentMap.get(R.id.video);
				video.setRunTestPeriod(int_videoPeriod);
				openVideo();
			}
			video.setModeListener(this);
			video.setSingleLoop(true);
			openVideoTest();
		}
		
		// Without video, no rotation ever ends fm, so it is set looping and started here.
		if(!isHasVideo){
			if(fm!=null){
				fm.setFMLoop(true);
				fm.beginTest();
			}
			
		}
		
		
	}
	/**
	 * Fires VIDEO_LOOP_MESSAGE every int_videoPeriod seconds, skipping the first tick through
	 * first. The handler ends the video, and openVideo restarts it 20 s later.
	 */
	private void openVideoTest() {
		Log.i("Fly", "openVideoTest()+");
		mVideoTask = new TimerTask() {
			
			@SuppressWarnings("deprecation")
			public void run() {
				if (!first) {
					first = true;
				} else {
					mHandler.removeMessages(VIDEO_LOOP_MESSAGE);
					mHandler.sendEmptyMessage(VIDEO_LOOP_MESSAGE);
				}
			}
		};
		mVideoTimer = new Timer();
		mVideoTimer.schedule(mVideoTask, 0L, int_videoPeriod*1000);
		Log.i("Fly", "openLoopTest()-");
	}

	private void setSensorComponentLoop(){
		for(int i=0;i<mSensorList.size();i++){
			if(componentMap.get(mSensorList.get(i))!=null){
				componentMap.get(mSensorList.get(i)).setSingleLoop(false);
			}
		}
	}
	
	/**
	 * One timer serves both camera rotations and ticks every int_videoPeriod seconds; the flag
	 * picks CAMERA_VIDEO_LOOP_MESSAGE or CAMERA_SENSOR_LOOP_MESSAGE.
	 */
	private void openLoopTest(final boolean isCameraVideo) {
		
		mCameraVideoTask = new TimerTask() {

			@SuppressWarnings("deprecation")
			public void run() {
				if (!first) {
					first = true;
				} else {
					if(isCameraVideo){
						mHandler.removeMessages(CAMERA_VIDEO_LOOP_MESSAGE);
						mHandler.sendEmptyMessage(CAMERA_VIDEO_LOOP_MESSAGE);
					}else{
						mHandler.removeMessages(CAMERA_SENSOR_LOOP_MESSAGE);
						mHandler.sendEmptyMessage(CAMERA_SENSOR_LOOP_MESSAGE);
					}
					
				}
			}
			
		};
		
		mCameraVideoTimer = new Timer();
		mCameraVideoTimer.schedule(mCameraVideoTask, 0L, int_videoPeriod*1000);
		
	}
	
	private void cameraVideoSensorLoop(boolean isCameraVideo){
		if(isCameraVideo){
			cameraVideoLoop();
		}else{
			cameraSensorLoop();
		}
		
	}
	
	/**
	 * Alternates camera and sensors on each tick. Starting from isCameraOpen false, tick 1 ends
	 * the camera and starts the sensors, leaving isCameraOpen true; tick 2 stops the sensors and
	 * begins the camera, leaving it false; and so on.
	 */
	private void cameraSensorLoop(){
		
		if(isHasCamera){
			if(isCameraOpen){
				doStopSensor();
				mCameras.beginTest();
			}
			if(!isCameraOpen){
				isSensorOpen = true;
				mCameras.endTest();
				doStartSensor();
			}
			
			if(isCameraOpen){
				isCameraOpen = false;
			}
			if(isSensorOpen){
				isCameraOpen = true;
				isSensorOpen=false;
			}
		}
	}
	/**
	 * Alternates video and camera on each tick. Starting from isCameraOpen false and isVideoOpen
	 * true, tick 1 ends the camera, starts the sensors if enabled, shows the video and sets
	 * isCameraOpen true. Tick 2 stops the sensors and the video, begins fm, queues the camera 5 s
	 * later and sets isCameraOpen false.
	 */
	private void cameraVideoLoop() {
		
		if (isCameraOpen) {
			if(isSensorCameraOpen){
				RuningLog.Logv ("MainActivity","Stop Sensor");
				doStopSensor();
			}
			RuningLog.Logv ("MainActivity","Stop Video");
			video.endTest();
			if(fm != null){
				fm.beginTest();
			}
			mHandler.removeMessages(CAMERA_OPEN_DELAY_MESSAGE);
			mHandler.sendEmptyMessageDelayed(CAMERA_OPEN_DELAY_MESSAGE, 5000);
		}

		if (!isCameraOpen) {
			isVideoOpen = true;
			if(isSensorCameraOpen){
				RuningLog.Logv ("MainActivity", "Start Sensor");
				doStartSensor();
			}
			mCameras.endTest();
			// The first video start goes through openVideo; later ones restart the video and
			// re-add its view.
			if(!mVideoOpen){
				openVideo();
			}else{
				try{
					RuningLog.Logv ("MainActivity", "openVideo");
					video.beginTest();
					if(fm != null){
						fm.endTest();
					}
					mVideoInfoLinearLayout.setVisibility(View.VISIBLE);
					mVideoInfoLinearLayout.removeAllViews();
					mVideoInfoLinearLayout.addView(video.getTotalView());
				}catch(Exception e){
					
				}
			}
			
		}

		
		 if(isCameraOpen){
			 isCameraOpen = false;
		 }
		 
		 if(isVideoOpen){
			 isCameraOpen = true;
			 isVideoOpen = false;
		 }
	}
	
	/**
	 * Ends each grouped sensor that has a component; a list already nulled by releaseList is
	 * skipped.
	 */
	private void doStopSensor(){
		Log.i("Fly","doStopSensor()+");
		if(mSensorList!=null){
			for(int i=0;i<mSensorList.size();i++){
				if(componentMap.get(mSensorList.get(i))!=null){
					Components component = componentMap.get(mSensorList.get(i));
					if(component!=null){
						component.endTest();
					}
					
				}
			}
		}
		
		Log.i("Fly","doStopSensor()-");
	}
	
	private void doStartSensor(){
		if(mSensorList!=null){
			for(int i=0;i<mSensorList.size();i++){
				if(componentMap.get(mSensorList.get(i))!=null){
					Components component = componentMap.get(mSensorList.get(i));
					component.beginTest();
				}
			}
		}
	}
	
	
	/**
	 * Begins the camera test and puts its view in the camera area; does nothing when mCameras is
	 * null.
	 */
	private void openCamera() {
		if (mCameras!=null){
			mCameras.setModeListener(this);
			mCameras.beginTest();
			mCameraInfoLinearLayout.setVisibility(View.VISIBLE);
			mCameraInfoLinearLayout.removeAllViews();
			mCameraInfoLinearLayout.addView(mCameras.getTotalView());
		}
		
	}
	
	private void readMemoryInfo(){
		ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();  
		activityManager.getMemoryInfo(outInfo);
	}
	
	/**
	 * Ends fm before starting the video, and sets mVideoOpen so later rotations restart the video
	 * instead of reopening it.
	 */
	private void openVideo() {
		
		RuningLog.Logv ("MainActivity","openVideo");
		if(video!=null){
			if(fm != null){
				fm.endTest();
			}
			mVideoOpen =true;
			video.beginTest();
			mVideoInfoLinearLayout.setVisibility(View.VISIBLE);
			mVideoInfoLinearLayout.removeAllViews();
			mVideoInfoLinearLayout.addView(video.getTotalView());
		}
	}
	
	@Override
	public void notifyStopAllComponent() {
		RuningLog.Logv("notifyStopAllComponent()");
	}

	/**
	 * Resets the rotation state so the next onResume sets it up again, stops the sensors and
	 * items, releases the wake lock and cancels the camera/video timers. mCameras is nulled but
	 * video is kept.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		first =  false;
		isOpenTask = false;
		isCameraOpen = false;
		isVideoOpen = false;
		mVideoOpen = false;
		doStopSensor();
		try {
			cleanRes();
			releaseWakeLock();
		} catch (Exception e) {
			
		}
		Log.i("Fly","do camera close action");
		if(mCameras!=null){
			mCameras.turnOff();
			mCameras=null;
		}
		if(video!=null){
			video.turnOff();
		}
		if(mCameraVideoTimer!=null){
			mCameraVideoTimer.cancel();
			mCameraVideoTimer=null;
		}
		if(mCameraVideoTask!=null){
			mCameraVideoTask.cancel();
			mCameraVideoTask=null;
		}
		if(mVideoTask!=null){
			mVideoTask.cancel();
			mVideoTask=null;
		}

	}

	private void cleanRes(){

		List<Integer> list = mEnableItemId;
		Log.i("Fly", "cleanRes()+");
		// Each item is turned off in its own try, so one failure does not stop the rest. Wifi is
		// turned off only at the run's end.
		for (int i = 0; i < list.size(); i++) {
			try{
				if(list.get(i) == R.id.wifi){
					if(mRunEnd){
					  componentMap.get(list.get(i)).turnOff();
					}
					continue;
				}else if(list.get(i) == R.id.front_camera){
					mCameras.turnOff();
				}
				
				componentMap.get(list.get(i)).turnOff();
			}catch(Exception e){
				
			}
		}
		Log.i("Fly", "cleanRes()-");
	}
	
	 /**
	  * Acquire followed by release leaves the non-reference-counted lock released; when there is
	  * no lock yet, one is created first.
	  */
	 private void releaseWakeLock()
	 {
		 RuningLog.Logv("releaseWakeLock");
	  if(wl != null)
	  {
	   wl.acquire();
	   wl.release();
	  }
	   else
	   {
	    wl = this.pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |PowerManager.ON_AFTER_RELEASE, "MainActivity");   
	    wl.setReferenceCounted(false);
	    wl.acquire();
	    wl.release();
	   }   
	 }

	/**
	 * Refreshes the area for componentId by clearing it and adding the component's current view.
	 * Camera updates are ignored, and any exception is swallowed.
	 */
	@Override
	public void notifyUpdate(Integer componentId) {
		try{
			if(componentId == R.id.front_camera){
				return;
			}
			
			// Only ids set up in initLinearLayoutMap have an area; others are ignored.
			LinearLayout componentLinearLayout = mLinearLayoutMap.get(componentId);
			if(componentLinearLayout != null){
				componentLinearLayout.setVisibility(View.VISIBLE);
				componentLinearLayout.removeAllViews();
				// Display for thermal sensor.
				if(isThermalDisplay && componentId == R.id.temperature_sensor){
					TemperatureSensor tempSensor =  (TemperatureSensor) componentMap.get(R.id.temperature_sensor);
					componentLinearLayout.addView(tempSensor.getTextView());
				}else{
					componentLinearLayout.addView(componentMap.get(componentId).getTotalView());
				}
			}
		}catch(Exception e){
			
		}
	}

	 private void setScreenOn()
	 {
	  pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
	  wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |PowerManager.ON_AFTER_RELEASE, "MainActivity");
	  // Not reference counted, so the release in onStop undoes any number of acquires in onResume.
	  wl.setReferenceCounted(false);
	 } 
	 
	 
	 
	 /**
	  * Queues the id for a restart and starts TestLoopThread only once; later calls just enqueue.
	  */
	 @Override
	 public void notifyLoop(Integer componentId){
		 
		Log.i("Fly","notifyLoop()+" + componentId);
		AccessTestIDList(PUSH, componentId);
		 
		if(LoopThread == null)
		{
		    TestLoop = true;
		    LoopThread = new TestLoopThread();
		    LoopThread.start();
		    Log.i("Wren2","notifyLoopThread!!");
		} 
		Log.i("Fly","notifyLoop()-");
	} 
	 
	/**
	 * Synchronized so pushes from notifyLoop and pulls from TestLoopThread do not interleave. PUSH
	 * appends unless 300 ids are already waiting and returns 0; PULL removes and returns the
	 * oldest id.
	 */
	private synchronized  int AccessTestIDList(int int_case,Integer id) {
		Integer TestId = 0;
		switch (int_case) {
		case 1: // PUSH
			if (300 > TestsLoopList.size()) {
				TestsLoopList.add(id);
			}
			Log.i("Wren2", "Push Loop " + id + "\n" + TestsLoopList);
			break;
		case 2: // PULL
			TestId = TestsLoopList.poll();
			Log.i("Wren2", "poll Loop " + TestId + "\n" + TestsLoopList);
			break;
		default:
			break;
		}
		return TestId;
	}
	
	 /**
	  * Restarts queued components one at a time by ending and then beginning each. It sleeps 300
	  * ms while the queue is empty and stops once TestLoop is false.
	  */
	 class TestLoopThread extends Thread{
		
		Integer TestId = 0;		
		
		public void run(){
			
			while (TestLoop) {
				Log.i("Thread", TestId + "");
				if (TestsLoopList.size() == 0) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					TestId = AccessTestIDList(PULL, 0);
					componentMap.get(TestId).endTest();
					componentMap.get(TestId).beginTest();
				}
			}
		}
	
	
	 }
	
	 
	@Override
	public void notifyTestResult(Integer componentId, boolean result) {
		
	}
	
	/**
	 * Updates level and the voltage and temperature strings on every battery change and, with
	 * charging control, switches charging to hold level near the threshold.
	 */
	private BroadcastReceiver mChargerReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(Intent.ACTION_BATTERY_CHANGED.equals(action)){
				Log.i("batteryTest", "receiver()+");
				Log.i("batteryTest", "receiver ACTION_BATTERY_CHANGED-----");
				
				level = intent.getIntExtra("level", 0);
				scale = intent.getIntExtra("scale", 100);
				
				// Converts to percent: level 45 with scale 50 gives 90.
				level = (level * 100) / scale;
				
				// Hysteresis: with threshold 70, charging stops at 72 or more and restarts at 69
				// or less, while 70 or 71 change nothing.
				if (level >= mChargerThreshold+2){
					RuningLog.Logv("stop charger");
					Log.i("batteryTest", "stopCharging()-----");
					Log.i("batteryTest", "mIsChargingControl=" + mIsChargingControl);
					if (mIsChargingControl){
						ChargingSet.stopCharging();
						setLinearLayoutBG(false);
					}
					
				}else if(level < mChargerThreshold){
					RuningLog.Logv("Re charger");
					Log.i("batteryTest", "restartCharging()-----");
					if (mIsChargingControl){
						ChargingSet.restartCharging();
						if(mIsPowerConnected){
							setLinearLayoutBG(true);
						}
					}
				}
	            
	            mVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) + " "
                + getString(R.string.battery_voltage_units);
        		mTempera = tenthsToFixedString(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0))
        		        + getString(R.string.battery_temperature_units);
        		Log.i("batteryTest", "mChargerThreshold="+mChargerThreshold);
        		Log.i("batteryTest", "level="+level);
        		Log.i("batteryTest", "receiver()-");
			}
		}
	};
	
	// Color the item areas by charger state: normal when connected, red when not.
	private void setLinearLayoutBG(boolean connect) {
		Log.i("batteryTest", "setLinerLayoutBG()+");
		Log.i("batteryTest", "connect=" +connect);
		// Has no effect once the run has ended.
		if(!mRunEnd){
			List<Integer> list = mEnableItemId;
			for(int  i=0;i<list.size();i++){
				if(list.get(i) == R.id.front_camera){
					continue;
				}
				if(list.get(i) == R.id.video){
					continue;
				}
				
				// Items without an area in mLinearLayoutMap give null from get(), and the catch
				// skips them.
				try{
					// PixelTest keeps its own background.
					if(list.get(i)== R.id.PixelTest){
						continue;
					}
					if(connect){
						mLinearLayoutMap.get(list.get(i)).setBackgroundColor(getResources().getColor(R.drawable.auto_test_component_color));
					}else{
						mLinearLayoutMap.get(list.get(i)).setBackgroundColor(Color.RED);
					}
				
				}catch(Exception e){
					
				}
			}
			Log.i("batteryTest", "setLinerLayoutBG()-");
		}
	}
	
	/**
	 * Clears and nulls each map; a later call sees null and skips it.
	 */
	private void releaseMap(){
		if(idMap!=null){
			idMap.clear();
			idMap =null;
		}
		if(mLinearLayoutMap!=null){
			mLinearLayoutMap.clear();
			mLinearLayoutMap = null;
		}
		
		if(mFailMap!=null){
			mFailMap.clear();
			mFailMap = null;
		}
		if(componentMap!=null){
			componentMap.clear();
			componentMap=null;
		}
	}
	
	private void releaseList(){
		if(mEnabletestItems!=null){
			mEnabletestItems.clear();
			mEnabletestItems = null;
		}
		if(mEnableItemId!=null){
			mEnableItemId.clear();
			mEnableItemId = null;
		}
		if(mSensorList!=null){
			mSensorList.clear();
			mSensorList = null;
		}
		if(TestsLoopList!=null){
			TestsLoopList.clear();
			TestsLoopList = null;
		}
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		   Log.i("MainActivity", "dispatchKeyEvent: " + event.getKeyCode());
		   Log.i("MainActivity","mTestRunning="+mTestRunning);
		   //swallow every key except BACK while testing.
		   return mTestRunning&&event.getKeyCode() != KeyEvent.KEYCODE_BACK?true:super.dispatchKeyEvent(event);
	}

	/* get app version */
	 private String getVersionNum()
		{
			String verNum = "?";
			try
			{
				PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
				// Falls back to ? when the package cannot be found.
				verNum = pi.versionName;
			}
			catch(PackageManager.NameNotFoundException e)
			{
				verNum = "?";
			}
			return verNum;
		}
	 
	 /**
	  * Touch hook for two items. With RF_max_power enabled, a touch made while a command is being
	  * sent is logged and stored as that command's result; with TP enabled, each touch adds one to
	  * TPSelfTestCount.
	  */
	 @Override
	 public void onUserInteraction(){
		 super.onUserInteraction();
		 if (MaxPowerOn){
			 if(RFTPPowerMax.getInstance().CommandSendingFlag){
				 String LoggingString = "";
				 String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
				 LoggingString = "Catch Touch Event onUserInteraction at " + currentDateTimeString + " When sending command = " +RFTPPowerMax.getInstance().ThisModemCmdName+ "\n";
				 RFTPPowerMax.getInstance().mResult = "Get Touch  event When Sending command: " + RFTPPowerMax.getInstance().ThisModemCmdName;
				 writeMaxPowerLog(LoggingString);
				 Log.d("MaxPower",LoggingString);
			 }else{
				 Log.d("MaxPower","Catch Touch Event onUserInteraction: When not sending command");
			 }

		 }
		 if(TPSelfTest){
			 String BatteryTempData = "";
			 String dateTime ="";
			 double double_BatteryTempData = 0;
			 TPSelfTestCount++;
			 // The temperature is only read and logged per touch; TestTimmer writes it with the
			 // count on its own schedule.
			 BatteryTempData = GetSystemData("battery_Path");
			 SimpleDateFormat sdformat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
			 dateTime = sdformat.format(Calendar.getInstance().getTime());
			 try{
				 double_BatteryTempData = Double.parseDouble(BatteryTempData);
				 double_BatteryTempData = double_BatteryTempData /10;
			 }catch (Exception e) {
				 double_BatteryTempData = 38.5;
			}
			 Log.d("TPSelfTest","Time = "+dateTime+", Battery Temp = "+double_BatteryTempData);
		 }
	 }
	 
	 /**
	  * Appends one line to the max power log, opening and closing the stream on each call. The
	  * configured directory is joined directly to the file name, so it needs a trailing separator.
	  */
	 private void writeMaxPowerLog(String output) {

		    MaxPowerLogPath = SharePreferenceUtil.getConfigTestPathValues(this, "rf_max_power_log_path");
		    if ((MaxPowerLogPath == null) || (MaxPowerLogPath.equals(""))) {
		      MaxPowerLogPath="/data/data/com.tools.runin/max_power_log.txt";
		    } else {
		      File root = new File(MaxPowerLogPath);
		      if (!root.exists()) {
		        root.mkdirs();
		      }
		      MaxPowerLogPath = MaxPowerLogPath + "max_power_log.txt";
		    }
		    // The File is fixed on first use, so later config changes do not move the log.
		    if (MaxPowerLogFile == null) {
		      MaxPowerLogFile = new File(MaxPowerLogPath);
		    }
		    try {
		      MaxPowerfos = new FileOutputStream(MaxPowerLogFile, true);
		      MaxPowerfos.write(output.getBytes());
		      MaxPowerfos.close();
		    } catch (FileNotFoundException e) {
		      e.printStackTrace();
		      Log.e("Wren","Error "+e);
		    } catch (IOException e) {
		      e.printStackTrace();
		      Log.e("Wren","Error "+e);
		    }
		  }
	 /**
	  * Appends a time : Bat Temp : TP Count line, stores the count and temperature for the
	  * summary, and starts a new count.
	  */
	 private void writeTPLog(double BatteryTemp,String time){
		 
		    String output =time+" : Bat Temp = "+BatteryTemp+", TP Count = "+TPSelfTestCount+"\n";

		    String LogFilePath = SharePreferenceUtil.getConfigTestPathValues(this, "tp_log_path");
		    if ((LogFilePath == null) || (LogFilePath.equals(""))) {
		      LogFilePath="/data/data/com.tools.runin/tp_log.txt";
		    } else {
		      File root = new File(LogFilePath);
		      if (!root.exists()) {
		        root.mkdirs();
		      }
		      LogFilePath = LogFilePath + "tp_log.txt";
		    }
		    if (LogTPFile == null) {
		    	LogTPFile = new File(LogFilePath);
		    }
		    //keep the count and temperature for the summary log
		    intArry_TPSelfTestCount.add(TPSelfTestCount);
		    douArry_TPSelfTestTemp.add(BatteryTemp);
		    TPSelfTestCount = 0;
		    try {
			      LogTPFOS = new FileOutputStream(LogTPFile, true);
		    	  LogTPFOS.write(output.getBytes());
			      LogTPFOS.close();
		    } catch (FileNotFoundException e) {
		      e.printStackTrace();
		    } catch (IOException e) {
		      e.printStackTrace();
		    }
		  }
	  

	 /**
	  * Background countdown for the run. It sends UPDATE_RUNIN_TIME each second, appends chart
	  * rows and TP rows, and sends ALL_TEST_FINISH at the deadline.
	  */
	 class TestTimmer extends Thread{
		String path;
		Bundle bundle= new Bundle(); 
		String displayTime;
		long resTime;
		long TimerStartTime;
		long endTime;
		
		String logTime="";

		String ChargingData;
		float ChargingMA;
		int BatteryLevel;
		String AllCPUFreqData;
		String CPUTempData;
		String CPUHostTempString;
		String BatteryTempData;
		String Outputlog;
		String CPUMINFreq;
		String CPUMAXFreq;
		double double_BatteryTempData;
		int CPUPathSize;
		String [] AllCPUPath;
		boolean [] mCPUInfoPathValid;
		File root = new File(Environment.getDataDirectory() + "/data/com.tools.runin/","files");
		
		/**
		 * Read from the countdown when the thread is constructed; 1:59:60 gives 7200 s.
		 */
		int seconds = hour*60*60+minute*60+second;
		//create file 
		public TestTimmer(){
			path = Environment.getDataDirectory() + "/data/com.tools.runin/files/Chartlog.txt";
			initChartlog();
		}
		

		/**
		 * Renames an earlier Chartlog.txt to ChartlogN.txt, with N the file count from
		 * getTestTimes, then appends the profile header and column names through openFileOutput.
		 * Example: a folder holding only Chartlog.txt gives N = 1 and RUNIN_TEST_COUNT 2.
		 */
		private void initChartlog(){
			
			if (!root.exists()) {
				root.mkdirs();
			}
			try{
				Runtime.getRuntime().exec("chmod 644 "+root);
			}catch(Exception e){
			}
			try {
				String initString;
				File f = new File(path);
				//cat file head
				initString="Date Time ChargignStatus ChargingmA BatteryLevel CPUFreq0 " +
					"CPUFreq1 CPUFreq2(orMaxFreq) CPUFreq3(orMinFreq) CPUUsage CPUTEMP CPUHostTEMP " +
					block(7) + "BatteryTEMP\n";
				
				if (f.exists()) {
					TestingTimes = getTestTimes(root);
					f.renameTo(new File(root,"Chartlog"+ Integer.toString(TestingTimes) + ".txt"));

				}
				// TimerStartTime anchors both the deadline and the row schedules in run.
				TimerStartTime = System.currentTimeMillis();
				String deviceinfoString ="[RUNIN Test Profile]\n" +
						"PROFILE_VER = 1.1\n" +
						"SW_VER = "+Build.DISPLAY+"\n" +
						"RUNIN_VER = "+ getVersionNum() + "\n" +
						"DEVICE_MODEL = "+ getDeviceInfo(DEV_MODEL) +"\n" +
						"PRODUCT_ID = "+ getDeviceInfo(DEV_PRODUCT_ID) +"\n" +
						"TEST_ITEM_NUMBER ="+mEnabletestItems.size() +"\n" +
						"TEST_TIME_START = " + startTime +"\n"+
						"SD_CARD_DETECTION_COUNTS = " + SystemProperties.getInt("persist.sys.runin_sd_card", 0) +"\n"+
						"RUNIN_TEST_COUNT = " + (TestingTimes+1) +"\n"; 
        		FileOutputStream fos = openFileOutput("Chartlog.txt", MODE_APPEND);
				fos.write(deviceinfoString.getBytes());
        		fos.write(initString.getBytes());
        		fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			changeFilePermisson();
		}
		
		public  void changeFilePermisson() {
			try {
				Runtime.getRuntime().exec("chmod 644 " + path);
			} catch (Exception ex) {
			}
		}
		
	
		public void run(){
			
			
			// Deadline in milliseconds, counted from the chart start.
			endTime =TimerStartTime+seconds*1000; 
			Log.e("Wren","StartTime="+startTime+"    EndTime="+endTime);
			TPStartTime = SharePreferenceUtil.getConfigINTValues(MainActivity.this,"tp_start_time");
			Log.e("TPSelfTest","Start Time = "+TPStartTime+", Period = "+TPPeriod);
			// The loop ends at the deadline or when keepRunning goes false. An interrupt alone does not
			// end it, because the sleep below swallows InterruptedException.
			while (System.currentTimeMillis() < endTime && keepRunning) {
				// Remaining time is shown as HH:MM:SS followed by the run count; 3725 s left gives
				// 01:02:05.
				resTime = (endTime - System.currentTimeMillis()) / 1000;
				displayTime = String.format("%02d:%02d:%02d     "+(TestingTimes+1),
						resTime / 3600, resTime % 3600 / 60, resTime % 60);
				Message Countmsg = new Message();
				Countmsg.what = UPDATE_RUNIN_TIME;
				bundle.putString("time", displayTime);
				Countmsg.setData(bundle);
				mHandler.sendMessage(Countmsg);
				
				
				// Writes a row when the whole elapsed seconds are a multiple of
				// Int_RecordSensorRate, e.g. at 0, 10 and 20 s with rate 10.
				if(EnableRecordSensor && ((System.currentTimeMillis()-TimerStartTime)/1000)%Int_RecordSensorRate == 0){
					readChartlogData();
					Outputlog =logTime+block(1)+
							mIsPowerConnected+block(1)
							+ChargingMA+block(1)
							+BatteryLevel+"%"+block(1)
							+AllCPUFreqData+block(1)
							+CPUusage+"%"+block(1)
							+CPUTempData+block(1)
							+CPUHostTempString+block(1)
							+double_BatteryTempData+"\n";
					WriteNatilLog("Chartlog.txt",Outputlog);	
				}

				// TP rows fall due at TPStartTime and then every TPPeriod seconds: start 60 and
				// period 1500 give rows at 60, 1560 and 3060 s.
				if(TimerStartTime+(TPStartTime+TPSelfTestWriteCount*TPPeriod)*1000<=System.currentTimeMillis())
				{
					if(TPSelfTest){
						TPSelfTestWriteCount++;
						writeTPLog(double_BatteryTempData,logTime);
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			changeFilePermisson();
			keepRunning = false;
			// ALL_TEST_FINISH is sent only when the deadline has passed. Leaving through
			// keepRunning=false ends the thread without finishing the run.
			if(System.currentTimeMillis()>= endTime){
				mHandler.removeMessages(ALL_TEST_FINISH);
				mHandler.sendEmptyMessage(ALL_TEST_FINISH);	
			}
		}
	
		/**
		 * Collects one chart row: time, charge reading, level, the CPU frequency columns, usage,
		 * CPU temperature, the readable hotspot values and battery temperature. The battery value
		 * is the reading divided by 10, or 38.5 when it cannot be parsed.
		 */
		private void readChartlogData(){
			CPUHostTempString="";
			logTime = transTime(String.valueOf(System.currentTimeMillis()));
			ChargingData = GetSystemData("Battry_Current_Charge");
			ChargingMA = transMA(ChargingData);
			BatteryLevel = level;
			
			readCPUFreqInfo();
			// Only indexes 2 through length-3 are read, and paths left at their default value give
			// an empty column.
			for(int i=2;i<mCPUInfoPathValid.length-2;i++){
				if(mCPUInfoPathValid[i]){
					try{
						AllCPUFreqData= AllCPUFreqData + getDeviceValue(AllCPUPath[i]) + block(1);
					}catch(Exception e){
						AllCPUFreqData= AllCPUFreqData + block(1);
					}
				}else{
					AllCPUFreqData= AllCPUFreqData + block(1);
				}
			}
			double UsageTmp = readCPUUsage();
			if(UsageTmp >0)
			{
				CPUusage = UsageTmp;
			}
			CPUTempData = GetSystemData(Const.TEMP_PATH[0]);
			
			// Paths that read as Closed are left out entirely, so the number of hotspot columns
			// can vary.
			for(int i=0;i<Const.CPU_HOTSOPT_PATH.length; i++){
				if(!GetSystemData(Const.CPU_HOTSOPT_PATH[i]).equals("Closed")){
					CPUHostTempString = CPUHostTempString + GetSystemData(Const.CPU_HOTSOPT_PATH[i])+block(1);
				}
			}
			
			
			BatteryTempData = GetSystemData("battery_Path");
			try{
				double_BatteryTempData = Double.parseDouble(BatteryTempData);
				double_BatteryTempData = double_BatteryTempData /10;
			}catch (Exception e) {
				double_BatteryTempData = 38.5;
			}
			
		}
		
		/**
		 * Returns i spaces, used as column separators.
		 */
		private String block(int i)
		{
			String space="";
			for(int j=0; j<i; j++)
				space += " ";
			return space;
		}
		
		private void WriteNatilLog(String sFileName,String output) {
			    try {
			      if (!root.exists()) {
			        root.mkdirs();
			      }

			      FileOutputStream fos = openFileOutput(sFileName, MODE_APPEND);
			      fos.write(output.getBytes());
			      fos.close();
			    } catch (FileNotFoundException e) {
			      e.printStackTrace();
			    } catch (IOException e) {
			      e.printStackTrace();
			    }
			  }
		
		/**
		 * Ignores its argument and formats the current time as yyyy-MM-dd HH:mm:ss.
		 */
		public String transTime(String dateTime){
			
			SimpleDateFormat sdformat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			dateTime = sdformat.format(Calendar.getInstance().getTime());
			return dateTime;
		}
		
		  /**
		   * Splits the configured CPU paths on ; and flags each index whose path differs from the
		   * default list. Indexes missing from the config stay false.
		   */
		  private void readCPUFreqInfo(){
			  AllCPUFreqData="";
			  CPUPathSize = Const.GENERAL_CPU_INFO_PATH_DEFAULT.length;
			  AllCPUPath=SharePreferenceUtil.getGeneralCpuPathValues(getBaseContext()).split(";");
				
				if(CPUPathSize!=0|| CPUPathSize==AllCPUPath.length){
					mCPUInfoPathValid = new boolean[CPUPathSize];
					for(int i=0;i<CPUPathSize;i++){
						try{
							if(AllCPUPath[i].equals(Const.GENERAL_CPU_INFO_PATH_DEFAULT[i])){
								mCPUInfoPathValid[i]=false;
							}else{
								mCPUInfoPathValid[i]=true;
							}
						}catch(Exception e){
							
						}
					}
				}
		  }
		  
	}
	
	/**
	 * Starts TopThread on the first call and returns the latest CPUusage, which is still the
	 * previous value until the thread's first reading.
	 */
	private double readCPUUsage(){
		
		if(CPUTopThread==null){
			CPUTopThread = new TopThread();
			CPUTopThread.start();
		}	
		return CPUusage;
	}
	
	/**
	 * Every 10 s while keepRunning holds, reads the first line of top and stores the sum of its
	 * first four percentages in CPUusage.
	 */
	class TopThread extends Thread {
		@Override
		public void run(){
			while (keepRunning) {
				String topLine = executeTop();
				int usageSum = 0;
				// gather cpu usage from top string
				topLine = topLine.replaceAll(",", "");
				topLine = topLine.replaceAll("User", "");
				topLine = topLine.replaceAll("System", "");
				topLine = topLine.replaceAll("IOW", "");
				topLine = topLine.replaceAll("IRQ", "");
				topLine = topLine.replaceAll("%", "");
				for (int i = 0; i < 10; i++) {
					topLine = topLine.replaceAll("  ", " ");
				}
				topLine = topLine.trim();
				String[] usageFields = topLine.split(" ");
				int cpuUsageAsInt[] = new int[usageFields.length];
				for (int i = 0; i < 4; i++) {
					usageFields[i] = usageFields[i].trim();
					try {
						cpuUsageAsInt[i] = Integer.parseInt(usageFields[i]);
					} catch (Exception e) {
						cpuUsageAsInt[i] = 20;
					}
					usageSum = usageSum + cpuUsageAsInt[i];
					Log.e("Wren", "CPU usage =" + usageSum);
				}
				NumberFormat numberFormat = NumberFormat.getInstance();
				numberFormat.setMaximumFractionDigits(2);
				CPUusage = usageSum;
				try{
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}	
		}
		
		/**
		 * Runs top once and returns its first non-empty line, closing the reader and destroying
		 * the process afterwards.
		 */
		private String executeTop() {
			java.lang.Process p = null;
			BufferedReader in = null;
			String returnString = null;
			try {
				p = Runtime.getRuntime().exec("top -n 1 -m 1");
				in = new BufferedReader(new InputStreamReader(p.getInputStream()));
				while (returnString == null || returnString.contentEquals("")) {
					returnString = in.readLine();
				}
			} catch (IOException e) {
				Log.e("executeTop", "error in getting first line of top");
				e.printStackTrace();
			} finally {
				try {
					in.close();
					p.destroy();
				} catch (IOException e) {
					Log.e("executeTop","error in closing and destroying top process");
					e.printStackTrace();
				}
			}
			return returnString;
		}
	}
}
