/*
 * Static switch for device charging: callers set the control file path and optional on/off values,
 * then stopCharging and restartCharging overwrite that file with the off or on value. The state is
 * shared by all callers, and with no path set both calls only log.
 */
package com.tools.runin.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class ChargingSet {
	private static final String TAG = "RunIn/ChargingSet";

	public void setChargingPath(String path) {
		
	};

    private static String mOn = "0";
	private static String mOff = "1";
	private static String mChargingFilePath = null;

	public static void stopCharging() {
		setChargingState(false);
	}

	public static void restartCharging() {
		setChargingState(true);
	}

	public static void setChargingFilePath(String path) {
		mChargingFilePath = path;

	}

    public static void setChargingVaule(String on, String off) {
    	mOff =off;
    	mOn =on;
    }

	// Writes the first character of the on/off value to the charging control file.
	private static void setChargingState(boolean state) {
		Log.i("batteryTest", "setChargingState()+");
		Log.i("batteryTest", "mChargingState="+state);
		Log.i("batteryTest", "mChargingFilePath="+mChargingFilePath);
		Log.i("batteryTest", "mOn="+mOn);
		Log.i("batteryTest", "mOff="+mOff);
		if (null != mChargingFilePath) {
			try {
				BufferedWriter bw = new BufferedWriter(new FileWriter(
						mChargingFilePath));
				try {
					// Only the first character is written, so "10" acts as "1"; an empty value
					// throws, and the catch below logs it.
					bw.write(state ? mOn : mOff, 0, 1);
				} finally {
					bw.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e);
			}
			Log.i("batteryTest", "setChargingState()-");
		}
	}
}
