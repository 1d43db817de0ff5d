/*
 * Stores and reads a test app's settings as key/value pairs in a single private Android
 * SharedPreferences file, "setting_property_file". Most keys are written by a save method and read
 * back by a matching get method that supplies a default when the key was never written. Some keys
 * are chosen by a numeric selector or an index into a Const array, and generic methods take the
 * key directly, so every key lives in one shared namespace. Each save calls commit(), which writes
 * synchronously, and ignores its boolean result, so a failed write goes unnoticed.
 */
package com.tools.runin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own; every method fetches the preferences object by name on each call, so
 * no call order is required between methods.
 */
public class SharePreferenceUtil {

	/**********************************
	 * function: save a setting value selected by proRemark
	 * (1 test mode, 2 charging hours, 3 hours, 4 repeat times, 5 save path)
	 **********************************/
	public static void saveSettingPro(Context context, int proRemark,
			int proValues) {
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Each recognised remark maps to exactly one key; an unmatched remark writes nothing,
		// though an editor is still created.
		if (Const.TEST_MODE_SETTING == proRemark) {
			editor.putInt("test_mode", proValues).commit();
		} else if (Const.REPEAT_TIME_MODE_SETTING == proRemark) {
			editor.putInt("repeat_times", proValues).commit();
		} else if (Const.HOURS_MODE_SETTING == proRemark) {
			editor.putInt("hours", proValues).commit();
		} else if (Const.CHARGEING_MODE_SETTING == proRemark) {
			editor.putInt("charging_hours", proValues).commit();
		} else if (Const.PATH_MODE_SETTING == proRemark) {
			editor.putInt("save_path", proValues).commit();
		}
	}

	/**********************************
	 * function: get a setting value selected by proRemark;
	 * returns 0 for an unknown remark
	 **********************************/
	public static int getSettingProValues(Context context, int proRemark) {
		int value = 0;
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		if (Const.TEST_MODE_SETTING == proRemark) {
			// test_mode defaults to 1 while the other four settings default to 0, so on a fresh
			// install the test mode reads 1 and, for example, hours reads 0.
			value = sp.getInt("test_mode", 1);
		} else if (Const.REPEAT_TIME_MODE_SETTING == proRemark) {
			value = sp.getInt("repeat_times", 0);
		} else if (Const.HOURS_MODE_SETTING == proRemark) {
			value = sp.getInt("hours", 0);
		} else if (Const.CHARGEING_MODE_SETTING == proRemark) {
			value = sp.getInt("charging_hours", 0);
		} else if (Const.PATH_MODE_SETTING == proRemark) {
			value = sp.getInt("save_path", 0);
		}
		return value;
	}

	public static int getTouchTestOrderValues(Context context) {
		int testOrderId = 0;

		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);

		// Returns 0 both when 0 was saved and when nothing was saved, so callers cannot tell the
		// two apart.
		testOrderId = sp.getInt("touch_test_order", 0);

