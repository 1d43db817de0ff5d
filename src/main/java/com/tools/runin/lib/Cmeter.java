/*
 * Loads the native Cmeter library on class initialization; a load failure is swallowed without
 * logging and leaves loadingCmeterSuccess false, so that flag is the only trace of it.
 */
package com.tools.runin.lib;

public class Cmeter {
	public static boolean loadingCmeterSuccess = false;

    static {
        try {
			System.loadLibrary("Cmeter");
			loadingCmeterSuccess =true;
        } catch (UnsatisfiedLinkError e) {

        }
    } 
  //native method
  public static native boolean init_native();  
  public static native int getCurrent(int index);
  public static native String getName(int index);
  public static native int getDeviceNum();
}
