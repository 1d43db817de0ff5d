package com.tools.runin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.IConnectivityManager;
import android.os.SystemClock;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import com.tools.runin.model.RFA09;
import com.tools.runin.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One 1-minute run of RF, RFA09 and RF_max_power as the launcher starts it, with their periods:
 * the phone is in service, the max-power command file and the modem device file it names sit in a
 * temporary folder, and three touches come while the first command set is being sent.
 */
@RunWith(RobolectricTestRunner.class)
public class RfRunTest {
	private static final int TOUCHES = 3;
	private static final byte[] TX_ON = {0x4B, 0x0B, 0x01};
	private static final byte[] TX_OFF = {0x4B, 0x0B, 0x00};

	private static File dir;
	private static String log;
	private static byte[] modemBeforeEnd;
	private static byte[] modemAtEnd;
	/** What RFA09 told the modem through the wankit stand-in, a word a line. */
	private static String modemCommands;
	private static List<String> rfa09Threads = new ArrayList<String>();
	/** The second run's modem: whether Tx-on reached it, and what it held at the end. */
	private static boolean settingTxOn;
	private static byte[] settingModemAtEnd;

	/**
	 * A connectivity service with the hidden setMobileDataEnabled that RF switches mobile data
	 * with, as on the devices the tool was made for.
	 */
	static class MobileDataService extends IConnectivityManager.Default {
		public void setMobileDataEnabled(boolean enabled) {
		}
	}

	private static boolean started;

