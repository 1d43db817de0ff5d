package com.tools.runin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;

import com.tools.runin.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher with suspend_resume chosen on the settings screen, a count of 2 and 1 minute: the
 * default button starts the suspend cycle; the screen goes off after each goToSleep and on after
 * each wake-up lock, as the system would broadcast it; then the run.
 */
@RunWith(RobolectricTestRunner.class)
public class SuspendCycleTest {
	private static String suspendLog;
	private static Intent handover;
	private static String log;

	private static boolean started;

	private static synchronized void run() throws Exception {
		if (started) {
			assertNotNull("the run failed in an earlier test", log);
			return;
		}
		started = true;
		Host.deviceCompatChanges();
		Runs.clearLogs();
		Application app = RuntimeEnvironment.getApplication();
		// The app's data folder, which the installed app has on a device.
		File logFile = new File(Environment.getDataDirectory(), "data/com.tools.runin/suspendlogs/suspendlog.txt");
		logFile.getParentFile().getParentFile().mkdirs();
		logFile.delete();

		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, EditSettingActivity.class);
		Activity launcher = Robolectric.buildActivity(EditSettingActivity.class, home).setup().get();
		launcher.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		// The settings screen's answer: suspend_resume only, 1 minute; it stores the count itself.
		launcher.findViewById(R.id.edit_button).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(launcher).getNextStartedActivityForResult();
		SharePreferenceUtil.saveConfigValues(app, "reboot_count", "2");
		Intent choice = new Intent()
				.putStringArrayListExtra("enable_test_items", new ArrayList<String>(Arrays.asList("suspend_resume")))
				.putIntegerArrayListExtra("enable_test_items_id", new ArrayList<Integer>(Arrays.asList(R.id.suspend_resume)))
				.putExtra("minute_values", 1)
				.putExtra("charger_time_values", 3)
				.putExtra("charger_threshold_values", 70)
				.putExtra("camera_sensor_open", true);
		shadowOf(launcher).receiveResult(settings.intent, Activity.RESULT_OK, choice);
		launcher.findViewById(R.id.edit_default_button).performClick();
		Intent cycle = shadowOf(launcher).getNextStartedActivity();
		assertEquals(SuspendActivity.class.getName(), cycle.getComponent().getClassName());
		shadowOf(app).clearNextStartedActivities();

		Activity suspend = Robolectric.buildActivity(SuspendActivity.class, cycle).setup().get();
		int offs = 0;
		int ons = 0;
		long end = System.currentTimeMillis() + 90000;
		while (handover == null && System.currentTimeMillis() < end) {
			// The screen goes off once the app has asked to sleep (its log line comes just
			// before goToSleep), and on once it holds a wake-up lock again.
			if (Runs.read(logFile).split("Suspend Success", -1).length - 1 > offs) {
				offs++;
				screen(app, Intent.ACTION_SCREEN_OFF);
			}
			PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
			if (ons < offs && lock != null && lock.isHeld()) {
				ons++;
				screen(app, Intent.ACTION_SCREEN_ON);
			}
			handover = shadowOf(suspend).getNextStartedActivity();
			Thread.sleep(200);
		}
		suspendLog = Runs.read(logFile);
		assertNotNull("no hand-over after " + ons + " wake-ups:\n" + suspendLog, handover);
		Activity run = Robolectric.buildActivity(MainActivity.class, handover).setup().get();
		Runs.untilFinished(run, null, 120);
		log = Runs.summary();
	}

	/**
	 * A screen broadcast whose action is a String of its own, not the constant (Intent.setAction
	 * interns its argument, so the field is set directly).
	 */
	private static void screen(Context app, String action) {
		Intent intent = new Intent(action);
		ReflectionHelpers.setField(intent, "mAction", new String(action));
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sleepsAndWakesCountTimesThenStartsTheRun() throws Exception {
		run();
		assertEquals(MainActivity.class.getName(), handover.getComponent().getClassName());
		List<String> lines = Arrays.asList(suspendLog.trim().split("\n"));
		assertEquals(suspendLog, 4, lines.size());
		assertTrue(lines.get(0), lines.get(0).endsWith(" Suspend Success at TestCount= 1"));
		assertTrue(lines.get(1), lines.get(1).endsWith(" Resume Success at TestCount= 1"));
		assertTrue(lines.get(2), lines.get(2).endsWith(" Suspend Success at TestCount= 2"));
		assertTrue(lines.get(3), lines.get(3).endsWith(" Resume Success at TestCount= 2"));
	}

	@Test
	public void suspendItemReportsTheCount() throws Exception {
		run();
		List<String> item = Runs.item(log, "suspend_resume");
		assertTrue(item.toString(), item.contains("LOOP_RESULT = 2/2") && item.contains("TEST_RESULT = PASS"));
	}
}
