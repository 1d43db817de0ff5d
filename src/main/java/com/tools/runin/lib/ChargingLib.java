/*
 * Loads the native RCharging library on class initialization and sets loadingCharingSuccess on
 * success; getinputlimit, stopcharger and recharger call into it and fail with
 * UnsatisfiedLinkError otherwise.
 */
package com.tools.runin.lib;

import com.tools.runin.util.RuningLog;

public class ChargingLib {
	public static boolean loadingCharingSuccess = false;

    static {
        try {
			System.loadLibrary("RCharging");
			loadingCharingSuccess =true;
        } catch (UnsatisfiedLinkError e) {
            RuningLog.Loge("Can not find so file" +  e.getMessage());
        }
    } 

    public static native int getinputlimit();

    public static native void stopcharger();

    public static native void recharger() ;

}
