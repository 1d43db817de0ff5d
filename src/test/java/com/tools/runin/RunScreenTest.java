package com.tools.runin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.util.ObjectPoolFactory;
import com.tools.runin.util.SharePreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Job 8 (part): the run screen's countdown, its finish screen and the back key's exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class RunScreenTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Seconds left that the run screen shows shortly after a run of that intent starts. */
	private static int shownSeconds(Intent intent) throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
		Thread.sleep(1500);
		Flows.idle(1);
		String text = ((TextView) c.get().findViewById(R.id.runin_info_text)).getText().toString();
		c.pause().stop().destroy();
		String[] hms = text.trim().split("\\s+")[0].split(":");
		return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
	}

	private static void assertNear(int expected, int shown) {
		assertTrue(expected + " vs " + shown, shown <= expected && shown >= expected - 5);
	}

	/** minute_values wins when set (whole hours too); time_values hours count when minutes are 0. */
	@Test
	public void countdownStartsAtTheChosenTime() throws Exception {
		Host.deviceCompatChanges();
		assertNear(90 * 60, shownSeconds(Runs.runIntent(90).putExtra("time_values", 5)));
		assertNear(60 * 60, shownSeconds(Runs.runIntent(60)));
		assertNear(2 * 3600, shownSeconds(Runs.runIntent(0).putExtra("time_values", 2)));
	}

	/** Leaving through the dialog ends a 1-minute run: after the old deadline, no new Chartlog rows and no finish. */
	@Test
	public void backKeyAsksBeforeLeavingTheRun() throws Exception {
		Runs.prepare();
		long deadline = System.currentTimeMillis() + 60000;
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				Runs.runIntent(1, "RTC", "general_cpu_info")).setup();
		MainActivity run = c.get();
		Thread.sleep(10000);
		Flows.pressBack(run);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals(run.getString(R.string.system_tool_exit_info), String.valueOf(
				((TextView) ask.findViewById(android.R.id.message)).getText()));
		((AlertDialog) ask).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Flows.idle(1);
		assertFalse(ask.isShowing());
		assertFalse(run.isFinishing());

		Flows.pressBack(run);
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(ask, again);
		((AlertDialog) again).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Flows.idle(1);
		assertTrue(run.isFinishing());
		c.pause().stop().destroy();
		Thread.sleep(1500);
		File chartlog = new File(run.getFilesDir(), "Chartlog.txt");
		String rows = Runs.read(chartlog);
		while (System.currentTimeMillis() < deadline + 5000) {
			Flows.idle(1);
			Thread.sleep(1000);
		}
		assertEquals(rows, Runs.read(chartlog));
	}

	/** The screen stopping in the middle of a run with WIFI turns Wi-Fi off only at the run's end. */
	@Test
	public void screenStoppedMidRunLeavesWifiOn() throws Exception {
		Runs.prepare();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				Runs.runIntent(1, "WIFI", "RTC")).setup();
		WifiManager wifi = ObjectPoolFactory.newWifiManagerInstance(c.get());
		Thread.sleep(2000);
		Flows.idle(1);
		assertTrue(wifi.isWifiEnabled());
		c.pause().stop();
		assertTrue(wifi.isWifiEnabled());
		c.destroy();
	}

	/** One 1-minute run: GPS without locations fails, RTC passes; the battery is above the charge threshold. */
	@Test
	public void finishScreenShowsFailAndTheFailedItems() throws Exception {
		Host.deviceCompatChanges();
		Runs.clearLogs();
		Runs.parseConfig();
		SharePreferenceUtil.saveConfigValues(RuntimeEnvironment.getApplication(), "charging_path",
				Flows.write(tmp.newFile("input_suspend"), "0").getPath());
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 90).putExtra("scale", 100));
		MainActivity run = Robolectric.buildActivity(MainActivity.class, Runs.runIntent(1, "GPS", "RTC")).setup().get();
		Runs.untilFinished(run, null, 150);
		assertEquals(View.VISIBLE, run.findViewById(R.id.finish_info_area).getVisibility());
		String finish = ((TextView) run.findViewById(R.id.finish_text)).getText().toString();
		assertTrue(finish, finish.startsWith(run.getString(R.string.test_finish_fail)));
		String failed = ((TextView) run.findViewById(R.id.fail_item_list)).getText().toString();
		assertTrue(failed, failed.contains("GPS:0/"));
		assertFalse(failed, failed.contains("RTC"));
	}
}
