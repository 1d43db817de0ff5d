/*
 * Presents the run-in start screen: on creation it picks a layout by the stored resolution, wires
 * the duration buttons, builds a table from test names to view ids, and covers the screen with a
 * warning dialog unless the battery status file reports charging (or full with a charger online).
 * A power broadcast receiver hides or shows the buttons as the charger is unplugged or plugged in.
 * A chosen duration goes to launchMainRunActivity, which may first run CPUMathActivity and then
 * opens SuspendActivity or MainActivity, passing the enabled items, periods and charger limits as
 * extras. ADB is forced on while the screen exists and the earlier setting is written back in
 * onDestroy.
 */
package com.tools.runin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tools.runin.util.RunInConfig;
import com.tools.runin.util.SharePreferenceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditSettingActivity extends BaseActivity implements
		View.OnClickListener, DialogInterface.OnDismissListener {
	private LinearLayout mLayout;
	private Button mButton1;
	private Button mButton2;
	private Button mButton3;
	private Button mButton4;
	private Button mButton5;
	private Button mButton6;
	private Button mButton7;
	private Button mButton8;
	private Button mButton;
	private Button mEditButton;
	private int mTestHours;
	private int mTestMinutes;
	private IntentFilter mIntentFilter;
	private Dialog mOkDialog;
	private TextView mVersionView;
	private boolean m_isSupport = false;
	/**
	 * Test names from RunInConfig or from SettingActivity's result; judge_charge clears it so
	 * launchMainRunActivity parses the configuration again.
	 */
	private List<String> enableTestItems;
	private RunInConfig mRunInConfig;

	/**
	 * Default suspend period, replaced by the value that follows "suspend_resume" in the
	 * configuration's period list.
	 */
	private int SuspendPeriod = 5;

	/**
	 * Kept in the same order as enableTestItems; a name missing from idMap adds a null entry here.
	 */
	private List<Integer> mEnableItemId = new ArrayList<Integer>();
	private Map<String, Integer> idMap = new HashMap<String, Integer>();
	/**
	 * Alternating name and value strings from the configuration, e.g. ["cpumath", "30", "reboot",
	 * "5"].
	 */
	private List<String> TestsPeriod = new ArrayList<String>();
	/**
	 * Same layout as TestsPeriod with names replaced by view ids and values parsed to ints, e.g.
	 * [R.id.cpumath, 30, R.id.reboot, 5].
	 */
	private List<Integer> TestsPeriodID = new ArrayList<Integer>();

	/**
	 * These defaults match the fallbacks used in onActivityResult when an extra is absent.
	 */
	private int mChargerTime = 3;
	private int mChargerThreshold = 70;
	/**
	 * ADB setting read before turnOnADB forces it on; turnOffADB writes it back.
	 */
	private int mADBState = 0;

	private boolean CPUMathEnabled = false;
	/**
	 * Set just before CPUMathActivity starts, so the next launchMainRunActivity call goes on to
	 * the main run and clears it again.
	 */
	private boolean isCPUMathTested = false;
	private int CPUMathPeriod = 0;
	private static final int CPUMATH_FINISH_MESSAGE = 102;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("rebootTest", "onCreate()+  EDIT--------");

		m_isSupport = true;
		// Resets the stored error count that CheckApollo and jumpToMain read later in this method.
		SharePreferenceUtil.saveConfigINTValues(getBaseContext(), "property_error_value", 0);
		if (!m_isSupport) {
			Toast.makeText(getBaseContext(), "The Device isn't supported!!",
					Toast.LENGTH_LONG).show();
			finish();
		} else {
			String resValue = SharePreferenceUtil.getConfigValues(
					EditSettingActivity.this, "resolution_value");
			// Only the exact string "180x288" selects the small layout; any other stored value
			// uses the default one.
			if (resValue.equals("180x288")) {// add for low resolution board
				setContentView(R.layout.edit_setting_180x288);
			} else {
				setContentView(R.layout.edit_setting);
			}
			// Order matters: judge_charge hides the layout found by initView, and the
			// configuration parsing it may trigger maps names through the table built by
			// initIdMap.
			initView();
			initIdMap();
			judge_charge();
		}
		CheckApollo();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		mIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		// The receiver stays registered until onDestroy, so the buttons follow the charger state
		// for the activity's whole lifetime.
		registerReceiver(mRunInInfoReceiver, mIntentFilter);

		// Runs before jumpToMain, so ADB is already on when a run starts directly from this
		// screen.
		turnOnADB();

		// Change for auto start RunIn after reboot
		jumpToMain();
		// Change for auto start RunIn after reboot

		Log.i("rebootTest", "onCreate()-  EDIT--------");
	}

	/**
	 * A zero error count marks the device as supported; otherwise the dialog shows the config
	 * error title followed by the stored property name.
	 */
	private void CheckApollo() {
		int errorcount = SharePreferenceUtil.getConfigINTValues(this,
				"property_error_value");
		if (errorcount == 0) {
			m_isSupport = true;
		} else {
			String name = SharePreferenceUtil.getConfigValues(this,
					"property_error_name");
			showAlertDialog(getString(R.string.config_error_title)
					+ "\n \u8acb\u78ba\u8a8d\uff1a "
					+ name);
			m_isSupport = false;
		}
	}

	/**
	 * Reads the first line of the status file: the configured charging string gives true, the full
	 * string defers to fullCharge, anything else gives false. E.g. "Charging" gives true, "Full"
	 * asks fullCharge and "Discharging" gives false. A missing file leaves the empty string, which
	 * matches neither because the getters replace empty settings with defaults.
	 */
	private boolean isCharging() {
		boolean isCharge = false;
		String str_charger = "";
		String chargerPath = getChargingConfigPath();
		String strCharging = getChargingStatus1();
		String strFull = getChargingStatus2();
		File chargerFile = new File(chargerPath);
		if (chargerFile.exists()) {
			try {
				BufferedReader charger_in = new BufferedReader(new FileReader(
						chargerPath));
				str_charger = charger_in.readLine();
				charger_in.close();
			} catch (IOException e) {
			}
		}
		if (str_charger.equals(strCharging)) {
			Log.i("Fly", "str_charger----------");
			isCharge = true;
		}else if(str_charger.equals(strFull)){
			Log.i("Fly", "full");
			isCharge = fullCharge();
		}
		return isCharge;
	}

	/**
	 * A stored path overrides the default sysfs battery status file; null or empty falls back to
	 * it.
	 */
	private String getChargingConfigPath() {
		String path = SharePreferenceUtil.getConfigValues(getBaseContext(),
				"path_charging");
		if (path == null || path.length() <= 0) {
			path = "/sys/class/power_supply/battery/status";
		}
		return path;
	}

	/**
	 * Returns the stored status text meaning charging, or "Charging" when none is stored.
	 */
	private String getChargingStatus1() {
		String strCharging = SharePreferenceUtil.getConfigValues(
				getBaseContext(), "charging_status1");
		if (strCharging == null || strCharging.length() <= 0) {
			strCharging = "Charging";
		}
		return strCharging;
	}

	/**
	 * Returns the stored status text meaning full, or "Full" when none is stored.
	 */
	private String getChargingStatus2() {
		String strFull = SharePreferenceUtil.getConfigValues(getBaseContext(),
				"charging_status2");
		if (strFull == null || strFull.length() <= 0) {
			strFull = "Full";
		}
		return strFull;
	}
	
	private boolean isChargingConnect() {
		return false;
	}

	/**
	 * Parses the configuration only when no items are loaded yet, then checks charging.
	 */
	private void judge_charge() {
		if (enableTestItems == null || enableTestItems.size() == 0) {
			onParseConfig();
		}

		if (!isCharging()) {
			mLayout.setVisibility(View.GONE);
			Log.i("Fly", "diglog()open");
			showAlertDialog(getString(R.string.adb_warning_title));

			// Clears the direct-start flag so jumpToMain, which runs after this in onCreate, does
			// not start a run while unplugged.
			getIntent().putExtra("direct_runin", false);
		}
		// Clears both item lists afterwards, so launchMainRunActivity finds an empty list and
		// parses the configuration again.
		if (enableTestItems != null)
			enableTestItems.clear();
		if (mEnableItemId != null)
			mEnableItemId.clear();
	}

	/**
	 * Used when the battery reports full: the run may continue only if a DC or USB charger still
	 * reads "1". If either path is not configured it returns true without reading the other. E.g.
	 * DC "0" and USB "1" gives true; both "0", or files missing (left as ""), gives false.
	 */
	private boolean fullCharge() {
		Log.i("Fly", "fullCharge()+");
		String str_dc = "";
		String str_usb = "";
		boolean isFullCharge = true;		//current is full ,so will go on run-in test
		String mOn = "1";	//the charge is ON
		
		String dcPath = SharePreferenceUtil.getConfigValues(getBaseContext(),
				"dc_charging");
		if (dcPath == null || dcPath.length() <= 0) {
			return isFullCharge;
		} else {
			File dcFile = new File(dcPath);
			if (dcFile.exists()) {
				try {
					BufferedReader dc_in = new BufferedReader(new FileReader(
							dcPath));
					str_dc = dc_in.readLine();
					dc_in.close();
				} catch (IOException e) {
					Log.e("Fly", "dc_in: "+e);
				}
			}
		}
		String usbPath = SharePreferenceUtil.getConfigValues(getBaseContext(),
				"usb_charging");
		if (usbPath == null || usbPath.length() <= 0) {
			return isFullCharge;
		} else {
			File usbFile = new File(usbPath);
			if (usbFile.exists()) {
				try {
					BufferedReader usb_in = new BufferedReader(new FileReader(
							usbPath));
					str_usb = usb_in.readLine();
					usb_in.close();
				} catch (IOException e) {
					Log.e("Fly", "usb_in: "+e);
				}
			}
		}
		if (str_dc.equals(mOn)  || str_usb.equals(mOn) ) {
			isFullCharge = true;
		}else {
			isFullCharge = false;
		}
		Log.i("Fly", "isFullCharge="+isFullCharge);
		Log.i("Fly", "fullCharge()-");
		return isFullCharge;
	}

	/**
	 * Each call replaces mOkDialog; onDismiss clears it again, which the power receiver relies on
	 * to avoid stacking warnings.
	 */
	private void showAlertDialog(String message) {
		Log.i("Fly", "diglog()+");
		mOkDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.backkey_exit_title)
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
		mOkDialog.setOnDismissListener(this);
		// Back finishes the activity and every key is consumed, so together with the outside-touch
		// setting the dialog closes only when code dismisses it.
		mOkDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					finish();
					break;
				default:
					break;
				}
				return true;
			}
		});
		mOkDialog.setCanceledOnTouchOutside(false);
		Log.i("Fly", "diglog()-");
	}

	/**
	 * Keys must match the configuration's item names exactly, including spaces and case; any other
	 * name maps to null.
	 */
	private void initIdMap() {
		idMap.put("Buzzer", R.id.Buzzer);
		idMap.put("Brightness", R.id.Brightness);
		idMap.put("PixelTest", R.id.PixelTest);
		idMap.put("HandsetMicrophone", R.id.HandsetMicrophone);
		idMap.put("TP", R.id.TP);
		idMap.put("cpumath", R.id.cpumath);

		idMap.put("RF", R.id.RF);
		idMap.put("RFA09", R.id.RFA09);
		idMap.put("RF_max_power", R.id.RF_max_power);
		idMap.put("Front camera", R.id.front_camera);
		idMap.put("Video", R.id.video);
		idMap.put("Gyroscope", R.id.gyroscope);
		idMap.put("Bluetooth", R.id.bluetooth);
		idMap.put("GPS", R.id.gps);
		idMap.put("CPU/GPU", R.id.cpu_load_test);
		idMap.put("Memory-DDR", R.id.memory_DDR);
		idMap.put("Memory-eMMC", R.id.memory_eMMC);
		idMap.put("Accelerometer", R.id.accelerometer);
		idMap.put("E-compass", R.id.ecompass);
		idMap.put("Temperature sensor", R.id.temperature_sensor);
		idMap.put("Graphic_3D", R.id.graphic_3D);
		idMap.put("RTC", R.id.rtc);
		idMap.put("Battery/Gas gauge", R.id.battery);
		idMap.put("SIM card", R.id.sim_card);
		idMap.put("Audio", R.id.audio);
		idMap.put("Keypad", R.id.keypad);
		idMap.put("Light sensor", R.id.light_sensor);
		idMap.put("Cap sensor(proximity)", R.id.cap_sensor);
		idMap.put("Charging", R.id.charge);
		idMap.put("WIFI", R.id.wifi);
		idMap.put("Lte", R.id.lte);
		idMap.put("Current Sensor", R.id.current_sensor);

		idMap.put("general_cpu_info", R.id.general_cpu_info);
		idMap.put("reboot", R.id.reboot);
		idMap.put("suspend_resume", R.id.suspend_resume);
		idMap.put("vibrator", R.id.vibrator);	
		idMap.put("FM", R.id.FM);	
	}

	/**
	 * Compares the first three characters of /proc/board_id with the supported-devices array, e.g.
	 * "ABC123" is checked as "ABC"; a shorter or unreadable id gives false.
	 */
	private boolean onDeviceCheck() {
		BufferedReader reader = null;
		boolean bIsDeviceSupport = false;
		File boardIdFile = new File("/proc/board_id");
		try {
			if (boardIdFile.isFile()) {
				reader = new BufferedReader(new FileReader(boardIdFile.getPath()));
				String boardId = reader.readLine();
				if (boardId != null && boardId.length() >= 3) {
					String[] strings = getResources().getStringArray(
							(R.array.support_devices_array));
					List<String> deviceModeList = Arrays.asList(strings);
					if (deviceModeList.contains(boardId.substring(0, 3)))
						bIsDeviceSupport = true;
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bIsDeviceSupport;
	}

	/**
	 * Returns "?" when the package info cannot be found.
	 */
	private String getVersionNum() {
		String s = "?";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			s = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return s;
	}

	/**
	 * Builds a new RunInConfig on each call and appends to mEnableItemId and TestsPeriodID without
	 * clearing them first.
	 */
	private void onParseConfig() {
		mRunInConfig = new RunInConfig(this);
		mRunInConfig.parseData();
		enableTestItems = mRunInConfig.getEnableItems();
		TestsPeriod = mRunInConfig.getItemsPeriod();

		for (int i = 0; i < enableTestItems.size(); i++) {
			String itemName = enableTestItems.get(i);
			mEnableItemId.add(idMap.get(itemName));
		}

		// TestsPeriod holds name/value pairs; names are mapped to view ids
		for (int i = 0; i < TestsPeriod.size(); i++) {
			// Even positions hold names, odd positions the value belonging to the name before
			// them.
			if (i % 2 == 0) {
				String itemName = TestsPeriod.get(i);
				TestsPeriodID.add(idMap.get(itemName));
				// A non-numeric value after "suspend_resume" throws NumberFormatException here.
				if (itemName.equals("suspend_resume"))
					SuspendPeriod = Integer.parseInt(TestsPeriod.get(i + 1));
			} else {
				String itemValue = TestsPeriod.get(i);
				// Values must be integers; anything else throws NumberFormatException.
				TestsPeriodID.add(Integer.parseInt(itemValue));
			}
		}
	}

	private void initConfig() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Field names do not follow the layout: mButton1 to mButton4 start 24, 48, 96 and 168 hour
	 * runs, mButton5 to mButton8 start 1, 2, 4 and 8 hour runs.
	 */
	private void initView() {
		mLayout = (LinearLayout) findViewById(R.id.screen);
		mButton1 = (Button) findViewById(R.id.setting_button_1);
		mButton2 = (Button) findViewById(R.id.setting_button_2);
		mButton3 = (Button) findViewById(R.id.setting_button_4);
		mButton4 = (Button) findViewById(R.id.setting_button_8);
		mButton5 = (Button) findViewById(R.id.setting_button_2_1);
		mButton6 = (Button) findViewById(R.id.setting_button_2_2);
		mButton7 = (Button) findViewById(R.id.setting_button_2_4);
		mButton8 = (Button) findViewById(R.id.setting_button_2_8);
		mButton = (Button) findViewById(R.id.edit_default_button);
		mEditButton = (Button) findViewById(R.id.edit_button);

		mButton1.setOnClickListener(this);
		mButton2.setOnClickListener(this);
		mButton3.setOnClickListener(this);
		mButton4.setOnClickListener(this);
		mButton5.setOnClickListener(this);
		mButton6.setOnClickListener(this);
		mButton7.setOnClickListener(this);
		mButton8.setOnClickListener(this);
		mButton.setOnClickListener(this);
		mEditButton.setOnClickListener(this);

		mVersionView = (TextView) findViewById(R.id.textView_version);
		mVersionView.setText("Version:" + getVersionNum());

		// The charger threshold starts from the stored end-battery value; a result from
		// SettingActivity can replace it.
		mChargerThreshold = SharePreferenceUtil.getEndBattery(getBaseContext());
	}

	@Override
	protected void onResume() {
		// Runs after onCreate and on each return to this screen, so the default button, which
		// keeps the current hours, starts a one-hour run afterwards.
		mTestHours = 1;
		setButtonEnable(true);
		super.onResume();
	}

	/**
	 * After a reboot the incoming intent is reused, retargeted to MainActivity and given the
	 * period list. Independently, a zero error count and the direct_runin extra start a run for
	 * "time_values" hours (default 1).
	 */
	private void jumpToMain() {
		Intent intent = getIntent();

		boolean isAfterReboot = intent.getBooleanExtra(
				"after_reboot_extra", false);
		if (isAfterReboot) {
			Log.i("rebootTest", "222222222222");
			intent.setClass(this, MainActivity.class);
			intent.putIntegerArrayListExtra(
					"test_items_period",
					(ArrayList<Integer>) TestsPeriodID);
			startActivity(intent);
			setButtonEnable(false);
		}
		int errorcount = SharePreferenceUtil.getConfigINTValues(this,
				"property_error_value");
		boolean isDirectRun = getIntent().getBooleanExtra(
				"direct_runin", false);
		if(errorcount==0){
			if (isDirectRun) {
				mTestHours = getIntent()
						.getIntExtra("time_values", 1);
				mTestMinutes = 0;
				launchMainRunActivity();
			}
		}
		
	}

	/**
	 * Each duration button sets whole hours with zero minutes and disables every button so a
	 * second tap cannot start another run; the edit button opens SettingActivity instead.
	 */
	@Override
	public void onClick(View view) {
		int viewID = view.getId();
		switch (viewID) {
		case R.id.setting_button_2_1:
			mTestHours = 1;
			mTestMinutes = 0;
			launchMainRunActivity();
			setButtonEnable(false);
			break;
		case R.id.setting_button_2_2:
			mTestHours = 2;
			mTestMinutes = 0;
			launchMainRunActivity();
			setButtonEnable(false);
			break;
		case R.id.setting_button_2_4:
			mTestHours = 4;
			mTestMinutes = 0;
			launchMainRunActivity();
			setButtonEnable(false);
			break;
		case R.id.setting_button_2_8:
			mTestHours = 8;
			mTestMinutes = 0;
			launchMainRunActivity();
			setButtonEnable(false);
			break;
		case R.id.setting_button_1:
			mTestHours = 24;
			mTestMinutes = 0;
			launchMainRunActivity();
			setButtonEnable(false);
			break;
		case R.id.setting_button_2:
			mTestHours = 48;
			mTestMinutes = 0;
			launchMainRunActivity();
			setButtonEnable(false);
			break;
		case R.id.setting_button_4:
			mTestHours = 96;
			mTestMinutes = 0;
			launchMainRunActivity();
			setButtonEnable(false);
			break;
		case R.id.setting_button_8:
			mTestHours = 168;
			mTestMinutes = 0;
			launchMainRunActivity();
			setButtonEnable(false);
			break;
		case R.id.edit_button:
			launchSettingActivity();
			break;
		// Uses whatever mTestHours and mTestMinutes already hold.
		case R.id.edit_default_button:
			launchMainRunActivity();
			setButtonEnable(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Enables or disables all ten buttons together.
	 */
	private void setButtonEnable(boolean isEnable) {
		mButton1.setEnabled(isEnable);
		mButton2.setEnabled(isEnable);
		mButton3.setEnabled(isEnable);
		mButton4.setEnabled(isEnable);
		mButton5.setEnabled(isEnable);
		mButton6.setEnabled(isEnable);
		mButton7.setEnabled(isEnable);
		mButton8.setEnabled(isEnable);
		mButton.setEnabled(isEnable);
		mEditButton.setEnabled(isEnable);
	}

	/**
	 * Used both as the request code for SettingActivity and as a Handler message code.
	 */
	public static final int PARSE_FINISH_MESSAGE = 101;

	/**
	 * Handles PARSE_FINISH_MESSAGE by calling initConfig; other message codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PARSE_FINISH_MESSAGE:
				initConfig();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores the ADB setting saved by turnOnADB; the unregister call's exceptions are
		// ignored.
		turnOffADB();
		try {
			unregisterReceiver(mRunInInfoReceiver);
		} catch (Exception e) {

		}

	}

	private BroadcastReceiver mRunInInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Plugging in dismisses any open dialog, checks the error count again (which may show
			// a config error dialog) and shows the buttons.
			if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
				Log.i("Fly", "ACTION_POWER_CONNECTED++++");
				Log.i("Fly", "AmOkDialog="+mOkDialog);
				if (mOkDialog != null) {
					mOkDialog.dismiss();
				}
				CheckApollo();
				mLayout.setVisibility(View.VISIBLE);

			} else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
				Log.i("Fly", "ACTION_POWER_DISCONNECTED----");
				// Unplugging hides the buttons before any warning is shown.
				mLayout.setVisibility(View.GONE);
				// A new warning is shown only while mOkDialog is null; onDismiss resets it.
				if (!(mOkDialog != null)) {
					showAlertDialog(getString(R.string.adb_warning_title));
				}
			}
		}
	};

	/**
	 * Passed through to the next activity; SettingActivity's result may replace it.
	 */
	private boolean mCameraSensorOpen = true;

	// receive data from SettingActivity and CPUMathActivity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-null result, including one from CPUMathActivity, overwrites the items and
		// settings; absent extras fall back to 60 minutes, charger time 3, threshold 70 and camera
		// on, and absent lists leave these fields null.
		if (data != null) {
			enableTestItems = data.getStringArrayListExtra("enable_test_items");
			mEnableItemId = data
					.getIntegerArrayListExtra("enable_test_items_id");
			mTestMinutes = data.getIntExtra("minute_values", 60);
			mChargerTime = data.getIntExtra("charger_time_values", 3);
			mChargerThreshold = data.getIntExtra("charger_threshold_values", 70);
			mCameraSensorOpen = data
					.getBooleanExtra("camera_sensor_open", true);
			Log.i("Fly", mCameraSensorOpen + "$$$$$$$$$$$$$$$$$$$"
					+ "onActivityResult");
			Log.i("Fly", mChargerTime + "$$$$$$$$$$$$$$$$$$$" + "onActivityResult");
			Log.i("Fly", mChargerThreshold + "$$$$$$$$$$$$$" + "onActivityResult");
		}
		// An OK result from CPUMathActivity calls launchMainRunActivity again; isCPUMathTested is
		// now true, so that call starts the main run.
		if (requestCode == CPUMATH_FINISH_MESSAGE) {
			if (resultCode == RESULT_OK)
				launchMainRunActivity();
		}
	}

	/**
	 * Saves the current ADB setting and then sets it to 1; if reading fails, mADBState keeps 0,
	 * which turnOffADB writes back later.
	 */
	private void turnOnADB() {
		try {
			mADBState = Settings.Secure.getInt(getContentResolver(),
					Settings.Secure.ADB_ENABLED);
			Settings.Secure.putInt(getContentResolver(),
					Settings.Secure.ADB_ENABLED, 1);

		} catch (Exception e) {
		}
	}

	private void turnOffADB() {
		try {
			Settings.Secure.putInt(getContentResolver(),
					Settings.Secure.ADB_ENABLED, mADBState);
		} catch (Exception e) {
		}
	}

	/**
	 * Its result reaches onActivityResult, which reads the extras without checking this request
	 * code.
	 */
	private void launchSettingActivity() {
		Intent intent = new Intent();
		intent.setClass(this, SettingActivity.class);
		startActivityForResult(intent, PARSE_FINISH_MESSAGE);
	}

	/**
	 * Loads the configuration when no items are held, then decides between a CPU math run first
	 * and the main run.
	 */
	private void launchMainRunActivity() {
		if (enableTestItems == null || enableTestItems.size() == 0) {
			Log.i("aaaaa", "1111111111");
			onParseConfig();
		}

		// CPU math counts as enabled only when R.id.cpumath is among the enabled ids.
		for (int i = 0; i < mEnableItemId.size(); i++) {
			if (mEnableItemId.get(i) == R.id.cpumath) {
				CPUMathEnabled = true;
				break;
			}
		}
		// Steps by two to read an id at each even position and its period just after it, e.g.
		// [R.id.cpumath, 30] gives a period of 30.
		for (int i = 0; i < TestsPeriodID.size(); i += 2) {
			if (TestsPeriodID.get(i) == R.id.cpumath) {
				CPUMathPeriod = TestsPeriodID.get(i + 1);
				break;
			}
		}

		// The main run starts when CPU math is disabled, has already run, or has a period of zero.
		if (CPUMathEnabled == false || isCPUMathTested == true
				|| CPUMathPeriod == 0) {
			// The next run from this screen starts with its own CPU math step again.
			isCPUMathTested = false;
			// Each new run starts with a zero suspend success count.
			SharePreferenceUtil.saveConfigValues(getBaseContext(),
					"suspend_success_count", "0");
			Intent intent = new Intent();

			Log.e("Period", "List sent from Edit to main is ="+TestsPeriodID);
			intent.putIntegerArrayListExtra(
					"test_items_period",
					(ArrayList<Integer>) TestsPeriodID);

			intent.putStringArrayListExtra("enable_test_items",
					(ArrayList<String>) enableTestItems);
			intent.putIntegerArrayListExtra(
					"enable_test_items_id",
					(ArrayList<Integer>) mEnableItemId);
			intent.putExtra("minute_values", mTestMinutes);
			intent.putExtra("time_values", mTestHours);
			intent.putExtra("charger_time_values",
					mChargerTime);
			intent.putExtra("charger_threshold_values",
					mChargerThreshold);
			intent.putExtra("camera_sensor_open",
					mCameraSensorOpen);

			// Suspend counts as enabled when R.id.suspend_resume is among the enabled ids.
			boolean isSuspendEnable = false;
			int suspendTimes;
			List<Integer> list = mEnableItemId;
			for (int i = 0; i < list.size(); i++) {
				Log.i("aaaaa", "i=" + i);
				Log.i("aaaaa", "list=" + list);
				if (list.get(i) == R.id.suspend_resume) {
					isSuspendEnable = true;
					break;
				}
			}
			// An empty reboot_count with suspend disabled gives 0; with suspend enabled, the
			// default string is stored and parsed; otherwise the stored value is parsed and a
			// non-numeric one throws NumberFormatException.
			String strRebootValue = SharePreferenceUtil.getConfigValues(
					getBaseContext(), "reboot_count");
			if (strRebootValue.equals("") && !isSuspendEnable)
				suspendTimes = 0;
			else if (strRebootValue.equals("") && isSuspendEnable) {
				SharePreferenceUtil.saveConfigValues(this,
						"reboot_count",
						getString(R.string.default_number_values_10));
				suspendTimes = Integer.parseInt(getString(R.string.default_number_values_10));
			} else {
				suspendTimes = Integer.valueOf(strRebootValue);
			}

			// E.g. reboot_count "3" with suspend enabled opens SuspendActivity with SuspendPeriod;
			// a count of 0 or suspend disabled opens MainActivity.
			if(isSuspendEnable && suspendTimes > 0){		
				intent.putExtra("suspend_test_period",SuspendPeriod);
				intent.setClass(this, SuspendActivity.class);
			}
			else{
				Log.i("rebootTest", "3333333333333333");
				intent.setClass(this, MainActivity.class);
			}
			startActivity(intent);
			return;
		} else {
			// Marked before starting, so the OK result path in onActivityResult continues to the
			// main run.
			isCPUMathTested = true;
			int CPUMathPressure = SharePreferenceUtil.getConfigINTValues(this,
					"cpu_pressure");
			Intent cpuMathIntent = new Intent();
			cpuMathIntent.putExtra(CPUMathActivity.CPU_MATH_PERIOD, CPUMathPeriod);
			cpuMathIntent.putExtra(CPUMathActivity.CPU_MATH_PRESSURE, CPUMathPressure);
			cpuMathIntent.setClass(this, CPUMathActivity.class);
			Log.i("RunInTool", "isCPUMathTested!!! period = " + CPUMathPeriod
					+ ", " + "pressure = " + CPUMathPressure);
			// The request code is matched in onActivityResult to continue after CPU math.
			startActivityForResult(cpuMathIntent, CPUMATH_FINISH_MESSAGE);
			return;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clears the field only for the current dialog, so dismissing an older dialog cannot drop
		// the reference to a newer one.
		if (dialog == mOkDialog) {
			mOkDialog = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("Fly","onPause()------------------------");

		// If charging resumed while the activity was in the foreground, the open dialog is closed
		// and the buttons shown when it pauses.
		if (mOkDialog != null && isCharging()) {
			Log.e("Fly","mOkDialog.dismiss()------");
			mOkDialog.dismiss();
			mLayout.setVisibility(View.VISIBLE);
		}
	}
}
