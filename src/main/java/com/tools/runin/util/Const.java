/*
 * Collects shared constants as static final fields, with no methods and no state that changes.
 * They fall into integer codes, absolute kernel file paths, component label strings and short
 * string keys. Each integer group holds distinct values: storage mode 0–1, touch order 0–2, save
 * flags 1–9, test modes 1–4 and setting codes 1–5. Several arrays list eight key names built from
 * one base word, and the same index lines up across them.
 */
package com.tools.runin.util;

/**
 * Every member is static and final, so code reaches it through the class name; the implicit public
 * constructor would only create an object with no fields of its own.
 */
public class Const {
	
	/**
	 * The _180_288 variants hold a smaller pair, 12 for titles and 8 for content, against the 30
	 * and 26 used otherwise.
	 */
	public static final int TITLE_FONT_SIZE=30;//标题字体
	public static final int TITLE_FONT_SIZE_180_288=12;//标题字体
	public static final int CONTENT_FONT_SIZE=26;//内容字体 
	public static final int CONTENT_FONT_SIZE_180_288 = 8;	//内容字体 
	/**
	 * Only 0 and 1 are defined here, so a stored mode outside that pair matches neither constant.
	 */
	public static final int INTERNAL_STORAGE_PATH = 0; // 存储测试信息文件的路径模式：0表示内置，1表示外置
	public static final int EXTERNAL_STORAGE_PATH = 1; // 存储测试信息文件的路径模式：0表示内置，1表示外置
	/**
	 * A count, not an index: positions for seven items run from 0 to 6.
	 */
	public static final int LOG_DETAIL_SUM = 7; //详细log总共7个

	//用来保存WIFI测试项目相关数据 flag为1
	public static final int WIFI_INFO_SAVE_FLAG=1;
	//用来保存BT测试项目相关数据 flag为2
	public static final int BT_INFO_SAVE_FLAG=2;
	//用来保存lte测试项目相关数据 flag为3
	public static final int LTE_INFO_SAVE_FLAG=3;
	//用来保存温控测试项目相关数据 flag为4
	public static final int TEMP_INFO_SAVE_FLAG=4;
	//用来保存充电测试项目相关数据 flag为5
	public static final int BATTERY_INFO_SAVE_FLAG=5;
	//用来保存cpu测试项目相关数据 flag为6
	public static final int CPU_INFO_SAVE_FLAG=6;
	//用来保存环境光传感器数据 flag为7   
	public static final int ALS_INFO_SAVE_FLAG = 7;
	//用来保存thermal测试项目相关数据 flag为8
	public static final int THERMAL_INFO_SAVE_FLAG = 8;

	//设备信息节点
	public static final String WIFI_ADDRESS = "/proc/mac_addr";
	/**
	 * These are procfs and sysfs nodes opened as ordinary files; on a kernel that does not create
	 * a given node, opening it with java.io throws FileNotFoundException, so each read has to cope
	 * with the node being absent.
	 */
	public static final String BT_ADDRESS="/proc/bt_mac_addr";
	/**
	 * The path names one fixed adapter and device directory, so it exists only where the kernel
	 * registers that exact device.
	 */
	public static final String Touch_VERSION="/sys/class/i2c-adapter/i2c-2/2-0067/ic_ver_raw";
	public static final String BOARD_ID_ADDRESS="/proc/board_id";
	public static final String SN_ADDRESS = "/proc/serial";

	/**
	 * Despite the _PATH suffix on SDCARD_CURRENT_PATH, these three hold no slash and are labels
	 * rather than filesystem locations.
	 */
	public static final String BATTERY_FULL_CHARGE = "Battry_FULL_Charge";
	public static final String BATTERY_CURRENT_CHARGE = "Battry_Current_Charge";
	/**
	 * Linux power_supply attributes report decimal text, current_now in microamps and charge_full
	 * in microamp-hours; a charge_full of 3000000 is 3000 mAh.
	 */
	public static final String BATTERY_USAGE_CURRENT_PATH = "/sys/class/power_supply/battery/current_now"; //电池电流
	public static final String CHARGER_FULL_PATH = "/sys/class/power_supply/bq27541/charge_full"; //充电容量
	public static final String SDCARD_CURRENT_PATH = "Sdcard_Current_Path";//sdcard path 
	
	public static final String SUSPEND_COMPONET_MESSAGE = "suspend_resume";

