/*
 * Drives one long MainActivity run with many items and keeps its system_tools.log summary in the
 * static log field, so only the first test to call run() does the work and every later test reads
 * the same run. Before the run, each item gets what it probes for: a camera, a light sensor, media
 * infos for the clips and a ready SIM. While Runs.untilFinished idles the looper, a callback feeds
 * frames, sensor readings and Wi-Fi, Bluetooth and modem answers, and samples app state into
 * static fields. Tests then check per-item results through Runs together with those samples.
 */
package com.tools.runin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.tools.runin.util.ObjectPoolFactory;
import com.tools.runin.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One run with the camera, the video and a sensor switching (video period 10 s), and the radio and
 * media items, each given what a device and the FM and modem-test apps would give.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioRunTest {
	/**
	 * Raw clip ids; each gets a 60000 ms media info in run(), and audioPlaysEveryClip expects all
	 * three to reach STARTED.
	 */
	private static final int[] CLIPS = {R.raw.ring01, R.raw.ring02, R.raw.perhaps_you};
	private static String log;
	private static Object renderer;
	private static boolean glShown;
	/**
	 * What the shadow Vibrator reports after the run; the vibrator test expects 2000 ms.
	 */
	private static long vibratedMs;
	/** The most registrations that the Bluetooth item's receiver had at one time. */
	private static int bluetoothReceivers;
	private static final Set<Integer> clipsPlayed = Collections.synchronizedSet(new HashSet<Integer>());
	private static final Set<String> videosPlayed = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * A run that throws leaves log null, so the next test starts the whole run again.
	 */
	private static String run() throws Exception {
		if (log != null) {
			return log;
		}
		Context app = Runs.prepare();
		// Saved after Runs.prepare, because prepare parses the config and would overwrite settings
		// stored before it.
		SharePreferenceUtil.saveConfigValues(app, "fm_action_path", Radio.FM_ACTION);
		// The camera turns (10 s) end before a front/main switch would come.
		SharePreferenceUtil.saveForntMainCameraTest(app, false);
		Radio.fmApp(Integer.MAX_VALUE);
		// Camera id 0 is registered so the camera item finds a camera to open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
		// Every new player's shadow is kept so the callback can see which clips were started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		for (int clip : CLIPS) {
			// The key is the android.resource URI of the package and clip id, with a 60 s duration
			// and no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.tools.runin/" + clip),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		// Registered with the sensor manager so the light item finds a sensor; each step sends it
		// a reading of 120.
		final Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(light);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_READY);
		final BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

		// The int array pairs an item id with its period in seconds: Video 10, WIFI 40, Bluetooth
		// 40.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				Radio.intent(true, new int[] {R.id.video, 10, R.id.wifi, 40, R.id.bluetooth, 40}, "Front camera",
						"Video", "Light sensor", "FM", "WIFI", "Bluetooth", "SIM card", "Lte", "Audio", "Buzzer",
						"vibrator", "Keypad", "Brightness", "PixelTest", "Graphic_3D"));
		final Activity run = controller.setup().get();
		GLSurfaceView gl = run.findViewById(R.id.glsurfaceview);
		// Read right after setup, before the run goes on, as graphic3dShowsTheCubeAndIsReportedNa
		// checks.
		glShown = gl.getVisibility() == View.VISIBLE;
		renderer = Radio.field(gl, "mRenderer");
		ScanResult ap = new ScanResult();
		ap.SSID = "RunInAP";
		ap.BSSID = "00:11:22:33:44:66";
		// One access point in the scan list; each step's SCAN_RESULTS_AVAILABLE broadcast makes it
		// readable.
		shadowOf(ObjectPoolFactory.newWifiManagerInstance(run)).setScanResults(Arrays.asList(ap));
		final Runnable modem = Radio.modemApp("LTE", "WCDMA");
		// The callback runs before each 1-second idle of the main looper, for at most 150 s of
		// real time.
		Runs.untilFinished(run, () -> {
			Radio.previewFrame(run);
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {120f}).build());
			run.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			run.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, headset)
					.putExtra(BluetoothDevice.EXTRA_NAME, "Headset"));
			modem.run();
			// Counts receivers whose class name starts with the BluetoothEnhance prefix, including
			// nested classes; the maximum over all steps must stay 1, so a second registration
			// made before the first is gone shows up as 2.
			int registered = 0;
			for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
				if (w.broadcastReceiver.getClass().getName().startsWith("com.tools.runin.model.BluetoothEnhance")) {
					registered++;
				}
			}
			bluetoothReceivers = Math.max(bluetoothReceivers, registered);
			// The CopyOnWriteArrayList lets the create listener add players while this loop
			// iterates, without a ConcurrentModificationException.
			for (ShadowMediaPlayer p : players) {
				if (p.getState() == ShadowMediaPlayer.State.STARTED) {
					clipsPlayed.add(p.getSourceResId());
				}
			}
			ViewGroup videoArea = run.findViewById(R.id.video_info_area);
			// Only the area's first child is checked, and only when it is a VideoView.
			if (videoArea.getChildCount() > 0 && videoArea.getChildAt(0) instanceof VideoView) {
				videosPlayed.add(shadowOf((VideoView) videoArea.getChildAt(0)).getVideoPath());
			}
		}, 150);
		// Read after the finish screen shows, so it covers the whole run.
		vibratedMs = shadowOf((Vibrator) run.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
		Radio.close(controller);
		// Read after closing the controller, so the summary includes what the app writes on close.
		log = Runs.summary();
		return log;
	}

	/** Job 9, camera with video: each turn ends the other side's run, sensors run with the video, FM in the gap. */
	@Test
	public void cameraAndVideoTakeTurnsWithSensorsAndFm() throws Exception {
		String log = run();
		assertTrue(log, Runs.allPassed(log, "Front camera"));
		assertTrue(log, Runs.allPassed(log, "Video"));
		assertTrue(log, Runs.allPassed(log, "Light sensor"));
		assertTrue(log, Runs.allPassed(log, "FM"));
	}

	@Test
	public void wifiPassesWhenScanFindsAnAccessPoint() throws Exception {
		assertTrue(run(), Runs.allPassed(run(), "WIFI"));
	}

	/** Each cycle registers the receiver again, so the one before has to be gone. */
	@Test
	public void bluetoothPassesWhenDiscoveryFindsADevice() throws Exception {
		assertTrue(run(), Runs.allPassed(run(), "Bluetooth"));
		// Exactly one registration at any step: each cycle's receiver replaced the one before.
		assertEquals(1, bluetoothReceivers);
	}

	@Test
	public void simCardPassesWhenReady() throws Exception {
		assertTrue(run(), Runs.allPassed(run(), "SIM card"));
	}

	@Test
	public void ltePassesEachCycleTheModemAppAnswers() throws Exception {
		assertTrue(run(), Runs.allPassed(run(), "Lte"));
	}

	@Test
	public void audioPlaysEveryClip() throws Exception {
		assertTrue(run(), Runs.allPassed(run(), "Audio"));
		assertEquals(new HashSet<Integer>(Arrays.asList(R.raw.ring01, R.raw.ring02, R.raw.perhaps_you)), clipsPlayed);
	}

	@Test
	public void videoPlaysTheCopiedTestVideo() throws Exception {
		run();
		File copy = new File(Runs.LOG_DIR, "testVideo.mp4");
		// One path only: every video played is the copy in LOG_DIR.
		assertEquals(Collections.singleton(copy.getPath()), videosPlayed);
		// The copy has as many bytes as the asset stream reports available.
		assertEquals(RuntimeEnvironment.getApplication().getAssets().open("testVideo.mp4").available(), copy.length());
		// other apps may read the copy, not replace it
		assertFalse(Files.getPosixFilePermissions(copy.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
	}

	/** The host has neither the device's /system/bin/sh nor its buzzer node, so every ring fails. */
	@Test
	public void buzzerCountsEachRing() throws Exception {
		assertTrue(run(), Runs.allFailed(run(), "Buzzer"));
	}

	@Test
	public void vibratorVibratesAndIsReportedNa() throws Exception {
		assertEquals("NA", Runs.result(run(), "vibrator"));
		// The vibration happened even though the item reports NA.
		assertEquals(2000, vibratedMs);
	}

	@Test
	public void keypadPassesWithConfiguredKeys() throws Exception {
		assertTrue(run(), Runs.allPassed(run(), "Keypad"));
	}

	@Test
	public void brightnessCountsEachSweep() throws Exception {
		assertTrue(run(), Runs.allPassed(run(), "Brightness"));
	}

	@Test
	public void pixelTestCountsEachColourCycle() throws Exception {
		assertTrue(run(), Runs.allPassed(run(), "PixelTest"));
	}

	@Test
	public void graphic3dShowsTheCubeAndIsReportedNa() throws Exception {
		assertEquals("NA", Runs.result(run(), "Graphic_3D"));
		assertTrue(glShown);
		// The renderer's string is the failure message, showing which renderer was set instead.
		assertTrue(String.valueOf(renderer), renderer instanceof CubeRenderer);
	}
}
