/*
 * Loads the native TempSensor library on class initialization, logging any failure and leaving
 * loadingTempSensorSuccess false; opendev and gettemp call into that library.
 */
package com.tools.runin.lib;

import com.tools.runin.util.RuningLog;

public class TempSensorLib {
	public static boolean loadingTempSensorSuccess = false;

    static {
        try {
			System.loadLibrary("TempSensor");
			loadingTempSensorSuccess =true;
        } catch (UnsatisfiedLinkError e) {
            RuningLog.Loge("Can not find TempSensor so file" +  e.getMessage());
        }
    } 
    public static native int gettemp();
    public static native int opendev();

}
