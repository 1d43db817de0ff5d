/*
 * Runs an RF maximum-power test by replaying command sets, read from an XML command file, through
 * ModemController. beginTest schedules the LOOP message, resets the display and calls turnOn,
 * which posts START_MAX_POWER to mHandler. That starts a thread that parses the file in an
 * AsyncTask, waits for it, sends the FTM command and starts the first set. Each set runs for its
 * duration; mHandler then switches it off, removes it from MainActivity's
 * ArgumentedRunItCommandSetQueue and, after its delay, starts the next. Flags, timers and threads
 * are shared by the handler, timer threads and loader thread, and turnOff or ALL_ENUM_JOB_FINISH
 * stops everything and empties the queue.
 */
package com.tools.runin.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.MainActivity;
import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.CommandSet;
import com.tools.runin.util.ModemController;
import com.tools.runin.util.RFTPMaxXmlParseHandler;
import com.tools.runin.util.RuningLog;
import com.tools.runin.util.SharePreferenceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.jdom2.JDOMException;

public class RFTPPowerMax extends Components {

	private static final String TAG = "MaxPower";
	/**
	 * Set by each constructor, so getInstance returns the most recently constructed object, or
	 * null before any is built.
	 */
	private static RFTPPowerMax POWER_MAX_Instance;
	/**
	 * Set true by the loader task once parsing has ended and cleared by
	 * StopRunAllEnumeratedJobHandler; no method in this class reads it.
	 */
	public boolean CommandLoadedFlag;
	/**
	 * True from the moment a set's command thread starts until its ONE_ENUM_JOB_FINISH or a stop.
	 * A call to StartRunNextEnumeratedJobHandler while it is true is taken as a request to stop
	 * all sets.
	 */
	public boolean CommandSendingFlag;
	public static long START_TIME = 0;
	public static long END_TIME = 0;
	/**
	 * Polled once a second by RunEnumeratedThread. The loader task clears it when parsing ends,
	 * and it is set back after the first set starts and on every stop, so the next run waits
	 * again.
	 */
	private boolean WaitForCommand = true;
	private String CommandSetSelection;
	private String CommandSetSelectionID;
	private String mContent;
	public String mResult;
	/**
	 * Kept so StopRunAllEnumeratedJobHandler can interrupt them; each is set to null once
	 * interrupted.
	 */
	private Thread FTMCommandSendingThread, CommandSendingThread, RunEnumeratedThread;
	/**
	 * timer ends the running set and timerToNextCmd starts the next one; both are cancelled when a
	 * set is switched off or all sets stop.
	 */
	private Timer timer, timerToNextCmd;
	private boolean Period_Enable = true;
	/**
	 * Name of the set most recently started, shown in the status text.
	 */
	public String ThisModemCmdName = "";
	/**
	 * Message codes for mHandler only. The UPDATE and LOOP codes sent to mComponentsHanlder belong to a
	 * separate handler and do not clash with these.
	 */
	public static class Constants {
		private static final int ONE_ENUM_JOB_FINISH = 183;
		private static final int ALL_ENUM_JOB_FINISH = 184;
		private static final int NEXT_PATTERN_JOB_START = 185;
		public static final int SHOW_TESTING_STATUS = 182;
		private static final int START_MAX_POWER = 181;
	}

