package com.tools.runin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tools.runin.util.RunInConfig;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Runs MainActivity the way the launcher starts it, for the tests that read a whole run. */
final class Runs {
	/** Where FileUtil writes system_tools.log (a fixed path in the app). */
	static final File LOG_DIR = new File("/data/data/com.tools.runin/");

	private Runs() {
	}

	/** A run's set-up: the device's compat changes, no old logs, the config parsed as the launcher does. */
	static Application prepare() {
		Host.deviceCompatChanges();
		clearLogs();
		parseConfig();
		return RuntimeEnvironment.getApplication();
	}

	/** Parses the config as the launcher does before each start; tests then point settings at their files. */
	static void parseConfig() {
		new RunInConfig(RuntimeEnvironment.getApplication()).parseData();
	}

	/** The extras that EditSettingActivity.launchMainRunActivity gives MainActivity. */
	@SuppressWarnings("unchecked")
	static Intent runIntent(int minutes, String... items) throws Exception {
		// MainActivity's own name-to-id map; built before the run, whose constructor sets getInstance().
		Field field = MainActivity.class.getDeclaredField("idMap");
		field.setAccessible(true);
		Map<String, Integer> idMap = (Map<String, Integer>) field.get(new MainActivity());
		ArrayList<String> names = new ArrayList<String>(Arrays.asList(items));
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (String name : items) {
			ids.add(idMap.get(name));
		}
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putStringArrayListExtra("enable_test_items", names)
				.putIntegerArrayListExtra("enable_test_items_id", ids)
				.putIntegerArrayListExtra("test_items_period", new ArrayList<Integer>())
				.putExtra("time_values", 0)
				.putExtra("minute_values", minutes)
				.putExtra("camera_sensor_open", true);
	}

	/** Idles the main looper, its clock running ahead of real time, until the run's finish screen shows. */
	static void untilFinished(Activity run, Runnable input, long maxSeconds) throws InterruptedException {
		long end = System.currentTimeMillis() + maxSeconds * 1000;
		View finish = run.findViewById(R.id.finish_info_area);
		while (finish.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			if (input != null) {
				input.run();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(200);
		}
	}

	static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	static String summary() {
		return read(new File(LOG_DIR, "system_tools.log"));
	}

	/** The lines of system_tools.log that belong to one item. */
	static List<String> item(String log, String name) {
		List<String> lines = new ArrayList<String>();
		boolean in = false;
		for (String line : log.split("\n")) {
			if (line.startsWith("ITEM_NAME")) {
				in = line.endsWith("= " + name);
			}
			if (in) {
				lines.add(line.trim());
			}
		}
		return lines;
	}

	/** {successes, runs} from the item's LOOP_RESULT line, or null when the item is missing. */
	static int[] loops(String log, String item) {
		for (String line : item(log, item)) {
			Matcher m = Pattern.compile("LOOP_RESULT = \\D*(\\d+)/(\\d+)").matcher(line);
			if (m.find()) {
				return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
			}
		}
		return null;
	}

	/** The item's TEST_RESULT word (PASS, FAIL, NA), or "" when it has none. */
	static String result(String log, String item) {
		for (String line : item(log, item)) {
			if (line.startsWith("TEST_RESULT")) {
				return line.substring(line.indexOf('=') + 1).trim();
			}
		}
		return "";
	}

	/** n/n with n at least one, and PASS. */
	static boolean allPassed(String log, String item) {
		int[] l = loops(log, item);
		return l != null && l[1] > 0 && l[0] == l[1] && "PASS".equals(result(log, item));
	}

	/** 0/n with n at least one, and FAIL. */
	static boolean allFailed(String log, String item) {
		int[] l = loops(log, item);
		return l != null && l[1] > 0 && l[0] == 0 && "FAIL".equals(result(log, item));
	}

	static void clearLogs() {
		File[] files = LOG_DIR.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					f.delete();
				}
			}
		}
	}
}
