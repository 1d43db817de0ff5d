/*
 * Toggles the persist.sys.PreventPowerkey system property: disablePowerKey sets it to on and
 * enablePowerKey sets it to off.
 */
package com.tools.runin.util;

import android.os.SystemProperties;

public class MarkPowerKey {
    private static final String POWER_KEY = "persist.sys.PreventPowerkey";
    private static final String POWER_KEY_OFF = "off";
    private static final String POWER_KEY_ON = "on";

    public static void disablePowerKey() {
        SystemProperties.set(POWER_KEY, POWER_KEY_ON);
    }

    public static void enablePowerKey() {
        SystemProperties.set(POWER_KEY, POWER_KEY_OFF);
    }
}
