package com.tools.runin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.tools.runin.util.ObjectPoolFactory;
import com.tools.runin.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.util.Collections;

/**
 * One run with the camera alone and the camera/sensor switch off (camera period 30 s), FM looping
 * on its own, and the radio items given nothing to find; one with the camera alone and the
 * front/main switch on, whose second camera gives no frames.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraAloneRunTest {
	private static String log;
	private static String switchLog;

	/** The front/main switch opens camera 1 halfway through each run: it gives no frames. */
	private static String runWithTheFrontMainSwitch() throws Exception {
		if (switchLog != null) {
			return switchLog;
		}
		final Context app = Runs.prepare();
		SharePreferenceUtil.saveForntMainCameraTest(app, true);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				Radio.intent(false, new int[] {R.id.front_camera, 30}, "Front camera"));
		final Activity run = controller.setup().get();
		Runs.untilFinished(run, () -> {
			if (SharePreferenceUtil.getLastCameraID(app) == 0) {
				Radio.previewFrame(run);
			}
		}, 150);
		Radio.close(controller);
		switchLog = Runs.summary();
		return switchLog;
	}

	private static String run() throws Exception {
		if (log != null) {
			return log;
		}
		Context app = Runs.prepare();
		SharePreferenceUtil.saveConfigValues(app, "fm_action_path", Radio.FM_ACTION);
		// With the front/main switch on, its second beginTest would start the camera's loop anyway.
		SharePreferenceUtil.saveForntMainCameraTest(app, false);
		Radio.fmApp(Integer.MAX_VALUE);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("runinsetting_KeypadTest_PowerKey", false)
				.putBoolean("runinsetting_KeypadTest_VolumeUpKey", false)
				.putBoolean("runinsetting_KeypadTest_VolumeDownKey", false).commit();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_ABSENT);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				Radio.intent(false,
						new int[] {R.id.front_camera, 30, R.id.FM, 40, R.id.wifi, 40, R.id.bluetooth, 40, R.id.keypad, 30},
						"Front camera", "FM", "WIFI", "Bluetooth", "SIM card", "Lte", "Keypad"));
		final Activity run = controller.setup().get();
		shadowOf(ObjectPoolFactory.newWifiManagerInstance(run)).setScanResults(Collections.<ScanResult>emptyList());
		final Runnable modem = Radio.modemApp();
		Runs.untilFinished(run, () -> {
			Radio.previewFrame(run);
			run.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			modem.run();
		}, 150);
		Radio.close(controller);
		log = Runs.summary();
		return log;
	}

	/** Job 9, camera alone: with the camera/sensor switch off the camera loops by itself. */
	@Test
	public void cameraAloneCountsEachPreviewedRun() throws Exception {
		assertTrue(run(), Runs.allPassed(run(), "Front camera"));
	}

	/** A run passes only when both cameras gave frames. */
	@Test
	public void frontMainSwitchFailsARunWhoseSecondCameraGivesNoFrames() throws Exception {
		assertTrue(runWithTheFrontMainSwitch(), Runs.allFailed(runWithTheFrontMainSwitch(), "Front camera"));
	}

	@Test
	public void fmPassesEachOpenAndCloseTheFmAppConfirms() throws Exception {
		assertTrue(run(), Runs.allPassed(run(), "FM"));
	}

	@Test
	public void radioItemsFailWhenNothingIsFound() throws Exception {
		String log = run();
		assertTrue(log, Runs.allFailed(log, "WIFI"));
		assertTrue(log, Runs.allFailed(log, "Bluetooth"));
		assertTrue(log, Runs.allFailed(log, "SIM card"));
		assertTrue(log, Runs.allFailed(log, "Lte"));
	}

	@Test
	public void keypadFailsWithNoKeyConfigured() throws Exception {
		assertTrue(run(), Runs.allFailed(run(), "Keypad"));
	}
}