	/**
	 * The literal text, including spaces, slashes, parentheses and case, is the value any
	 * comparison sees, so a string must change together with every place that stores or compares
	 * it.
	 */
	public static final String ACCELEROMETER_COMPONENT_MESSAGE = "Accelerometer";
	public static final String BACK_LIGHT_COMPONENT_MESSAGE = "Backlight";
	public static final String BATTERY_COMPONENT_MESSAGE = "Battery/Gas gauge";
	public static final String BLUETOOTH_COMPONENT_MESSAGE = "Bluetooth";
	public static final String BRIGHTNESS_COMPONENT_MESSAGE = "Brightness";
	public static final String BUZZER_COMPONENT_MESSAGE = "Buzzer";
	public static final String CAMERA_COMPONENT_MESSAGE = "Front camera";
	public static final String CAP_SENSOR_COMPONENT_MESSAGE = "Cap sensor(proximity)";
	public static final String CHARGER_CAPCILITY_COMPONENT_MESSAGE = "Charge Capacity";
	public static final String CHARGING_COMPONENT_MESSAGE = "Charging";
	public static final String COMPASS_COMPONENT_MESSAGE = "E-compass";
	public static final String CPU_COMPONENT_MESSAGE = "CPU/GPU";
	public static final String CPUMATH_COMPONENT_MESSAGE = "cpumath";
	public static final String CURRENT_COMPONENT_MESSAGE="Current Sensor";
	public static final String DISPLAY_COMPONENT_MESSAGE = "Display";
	public static final String GPS_COMPONENT_MESSAGE = "GPS";
	public static final String GRAPHIC_3D_COMPONENT_MESSAGE = "Graphic_3D";
	public static final String GYROSCOPE_COMPONENT_MESSAGE="Gyroscope";
	public static final String HDMI_COMPONENT_MESSAGE = "HDMI";
	public static final String KEYPAD_COMPONENT_MESSAGE = "Keypad";
	public static final String LIGHT_SENSOR_COMPONENT_MESSAGE = "Light sensor";
	public static final String MEMORY_DDR_COMPONENT_MESSAGE = "Memory-DDR";
	public static final String MEMORY_EMMC_COMPONENT_MESSAGE = "Memory-eMMC";
	public static final String RUNININFO_COMPONENT_MESSAGE = "WIFI";
	public static final String RF_COMPONENT_MESSAGE = "RF";
	public static final String RTC_COMPONENT_MESSAGE = "RTC";
	public static final String SIMCARD_COMPONENT_MESSAGE = "SIM card";
	public static final String TEMPERATURE_SENSOR_COMPONENT_MESSAGE = "Temperature sensor";
	public static final String TOUCH_COMPONENT_MESSAGE = "Touch";
	public static final String TP_COMPONENT_MESSAGE = "TP";
	public static final String VIBRATOR_COMPONENT_MESSAGE = "vibrator";
	public static final String USB_COMPONENT_MESSAGE = "USB";
	public static final String LOGS_COMPONENT_MESSAGE = "Logs";
	public static final String REBOOT_COMPONENT_MESSAGE = "reboot";
	public static final String PIXELTEST_COMPONENT_MESSAGE =  "PixelTest";
	public static final String AUDIO_COMPONENT_MESSAGE =  "Audio";
	public static final String HANDSETMICROPHONE_COMPONENT_MESSAGE =  "HandsetMicrophone";
	
	public static final String LTE_COMPONENT_MESSAGE =  "Lte"; // Lte测试用例
	public static final String SIM_CARD_COMPONENT_MESSAGE =  "SIM card";  // sim卡检测用例
	
	public static final String VIDEO_COMPONENT_MESSAGE =  "Video";
	public static final String GENERAL_CPU_COMPONENT_MESSAGE =  "general_cpu_info";
	public static final String FM_COMPONENT_MESSAGE =  "FM";

	//要记录的传感器信息
	public static final String RECORD_SENSORDATA = "true";     //是否记录传感器数据
	/**
	 * Flags and numbers here are String literals, so callers must parse them:
	 * Integer.parseInt(RECORD_SENSORRATE) gives 3 and Boolean.parseBoolean(RECORD_SENSORDATA)
	 * gives true.
	 */
	public static final String RECORD_SENSORRATE = "3";        //获取传感器频率

	//log保存路径
	public static final String LOG_FILE_PATH = "/runin/log/";
		
