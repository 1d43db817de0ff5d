/*
 * Loads the native RWifi library on class initialization and records success in
 * loadingWifiSuccess, logging any failure; init_native, SendPower, TXOff and finishAndRecycle call
 * into that library and throw UnsatisfiedLinkError if it did not load.
 */
package com.tools.runin.lib;

import com.tools.runin.util.RuningLog;

public final class WifiLib {
    public static boolean loadingWifiSuccess = false;

    static {
        try {
			System.loadLibrary("RWifi");
			loadingWifiSuccess =true;
        } catch (UnsatisfiedLinkError e) {
            RuningLog.Loge("Can not find Wifi so file" +  e.getMessage());
        }
    } 
    //native method
    public static native boolean init_native();
    public static native boolean SendPower(String wlan, int channelCount, int ratebw, int modeFlag, int powerIndex);
    public static native boolean TXOff(int channelCount);
    public static native boolean finishAndRecycle();

}
