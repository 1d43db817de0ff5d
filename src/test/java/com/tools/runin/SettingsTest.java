/*
 * Drives SettingActivity under Robolectric and checks what it hands back: started from the
 * launcher's edit button, started directly, or started with an altered system config. The grid's
 * adapter appears only after the config has been parsed, so open() polls for it. cell() asks the
 * adapter for a fresh view; shown() scrolls the real grid and returns the toggle that is on
 * screen, which may be a recycled one. The main test changes two toggles, the hours and the
 * options, presses back, passes the result to the launcher, and checks the intent that the
 * launcher's default button then starts.
 */
package com.tools.runin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ToggleButton;

import com.tools.runin.util.RunInConfig;
import com.tools.runin.util.SharePreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/** Job 3: the settings screen and its choice going back to the launcher's next run. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Its root serves as the charging-state folder in the main test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Opens SettingActivity with the intent the launcher started it with; waits for its config parse. */
	private static SettingActivity open(Intent intent) throws InterruptedException {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		GridView grid = settings.findViewById(R.id.component_gridview);
		// At most 100 tries, each a 100 ms sleep and one idle step, about 10 s in all; the sleep
		// gives the parse time and the idle runs what it posted to the main thread.
		for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
			Thread.sleep(100);
			Flows.idle(1);
		}
		// Fails here if the parse has not finished within the tries.
		assertNotNull(grid.getAdapter());
		return settings;
	}

	/** The grid's cell for one position, as the grid makes it. */
	private static ToggleButton cell(SettingActivity settings, int position) {
		GridView grid = settings.findViewById(R.id.component_gridview);
		// With a null convertView the adapter builds a new toggle, so its tag and checked state
		// come from the adapter's data and not from a recycled on-screen view.
		return (ToggleButton) grid.getAdapter().getView(position, null, grid);
	}

	/**
	 * Linear search by tag; throws an AssertionError carrying the name if no cell has it.
	 */
	private static ToggleButton cell(SettingActivity settings, String name) {
		ListAdapter adapter = ((GridView) settings.findViewById(R.id.component_gridview)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(cell(settings, i).getTag())) {
				return cell(settings, i);
			}
		}
		throw new AssertionError(name);
	}

	/** The grid scrolled, as a finger would, until the item at position shows; its toggle on screen. */
	private static ToggleButton shown(SettingActivity settings, int position) {
		GridView grid = settings.findViewById(R.id.component_gridview);
		// Scrolls 100 px toward the position on each try, up to 100 tries, until it lies between
		// the first and the last visible positions.
		for (int i = 0; i < 100 && (position < grid.getFirstVisiblePosition() || position > grid.getLastVisiblePosition()); i++) {
			grid.scrollListBy(position < grid.getFirstVisiblePosition() ? -100 : 100);
			Flows.idle(1);
		}
		// Child index is the position minus the first visible one, e.g. position 12 with 9 first
		// visible is child 3.
		return (ToggleButton) grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	/** On a phone-sized screen, where the grid scrolls and recycles its toggles. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void settingsChoiceGoesToTheLaunchersNextRun() throws Exception {
		Host.deviceCompatChanges();
		Flows.charging(tmp.getRoot(), "Charging");
		Activity launcher = Flows.launcher(null).get();
		launcher.findViewById(R.id.edit_button).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(launcher).getNextStartedActivityForResult();
		// Opened with the launcher's own intent, so the screen sees exactly what the launcher
		// sent.
		SettingActivity settings = open(edit.intent);

		// a toggle for every configured item, the enabled ones first and checked
		RunInConfig config = new RunInConfig(RuntimeEnvironment.getApplication());
		config.parseData();
		List<String> items = new ArrayList<String>(config.getEnableItems());
		int enabled = items.size();
		items.addAll(config.getDisableItems());
		ListAdapter adapter = ((GridView) settings.findViewById(R.id.component_gridview)).getAdapter();
		assertEquals(items.size(), adapter.getCount());
		for (int i = 0; i < items.size(); i++) {
			assertEquals(items.get(i), cell(settings, i).getTag());
			// Checked exactly when the position falls before the count of enabled items.
			assertEquals(items.get(i), i < enabled, cell(settings, i).isChecked());
		}

		// the first enabled item off, then down to the first disabled one and on; every toggle shows its choice
		int brightness = items.indexOf("Brightness");
		int buzzer = items.indexOf("Buzzer");
		// Brightness must be the first enabled item for the expectations below to hold.
		assertEquals(0, brightness);
		shown(settings, brightness).performClick();
		shown(settings, items.size() - 1);
		// The grid really scrolled, so toggles further down are recycled views.
		assertTrue(((GridView) settings.findViewById(R.id.component_gridview)).getFirstVisiblePosition() > 0);
		shown(settings, buzzer).performClick();
		// Walking back up rebinds the recycled toggles; Buzzer must show on, Brightness off, and
		// every other toggle as it started.
		for (int i = items.size() - 1; i >= 0; i--) {
			ToggleButton toggle = shown(settings, i);
			assertEquals(items.get(i), toggle.getTag());
			assertEquals(items.get(i), i == buzzer || i < enabled && i != brightness, toggle.isChecked());
		}
		// The expected result: the enabled items after Brightness, in order, then Buzzer appended
		// at the end.
		List<String> chosen = new ArrayList<String>(items.subList(1, enabled));
		chosen.add("Buzzer");
		((EditText) settings.findViewById(R.id.setting_hours_input)).setText("5");
		settings.findViewById(R.id.third).performClick();
		settings.findViewById(R.id.no).performClick();
		// The reboot count stays hidden here because this config does not enable reboot, unlike in
		// rebootCountShownWhenRebootEnabled.
		assertEquals(View.GONE, settings.findViewById(R.id.setting_count_input).getVisibility());
		Flows.pressBack(settings);
		assertTrue(settings.isFinishing());
		ShadowActivity result = shadowOf(settings);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		// Hands the result back to the launcher as the system would after the settings screen
		// finishes.
		shadowOf(launcher).receiveResult(edit.intent, result.getResultCode(), result.getResultIntent());

		// the default button runs for the time chosen (the duration buttons set their own)
		launcher.findViewById(R.id.edit_default_button).performClick();
		Intent run = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), run.getComponent().getClassName());
		ArrayList<String> names = run.getStringArrayListExtra("enable_test_items");
		ArrayList<Integer> ids = run.getIntegerArrayListExtra("enable_test_items_id");
		assertEquals(chosen, names);
		// As many distinct ids as there are names, so no two items share an id.
		assertEquals(names.size(), new HashSet<Integer>(ids).size());
		assertTrue(ids.contains(R.id.Buzzer));
		assertFalse(ids.contains(R.id.Brightness));
		// The 5 typed into the hours field arrives as minute_values 5.
		assertEquals(5, run.getIntExtra("minute_values", -1));
		assertEquals(73, run.getIntExtra("charger_threshold_values", -1));
		assertFalse(run.getBooleanExtra("camera_sensor_open", true));
	}

	@Test
	public void backControlReturnsWhatTheBackKeyReturns() throws Exception {
		Host.deviceCompatChanges();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
		SettingActivity byKey = open(intent);
		Flows.pressBack(byKey);
		SettingActivity byControl = open(intent);
		byControl.findViewById(R.id.back).performClick();
		Flows.idle(1);

		assertTrue(byControl.isFinishing());
		// Bundle has no value equality of its own, so the two results are compared by key set and
		// then value by value.
		assertEquals(shadowOf(byKey).getResultCode(), shadowOf(byControl).getResultCode());
		Bundle key = shadowOf(byKey).getResultIntent().getExtras();
		Bundle control = shadowOf(byControl).getResultIntent().getExtras();
		assertTrue(key.containsKey("enable_test_items"));
		assertEquals(key.keySet(), control.keySet());
		for (String name : key.keySet()) {
			assertTrue(name, Objects.equals(key.get(name), control.get(name)));
		}
	}

	/** The back key before the config's parse has finished, then the parse finishing after the screen is gone. */
	@Test
	public void leavingBeforeTheConfigIsParsed() throws Exception {
		Host.deviceCompatChanges();
		// create() only, with no wait for the parse, so back arrives before the grid has any data.
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).create();
		SettingActivity settings = c.get();
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// Without a parsed config the result still carries a duration, the 60-minute default.
		assertEquals(60, shadowOf(settings).getResultIntent().getIntExtra("minute_values", -1));
		c.destroy();
		// After destroy, the wait and the idle step let the late parse deliver its result to a
		// screen that is already gone; the test passes if nothing throws.
		Thread.sleep(2000);
		Flows.idle(1);
	}

	@Test
	public void rebootCountShownWhenRebootEnabled() throws Exception {
		Host.deviceCompatChanges();
		SettingActivity settings;
		try {
			// Reboot enabled with a count of 7; the finally block removes this config, so later
			// tests get the default even if open fails.
			Flows.systemConfig(Flows.asset("name=\"reboot\" enable=\"false\"", "name=\"reboot\" enable=\"true\"")
					.replace("<RebootCount value=\"10\"/>", "<RebootCount value=\"7\"/>"));
			settings = open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
		} finally {
			Flows.removeSystemConfig();
		}
		EditText count = settings.findViewById(R.id.setting_count_input);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.textView3).getVisibility());
		assertEquals("7", count.getText().toString());
		count.setText("3");
		Flows.pressBack(settings);
		// Pressing back stores the typed count in the preferences as the string under
		// reboot_count.
		assertEquals("3", SharePreferenceUtil.getConfigValues(RuntimeEnvironment.getApplication(), "reboot_count"));
	}
}