	//文件相关
	public static final String COMPONENT_LIST_KEY = "choose_component"; //测试项key
	/**
	 * Only the literal value identifies an entry, so renaming a constant changes nothing, but
	 * changing its string loses anything already saved under the old text.
	 */
	public static final String LOG_PATH_KEY = "save_path"; //路径key
	public static final String VIDEO_PATH_KEY = "video_path"; //video_path
	public static final String FM_ACTION_PATH_KEY = "fm_action_path";
	/**
	 * Bare file names with no directory part; they resolve against whatever directory the caller
	 * joins them to.
	 */
	public static final String CPU_INFO_SAVE_PATH = "cpu_detail_info.prop"; //用来记录详细的cpu信息测试项产生的文件属性
	public static final String GENERAL_CPU_INFO_SAVE_PATH = "general_cpu_info.prop";
	/**
	 * Continues the save-flag sequence 1 to 8 with 9, keeping every flag distinct; the next free
	 * flag is 10.
	 */
	public static final int GENERAL_CPU_INFO_SAVE_FLAG = 9;
	public static final String THERMAL_TEMP_SAVE_PATH = "temp_detail_info.prop"; //用来记录详细的thermal温控测试项产生的文件属性
	public static final String TEMP_INFO_SAVE_PATH = "temp_detail_info.prop";
	public static final String BATTERY_INFO_SAVE_PATH = "battery_detail_info.prop"; //用来记录详细的电池测试项产生的文件属性
	public static final String WIFI_INFO_SAVE_PATH = "wifi_detail_info.prop"; //用来记录详细的wifi测试项产生的文件属性
	public static final String ALS_INFO_SAVE_PATH = "als_detail_info.prop"; //用来记录环境光传感器测试项产生的文件属性
	public static final String LTE_INFO_SAVE_PATH = "lte_detail_info.prop"; 
	public static final String BT_INFO_SAVE_PATH = "bt_detail_info.prop"; 
	public static final String FILE_NAME = "setting_property_file"; //文件名称
	public static final String SDCARD_PATH = "sdcard_path"; //sd卡路径
	
	//功能设置
	public static final String FULLTEST_KEY = "full_test"; //全量测试
	public static final String CHARGING_CONFIG_KEY = "charge_config"; //充电配置
	public static final String CHARGING_USB_KEY = "usb_charging"; //usb充电配置
	public static final String CHARGING_DC_KEY = "dc_charging"; //dc充电配置
	public static final String REBOOT_COUNT_KEY = "reboot_count"; //reboot 测试，测试次数
	public static final String SUSPEND_SUCCESS_COUNT_KEY = "suspend_success_count"; //suspend 测试，测试成功次数
	
    public static final String CHARGING_PATH = "charging_path"; //充电时设置的路径
    
  //temperature 
    public static final String MIN_RANGE_KEY = "min_value"; //温度最小值范围
    public static final String MAX_RANGE_KEY = "max_value"; //温度最大值范围
    public static final String TEMP_MAX_KEY = "temp_value";
    public static final String REPEAT_TIMES_MODE_KEY = "repeat_times"; //mode模式下的次数
    public static final String CHARGING_ENABLE_KEY = "charging_enable"; //充电节点可开机的值
    public static final String CHARGING_DISABLE_KEY = "charging_disableable";//充电节点不可操作的值
    public static final String HOURS_MODE_KEY = "hours"; //hours模式下的小时数
    public static final String BATTERY_TEST_FLAG = "BatteryTestFlag"; //标志位
    public static final String CHARGING_HOURS_KEY = "charging_hours"; //充电的小时数
    public static final String BATTERY_PATH = "battery_Path";//电池电流节点
    public static final String CHARGING_PATH_KAY = "path_charging";//充电时的节点
    public static final String TEST_MODE_KEY = "test_mode";//测试的方式 repeat/hours/path
    
    //camera相关
    public static final String CAMERA_ORINTATION = "Camera_Orientation"; //前置或后置摄像头摆放要求
    public static final String FRONT_MAIN_KEY = "front_camera";
    public static final String FRONT_MAIN_ID = "front_camera_ID";
    
    //touch panel
    //用户选择touch测试顺序的模式，包含三个选项,0进入TOUCH_M5,CELL-LCM,1进入TOUCH_1610CELL_LCM测试 
    public static final int TOUCH_TEST_ORDER_PANEL=0; //TOUCH_M5
    /**
     * Together with TOUCH_TEST_ORDER_PANEL these form the gapless range 0 to 2, so a stored order
     * is valid exactly when 0 <= order <= 2.
     */
    public static final int TOUCH_TEST_ORDER_85CELL = 1; //CELL-LCM
    public static final int TOUCH_TEST_ORDER_1610CELL = 2; //TOUCH_1610CELL_LCM
    
