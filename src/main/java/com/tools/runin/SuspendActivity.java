/*
 * Drives a repeated suspend and resume test. A background thread waits the configured period and
 * puts the device to sleep. The screen-off broadcast wakes it again with a full wake lock, and the
 * screen-on broadcast counts a success and then either schedules the next suspend or ends the run.
 * The flag isSuspend is shared by the sleeping thread and the receiver; a call that finds it
 * already in the state it would set adds to errorCount instead of acting. Each step appends a
 * timestamped line to the suspend log. When the suspend count reaches the stored "reboot_count",
 * the power key is re-enabled, the log is set to 644, the count is stored and MainActivity is
 * started.
 */
package com.tools.runin;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.tools.runin.util.MarkPowerKey;
import com.tools.runin.util.RuningLog;
import com.tools.runin.util.SharePreferenceUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SuspendActivity extends Activity {
    private static final String TAG = "SuspendActivity";
    File logpath;

    private PowerManager mPm;
    private PowerManager.WakeLock mSuspendLock = null;
    private TextView mSuccessCountView;
    private TextView mTotalCountView;
    private int mSuspendCount = 0;
    private int mSuccessCount = 0;
    private boolean mNeedFinish = false;
    /**
     * Seconds to wait before each suspend; onCreate replaces it with the "suspend_test_period"
     * extra, default 5.
     */
    private int SuspendPeriod = 5;

    String logfile = Environment.getDataDirectory() + "/data/com.tools.runin/suspendlogs/suspendlog.txt" ;
    String filename = "suspendlog.txt";
    private boolean isSuspend = false;
    private int errorCount = 0;
    /**
     * Handles only screen on and screen off; the screen-off branch calls resume, which waits 5 s
     * on the thread that delivers the broadcast.
     */
    private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("kpo","action = "+action); 
           if (Intent.ACTION_SCREEN_ON.equals(action)) {
        	   // A missing or non-numeric "reboot_count" makes parseInt throw here.
        	   int maxCount = Integer.parseInt(SharePreferenceUtil.getConfigValues(context, "reboot_count"));
        	   mSuccessCountView.setText(String.valueOf( ++mSuccessCount));
        	   mTotalCountView.setText(String.valueOf(  mSuspendCount));
        	   Log.i("kpo","mSucessCount = "+mSuccessCount);
        	   Log.i("kpo","mSuspendCount = "+mSuspendCount);
        	   Log.i("kpo","maxCount = "+maxCount);
                 Log.i("kpo","mSuspendCount = "+mSuspendCount);
        	   // Example: with "reboot_count" 3, the third suspend sets mSuspendCount to 3, so the
        	   // following screen-on ends the run instead of suspending again.
        	   if(mSuspendCount >= maxCount){
        		   mNeedFinish = true;
				try {
					// Unregistering a receiver twice throws IllegalArgumentException, which the
					// catch absorbs.
					if(mScreenReceiver != null)
					unregisterReceiver(mScreenReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
        		   // Undoes the disablePowerKey call made in onCreate, and drops the wake lock of the
        		   // last resume.
        		   MarkPowerKey.enablePowerKey();
        		   if(mSuspendLock != null)
        			   mSuspendLock.release();
        		   changeFilePermisson();
        		   launchMainRunActivity();
        		   // Stores the target count, not mSuccessCount, as the success count.
        		   SharePreferenceUtil.saveConfigValues(context, "suspend_success_count", String.valueOf( maxCount));
        		   finish();
        	   }else{ 
			suspend();
        	   }

           } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
        	   // Once the run is finishing, a later screen-off is not answered with a wake-up.
        	   if(!mNeedFinish)
        		   resume();
           }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// The "180x288" resolution setting selects a smaller layout.
		if (SharePreferenceUtil.getConfigValues(this, "resolution_value").equals("180x288")) {
			setContentView(R.layout.suspend_180x288);
		} else {
			setContentView(R.layout.suspend);
		}

        SuspendPeriod = getIntent().getIntExtra("suspend_test_period", 5);
        mSuccessCountView = (TextView)this.findViewById(R.id.sucess_count);
        mTotalCountView = (TextView)this.findViewById(R.id.total_count);
        mPm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        
        IntentFilter mFilter = new IntentFilter();   
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);   
        mFilter.addAction(Intent.ACTION_SCREEN_ON);   
        // Registered before the first suspend so that the first screen-off is seen.
        registerReceiver(mScreenReceiver,mFilter);
        
        initlog();
        MarkPowerKey.disablePowerKey();
        // Starts the first cycle; later cycles are started from the screen-on branch.
        suspend();
        super.onCreate(savedInstanceState);
    }
    private void initlog() {
        // Creates one directory level under the data directory; mkdir fails if the parent is
        // missing, and its result is not checked.
        logpath = new File(Environment.getDataDirectory() + "/data/com.tools.runin/", "suspendlogs");
        if (!logpath.exists()) {
            logpath.mkdir();
        }
        try {
		Runtime.getRuntime().exec("chmod 777 " + logpath);
        } catch (Exception e) {
        }
    }
    /**
     * Opens the file in append mode on each call and writes the text as given, so callers supply
     * the trailing newline; I/O errors are only logged.
     */
    private void WriteSuspendLog(String logfile,String log){
        File mFile = new File(logfile);
        try {
		// exec starts chmod without waiting for it, and on the first call the file may not exist
		// yet.
		Runtime.getRuntime().exec("chmod 777 " + logfile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        FileWriter fw = null;
        BufferedWriter out = null;
        try {
          // 参数true 表示向后添加
          fw = new FileWriter(mFile, true);
          out = new BufferedWriter(fw);
          out.write(log);
          out.flush();
        } catch (IOException e) {
          RuningLog.Loge("Log save happen exception");
          Log.i("rebootTest", e + "FUCK");
        } finally {
          try {
            if (fw != null)
              fw.close();
            if (out != null)
              out.close();
          } catch (IOException e) {
            RuningLog.Loge("Close Stream Exception");
            Log.i("rebootTest","Log save happen exception");
          }
        }
      }

    public String transTime(String mtime) {
        // The argument is not read; the result is the current local time as yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cd = Calendar.getInstance();
        Date date = cd.getTime();
        return format.format(date);
    }
    public void changeFilePermisson() {
    	try {
		// Runs at the end of the test and narrows the log back from the 777 set while writing.
		Runtime.getRuntime().exec("chmod 644 " + logfile);
        } catch (Exception e) {
        }
    }
      @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the run cannot be left with it.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
          return true;
        }
        return super.onKeyDown(keyCode, event);
      }
      
    private void suspend() {
      // Each call starts a new thread. Example: SuspendPeriod 5 gives a 5000 ms wait before
      // sleeping.
      new Thread() {
        public void run() {
            Log.i("kpo","suspend");
            try {
                Thread.sleep(SuspendPeriod*1000);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            // Releases the wake lock taken by the previous resume so the device can sleep; on the
            // first cycle it is still null.
            if(mSuspendLock!= null)
              mSuspendLock.release();
            if(isSuspend == false){
        	isSuspend = true;
        	mSuspendCount++;
              WriteSuspendLog(logfile,transTime(String.valueOf(System.currentTimeMillis()))+" Suspend Success at TestCount= "+mSuspendCount+"\n");
              // goToSleep gets the current uptime as the event time.
              mPm.goToSleep(SystemClock.uptimeMillis());
              Log.i("kpo","suspend------------");
              super.run();
            }else{
              // Reached when suspend runs while the flag still says suspended; this is counted and
              // logged, and no sleep is requested.
              errorCount++;
              WriteSuspendLog(logfile,transTime(String.valueOf(System.currentTimeMillis()))+" Already sleeping when calling Suspend -> TestCount= "+mSuspendCount
                    +" ERROR = "+errorCount+"!!!"+"\n");
            }
        }
      }.start();
    }

    private void resume() {
    	Log.i("kpo","resume");
    	try {
                // A fixed 5 s pause after screen-off before waking.
                Thread.sleep(5000);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
          if(isSuspend){
        	isSuspend = false;

        	WriteSuspendLog(logfile,transTime(String.valueOf(System.currentTimeMillis()))+" Resume Success at TestCount= "+mSuspendCount+"\n");
        	// ACQUIRE_CAUSES_WAKEUP with FULL_WAKE_LOCK turns the screen back on, which produces
        	// the screen-on broadcast that drives the next cycle.
        	mSuspendLock = mPm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "SuspendActivity");
            // The lock is not reference counted, so the single release in suspend or at the end
            // frees it.
            mSuspendLock.setReferenceCounted(false);
            mSuspendLock.acquire();
            KeyguardManager mKeyguardManager= (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardManager.KeyguardLock lock = mKeyguardManager.newKeyguardLock("");

            // The keyguard is disabled so the activity stays visible after waking.
            lock.disableKeyguard();
            Log.i("kpo","resume----------");
          }else{
            errorCount++;
            WriteSuspendLog(logfile,transTime(String.valueOf(System.currentTimeMillis()))+" Already wakeup when calling Resume -> TestCount= "+mSuspendCount
                  	+" ERROR = "+errorCount+"!!!"+"\n");        	  
          }
    }
      private void launchMainRunActivity() {
    	  	// Reuses the incoming intent with its extras and only retargets it to MainActivity.
    	  	Intent i = getIntent();
    	  	Log.i("rebootTest","1111111111111111");
  			i.setClass(this, MainActivity.class);
  			startActivity(i);		
  			
  		}
}
