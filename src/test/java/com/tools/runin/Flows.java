package com.tools.runin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.tools.runin.util.SharePreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Helpers of the screens-and-flows tests: the launcher as the home screen opens it, and the config file. */
final class Flows {
	/** Where RunInConfig reads the device's own config before it falls back to the assets. */
	static final File SYSTEM_CONFIG = new File("/system/etc/tools_config.xml");

	private Flows() {
	}

	/** Points the launcher's charging check (path_charging, not in the config) at a status file saying status. */
	static void charging(File folder, String status) throws Exception {
		SharePreferenceUtil.saveConfigValues(RuntimeEnvironment.getApplication(), "path_charging",
				write(new File(folder, "status"), status).getPath());
	}

	static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), (text + "\n").getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** The launcher opened from the home screen (MAIN/LAUNCHER), with extra extras if any. */
	static ActivityController<EditSettingActivity> launcher(Intent extras) {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), EditSettingActivity.class);
		if (extras != null) {
			launch.putExtras(extras);
		}
		ActivityController<EditSettingActivity> c = Robolectric.buildActivity(EditSettingActivity.class, launch).setup();
		idle(1);
		return c;
	}

	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The back key as the device's key driver gives it: down, then up. */
	static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(1);
	}

	static void broadcast(String action) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		idle(1);
	}

	/** The bundled config with one text replaced, for a device config in /system/etc. */
	static String asset(String from, String to) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("tools_config.xml")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(from, to);
		}
	}

	/** Writes /system/etc/tools_config.xml; the caller removes it with removeSystemConfig in finally. */
	static void systemConfig(String xml) throws Exception {
		SYSTEM_CONFIG.getParentFile().mkdirs();
		Files.write(SYSTEM_CONFIG.toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	static void removeSystemConfig() {
		SYSTEM_CONFIG.delete();
		File etc = SYSTEM_CONFIG.getParentFile();
		etc.delete();
		etc.getParentFile().delete();
	}
}
