/*
 * Drives a modem device node by writing hex-encoded command lists to it in the background.
 * sendingCommand builds an unstarted thread that, through switchModemWith, picks either a TX-on
 * command list or the single FTM command from MainActivity and hands it to a WriteTask on
 * AsyncTask's thread pool. modemSwitchOff and modemSwitchOffEnum queue the matching TX-off list
 * the same way. Each task runs writeCmdtoModem, which writes one entry at a time through write,
 * sleeps between entries and records RFTPPowerMax.START_TIME after the last one. The sleep-time
 * fields and the selected command-set fields are instance state shared by every task started from
 * one controller.
 */
package com.tools.runin.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tools.runin.MainActivity;
import com.tools.runin.model.RFTPPowerMax;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ModemController {
 
    /**
     * Set most recently chosen by switchModemWith or modemSwitchOffEnum; each call overwrites it,
     * so overlapping calls on one controller leave whichever ran last.
     */
    private CommandSet FirstCommandSet;
 
    private ArrayList<String> TxOnCommandSet;
 
    private Context mContext;
    private final String TAG = "ModemController";
    private ArrayList<CommandSet> RunInApplicationRunItCommandSetList;
    /**
     * Pause in milliseconds after the first entry (Ftm) and after each later entry (Mdm);
     * writeCmdtoModem resets both to the defaults below before every entry, so a "ZZ" override
     * lasts for one entry only.
     */
    int SleepTimeFtmCommand = 10000;
    int SleepTimeMdmCommand = 2000;
    final int DefaultSleepTimeFtmCommand = 10000;
    final int DefaultSleepTimeMdmCommand = 2000;
    /**
     * Array copy of TxOnCommandSet that is handed to the WriteTask; starts empty.
     */
    private String[] FirstTxOnCommandSet = {};
 
    /**
     * Values for Message.what sent to the callers' handlers; within this class, write sends
     * DEVICE_NOT_EXITS when the device path does not exist.
     */
    public static class Constants {
        // msg.what :
        static final int START_MODEM = 107;
        static final int FINISH_START_MODEM = 108;
        static final int STOP_MODEM = 109;
        static final int DEVICE_NOT_EXITS = 110;
        static final int CHECK_DEVICE_FINISHED = 117;
        static final int ERROR_TRIGGER = 118;
        static final int FIRST_BAN_FINISH = 119;
        static final int SECOND_BAN_FINISH = 120;
        static final int THIRD_BAN_FINISH = 121;
        static final int FORTH_BAN_FINISH = 122;
    }

    /**
     * Returns a thread that has not been started, or null when _stageIndex is -1; the caller must
     * start it. switchModemWith only queues a WriteTask and returns at once, so commands are still
     * being written when run ends. For stage 2 the thread then sleeps 3000 ms, and a caller that
     * joins it waits through that pause.
     */
    public Thread sendingCommand(Handler _handler, int _stageIndex, int _ban,String _devicePath ) {
		Log.d(TAG, "sendingCommand");
		// Copied into finals so the anonymous Runnable can capture them.
		final String _devicePath_Internal = _devicePath;
		final int _ban_Internal = _ban;
		final int _stageIndex_Internal = _stageIndex;
		
      Thread thread = null;
      final Handler _handler_Internal = _handler;
      if (_stageIndex != -1) {
        thread = new Thread(new Runnable() {
          public void run() {
        	switchModemWith(_handler_Internal, _devicePath_Internal, _ban_Internal, _stageIndex_Internal);
            Log.d(TAG, "ModemController sendingCommand , switchModemWith _devicePath="+_devicePath_Internal + "_ban=" + _ban_Internal+ "_stageIndex="+_stageIndex_Internal);
            if(_stageIndex_Internal == 2){
            	Log.d(TAG, "ModemController sendingCommand , is FTM Command Thread, sleep 3000");
            	try {
					Thread.sleep(3000);
					Log.d(TAG, "ModemController sendingCommand , is FTM Command Thread, sleep 3000, Done");
				} catch (InterruptedException e) {
					// Restores the interrupt flag; the thread then just ends.
					Thread.currentThread().interrupt();
				}
            } 
          }
        });
      } else {
        thread = null;
      }
      return thread;
    }

    /**
     * Writes the entries in order on the calling WriteTask thread. With no "ZZ" entries, the first
     * entry is followed by a SleepTimeFtmCommand pause (10000 ms) and each later one by
     * SleepTimeMdmCommand (2000 ms).
     */
    private void writeCmdtoModem(Handler _handler, String _devicePath, String[] _cmd) {
      Log.d(TAG, "ModemController writeCmdtoModem() Enable DEBUG port command START");
      Log.d(TAG, "ModemController writeCmdtoModem()");
      for (int i = 0; i < _cmd.length; i ++) {
        // Each entry is a list of space-separated hex tokens; write opens the device anew for
        // every entry and writes the decoded tokens back to back.
        String[] cmdStringArray = _cmd[i].split(" ");
        Log.d(TAG, "ModemController writeCmdtoModem , switchModemWith _devicePath="+_devicePath + "_cmd="+ _cmd[i]);
        write(_handler, _devicePath, cmdStringArray);
        SleepTimeFtmCommand = DefaultSleepTimeFtmCommand;
        SleepTimeMdmCommand = DefaultSleepTimeMdmCommand;
    	try {
            // Looks ahead at the next entry. On the last entry _cmd[i+1] is out of bounds, and an
            // entry shorter than two characters fails subSequence; both exceptions are caught
            // below, which leaves the default sleeps.
            Log.d(TAG, "writeCmdtoModem(), Following=" + _cmd[i+1]);
            // an entry starting with "ZZ" sets the sleep time after the current command
            if(((String) _cmd[i+1].subSequence(0, 2)).equalsIgnoreCase("ZZ")){
            	Log.d(TAG, "writeCmdtoModem(), a sleep Following");
                SleepTimeFtmCommand = Integer.valueOf(_cmd[i+1].substring(2));
                SleepTimeMdmCommand = Integer.valueOf(_cmd[i+1].substring(2));
                Log.d(TAG, "SleepTimeFtmCommand is set to by config="+SleepTimeFtmCommand);
                Log.d(TAG, "SleepTimeMdmCommand is set to by config="+SleepTimeMdmCommand);
                // Skips the "ZZ" entry so it is never written. Example {"AA01", "ZZ5000", "BB02"}:
                // at i=0 AA01 is written, 5000 is read and i becomes 1, so the i==0 test fails,
                // but both sleeps are 5000 ms anyway. At i=2 BB02 is written, the lookahead fails,
                // the loop sleeps 2000 ms and, since this is the last entry, sets START_TIME.
                i = i+1;
            }
            else{
            	Log.d(TAG, "writeCmdtoModem(), a command Following");
            }
        }catch(Exception e){
        	Log.d(TAG, "writeCmdtoModem(), a Exception Following=" + e.toString());
        }
        try {
          if (i == 0) {
            Thread.sleep(SleepTimeFtmCommand);//After DEBUG port , sleep
            Log.d(TAG, "ModemController writeCmdtoModem , i=0, sleep="+SleepTimeFtmCommand);
          } else {
            Thread.sleep(SleepTimeMdmCommand);
            Log.d(TAG, "ModemController writeCmdtoModem , i>0, sleep="+SleepTimeMdmCommand);
          }
        } catch (InterruptedException e) {
          // Restores the flag, abandons the remaining entries and queues the TX-off list of the
          // running command set on a new task.
          Thread.currentThread().interrupt();
          modemSwitchOff(_handler, _devicePath);
          Log.d(TAG, "ModemController writeCmdtoModem , InterruptedException");
          return;
        }
        // Runs after the last entry's sleep; when the list ends with a "ZZ" entry, i has already
        // been advanced to the last index, so this still fires.
        if (i == _cmd.length - 1) {
          RFTPPowerMax.START_TIME = System.currentTimeMillis();
        }
      }
    }

    /**
     * Chooses the command list by the product _stageIndex * _ban. A product of 4 (for example
     * stage 2, ban 2) sends MainActivity's FTM command as a one-entry list. A product of 0 (either
     * argument 0) sends the TX-on list of the command set whose index heads
     * RunningCommandSetQueue. A product of 1 sends the TX-on list of the head of
     * ArgumentedRunItCommandSetQueue. Any other product writes nothing.
     */
    private void switchModemWith(Handler _handler, String _devicePath, int _ban,int _stageIndex) {
      switch (_stageIndex * _ban) {
        case 4:// FTM command
        	String[] FTMCommandContainer ;
	        	Log.d(TAG, "20130716 jdoe For FTM Command");
	        	// The whole FTM command is a single entry, so its tokens go out in one write,
	        	// followed by the 10000 ms first-entry pause.
	        	FTMCommandContainer = new String[]{MainActivity.getInstance().FTMCommand} ;
	        	try {
	        		Log.d(TAG, "Start FTMCommandContainer WriteTask="+FTMCommandContainer[0]);
	        		new WriteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _handler,_devicePath,FTMCommandContainer);
	        		Log.d(TAG, "Start FTMCommandContainer WriteTask Fired");
	        		}catch(Exception e){
						Log.d(TAG, "Start FTMCommandContainer WriteTask Fail="+e.toString());
						e.printStackTrace();
				}
          	break;
        case 0:// TX on from the running command set
        	Log.d(TAG, "20130626 jdoe For user Configurable Command Mode");
        	RunInApplicationRunItCommandSetList=MainActivity.getInstance().RunItCommandSetList;
        	// The first element of RunningCommandSetQueue is an index into RunItCommandSetList.
        	// Lookup failures here fall outside the try, so they end the thread built by
        	// sendingCommand.
        	FirstCommandSet = RunInApplicationRunItCommandSetList.get(MainActivity.getInstance().RunningCommandSetQueue.get(0));
        	TxOnCommandSet = FirstCommandSet.getTxOnCommandSet();
			FirstTxOnCommandSet = TxOnCommandSet.toArray(new String[TxOnCommandSet.size()]);
				try {
				Log.d(TAG, "Start FirstTxOnCommandSet WriteTask");
				new WriteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _handler,_devicePath,FirstTxOnCommandSet);
				Log.d(TAG, "Start FirstTxOnCommandSet WriteTask Fired");
				}catch(Exception e){
					Log.d(TAG, "Start FirstTxOnCommandSet WriteTask Fail="+e.toString());
					e.printStackTrace();
				}
          break;
        case 1:// TX on from the argumented command set queue
        	Log.d(TAG, "20130626 jdoe For user Configurable Command Mode");
        	// modemSwitchOffEnum reads the same head with peek, so it picks the TX-off list of
        	// this set.
        	FirstCommandSet = MainActivity.getInstance().ArgumentedRunItCommandSetQueue.peek();
        	TxOnCommandSet = FirstCommandSet.getTxOnCommandSet();
			FirstTxOnCommandSet = TxOnCommandSet.toArray(new String[TxOnCommandSet.size()]);
				try {
				Log.d(TAG, "Start FirstTxOnCommandSet WriteTask");
				new WriteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _handler,_devicePath,FirstTxOnCommandSet);
				Log.d(TAG, "Start FirstTxOnCommandSet WriteTask Fired");
				}catch(Exception e){
					Log.d(TAG, "Start FirstTxOnCommandSet WriteTask Fail="+e.toString());
					e.printStackTrace();
				}
          break;
        default:
          break;
        
      }
    }

    /**
     * TX-off counterpart of the product-1 branch, using the head of
     * ArgumentedRunItCommandSetQueue. It also overwrites the FirstCommandSet field. If
     * the lookup fails, the empty array is still queued and the task writes nothing.
     */
    public void modemSwitchOffEnum(Handler _handler, String _devicePath){
        Log.d(TAG, "Switch Modem Off");
		String[] FirstTxOffCommandSet = new String[0];
        Log.d(TAG, "modemSwitchOff() From XML ");
        try{	
        	FirstCommandSet = MainActivity.getInstance().ArgumentedRunItCommandSetQueue.peek();
        	ArrayList<String> TxOffCommandSet = FirstCommandSet.getTxOffCommandSet();
        	FirstTxOffCommandSet = TxOffCommandSet.toArray(new String[TxOffCommandSet.size()]);
        }
        catch(Exception e){
      	  Log.d(TAG, "modemSwitchOff() From XML FAIL="+e.toString());
        }
			try {
				Log.d(TAG, "Start FirstTxOffCommandSet WriteTask");
				new WriteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _handler,_devicePath,FirstTxOffCommandSet);
				Log.d(TAG, "Start FirstTxOffCommandSet WriteTask Fired");
				}catch(Exception e){
					Log.d(TAG, "Start FirstTxOffCommandSet WriteTask Fail="+e.toString());
					e.printStackTrace();
				}
    }
    /**
     * TX-off counterpart of the product-0 branch. It uses locals that shadow the fields, so it
     * leaves FirstCommandSet untouched. A lookup failure is only logged, and the empty list is
     * queued; writeCmdtoModem also calls this when interrupted.
     */
    public void modemSwitchOff(Handler _handler, String _devicePath) {
      Log.d(TAG, "Switch Modem Off");
	String[] FirstTxOffCommandSet = new String[0];
      Log.d(TAG, "modemSwitchOff() From XML ");
      try{	  
    	  ArrayList<CommandSet> RunInApplicationRunItCommandSetList=MainActivity.getInstance().RunItCommandSetList;
    	  CommandSet FirstCommandSet = RunInApplicationRunItCommandSetList.get(MainActivity.getInstance().RunningCommandSetQueue.get(0));
    	  ArrayList<String> TxOffCommandSet = FirstCommandSet.getTxOffCommandSet();
    	  FirstTxOffCommandSet = TxOffCommandSet.toArray(new String[TxOffCommandSet.size()]);
      }
      catch(Exception e){
    	  Log.d(TAG, "modemSwitchOff() From XML FAIL="+e.toString());
      }
			try {
				Log.d(TAG, "Start FirstTxOffCommandSet WriteTask");
				new WriteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, _handler,_devicePath,FirstTxOffCommandSet);
				Log.d(TAG, "Start FirstTxOffCommandSet WriteTask Fired");
				}catch(Exception e){
					Log.d(TAG, "Start FirstTxOffCommandSet WriteTask Fail="+e.toString());
					e.printStackTrace();
				}
    }

    /**
     * Writes the decoded bytes of every token in data to fileName, which must already exist; a
     * missing file is reported to _handler as DEVICE_NOT_EXITS and is not created.
     * FileOutputStream opens without append, so each call writes from the start. IO failures are
     * only logged, and the caller goes on to its sleep either way.
     */
    public  void write(Handler _handler, String fileName, String[] data) {
      Log.d(TAG, "To Write()");
      try {
        File outputFile = new File(fileName);
        if (outputFile.exists()) {
          StringBuffer strBuff = new StringBuffer();
          strBuff.append("Switch-On Modem Power\n");
          strBuff.append("Device: " + fileName + "\n");
          StringBuffer cmdPara = new StringBuffer();
          for (int i = 0; i < data.length; i++) {
            cmdPara.append(data[i] + " ");
          }
          strBuff.append("CMD:  ");
          strBuff.append(cmdPara.toString() + "\n");
          Log.d(TAG, strBuff.toString());
          Log.d(TAG, "File is exist");
          Log.d(TAG, "To Write=" + cmdPara);
          FileOutputStream fos = new FileOutputStream(outputFile);
          BufferedOutputStream myOutput = new BufferedOutputStream(fos);
          if (data != null) {
            for (int i = 0; i < data.length; i++) {
              myOutput.write(ModemController.hexToByteArray(data[i]));
            }
            Log.d(TAG, "To Write= ,before myOutput.flush();");
            // Closing the buffered stream also closes fos, so the later fos.close() has no further
            // effect.
            myOutput.flush();
            Log.d(TAG, "To Write= ,before myOutput.close();");
            myOutput.close();
            Log.d(TAG, "To Write= ,before fos.close();");
          }
          fos.close();
          Log.d(TAG, "To Write= ,after fos.close();");
        } else {
          Log.d(TAG, "File is not exist");
          Message msg1 = new Message();
          msg1.what = Constants.DEVICE_NOT_EXITS;
          _handler.sendMessage(msg1);
        }
      } catch (IOException e) {
        Log.d(TAG, "write() FAIL=" + e.toString());
        Log.d(TAG, String.valueOf(e.getMessage()));
      } catch (Exception e) {
        // The message may be null, as for an empty token's null byte array.
        Log.d(TAG, "write() FAIL=" + e.toString());
        Log.d(TAG, String.valueOf(e.getMessage()));
      }
    }

    /**
     * Decodes pairs of hex digits into bytes, so "0A1F" gives {0x0A, 0x1F}. A trailing odd digit
     * is dropped ("ABC" gives one byte), null or empty input gives null, and a non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] hexToByteArray(String hex) {
      byte[] bytes = null;

      if ((hex == null) || (hex.length() == 0)) {
        return null;
      }
      bytes = new byte[hex.length() / 2];
      for (int i = 0; i < bytes.length; i++) {
        // parseInt yields 0..255 and the cast keeps the low eight bits, so "FF" becomes -1 as a
        // signed byte.
        bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
      }
      return bytes;
    }

    /**
     * Nothing else in this class reads mContext.
     */
    public Context getmContext() {
      return mContext;
    }

    public void setmContext(Context mContext) {
      this.mContext = mContext;
    }
  /**
   * Takes params in the order Handler, device path, String[] command list. On THREAD_POOL_EXECUTOR
   * several tasks can run at once and share the controller's sleep fields. It always reports true,
   * and its callbacks do nothing.
   */
  private class WriteTask extends AsyncTask<Object, Integer, Boolean> {
	    @SuppressWarnings("unchecked")
		@Override
	    protected Boolean doInBackground(Object... params) {
	      Handler _handler = (Handler) params[0];
	      String _devicePath = (String) params[1];
	      String[] _ModemCmd = (String[]) params[2];
	      try {
				Log.d(TAG, "Start writeCmdtoModem in WriteTask Thread");
				// Exceptions from the write loop are logged and swallowed, so the task still
				// completes normally.
				writeCmdtoModem(_handler,_devicePath,_ModemCmd);
				Log.d(TAG, "Start writeCmdtoModem in WriteTask Thread Fired");
				}catch(Exception e){
					Log.d(TAG, "Start writeCmdtoModem in WriteTask Thread FAIL="+e.toString());
					e.printStackTrace();
				}
	      return true;
	    }
	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	      //除非使用publishProgress抛出progress，否则方法一直不会被执行
	    }
	    @Override
	    protected void onPostExecute(Boolean result) {
	    }
	  }
}