	/**
	 * Parses the command file off the handler's thread and stores the results in MainActivity's
	 * shared fields before any set runs.
	 */
	private class ReadEnumCommandFromConfigTask extends
			AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... arg0) {
			// Proceed xml parser
			try {
				Log.d("ReadEnumCommandFromConfig","RunItEnumXmlParseJODM Start");
				RFTPMaxXmlParseHandler RFPowerMaxXmlParser = new RFTPMaxXmlParseHandler();
				// Inject the result to RunItCommandSetList format
				MainActivity.getInstance().RunItCommandSetList = RFPowerMaxXmlParser.parseXML();
				Log.d("ReadEnumCommandFromConfig","RunItXmlParseJODMing RunItCommandSetList" + MainActivity.getInstance().RunItCommandSetList);
				// Inject the result to TurnOnDebugPortCommand
				MainActivity.getInstance().TurnOnDebugPortCommand = RFPowerMaxXmlParser.getTurnOnDebugPortCommand();
				// Inject the result to WriteCommandSetPath
				MainActivity.getInstance().WriteCommandSetPath = RFPowerMaxXmlParser.getWriteCommandSetPath();
				// Initiate Commandqueue
				MainActivity.getInstance().RunningCommandSetQueue = new ArrayList<Integer>();
				// Initiate TouchEventLog
				MainActivity.getInstance().TouchEventLog = new ArrayList<String>();
				// Inject the result to FTMCommand
				MainActivity.getInstance().FTMCommand = RFPowerMaxXmlParser.getFTMCommand();
				Log.d("ReadEnumCommandFromConfig","RunItXmlParseJODM Finished");
			} catch (JDOMException e) {
				Log.d("ReadEnumCommandFromConfig","RunItXmlParseJODM JDOMException" + e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				Log.d("ReadEnumCommandFromConfig","RunItXmlParseJODM IOException" + e.toString());
				e.printStackTrace();
			}
			// Reached even when parsing threw, so the waiting thread does not block forever; it
			// then goes on with whatever lists MainActivity already held.
			CommandLoadedFlag = true;
			WaitForCommand = false;
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPreExecute() {
			// Runs on the thread that calls execute, here RunEnumeratedThread. The status is
			// routed through mHandler as SHOW_TESTING_STATUS, which forwards it as an UPDATE.
			mContent = "State: CommandSet Loading...";
			mTotalContent = mTitle + "\n" + mContent + "\n";
			Message msg = new Message();
			msg.what = Constants.SHOW_TESTING_STATUS;
			mHandler.sendMessage(msg);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mContent = "State: CommandSet Loaded";
			mTotalContent = mTitle + "\n" + mContent + "\n";
			Message msg = new Message();
			msg.what = Constants.SHOW_TESTING_STATUS;
			mHandler.sendMessage(msg);
			CommandLoadedFlag = true;
		}

	} //end AsyncTask<String, Integer, Boolean>

	/**
	 * Loads the command file and, once loading ends, starts the queued sets. It runs apart from
	 * mHandler's thread because it sleeps and joins the FTM command thread.
	 */
	class RunEnumeratedThread extends Thread {
		@Override
		public void run() {
			ReadEnumCommandFromConfig();
			// Wait until the command set has been loaded
			while (WaitForCommand) {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					// The test was stopped while the config was loading: no command set starts.
					e.printStackTrace();
					return;
				}  
			}
			// Also sends the FTM command and blocks until it is done, all on this thread.
			StartRunEnumeratedJobButtonHandler();
			// Reset so a later START_MAX_POWER waits for a fresh load.
			WaitForCommand = true; 
		}
	}

	public RFTPPowerMax() {
		super();
		// In seconds: beginTest multiplies it by 1000, so 200 schedules the LOOP message after
		// 200000 ms.
		TestPeriod = 200;//default period
		POWER_MAX_Instance = this;
	}

	public RFTPPowerMax(Context context) {
		super();
		mContext = context;
		TestPeriod = 200;
		POWER_MAX_Instance = this;
	}

	public static RFTPPowerMax getInstance() {
		return POWER_MAX_Instance;
	}

	@Override
	public int getComponentsType() {

		return 0;
	}

	@Override
	public boolean beginTest() {
		Log.i(TAG, "beginTest()");

		// Drops a LOOP still pending from an earlier run, so only one end is scheduled.
		mComponentsHanlder.removeMessages(LOOP);
		Message msg = new Message();
		msg.arg1 = R.id.RF_max_power;
		msg.what = LOOP;
		
		// Must run before the send below, because it decides both TestPeriod and whether a LOOP is
		// sent at all.
		applyRunTestPeriod();
		if(Period_Enable){
			mComponentsHanlder.sendMessageDelayed(msg, TestPeriod * 1000);
		}
		// Runs before the UPDATE so the display gets the new title rather than the previous run's
		// text.
		init();
		
		Message msg1 = new Message();
		msg1.arg1 = R.id.RF_max_power;
		msg1.what = UPDATE;
		mComponentsHanlder.sendMessage(msg1);

		turnOn();

		return false;
	}

	/**
	 * A runTestPeriod of 0 disables the automatic end, and a later nonzero one enables it again.
	 * TestPeriod then keeps its earlier value, which only the log uses.
	 */
	@Override
	public void applyRunTestPeriod() {
		if(runTestPeriod!=0){
			TestPeriod = runTestPeriod;
			Period_Enable = true;
		}else{
			Period_Enable = false;
		}
		Log.e("Period",this.toString()+" test Period= "+TestPeriod);
	}

	private void init() {
		mTitle = mContext.getString(R.string.rfmaxpower_name);
		mTotalView = new TextView(mContext);
		mResult = "Detecting Touch Event !!";
		mSuccessFlag = true;
		mContent = "";
		mTotalContent = mTitle + "\n";

	}

	private void ReadEnumCommandFromConfig() {

		// Returns at once; doInBackground clears WaitForCommand when parsing ends, and
		// RunEnumeratedThread polls that flag.
		new ReadEnumCommandFromConfigTask().execute("");
	}

	@Override
	public boolean endTest() {
		RuningLog.Logv(TAG, "RFPower Max endTest +++");
		testDataStatistics(mContext.getString(R.string.rfmaxpower_test_str_pass), mContext.getString(R.string.rfmaxpower_test_str_fail));
		if(mSuccessFlag){
			Log.i(TAG, "RFPower Max SUCCESS");
		}else{
			Log.i(TAG, "RFPower Max FAIL");
		}
		// Stops all sets and switches the modem off after the result is recorded.
		turnOff();
		RuningLog.Logv(TAG, "RFPower Max endTest ---");
		return false;
	}

	@Override
	public View getSectionView() {
		return null;
	}

	@Override
	public boolean turnOn() {
		RuningLog.Logv(TAG, "RF turnOn +++");
		Message msg = new Message();
		msg.what = Constants.START_MAX_POWER;
		mHandler.sendMessage(msg);
		RuningLog.Logv(TAG, "RF turnOn ---");
		return false;
	}

	/**
	 * Copies the parsed list into the run queue, so taking sets off the queue leaves
	 * RunItCommandSetList whole for a later run.
	 */
	private void StartRunEnumeratedJobButtonHandler() {
		Log.d("RunEnumeratedJobButtonHandler", "Process: StartRunEnumeratedJobButtonHandler Put all RunItCommandSetList into ArgumentedRunItCommandSetQueue");
		// First clear the queue
		MainActivity.getInstance().ArgumentedRunItCommandSetQueue.clear();
		MainActivity.getInstance().ArgumentedRunItCommandSetQueue.addAll(MainActivity.getInstance().RunItCommandSetList);
		// Send FTM command first
		SendFTMCommandJobHandler();
		// Cleared before the first start, because a true flag would make
		// StartRunNextEnumeratedJobHandler stop everything instead of starting a set.
		CommandSendingFlag = false;
		// Start the first CommandSet
		StartRunNextEnumeratedJobHandler();
	}

	/**
	 * The device file that the commands and their Tx-off go to. A non-empty WriteCommandSetPath
	 * from the command file takes precedence over the rf_max_power_config_path setting.
	 */
	private String getDevicePath() {
		String devicePath = SharePreferenceUtil.getConfigTestPathValues(mContext, "rf_max_power_config_path");
		if(MainActivity.getInstance().WriteCommandSetPath != null && !(MainActivity.getInstance().WriteCommandSetPath.equalsIgnoreCase(""))){
			devicePath  = MainActivity.getInstance().WriteCommandSetPath;
		}
		return devicePath;
	}

	private void SendFTMCommandJobHandler() {
		Log.d("RunEnumeratedJobButtonHandler", "Process: SendFTMCommandJobHandler()");
		ModemController mModemController = new ModemController();
		mModemController.setmContext(mContext);

		String devicePath = getDevicePath();
		// Only builds the thread. Starting and joining it here makes the FTM command finish before
		// the first set is sent, and an interrupt from a stop ends the wait early.
		FTMCommandSendingThread = mModemController.sendingCommand(mHandler, 2, 2, devicePath);
		try {
			Log.d("RunEnumeratedJobButtonHandler", "Process: SendFTMCommandJobHandler() FTMCommandSendingThread.start()");
			FTMCommandSendingThread.start();
			Log.d("RunEnumeratedJobButtonHandler", "Process: SendFTMCommandJobHandler() FTMCommandSendingThread.join()");
			FTMCommandSendingThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Log.d("RunEnumeratedJobButtonHandler", "Process: SendFTMCommandJobHandler() FTMCommandSendingThread.join() FAIL" + e.toString());
		} catch (IllegalThreadStateException e) {
			e.printStackTrace();
			Log.d("RunEnumeratedJobButtonHandler", "Process: SendFTMCommandJobHandler() FTMCommandSendingThread.join() FAIL" + e.toString());
		}

		return;
	}


	/**
	 * Starts the head of the queue without removing it, so ONE_ENUM_JOB_FINISH can switch off that
	 * same set before taking it off. Example with sets A (duration 5000 ms, delay 1000 ms) and B:
	 * A starts, and 5000 ms later the timer posts ONE_ENUM_JOB_FINISH. A is switched off and
	 * removed, 1000 ms later NEXT_PATTERN_JOB_START comes back here and starts B, and after B the
	 * queue is empty, so this shows the finished state.
	 */
	private void StartRunNextEnumeratedJobHandler() {
		Log.d("MaxPower", "Process: StartRunNextEnumeratedJobHandler()");
		// Change to read Queue, rather than list
		if (!CommandSendingFlag) {
			CommandSet ThisCommandSet = MainActivity.getInstance().ArgumentedRunItCommandSetQueue.peek();
			if (ThisCommandSet != null) {
				// Get Parameter of this CommandSet
				int ThisModemCmdDurationMillis = ThisCommandSet.getThisModemCmdDurationMillis();
				ThisModemCmdName = ThisCommandSet.getCommandSetName();
				Log.d("MaxPower", "Process: StartRunNextEnumeratedJobHandler Set ThisModemCmdDurationMillis=" + ThisModemCmdDurationMillis);
				Log.d("MaxPower", "StartRunConfig1PreferenceClickListener, CommandSendingFlag= " + CommandSendingFlag + ", StartRun: " + ThisModemCmdName);
				// Send command through FTM AT Command
				// Create Modem Controller to send FTM command
				String devicePath = getDevicePath();
				ModemController mModemController = new ModemController();
				mModemController.setmContext(mContext);
				// Update TextView
				if (mTotalView != null) {
					mContent = "\tState: Running\n Summary: Running one CommandSet:  " + ThisModemCmdName + "  \n\n Run Period: " + ThisModemCmdDurationMillis + "ms. \n \n \n";
				}
				mTotalContent = mTitle + "\n" + mContent + " " + "\n";
				if (mResult != null) {
					mTotalContent = mTotalContent + mResult;
				}
				Message msg = new Message();
				msg.arg1 = R.id.RF_max_power;
				msg.what = UPDATE;
				mComponentsHanlder.sendMessage(msg);
				// Send command
				CommandSendingThread = mModemController.sendingCommand(mHandler, 1, 1, devicePath);
				CommandSendingThread.start();
				
				Message msg1 = new Message();
				msg1.what = Constants.SHOW_TESTING_STATUS;
				mHandler.sendMessage(msg1);

				// Start timer to stop
				timer = new Timer();
				TimerTask task = new TimerTask() {
					public void run() {
						Message msg1 = new Message();
						msg1.what = Constants.ONE_ENUM_JOB_FINISH;
						mHandler.sendMessage(msg1);
					}
				};
				// Duration in milliseconds; a negative value makes Timer.schedule throw
				// IllegalArgumentException. When it fires, the timer thread only posts to
				// mHandler, so the switch-off runs on the handler's thread.
				timer.schedule(task, ThisModemCmdDurationMillis);
				CommandSendingFlag = true;
			} else {
				Log.d("MaxPower", "Process: ThisCommandSet!=null, Finish");
				// Update TextView
				if (mTotalView != null) {
					mContent = "\tState: Finish \n Summary: Running one CommandSet:  All scripted CommandSet process finished.  \n\n\n";
				}
				mTotalContent = mTitle + "\n" + mContent + " " + "\n";
				if (mResult != null) {
					mTotalContent = mTotalContent + mResult;
				}
				Message msg = new Message();
				msg.arg1 = R.id.RF_max_power;
				msg.what = UPDATE;
				mComponentsHanlder.sendMessage(msg);
				CommandSendingFlag = false;
			}
		} else {
			// Send ALL_ENUM_JOB_FINISH message
			Log.d("MaxPower", "StartRunConfig1PreferenceClickListener, CommandSendingFlag=True, To Stop Current Job And Clear Queue");
			// A call while a set is still sending becomes a full stop, done through the handler.
			Message msg = new Message();
			msg.what = Constants.ALL_ENUM_JOB_FINISH;
			mHandler.sendMessage(msg);

		}
		return;
	}

	@Override
	public boolean turnOff() {
		RuningLog.Logv(TAG, "RF turnOff +++");
		StopRunAllEnumeratedJobHandler();
		RuningLog.Logv(TAG, "RF turnOff ---");
		return false;
	}

	/**
	 * The queue is cleared once the Tx-off commands of its head are sent, so a
	 * NEXT_PATTERN_JOB_START already posted finds it empty and only shows the finished state. The
	 * Tx-off commands go to the device path that the commands went to: WriteCommandSetPath, or
	 * the rf_max_power_config_path setting when the command file names none.
	 */
	private void StopRunAllEnumeratedJobHandler() {
		Log.d("MaxPower", "Process: StopRunNextEnumeratedJobHandler");
		// Send Switch off command
		String devicePath = getDevicePath();
		// With no device path, nothing is switched off and timers, flags and threads stay as they
		// are, but the queue is still cleared.
		if(devicePath != null){
			ModemController mModemController = new ModemController();
			mModemController.setmContext(mContext);
			try {
				mModemController.modemSwitchOffEnum(mHandler, devicePath);
				Log.d("MaxPower", "StopRunAllEnumeratedJobHandler, modemSwitchOffEnum SUCCESS");
			} catch (Exception e) {
				Log.d("MaxPower", "StopRunAllEnumeratedJobHandler, modemSwitchOffEnum FAIL=" + e.toString());
			}

			if (timer != null)
				timer.cancel();
			if (timerToNextCmd != null)
				timerToNextCmd.cancel();
			CommandSendingFlag = false;
			CommandLoadedFlag = false;
			CommandSendingFlag = false;
			// Makes a later run wait again for its command file.
			WaitForCommand = true;

			if(FTMCommandSendingThread != null){
				FTMCommandSendingThread.interrupt();
				FTMCommandSendingThread = null;
			}
			
			if(CommandSendingThread != null){
				CommandSendingThread.interrupt();
				CommandSendingThread = null;
			}

			// Interrupting the loader thread while it sleeps makes it return before any set
			// starts.
			if(RunEnumeratedThread != null){
				RunEnumeratedThread.interrupt();
				RunEnumeratedThread = null;
			}
		}
		// Clear Queue, after modemSwitchOffEnum has read the Tx-off commands of its head
		MainActivity.getInstance().ArgumentedRunItCommandSetQueue.clear();

		return;
	}

	/**
	 * Built with the object, so it is bound to the looper of the thread that constructs the
	 * component; timer callbacks and the loader task reach it only by message.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.START_MAX_POWER:
				Log.d(TAG, "First START");
				// Procss read
				RunEnumeratedThread = new RunEnumeratedThread();
				RunEnumeratedThread.start();
				break;
			case Constants.NEXT_PATTERN_JOB_START:
				Log.d(TAG, "handler NEXT_PATTERN_JOB_START");
				StartRunNextEnumeratedJobHandler();
				break;
			case Constants.ONE_ENUM_JOB_FINISH:
				Log.d(TAG, "handler ONE_ENUM_JOB_FINISH");
				// Finish One Enum Job
				CommandSendingFlag = false;
				// Turn off modem, at the device path that the commands went to
				String devicePath = getDevicePath();
				if(devicePath != null){
					ModemController mModemController = new ModemController();
					mModemController.setmContext(mContext);
					// Runs before the poll below, so the Tx-off goes out for the set that just
					// ran, which is still at the head.
					mModemController.modemSwitchOffEnum(mHandler, devicePath);
					if (timer != null)
						timer.cancel();
					if (timerToNextCmd != null)
						timerToNextCmd.cancel();
					CommandSendingFlag = false;
				}
				// Remove one CommandSet
				CommandSet ThisCommandSet = MainActivity.getInstance().ArgumentedRunItCommandSetQueue.poll();
				// Null when the queue was emptied after this set started, such as by a stop; that
				// case turns into a full stop.
				if (ThisCommandSet != null) {
					int ToNextModemCmdDelayMillis = ThisCommandSet.getToNextModemCmdDelayMillis();
					Log.d(TAG, "Process: ONE_ENUM_JOB_FINISH Set ToNextModemCmdDelayMillis=" + ToNextModemCmdDelayMillis);
					// Update TextView
					if (mTotalView != null) {
						mContent = "\tState: Delaying \n Summary: Finished one CommandSet, \n Delay: " + ToNextModemCmdDelayMillis + " ms to Start next.\n\n\n";
					}
					mTotalContent = mTitle + "\n" + mContent + " " + "\n";
					if (mResult != null) {
						mTotalContent = mTotalContent + mResult;
					}
					Message msg1 = new Message();
					msg1.arg1 = R.id.RF_max_power;
					msg1.what = UPDATE;
					mComponentsHanlder.sendMessage(msg1);
					// Start timer to execute the next command
					timerToNextCmd = new Timer();
					TimerTask task = new TimerTask() {
						public void run() {
							Message msg1 = new Message();
							msg1.what = Constants.NEXT_PATTERN_JOB_START;
							mHandler.sendMessage(msg1);
						}
					};
					// The next set always starts through NEXT_PATTERN_JOB_START, so a stop in the
					// meantime leaves it an empty queue.
					timerToNextCmd.schedule(task, ToNextModemCmdDelayMillis);
				} else {
					Message msg1 = new Message();
					msg1.what = Constants.ALL_ENUM_JOB_FINISH;
					mHandler.sendMessage(msg1);
					break;
				}
				break;
			case Constants.ALL_ENUM_JOB_FINISH:
				Log.d(TAG, "handler ALL_PATTERN_JOB_FINISH");
				// Stops the modem and empties the queue before the finished state is shown.
				StopRunAllEnumeratedJobHandler();
				// Update TextView
				if (mTotalView != null) {
					mContent = "\tState: Finished \n Summary: All scripted CommandSet process finished.  \n\n\n";
				}
				mTotalContent = mTitle + "\n" + mContent + " " + "\n";
				if (mResult != null) {
					mTotalContent = mTotalContent + mResult;
				}
				Message msg1 = new Message();
				msg1.arg1 = R.id.RF_max_power;
				msg1.what = UPDATE;
				mComponentsHanlder.sendMessage(msg1);
				CommandSendingFlag = false;
				break;
			case Constants.SHOW_TESTING_STATUS:
				// Forwards a status change as an UPDATE for this component's view, so code off the
				// handler's thread can ask for a refresh by message.
				Message msg2 = new Message();
				msg2.arg1 = R.id.RF_max_power;
				msg2.what = UPDATE;
				mComponentsHanlder.sendMessage(msg2);
				break;
			default:
				break;
			}
		}
	};

}
