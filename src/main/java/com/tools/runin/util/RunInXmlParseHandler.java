/*
 * Reads the run-in XML configuration through SAX callbacks and saves what it recognises to shared
 * preferences, partly through one shared editor and mostly through SharePreferenceUtil, while
 * building the test item lists the caller reads afterwards. startElement grows mLocalName, an
 * underscore-joined path of the open element names, and endElement trims it again, so elements
 * without a name attribute become boolean preferences keyed by that path. Direct children of the
 * runinsetting root that carry a name attribute are sorted into enabled, disabled and unsupported
 * lists, plus a list of name and period pairs. Element-specific branches then store paths, limits
 * and flags; two counters and a StringBuilder carry state from one element to the next.
 * endDocument commits the shared editor once the whole document has been read.
 */
package com.tools.runin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tools.runin.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler meant to be passed to a parser for one configuration document; its fields hold parse
 * state (path, counters, CPU path builder), so a new instance is needed for each parse.
 */
public class RunInXmlParseHandler extends DefaultHandler {

	/**
	 * Root element name of the configuration; it also prefixes the project and version preference
	 * keys and marks which elements count as test items.
	 */
	public static final String RUNIN_CONFIG = "config";
	public static final String RUNINSETTING = "runinsetting";
	public static final String RUNIN_FIRST = "first";
	/**
	 * Attribute names read from the elements; support, name, enable and period decide how each
	 * element is classified in startElement.
	 */
	private static final String RUNIN_PROJECT = "project";
	private static final String RUNIN_VERSION = "version";
	private static final String SUPPORT = "support";
	private static final String NAME = "name";
	private static final String PATH_NAME = "path";
	private static final String VALUE = "value";
	private static final String ENABLE = "enable";
	private static final String PERIOD="period";

	/**
	 * Compared case-insensitively through equalsIgnoreCase in most branches, so "TRUE" or "True"
	 * also enable an element there; the branches that call enable.equals("true") need the
	 * lower-case form exactly.
	 */
	private static final String TRUE_STRING = "true";
	private static final String FALSE_STRING = "false";
	private int savePathFlag;

	/**
	 * Default shared preferences and one editor on them, opened in the constructor; every
	 * putBoolean and putString in startElement writes through this same editor.
	 */
	SharedPreferences mPrefs;
	SharedPreferences.Editor mPrefsEdit;
	private Context mContext;
	private int mAvaliableType;


	/**
	 * Set to false after the first element whose localName equals its qName, so project and
	 * version are taken from one element only.
	 */
	private boolean mCheckTitleAttr = true;
	/**
	 * True until the first startElement, so the outermost element name is written into mLocalName
	 * without a leading underscore.
	 */
	private boolean mStart = true;

	/**
	 * Underscore-joined path of the currently open elements, used as the preference key, for
	 * example "runinsetting_CPUTest" while a CPUTest child of the root is open.
	 */
	private String mLocalName = "";
	HashMap<String, String> mXmlData = new HashMap();

	/**
	 * Number of KEY elements whose system property did not match, counted across this handler's
	 * lifetime and saved after each mismatch.
	 */
	int property_error_count = 0;

	/**
	 * Names of test items with support true, split by their enable attribute; disSupportItemList
	 * holds items whose support attribute is not true.
	 */
	private List<String> disableitemList = new ArrayList<String>();  //enable=false
	private List<String> enableitemList = new ArrayList<String>();   //enable=true
	private List<String> disSupportItemList = new ArrayList<String>();

	/**
	 * Flat list of pairs: each test item name is followed by its period string, or "0" when the
	 * period attribute is missing.
	 */
	private List<String> PeriodList=new ArrayList<String>();
	
	private boolean mExternalSdcardAva = false;
	private boolean mInternalSdcardAva = false;
	
	// To check whether have more than one CPU Temp Path
	private int CPUHotSpotCount = 0;
	/**
	 * Slot index for the next TempPath element; the n-th TempPath in the document is saved under
	 * index n, counting from zero.
	 */
	private int TempCount = 0;
	
	// General CPU Info Path
	private String mGeneralCPUInfo = null;
	/**
	 * Created when a CPUTest element starts and filled by the CPU path elements inside it; null
	 * before the first CPUTest.
	 */
	private StringBuilder mCPUInfoSB = null;

	/**
	 * Opens the default shared preferences and their editor up front, because startElement writes
	 * to the editor from the first element on.
	 */
	public RunInXmlParseHandler(Context mContext) {
		super();
		this.mContext = mContext;

		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		mPrefsEdit = mPrefs.edit();
		// Reads the path mode setting through SharePreferenceUtil using the
		// Const.PATH_MODE_SETTING key.
		savePathFlag = SharePreferenceUtil.getSettingProValues(mContext,
				Const.PATH_MODE_SETTING);
	}

	/**
	 * Called once after the last element; the commit flushes whatever the shared editor holds that
	 * has not been committed yet, such as the project and version strings.
	 */
	@Override
	public void endDocument() throws SAXException {
		RuningLog.Logv("endDocument");
		mPrefsEdit.commit();
		mPrefsEdit.clear();
		super.endDocument();
	}

	@Override
	public void startDocument() throws SAXException {
		RuningLog.Logv("startDocument");
		super.startDocument();
	}