  //touch panel key
    public static final String TEST_ORDER_KEY = "touch_test_order"; //测试顺序模式
    public static final String TP_START_TIME = "tp_start_time"; //测试开始时间
    
  //re注册板序
    public static final String RFA09_COMPONENT_MESSAGE = "RFA09"; //RFA09的板序匹配关键字
    
  //buzzer 
    public static final String BUZZER_RING_TIME = "buzzer_ring_time"; //蜂鸣器延时
    
  //acceler
    public static final String MAX_RECORD_TIME = "max_record_time"; //记录的最大时间

//CPU频率节点保存
    public static final String RESOLUTION_VALUE = "resolution_value"; //显示分辨率信息
	public static final String GPU_PRESSURE_VALUE="gpu_pressure"; //GPU当前负载百分比
    public static final String CPU_STATS_PATH_KEY = "cpu_stats_path";//cpu负载的节点
    public static final String GPU_STATS_PATH_KEY = "gpu_stats_path";
	public static final String CPU_PRESSURE_VALUE="cpu_pressure";
	public static final String CPU1_LOADING_KEY = "cpu1load_value";
	public static final String CPU2_LOADING_KEY = "cpu2load_value";
    
    /**
     * The names count cores from 1 while sysfs counts from 0, so CPU1 reads cpu0 and CPU2 reads
     * cpu1; scaling_cur_freq holds kHz, so 1500000 means 1.5 GHz.
     */
    public static final String CPU1_FREQUENCY_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"; //cpu core1 频率节点
	public static final String CPU2_FREQUENCY_PATH = "/sys/devices/system/cpu/cpu1/cpufreq/scaling_cur_freq"; //cpu core2 频率节点
	public static final String CPU_USAGE_PERIOD = "cpu_usage_period";
	/**
	 * Each of these arrays has eight entries: index 0 carries the bare base name and index n (1 to
	 * 7) the same name with n appended, so index 3 gives cpu_hotspot3, temp_path3 and
	 * temp_path_value3. An index of 8 or more throws ArrayIndexOutOfBoundsException.
	 */
	public static final String[] CPU_HOTSPOT = 
		{ "cpu_hotspot", "cpu_hotspot1", "cpu_hotspot2", "cpu_hotspot3", 
		"cpu_hotspot4", "cpu_hotspot5", "cpu_hotspot6", "cpu_hotspot7"};
	public static final String[] TEMP_PATH = 
		{"temp_path", "temp_path1", "temp_path2", "temp_path3",
		"temp_path4", "temp_path5", "temp_path6", "temp_path7"};
	
	public static final String[] TEMP_PATH_VALUE = 
			{"temp_path_value", "temp_path_value1", "temp_path_value2", "temp_path_value3",
			"temp_path_value4", "temp_path_value5", "temp_path_value6", "temp_path_value7"};
	
/**
 * These strings differ in spelling and case from CPU_HOTSPOT's, cpu_hotsopt_Path against
 * cpu_hotspot, so the two arrays yield distinct keys at every index.
 */
public static final String[] CPU_HOTSOPT_PATH = 
	{ "cpu_hotsopt_Path", "cpu_hotsopt_Path1", "cpu_hotsopt_Path2", "cpu_hotsopt_Path3", 
	"cpu_hotsopt_Path4", "cpu_hotsopt_Path5", "cpu_hotsopt_Path6", "cpu_hotsopt_Path7"};


public static final String[] CPU_HOTSOPT_PATH_VALUE = 
	{"cpu_hotsopt_Path_value", "cpu_hotsopt_Path_value1", "cpu_hotsopt_Path_value2", "cpu_hotsopt_Path_value3",
	"cpu_hotsopt_Path_value4", "cpu_hotsopt_Path_value5", "cpu_hotsopt_Path_value6", "cpu_hotsopt_Path_value7"};

public static final String[] CPU_TEMP = 
	{"temp", "temp1", "temp2", "temp3",
	"temp4", "temp5", "temp6", "temp7"};

/**
 * Eighteen entries: indexes 0 and 1 hold the overall max and min, then one entry per core from 0
 * to 15, so core k sits at index k + 2; core 3 is index 5, GENERAL_CPU_3_SCALE_FREQ.
 */
public static final String[] GENERAL_CPU_INFO_PATH_DEFAULT = 
	{"GENERAL_CPU_MAX_FREQ", "GENERAL_CPU_MIN_FREQ", "GENERAL_CPU_0_SCALE_FREQ", "GENERAL_CPU_1_SCALE_FREQ",
	"GENERAL_CPU_2_SCALE_FREQ", "GENERAL_CPU_3_SCALE_FREQ", "GENERAL_CPU_4_SCALE_FREQ",
	"GENERAL_CPU_5_SCALE_FREQ", "GENERAL_CPU_6_SCALE_FREQ", "GENERAL_CPU_7_SCALE_FREQ",
	"GENERAL_CPU_8_SCALE_FREQ", "GENERAL_CPU_9_SCALE_FREQ", "GENERAL_CPU_10_SCALE_FREQ",
	"GENERAL_CPU_11_SCALE_FREQ", "GENERAL_CPU_12_SCALE_FREQ", "GENERAL_CPU_13_SCALE_FREQ",
	"GENERAL_CPU_14_SCALE_FREQ", "GENERAL_CPU_15_SCALE_FREQ"};

