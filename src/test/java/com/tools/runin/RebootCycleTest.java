/*
 * Simulates a reboot-count run of 2: after each reboot that PowerManager records, it broadcasts
 * BOOT_COMPLETED, follows the started EditSettingActivity to the MainActivity that the activity
 * starts, and records what that boot's intent carried. It then lets the last run finish and keeps
 * the reboot reasons and summary log. The synchronized run() works once; later calls only assert
 * that log was set, so a failed first run fails the later tests instead of repeating. The earlier
 * MainActivity gets no lifecycle calls, as a reboot ends the process.
 */
package com.tools.runin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.tools.runin.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 1-minute run with reboot chosen and a count of 2, started as the launcher starts it. Each
 * reboot ends the process (no activity callbacks); the next boot broadcasts BOOT_COMPLETED to the
 * receivers of the manifest, and the activities it starts are followed.
 */
@RunWith(RobolectricTestRunner.class)
public class RebootCycleTest {
	private static List<String> reasons;
	/** Per boot: the started class, after_reboot_extra, the items and the minutes it carries. */
	private static List<String> boots = new ArrayList<String>();
	private static String log;

	private static boolean started;

	private static synchronized void run() throws Exception {
		if (started) {
			assertNotNull("the run failed in an earlier test", log);
			return;
		}
		started = true;
		Application app = Runs.prepare();
		// The settings screen stores the count when reboot is chosen.
		SharePreferenceUtil.saveConfigValues(app, "reboot_count", "2");
		PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		Activity run = Robolectric.buildActivity(MainActivity.class, Runs.runIntent(1, "reboot")).setup().get();
		// With a count of 2, the first run reboots (1 reason, 0 boots) and boot 1 follows; its run
		// reboots (2 reasons, 1 boot) and boot 2 follows; the third run does not reboot, so 2
		// equals 2 and the loop ends. The cap of 4 ends the loop if runs keep rebooting.
		while (shadowOf(pm).getRebootReasons().size() > boots.size() && boots.size() < 4) {
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			// Idling delivers the broadcast, so its receiver has started an activity before the
			// next line checks.
			shadowOf(Looper.getMainLooper()).idle();
			Intent launch = shadowOf(app).getNextStartedActivity();
			assertNotNull("nothing started after boot " + (boots.size() + 1), launch);
			boots.add(launch.getComponent().getClassName() + " " + launch.getBooleanExtra("after_reboot_extra", false)
					+ " " + launch.getStringArrayListExtra("enable_test_items") + " " + launch.getIntExtra("minute_values", 0));
			Activity launcher = Robolectric.buildActivity(EditSettingActivity.class, launch).setup().get();
			// The run started by EditSettingActivity replaces run, so untilFinished follows the
			// last boot's run.
			run = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		}
		reasons = shadowOf(pm).getRebootReasons();
		// No input is needed; the run is only idled until its finish screen shows, for at most 120
		// s of real time.
		Runs.untilFinished(run, null, 120);
		log = Runs.summary();
	}

	@Test
	public void rebootsCountTimesThroughTheBootReceiverThenRuns() throws Exception {
		run();
		assertEquals(Arrays.asList("RunInApp Reboot.", "RunInApp Reboot."), reasons);
		// Class name, after_reboot_extra true, the items [reboot] and 1 minute, as built in run().
		String launcher = EditSettingActivity.class.getName() + " true [reboot] 1";
		assertEquals(Arrays.asList(launcher, launcher), boots);
		assertTrue(log, log.contains("RunIn Test completed"));
	}

	@Test
	public void rebootItemReportsTheCount() throws Exception {
		run();
		List<String> item = Runs.item(log, "reboot");
		// 2/2 matches the reboot_count of 2 saved in run().
		assertTrue(item.toString(), item.contains("LOOP_RESULT = 2/2") && item.contains("TEST_RESULT = PASS"));
	}

	@Test
	public void aBootOutsideACycleStartsNothing() throws Exception {
		// Calls neither run() nor Runs.prepare(), so nothing in this test sets up a reboot cycle.
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
