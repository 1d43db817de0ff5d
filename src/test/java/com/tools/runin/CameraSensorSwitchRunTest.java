package com.tools.runin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.tools.runin.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

/**
 * One 5-minute run with the camera and the sensor group, no video, the camera/sensor switch on.
 * Without video the switch period stays 120 real seconds: the camera runs first, the sensors take
 * over at 2 minutes and hand back at 4, and only those switches count runs.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSensorSwitchRunTest {
	private static final String[] SENSORS = {"Accelerometer", "E-compass", "Light sensor", "Cap sensor(proximity)",
			"Gyroscope"};
	private static final int[] TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_LIGHT,
			Sensor.TYPE_PROXIMITY, Sensor.TYPE_GYROSCOPE};
	private static String log;

	private static String run() throws Exception {
		if (log != null) {
			return log;
		}
		Context app = Runs.prepare();
		SharePreferenceUtil.saveForntMainCameraTest(app, false);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		final SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		final Sensor[] sensors = new Sensor[TYPES.length];
		for (int i = 0; i < TYPES.length; i++) {
			sensors[i] = ShadowSensor.newInstance(TYPES[i]);
			shadowOf(manager).addSensor(sensors[i]);
		}
		String[] items = new String[SENSORS.length + 1];
		items[0] = "Front camera";
		System.arraycopy(SENSORS, 0, items, 1, SENSORS.length);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				Runs.runIntent(5, items));
		final Activity run = controller.setup().get();
		Runs.untilFinished(run, () -> {
			Radio.previewFrame(run);
			for (Sensor s : sensors) {
				shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s)
						.setValues(new float[] {0.5f, 0.2f, 9.8f}).setTimestamp(SystemClock.elapsedRealtimeNanos())
						.build(), s);
			}
		}, 420);
		Radio.close(controller);
		log = Runs.summary();
		return log;
	}

	/** Job 9, camera with sensors: each switch ends the other side's run, so both get counted runs. */
	@Test
	public void cameraAndSensorGroupTakeTurns() throws Exception {
		String log = run();
		assertTrue(log, Runs.allPassed(log, "Front camera"));
		for (String sensor : SENSORS) {
			assertTrue(log, Runs.allPassed(log, sensor));
		}
	}
}
