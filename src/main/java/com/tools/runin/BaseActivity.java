package com.tools.runin;

import android.app.Activity;

/**
 * Common base for the run-in start screen.
 */
public class BaseActivity extends Activity {
}
