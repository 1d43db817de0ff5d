/*
 * Checks how RunInConfig turns a config XML into enabled, disabled and unsupported item lists, id
 * or name period pairs and stored settings, both through the run intent the launcher builds and by
 * calling parseData directly. Most tests write a device config at Flows.SYSTEM_CONFIG, parse it or
 * open the launcher, then remove it in a finally block so that later tests get the bundled asset.
 * Every test first calls Host.deviceCompatChanges.
 */
package com.tools.runin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.tools.runin.util.RunInConfig;
import com.tools.runin.util.SharePreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** Job 4: the config fills the item lists, their periods and the settings the items read. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
	/**
	 * Holds the charging status file written by Flows.charging; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The root element's name, runinsetting, is the first part of path keys such as
	 * runinsetting_Group_Inner.
	 */
	private static String config(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<runinsetting project=\"RunIn\" version=\"1.0\">\n"
				+ body + "\n</runinsetting>\n";
	}

	/** RunInConfig parsing a device config in /system/etc. */
	private static RunInConfig parse(String body) throws Exception {
		// Only parseData reads the file, so the object can be built before the device config is
		// written.
		RunInConfig config = new RunInConfig(RuntimeEnvironment.getApplication());
		try {
			Flows.systemConfig(config(body));
			config.parseData();
		} finally {
			// Removed even when parsing throws, so no later test reads this config in place of the
			// bundled one.
			Flows.removeSystemConfig();
		}
		return config;
	}

	private static String setting(String key) {
		return SharePreferenceUtil.getConfigValues(RuntimeEnvironment.getApplication(), key);
	}

	@Test
	public void deviceConfigFillsTheLaunchersRun() throws Exception {
		Host.deviceCompatChanges();
		// With a status other than Charging the launcher hides its buttons, and the click below
		// would start nothing.
		Flows.charging(tmp.getRoot(), "Charging");
		Intent run;
		try {
			Flows.systemConfig(config("<item support=\"true\" name=\"RTC\" enable=\"true\" period=\"7\"/>\n"
					+ "<item support=\"true\" name=\"GPS\" enable=\"false\"/>\n"
					+ "<item support=\"false\" name=\"WIFI\" enable=\"true\"/>\n"
					+ "<Thermal><TempeMax value=\"55\"/><BatteryTmpPath name=\"/flow/battery_temp\"/></Thermal>\n"
					+ "<GPUPressure enable=\"true\" value=\"2\"/><CPUPressure enable=\"true\" value=\"7\"/>\n"
					+ "<ChargingTest enable=\"true\"><ChargingPath name=\"/flow/input_suspend\"/></ChargingTest>"));
			// The launcher reads the config while it is set up, so it must open before the file is
			// removed.
			Activity launcher = Flows.launcher(null).get();
			// This button starts a 1-hour run.
			launcher.findViewById(R.id.setting_button_2_1).performClick();
			run = shadowOf(launcher).getNextStartedActivity();
		} finally {
			Flows.removeSystemConfig();
		}
		// RTC is the only item both supported and enabled: GPS is disabled and WIFI unsupported.
		assertEquals(Collections.singletonList("RTC"), run.getStringArrayListExtra("enable_test_items"));
		assertEquals(Collections.singletonList(R.id.rtc), run.getIntegerArrayListExtra("enable_test_items_id"));
		// The periods come as flat view id, seconds pairs: RTC gets its 7 and GPS, with no period
		// attribute, gets 0. Only the first two pairs are checked.
		assertEquals(Arrays.asList(R.id.rtc, 7, R.id.gps, 0),
				run.getIntegerArrayListExtra("test_items_period").subList(0, 4));
		// The Thermal children are saved under the short keys temp_value and battery_Path, not
		// under their element paths.
		assertEquals("55", setting("temp_value"));
		assertEquals("/flow/battery_temp", setting("battery_Path"));
		assertEquals("/flow/input_suspend", setting("charging_path"));
		assertEquals(2, SharePreferenceUtil.getConfigINTValues(RuntimeEnvironment.getApplication(), "gpu_pressure"));
		assertEquals(7, SharePreferenceUtil.getConfigINTValues(RuntimeEnvironment.getApplication(), "cpu_pressure"));
	}

	@Test
	public void bundledConfigWhenTheDeviceHasNone() throws Exception {
		// No device config is written here, so parseData reads the bundled tools_config.xml asset.
		Host.deviceCompatChanges();
		RunInConfig config = new RunInConfig(RuntimeEnvironment.getApplication());
		config.parseData();
		assertTrue(config.getEnableItems().contains("Brightness"));
		assertTrue(config.getDisableItems().contains("Buzzer"));
		assertEquals(Collections.singletonList("RF_max_power"), config.getDisSupportItems());
	}

	/** A device config that is there but cannot be opened gives no items. */
	@Test
	public void deviceConfigThatCannotBeOpened() throws Exception {
		Host.deviceCompatChanges();
		RunInConfig config = new RunInConfig(RuntimeEnvironment.getApplication());
		try {
			// A directory at the config path makes the file exist but fail to open; the lists then
			// stay empty instead of coming from the asset.
			Flows.SYSTEM_CONFIG.mkdirs();
			config.parseData();
		} finally {
			Flows.removeSystemConfig();
		}
		assertEquals(Collections.emptyList(), config.getEnableItems());
		assertEquals(Collections.emptyList(), config.getDisableItems());
	}

	/** Enabled, disabled and unsupported items; periods in name, value pairs with 0 for none. */
	@Test
	public void itemListsAndPeriodPairs() throws Exception {
		Host.deviceCompatChanges();
		// Support and enable are matched without regard to case ("TRUE", "True"), and FM, with no
		// support attribute, counts as unsupported.
		RunInConfig config = parse("<item support=\"true\" name=\"RTC\" enable=\"true\" period=\"5\"/>\n"
				+ "<item support=\"TRUE\" name=\"GPS\" enable=\"false\"/>\n"
				+ "<item support=\"false\" name=\"WIFI\" enable=\"true\" period=\"4\"/>\n"
				+ "<item name=\"FM\" enable=\"true\"/>\n"
				+ "<item support=\"true\" name=\"Audio\" enable=\"True\" period=\"8\"/>");
		assertEquals(Arrays.asList("RTC", "Audio"), config.getEnableItems());
		assertEquals(Arrays.asList("GPS"), config.getDisableItems());
		assertEquals(Arrays.asList("WIFI", "FM"), config.getDisSupportItems());
		// Periods are strings here; disabled GPS still gets "0", while WIFI's period 4 is dropped
		// with the unsupported item.
		assertEquals(Arrays.asList("RTC", "5", "GPS", "0", "Audio", "8"), config.getItemsPeriod());
	}

	/** A supported RF_max_power drops the items before it and runs alone; later items still count. */
	@Test
	public void rfMaxPowerReplacesTheItemsBeforeIt() throws Exception {
		Host.deviceCompatChanges();
		// RTC and GPS go into the lists first; the supported RF_max_power then clears both and
		// becomes enabled despite enable="false", keeping period 9, and WIFI after it is added as
		// enabled with "0".
		RunInConfig config = parse("<item support=\"true\" name=\"RTC\" enable=\"true\" period=\"3\"/>\n"
				+ "<item support=\"true\" name=\"GPS\" enable=\"false\"/>\n"
				+ "<item support=\"true\" name=\"RF_max_power\" enable=\"false\" period=\"9\"/>\n"
				+ "<item support=\"true\" name=\"WIFI\" enable=\"true\"/>");
		assertEquals(Arrays.asList("RF_max_power", "WIFI"), config.getEnableItems());
		assertEquals(Collections.emptyList(), config.getDisableItems());
		assertEquals(Arrays.asList("RF_max_power", "9", "WIFI", "0"), config.getItemsPeriod());
	}

	/** Settings are stored under the path of their elements; items after a group are still items. */
	@Test
	public void nestedSettingsStoredUnderTheirPath() throws Exception {
		Host.deviceCompatChanges();
		// Group has no name, so each setting is saved under its element path: Inner's enable under
		// runinsetting_Group_Inner and Leaf's name attribute as the string under
		// runinsetting_Group_Deeper_Leaf.
		RunInConfig config = parse("<Group><Inner support=\"true\" enable=\"true\"/>"
				+ "<Deeper><Leaf support=\"true\" name=\"/flow/leaf\"/></Deeper></Group>\n"
				+ "<After enable=\"true\"/>\n"
				+ "<item support=\"true\" name=\"RTC\" enable=\"true\"/>");
		assertTrue(config.getConfigFunctionEnable("runinsetting_Group_Inner"));
		assertTrue(config.getConfigFunctionEnable("runinsetting_After"));
		assertEquals("/flow/leaf", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("runinsetting_Group_Deeper_Leaf", null));
		// Parsing goes on past the nested group, so the later item still lands in the enabled
		// list.
		assertEquals(Collections.singletonList("RTC"), config.getEnableItems());
	}
}