	private static synchronized void run() throws Exception {
		if (started) {
			assertNotNull("the run failed in an earlier test", log);
			return;
		}
		started = true;
		Context app = Runs.prepare();
		File wankit = new File(System.getenv("WANKIT_FILE"));
		wankit.delete();
		dir = Files.createTempDirectory("radio").toFile();
		final File modem = new File(dir, "modem");
		modem.createNewFile();
		File commands = commands(dir, "<WriteCommandSetPath>" + modem.getPath() + "</WriteCommandSetPath>");
		SharePreferenceUtil.saveConfigValues(app, "rf_max_power_command_path", commands.getPath());
		SharePreferenceUtil.saveConfigValues(app, "rf_max_power_log_path", dir.getPath() + "/");

		Intent intent = Runs.runIntent(1, "RF", "RFA09", "RF_max_power");
		// Seconds of the main looper's clock, which runs at most 5 times real time: RF_max_power
		// restarts once, well inside the minute, and not again before the end.
		intent.putIntegerArrayListExtra("test_items_period", new ArrayList<Integer>(Arrays.asList(
				R.id.RF, 20, R.id.RFA09, 20, R.id.RF_max_power, 170)));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
		final Activity run = controller.get();
		ReflectionHelpers.setField(run.getSystemService(Context.CONNECTIVITY_SERVICE), "mService",
				new MobileDataService());
		ServiceState inService = new ServiceState();
		inService.setState(ServiceState.STATE_IN_SERVICE);
		shadowOf((TelephonyManager) run.getSystemService(Context.TELEPHONY_SERVICE)).setServiceState(inService);
		controller.setup();
		final boolean[] touched = {false};
		Runs.untilFinished(run, new Runnable() {
			public void run() {
				modemBeforeEnd = bytes(modem);
				if (!touched[0] && Arrays.equals(TX_ON, bytes(modem))) {
					touched[0] = true;
					for (int i = 0; i < TOUCHES; i++) {
						long t = SystemClock.uptimeMillis();
						run.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
						run.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
					}
				}
			}
		}, 120);
		// The Tx-off commands go out on a background task.
		Thread.sleep(2000);
		modemAtEnd = bytes(modem);
		log = Runs.summary();
		modemCommands = Runs.read(wankit);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith(RFA09.class.getName())) {
				rfa09Threads.add(thread.getName());
			}
		}
	}

	/** RF_max_power alone; its command file has no WriteCommandSetPath, the rf_max_power_config_path setting names the modem. */
	private static synchronized void runWithTheWritePathInTheSetting() throws Exception {
		if (settingModemAtEnd != null) {
			return;
		}
		Context app = Runs.prepare();
		File folder = Files.createTempDirectory("radio").toFile();
		final File modem = new File(folder, "modem");
		modem.createNewFile();
		SharePreferenceUtil.saveConfigValues(app, "rf_max_power_command_path", commands(folder, "").getPath());
		SharePreferenceUtil.saveConfigValues(app, "rf_max_power_log_path", folder.getPath() + "/");
		SharePreferenceUtil.saveConfigValues(app, "rf_max_power_config_path", modem.getPath());
		Intent intent = Runs.runIntent(1, "RF_max_power").putIntegerArrayListExtra("test_items_period",
				new ArrayList<Integer>(Arrays.asList(R.id.RF_max_power, 170)));
		Activity run = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Runs.untilFinished(run, () -> settingTxOn |= Arrays.equals(TX_ON, bytes(modem)), 120);
		Thread.sleep(2000);
		settingModemAtEnd = bytes(modem);
	}

	/** The command file: one set with its Tx-on and Tx-off commands, and writePath, an element naming the modem or "". */
	private static File commands(File folder, String writePath) throws Exception {
		File commands = new File(folder, "runit.xml");
		Files.write(commands.toPath(), ("<RunIt>\n"
				+ "<CommandSet name=\"LTE_B1_MAX\"><Technology>LTE</Technology><Description>B1</Description>"
				+ "<ThisModemCmdDurationMillis>600000</ThisModemCmdDurationMillis>"
				+ "<ToNextModemCmdDelayMillis>1000</ToNextModemCmdDelayMillis>"
				+ "<TxOnCommandSet><Command type=\"command\">4B0B01</Command>"
				+ "<Command type=\"sleep\">100</Command></TxOnCommandSet>"
				+ "<TxOffCommandSet><Command type=\"command\">4B0B00</Command>"
				+ "<Command type=\"sleep\">100</Command></TxOffCommandSet></CommandSet>\n"
				+ "<TurnOnDebugPortCommand>00</TurnOnDebugPortCommand>"
				+ writePath
				+ "<FTMCommand>4B0F</FTMCommand>\n</RunIt>\n").getBytes(StandardCharsets.UTF_8));
		return commands;
	}

	private static byte[] bytes(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			return new byte[0];
		}
	}

	/** LOOP_RESULT n/n with n at least 1, and PASS. */
	private static void assertAllPassed(String item) {
		assertTrue(item + ": " + Runs.item(log, item), Runs.allPassed(log, item));
	}

	@Test
	public void touchesWhileACommandSetIsSentAreLogged() throws Exception {
		run();
		String touches = Runs.read(new File(dir, "max_power_log.txt"));
		String[] lines = touches.split("\n");
		assertEquals(touches, TOUCHES, lines.length);
		for (String line : lines) {
			assertTrue(line, line.startsWith("Catch Touch Event") && line.endsWith("When sending command = LTE_B1_MAX"));
		}
	}

	@Test
	public void txOffCommandsOfTheRunningSetReachTheModemAtTheEnd() throws Exception {
		run();
		assertArrayEquals(TX_ON, modemBeforeEnd);
		assertArrayEquals(TX_OFF, modemAtEnd);
	}

	/** Without a write path in the command file, the Tx-off commands follow the Tx-on ones to the setting's path. */
	@Test
	public void txOffGoesWhereTxOnWentWithoutAWritePathInTheFile() throws Exception {
		runWithTheWritePathInTheSetting();
		assertTrue(settingTxOn);
		assertArrayEquals(TX_OFF, settingModemAtEnd);
	}

	@Test
	public void maxPowerPassesEachCycle() throws Exception {
		run();
		assertAllPassed("RF_max_power");
	}

	/** RF and RFA09 pass through the service state; RFA09 switches the modem each cycle. */
	@Test
	public void radioItemsPassWhileInService() throws Exception {
		run();
		assertAllPassed("RF");
		assertAllPassed("RFA09");
		// RFA09 tells the modem start_modem at each cycle's start and stop_modem at its end, and leaves no thread
		StringBuilder pairs = new StringBuilder();
		for (int i = 0; i <= Runs.loops(log, "RFA09")[1]; i++) {
			pairs.append("start_modem\nstop_modem\n");
		}
		assertEquals(pairs.toString(), modemCommands);
		assertEquals(new ArrayList<String>(), rfa09Threads);
	}
}
