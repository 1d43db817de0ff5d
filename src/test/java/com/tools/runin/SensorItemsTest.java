/*
 * Builds one shared one-minute MainActivity run with five sensor items, GPS and the temperature
 * item, and lets each test check only its own item's lines in the summary. run() makes the thermal
 * nodes temporary files stored in the preferences, registers shadow sensors before the activity
 * exists, gives every item id a 20-second period, and then on each step of the run sends every
 * sensor a reading and the location manager a GPS fix. The summary and two detail files are kept
 * in static fields, so a later test in the class reuses them instead of starting another run.
 */
package com.tools.runin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.tools.runin.util.Const;
import com.tools.runin.util.SharePreferenceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The sensor and location items of a run, on one shared 1-minute run: the device has each sensor
 * and sends readings, the GPS gets fixes, and the thermal nodes of the config are files here.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorItemsTest {
	/**
	 * The names the summary uses for each item; Runs.item and Runs.allPassed look an item up by
	 * the same string.
	 */
	private static final String[] ITEMS = { "Accelerometer", "Gyroscope", "E-compass", "Light sensor",
			"Cap sensor(proximity)", "GPS", "Temperature sensor" };
	/** Cycle length given for every item, in seconds, so that each item ends several cycles. */
	private static final int PERIOD = 20;
	/**
	 * Sent as the light reading on every step; lightSensor expects it back in als_detail_info.prop
	 * as ALS_Value=321.5, the float's own string form.
	 */
	private static final float LUX = 321.5f;

	/**
	 * Null until the first run() finishes; run() checks this field to decide whether a run still
	 * has to be built.
	 */
	private static String log;
	/**
	 * Read from the log directory after the run ends, like tempInfo below.
	 */
	private static String alsInfo;
	private static String tempInfo;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void accelerometer() throws Exception {
		assertAllPassed("Accelerometer");
	}

	@Test
	public void gyroscope() throws Exception {
		assertAllPassed("Gyroscope");
	}

	@Test
	public void eCompass() throws Exception {
		assertAllPassed("E-compass");
	}

	@Test
	public void lightSensor() throws Exception {
		assertAllPassed("Light sensor");
		// Besides every cycle passing, the light value must reach the detail file unchanged.
		assertTrue(alsInfo, alsInfo.contains("ALS_Value=" + LUX));
	}

	@Test
	public void capSensor() throws Exception {
		assertAllPassed("Cap sensor(proximity)");
	}

	@Test
	public void gps() throws Exception {
		assertAllPassed("GPS");
	}

	@Test
	public void temperatureSensor() throws Exception {
		assertAllPassed("Temperature sensor");
	}

	/** Thermal nodes divided by their configured scale; the battery node in tenths, shown with one decimal. */
	@Test
	public void temperatureReadingsScaledAndReported() throws Exception {
		List<String> lines = Runs.item(run(), "Temperature sensor");
		assertTrue(lines.toString(), lines.contains("SPEC_VALUE = 45°C"));
		assertTrue(lines.toString(), lines.contains("SPEC_VALUE = 35.7°C"));
		// The raw node values 45000 and 52000 become 45 and 52 after division by 1000, and the
		// battery's 357 tenths becomes 35.7.
		assertTrue(tempInfo, tempInfo.contains("CPU_Temp=45\n") && tempInfo.contains("CPU_hotspot_Temp=52\n")
				&& tempInfo.contains("Battery_Temp=35.7\n"));
	}

	/**
	 * The message lists the item's summary lines, so a failing assertion shows which cycle failed.
	 */
	private void assertAllPassed(String name) throws Exception {
		String log = run();
		assertTrue(Runs.item(log, name).toString(), Runs.allPassed(log, name));
	}

	private String run() throws Exception {
		if (log != null) {
			return log;
		}
		Context app = Runs.prepare();
		// Raw values as a driver would write them: battery in tenths, thermal zones in
		// thousandths.
		SharePreferenceUtil.saveConfigValues(app, "battery_Path", node("battery_temp", "357"));
		SharePreferenceUtil.saveTempPathValues(app, 0, node("thermal_zone0_temp", "45000"));
		SharePreferenceUtil.saveConfigValues(app, Const.CPU_HOTSOPT_PATH[0], node("thermal_zone1_temp", "52000"));

		// The app keeps the first sensor it gets of each type, so the device has them before the run.
		final SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		final Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		final Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		final Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		final Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		// All five sensors are added before the activity is built, so they are present when it
		// looks them up.
		for (Sensor s : new Sensor[] { accel, gyro, magnetic, light, proximity }) {
			shadowOf(sensorManager).addSensor(s);
		}
		final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

		Intent intent = Runs.runIntent(1, ITEMS);
		ArrayList<Integer> periods = new ArrayList<Integer>();
		// test_items_period is a flat list of pairs, id then seconds, e.g. [idA, 20, idB, 20,
		// ...], built from the ids that runIntent put in the intent.
		for (Integer id : intent.getIntegerArrayListExtra("enable_test_items_id")) {
			periods.add(id);
			periods.add(PERIOD);
		}
		intent.putIntegerArrayListExtra("test_items_period", periods);
		Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Runs.untilFinished(activity, new Runnable() {
			@Override
			public void run() {
				// A listener may be added or removed on the run's own thread while a send is in
				// progress; the RuntimeException that results drops this step's remaining
				// readings.
				try {
					send(sensorManager, accel, 0.1f, 0.2f, 9.8f);
					send(sensorManager, gyro, 0.01f, 0.02f, 0.03f);
					send(sensorManager, magnetic, 20f, -5f, 40f);
					send(sensorManager, light, LUX);
					send(sensorManager, proximity, 5f);
				} catch (RuntimeException listenersChangedByTheLoopThread) {
					// the next step sends again
				}
				// Each step makes a new fix stamped with the current wall time and elapsed
				// realtime, so no fix carries the run's start time.
				Location fix = new Location(LocationManager.GPS_PROVIDER);
				fix.setLatitude(22.54);
				fix.setLongitude(114.06);
				fix.setAccuracy(5f);
				fix.setTime(System.currentTimeMillis());
				fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				shadowOf(locationManager).simulateLocation(fix);
			}
		}, 150);
		// The two detail files are read only after the run has finished, so they hold the whole
		// run.
		log = Runs.summary();
		alsInfo = Runs.read(new File(Runs.LOG_DIR, "als_detail_info.prop"));
		tempInfo = Runs.read(new File(Runs.LOG_DIR, "temp_detail_info.prop"));
		return log;
	}

	/**
	 * Builds one event with the given values and the current elapsed-realtime timestamp, then
	 * delivers it to the listeners registered for that sensor.
	 */
	private static void send(SensorManager manager, Sensor sensor, float... values) {
		shadowOf(manager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
						.setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
	}

	/**
	 * Writes the value to a new file in the test's temporary folder and returns its absolute path,
	 * which the config then stores as the node's path.
	 */
	private String node(String name, String value) throws Exception {
		return Flows.write(tmp.newFile(name), value).getAbsolutePath();
	}
}
