/*
 * Buzzer run-in test: a java.util.Timer task switches the buzzer on by writing 1 to a sysfs node
 * through the shell, holds it for ringTime seconds, writes 0, and then records pass or fail
 * through testDataStatistics. beginTest reads the ring time from config and starts the timer via
 * turnOn, and endTest sends the off command and cancels the timer via turnOff. mSuccessFlag is
 * shared by the timer task and sendBuzzerCommand: each run sets it true, and any failed command
 * clears it before the result is counted.
 */
package com.tools.runin.model;

import android.util.Log;
import android.view.View;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;
import com.tools.runin.util.RuningLog;
import com.tools.runin.util.SharePreferenceUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class Buzzer extends Components {

    /**
     * Both commands run under /system/bin/sh -c, and the shell performs the redirection into the
     * sysfs file.
     */
    private static String BUZZER_ON_COMMAND = "echo 1 > /sys/devices/platform/buzzer.0/Buzzer";

    private static String BUZZER_OFF_COMMAND = "echo 0 > /sys/devices/platform/buzzer.0/Buzzer";

    private Timer timerBuzzer = null;
    private TimerTask timerTaskBuzzer = null;
    private boolean mBuzzerOnOffCtrl = true;
    /**
     * Seconds the buzzer is held on in each run; it is also added to the timer period.
     */
    private int ringTime = 10;

    public Buzzer() {
        // In seconds; the timer period is TestPeriod plus ringTime.
        TestPeriod = 30;
    }

    @Override
    public int getComponentsType() {
        return 0;
    }

    @Override
    public boolean beginTest() {
        ringTime = SharePreferenceUtil.getConfigINTValues(
                mContext, "buzzer_ring_time");
        // A missing or zero config value falls back to 10 seconds, so 0 becomes 10 and 15 stays
        // 15.
        ringTime = (ringTime == 0 ? 10 : ringTime);

        turnOn();

        return false;
    }

    @Override
    public boolean endTest() {
        turnOff();

        return false;
    }

    @Override
    public boolean turnOn() {
        startBuzzerTest();
        return false;
    }

    @Override
    public boolean turnOff() {
        stopBuzzerTest();
        return false;
    }

    @Override
    public View getSectionView() {
        return null;
    }

    /**
     * Runs command through sh -c after a 500 ms pause, then blocks for playtime ms. Output is only
     * logged; a command that cannot run or exits with an error clears mSuccessFlag. The process is
     * destroyed at the end, which closes its streams.
     */
    public void sendBuzzerCommand(String command, int playtime) {

        Process process = null;
        String line = "";
        String returnInfo = "";

        try {
            Log.v("Buzzer", "ShowBuzzer Sending = " + command);
            Thread.sleep(500);
            try {
                String[] cmds = {"/system/bin/sh", "-c", command};
                process = Runtime.getRuntime().exec(cmds);
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                while ((line = reader.readLine()) != null) {
                    returnInfo = returnInfo + line + "/n";
                }
                if (process.waitFor() != 0) {
                    mSuccessFlag = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.v("Buzzer", "ShowBuzzer Sending FAIL = " + e.toString());
                mSuccessFlag = false;
            }

            Log.v("Buzzer", "ShowBuzzer Sending RETURN = " + returnInfo);
            Thread.sleep(playtime);
        } catch (Exception e) {
            Log.v("Buzzer", "ShowBuzzer FAIL = " + e.toString());
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    public void startBuzzerTest() {

        timerBuzzer = new Timer();
        timerTaskBuzzer = new TimerTask() {

            @Override
            public void run() {
                try {

                    // Each call blocks the timer thread, so the buzzer stays on for ringTime
                    // seconds before the off command is sent. A command that fails clears the
                    // flag.
                    mSuccessFlag = true;
                    sendBuzzerCommand(BUZZER_ON_COMMAND, ringTime * 1000);
                    sendBuzzerCommand(BUZZER_OFF_COMMAND, 0);
                    testDataStatistics(mContext.getString(R.string.buzzer_str_pass),
                                       mContext.getString(R.string.buzzer_str_fail));
                } catch (Exception e) {
                    RuningLog.Loge("Exception happened, leave Buzzer test " + e);
                }
            }
        };
        applyRunTestPeriod();
        // The first run comes after 2 s, then one every (TestPeriod + ringTime) s. With 30 and 10
        // that is 40000 ms, of which about 11 s (two 500 ms pauses plus the 10 s ring) is spent
        // inside the task.
        timerBuzzer.schedule(timerTaskBuzzer, 2000, (TestPeriod + ringTime) * 1000);
    }

    public void stopBuzzerTest() {

        // Runs on the caller's thread, so stopping blocks for the 500 ms pause plus the shell
        // command before the timer is cancelled.
        sendBuzzerCommand(BUZZER_OFF_COMMAND, 0);
        timerBuzzer.cancel();
        timerBuzzer = null;
    }
}
