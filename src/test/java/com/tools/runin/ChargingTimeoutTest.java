package com.tools.runin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tools.runin.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A 1-minute run whose battery stays under the charger threshold, so the charge countdown after
 * it times out; with a success_rate of 1.0, no current meters, no battery capacity node, a charge
 * current that leaves its range halfway through the run, and the eMMC test file taken by a folder
 * from then on.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargingTimeoutTest {
	private static String log;
	private static String failList;
	private static String charge;
	private static String control;

	private static synchronized void run() throws Exception {
		if (log != null) {
			return;
		}
		Context app = Runs.prepare();
		File dir = Files.createTempDirectory(new File("target").toPath(), "timeout").toFile();
		SharePreferenceUtil.saveConfigValues(app, "success_rate", "1.0");
		final File current = file(dir, "current_now", "1200000");
		SharePreferenceUtil.saveConfigValues(app, "Battry_Current_Charge", current.getPath());
		SharePreferenceUtil.saveConfigValues(app, "path_charging", file(dir, "status", "Charging").getPath());
		SharePreferenceUtil.saveConfigValues(app, "min_charging_current", "500");
		SharePreferenceUtil.saveConfigValues(app, "max_charging_current", "2000");
		File controlFile = new File(dir, "charging_enabled");
		SharePreferenceUtil.saveConfigValues(app, "charging_path", controlFile.getPath());
		SharePreferenceUtil.saveConfigValues(app, "charging_enable", "1");
		SharePreferenceUtil.saveConfigValues(app, "charging_disableable", "0");
		new File(System.getenv("CMETER_FILE")).delete();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50)
				.putExtra("scale", 100).putExtra("status", 2));

		// The Charging item every 20 s of the run's clock instead of 200.
		Intent intent = Runs.runIntent(1, "Charging", "Current Sensor", "RTC", "Battery/Gas gauge", "Memory-eMMC")
				.putIntegerArrayListExtra("test_items_period", new ArrayList<Integer>(Arrays.asList(R.id.charge, 20)))
				.putExtra("charger_time_values", 1);
		final Activity run = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		final long half = System.currentTimeMillis() + 30000;
		Runs.untilFinished(run, new Runnable() {
			@Override
			public void run() {
				if (System.currentTimeMillis() > half && current.length() == 7) {
					try {
						file(current.getParentFile(), "current_now", "2500000");
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
				File eMMC = run.getFileStreamPath("memory_test_file");
				if (System.currentTimeMillis() > half && !new File(eMMC, "taken").exists()) {
					eMMC.delete();
					eMMC.mkdir();
					new File(eMMC, "taken").mkdir();
				}
			}
		}, 120);
		log = Runs.summary();

		// The charge countdown is mChargerTime whole hours of java.util.Timer ticks a real second
		// apart (at least 3600 ticks): move it on to its last seconds, as the clock would.
		for (String name : new String[] {"hour", "minute", "second"}) {
			Field field = MainActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			field.setInt(run, name.equals("second") ? 2 : 0);
		}
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(200);
		}
		failList = ((TextView) run.findViewById(R.id.fail_item_list)).getText().toString();
		charge = ((TextView) run.findViewById(R.id.charge_info_text)).getText().toString();
		control = Runs.read(controlFile);
	}

	private static File file(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** success and total of an item's LOOP_RESULT. */
	private static int[] loops(String name) throws Exception {
		run();
		int[] loops = Runs.loops(log, name);
		assertTrue(Runs.item(log, name).toString(), loops != null);
		return loops;
	}

	/** The countdown ends under the threshold: charging stopped, the timeout listed on the finish screen. */
	@Test
	public void chargingTimesOut() throws Exception {
		run();
		assertTrue(failList, failList.startsWith("Charging(50)    timeout"));
		assertEquals("00:00:00Charging FAIL(50%)\n", charge);
		assertEquals("0", control);
	}

	/** Without a capacity node the battery still reports its base info. */
	@Test
	public void batteryWithoutACapacityNode() throws Exception {
		loops("Battery Info");
		assertTrue(Runs.item(log, "Battery Info").toString(), Runs.allPassed(log, "Battery Info"));
	}

	/** Once the test file cannot be written, each eMMC run fails. */
	@Test
	public void memoryEmmcFailsWhenItsFileCannotBeWritten() throws Exception {
		int[] n = loops("Memory-eMMC");
		assertTrue(Arrays.toString(n), n[0] > 0 && n[0] < n[1]);
	}

	@Test
	public void currentSensorFailsWithoutMeters() throws Exception {
		int[] n = loops("Current Sensor");
		assertTrue(n[1] > 0 && n[0] == 0);
		assertTrue(Runs.item(log, "Current Sensor").contains("TEST_RESULT = FAIL"));
	}

	/** TEST_SPEC comes from success_rate: a rate equal to it passes, one under it fails. */
	@Test
	public void successRateSpec() throws Exception {
		int[] rtc = loops("RTC");
		int[] charging = loops("Charging");
		assertTrue(rtc[1] > 0 && rtc[0] == rtc[1]);
		assertTrue(Arrays.toString(charging), charging[0] > 0 && charging[0] < charging[1]);
		assertTrue(Runs.item(log, "RTC").containsAll(Arrays.asList("TEST_SPEC = 1.0", "TEST_RESULT = PASS")));
		assertTrue(Runs.item(log, "Charging").containsAll(Arrays.asList("TEST_SPEC = 1.0", "TEST_RESULT = FAIL")));
	}
}
