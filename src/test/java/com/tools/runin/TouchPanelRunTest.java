/*
 * Builds the one shared run of the TP and cpumath items in run(). A synchronized started flag
 * makes later tests reuse it, and if the first attempt threw, they fail with a message instead of
 * running again. Self-test write and result files are created in a temporary directory, the config
 * points at them, and three down/up tap pairs are dispatched on the first step. The tests compare
 * the entries of tp_log.txt with the summary's spec items, check the bytes written to the write
 * file, and check cpumath's NA result.
 */
package com.tools.runin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.tools.runin.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One 1-minute run of the TP self-test and the CPU math load as the launcher starts it: the TP
 * self-test files sit in a temporary folder, the driver reports "0" (passed), the first TP entry
 * falls due 10 s in and then one every 20 s, and three touches come at the start.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchPanelRunTest {
	/**
	 * Expected only in the first interval's entry; every later entry counts 0.
	 */
	private static final int TOUCHES = 3;

	private static File dir;
	private static String log;

	private static boolean started;

	private static synchronized void run() throws Exception {
		if (started) {
			assertNotNull("the run failed in an earlier test", log);
			return;
		}
		// Set before the work starts, so a run that throws is not retried: log stays null and
		// assertNotNull reports the failure.
		started = true;
		Context app = Runs.prepare();
		dir = Files.createTempDirectory("tp").toFile();
		File tpWrite = new File(dir, "test");
		tpWrite.createNewFile();
		File tpRead = new File(dir, "result");
		Files.write(tpRead.toPath(), "0\n".getBytes(StandardCharsets.UTF_8));
		SharePreferenceUtil.saveConfigValues(app, "tp_path_write", tpWrite.getPath());
		SharePreferenceUtil.saveConfigValues(app, "tp_path_read", tpRead.getPath());
		// tp_log.txt is read back from dir, so the configured prefix ends with a separator.
		SharePreferenceUtil.saveConfigValues(app, "tp_log_path", dir.getPath() + "/");
		SharePreferenceUtil.saveConfigINTValues(app, "tp_start_time", 10);
		// One math thread keeps the load light on this shared machine.
		SharePreferenceUtil.saveConfigINTValues(app, "cpu_pressure", 0);

		Intent intent = Runs.runIntent(1, "TP", "cpumath");
		// Only TP gets a period, as one pair of id and seconds.
		intent.putIntegerArrayListExtra("test_items_period", new ArrayList<Integer>(Arrays.asList(R.id.TP, 20)));
		final Activity run = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// A one-element array, so that the anonymous Runnable can set it.
		final boolean[] touched = {false};
		Runs.untilFinished(run, new Runnable() {
			public void run() {
				if (!touched[0]) {
					touched[0] = true;
					for (int i = 0; i < TOUCHES; i++) {
						// Down and up share one timestamp at (100, 100), so each pair is a single
						// tap.
						long t = SystemClock.uptimeMillis();
						run.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
						run.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
					}
				}
			}
		}, 120);
		log = Runs.summary();
	}

	@Test
	public void touchesAreCountedPerIntervalAndListedInTheSummary() throws Exception {
		run();
		String[] entries = Runs.read(new File(dir, "tp_log.txt")).split("\n");
		assertTrue(Arrays.toString(entries), entries.length >= 2);
		List<String> item = Runs.item(log, "TP");
		assertTrue(item.toString(), item.contains("SPEC_ITEM_NUMBER = " + entries.length));
		for (int j = 0; j < entries.length; j++) {
			// Entry j pairs with summary block [Spec Item 1:j+1], whose value is two lines below
			// the header and whose result is three lines below; a counted touch fails its
			// interval, e.g. 3 touches give FAIL and 0 give PASS.
			int touches = j == 0 ? TOUCHES : 0;
			assertTrue(entries[j], entries[j].endsWith(", TP Count = " + touches));
			int at = item.indexOf("[Spec Item 1:" + (j + 1) + "]");
			assertTrue(item.toString(), at > 0 && item.get(at + 2).startsWith("SPEC_VALUE = " + touches + ":"));
			assertEquals(touches == 0 ? "SPEC_RESULT = PASS" : "SPEC_RESULT = FAIL", item.get(at + 3));
		}
	}

	@Test
	public void selfTestIsStartedAndPassesEachCycle() throws Exception {
		run();
		// turnOn starts the driver's self-test by writing four zero bytes.
		assertArrayEquals(new byte[4], Files.readAllBytes(new File(dir, "test").toPath()));
		List<String> item = Runs.item(log, "TP");
		String loops = null;
		for (String line : item) {
			if (line.startsWith("LOOP_RESULT")) {
				// Keeps the trailing "passed/total", e.g. "LOOP_RESULT = 3/3" becomes "3/3"; the
				// back-reference below requires both numbers to be equal.
				loops = line.replaceAll(".*?(\\d+)/(\\d+)$", "$1/$2");
			}
		}
		assertTrue(item.toString(), loops != null && loops.matches("(\\d+)/\\1") && !loops.equals("0/0"));
		assertTrue(item.toString(), item.contains("TEST_RESULT = PASS"));
	}

	@Test
	public void cpuMathReportsNA() throws Exception {
		run();
		List<String> item = Runs.item(log, "cpumath");
		assertTrue(item.toString(), item.contains("LOOP_RESULT = 0/0") && item.contains("TEST_RESULT = NA"));
	}
}
