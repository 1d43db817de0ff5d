/*
 * Drives EditSettingActivity as the home screen opens it and checks what it starts: MainActivity
 * runs with their hour counts and the config's enabled items, the settings screen, and a
 * CPUMathActivity step before a run. It also checks the power warning that hides the buttons while
 * the charging status file says the device is not charging, the error shown when a config KEY
 * differs from the device, and runs started straight from intent extras. Charging comes from
 * status files in a temporary folder, and device configs are written under /system/etc and removed
 * in finally.
 */
package com.tools.runin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.util.SharePreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Jobs 1 (launcher), 2 (direct run) and 5 (CPU math step). */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void durationButtonsStartRunsOfTheirHours() throws Exception {
		Host.deviceCompatChanges();
		Flows.charging(tmp.getRoot(), "Charging");
		ActivityController<EditSettingActivity> c = Flows.launcher(null);
		Activity launcher = c.get();
		ShadowActivity shadow = shadowOf(launcher);
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.screen).getVisibility());
		// Paired by index with hours below: the edit_default button also starts 1 hour, and
		// setting_button_1 to 8 start 24 to 168 hours.
		int[] ids = {R.id.setting_button_2_1, R.id.setting_button_2_2, R.id.setting_button_2_4,
				R.id.setting_button_2_8, R.id.setting_button_1, R.id.setting_button_2, R.id.setting_button_4,
				R.id.setting_button_8, R.id.edit_default_button};
		int[] hours = {1, 2, 4, 8, 24, 48, 96, 168, 1};
		for (int i = 0; i < ids.length; i++) {
			View button = launcher.findViewById(ids[i]);
			assertTrue(button.isEnabled());
			button.performClick();
			Intent run = shadow.getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), run.getComponent().getClassName());
			assertEquals(hours[i], run.getIntExtra("time_values", -1));
			assertEquals(0, run.getIntExtra("minute_values", -1));
			// the config's enabled items, with their view ids
			assertTrue(run.getStringArrayListExtra("enable_test_items").contains("RTC"));
			assertTrue(run.getIntegerArrayListExtra("enable_test_items_id").contains(R.id.rtc));
			// A click disables its button; pausing and resuming the launcher enables it again,
			// which the next pass asserts.
			assertFalse(button.isEnabled());
			c.pause().resume(); // back from the run screen
		}
		launcher.findViewById(R.id.edit_button).performClick();
		assertEquals(SettingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// The label is "Version:" plus the package's versionName.
		String version = launcher.getPackageManager().getPackageInfo(launcher.getPackageName(), 0).versionName;
		assertEquals("Version:" + version, ((TextView) launcher.findViewById(R.id.textView_version)).getText().toString());
	}

	@Test
	public void buttonsHiddenUnderWarningUntilPowerConnects() throws Exception {
		Host.deviceCompatChanges();
		Flows.charging(tmp.getRoot(), "Discharging");
		Activity launcher = Flows.launcher(null).get();
		View buttons = launcher.findViewById(R.id.screen);
		assertEquals(View.GONE, buttons.getVisibility());
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertEquals(launcher.getString(R.string.adb_warning_title), shadowOf(warning).getMessage().toString());

		// Connecting power shows the buttons and dismisses the warning; disconnecting hides them
		// and shows a new dialog, not the old one.
		Flows.broadcast(Intent.ACTION_POWER_CONNECTED);
		assertEquals(View.VISIBLE, buttons.getVisibility());
		assertFalse(warning.isShowing());

		Flows.broadcast(Intent.ACTION_POWER_DISCONNECTED);
		assertEquals(View.GONE, buttons.getVisibility());
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(warning, again);
		assertTrue(again.isShowing());
		assertEquals(launcher.getString(R.string.adb_warning_title), shadowOf(again).getMessage().toString());
	}

	/** "Full" counts as charging only while the DC or USB supply file says 1. */
	@Test
	public void fullBatteryCountsAsChargingOnlyWithASupplyOn() throws Exception {
		Host.deviceCompatChanges();
		Flows.charging(tmp.getRoot(), "Full");
		// With status Full the supply files decide: dc 0 with usb 1 counts as charging. Each
		// Flows.launcher call opens a new activity that reads the files again, so writing 0 to usb
		// then hides the buttons.
		File dc = Flows.write(tmp.newFile("dc"), "0");
		File usb = Flows.write(tmp.newFile("usb"), "1");
		SharePreferenceUtil.saveConfigValues(RuntimeEnvironment.getApplication(), "dc_charging", dc.getPath());
		SharePreferenceUtil.saveConfigValues(RuntimeEnvironment.getApplication(), "usb_charging", usb.getPath());
		assertEquals(View.VISIBLE, Flows.launcher(null).get().findViewById(R.id.screen).getVisibility());

		Flows.write(usb, "0");
		assertEquals(View.GONE, Flows.launcher(null).get().findViewById(R.id.screen).getVisibility());
	}

	@Test
	public void configKeyNotMatchingTheDeviceShowsConfigError() throws Exception {
		Host.deviceCompatChanges();
		Flows.charging(tmp.getRoot(), "Charging");
		Activity launcher;
		try {
			// the first KEY differs from the device, the second matches it
			Flows.systemConfig(Flows.asset("<RebootCount", "<KEY enable=\"true\" name=\"ro.runin.flow\" value=\"X1\"/>\n"
					+ "<KEY enable=\"true\" name=\"ro.build.version.sdk\" value=\"35\"/>\n<RebootCount"));
			launcher = Flows.launcher(null).get();
		} finally {
			Flows.removeSystemConfig();
		}
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(error);
		assertTrue(error.isShowing());
		String message = shadowOf(error).getMessage().toString();
		assertTrue(message, message.startsWith(launcher.getString(R.string.config_error_title)));
		assertTrue(message, message.endsWith("ro.runin.flow"));
	}

	@Test
	public void directRunStartsAtOnce() throws Exception {
		Host.deviceCompatChanges();
		Flows.charging(tmp.getRoot(), "Charging");
		// With direct_runin the launcher starts the run during setup with no click, taking the
		// hours from time_values; minute_values is sent as 0.
		Intent direct = new Intent().putExtra("direct_runin", true).putExtra("time_values", 8);
		Intent run = shadowOf(Flows.launcher(direct).get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), run.getComponent().getClassName());
		assertEquals(8, run.getIntExtra("time_values", -1));
		assertEquals(0, run.getIntExtra("minute_values", -1));
	}

	@Test
	public void directRunWaitsWhileNotCharging() throws Exception {
		Host.deviceCompatChanges();
		Flows.charging(tmp.getRoot(), "Discharging");
		Intent direct = new Intent().putExtra("direct_runin", true).putExtra("time_values", 8);
		// While discharging a direct run starts nothing.
		assertNull(shadowOf(Flows.launcher(direct).get()).getNextStartedActivity());
	}

	@Test
	public void cpuMathRunsForItsPeriodBeforeTheRun() throws Exception {
		Host.deviceCompatChanges();
		Flows.charging(tmp.getRoot(), "Charging");
		Activity launcher;
		ShadowActivity.IntentForResult math;
		try {
			// Turns on the bundled cpumath item with its 30-second period.
			Flows.systemConfig(Flows.asset("name=\"cpumath\" enable=\"false\" period=\"30\"",
					"name=\"cpumath\" enable=\"true\" period=\"30\""));
			launcher = Flows.launcher(null).get();
			// With cpumath enabled, the 4-hour button first starts CPUMathActivity for a result
			// and holds back the run.
			launcher.findViewById(R.id.setting_button_2_4).performClick();
			math = shadowOf(launcher).getNextStartedActivityForResult();
		} finally {
			Flows.removeSystemConfig();
		}
		assertEquals(CPUMathActivity.class.getName(), math.intent.getComponent().getClassName());
		assertEquals(30, math.intent.getIntExtra(CPUMathActivity.CPU_MATH_PERIOD, -1));
		// Robolectric records a start for result in the plain list too, so that entry is taken off
		// before checking that no run started.
		shadowOf(launcher).getNextStartedActivity(); // the same start, in the plain list
		assertNull(shadowOf(launcher).getNextStartedActivity()); // and no run yet

		ActivityController<CPUMathActivity> step = Robolectric.buildActivity(CPUMathActivity.class, math.intent).setup();
		// After 29 seconds the step is still going, and by 31 it has finished, so it ends once its
		// 30-second period is over.
		Flows.idle(29);
		assertFalse(step.get().isFinishing());
		Flows.idle(2);
		assertTrue(step.get().isFinishing());
		ShadowActivity done = shadowOf(step.get());
		// Robolectric does not pass the result back between activities, so it is handed to the
		// launcher here; only then does the launcher start the run.
		shadowOf(launcher).receiveResult(math.intent, done.getResultCode(), done.getResultIntent());
		step.destroy();

		Intent run = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), run.getComponent().getClassName());
		assertEquals(4, run.getIntExtra("time_values", -1));
		assertTrue(run.getStringArrayListExtra("enable_test_items").contains("cpumath"));

		// the load ended with the step
		Thread.sleep(2000);
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				assertFalse(frame.toString(), frame.getMethodName().equals("mathRun"));
			}
		}
	}
}
