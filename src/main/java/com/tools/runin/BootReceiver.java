/*
 * On boot completion, this checks that a reboot cycle is in progress and reads the reboot counters
 * from system properties. It then reads the run's stored choices from the setting_property_file
 * preferences and copies them into extras of an intent that opens EditSettingActivity.
 */
package com.tools.runin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Continues a reboot cycle after each boot. MainActivity stores the run's choices under its KEY_
 * names and sets persist.sys.runin_rebooting to RUN_IN_BOOT_ING (1) before it reboots; this
 * receiver marks the cycle finished (2) once persist.sys.runin_reboot has reached
 * persist.sys.runin_reboot_times, and hands the stored choices back to EditSettingActivity.
 */
public class BootReceiver extends BroadcastReceiver {
	private static final int RUN_IN_BOOT_ING = 1;
	private static final int RUN_IN_BOOT_FINISH = 2;

	@Override
	public void onReceive(Context context, Intent intent) {
		// An ordinary boot has the property unset (0), and the boot after a finished cycle has it
		// at 2; both return here without starting anything.
		if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
				|| SystemProperties.getInt("persist.sys.runin_rebooting", 0) != RUN_IN_BOOT_ING) {
			return;
		}
		int count = SystemProperties.getInt("persist.sys.runin_reboot", 0);
		int times = SystemProperties.getInt("persist.sys.runin_reboot_times", 0);
		Log.i("rebootTest", "boot completed, reboot " + count + "/" + times);
		// With count 3 and times 3, the cycle is marked finished, but EditSettingActivity is still
		// started for this boot. The next boot then stops at the guard above.
		if (count >= times) {
			SystemProperties.set("persist.sys.runin_rebooting", String.valueOf(RUN_IN_BOOT_FINISH));
		}

		SharedPreferences sp = context.getSharedPreferences("setting_property_file", Context.MODE_PRIVATE);
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// Ids are stored as strings in a string set, so each is parsed back to an Integer for the
		// integer list extra.
		for (String id : sp.getStringSet(MainActivity.KEY_ENABLE_ITEMS_ID, new HashSet<String>())) {
			ids.add(Integer.valueOf(id));
		}
		Set<String> items = sp.getStringSet(MainActivity.KEY_ENABLE_ITEMS, new HashSet<String>());

		Intent start = new Intent(context, EditSettingActivity.class);
		// The receiver's context is not an activity, so the start needs a new task.
		start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		start.putExtra("after_reboot_extra", true);
		start.putStringArrayListExtra("enable_test_items", new ArrayList<String>(items));
		start.putIntegerArrayListExtra("enable_test_items_id", ids);
		// Each default applies only when its key was never stored.
		start.putExtra("time_values", sp.getInt(MainActivity.KEY_RUN_IN_TIME, 1));
		start.putExtra("minute_values", sp.getInt(MainActivity.KEY_RUN_IN_MINUTE, 1));
		start.putExtra("charger_time_values", sp.getInt(MainActivity.KEY_CHARGER_TIME, 1));
		start.putExtra("charger_threshold_values", sp.getInt(MainActivity.KEY_CHARGER_THRESHOLD, 70));
		start.putExtra("camera_sensor_open", sp.getBoolean(MainActivity.KEY_SENSOR_CAMERA_OPEN, true));
		context.startActivity(start);
	}
}