	public static final String END_CHARGE_KEY = "end_charge";//充电测试完结符
	public static final String RECHARGE_KEY = "recharge";
	public static final int CHARGEING_MODE_SETTING = 2; //充电模式设置

    public static final String MIN_UNCHARGING_CURRENT_KEY = "min_uncharging_current";//放电时最小电流
    public static final String MAX_UNCHARGING_CURRENT_KEY = "max_uncharging_current";//放电时电大流
    public static final String MIN_CHARGING_CURRENT_KEY = "min_charging_current";//充电时最小电流
    public static final String MAX_CHARGING_CURRENT_KEY = "max_charging_current";//充电时电大流
	public static final String CHARGING_STATUS_1_KAY = "charging_status1";//充电初始化节点
	public static final String CHARGING_STATUS_2_KAY = "charging_status2";//充电第二次设置节点
	/**
	 * A String, not a boolean, like RECORD_SENSORDATA, so it has to go through
	 * Boolean.parseBoolean.
	 */
	public static final String CHARGING_TEST = "true";//是否插入充电线
	
	public static final String TEMP_STATE_PATH = "temp_statu_path";
	public static final String TEMP_STATUS = "temp_status";
	
	public static final String POWER_STAGE_STATUS_KEY= "power_stage_status_key";

	public static final String STOP_CHECK_KEY="stop_check";
	
	public static final String SUCCESS_RATE_KEY = "success_rate";	
	
	public static final int PATH_MODE_SETTING = 5; //path模式设置
	public static final String TP_PATH_WRITE = "tp_path_write";
	public static final String TP_PATH_READ = "tp_path_read";
	public static final String TP_LOG_PATH = "tp_log_path";
	
	public static final String EXPLICITE_LOG_PATH_KEY = "log_path";
	
	public static final String THERMAL_DISPLAY = "thermal_display";
	
	public static final String GENERAL_CPU_TEST_KEY = "general_cpu_test";

	public static final String RF_MAX_POWER_CONFIG_PATH = "rf_max_power_config_path";
	public static final String RF_MAX_POWER_COMMAND_PATH = "rf_max_power_command_path";
	public static final String RF_MAX_POWER_LOG_PATH = "rf_max_power_log_path";
	public static final String RF_MAX_POWER_COMPONENT_MESSAGE = "RF_max_power";
	
   public static final String PROPERTY_ERROR_NAME = "property_error_name";
   public static final String PROPERTY_ERROR_VALUE = "property_error_value";
   
	//RUNIN模式,自动化测试模式
	public static final int RUNIN_MODE = 1;
	//压力测试模式 所有项并行，时间随机
	public static final int STRESS_TEST_MODE = 2;
	//RF desense模式
	public static final int RF_DESENSE_MODE=3;

	//suspend log
	public static final int SUSPEND_RESUME_MODE = 4; 
	
	/**
	 * The setting codes are spread over the file: this 1, CHARGEING_MODE_SETTING 2,
	 * HOURS_MODE_SETTING 3, REPEAT_TIME_MODE_SETTING 4 and PATH_MODE_SETTING 5 all differ, leaving
	 * 6 as the next free code.
	 */
	public static final int TEST_MODE_SETTING = 1; //测试方式设置
	public static final int REPEAT_TIME_MODE_SETTING = 4; //repeat模式设置
	public static final int HOURS_MODE_SETTING = 3; //hours模式设置

}