	/**
	 * Removes the closing element's name from mLocalName so the path again names the parent
	 * element, which keeps the keys of later siblings correct.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		RuningLog.Logv("endElement:uri=" + uri + "@@localName=" + localName
				+ "@@qName=" + qName);
		// Example: with mLocalName "runinsetting_CPUTest" and CPUTest closing, dropLength is 20 -
		// (7 + 1) = 12, which keeps "runinsetting". Only the root name has no underscore in front
		// of it, so its length is subtracted without the extra one.
		int dropLength = 0;
		if (RUNINSETTING.equals(localName)) {
			dropLength = mLocalName.length() - localName.length();
		} else {
			dropLength = mLocalName.length() - (localName.length() + 1);
		}

		// When the root runinsetting closes, dropLength is 12 - 12 = 0, so this branch is skipped,
		// the else branch logs, and mLocalName keeps the root name.
		if (dropLength > 0) {
			mLocalName = mLocalName.substring(0, dropLength);
		} else {
			RuningLog.Logv("endElement:XML error" + uri + "@@localName="
					+ localName + "@@qName=" + qName);
		}
		
		// The end of CPUTest Element, we will save all CPU's path to preference
		if (localName.equals("CPUTest") && mCPUInfoSB != null) {
			// Joins every CPU path collected since CPUTest started into one semicolon-separated
			// string and saves it as the general CPU path value.
			mGeneralCPUInfo = mCPUInfoSB.toString();
			SharePreferenceUtil.saveGeneralCpuPathValues(mContext, mGeneralCPUInfo);
		}
		
		super.endElement(uri, localName, qName);
	}

	/**
	 * Runs for each opening tag: records the project header once, extends the key path, classifies
	 * the element as a setting or a test item, then checks the element name against each handler
	 * branch below. Every branch is a separate if, so only the matching branch does anything.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// localName equals qName only when the tag has no namespace prefix; project and version
		// are read from the first such element, normally the root, and stored as
		// "runinsetting_project" and "runinsetting_version".
		if (mCheckTitleAttr && localName.equals(qName)) {
			
			mCheckTitleAttr = false;
			mPrefsEdit.putString(RUNINSETTING + "_" + RUNIN_PROJECT,
					attributes.getValue(RUNIN_PROJECT));
			mPrefsEdit.putString(RUNINSETTING + "_" + RUNIN_VERSION,
					attributes.getValue(RUNIN_VERSION));
		}

		// The test item check is made on mLocalName before this element is appended, so it is true
		// only for elements directly inside the root runinsetting element.
		StringBuilder str = new StringBuilder(mLocalName);
		boolean isTestingItem = false;
		if (RUNINSETTING.equals(mLocalName)) {
			isTestingItem = true;

		}
		// Example: the root gives "runinsetting"; a child named Audio then gives
		// "runinsetting_Audio".
		if (!mStart) {
			str.append("_");
		} else {
			mStart = false;
		}
		str.append(localName);
		mLocalName = str.toString();
		RuningLog.Logv("startElement:uri=" + uri + "@@localName=" + localName
				+ "@@qName=" + qName);

		// Elements are split first on support="true", then on whether they carry a name attribute;
		// elements without a name become boolean preferences under the path key in both halves.
		if (TRUE_STRING.equalsIgnoreCase(attributes.getValue(SUPPORT))) {

			String testName = attributes.getValue(NAME);
			// No name attribute: the element is a switch, stored as true only when enable is
			// "true" in any case, false otherwise, including when enable is absent.
			if (testName == null) {
				if (TRUE_STRING.equalsIgnoreCase(attributes.getValue(ENABLE))) {
					mPrefsEdit.putBoolean(str.toString(), true).commit();
				} else {
					mPrefsEdit.putBoolean(str.toString(), false).commit();
				}
			} else {

				// A test item with support true goes to the enabled or disabled list and also adds
				// a name and period pair; a named element deeper in the tree instead stores its
				// name string under the path key.
				if (isTestingItem) {
					// "RF_max_power" replaces every other test item
					if(testName.equals("RF_max_power")){
						// Items parsed before this one are dropped from every list so it is left
						// alone, though items that come after it are still added by the branches
						// below.
						disableitemList.clear();
						enableitemList.clear();
						enableitemList.add(testName);
						PeriodList.clear();
						PeriodList.add(testName);
						try{
							// When the period attribute is absent getValue returns null and this
							// call throws, so the catch adds "0"; the pair is always completed
							// either way. Example: period="30" adds the name then "30".
							if(!attributes.getValue(PERIOD).equals(null)){
								PeriodList.add(attributes.getValue(PERIOD));
							}
						}
						catch(Exception e){
						PeriodList.add("0");
					    }
						// Leaves startElement early, so none of the element-specific branches
						// below and no super.startElement call run for this element.
						return;
					}
					// Example: name="Camera" enable="true" period="60" puts Camera in
					// enableitemList and appends Camera, 60 to PeriodList.
					if (TRUE_STRING
							.equalsIgnoreCase(attributes.getValue(ENABLE))) {
						enableitemList.add(testName);
						PeriodList.add(testName);
						try{
							if(!attributes.getValue(PERIOD).equals(null)){
								PeriodList.add(attributes.getValue(PERIOD));
							}
						}
						catch(Exception e){
						PeriodList.add("0");
					    }
					} else {
						disableitemList.add(testName);
						PeriodList.add(testName);
						try{
							if(!attributes.getValue(PERIOD).equals(null)){
								PeriodList.add(attributes.getValue(PERIOD));
							}
						}
						catch(Exception e){
						PeriodList.add("0");
					    }
					}
				} else {
					// Named but nested elements store their name attribute as a string under the
					// path key, for example a child of CPUTest saves its name under
					// "runinsetting_CPUTest_<element>".
					mPrefsEdit.putString(str.toString(), testName).commit();
				}
			}
		} else {
			// Unsupported elements: switches are still stored as booleans, while named test items
			// are only recorded in disSupportItemList and get no period pair.
			String testName = attributes.getValue(NAME);
			if (testName == null) 
			{
				if (TRUE_STRING.equalsIgnoreCase(attributes.getValue(ENABLE))) {
					mPrefsEdit.putBoolean(str.toString(), true).commit();
				}
				else {
					mPrefsEdit.putBoolean(str.toString(), false).commit();
					// A disabled unsupported element whose path key contains BatteryCapicity also
					// stores its TimeOut attribute as an int under the same key, replacing the
					// boolean written just before it.
					if(str.toString().contains("BatteryCapicity"))
					{
						mPrefsEdit.putInt(str.toString().trim(), Integer.parseInt(attributes.getValue("TimeOut"))).commit();					
					}
				}
			} else {
				if (isTestingItem) 
				{
					// Only direct children of the root are listed; unsupported named elements
					// deeper in the tree are not saved anywhere.
					disSupportItemList.add(testName);
				}
			}
		}
		
		// From here on each branch matches one element name, whatever its support value, and runs
		// in addition to the classification above.
		if (localName.equals("FrontMainCameraTest")) {
			String mainCamera = attributes.getValue(ENABLE);
			if ((mainCamera != null)&&(TRUE_STRING.equalsIgnoreCase(mainCamera))) 
			{
				SharePreferenceUtil.saveForntMainCameraTest(mContext, true);
			}
			else
			{
				SharePreferenceUtil.saveForntMainCameraTest(mContext, false);
			}
		}
		
			// The camera orientation defaults to 90; a missing or non-numeric name attribute keeps
			// 90, and either way a value is always saved.
			if (localName.equals("Orientation")) {
				String Otn = attributes.getValue(NAME);
				int OrienValue = 90;
				if (Otn != null) {
					try{
						// parseInt only assigns on success, so "abc" logs an error and 90 is
						// saved, while "270" saves 270.
						OrienValue = Integer.parseInt(Otn);
					}catch(Exception e){
						Log.e("Pitro", "OrientationValue error " + Otn);
					}
					SharePreferenceUtil.saveConfigINTValues(mContext,
							"Camera_Orientation", OrienValue);
				}else{
					SharePreferenceUtil.saveConfigINTValues(mContext,
							"Camera_Orientation", OrienValue);
				}
			}

			// Sets the static update rate read by MainActivity, default 1; a missing or unparsable
			// value attribute leaves it at 1.
			if (localName.equals("SensorDelay")) {
				String rateDelay = attributes.getValue(VALUE);
				int SensorDelayValue = 1;
				if (rateDelay != null) {
					try{
						SensorDelayValue = Integer.parseInt(rateDelay);
					}catch(Exception e){
						Log.e("Pitro", "Sensor Delay timme error " + rateDelay);
					}
					MainActivity.int_SensorUpdateRate = SensorDelayValue;
				}else{
					MainActivity.int_SensorUpdateRate = SensorDelayValue;
				}
			}
			
			
			// Each of the charging path branches saves only a non-blank name attribute; a blank or
			// missing one leaves any earlier saved value unchanged.
			if (localName.equals("ChargingJudgePath")) {
				Log.i("RunInCharge", "ChargingJudgePath write");
				String chargingJudgePath = attributes.getValue(NAME);
				if (chargingJudgePath != null && !chargingJudgePath.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"path_charging", chargingJudgePath);

				}
			}
			
			if (localName.equals("ChargingState1")) {
				Log.i("RunInCharge", "ChargingState1 write");
				String statePath = attributes.getValue(NAME);
				if (statePath != null && !statePath.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"charging_status1", statePath);

				}
			}
			
			if (localName.equals("ChargingState2")) {
				Log.i("RunInCharge", "ChargingState2 write");
				String statePath = attributes.getValue(NAME);
				if (statePath != null && !statePath.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"charging_status2", statePath);

				}
			}
			
			// Enabled with a blank path saves nothing, while any enable value other than "true"
			// clears the video path to an empty string.
			if (localName.equals("VideoPath")) {
				String enable = attributes.getValue(ENABLE);
				if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))) {
					String VideoPath = attributes.getValue("path");
					if (VideoPath != null && !VideoPath.trim().equals("")) {
						SharePreferenceUtil.saveVideoPathValues(mContext,
								VideoPath);
					}
				} else {
					SharePreferenceUtil.saveVideoPathValues(mContext, "");
				}

			}
			
			// Same pattern as the video path: enabled and non-blank saves the path, disabled saves
			// an empty string under cpu_stats_path.
			if (localName.equals("CPUStatsPath")) {
				String enable = attributes.getValue(ENABLE);
				if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))){
					String cpuStatsPath = attributes.getValue("path");
					if (cpuStatsPath != null && !cpuStatsPath.trim().equals("")) {
						SharePreferenceUtil.saveConfigTestPathValues(mContext,
								"cpu_stats_path", cpuStatsPath);

					}
				} else {
					SharePreferenceUtil.saveConfigTestPathValues(mContext,
							"cpu_stats_path", "");
				}
			}
			
			// Defaults to 350, which is also kept when the value attribute does not parse; a value
			// is saved in every case.
			if (localName.equals("UsagePeriod")){
				String u_period = attributes.getValue(VALUE);
				int int_UsagePeriod = 350;
				if (u_period != null) {
					try {
						int_UsagePeriod = Integer.parseInt(u_period);
					} catch (Exception e) {
					}
				    SharePreferenceUtil.saveConfigINTValues(mContext, "cpu_usage_period", int_UsagePeriod);
				}
				else {
                    SharePreferenceUtil.saveConfigINTValues(mContext, "cpu_usage_period", int_UsagePeriod);
                }
				
			}
			
			// Nothing is saved when the element is disabled; when enabled, a missing or
			// non-numeric value throws in parseInt and 1 is saved instead.
			if (localName.equals("GPUPressure")){
				String enable = attributes.getValue(ENABLE);
				if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))) {
					try {
						int int_GPUPressure = Integer.parseInt(attributes
								.getValue(VALUE));
						SharePreferenceUtil.saveConfigINTValues(mContext,
								"gpu_pressure", int_GPUPressure);
					} catch (Exception e) {
						SharePreferenceUtil.saveConfigINTValues(mContext,
								"gpu_pressure", 1);
					}
				}
			}	
			
			// Same as GPUPressure, with 5 saved when the value cannot be parsed.
			if (localName.equals("CPUPressure")){
				String enable = attributes.getValue(ENABLE);
				if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))) {
					try {
						int int_CPUPressure = Integer.parseInt(attributes
								.getValue(VALUE));
						SharePreferenceUtil.saveConfigINTValues(mContext,
								"cpu_pressure", int_CPUPressure);
					} catch (Exception e) {
						SharePreferenceUtil.saveConfigINTValues(mContext,
								"cpu_pressure", 5);
					}
				}
			}
			
			if (localName.equals("GPUStatsPath")) {
				String enable = attributes.getValue(ENABLE);
				if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))){
					String gpuStatsPath = attributes.getValue("path");
					if (gpuStatsPath != null && !gpuStatsPath.trim().equals("")) {
						SharePreferenceUtil.saveConfigTestPathValues(mContext,
								"gpu_stats_path", gpuStatsPath);

					}
				} else {
					SharePreferenceUtil.saveConfigTestPathValues(mContext,
							"gpu_stats_path", "");
				}

			}
			
			// Saves the name attribute, not a path attribute, as the FM action path, and only when
			// enabled and non-blank.
			if (localName.equals("FMActionPath")) {
				String enable = attributes.getValue(ENABLE);
				if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))){
					String fmPath = attributes.getValue("name");
					if (fmPath != null && !fmPath.trim().equals("")) {
						SharePreferenceUtil.saveConfigValues(mContext,
								"fm_action_path", fmPath);

					}
				}
			}
			
			// The range and CPU load values are stored as strings exactly as written, without
			// parsing, so any number format check is left to whoever reads them.
			if (localName.equals("MinRange")) {
				String minRange = attributes.getValue(VALUE);
				if (minRange != null && !minRange.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"min_value", minRange);

				}
			}
			
			if (localName.equals("MaxRange")) {
				String maxRange = attributes.getValue(VALUE);
				if (maxRange != null && !maxRange.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"max_value", maxRange);

				}
			}
			
			if (localName.equals("CPU1")) {
				String cpuLoading = attributes.getValue(VALUE);
				if (cpuLoading != null && !cpuLoading.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"cpu1load_value", cpuLoading);

				}
			}
			
			if (localName.equals("CPU2")) {
				String cpuLoading = attributes.getValue(VALUE);
				if (cpuLoading != null && !cpuLoading.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"cpu2load_value", cpuLoading);

				}
			}
			
			// Any enable value other than "true", including none, saves false for the charging
			// test flag.
			if (localName.equals("ChargingTest")) {

				String chargingTest = attributes.getValue(ENABLE);
				if ((chargingTest != null)&&(TRUE_STRING.equalsIgnoreCase(chargingTest))) {
					SharePreferenceUtil.saveChargingTest(mContext, true);
				}else{
					SharePreferenceUtil.saveChargingTest(mContext, false);
				}
			}
			
			if (localName.equals("ChargingEnable")) {

				String enableValue = attributes.getValue(VALUE);
				if (enableValue != null && !enableValue.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"charging_enable", enableValue);
				}
			}
			
			if (localName.equals("ChargingDisable")) {

				String disableValue = attributes.getValue(VALUE);
				if (disableValue != null && !disableValue.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"charging_disableable", disableValue);
				}
			}
			
			// The maximum temperature is kept as the raw string under temp_value.
			if (localName.equals("TempeMax")) {

				String tempMax = attributes.getValue(VALUE);
				if (tempMax != null && !tempMax.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"temp_value", tempMax);
				}
			}

			// Saves the path and the enable flag independently, so a disabled element still
			// records its path when it has one.
			if (localName.equals("TempStatePath")) {

				String tempStatePath = attributes.getValue(NAME);
				if (tempStatePath != null && !tempStatePath.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"temp_statu_path", tempStatePath);
				}
				
				String enable = attributes.getValue(ENABLE);
				if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))){
					SharePreferenceUtil.saveTempStatus(mContext, true);
				}else{
					SharePreferenceUtil.saveTempStatus(mContext, false);
				}
			}
			
			if (localName.equals("DCPath")) {

				String dcPath = attributes.getValue(NAME);
				if (dcPath != null && !dcPath.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"dc_charging", dcPath);

				}
			}
			
			if (localName.equals("USBPath")) {

				String usbPath = attributes.getValue(NAME);
				if (usbPath != null && !usbPath.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"usb_charging", usbPath);

				}
			}

			// Repeated TempPath elements fill slots 0, 1, 2 and so on; the enable flag, path and
			// value of one element all use the same TempCount slot.
			if (localName.equals("TempPath")) {
				String enable = attributes.getValue(ENABLE);
				if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))){

					SharePreferenceUtil.saveCPUTemp(mContext,
							TempCount, true);
				}else{
					SharePreferenceUtil.saveCPUTemp(mContext,
							TempCount, false);
				}
				String tempPath = attributes.getValue(NAME);
				if (tempPath != null && !tempPath.trim().equals("")) {
					SharePreferenceUtil.saveTempPathValues(mContext, TempCount,
							tempPath);
					
					
				}

				String tempMath = attributes.getValue(VALUE);
				if (tempMath != null && !tempMath.trim().equals("")) {
					SharePreferenceUtil.saveTempMathValues(mContext, TempCount,
							tempMath);
				}

				// Incremented after all three saves, so the next TempPath writes to the next slot
				// even if this one had no path or value.
				TempCount++;
			}
			
			if (localName.equals("BatteryTmpPath")) {

				String tempBatteryPath = attributes.getValue(NAME);
				if (tempBatteryPath != null && !tempBatteryPath.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"battery_Path", tempBatteryPath);

				}
			}
			
			if (localName.equals("ChargingPath")) {

				String chargingPath = attributes.getValue(NAME);
				if (chargingPath != null && !chargingPath.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"charging_path", chargingPath);

				}
			}

			// Repeated hotspot elements are indexed by CPUHotSpotCount into Const.CPU_HOTSOPT_PATH
			// and CPU_HOTSOPT_PATH_VALUE, so the document may hold at most as many CPUHotspotPath
			// elements as those arrays have entries.
			if (localName.equals("CPUHotspotPath")) {
				String enable = attributes.getValue(ENABLE);
				if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))){

					SharePreferenceUtil.saveCPUHotspotPath(mContext,
							CPUHotSpotCount, true);
				}else{
					SharePreferenceUtil.saveCPUHotspotPath(mContext,
							CPUHotSpotCount, false);
				}
				
				String hotspotPath = attributes.getValue(NAME);
				if (hotspotPath != null && !hotspotPath.trim().equals("")) {
					// Example: the second CPUHotspotPath uses index 1 and saves its name under
					// Const.CPU_HOTSOPT_PATH[1].
					SharePreferenceUtil.saveConfigValues(mContext,
							Const.CPU_HOTSOPT_PATH[CPUHotSpotCount], hotspotPath);
				}

				String tempMath = attributes.getValue(VALUE);
				if (tempMath != null && !tempMath.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							Const.CPU_HOTSOPT_PATH_VALUE[CPUHotSpotCount], tempMath);
				}

				CPUHotSpotCount++;
			}
			
			if (localName.equals("BatteryCurrentPath")) {

				String chargingCurrentPath = attributes.getValue(NAME);
				if (chargingCurrentPath != null && !chargingCurrentPath.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"Battry_Current_Charge", chargingCurrentPath);

				}
			}
			
			//Battry_FULL_Charge
			if (localName.equals("BatteryPath")) {

				String fullchargePath = attributes.getValue(NAME);
				if (fullchargePath != null && !fullchargePath.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"Battry_FULL_Charge", fullchargePath);
				}
			}
			
			if (localName.equals("SDCardCurrentPath")) {

				String SDCardCurrentPath = attributes.getValue(NAME);
				Log.i("rebootTest", "SDCardCurrentPath=" + SDCardCurrentPath);
				if (SDCardCurrentPath != null && !SDCardCurrentPath.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"Sdcard_Current_Path", SDCardCurrentPath);
				}
			}

			// When enabled with a non-blank path, saves it as the log path and deletes a non-empty
			// system_tools.log left there; in every other case the log path is saved as an empty
			// string.
			if (localName.equals("InternalStorage")) {
				String enable = attributes.getValue(ENABLE);
				if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))){
					String LogPath = attributes.getValue("path");
					if (LogPath != null && !LogPath.trim().equals("")) {
						SharePreferenceUtil.saveLogPathValues(mContext, LogPath);
						// The file name is appended directly to the path, so the path needs a
						// trailing separator: "/sdcard/" gives "/sdcard/system_tools.log".
						File cacheFile = new File(LogPath + "system_tools.log");
						if (cacheFile.exists() && cacheFile.length() > 0) {
							cacheFile.delete();
						}
					} else {
						SharePreferenceUtil.saveLogPathValues(mContext, "");
					}
				} else {
					SharePreferenceUtil.saveLogPathValues(mContext, "");
				}
			}
				
				// Start of the CPU Information, create a new StringBuilder for its paths
				if (localName.equals("CPUTest")) {
					// A new builder per CPUTest drops paths gathered by any earlier CPUTest
					// element.
					mCPUInfoSB = new StringBuilder();

				}
				
				// Save the CPU Information
				if (localName.equals("CPUMaxFreqPath")) {
					// The CPU path elements append to mCPUInfoSB, so they must sit inside a
					// CPUTest element, which creates it. CPUMaxFreqPath writes the first entry
					// with no separator; each element takes its name when enabled or the matching
					// Const.GENERAL_CPU_INFO_PATH_DEFAULT entry otherwise.
					String enable = attributes.getValue(ENABLE);
					if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))) {
						mCPUInfoSB.append(attributes.getValue("name"));
					} else {
						mCPUInfoSB.append(Const.GENERAL_CPU_INFO_PATH_DEFAULT[0]);
					}
				}
				
				if (localName.equals("CPUMinFreqPath")) {
					String enable = attributes.getValue(ENABLE);
					// Every later CPU path element writes a semicolon before its entry, and
					// entries follow document order. Example: CPUMaxFreqPath enabled with name
					// "/a" and CPUMinFreqPath disabled give "/a;" followed by default entry 1.
					mCPUInfoSB.append(";");
					if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))) {
						mCPUInfoSB.append(attributes.getValue("name"));
					} else {
						mCPUInfoSB.append(Const.GENERAL_CPU_INFO_PATH_DEFAULT[1]);
					}
				}
				
				// Scale frequency paths for CPU0 to CPU15 map to default entries 2 to 17 in turn.
				if (localName.equals("CPU0ScaleFreqPath")) {
					String enable = attributes.getValue(ENABLE);
					mCPUInfoSB.append(";");
					if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))) {
						mCPUInfoSB.append(attributes.getValue("name"));
					} else {
						mCPUInfoSB.append(Const.GENERAL_CPU_INFO_PATH_DEFAULT[2]);
					}
				}
				
				if (localName.equals("CPU1ScaleFreqPath")) {
					String enable = attributes.getValue(ENABLE);
					mCPUInfoSB.append(";");
					if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))) {
						mCPUInfoSB.append(attributes.getValue("name"));
					} else {
						mCPUInfoSB.append(Const.GENERAL_CPU_INFO_PATH_DEFAULT[3]);
					}
				}
				
				if (localName.equals("CPU2ScaleFreqPath")) {
					String enable = attributes.getValue(ENABLE);
					mCPUInfoSB.append(";");
					if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))) {
						mCPUInfoSB.append(attributes.getValue("name"));
					} else {
						mCPUInfoSB.append(Const.GENERAL_CPU_INFO_PATH_DEFAULT[4]);
					}
				}
				
				if (localName.equals("CPU3ScaleFreqPath")) {
					String enable = attributes.getValue(ENABLE);
					mCPUInfoSB.append(";");
					if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))) {
						mCPUInfoSB.append(attributes.getValue("name"));
					} else {
						mCPUInfoSB.append(Const.GENERAL_CPU_INFO_PATH_DEFAULT[5]);
					}
				}
				
				if (localName.equals("CPU4ScaleFreqPath")) {
					String enable = attributes.getValue(ENABLE);
					mCPUInfoSB.append(";");
					if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))) {
						mCPUInfoSB.append(attributes.getValue("name"));
					} else {
						mCPUInfoSB.append(Const.GENERAL_CPU_INFO_PATH_DEFAULT[6]);
					}
				}
				
				if (localName.equals("CPU5ScaleFreqPath")) {
					String enable = attributes.getValue(ENABLE);
					mCPUInfoSB.append(";");
					if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))) {
						mCPUInfoSB.append(attributes.getValue("name"));
					} else {
						mCPUInfoSB.append(Const.GENERAL_CPU_INFO_PATH_DEFAULT[7]);
					}
				}
				
				if (localName.equals("CPU6ScaleFreqPath")) {
					String enable = attributes.getValue(ENABLE);
					mCPUInfoSB.append(";");
					if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))) {
						mCPUInfoSB.append(attributes.getValue("name"));
					} else {
						mCPUInfoSB.append(Const.GENERAL_CPU_INFO_PATH_DEFAULT[8]);
					}
				}
				
				if (localName.equals("CPU7ScaleFreqPath")) {
					String enable = attributes.getValue(ENABLE);
					mCPUInfoSB.append(";");
					if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))) {
						mCPUInfoSB.append(attributes.getValue("name"));
					} else {
						mCPUInfoSB.append(Const.GENERAL_CPU_INFO_PATH_DEFAULT[9]);
					}
				}
				
				if (localName.equals("CPU8ScaleFreqPath")) {
					String enable = attributes.getValue(ENABLE);
					mCPUInfoSB.append(";");
					if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))) {
						mCPUInfoSB.append(attributes.getValue("name"));
					} else {
						mCPUInfoSB.append(Const.GENERAL_CPU_INFO_PATH_DEFAULT[10]);
					}
				}
				
				if (localName.equals("CPU9ScaleFreqPath")) {
					String enable = attributes.getValue(ENABLE);
					mCPUInfoSB.append(";");
					if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))) {
						mCPUInfoSB.append(attributes.getValue("name"));
					} else {
						mCPUInfoSB.append(Const.GENERAL_CPU_INFO_PATH_DEFAULT[11]);
					}
				}
				
				if (localName.equals("CPU10ScaleFreqPath")) {
					String enable = attributes.getValue(ENABLE);
					mCPUInfoSB.append(";");
					if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))) {
						mCPUInfoSB.append(attributes.getValue("name"));
					} else {
						mCPUInfoSB.append(Const.GENERAL_CPU_INFO_PATH_DEFAULT[12]);
					}
				}
				
				if (localName.equals("CPU11ScaleFreqPath")) {
					String enable = attributes.getValue(ENABLE);
					mCPUInfoSB.append(";");
					if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))) {
						mCPUInfoSB.append(attributes.getValue("name"));
					} else {
						mCPUInfoSB.append(Const.GENERAL_CPU_INFO_PATH_DEFAULT[13]);
					}
				}
				
				if (localName.equals("CPU12ScaleFreqPath")) {
					String enable = attributes.getValue(ENABLE);
					mCPUInfoSB.append(";");
					if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))) {
						mCPUInfoSB.append(attributes.getValue("name"));
					} else {
						mCPUInfoSB.append(Const.GENERAL_CPU_INFO_PATH_DEFAULT[14]);
					}
				}
				
				if (localName.equals("CPU13ScaleFreqPath")) {
					String enable = attributes.getValue(ENABLE);
					mCPUInfoSB.append(";");
					if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))) {
						mCPUInfoSB.append(attributes.getValue("name"));
					} else {
						mCPUInfoSB.append(Const.GENERAL_CPU_INFO_PATH_DEFAULT[15]);
					}
				}
				
				if (localName.equals("CPU14ScaleFreqPath")) {
					String enable = attributes.getValue(ENABLE);
					mCPUInfoSB.append(";");
					if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))) {
						mCPUInfoSB.append(attributes.getValue("name"));
					} else {
						mCPUInfoSB.append(Const.GENERAL_CPU_INFO_PATH_DEFAULT[16]);
					}
				}
				
				if (localName.equals("CPU15ScaleFreqPath")) {
					String enable = attributes.getValue(ENABLE);
					mCPUInfoSB.append(";");
					if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))) {
						mCPUInfoSB.append(attributes.getValue("name"));
					} else {
						mCPUInfoSB.append(Const.GENERAL_CPU_INFO_PATH_DEFAULT[17]);
					}
				}
				
			
				// Any enable value other than "true" saves false for the charging limit.
				if (localName.equals("ChargingLimit")) {

					String chargingLimit = attributes.getValue(ENABLE);
					if ((chargingLimit != null)&&(TRUE_STRING.equalsIgnoreCase(chargingLimit))) {
						SharePreferenceUtil.saveChargingLimit(mContext, true);
					}else{
						SharePreferenceUtil.saveChargingLimit(mContext, false);
					}
				}
				
			
			// Reboot count and success rate are saved as raw strings and only when non-blank.
			if (localName.equals("RebootCount")) {

				String rebootCount = attributes.getValue(VALUE);
				if (rebootCount != null && !rebootCount.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"reboot_count", rebootCount);
				}
			}
			
			if (localName.equals("ThermalDisplay")) {

				String thermalDisplay = attributes.getValue(ENABLE);
				if ((thermalDisplay != null)&&(TRUE_STRING.equalsIgnoreCase(thermalDisplay))) {
					SharePreferenceUtil.saveThermalDisplay(mContext, true);
				}else{
					SharePreferenceUtil.saveThermalDisplay(mContext, false);
				}
			}
			
			if (localName.equals("SuccessRate")) {

				String successrate = attributes.getValue(VALUE);
				if (successrate != null && !successrate.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"success_rate", successrate);
				}
			}
			
			// Saves the battery test flag as true only for enable "true" in any case.
			if (localName.equals("BatteryTestFlag")) {

				String enable = attributes.getValue(ENABLE);
				if ((enable != null)&&(TRUE_STRING.equalsIgnoreCase(enable))) {
					SharePreferenceUtil.saveBatteryTestFlag(mContext, true);
				}else{
					SharePreferenceUtil.saveBatteryTestFlag(mContext, false);
				}
			}

			// The charging and uncharging current bounds are four separate string preferences,
			// each saved only when its value is non-blank.
			if (localName.equals("MinChargingCurrent")) {

				String minChargingCurrent = attributes.getValue(VALUE);
				if (minChargingCurrent != null && !minChargingCurrent.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"min_charging_current", minChargingCurrent);
				}
			}
			
			if (localName.equals("MaxChargingCurrent")) {

				String maxChargingCurrent = attributes.getValue(VALUE);
				if (maxChargingCurrent != null && !maxChargingCurrent.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"max_charging_current", maxChargingCurrent);
				}
			}
			
			if (localName.equals("MinUnchargingCurrent")) {

				String minUnchargingCurrent = attributes.getValue(VALUE);
				if (minUnchargingCurrent != null && !minUnchargingCurrent.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"min_uncharging_current", minUnchargingCurrent);
				}
			}
			
			if (localName.equals("MaxUnchargingCurrent")) {

				String maxUnchargingCurrent = attributes.getValue(VALUE);
				if (maxUnchargingCurrent != null && !maxUnchargingCurrent.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"max_uncharging_current", maxUnchargingCurrent);
				}
			}
			
			// The chart log rate is saved as a raw string under the literal key "3".
			if (localName.equals("ChartLogRecordRate")) {

				String Rate = attributes.getValue(VALUE);
				if (Rate != null && !Rate.trim().equals("")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"3", Rate);
				}
			}
			
			// Read MaxPower command path
			if (localName.equals("MaxPowerCommandPath")) {

				// Takes the command path from the path attribute rather than name, and saves it
				// only when non-blank and enable is exactly lower-case "true".
				String CommandPath = attributes.getValue(PATH_NAME);
				String enable = attributes.getValue(ENABLE);
				if (CommandPath != null && !CommandPath.trim().equals("")&& enable.equals("true")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"rf_max_power_command_path", CommandPath);
				}
			
			}
					
			// Read MaxPower log path
			if (localName.equals("MaxPowerLogPath")) {

				String LogPath = attributes.getValue(PATH_NAME);
				String enable = attributes.getValue(ENABLE);
				if (LogPath != null && !LogPath.trim().equals("") && enable.equals("true")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"rf_max_power_log_path", LogPath);
				}
			
			}
			
			// Read resolution value
			if (localName.equals("Resolution")) {

				// The resolution value is saved as a string only when non-blank and enable is
				// exactly "true".
				String resolution = attributes.getValue(VALUE);
				String enable = attributes.getValue(ENABLE);
				if (resolution != null && !resolution.trim().equals("") && enable.equals("true")) {
					SharePreferenceUtil.saveConfigValues(mContext,
							"resolution_value", resolution);
				}
			
			}		
			
			// Read capacity choice and map it to the end charge level
			if (localName.equals("DefaultCapicity")) {

				// Maps the chosen capacity to the charge level at which charging ends; enable must
				// be exactly "true".
				String chose = attributes.getValue(VALUE);
				String enable = attributes.getValue(ENABLE);
			
				if (enable.equals("true")) {
					// Checked with contains in this order, so the first matching digit wins: "1"
					// gives 65, "2" gives 70, "3" gives 73, "4" gives 80, "12" gives 65, and a
					// value with none of these digits saves nothing.
					if(chose.contains("1"))
					{
						SharePreferenceUtil.saveConfigINTValues(mContext,
								"end_charge", 65);
					}else if(chose.contains("2"))
					{
						SharePreferenceUtil.saveConfigINTValues(mContext,
								"end_charge", 70);
					}else if(chose.contains("3"))
					{
						SharePreferenceUtil.saveConfigINTValues(mContext,
								"end_charge", 73);
					}else if(chose.contains("4"))
					{
						SharePreferenceUtil.saveConfigINTValues(mContext,
								"end_charge", 80);
					}
					
				}
			
			}		
			
			// Compare a system property with its expected value
			if (localName.equals("KEY")) {

				// Each enabled KEY element names a system property and the value it must have.
				String KEY_property = attributes.getValue(NAME);
				String KEY_result = attributes.getValue(VALUE);
				String KEY_enable = attributes.getValue(ENABLE);
				if ((KEY_enable.equals("true")) &&(KEY_property != null) && (KEY_result != null) ) {
					
					// A mismatch increments the count and saves it with the name of this property,
					// so after parsing the saved name is the last mismatched property and the
					// count covers all of them.
					if (!SystemProperties.get(KEY_property).equals(KEY_result)) {
						Log.e("DeviceProperties","Not pair found "+SystemProperties.get(KEY_property) +" with "+  KEY_result);
						property_error_count++;
						SharePreferenceUtil.saveConfigINTValues(
								mContext, "property_error_value", property_error_count);
						SharePreferenceUtil.saveConfigValues(mContext,
								"property_error_name", KEY_property);
					}
				}
			
			}
			
			
			// Only an enable of "true" in any case reaches the save; a blank path saves nothing,
			// and an exception while reading saves the fixed default write path.
			if (localName.equals("TPPathWrite")) {				
				String enable = attributes.getValue(ENABLE);
				if (TRUE_STRING.equalsIgnoreCase(enable)) {
					try {
							String tpwritePath = attributes.getValue(NAME);
							String enable_path = attributes.getValue(ENABLE);
							if (enable_path.equals("true") && tpwritePath != null && !tpwritePath.trim().equals(""))
							{
								SharePreferenceUtil.saveConfigValues(mContext, "tp_path_write",
										tpwritePath);	
								
									
							}
						}catch(Exception e){
							// The read path and log directory branches below follow the same
							// pattern, each with its own fixed default in the catch.
							SharePreferenceUtil.saveConfigValues(mContext,"tp_path_write",
							"/sys/devices/virtual/input/touch/test");
							
								
						}
				}
			}
			
			if (localName.equals("TPPathRead")) {				
				String enable = attributes.getValue(ENABLE);
				if (TRUE_STRING.equalsIgnoreCase(enable)) {
					try {
						String tpreadPath = attributes.getValue(NAME);
						String enable_path = attributes.getValue(ENABLE);
						if (enable_path.equals("true") && tpreadPath != null && !tpreadPath.trim().equals(""))
						{
						    SharePreferenceUtil.saveConfigValues(mContext,"tp_path_read",
		    						tpreadPath);	
							
								
						}
					}catch(Exception e){
							SharePreferenceUtil.saveConfigValues(mContext,"tp_path_read",
							"/sys/devices/virtual/input/touch/result");
												
					}
				}
			}
			
			if (localName.equals("TPLogDirPath")) {				
				String enable = attributes.getValue(ENABLE);
				if (TRUE_STRING.equalsIgnoreCase(enable)) {
					try {
						String tpLogPath = attributes.getValue(NAME);
						String enable_path = attributes.getValue(ENABLE);
						if (enable_path.equals("true") && tpLogPath != null && !tpLogPath.trim().equals(""))
						{
						    SharePreferenceUtil.saveConfigValues(mContext,"tp_log_path",
		    						tpLogPath);	
							
								
						}
					}catch(Exception e){
							SharePreferenceUtil.saveConfigValues(mContext,"tp_log_path",
								"/data/data/com.tools.runin/");	
												
					}
				}
			}
			// The touch panel start time falls back to 300 when disabled, blank, or not a whole
			// number, so a value is saved in every case.
			if(localName.equals("TPStartTime")){
				try{
				  String TPStartTime = attributes.getValue(VALUE);
				  String enable_time = attributes.getValue(ENABLE);
				  if(enable_time.equals("true") && TPStartTime!= null && !TPStartTime.trim().equals("")){			   
					   int int_TPStartTime = Integer.parseInt(TPStartTime);
					   SharePreferenceUtil.saveConfigINTValues(mContext, "tp_start_time", int_TPStartTime);
				  }
				  else
				  {
					   SharePreferenceUtil.saveConfigINTValues(mContext, "tp_start_time", 300);	  
					  }
				}
				catch(Exception e){
				    SharePreferenceUtil.saveConfigINTValues(mContext, "tp_start_time", 300);				
				}
				
			}
			
			// Saved only when enabled with a non-blank value; a parse failure saves 10, while
			// disabled or blank saves nothing.
			if(localName.equals("BuzzerRingTime")){
				try{
				  String BuzzerRingTime = attributes.getValue(VALUE);
				  String enable_time = attributes.getValue(ENABLE);
				  if(enable_time.equals("true") && BuzzerRingTime!= null && !BuzzerRingTime.trim().equals("")){
					   int int_BuzzerRingTime = Integer.parseInt(BuzzerRingTime);
					   SharePreferenceUtil.saveConfigINTValues(mContext, "buzzer_ring_time", int_BuzzerRingTime);
				  }
				}
				catch(Exception e){
					 SharePreferenceUtil.saveConfigINTValues(mContext, "buzzer_ring_time", 10);
				}
				
			}
			
			// The record directory is taken from the name attribute and saved only when enable is
			// exactly "true"; an exception saves the fixed download directory instead.
			if(localName.equals("RecordPath")){
				try{
				  String sdcardPath = attributes.getValue(NAME);
				  String enable_camera = attributes.getValue(ENABLE);
				  if(enable_camera.equals("true") && sdcardPath!= null && !sdcardPath.trim().equals("")){					   					   
						 SharePreferenceUtil.saveConfigValues(mContext, "sdcard_path", sdcardPath);			
				  }
				}
				catch(Exception e){
					SharePreferenceUtil.saveConfigValues(mContext, "sdcard_path", "/data/media/Download/");					
				}
				
			}
			
			
			// Saved only when enabled with a non-blank value; a non-numeric value makes parseInt
			// throw and 5 is saved instead.
			if(localName.equals("MAXRecordTime")){
				try{
				  String AVRecordTime = attributes.getValue(VALUE);
				  String enable_time = attributes.getValue(ENABLE);
				  if(enable_time.equals("true") && AVRecordTime!= null && !AVRecordTime.trim().equals("")){					   					   
					   int int_AVRecordTime = Integer.parseInt(AVRecordTime);
					   SharePreferenceUtil.saveConfigINTValues(mContext, "max_record_time", int_AVRecordTime);					
				  }
				}
				catch(Exception e){
					 SharePreferenceUtil.saveConfigINTValues(mContext, "max_record_time", 5);					
				}
				
			}
		
			// Reached for every element except the early return for RF_max_power.
			super.startElement(uri, localName, qName, attributes);
	}

	/**
	 * Returns the handler's own list rather than a copy, holding name and period pairs in document
	 * order; read it only after parsing finishes.
	 */
	public List<String> getPeriodList() {
		return PeriodList;
	}
	
	
	/**
	 * Names of supported test items with enable "true", in document order; the same list object
	 * the handler fills.
	 */
	public List<String> getEnableItems() {
		return enableitemList;
	}

	/**
	 * Names of supported test items whose enable attribute is not "true".
	 */
	public List<String> getDisableItems() {
		return disableitemList;
	}

	/**
	 * Names of direct root children whose support attribute is not "true".
	 */
	public List<String> getDisSupportItems() {
		return disSupportItemList;
	}
	
	/**
	 * Always returns 1, whatever was parsed or read into savePathFlag.
	 */
	public int getAvaliableSavaPathType(){
		return 1;
		
	}
	

}
