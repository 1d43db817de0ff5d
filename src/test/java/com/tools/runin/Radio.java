package com.tools.runin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Host input for the radio and media group's runs: what the device and the other apps would give. */
final class Radio {
	/** The FM app's command action, as a config's FMActionPath would name it. */
	static final String FM_ACTION = "test.fmradio.command";

	private Radio() {
	}

	/** Runs.runIntent with the camera/sensor switch and id, seconds pairs for test_items_period. */
	static Intent intent(boolean cameraSensorOpen, int[] periods, String... items) throws Exception {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int p : periods) {
			list.add(p);
		}
		return Runs.runIntent(1, items).putExtra("camera_sensor_open", cameraSensorOpen)
				.putIntegerArrayListExtra("test_items_period", list);
	}

	/** The FM app: answers FQC_on with "Opened" and FQC_off with "Closed", its first commands only. */
	static void fmApp(final int commands) {
		final Context app = RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver() {
			int answered;

			@Override
			public void onReceive(Context context, Intent intent) {
				if (answered++ >= commands) {
					return;
				}
				String command = intent.getStringExtra("fqc_fm_command");
				app.sendBroadcast(new Intent("com.fihtdc.fqc.fmradio.callback")
						.putExtra("fqc_fm_state", "FQC_on".equals(command) ? "Opened" : "Closed"));
			}
		}, new IntentFilter(FM_ACTION));
	}

	/** The modem-test app: answers each new REQUEST_MODEM_TEST with the given network modes. */
	static Runnable modemApp(final String... modes) {
		return new Runnable() {
			int seen;

			@Override
			public void run() {
				List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
				for (; seen < sent.size(); seen++) {
					if ("android.intent.action.REQUEST_MODEM_TEST".equals(sent.get(seen).getAction())) {
						RuntimeEnvironment.getApplication().sendBroadcast(
								new Intent("android.intent.action.MODEM_TEST_RETURN_RESULT")
										.putStringArrayListExtra("search_network_mode", list(modes)));
					}
				}
			}
		};
	}

	private static ArrayList<String> list(String... values) {
		ArrayList<String> list = new ArrayList<String>();
		for (String v : values) {
			list.add(v);
		}
		return list;
	}

	/** Delivers a preview frame from the camera that the run screen's camera area has open. */
	static void previewFrame(Activity run) {
		ViewGroup area = run.findViewById(R.id.camera_info_area);
		if (area.getChildCount() > 0) {
			Camera camera = (Camera) field(area.getChildAt(0), "mCamera");
			if (camera != null) {
				shadowOf(camera).invokePreviewCallback(new byte[] {1});
			}
		}
	}

	static Object field(Object owner, String name) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** Ends the finished run screen, so its timers stop before the next test. */
	static void close(ActivityController<?> controller) {
		controller.pause().stop().destroy();
	}
}
