package com.tools.runin;

import android.compat.Compatibility;

import java.util.Collections;

/**
 * What the host gives the app that a device at the manifest's targetSdk would give it: Robolectric
 * turns on every app-compat change, and a device at targetSdk 27 has none of the newer ones.
 */
final class Host {
	/** LocationManager.getGpsStatus throws from targetSdk 31 on (BLOCK_GPS_STATUS_USAGE). */
	static final long BLOCK_GPS_STATUS_USAGE = 144027538L;

	private Host() {
	}

	static void deviceCompatChanges() {
		try {
			Compatibility.setOverrides(new Compatibility.ChangeConfig(
					Collections.<Long>emptySet(), Collections.singleton(BLOCK_GPS_STATUS_USAGE)));
		} catch (IllegalStateException alreadySetInThisSandbox) {
		}
	}
}
