/*
 * Forwards messages to Android logging at verbose or error level. The one-argument forms use the
 * tag "RuningLog", and the DEBUG constant gates every call.
 */
package com.tools.runin.util;

import android.util.Log;

public class RuningLog {
	
	private static final boolean DEBUG = true;
	
	private static final String TAG = "RuningLog";
	
	public static final void Logv(String content) {
		if(DEBUG){
			Log.v(TAG, content);
		}
	}
	
	public static final void Logv(String tag,String content) {
		if(DEBUG){
			Log.v(tag, content);
		}
	}
	
	public static final void Loge(String content) {
		if(DEBUG){
			Log.e(TAG, content);
		}
	}
	
	public static final void Loge(String tag,String content) {
		if(DEBUG){
			Log.e(tag, content);
		}
	}

}