		return testOrderId;
	}

	/**********************************
	 * function: save the touch test order
	 **********************************/
	public static void saveTouchTestOrderValues(Context context,
			int touchOrderValues) {
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("touch_test_order", touchOrderValues).commit();

	}

	public static void saveVideoPathValues(Context context, String videoPath) {
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// A null path counts as removing the key in SharedPreferences, so getVideoPath then
		// returns its empty-string default.
		editor.putString("video_path", videoPath).commit();

	}

	/**********************************
	 * function: save the general cpu test path
	 **********************************/
	public static void saveGeneralCpuPathValues(Context context,
			String cpuTestPath) {
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("general_cpu_test", cpuTestPath).commit();

	}

	public static void saveChargingTest(Context context, boolean mSupport) {
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// The flag is stored under the literal key "true"; no named getter here reads it, so it is
		// only reachable through getConfigBoolean(context, "true").
		editor.putBoolean("true", mSupport).commit();
	}

	public static void saveChargingLimit(Context context, boolean mSupport) {
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
	}

	public static void saveForntMainCameraTest(Context context, boolean mSupport) {
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Read back by getForntMainCameraTest, which defaults to false.
		editor.putBoolean("front_camera", mSupport).commit();
	}

	public static boolean getForntMainCameraTest(Context context) {
		boolean mCameraTest = false;

		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);

		mCameraTest = sp.getBoolean("front_camera", false);

		return mCameraTest;
	}

	public static void saveLastCameraID(Context context, int nID) {
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Stored as front_camera_ID; getLastCameraID returns 0 when unsaved, which is the same
		// value as a saved ID of 0.
		editor.putInt("front_camera_ID", nID).commit();
	}

	public static int getLastCameraID(Context context) {
		int nID = 0;
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);

		nID = sp.getInt("front_camera_ID", 0);

		return nID;
	}

	//获取热点温升开关
	public static boolean getThermalDisplay(Context context){
		boolean enabled = false;
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		
		// Same key that saveThermalDisplay writes; false until it is first saved.
		enabled = sp.getBoolean("thermal_display", false);
		
		return enabled;
	}
	
	//获取电池测试项信息
	public static boolean getBatteryTestFlag(Context context){
		boolean flag = false;
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		// Key is case-sensitive and must match saveBatteryTestFlag exactly.
		flag = sp.getBoolean("BatteryTestFlag", false);
		
		return flag;
	}
	
	//保存电池测试项信息
	public static void saveBatteryTestFlag(Context context, boolean enabled){
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("BatteryTestFlag",enabled).commit();
	}
	
	//保存热点温升信息
	public static void saveThermalDisplay(Context context, boolean enabled){
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("thermal_display",enabled).commit();
	}
	
	//保存温度状态信息
	public static void saveTempStatus(Context context, boolean enabled){
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Paired with getTempStatus, which defaults to false.
		editor.putBoolean("temp_status",enabled).commit();
	}
	
	public static void saveCPUHotspotPath(Context context,int Count, boolean interval) {
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		
		Editor editor = sp.edit();
		// Count indexes Const.CPU_HOTSPOT to pick the key; an out-of-range Count throws
		// ArrayIndexOutOfBoundsException before anything is written. getCPUHotspotPath indexes the
		// same array, so the same Count reads back the same flag.
		editor.putBoolean(Const.CPU_HOTSPOT[Count], interval).commit();

	}
	
	//获取温度状态信息
	public static boolean getTempStatus(Context context){
		boolean enabled = false;
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		
		enabled = sp.getBoolean("temp_status", false);
		
		return enabled;
	}
	
	public static boolean getCPUHotspotPath(Context context,int Count){
		boolean enabled = false;
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		
		// Default false, so a hotspot entry that was never saved reads as disabled.
		enabled = sp.getBoolean(Const.CPU_HOTSPOT[Count], false);
		
		return enabled;
	}
	
	public static void saveCPUTemp(Context context,int Count, boolean interval) {
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		
		Editor editor = sp.edit();
		// Same indexing rule as saveCPUHotspotPath, but keys come from Const.CPU_TEMP; getCPUTemp
		// must be given the same index.
		editor.putBoolean(Const.CPU_TEMP[Count], interval).commit();

	}
	
	public static boolean getCPUTemp(Context context,int Count){
		boolean enabled = false;
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		
		enabled = sp.getBoolean(Const.CPU_TEMP[Count], false);
		
		return enabled;
	}
	
	public static String getVideoPath(Context context) {
		String videoPath = "";

		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);

		videoPath = sp.getString("video_path", "");

		return videoPath;
	}
	
	public static void  saveConfigValues(Context context,String key,String values){
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		
		Editor editor = sp.edit();
		// The key is used as given, so it can overwrite a key owned by a named method. If a string
		// is saved under a key that is read as an int, such as "hours", the SharedPreferences
		// getInt in getSettingProValues throws ClassCastException.
		editor.putString(key, values).commit();
	}
	
	public static String getConfigValues(Context context,String key){
		String values = "";
		
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		
		// Returns the empty string when the key is absent.
		values = sp.getString(key, "");
		
		return values;
	}
	
	/**********************************
	 * function: get the general cpu test path
	 **********************************/
	public static String getGeneralCpuPathValues(Context context){
		String cpuPath = "";
		
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		
		// The local empty string serves as the default, so an unsaved path reads as "".
		cpuPath = sp.getString("general_cpu_test", cpuPath);
		
		return cpuPath;
	}
	
	public static void saveLogPathValues(Context context,String Path){
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		
		Editor editor = sp.edit();
		// Read back by getLogPath under the same key.
		editor.putString("log_path", Path).commit();
	}
	 
	/**********************************
	 * function: save a config path value under key
	 **********************************/
	public static void  saveConfigTestPathValues(Context context,String key,String Path){
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		
		Editor editor = sp.edit();
		// Behaves the same as saveConfigValues; getConfigTestPathValues is its reader.
		editor.putString(key, Path).commit();
	}
	
	
	/**********************************
	 * function: get the config test path value stored under key
	 **********************************/
	public static String getConfigTestPathValues(Context context, String key) {
		String path = "";

		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);

		path = sp.getString(key, "");

		return path;
	}

	public static String getLogPath(Context context) {
		String logPath = "";

		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);

		logPath = sp.getString("log_path", "");

		return logPath;
	}
	
	
	/**********************************
	 * function: save an int config value under key
	 **********************************/
	public static void  saveConfigINTValues(Context context,String key,int values){
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		
		Editor editor = sp.edit();
		// Shares the key space with the string methods, so a key should be used with only one
		// value type.
		editor.putInt(key, values).commit();
	}
	
	/**********************************
	 * function: get an int config value by key
	 **********************************/
	public static int getConfigINTValues(Context context,String key){
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		
		// 0 is returned for a missing key.
		return sp.getInt(key, 0);
	}
	
	/**********************************
	 * function: get a boolean config value by key
	 **********************************/
	public static boolean getConfigBoolean(Context context,String key){
		
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		
		// Can also read flags that named setters write, e.g. "thermal_display" or
		// "BatteryTestFlag", defaulting to false.
		return sp.getBoolean(key, false);
	}
	
	/**********************************
	 * function: save a temperature path value by index
	 **********************************/
	public static void saveTempPathValues(Context context,int Count, String Value){
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		
		Editor editor = sp.edit();
		// Key comes from Const.TEMP_PATH at index Count; no getter here indexes that array, so the
		// value is read through getConfigValues with the same key string.
		editor.putString(Const.TEMP_PATH[Count], Value).commit();
	}
	
	
	/**********************************
	 * function: save a temperature path value entry by index
	 **********************************/
	public static void saveTempMathValues(Context context,int Count, String Value){
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		
		Editor editor = sp.edit();
		// Same pattern as saveTempPathValues but keyed by Const.TEMP_PATH_VALUE, so a path and its
		// value can share one index.
		editor.putString(Const.TEMP_PATH_VALUE[Count], Value).commit();
	}

	public static void saveChargeInfo(Context context, List<Boolean> list, int endBattery) {
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);

		Editor editor = sp.edit();
		// The list needs at least three elements: index 0 is full_test, 1 is recharge and 2 is
		// stop_check. A null element throws NullPointerException when it is unboxed. Each put is
		// committed on its own, so a two-element list commits full_test and recharge, then throws
		// on get(2), leaving stop_check and end_charge unchanged.
		editor.putBoolean("full_test", list.get(0)).commit();
		editor.putBoolean("recharge", list.get(1)).commit();
		editor.putBoolean("stop_check", list.get(2)).commit();
		// endBattery is stored without a range check.
		editor.putInt("end_charge", endBattery).commit();
	}

	public static List<Boolean> getChargeInfo(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		
		// A new list in the same order saveChargeInfo reads from its input; end_charge is not
		// included and comes from getEndBattery.
		List<Boolean> list = new ArrayList<Boolean>();
		
		list.add(sp.getBoolean("full_test", false));
		list.add(sp.getBoolean("recharge", false));
		list.add(sp.getBoolean("stop_check", false));
		
		return list;
	}

	public static int getEndBattery(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"setting_property_file", Context.MODE_PRIVATE);
		
		// Defaults to 70 when never saved, unlike the other int readers here, which default to 0.
		return sp.getInt("end_charge", 70);
	}

}
