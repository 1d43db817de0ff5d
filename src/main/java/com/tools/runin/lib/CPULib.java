/*
 * Loads the native RCPU library when the class initializes and records the result in
 * loadingCPUSuccess; the four native methods reach that library and throw UnsatisfiedLinkError if
 * it did not load.
 */
package com.tools.runin.lib;

import com.tools.runin.util.RuningLog;

public final class CPULib {
    public static boolean loadingCPUSuccess = false;
    static {
        try {
			System.loadLibrary("RCPU");
			loadingCPUSuccess =true;
        } catch (UnsatisfiedLinkError e) {
            RuningLog.Loge("Can not find CPU so file" +  e.getMessage());
        }
    } 
    //native method
    public static native boolean init_native();
    public static native boolean Testing(boolean enabled);
    public static native boolean setCurrentLoading(int loading, int time);
    public static native int getCurrentLoading();


}
