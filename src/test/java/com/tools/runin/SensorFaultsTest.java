package com.tools.runin;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tools.runin.util.SharePreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The failing branches of the sensor items, on one shared 1-minute run: a device without any of
 * the sensors, and a thermal state node that does not say enabled, then, halfway through, says
 * enabled while the CPU is hotter than the config's TempeMax (80).
 */
@RunWith(RobolectricTestRunner.class)
public class SensorFaultsTest {
	private static final String[] SENSORS = { "Accelerometer", "Gyroscope", "E-compass", "Light sensor",
			"Cap sensor(proximity)" };
	private static final int PERIOD = 20;

	private static String log;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void missingSensorsFailEveryCycle() throws Exception {
		for (String name : SENSORS) {
			assertAllFailed(name);
		}
	}

	@Test
	public void temperatureFailsWhenStateNodeNotEnabledOrTooHot() throws Exception {
		assertAllFailed("Temperature sensor");
	}

	private void assertAllFailed(String name) throws Exception {
		String log = run();
		assertTrue(Runs.item(log, name).toString(), Runs.allFailed(log, name));
	}

	private String run() throws Exception {
		if (log != null) {
			return log;
		}
		Context app = Runs.prepare();
		// Readable thermal nodes, but the state node (checked first when enabled) says disabled.
		SharePreferenceUtil.saveConfigValues(app, "battery_Path", node("battery_temp", "357"));
		final String cpu = node("thermal_zone0_temp", "45000");
		SharePreferenceUtil.saveTempPathValues(app, 0, cpu);
		final String state = node("thermal_mode", "disabled");
		SharePreferenceUtil.saveConfigValues(app, "temp_statu_path", state);
		SharePreferenceUtil.saveTempStatus(app, true);

		ArrayList<String> items = new ArrayList<String>(Arrays.asList(SENSORS));
		items.add("Temperature sensor");
		Intent intent = Runs.runIntent(1, items.toArray(new String[0]));
		ArrayList<Integer> periods = new ArrayList<Integer>();
		for (Integer id : intent.getIntegerArrayListExtra("enable_test_items_id")) {
			periods.add(id);
			periods.add(PERIOD);
		}
		intent.putIntegerArrayListExtra("test_items_period", periods);
		Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		final long half = System.currentTimeMillis() + 30000;
		Runs.untilFinished(activity, () -> {
			if (System.currentTimeMillis() > half && !Runs.read(new File(state)).startsWith("enabled")) {
				replace(cpu, "91000");
				replace(state, "enabled");
			}
		}, 150);
		log = Runs.summary();
		return log;
	}

	/** A node's new value in one step, as the item may read it at any time. */
	private static void replace(String node, String value) {
		try {
			File next = Flows.write(new File(node + ".next"), value);
			Files.move(next.toPath(), Paths.get(node), StandardCopyOption.ATOMIC_MOVE);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private String node(String name, String value) throws Exception {
		return Flows.write(tmp.newFile(name), value).getAbsolutePath();
	}
}
