/*
 * Loads the native BatteryInfo library when the class is first used; loadingBatteryLibSuccess
 * stays false on failure, and getfac then throws UnsatisfiedLinkError.
 */
package com.tools.runin.lib;

import com.tools.runin.util.RuningLog;

public class BatteryInfo {
	public static boolean loadingBatteryLibSuccess = false;
    static {
        try {
			System.loadLibrary("BatteryInfo");
			loadingBatteryLibSuccess =true;
        } catch (UnsatisfiedLinkError e) {
            RuningLog.Loge("Can not find so file" +  e.getMessage());
        }
    } 
    public static native int getfac();
}
