/*
 * Shows and edits which run-in test items are on or off and sends the choice back to the caller as
 * a result. onCreate picks a layout from a stored resolution value, looks up the views and starts
 * a background thread that parses the config. When parsing ends, mHandler runs initConfig on the
 * main thread: it builds name-to-id, name-to-label and charger maps, makes one ComponentInfo per
 * item, and binds them to a grid of toggle buttons. Each toggle moves its item's name and view id
 * between the enabled and disabled lists. The back key or back button packs those lists, the
 * entered numbers, the charger values for the checked radio button and the camera switch into a
 * result intent and finishes.
 */
package com.tools.runin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tools.runin.model.info.ComponentInfo;
import com.tools.runin.util.RunInConfig;
import com.tools.runin.util.RuningLog;
import com.tools.runin.util.SharePreferenceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity extends Activity implements View.OnClickListener , CompoundButton.OnCheckedChangeListener {
	/**
	 * Set from mRunInConfig in initConfig and null before it runs; onCheckedChanged then adds and
	 * removes names in enableTestItems and disableTestItems in place.
	 */
	private List<String> TestsPeriod;
	private List<String> enableTestItems;
	private List<String> disableTestItems;
	/**
	 * chargerTimeMap holds the charger time value and chargerThresholdMap the charger threshold,
	 * both keyed by radio button id.
	 */
	private Map<Integer,Integer> chargerTimeMap = new HashMap<Integer,Integer>();
	/**
	 * Both maps are filled only in initConfig and are keyed by R.id.first to R.id.fourth. A lookup
	 * with any other checked id, or before parsing ends, gives null.
	 */
	private Map<Integer,Integer> chargerThresholdMap = new HashMap<Integer,Integer>();
	/**
	 * View ids of enabled items, in the order they were added; this list goes out in the result.
	 * mDisableItemId mirrors it for disabled items.
	 */
	private List<Integer> mEnableItemId = new ArrayList<Integer>();
	private ArrayList<Integer> mDisableItemId = new ArrayList<Integer>();
	private ImageView mBackButton;
	private EditText mTimeText;
	private EditText mCountText;
	private RadioGroup mRadioGroup;
	private RadioGroup mCameraSensorRadioGroup;
	private GridView mGridView;
	private TextView mCountTextView;
	private ComponentArrayAdapter mComponentArrayAdapter;
	/**
	 * All three maps are keyed by the item names the config gives. A name missing here gets a null
	 * id or label.
	 */
	private Map<String,Integer> idMap = new HashMap<String,Integer>();
	private Map<String,String> textOnMap = new HashMap<String,String>();
	private Map<String,String> textOffMap = new HashMap<String,String>();
	private List<ComponentInfo> mComponentList = new ArrayList<ComponentInfo>();
	private boolean m_isSupport =false;
	private RunInConfig mRunInConfig ;
	/**
	 * Intent and preference keys. onBackPressed spells the charger keys as literals equal to
	 * CHARGER_SETTING_VALUES and CHARGER_THRESHOLD_VALUES.
	 */
	public static final String MINUTE_SETTING_VALUES = "minute_values" ;
	public static final String TIME_SETTING_VALUES = "time_values" ;
	public static final String CHARGER_SETTING_VALUES = "charger_time_values" ;
	public static final String TEST_ITEMS_PERIOD = "test_items_period" ;
	public static final String ENABLE_TEST_ITEMS  = "enable_test_items" ;
	public static final String ENABLE_TEST_ITEMS_ID = "enable_test_items_id" ;
	public static final String DIRECT_RUNIN = "direct_runin" ;
	public static final String SUSPEND_TEST_PERIOD = "suspend_test_period";
	public static final String CHARGER_THRESHOLD_VALUES = "charger_threshold_values" ;
	public static final String CAMERA_SENSOR_SWITCH_OPEN ="camera_sensor_open" ;
	/**
	 * The what-code the parse thread posts to mHandler once parseData returns.
	 */
	public static final int PARSE_FINISH_MESSAGE = 101 ;
	/**
	 * Default shared preferences, set in initConfig and read by getChargerSetting.
	 */
	SharedPreferences mPrefs;
    
	/**
	 * Created on the main thread, so its messages run there; initConfig touches views and must not
	 * run on the parse thread. A parse that finishes after onDestroy, which drops the maps, is
	 * not applied.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PARSE_FINISH_MESSAGE :
				if (!isDestroyed()) {
					initConfig() ;
				}
			  break ;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_isSupport = true ;
		if (!m_isSupport) {
			Toast.makeText(getBaseContext(),
					"The Device isn't supported!!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// A stored "resolution_value" of exactly "180x288" selects the small layout; any other
		// value selects the default one.
		if (SharePreferenceUtil.getConfigValues(this,"resolution_value").equals("180x288")) {
			setContentView(R.layout.runin_setting_180x288);
		} else {
			setContentView(R.layout.runin_setting);
		}
		// initView must come first, so the views exist by the time the parse result reaches
		// initConfig.
		initView() ;
		onParseConfig() ;
	}
	private void onParseConfig() {
		
		// The config object is made on the main thread, but parseData runs on the new thread. The
		// zero-delay message then moves the follow-up work back to the main thread through
		// mHandler.
		mRunInConfig = new RunInConfig(SettingActivity.this) ;
		Thread thread = new Thread() {
			public void run() {
				
				mRunInConfig.parseData() ;
				mHandler.sendEmptyMessageDelayed(PARSE_FINISH_MESSAGE, 0);
			}
		};
		thread.start();
	}
	@Override
	public void onBackPressed() {
		// These lists stay null until initConfig has run. The casts need them to be ArrayList
		// instances, or a ClassCastException is thrown.
		Intent intent = new Intent();
		intent.putStringArrayListExtra(TEST_ITEMS_PERIOD, (ArrayList<String>) TestsPeriod);
		intent.putStringArrayListExtra(ENABLE_TEST_ITEMS, (ArrayList<String>) enableTestItems);
		intent.putIntegerArrayListExtra(ENABLE_TEST_ITEMS_ID, (ArrayList<Integer>) mEnableItemId);
		// Empty fields are first filled with their defaults, 60 minutes and the default count
		// string, so the reads below always see text.
		if (mTimeText.length() == 0) {
			mTimeText.setText("60");
		}
		if (mCountText.length() == 0) {
			mCountText.setText(getString(R.string.default_number_values_10));
		}
		// The saved count is what initComponentAdapterArray puts back into the count field the
		// next time reboot is enabled.
		SharePreferenceUtil.saveConfigValues(this, "reboot_count", mCountText.getText().toString());
		// This key equals MINUTE_SETTING_VALUES; the time goes out as an int.
		intent.putExtra("minute_values", Integer.parseInt(mTimeText.getText().toString()));
		Log.i("Fly", chargerTimeMap.get(mRadioGroup.getCheckedRadioButtonId()) + "onBackPressed");
		Log.i("Fly", chargerThresholdMap.get(mRadioGroup.getCheckedRadioButtonId()) + "onBackPressed");
		// For example, with R.id.second checked, the time sent is getChargerSetting(1) and the
		// threshold sent is 70.
		intent.putExtra("charger_time_values", chargerTimeMap.get(mRadioGroup.getCheckedRadioButtonId()));
		intent.putExtra("charger_threshold_values", chargerThresholdMap.get(mRadioGroup.getCheckedRadioButtonId()));
		// If the current layout has no radio_group_2, mCameraSensorRadioGroup is null and the call
		// throws; the camera extra is then left out, but the result is still sent.
		try {
			// Only R.id.no sends false; any other checked id, including none at all, sends true.
			if (mCameraSensorRadioGroup.getCheckedRadioButtonId() == R.id.no) {
				     Log.i("Fly", "CAMERA_SNESOR_SWITCH_OPEN NO");
					 intent.putExtra(CAMERA_SENSOR_SWITCH_OPEN, false);
					}
			 else {
				     Log.i("Fly", "CAMERA_SNESOR_SWITCH_OPEN YES");
					 intent.putExtra(CAMERA_SENSOR_SWITCH_OPEN, true);
			 }
		} catch (Exception e) {
			Toast.makeText(this, "Camera device's not support",Toast.LENGTH_SHORT).show();
		}
		// The result must be set before finish for the caller to receive this intent.
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Reads the first line of /proc/board_id and reports support only if its first three
	 * characters appear in support_devices_array. For example, a line "abc9" is checked as "abc".
	 * A path that is not a regular file, a line shorter than three characters, or any exception
	 * while reading gives false.
	 */
	private boolean onDeviceCheck() {
		boolean bIsDeviceSupport = false;
		BufferedReader reader = null;
		File boardIdFile = new File("/proc/board_id");

		try {
			if (!boardIdFile.isFile()) {
				return bIsDeviceSupport;
			}
			reader = new BufferedReader(new FileReader(boardIdFile
					.getPath()));

			String boardId = reader.readLine();
			if (boardId != null && boardId.length() >= 3) {
				String[] strings = getResources().getStringArray(
						R.array.support_devices_array);
				List<String> deviceModeList = Arrays.asList(strings);

				if (deviceModeList.contains(boardId.substring(0, 3))) {
					bIsDeviceSupport = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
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
	 * Only finds the views and wires the back button. The grid, the count field and the charger
	 * maps are filled later by initConfig.
	 */
	private void initView() {
		mCameraSensorRadioGroup = (RadioGroup) findViewById(R.id.radio_group_2);
		mTimeText = (EditText) findViewById(R.id.setting_hours_input);
		mCountText = (EditText) findViewById(R.id.setting_count_input);
		mCountTextView = (TextView) findViewById(R.id.textView3);
		mGridView = (GridView)findViewById(R.id.component_gridview);
		// Looked up here, since the back key may come before the config is parsed.
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
		mBackButton = (ImageView)findViewById(R.id.back);
		mBackButton.setOnClickListener(this);
	}

	/**
	 * Order matters here. The lists are read first because initComponentAdapterArray walks them,
	 * and every map is built before it looks items up by name. The adapter is set last, so the
	 * grid sees the full list. Nothing is cleared beforehand, so a second call would append
	 * duplicate items and ids.
	 */
	private void initConfig() {
		
		enableTestItems = mRunInConfig.getEnableItems() ;
		disableTestItems = mRunInConfig.getDisableItems() ;
		TestsPeriod = mRunInConfig.getItemsPeriod() ;
		
		// mPrefs must be set before constructBatteryMap, because its getChargerSetting calls read
		// from it.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		constructIdMap();
		constructTextOnMap();
		constructTextOffMap();
		constructBatteryMap();
		constructChargeMap();
		initComponentAdapterArray();
		mComponentArrayAdapter = new ComponentArrayAdapter();
		mGridView.setAdapter(mComponentArrayAdapter);
		
	}
	/**
	 * Threshold per radio button: first 65, second 70, third 73, fourth 80.
	 */
	private void constructChargeMap() {
		chargerThresholdMap.put(R.id.first,65);
		chargerThresholdMap.put(R.id.second,70);
		chargerThresholdMap.put(R.id.third,73);
		chargerThresholdMap.put(R.id.fourth,80);
	}
	/**
	 * The radio order and the flag order differ: first reads flag 2, second reads flag 1, third 3,
	 * fourth 4. With nothing stored, every button maps to 3.
	 */
	private void constructBatteryMap() {
		chargerTimeMap.put(R.id.first,getChargerSetting(2));
		chargerTimeMap.put(R.id.second,getChargerSetting(1));
		chargerTimeMap.put(R.id.third,getChargerSetting(3));
		chargerTimeMap.put(R.id.fourth,getChargerSetting(4));
	}
	/**
	 * Keys must match the config names and idMap exactly, including case and spaces; an item with
	 * no entry gets a null on-label.
	 */
	private void constructTextOnMap() {
		textOnMap.put("Buzzer", getString(R.string.buzzer_text_on));
		textOnMap.put("Brightness", getString(R.string.brightness_text_on));
		textOnMap.put("PixelTest", getString(R.string.pixeltest_text_on));
		textOnMap.put("HandsetMicrophone", getString(R.string.handsetmicrophone_text_on));
		textOnMap.put("TP", getString(R.string.tp_test_text_on));
		textOnMap.put("cpumath", getString(R.string.cpumath_on));
		textOnMap.put("RF", getString(R.string.rf_test_text_on));
		textOnMap.put("RFA09", getString(R.string.rfa09_test_text_on));
		textOnMap.put("RF_max_power", getString(R.string.rfmaxpower_test_text_on));
		textOnMap.put("Front camera", getString(R.string.camera_test_text_on));
		textOnMap.put("Video", getString(R.string.video_test_text_on));
		textOnMap.put("Gyroscope", getString(R.string.gyroscope_test_text_on));
		textOnMap.put("Bluetooth", getString(R.string.bt_test_text_on));
		textOnMap.put("GPS", getString(R.string.gps_test_text_on));
		textOnMap.put("CPU/GPU", getString(R.string.cpu_text_on));
		textOnMap.put("Memory-DDR", getString(R.string.memoryddr_test_text_on));
		textOnMap.put("Memory-eMMC", getString(R.string.memoryemmc_test_text_on));
		textOnMap.put("Accelerometer", getString(R.string.acce_test_text_on));
		textOnMap.put("E-compass", getString(R.string.compass_test_text_on));
		textOnMap.put("Temperature sensor", getString(R.string.temp_test_text_on));
        textOnMap.put("Graphic_3D", getString(R.string.graphic_3d_test_text_on));
        textOnMap.put("RTC", getString(R.string.rtc_test_text_on));
        textOnMap.put("Battery/Gas gauge", getString(R.string.battery_test_text_on));
        textOnMap.put("SIM card", getString(R.string.sim_test_text_on));
        textOnMap.put("Audio", getString(R.string.audio_test_text_on));
        textOnMap.put("Keypad", getString(R.string.keypad_test_text_on));
        textOnMap.put("Light sensor", getString(R.string.light_test_text_on));
        textOnMap.put("Cap sensor(proximity)", getString(R.string.cap_test_text_on));
        textOnMap.put("Charging", getString(R.string.charger_test_text_on));
        textOnMap.put("WIFI", getString(R.string.wifi_test_text_on));
        textOnMap.put("Lte", getString(R.string.lte_test_text_on));
        textOnMap.put("Current Sensor", getString(R.string.current_test_text_on));
        textOnMap.put("general_cpu_info", getString(R.string.general_cpu_test_text_on));
        textOnMap.put("reboot", getString(R.string.reboot_on));
        textOnMap.put("vibrator", getString(R.string.vibrator_test_text_on));
        textOnMap.put("suspend_resume", getString(R.string.suspend_resume_on));
        textOnMap.put("FM", getString(R.string.fm_on));
	}

	/**
	 * Same keys as textOnMap; these are the labels a toggle shows while it is unchecked.
	 */
	private void constructTextOffMap() {
		textOffMap.put("Buzzer", getString(R.string.buzzer_text_off));
		textOffMap.put("Brightness", getString(R.string.brightness_text_off));
		textOffMap.put("PixelTest", getString(R.string.pixeltest_text_off));
		textOffMap.put("HandsetMicrophone", getString(R.string.handsetmicrophone_text_off));
		textOffMap.put("TP", getString(R.string.tp_test_text_off));
		textOffMap.put("cpumath", getString(R.string.cpumath_off));
		textOffMap.put("RF", getString(R.string.rf_test_text_off));
		textOffMap.put("RFA09", getString(R.string.rfa09_test_text_off));
		textOffMap.put("RF_max_power", getString(R.string.rfmaxpower_test_text_off));
		textOffMap.put("Front camera", getString(R.string.camera_test_text_off));
		textOffMap.put("Video", getString(R.string.video_test_text_off));
		textOffMap.put("Gyroscope", getString(R.string.gyroscope_test_text_off));
		textOffMap.put("Bluetooth", getString(R.string.bt_test_text_off));
		textOffMap.put("GPS", getString(R.string.gps_test_text_off));
		textOffMap.put("CPU/GPU", getString(R.string.cpu_text_off));
		textOffMap.put("Memory-DDR", getString(R.string.memoryddr_test_text_off));
		textOffMap.put("Memory-eMMC", getString(R.string.memoryemmc_test_text_off));
		textOffMap.put("Accelerometer", getString(R.string.acce_test_text_off));
		textOffMap.put("E-compass", getString(R.string.compass_test_text_off));
		textOffMap.put("Temperature sensor", getString(R.string.temp_test_text_off));
		textOffMap.put("Graphic_3D", getString(R.string.graphic_3d_test_text_off));
		textOffMap.put("RTC", getString(R.string.rtc_test_text_off));
		textOffMap.put("Battery/Gas gauge", getString(R.string.battery_test_text_off));
		textOffMap.put("SIM card", getString(R.string.sim_test_text_off));
		textOffMap.put("Audio", getString(R.string.audio_test_text_off));
		textOffMap.put("Keypad", getString(R.string.keypad_test_text_off));
		textOffMap.put("Light sensor", getString(R.string.light_test_text_off));
		textOffMap.put("Cap sensor(proximity)", getString(R.string.cap_test_text_off));
		textOffMap.put("Charging", getString(R.string.charger_test_text_off));
		textOffMap.put("WIFI", getString(R.string.wifi_test_text_off));
		textOffMap.put("Lte", getString(R.string.lte_test_text_off));
		textOffMap.put("Current Sensor", getString(R.string.current_test_text_off));
		textOffMap.put("general_cpu_info", getString(R.string.general_cpu_test_text_off));
		textOffMap.put("reboot", getString(R.string.reboot_off));
		textOffMap.put("vibrator", getString(R.string.vibrator_test_text_off));
		textOffMap.put("suspend_resume", getString(R.string.suspend_resume_off));
		textOffMap.put("FM", getString(R.string.fm_off));
	}
	
	/**
	 * The lists and maps are cleared and set to null. mHandler checks isDestroyed, so a late parse
	 * result does not run initConfig on these nulls. The null checks keep a repeated call
	 * harmless.
	 */
	@Override
	protected void onDestroy() {
		if (chargerTimeMap != null) {
			chargerTimeMap.clear();
			chargerTimeMap = null;
		}
		if (chargerThresholdMap != null) {
			chargerThresholdMap.clear();
			chargerThresholdMap = null;
		}
		if (enableTestItems != null) {
			enableTestItems.clear();
			enableTestItems = null;
		}
		if (disableTestItems != null) {
			disableTestItems.clear();
			disableTestItems = null;
		}
		if (mEnableItemId != null) {
			mEnableItemId.clear();
			mEnableItemId = null;
		}
		if (mDisableItemId != null) {
			mDisableItemId.clear();
			mDisableItemId = null;
		}
		if (mComponentList != null) {
			mComponentList.clear();
			mComponentList = null;
		}
		if (idMap != null) {
			idMap.clear();
			idMap = null;
		}
		if (textOnMap != null) {
			textOnMap.clear();
			textOnMap = null;
		}
		if (textOffMap != null) {
			textOffMap.clear();
			textOffMap = null;
		}
		super.onDestroy();
	}
	/**
	 * These ids become the toggle button ids through setComponentId and getView. onCheckedChanged
	 * records buttonView.getId(), so the ids in mEnableItemId and mDisableItemId all come from
	 * this map.
	 */
	private void constructIdMap() {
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
		Log.i("Fly", "Const.GRAPHIC_3D_COMPONENT_MESSAGE,=Graphic_3D");
		Log.i("Fly", "R.id.graphic_3D,=" + R.id.graphic_3D);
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
		idMap.put("vibrator", R.id.vibrator);
		idMap.put("suspend_resume", R.id.suspend_resume);
		idMap.put("FM", R.id.FM);
	
	}

	/**
	 * Enabled items are added first, then disabled ones, so the grid lists enabled items in config
	 * order ahead of the rest. The count field and its label show only when "reboot" is among the
	 * enabled items; otherwise their visibility is left as the layout sets it.
	 */
	@SuppressWarnings("unchecked")
	private void initComponentAdapterArray() {
		for (int i=0;i<enableTestItems.size();i++) {
			String itemName = enableTestItems.get(i);
			mEnableItemId.add(idMap.get(itemName));
			ComponentInfo component = new ComponentInfo();
			component.setComponentName(itemName);
			component.setStatus(true);
			Log.i("Fly", "itemName=" + itemName);
			Log.i("Fly", "graphic_3d=" + R.id.graphic_3D);
			Log.i("Fly", "idMap.get(itemName)=" + idMap.get(itemName));
			component.setComponentId(idMap.get(itemName));
			component.setToggleButtonOnText(textOnMap.get(itemName));
			component.setToggleButtonOffText(textOffMap.get(itemName));
			// an enabled reboot test shows the reboot count input
			if (itemName.equals("reboot")) {
				String strRebootValue = SharePreferenceUtil.getConfigValues(getBaseContext(), "reboot_count");
				mCountTextView.setVisibility(View.VISIBLE);
				mCountText.setVisibility(View.VISIBLE);
				mCountText.setText(strRebootValue);
			}
			mComponentList.add(component);
		}
		for (int i=0;i<disableTestItems.size();i++) {
			String itemName = disableTestItems.get(i);
			mDisableItemId.add(idMap.get(itemName));
			ComponentInfo component = new ComponentInfo();
			component.setComponentName(itemName);
			component.setStatus(false);
			component.setComponentId(idMap.get(itemName));
			component.setToggleButtonOnText(textOnMap.get(itemName));
			component.setToggleButtonOffText(textOffMap.get(itemName));
			mComponentList.add(component);
		}
	}

	/**
	 * Reads the stored value for one radio flag; getChargerSetting(2) reads key
	 * "runinsetting_BatteryCharger_BatteryCapicity2" and gives 3 when that key is absent.
	 */
	private int getChargerSetting(int radioButtonFlag) {

		int i = 1;
		try {
			i = mPrefs
					.getInt("runinsetting_BatteryCharger_BatteryCapicity"
							+ Integer.toString(radioButtonFlag), 3);
		} catch (NumberFormatException e) {
		}
		return i;
	}

	/**
	 * Only mBackButton has this listener, set in initView.
	 */
	@Override
	public void onClick(View v) {

		RuningLog.Logv("onCick -----------------------");
		// The back button returns the same result as the back key.
		onBackPressed();
	}

	/**
	 * The button's tag is the item name and its id comes from idMap, both set in getView. Because
	 * compoundButtonId is an Integer, remove drops the first equal id rather than treating it as
	 * an index. For example, turning GPS off then on again removes it from the enabled lists and
	 * appends it at their end, so its order in the result changes.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Integer compoundButtonId = buttonView.getId();
		// The item's status is what getView binds its toggle from when the grid scrolls.
		for (ComponentInfo component : mComponentList) {
			if (component.getComponentName().equals(buttonView.getTag())) {
				component.setStatus(isChecked);
			}
		}
		if (isChecked) {
			enableTestItems.add((String) buttonView.getTag());
			mEnableItemId.add(compoundButtonId);
			disableTestItems.remove((String) buttonView.getTag());
			mDisableItemId.remove(compoundButtonId);
		} else {
			disableTestItems.add((String) buttonView.getTag());
			mDisableItemId.add(compoundButtonId);
			enableTestItems.remove((String) buttonView.getTag());
			mEnableItemId.remove(compoundButtonId);
		}
	}
	
	/**
	 * Reads mComponentList directly, which initConfig fills before it creates this adapter.
	 * Toggles change item status in place and add or remove no items, so the count stays fixed.
	 */
	private class ComponentArrayAdapter extends BaseAdapter {
		public ComponentArrayAdapter() {
		}

		@Override
		public int getCount() {
			return mComponentList.size();
		}

		@Override
		public Object getItem(int position) {
			return mComponentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ToggleButton toggleButton;
			ComponentInfo componentInfo = mComponentList.get(position);
			if (convertView == null) {
				toggleButton = new ToggleButton(SettingActivity.this);
				toggleButton.setLayoutParams(new AbsListView.LayoutParams(460,150));//size in px
			} else {
				toggleButton = (ToggleButton)convertView;
			}
			// A recycled button still has this activity as its listener: it is taken off before
			// setChecked, so that binding an item's status is not taken for a toggle.
			toggleButton.setOnCheckedChangeListener(null);
			toggleButton.setTag(componentInfo.getComponentName());
			toggleButton.setTextOn(componentInfo.getToggleButtonOnText());
			toggleButton.setTextOff(componentInfo.getToggleButtonOffText());
			// This id is what onCheckedChanged adds to or removes from the id lists.
			toggleButton.setId(componentInfo.getComponentId());
			toggleButton.setTextSize(16);
			toggleButton.setChecked(componentInfo.isStatus());
			// The listener is put back only after setChecked, so only a user's toggle reaches
			// onCheckedChanged.
			toggleButton.setOnCheckedChangeListener(SettingActivity.this);
			toggleButton.invalidate();
			return toggleButton;

		}

	}
}
