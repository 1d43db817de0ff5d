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
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The power, CPU and memory items in one 1-minute run as the launcher starts it, with the battery
 * given by sticky ACTION_BATTERY_CHANGED and the battery nodes, the charging control file and the
 * current meters made in a temporary folder; then the charging after the run up to the threshold.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerRunTest {
	/** The intent's default charger threshold. */
	private static final int THRESHOLD = 70;

	private static String log;
	private static String chart;
	private static File control;
	/** The charging control file after each level of HYSTERESIS is broadcast during the run. */
	private static final int[] HYSTERESIS = {72, 71, 70, 69, 71, 65};
	private static final List<String> controlAfter = new ArrayList<String>();
	private static String chargeAtFinish;
	private static boolean chargeShown;
	private static String chargeReached;
	private static String controlReached;

	private static synchronized void run() throws Exception {
		if (log != null) {
			return;
		}
		Context app = Runs.prepare();
		File dir = Files.createTempDirectory(new File("target").toPath(), "power").toFile();
		SharePreferenceUtil.saveConfigValues(app, "Battry_FULL_Charge", file(dir, "charge_full", "3000000"));
		SharePreferenceUtil.saveConfigValues(app, "Battry_Current_Charge", file(dir, "current_now", "1200000"));
		SharePreferenceUtil.saveConfigValues(app, "path_charging", file(dir, "status", "Charging"));
		SharePreferenceUtil.saveConfigValues(app, "min_charging_current", "500");
		SharePreferenceUtil.saveConfigValues(app, "max_charging_current", "2000");
		// A node where 1 enables charging and 0 stops it (the bundled config has it the other way).
		control = new File(dir, "charging_enabled");
		SharePreferenceUtil.saveConfigValues(app, "charging_path", control.getPath());
		SharePreferenceUtil.saveConfigValues(app, "charging_enable", "1");
		SharePreferenceUtil.saveConfigValues(app, "charging_disableable", "0");
		// ChartLogRecordRate
		SharePreferenceUtil.saveConfigValues(app, "3", "4");
		file(new File(System.getenv("CMETER_FILE")).getParentFile(), "cmeter.txt", "battery 350\nsystem 120\n");
		// A device of 17 cores: more frequency paths (max, min and one a core) than the 18 defaults.
		StringBuilder cores = new StringBuilder(SharePreferenceUtil.getGeneralCpuPathValues(app));
		for (int core = 8; core < 17; core++) {
			cores.append(";/sys/devices/system/cpu/cpu").append(core).append("/cpufreq/scaling_cur_freq");
		}
		SharePreferenceUtil.saveGeneralCpuPathValues(app, cores.toString());
		battery(65);

		// Memory-DDR's 20 s period (of the run's clock, ~5 times faster than real time here) is no
		// longer than its worker's 4 real seconds of busy waiting, which endTest then cuts off.
		Intent intent = Runs.runIntent(1, "Battery/Gas gauge", "Charging", "Current Sensor", "CPU/GPU",
				"general_cpu_info", "Memory-DDR", "Memory-eMMC", "RTC")
				.putIntegerArrayListExtra("test_items_period", new ArrayList<Integer>(Arrays.asList(R.id.memory_DDR, 100)));
		Activity run = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		for (int level : HYSTERESIS) {
			battery(level);
			controlAfter.add(Runs.read(control));
		}
		Runs.untilFinished(run, null, 120);
		log = Runs.summary();
		chart = Runs.read(new File(run.getFilesDir(), "Chartlog.txt"));

		TextView charge = run.findViewById(R.id.charge_info_text);
		idle(3);
		chargeAtFinish = charge.getText().toString();
		chargeShown = charge.isShown();
		battery(THRESHOLD);
		idle(3);
		chargeReached = charge.getText().toString();
		controlReached = Runs.read(control);
	}

	private static String file(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	private static void battery(int level) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", level).putExtra("scale", 100).putExtra("status", 2)
				.putExtra("voltage", 4000).putExtra("temperature", 300));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Real seconds with the main looper idled, for the app's java.util.Timer ticks. */
	private static void idle(int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(200);
		}
	}

	private static void passes(String name) throws Exception {
		run();
		assertTrue(Runs.item(log, name).toString(), Runs.allPassed(log, name));
	}

	@Test
	public void battery() throws Exception {
		passes("Battery Info");
		assertTrue(Runs.item(log, "Battery Info").contains("SPEC_VALUE = 65%"));
	}

	/** 1200 mA in the current node, within the configured 500..2000 mA while the status says Charging. */
	@Test
	public void charging() throws Exception {
		passes("Charging");
	}

	@Test
	public void currentSensorWithMeters() throws Exception {
		passes("Current Sensor");
	}

	@Test
	public void cpuGpu() throws Exception {
		passes("CPU/GPU");
	}

	@Test
	public void generalCpuInfo() throws Exception {
		passes("general_cpu_info");
	}

	@Test
	public void memoryDdr() throws Exception {
		passes("Memory-DDR");
	}

	@Test
	public void memoryEmmc() throws Exception {
		passes("Memory-eMMC");
	}

	@Test
	public void rtc() throws Exception {
		passes("RTC");
	}

	/** The header, a line each; a row every 4 s (ChartLogRecordRate) of the 60 s run, with the run's level, current and CPU use. */
	@Test
	public void chartlogRows() throws Exception {
		run();
		assertTrue(chart, chart.matches("(?s)\\[RUNIN Test Profile]\n.*\nRUNIN_VER = [^\n]*\nDEVICE_MODEL = .*"));
		List<String> rows = new ArrayList<String>();
		for (String line : chart.split("\n")) {
			if (line.matches("\\d{4}-.*")) {
				rows.add(line);
			}
		}
		assertTrue(chart, rows.size() >= 8 && rows.size() <= 16);
		String last = rows.get(rows.size() - 1);
		assertTrue(last, last.contains(" true 1200.0 65% "));
		boolean load = false;
		for (String row : rows) {
			load |= !row.contains(" 37.0% ");
		}
		assertTrue("CPU usage never read from top:\n" + chart, load);
	}

	/** Over threshold+2 the configured disable value goes to the control file, under the threshold the enable value. */
	@Test
	public void chargingHeldAtThreshold() throws Exception {
		run();
		assertEquals("0", controlAfter.get(0));
		assertEquals("1", controlAfter.get(HYSTERESIS.length - 1));
	}

	/** Between the threshold and threshold+2 the control file is left as it was, from either side. */
	@Test
	public void chargingHysteresis() throws Exception {
		run();
		assertEquals(Arrays.asList("0", "0", "0", "1", "1", "1"), controlAfter);
	}

	/** After the run the charge countdown shows and runs under the threshold, and stops charging once it is reached. */
	@Test
	public void chargingAfterRunReachesThreshold() throws Exception {
		run();
		assertTrue(chargeShown);
		assertTrue(chargeAtFinish, chargeAtFinish.startsWith("Charging(65%)\n00:59:"));
		assertTrue(chargeReached, chargeReached.endsWith("Charging PASS(70%)\n"));
		assertEquals("0", controlReached);
	}
}
